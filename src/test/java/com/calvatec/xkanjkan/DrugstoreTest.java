/*
 * Drives the drugstore and drug-order screens end to end against the shared BackendServer, reading
 * its "drugOrders" table directly to check what the app wrote. The first test sets a location
 * through the app.location system property and finds the nearby store in the search list. It taps
 * that store's marker on the map, opens the store and places an order whose payment ends in
 * "支付失败", then finds that order under the unpaid tab of the order manager. The other tests seed
 * orders with order() and drive ActivityDingdanDetail to pay, close or review them, each result
 * awaited with waitUntil.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.calvatec.server.BackendServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.MyGlobal;
import com.star.dlg.TransQuestionDialog;
import com.star.item.ItemDrugStore;
import com.star.item.ItemOrderSheet;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Drugstores and orders: nearby stores (90), a store (91, 92), ordering (93, billing unpaid), my orders by state (94-98). */
public class DrugstoreTest extends AppTest {

	/**
	 * Scans the whole table on every call, so each assertion sees rows added since the last one;
	 * userIdx is read through Number so a stored Integer or Long matches the same uid, and a user
	 * with no orders gets an empty list.
	 */
	static List<JSONObject> orders(long uid) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : BackendServer.get().table("drugOrders")) if (((Number) o.get("userIdx")).longValue() == uid) out.add(o);
		return out;
	}

	/**
	 * Exact match on the store name; equals is called on the argument, so a store with a null name
	 * is skipped, while a null argument would throw.
	 */
	static boolean has(List<ItemDrugStore> l, String name) {
		for (ItemDrugStore s : l) if (name.equals(s.getName())) return true;
		return false;
	}

	@Test
	public void nearbyStoreIsOrderedFromAndOrderListed() {
		PointsExchangeTest.signIn("13900001601");
		long uid = Long.parseLong(MyGlobal.getInstance().user.getUserIdx());
		// The property is cleared in finally once the store has appeared, so later tests never
		// start from this location, even when the wait times out.
		System.setProperty("app.location", "30.2790,120.1510");	// beside 仁心大药房 (30.28, 120.15)
		ActivityDrugSearch search;
		try {
			search = Robolectric.buildActivity(ActivityDrugSearch.class).setup().get();
			// The nearby list is filled asynchronously from the server reply, so the test polls
			// for the store instead of checking right after setup.
			waitUntil(() -> has(search.arrayNeighboard, "仁心大药房"));
		} finally {
			System.clearProperty("app.location");
		}

		// the area picker of the second tab: its first district is chosen, the stores there asked for and the town found
		search.findViewById(R.id.tvTab2).performClick();
		// The latest dialog is the area picker opened by the tab click; its first wheel must start
		// at 1 before OK is pressed.
		TransQuestionDialog dlg = (TransQuestionDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals(1, dlg.np1.getValue());
		dlg.findViewById(R.id.btn_ok_alert).performClick();
		assertTrue(!dlg.isShowing());
		// Idling the main looper runs the work posted by the OK press, so a "not found" toast
		// would already have been shown before the check.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!ShadowToast.showedToast("未找到结果"));
		assertEquals("东城区", MyGlobal.getCitys(101).get(0).getAreaName());	// the town stays in tb_area

		// back on 附近 (the map moves to the user again); the replies to the map's moves are all in
		search.findViewById(R.id.tvTab1).performClick();
		// There is no observable condition for the map moves to settle, so the test waits a fixed
		// 1.5 s of wall-clock time; until is computed outside the lambda so it stays effectively
		// final.
		long until = System.currentTimeMillis() + 1500;
		waitUntil(() -> System.currentTimeMillis() > until);

		// a tap on the store's marker shows its window just above it, a tap on the bare map hides it, a tap on the window opens the store
		MapView map = search.findViewById(R.id.bmapView);
		// The projection turns the store's coordinates into screen pixels of the current map view;
		// the window point is the same x and 51 px higher (47 + 4). Tapping the marker shows the
		// window, tapping the corner hides it, so the tap on the window's place starts nothing,
		// which assertNull proves; a second marker tap and window tap then open the store.
		Point marker = map.getMap().getProjection().toScreenLocation(new LatLng(30.28, 120.15));
		Point window = new Point(marker.x, marker.y - 47 - 4);
		tap(map, marker);
		tap(map, new Point(2, 2));
		tap(map, window);
		assertNull(shadowOf(search).getNextStartedActivity());
		tap(map, marker);
		tap(map, window);
		ActivityDrugStoreIntro store = SignedInBase.open(search, ActivityDrugStoreIntro.class);
		// drugIdx "1" ties the tapped marker to store 1 in the backend data.
		assertEquals("1", store.getIntent().getStringExtra("drugIdx"));
		ListView sl = ((PullToRefreshListView) store.findViewById(R.id.lvMy_Base)).getRefreshableView();
		// The store name sits in a header view, and headers come first in the list adapter, so
		// each header position is built through the adapter and searched for tvStoreName until the
		// loaded name shows.
		waitUntil(() -> {
			for (int i = 0; i < sl.getHeaderViewsCount(); i++) {
				View h = sl.getAdapter().getView(i, null, sl).findViewById(R.id.tvStoreName);
				if (h != null && "仁心大药房".equals(((TextView) h).getText().toString())) return true;
			}
			return false;
		});
		// Both values are put on the MyGlobal singleton before Buy is pressed, the point at which
		// the order flow begins.
		MyGlobal.getInstance().dingdanBuyIdx = "5";
		MyGlobal.getInstance().dingdanResultNum = "R1";
		store.findViewById(R.id.btnBuy).performClick();
		ActivityDingdanYuDing order = SignedInBase.open(store, ActivityDingdanYuDing.class);
		order.findViewById(R.id.btnOK).performClick();
		// Payment fails, yet exactly one order row exists for the user, in state "0" and for store
		// 1.
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, orders(uid).size());
		assertEquals("0", orders(uid).get(0).get("state"));
		assertEquals("1", String.valueOf(orders(uid).get(0).get("drugIdx")));

		// 订单管理: the unpaid order is under 待付款
		assertEquals("付款", SignedInBase.text(orderRow(1, (String) orders(uid).get(0).get("orderIdx")), R.id.btnRight));
	}

	/**
	 * A down and an up at the same view-relative pixel with zero times, which the map receives as
	 * a single tap.
	 */
	static void tap(View v, Point p) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	/** The row of the order in a tab of 订单管理 (0 全部 ... 4 已取消), once the tab lists it. */
	static View orderRow(int tab, String orderIdx) {
		// A fresh ActivityDingDan is built on every call; tab indexes 0 to 4 pick one of the five
		// tab views, and any other index throws ArrayIndexOutOfBoundsException.
		ActivityDingDan mine = Robolectric.buildActivity(ActivityDingDan.class).setup().get();
		mine.findViewById(new int[] {R.id.tvTab1, R.id.tvTab2, R.id.tvTab3, R.id.tvTab4, R.id.tvTab5}[tab]).performClick();
		// A one-element array lets the lambda hand the found row back out.
		View[] row = new View[1];
		waitUntil(() -> {
			// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; until
			// that page exists and has a view, lv stays null and waitUntil retries.
			Fragment f = mine.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerTender + ":" + tab);
			ListView lv = f == null || f.getView() == null ? null : ((PullToRefreshListView) f.getView().findViewById(R.id.lvBase)).getRefreshableView();
			// Items that are not ItemOrderSheet are skipped; the match is on the orderIdx string,
			// so callers pass the index in the form the item holds, as "88001".
			for (int i = 0; lv != null && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
				if (lv.getAdapter().getItem(i) instanceof ItemOrderSheet && orderIdx.equals(((ItemOrderSheet) lv.getAdapter().getItem(i)).getOrderIdx()))
					row[0] = lv.getAdapter().getView(i, null, lv);
			return row[0] != null;
		});
		return row[0];
	}

	/** An order of the signed-in user in the stand-in's store, as the drugstore would have taken it. */
	static JSONObject order(long idx, String drugIdx, String drugName, String price, String state) {
		// The row is appended to drugOrders as this same object, so later puts on it and changes
		// made by the server are both visible through the returned reference; the user must be
		// signed in first, since userIdx is parsed from MyGlobal's user.
		JSONObject o = new JSONObject();
		o.put("orderIdx", idx);
		o.put("userIdx", Long.parseLong(MyGlobal.getInstance().user.getUserIdx()));
		o.put("drugIdx", drugIdx);
		o.put("drugName", drugName);
		o.put("orderPrice", price);
		o.put("state", state);
		o.put("orderTime", "2026-12-01 10:00:00");
		o.put("otherTime", "");
		BackendServer.get().table("drugOrders").add(o);
		return o;
	}

	@Test
	public void orderDetailIsPaidUnpaidThenClosed() {
		PointsExchangeTest.signIn("13900001602");
		JSONObject o = order(88001L, "1", "仁心大药房", "25.0", "0");
		// Added after order() returns, and still part of the stored row because it is the same
		// object.
		o.put("drugAddress", "浙江省,杭州市,西湖区 文三路1号");
		o.put("drugPhone", "0571-88880001");

		ActivityDingdanDetail d = Robolectric.buildActivity(ActivityDingdanDetail.class, new Intent().putExtra("orderIdx", "88001")).setup().get();
		// The left button reading "关闭订单" shows that the detail has loaded an order in state "0".
		waitUntil(() -> "关闭订单".equals(SignedInBase.text(d, R.id.btnLeft)));
		assertEquals("仁心大药房", SignedInBase.text(d, R.id.tvStoreName));
		assertEquals("付款", SignedInBase.text(d, R.id.btnRight));

		// paying through Alipay: the stand-in answers unpaid, the order stays open
		d.findViewById(R.id.btnRight).performClick();
		// Confirms the payment dialog; the payment reports "支付失败" and the order's state stays "0".
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", o.get("state"));

		// Closing asks for confirmation; after it, the screen finishes and the order appears under
		// tab 4 with "已取消".
		d.findViewById(R.id.btnLeft).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		waitUntil(d::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已取消", SignedInBase.text(orderRow(4, "88001"), R.id.btnRight));
	}

	@Test
	public void receivedOrderIsReviewedAndTheReviewShownAtTheStore() {
		PointsExchangeTest.signIn("13900001603");
		// Seeded in state "2", which the detail shows with a "评价" button.
		order(88002L, "2", "康复药店", "12.0", "2");

		ActivityDingdanDetail d = Robolectric.buildActivity(ActivityDingdanDetail.class, new Intent().putExtra("orderIdx", "88002")).setup().get();
		waitUntil(() -> "评价".equals(SignedInBase.text(d, R.id.btnRight)));
		d.findViewById(R.id.btnRight).performClick();
		// Pressing 评价 reveals the bottom panel holding the rating bar and comment box; tvCommOK
		// submits both.
		assertEquals(View.VISIBLE, d.findViewById(R.id.lytBottom).getVisibility());
		((android.widget.RatingBar) d.findViewById(R.id.ratingbar_default)).setRating(4);
		AddressTest.type(d, R.id.etComment, "服务周到");
		d.findViewById(R.id.tvCommOK).performClick();
		waitUntil(d::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// A freshly opened detail for the same order must now show "已完成".
		ActivityDingdanDetail done = Robolectric.buildActivity(ActivityDingdanDetail.class, new Intent().putExtra("orderIdx", "88002")).setup().get();
		waitUntil(() -> "已完成".equals(SignedInBase.text(done, R.id.btnRight)));

		ActivityDrugStoreIntro store = Robolectric.buildActivity(ActivityDrugStoreIntro.class,
				new Intent().putExtra("drugIdx", "2").putExtra("BuyState", "NO")).setup().get();
		ListView lv = ((PullToRefreshListView) store.findViewById(R.id.lvMy_Base)).getRefreshableView();
		// Waits until at least one row besides headers and footers exists, the review just posted.
		waitUntil(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() >= 1);
		// Adapter position getHeaderViewsCount() is the first row after the headers.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("服务周到", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
	}
}
