package com.calvatec.xkanjkan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvatec.server.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
