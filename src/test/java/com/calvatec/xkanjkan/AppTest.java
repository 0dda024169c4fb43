package com.calvatec.xkanjkan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.calvatec.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: the backend stand-in on this machine, and waiting for replies on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static String server;

	@BeforeClass
	public static void startServer() throws Exception {
		// One server for all test classes of a sandbox: the app keeps some URLs in static fields.
		if (BackendServer.get() == null) {
			System.setProperty("app.server", BackendServer.start(0));
			System.setProperty("app.oss", System.getProperty("app.server") + "oss");
		}
		server = System.getProperty("app.server");
	}

	@Before
	public void plainCrashHandling() {
		// The app's CrashHandler ends the process on an uncaught exception; a test reports it instead.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** The screens this test made, for stopTimers. */
	private final List<Object> screens = new ArrayList<>();

	@Before
	public void keepScreens() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) { screens.add(a); }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle state) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	/**
	 * The screens' SMS countdowns and the home banner tick on timer threads that outlive the screen; a tick after this
	 * test would lay out its old views in the next test's set-up, before that test's application is there. Replies and
	 * pictures still on their way land in this test for the same reason.
	 */
	@After
	public void stopTimers() throws IllegalAccessException {
		for (Object a : new ArrayList<>(screens))
			if (a instanceof FragmentActivity) screens.addAll(((FragmentActivity) a).getSupportFragmentManager().getFragments());
		for (Object o : screens)
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (f.getType() == Timer.class) {
						f.setAccessible(true);
						Timer timer = (Timer) f.get(o);
						if (timer != null) timer.cancel();
					}
		waitUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(AppTest::fetching));
	}

	/** A request or picture task is running on this thread (idle pool threads only wait in their queues). */
	static boolean fetching(StackTraceElement[] stack) {
		for (StackTraceElement e : stack)
			if (e.getMethodName().equals("run") && (e.getClassName().startsWith("com.loopj.") || e.getClassName().startsWith("com.nostra13."))) return true;
		return false;
	}

	/** The page the web view was last told to load, as its server answers it (the test's web view loads nothing). */
	public static String page(android.view.View webView) {
		try (java.io.InputStream in = new java.net.URL(shadowOf((android.webkit.WebView) webView).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds (replies arrive from loopj's threads), at most 30 s. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
