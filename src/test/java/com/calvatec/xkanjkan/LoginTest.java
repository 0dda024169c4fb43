/*
 * Tests login on ActivityDenglu by phone plus SMS code and by a QQ account, checking the stored
 * user, the saved login kind, the session id and the name on the Me tab. The SMS code is read back
 * from the last log line tagged SMSSDK. Every SMSSDK event handler is removed before each test.
 * askCode types the phone, taps tvSerial, waits for the sent toast and returns the code that type
 * then enters. The QQ test also ends the session on the server and checks that a later app start
 * renews it.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvatec.server.BackendServer;
import com.selrivo.MyGlobal;
import com.selrivo.UserItem;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.sharesdk.tencent.qzone.QZone;
import cn.smssdk.SMSSDK;

/** Log in (ActivityDenglu): phone + SMS code (request 1) or a third-party account (request 2); the Me tab shows the user. */
public class LoginTest extends AppTest {

	@Before
	public void noEarlierSmsListeners() {
		// Removes all handlers, so a login screen from an earlier test cannot react to this test's
		// SMS events.
		SMSSDK.unregisterAllEventHandler();
	}

	/** The code the SMSSDK stand-in wrote to the log for the last request. */
	static String smsCode() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		// Only the newest log entry counts; with no entry for the tag this throws an
		// IndexOutOfBoundsException.
		String msg = logs.get(logs.size() - 1).msg;
		// The code is taken as the last four characters of that message.
		return msg.substring(msg.length() - 4);
	}

	/** Taps the field and types text into it. */
	static void type(Activity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		field.requestFocus();
		// The activity's current focus is set as well as the field's own focus, so the screen sees
		// the field as focused.
		shadowOf(a).setCurrentFocus(field);
		field.setText(text);
	}

	/** Asks for a code for phone on screen a (views etPhone, tvSerial) and waits for the stand-in's answer. */
	static String askCode(Activity a, String phone) {
		type(a, R.id.etPhone, phone);
		a.findViewById(R.id.tvSerial).performClick();
		// Waits for the sent toast, so the code has been logged before smsCode reads it.
		waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		return smsCode();
	}

	static String meTabName() {
		ActivityMainTabs tabs = Robolectric.buildActivity(ActivityMainTabs.class).setup().get();
		tabs.findViewById(R.id.main_item3).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// lytLogin is the signed-in header; asserting it visible ensures tvName belongs to a
		// logged-in user.
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.lytLogin).getVisibility());
		return ((TextView) tabs.findViewById(R.id.tvName)).getText().toString();
	}

	@Test
	public void phoneAndSmsCodeLogIn() {
		ActivityDenglu login = Robolectric.buildActivity(ActivityDenglu.class).setup().get();
		String code = askCode(login, "13800000001");
		type(login, R.id.etSerial, code);
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(login::isFinishing);

		// Phone login saves login kind "4"; the QQ test expects "3".
		assertEquals("4", UserItem.readHistory("pref_key_login_kind"));
		assertEquals("13800000001", MyGlobal.getInstance().user.getUserPhone());
		// Reads the first users row as the one for this phone.
		JSONObject row = BackendServer.get().table("users").get(0);
		assertEquals(row.get("sessionid"), MyGlobal.getInstance().user.getSessionId());
		assertEquals("张三", meTabName());
	}

	@Test
	public void newPhoneUserOpensRecordsAndPointsExchange() {
		ActivityDenglu login = Robolectric.buildActivity(ActivityDenglu.class).setup().get();
		type(login, R.id.etSerial, askCode(login, "13900002001"));
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(login::isFinishing);
		ActivityMainTabs tabs = MeTabTest.meTab();
		assertEquals("ActivityMyElectronicMRs", MeTabTest.opens(tabs, R.id.lytEltric));
		tabs.findViewById(R.id.lytJifenDuihuan).performClick();
		// open returns the started exchange screen, which must not close itself for a new user.
		assertTrue(!SignedInBase.open(tabs, ActivityDuihuanMain.class).isFinishing());
	}

	@Test
	public void qqAccountLogsIn() {
		// The QQ user icon is served from the test server's static path.
		System.setProperty("app.sharesdk.QZone.userIcon", server + "static/qq.png");
		ActivityDenglu login = Robolectric.buildActivity(ActivityDenglu.class).setup().get();
		login.findViewById(R.id.ivQq).performClick();
		waitUntil(login::isFinishing);

		boolean stored = false;
		for (JSONObject u : BackendServer.get().table("users"))
			stored |= (QZone.NAME + "-user-1").equals(u.get("openid")) && "3".equals(u.get("loginType"));
		assertTrue(stored);
		assertTrue(MyGlobal.getInstance().user.getSessionId().length() > 0);
		assertEquals(QZone.NAME + "用户", meTabName());

		assertEquals("3", UserItem.readHistory("pref_key_login_kind"));
		String old = MyGlobal.getInstance().user.getSessionId();
		for (JSONObject session : BackendServer.get().table("sessions"))
			if (old.equals(session.get("sessionid"))) session.put("ended", true);	// the session ran out
		// Starting the splash screen and popping its next intent is the later app start that
		// renews the session.
		StartTest.next(Robolectric.buildActivity(ActivitySplash.class).setup().get());	// a later start
		String renewed = MyGlobal.getInstance().user.getSessionId();
		assertTrue(!renewed.equals(old));
		// The renewed session id must be the one stored on the QQ user's row.
		assertEquals(SignInAgainTest.row("openid", QZone.NAME + "-user-1").get("sessionid"), renewed);
	}

	@Test
	public void emptyPhoneOrWrongCodeShowTheMessage() {
		ActivityDenglu login = Robolectric.buildActivity(ActivityDenglu.class).setup().get();
		login.findViewById(R.id.tvSerial).performClick();
		// With no phone typed, the message comes synchronously, without waiting.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

		String code = askCode(login, "13800000002");
		// Always enters a wrong code: "1111" when the real one is "0000", otherwise "0000".
		type(login, R.id.etSerial, code.equals("0000") ? "1111" : "0000");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> "手机验证失败,请检查验证码".equals(ShadowToast.getTextOfLatestToast()));
		// A failed check keeps the login screen open.
		assertTrue(!login.isFinishing());
	}
}
