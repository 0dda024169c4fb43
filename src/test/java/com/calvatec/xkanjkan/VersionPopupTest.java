package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.calvatec.server.BackendServer;
import com.selrivo.MyGlobal;
import com.selrivo.UserItem;
import com.service.AppliService;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

/** The update popup of ActivityMainTabs (its own buttons), and leaving the app by double Back, which starts AppliService. */
public class VersionPopupTest extends AppTest {
	private JSONObject newVersion;

	@Before
	public void newVersionOnTheServer() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server + "oss/apk/app-2.0.apk").openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			// These bytes are not an Android package, so the upload itself succeeds but the app is
			// expected to refuse the downloaded file.
			o.write("not a signed package".getBytes());
		}
		assertEquals(200, c.getResponseCode());
		newVersion = new JSONObject();
		newVersion.put("idx", 2L);
		newVersion.put("verDate", 1800000000000L);
		newVersion.put("version", "2.0");
		newVersion.put("path", server + "oss/apk/app-2.0.apk");
		newVersion.put("content", "修复了一些问题");
		BackendServer.get().table("version").add(newVersion);
		// This user index is what the exit test later expects as the service's userIdx extra.
		MyGlobal.getInstance().user = new UserItem();
		MyGlobal.getInstance().user.setUserIdx("1");
	}

	@After
	public void noNewVersion() {
		// Without this step, later tests would still be offered version 2.0 by the shared backend.
		BackendServer.get().table("version").remove(newVersion);
	}

	private static ActivityMainTabs openTabs() {
		ActivityMainTabs tabs = Robolectric.buildActivity(ActivityMainTabs.class).setup().get();
		// The popup field may still be null before it is shown, so the null check guards the
		// isShowing call.
		waitUntil(() -> tabs.morePopWindow != null && tabs.morePopWindow.isShowing());
		return tabs;
	}

	@Test
	public void updateDownloadsThePackageAndRefusesOneNotSignedLikeTheApp() {
		ActivityMainTabs tabs = openTabs();
		TextView num = (TextView) tabs.morePopWindow.getContentView().findViewById(R.id.updateNum);
		assertEquals("发现最新版本:2.0", num.getText().toString());

		tabs.morePopWindow.getContentView().findViewById(R.id.clickYes).performClick();
		assertEquals("后台下载中", ShadowToast.getTextOfLatestToast());
		assertFalse(tabs.morePopWindow.isShowing());
		// The download runs in the background, so the test waits for the failure toast; the next
		// assertion checks that no screen was started to install the package.
		waitUntil(() -> "下载失败 请从应用市场更新".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(tabs).getNextStartedActivity());
	}

	@Test
	public void laterClosesThePopupAndUndimsTheScreen() {
		ActivityMainTabs tabs = openTabs();
		// While the popup is shown, the window is dimmed to alpha 0.7; Later must set it back to
		// 1.
		assertEquals(0.7f, tabs.getWindow().getAttributes().alpha, 0.01f);
		tabs.morePopWindow.getContentView().findViewById(R.id.cancle).performClick();
		assertFalse(tabs.morePopWindow.isShowing());
		assertEquals(1f, tabs.getWindow().getAttributes().alpha, 0.01f);
	}

	@Test
	public void secondBackWithinTwoSecondsLeavesAndStartsTheService() {
		ActivityMainTabs tabs = openTabs();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次返回键退出"));
		// 2100 ms is past the two-second window (2100 > 2000), so the next Back counts as a first
		// press again and the activity keeps running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(tabs.isFinishing());

		// This press follows the previous one with no time passing, inside the window, so the
		// activity finishes and starts AppliService.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(tabs.isFinishing());
		Intent svc = shadowOf(tabs).getNextStartedService();
		assertEquals(AppliService.class.getName(), svc.getComponent().getClassName());
		assertEquals("1", svc.getStringExtra("userIdx"));
		assertTrue("AppliService must be registered in the manifest", tabs.getPackageManager().resolveService(svc, 0) != null);

		ServiceController<AppliService> c = Robolectric.buildService(AppliService.class, svc).create().startCommand(0, 1);
		// After its first start command, the service is expected to stop itself, so leaving the
		// app leaves no service running.
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
	}
}
