/*
 * Tests the charity item screens against the local backend, all on item 4: opening it, signing up
 * with a chosen time and area, the sign-up form's refusals, favouriting, sharing, comments, the
 * funds list, the donation form, the on-site page and the donation receipt. item signs in and
 * returns once the title has arrived; signup looks up the user's row in the store. Sub-screens
 * started for a result are finished here, and their result is handed back by hand with
 * receiveResult, using the intent the form started.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calvatec.server.BackendServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.MyGlobal;

import net.simonvt.numberpicker.NumberPicker;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Charity (公益): the item (9, 10, 88), signing up (60, 61), comments (11, 12), funds (14), donating, on-site page, receipt. */
public class CharityTest extends AppTest {

	/**
	 * Returns only after the title reply has filled the screen, so later clicks act on loaded
	 * data.
	 */
	static ActivityGongyiDetail item(String phone) {
		PointsExchangeTest.signIn(phone);
		ActivityGongyiDetail d = Robolectric.buildActivity(ActivityGongyiDetail.class, new Intent().putExtra("Idx", "4")).setup().get();
		waitUntil(() -> SignedInBase.text(d, R.id.tvTitle).equals("关爱留守儿童"));
		return d;
	}

	/**
	 * Gives the user's first sign-up row, or null when there is none.
	 */
	static JSONObject signup(long uid) {
		for (JSONObject o : BackendServer.get().table("gongyiSignups"))
			if (((Number) o.get("userIdx")).longValue() == uid) return o;
		return null;
	}

	@Test
	public void userSignsUpWithTimeAndArea() {
		ActivityGongyiDetail d = item("13900001301");
		d.findViewById(R.id.tvBaoming).performClick();
		ActivityGongyiBaoming form = SignedInBase.open(d, ActivityGongyiBaoming.class);
		// Waits for the form's default start time to be filled.
		waitUntil(() -> SignedInBase.text(form, R.id.tvSTime).length() > 0);

		form.findViewById(R.id.lytSTime).performClick();
		ActivityTimeSelect time = SignedInBase.open(form, ActivityTimeSelect.class);
		NumberPicker year = (NumberPicker) time.findViewById(R.id.yearPicker1);
		// Next year may lie above the picker's maximum, so the maximum is raised first to let
		// setValue take it.
		int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
		year.setMaxValue(Math.max(year.getMaxValue(), next));
		year.setValue(next);
		time.findViewById(R.id.tvOK).performClick();
		// Hands the time screen's result back with RESULT_OK through the intent the form started
		// it with, so the form's result handler fills the start field.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(time).getResultIntent());
		assertTrue(SignedInBase.text(form, R.id.tvSTime).startsWith(next + "-"));

		form.findViewById(R.id.lytAddress).performClick();
		ActivityCitySelect city = SignedInBase.open(form, ActivityCitySelect.class);
		ListView prov = (ListView) city.findViewById(R.id.lv1);
		prov.performItemClick(null, AddressTest.pos(prov, "北京"), 0);
		ListView cities = (ListView) city.findViewById(R.id.lv2);
		// The first entry of the city column is clicked by position, not by name.
		cities.performItemClick(null, 0, 0);
		ListView qu = (ListView) city.findViewById(R.id.lv3);
		qu.performItemClick(null, AddressTest.pos(qu, "海淀区"), 0);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		assertEquals("北京北京市海淀区", SignedInBase.text(form, R.id.tvAddress));

		AddressTest.type(form, R.id.etAddress, "中关村1号");
		AddressTest.type(form, R.id.etName, "孙八");
		AddressTest.type(form, R.id.etPhone, "13900001301");
		// Choosing the woman option is stored as sex "1".
		form.findViewById(R.id.lytWoman).performClick();
		form.findViewById(R.id.tvOK).performClick();
		waitUntil(form::isFinishing);
		assertEquals("报名成功！", ShadowToast.getTextOfLatestToast());
		JSONObject row = signup(Long.parseLong(MyGlobal.getInstance().user.getUserIdx()));
		assertEquals("北京北京市海淀区", row.get("address"));
		assertEquals("1", row.get("sex"));
		assertEquals("孙八", row.get("name"));
	}

	@Test
	public void signUpFormRefusesMissingOrWrongFields() {
		ActivityGongyiDetail d = item("13900001302");
		// item is called only for its sign-in and loaded item; the form is built directly with the
		// same Idx.
		ActivityGongyiBaoming form = Robolectric.buildActivity(ActivityGongyiBaoming.class, new Intent().putExtra("Idx", "4")).setup().get();
		waitUntil(() -> SignedInBase.text(form, R.id.tvSTime).length() > 0);
		// With no address yet, the form stops at the address check first.
		form.findViewById(R.id.tvOK).performClick();
		assertEquals("地址不能为空！", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.lytETime).performClick();
		ActivityTimeSelect time = SignedInBase.open(form, ActivityTimeSelect.class);
		NumberPicker year = (NumberPicker) time.findViewById(R.id.yearPicker1);
		// An end year one below the default makes the end earlier than the start, which the form
		// refuses when the result comes back.
		year.setValue(year.getValue() - 1);
		time.findViewById(R.id.tvOK).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(time).getResultIntent());
		assertEquals("终结时间不能晚于开始时间", ShadowToast.getTextOfLatestToast());
		((android.widget.TextView) form.findViewById(R.id.tvAddress)).setText("上海上海市黄浦区");
		AddressTest.type(form, R.id.etAddress, "南京东路1号");
		AddressTest.type(form, R.id.etName, "周九");
		AddressTest.type(form, R.id.etPhone, "1390000");
		form.findViewById(R.id.tvOK).performClick();
		assertEquals("手机号码应为11位数字", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(null, signup(Long.parseLong(MyGlobal.getInstance().user.getUserIdx())));
	}

	@Test
	public void commentsFundsDonationStatusAndReceipt() {
		ActivityGongyiDetail d = item("13900001303");
		assertTrue(page(d.findViewById(R.id.webView)).contains("为山区留守儿童送去常用药品"));
		d.findViewById(R.id.btnOption).performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		// sharing first counts the share (88), then opens the share sheet
		d.findViewById(R.id.tvShare).performClick();
		// A one-element array lets the lambda keep the intent it polled; the share count is sent
		// before the sheet opens, so the start has to be waited for.
		Intent[] sheet = new Intent[1];
		waitUntil(() -> (sheet[0] = shadowOf(d).getNextStartedActivity()) != null);
		assertEquals(ActionSlideUpActivity.class.getName(), sheet[0].getComponent().getClassName());
		// shareCount "1" is the count after this share.
		assertEquals("1", sheet[0].getStringExtra("shareCount"));

		d.findViewById(R.id.tvComment).performClick();
		ActivityCommentList comments = SignedInBase.open(d, ActivityCommentList.class);
		AddressTest.type(comments, R.id.etComment, "很有意义的活动");
		comments.findViewById(R.id.tvFasong).performClick();
		waitUntil(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()));
		ListView lv = ((PullToRefreshListView) comments.findViewById(R.id.lvMy_Base)).getRefreshableView();
		// At least one row, since the list may hold other comments as well.
		waitUntil(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() >= 1);
		// The row view is built from the adapter at the first data position to read its text.
		android.view.View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("很有意义的活动", ((android.widget.TextView) row.findViewById(R.id.tvContent)).getText().toString());

		d.findViewById(R.id.tvDonate).performClick();
		ActivityGongyiGijungList funds = SignedInBase.open(d, ActivityGongyiGijungList.class);
		ListView fl = ((PullToRefreshListView) funds.findViewById(R.id.lvMy_Base)).getRefreshableView();
		// The fund list must reach two rows before the total is read.
		waitUntil(() -> fl.getAdapter().getCount() - fl.getHeaderViewsCount() - fl.getFooterViewsCount() == 2);
		assertEquals("1500.5元", ((android.widget.TextView) funds.findViewById(R.id.tvMoney)).getText().toString());

		funds.findViewById(R.id.tvConsult).performClick();
		ActivityGongyiJibul donate = SignedInBase.open(funds, ActivityGongyiJibul.class);
		// An emptied amount trips the empty check; tv_10 then fills an amount, the payment fails
		// and the screen stays open.
		AddressTest.type(donate, R.id.etMoney, "");
		donate.findViewById(R.id.btnSell).performClick();
		assertEquals("请输入捐献金额", ShadowToast.getTextOfLatestToast());
		donate.findViewById(R.id.tv_10).performClick();
		donate.findViewById(R.id.btnSell).performClick();
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(donate.isFinishing());

		d.findViewById(R.id.tvStatus).performClick();
		ActivityGongyiStatus status = SignedInBase.open(d, ActivityGongyiStatus.class);
		assertEquals("现场情况", SignedInBase.text(status, R.id.tvTitle));
		assertTrue(page(status.findViewById(R.id.webView)).contains("为山区留守儿童送去常用药品"));

		// The receipt reads its total and store from the global state, so both are set before it
		// is built; the phone shown is the signed-in user's.
		MyGlobal.getInstance().totalMoney1 = "10";
		MyGlobal.getInstance().itemDrugStore = new com.star.item.ItemDrugStore();
		MyGlobal.getInstance().itemDrugStore.setName("仁心大药房");
		ActivityJibulCallback receipt = Robolectric.buildActivity(ActivityJibulCallback.class).setup().get();
		assertEquals("订单详情", SignedInBase.text(receipt, R.id.tvTitle));
		assertEquals("仁心大药房", SignedInBase.text(receipt, R.id.tvName));
		assertEquals("13900001303", SignedInBase.text(receipt, R.id.tvMyPhone));
	}
}
