package com.selrivo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calvatec.xkanjkan.ActivitySplash;
import com.calvatec.xkanjkan.AppTest;
import com.calvatec.xkanjkan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

/** A crash: the CrashHandler the application installs logs the error, opens CrashActivity and ends the app. */
public class CrashTest extends AppTest {

	@Test
	public void uncaughtErrorIsLoggedAndOpensTheCrashScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// MyGlobal.onCreate installed it for the application (AppTest then set it aside for the other tests)
		assertTrue(CrashHandler.getInstance().mContext == app);
		CrashHandler.getInstance().init(app);

		// the handler ends the process with System.exit(1): keep the test's process
		AtomicInteger exits = new AtomicInteger();
		SecurityManager keep = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				if (status == 1) {
					exits.incrementAndGet();
					Thread.currentThread().setUncaughtExceptionHandler((t, e) -> { });
					throw new SecurityException("exit kept");
				}
			}
		});
		try {
			Thread t = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			t.start();
			t.join();
			// handleException starts the one thread that opens the crash screen and ends the process: it is kept
			waitUntil(() -> exits.get() == 1);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
			System.setSecurityManager(keep);
		}

		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(CrashActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, shown.getFlags());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertTrue(ShadowLog.getLogsForTag("Error").stream().anyMatch(l -> l.msg.contains("boom")));
	}

	@Test
	public void crashScreenRestartsTheAppOrCloses() {
		CrashActivity a = Robolectric.buildActivity(CrashActivity.class).setup().get();
		a.findViewById(R.id.btnCrashRestart).performClick();
		Intent restart = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivitySplash.class.getName(), restart.getComponent().getClassName());
		assertTrue(a.isFinishing());

		CrashActivity b = Robolectric.buildActivity(CrashActivity.class).setup().get();
		b.findViewById(R.id.btnCrashExit).performClick();
		assertTrue(b.isFinishing());
		assertEquals(null, shadowOf(b).getNextStartedActivity());
	}
}
