package com.selrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvatec.xkanjkan.AppTest;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

/** The network layer against the backend stand-in: replies are parsed into MyGlobal and reach the handler as the state it checks. */
public class MyHttpConnectionTest extends AppTest {
	private Message reply;

	/**
	 * keysAndValues must hold key, value pairs; an odd count makes the last key read one past the
	 * end of the array.
	 */
	private Message post(int type, String... keysAndValues) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
		// Cleared first, so the wait below ends only on this call's reply and not on the previous
		// one.
		reply = null;
		new MyHttpConnection().post(RuntimeEnvironment.getApplication(), type, params, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// The looper recycles a message once handleMessage returns, so a copy is kept for
				// the caller to read.
				reply = Message.obtain(msg);
			}
		});
		waitUntil(() -> reply != null);
		return reply;
	}

	@Test
	public void phoneLoginIsReadIntoTheUser() {
		assertEquals(1000, post(1, "phone", "13800000123", "installId", "cid-a").getData().getInt("state"));
		assertTrue(MyGlobal.getInstance().status_Flag);
		assertEquals("13800000123", MyGlobal.getInstance().user.getUserPhone());
	}

	@Test
	public void loginFromAnotherDeviceTurnsTheOldSessionAway() {
		post(1, "phone", "13800000124", "installId", "cid-a");
		String oldSession = MyGlobal.getInstance().user.getSessionId();
		// A second login with the same phone from install cid-b is what makes the session of cid-a
		// stale.
		post(1, "phone", "13800000124", "installId", "cid-b");
		// success false still arrives as a parsed reply (1000): the handlers look for "-7" there
		assertEquals(1000, post(19, MyGlobal.SESSIONID, oldSession, MyGlobal.INSTALLID, "cid-a", "oldPass", "1", "newPass", "2")
				.getData().getInt("state"));
		// The request itself was answered and parsed, so the rejection shows only as status_API
		// "-7".
		assertEquals("-7", MyGlobal.getInstance().status_API);
	}

	@Test
	public void replyThatIsNotJsonIsANetworkError() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress below.
		HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		html.createContext("/", exchange -> {
			byte[] body = "<html>busy</html>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		html.start();
		String server = System.getProperty("app.server");
		System.setProperty("app.server", "http://127.0.0.1:" + html.getAddress().getPort() + "/");
		try {
			assertEquals(1001, post(1, "phone", "13800000125", "installId", "cid-a").getData().getInt("state"));
		} finally {
			System.setProperty("app.server", server);
			html.stop(0);
		}
	}
}
