package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calvatec.server.BackendServer;
import com.selrivo.MyGlobal;
import com.selrivo.UserItem;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Later starts: a stored login signs in again on the splash (requests 1 and 2); the main tabs check for an update (get 8). */
public class SignInAgainTest extends AppTest {

	/** Starts the app as the launcher does with a stored login kind and waits for the screen it opens. */
	static Intent startWith(String kind, String key, String value) {
		shadowOf(Looper.getMainLooper()).idle();	// the push client id (getuiCID) has arrived
		MyGlobal.getInstance().saveHistory("appFirstInstalled", "1");
		UserItem.saveHistory("pref_key_login_kind", kind);
		UserItem.saveHistory(key, value);
		return StartTest.next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
	}

	/** Starts the app with no stored login and returns the main tabs it opens. */
	static ActivityMainTabs startSignedOut() {
		Intent next = startWith("", "pref_key_user_phone", "");
		return Robolectric.buildActivity(ActivityMainTabs.class, next).setup().get();
	}

	/** Signs in the user of phone as a later start does (request 1); used by the other jobs' tests. */
	public static UserItem signIn(String phone) {
		startWith("4", "pref_key_user_phone", phone);
		return MyGlobal.getInstance().user;
	}

	static JSONObject row(String key, Object value) {
		for (JSONObject u : BackendServer.get().table("users"))
			if (String.valueOf(value).equals(String.valueOf(u.get(key)))) return u;
		return null;
	}

	@Test
	public void storedPhoneOrThirdPartyLoginSignsInAgain() {
		Intent next = startWith("4", "pref_key_user_phone", "13800000002");
		assertEquals(ActivityMainTabs.class.getName(), next.getComponent().getClassName());
		UserItem user = MyGlobal.getInstance().user;
		assertEquals("李四", user.getUserName());
		assertEquals(row("userPhone", "13800000002").get("sessionid"), user.getSessionId());
		assertTrue(user.getInstallId().length() > 0);	// the push client id, sent as installId
		assertEquals(MyGlobal.getInstance().readHistory("getuiCID"), row("userPhone", "13800000002").get("installId"));

		UserItem.saveHistory("pref_key_user_third_name", "微信朋友");
		next = startWith("1", "pref_key_user_openid", "wx-openid-7");
		assertEquals(ActivityMainTabs.class.getName(), next.getComponent().getClassName());
		assertEquals(row("openid", "wx-openid-7").get("sessionid"), MyGlobal.getInstance().user.getSessionId());
		assertEquals("微信朋友", MyGlobal.getInstance().user.getUserName());
	}

	@Test
	public void refusedLoginStillOpensTheTabsSignedOut() {
		Intent next = startWith("4", "pref_key_user_phone", "");
		assertEquals(ActivityMainTabs.class.getName(), next.getComponent().getClassName());
		assertEquals("", MyGlobal.getInstance().user.getSessionId());
	}

	@Test
	public void updatePopupOnlyForANewerPackage() {
		ActivityMainTabs tabs = startSignedOut();
		waitUntil(() -> MyGlobal.getInstance().itemUpdate != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(tabs.morePopWindow);
		assertNull(ShadowToast.getLatestToast());

		List<JSONObject> versions = BackendServer.get().table("version");
		JSONObject newer = new JSONObject();
		newer.put("idx", 2L);
		newer.put("verDate", 1800000000000L);
		newer.put("version", "2.0");
		newer.put("path", server + "static/app-2.0.apk");
		newer.put("content", "修复问题");
		versions.add(newer);
		try {
			MyGlobal.getInstance().itemUpdate = null;
			ActivityMainTabs again = Robolectric.buildActivity(ActivityMainTabs.class).setup().get();
			waitUntil(() -> again.morePopWindow != null);
			assertTrue(again.morePopWindow.isShowing());
			assertEquals("2.0", again.itemUpdate.getVersion());
		} finally {
			versions.remove(newer);
		}
	}
}
