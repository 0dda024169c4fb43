/*
 * Tests addresses against the local backend: picking an area in three cascading list columns,
 * saving a new address, choosing it for a points exchange, deleting it by long press, and the add
 * form's refusals. list waits for an exact count of data rows, pos finds an area's position by
 * name, and mine filters the store's address table by user. Results of sub-screens are read from
 * their shadows, since nothing routes them back.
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

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Addresses: the list (56-58), choosing the area from the local table, a new address (59), deleting one. */
public class AddressTest extends AppTest {

	/**
	 * Sets the field's text directly, without key events.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * The adapter also counts the pull-to-refresh list's header and footer views, which are
	 * subtracted: 3 adapter items with one header and one footer are 1 data row. The wait covers
	 * rows arriving with the asynchronous reply.
	 */
	static ListView list(ActivityAddressManager m, int rows) {
		ListView lv = ((PullToRefreshListView) m.findViewById(R.id.lvMy_Base)).getRefreshableView();
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == rows);
		return lv;
	}

	static ListView column(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/**
	 * Throws an AssertionError carrying the name when no item matches, so a missing area fails
	 * with its name.
	 */
	static int pos(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (name.equals(((com.star.item.ItemCity) lv.getAdapter().getItem(i)).getAreaName())) return i;
		throw new AssertionError(name);
	}

	static List<JSONObject> mine(long uid) {
		List<JSONObject> out = new java.util.ArrayList<>();
		// userIdx is read through Number, so a row holding an Integer or a Long matches alike.
		for (JSONObject a : BackendServer.get().table("addresses")) if (((Number) a.get("userIdx")).longValue() == uid) out.add(a);
		return out;
	}

	@Test
	public void newAddressIsAddedPickedAndDeleted() {
		PointsExchangeTest.signIn("13900001201");
		long uid = Long.parseLong(MyGlobal.getInstance().user.getUserIdx());
		// The exchange page reads its goods from the global state, so an empty item is set before
		// building it.
		MyGlobal.getInstance().tmpGoods = new com.star.item.ItemDuiHuan();
		ActivityDuihuanPage page = Robolectric.buildActivity(ActivityDuihuanPage.class, new Intent().putExtra("goodsIdx", "1")).setup().get();
		page.findViewById(R.id.incAddress).performClick();
		ActivityAddressManager manager = SignedInBase.open(page, ActivityAddressManager.class);
		// The user starts with no addresses, so the list must settle at zero rows.
		list(manager, 0);

		manager.findViewById(R.id.tvAddNewAddress).performClick();
		ActivityCitySelect city = SignedInBase.open(manager, ActivityCitySelect.class);
		ListView prov = column(city, R.id.lv1);
		// Each click fills the next column, so the clicks go province, city, district; the
		// district click finishes the picker.
		prov.performItemClick(null, pos(prov, "浙江"), 0);
		ListView cities = column(city, R.id.lv2);
		cities.performItemClick(null, pos(cities, "杭州"), 0);
		ListView qu = column(city, R.id.lv3);
		qu.performItemClick(null, pos(qu, "西湖区"), 0);
		assertTrue(city.isFinishing());

		ActivityAddAddress add = SignedInBase.open(city, ActivityAddAddress.class);
		assertEquals("浙江杭州西湖区", SignedInBase.text(add, R.id.tvAddress));
		type(add, R.id.etAddress, "文三路8号");
		type(add, R.id.etName, "赵六");
		type(add, R.id.etPhone, "13900001201");
		add.findViewById(R.id.tvSave).performClick();
		waitUntil(add::isFinishing);
		assertEquals(1, mine(uid).size());
		assertEquals("文三路8号", mine(uid).get(0).get("detailAddress"));

		// back on the list, which reloads on resume; the user picks the new address
		ActivityAddressManager again = Robolectric.buildActivity(ActivityAddressManager.class).setup().get();
		ListView lv = list(again, 1);
		// The first data row sits right after the headers.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		assertTrue(again.isFinishing());
		Intent picked = shadowOf(again).getResultIntent();
		assertEquals("浙江杭州西湖区", picked.getStringExtra("address"));
		assertEquals("赵六", picked.getStringExtra("name"));
		// the next exchange page starts from the chosen (main) address
		ActivityDuihuanPage next = Robolectric.buildActivity(ActivityDuihuanPage.class, new Intent().putExtra("goodsIdx", "1")).setup().get();
		// The page's default address arrives with an asynchronous reply, so the label is waited
		// on.
		waitUntil(() -> SignedInBase.text(next, R.id.tvAddress).equals("收货地址：浙江杭州西湖区文三路8号"));
		assertEquals("赵六", SignedInBase.text(next, R.id.tvName));

		// a long press asks, then deletes it
		ActivityAddressManager third = Robolectric.buildActivity(ActivityAddressManager.class).setup().get();
		ListView lv3 = list(third, 1);
		// The long-click listener is called directly with no view, at the first data row.
		lv3.getOnItemLongClickListener().onItemLongClick(lv3, null, lv3.getHeaderViewsCount(), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		// The list reloads after the deletion and must reach zero rows.
		list(third, 0);
		assertEquals(0, mine(uid).size());
	}

	@Test
	public void incompleteOrWrongPhoneIsNotSent() {
		PointsExchangeTest.signIn("13900001202");
		// The add form takes its area from tmpAddr, so it is set before the form is built.
		MyGlobal.getInstance().tmpAddr = "北京北京市东城区";
		ActivityAddAddress add = Robolectric.buildActivity(ActivityAddAddress.class).setup().get();
		add.findViewById(R.id.tvSave).performClick();
		// Each save stops at the first failing check, in order detail address, phone present, then
		// 11 digits; 1390000 has 7.
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		type(add, R.id.etAddress, "东四1号");
		type(add, R.id.etName, "钱七");
		add.findViewById(R.id.tvSave).performClick();
		assertEquals("请输入接收人手机号", ShadowToast.getTextOfLatestToast());
		type(add, R.id.etPhone, "1390000");
		add.findViewById(R.id.tvSave).performClick();
		assertEquals("手机号码应为11位数字", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(0, mine(Long.parseLong(MyGlobal.getInstance().user.getUserIdx())).size());
	}

	@Test
	public void areaPickerReturnsTheChosenNames() {
		ActivityCitySelect city = Robolectric.buildActivity(ActivityCitySelect.class).setup().get();
		ListView prov = column(city, R.id.lv1);
		prov.performItemClick(null, pos(prov, "广东"), 0);
		ListView cities = column(city, R.id.lv2);
		// Exactly three cities under this province are expected in the picker's local table.
		assertEquals(3, cities.getAdapter().getCount());
		cities.performItemClick(null, pos(cities, "深圳"), 0);
		ListView qu = column(city, R.id.lv3);
		qu.performItemClick(null, pos(qu, "南山区"), 0);
		assertTrue(city.isFinishing());
		assertEquals("广东深圳南山区", shadowOf(city).getResultIntent().getStringExtra("addressStr"));
	}
}
