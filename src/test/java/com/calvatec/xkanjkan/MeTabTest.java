/*
 * Tests the Me tab (FragmentSelf inside ActivityMainTabs) and the older ActivityWode page. meTab
 * builds the tabs, taps the third tab and idles so the fragment is shown. opens taps a view and
 * returns the simple class name of the activity it started. self finds the FragmentSelf among the
 * tab's fragments. The tests check where each menu entry leads, signed out and signed in, then
 * share, update check, log-out with the session cleared on the server, and check-in on the older
 * page.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.calvatec.xkanjkan.fragments.FragmentSelf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The Me tab (FragmentSelf in ActivityMainTabs) and the older Me page (ActivityWode). */
public class MeTabTest extends AppTest {

	static ActivityMainTabs meTab() {
		ActivityMainTabs tabs = Robolectric.buildActivity(ActivityMainTabs.class).setup().get();
		tabs.findViewById(R.id.main_item3).performClick();
		// Idling lets the fragment transaction run so the tab's views exist.
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	static String opens(ActivityMainTabs tabs, int id) {
		tabs.findViewById(id).performClick();
		// The regex strips everything up to the last dot, e.g. ".ActivityDenglu" becomes
		// "ActivityDenglu"; a click that starts nothing gives a NullPointerException.
		return shadowOf(tabs).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	static FragmentSelf self(ActivityMainTabs tabs) {
		for (Fragment f : tabs.getSupportFragmentManager().getFragments())
			if (f instanceof FragmentSelf) return (FragmentSelf) f;
		// Fails the test instead of returning null when the tab was never added.
		throw new AssertionError("no Me tab");
	}

	@Test
	public void menuEntriesOpenTheirScreens() {
		ActivityMainTabs out = SignInAgainTest.startSignedOut();
		out.findViewById(R.id.main_item3).performClick();
		assertEquals(View.VISIBLE, out.findViewById(R.id.lytNotLogin).getVisibility());
		assertEquals("ActivityDenglu", opens(out, R.id.tvLogin));
		// Signed out, the service entry also leads to login.
		assertEquals("ActivityDenglu", opens(out, R.id.lytService));

		SignInAgainTest.signIn("13800000001");
		ActivityMainTabs tabs = meTab();
		assertEquals("张三", ((TextView) tabs.findViewById(R.id.tvName)).getText().toString());
		assertEquals("ActivityEditMyData", opens(tabs, R.id.lytLogin));
		assertEquals("ActivityMyService", opens(tabs, R.id.lytService));
		assertEquals("ActivityMyFavorite", opens(tabs, R.id.lytFavorite));
		assertEquals("ActivityMyElectronicMRs", opens(tabs, R.id.lytEltric));
		assertEquals("ActivityDuihuanMain", opens(tabs, R.id.lytJifenDuihuan));
		assertEquals("RDLuntanManage", opens(tabs, R.id.lytLuntan));
		assertEquals("ActivityFeedBack", opens(tabs, R.id.feedBack));
	}

	@Test
	public void shareUpdateCheckAndLogOut() {
		SignInAgainTest.signIn("13900000073");
		ActivityMainTabs tabs = meTab();
		tabs.findViewById(R.id.recommendFriend).performClick();
		// The popup is created by the click, so the field is waited on until set.
		waitUntil(() -> self(tabs).morePopWindow != null);
		assertTrue(self(tabs).morePopWindow.isShowing());
		self(tabs).morePopWindow.getContentView().findViewById(R.id.wechat).performClick();
		// Idling runs the work queued by the WeChat share tap.
		shadowOf(Looper.getMainLooper()).idle();

		tabs.findViewById(R.id.lytVersionUp).performClick();
		waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// The session is kept before logging out, so the last line can check that one existed.
		String session = com.selrivo.MyGlobal.getInstance().user.getSessionId();
		tabs.findViewById(R.id.lytGoOut).performClick();
		assertEquals("帐号已退出", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.lytNotLogin).getVisibility());
		// Logging out clears the user's sessionid on the server, which happens after the toast, so
		// it is waited for.
		waitUntil(() -> "".equals(SignInAgainTest.row("userPhone", "13900000073").get("sessionid")));
		assertTrue(session.length() > 0);
	}

	@Test
	public void olderMePageChecksIn() {
		SignInAgainTest.signIn("13900000006");
		ActivityWode wode = Robolectric.buildActivity(ActivityWode.class).setup().get();
		TextView label = (TextView) wode.findViewById(R.id.tvQiandao);
		// The label shows "签到" only after the page has loaded the user's check-in state.
		waitUntil(() -> "签到".equals(label.getText().toString()));
		label.performClick();
		waitUntil(() -> "已签到".equals(label.getText().toString()));
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		label.performClick();
		// A second tap is refused at once, without a request.
		assertEquals("您已经签到", ShadowToast.getTextOfLatestToast());

		// check for update: the served version is this one
		wode.findViewById(R.id.lytVersionUp).performClick();
		waitUntil(() -> "当前版本：1.0\n您当前使用的已经是最新版本,无需更新.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
