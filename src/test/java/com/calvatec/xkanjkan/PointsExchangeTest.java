/*
 * Walks the points-exchange screens from the Me tab: the goods grid, a good's detail, the confirm
 * page with the receiver address, the exchange history and an order's courier trace. It seeds the
 * shared backend tables with an address, an order and a trace. Results are checked in the
 * in-memory user, on the screens and in the backend rows. Each sign-in uses a push client id of
 * its own, and the address one test adds is removed again so the other tests see the user without
 * one.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.calvatec.xkanjkan.SignedInBase.open;
import static com.calvatec.xkanjkan.SignedInBase.text;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvatec.server.BackendServer;
import com.calvatec.xkanjkan.fragments.FragmentChanPin;
import com.calvatec.xkanjkan.fragments.FragmentDuihuanHistory;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selrivo.MyGlobal;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Points exchange (积分兑换): goods (52), detail (53), confirm with an address (54, 55), history (60), courier query. */
public class PointsExchangeTest extends AppTest {

	/** Signs in on a device of its own (the push client id the app sends as installId). */
	public static void signIn(String phone) {
		shadowOf(android.os.Looper.getMainLooper()).idle(); // the push client's own id arrives first
		// The id is written both where the push library keeps it and in the app's own history,
		// giving each phone a distinct installId such as cid-13800000001.
		MyGlobal.getInstance().getSharedPreferences("getui_sdk", 0).edit().putString("clientid", "cid-" + phone).commit();
		MyGlobal.getInstance().saveHistory("getuiCID", "cid-" + phone);
		SignInAgainTest.signIn(phone);
	}

	public static JSONObject user(String phone) {
		return SignInAgainTest.row("userPhone", phone);
	}

	/** Me tab → 积分兑换, as a user reaches it. */
	static ActivityDuihuanMain exchangeScreen() {
		// Clicking main_item3 first selects the Me tab, whose exchange row then opens the screen
		// returned by open.
		ActivityMainTabs tabs = Robolectric.buildActivity(ActivityMainTabs.class).setup().get();
		tabs.findViewById(R.id.main_item3).performClick();
		tabs.findViewById(R.id.lytJifenDuihuan).performClick();
		return open(tabs, ActivityDuihuanMain.class);
	}

	/** The grid of the page fragment of the given class, once it shows rows. */
	static GridView grid(FragmentActivity a, Class<? extends Fragment> cls, int rows) {
		Fragment f = null;
		// If several fragments of the class are attached, the last one in the manager's list is
		// used.
		for (Fragment x : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(x)) f = x;
		GridView g = ((PullToRefreshGridView) f.getView().findViewById(R.id.lvBase)).getRefreshableView();
		// Waits until the page has an adapter holding at least rows items, as the fragment fills
		// it after a request.
		waitUntil(() -> g.getAdapter() != null && g.getAdapter().getCount() >= rows);
		return g;
	}

	static JSONObject address(long userIdx) {
		JSONObject a = new JSONObject();
		// A log id per user, 900 plus userIdx, e.g. 905 for user 5, so addresses of different
		// users don't collide.
		a.put("logIdx", 900L + userIdx);
		a.put("userIdx", userIdx);
		a.put("isMain", 1L);
		a.put("address", "浙江杭州西湖区");
		a.put("detailAddress", "文三路1号");
		a.put("name", "张三");
		a.put("phone", "13800000001");
		return a;
	}

	@Test
	public void goodIsExchangedAndPointsGoDown() {
		signIn("13800000001");
		long before = MyGlobal.getInstance().user.getIntegration();
		long uid = Long.parseLong(MyGlobal.getInstance().user.getUserIdx());
		List<JSONObject> addresses = BackendServer.get().table("addresses");
		JSONObject addr = address(uid);
		addresses.add(addr);
		// The address lives in the shared backend table; the finally block removes it so later
		// tests, such as the no-receiver one, start without it.
		try {
			ActivityDuihuanMain main = exchangeScreen();
			GridView goods = grid(main, FragmentChanPin.class, 1);
			goods.performItemClick(null, 0, 0);
			ActivityDuihuanDetail detail = open(main, ActivityDuihuanDetail.class);
			// The detail shows the good's price and the user's points as read before the exchange.
			assertEquals("50积分", text(detail, R.id.tvPrice));
			assertEquals(before + "积分", text(detail, R.id.tvMyJifen));

			detail.findViewById(R.id.tvDuihuan).performClick();
			ActivityDuihuanPage page = open(detail, ActivityDuihuanPage.class);
			waitUntil(() -> text(page, R.id.tvTitle1).equals("体温计"));
			assertEquals("收货地址：浙江杭州西湖区文三路1号", text(page, R.id.tvAddress));
			page.findViewById(R.id.tvDuihuan).performClick();
			Dialog confirm = ShadowDialog.getLatestDialog();
			confirm.findViewById(R.id.btn_confirm_ok).performClick();
			waitUntil(page::isFinishing);

			assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
			// With 50 points spent, e.g. 120 before gives 70 after, in the global user, in the
			// still-open detail screen and in the backend row.
			assertEquals(before - 50, MyGlobal.getInstance().user.getIntegration());
			assertEquals(before - 50 + "积分", text(detail, R.id.tvMyJifen));
			assertEquals(before - 50, ((Number) SignInAgainTest.row("userIdx", uid).get("integration")).longValue());

			GridView history = grid(main, FragmentDuihuanHistory.class, 1);
			// The history loads on its own, so this waits until a row with the exchanged title
			// appears.
			waitUntil(() -> {
				for (int i = 0; i < history.getAdapter().getCount(); i++)
					if ("体温计".equals(((com.star.item.ItemDuiHuan) history.getAdapter().getItem(i)).getGoodsTitle())) return true;
				return false;
			});
		} finally {
			addresses.remove(addr);
		}
	}

	@Test
	public void tooFewPointsOrNoReceiverStopsTheExchange() {
		signIn("13800000001");
		// Ten points against the price of 50 in the Intent: the detail refuses locally and starts
		// nothing.
		MyGlobal.getInstance().user.setIntegration(10);
		Intent it = new Intent().putExtra("type", "1").putExtra("goodsIdx", "1").putExtra("price", "50");
		ActivityDuihuanDetail detail = Robolectric.buildActivity(ActivityDuihuanDetail.class, it).setup().get();
		detail.findViewById(R.id.tvDuihuan).performClick();
		assertEquals("买东西的积分不够。", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());

		// no address of the user: the receiver fields stay empty and the exchange is not sent
		MyGlobal.getInstance().tmpGoods = new com.star.item.ItemDuiHuan();
		// tmpGoods holds an empty item for the page to read; the wait lets the address lookup
		// return before submitting.
		ActivityDuihuanPage page = Robolectric.buildActivity(ActivityDuihuanPage.class, new Intent().putExtra("goodsIdx", "1")).setup().get();
		waitUntil(() -> text(page, R.id.tvAddress).startsWith("收货地址"));
		page.findViewById(R.id.tvDuihuan).performClick();
		assertEquals("请输入收货地址", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
	}

	@Test
	public void historyOrderShowsItsCourierTraceAndIsReceived() {
		signIn("13800000001");
		long uid = Long.parseLong(MyGlobal.getInstance().user.getUserIdx());
		// Aims the courier query at the test server, whose courierTraces table gets the trace
		// below.
		System.setProperty("app.courier", server + "courier/api");
		JSONObject order = new JSONObject();
		order.put("orderIdx", 7700L);
		order.put("userIdx", uid);
		order.put("goodsIdx", 2L);
		order.put("title", "口罩");
		order.put("integral", 30L);
		order.put("orderTime", 1700000000000L);
		// The order starts at orderState 1; marking it received at the end must turn it to 2.
		order.put("orderState", 1L);
		order.put("kCode", "shunfeng");
		order.put("kCompany", "顺丰速运");
		order.put("nu", "SF100");
		JSONObject trace = new JSONObject();
		trace.put("com", "shunfeng");
		trace.put("nu", "SF100");
		trace.put("time", "2026-12-01 10:00:00");
		trace.put("context", "已揽收");
		trace.put("state", 0L);
		BackendServer.get().table("exchanges").add(order);
		BackendServer.get().table("courierTraces").add(trace);

		ActivityDuihuanMain main = exchangeScreen();
		GridView history = grid(main, FragmentDuihuanHistory.class, 1);
		int pos = -1;
		// Finds the seeded order by its orderIdx; pos stays -1 if it is not listed.
		for (int i = 0; i < history.getAdapter().getCount(); i++)
			if (((com.star.item.ItemDuiHuan) history.getAdapter().getItem(i)).getOrderIdx() == 7700L) pos = i;
		history.performItemClick(null, pos, pos);
		ActivityDuihuanDetail detail = open(main, ActivityDuihuanDetail.class);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tvReceive).getVisibility());

		detail.findViewById(R.id.tvWuliu).performClick();
		ActivityWuLiu wuliu = open(detail, ActivityWuLiu.class);
		waitUntil(() -> wuliu.findViewById(R.id.lytList).getVisibility() == View.VISIBLE);
		ListView list = (ListView) wuliu.findViewById(R.id.lvList);
		// Position 0 is a header row holding the waybill number; the trace entries follow the
		// headers.
		assertEquals("运单号：SF100", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvNumber)).getText().toString());
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("已揽收", ((TextView) first.findViewById(R.id.tvContent)).getText().toString());

		detail.findViewById(R.id.tvReceive).performClick();
		waitUntil(detail::isFinishing);
		assertEquals("收到成功", ShadowToast.getTextOfLatestToast());
		// The local order is the same object added to the exchanges table, so the backend's update
		// shows on it.
		assertEquals(2L, order.get("orderState"));
	}
}
