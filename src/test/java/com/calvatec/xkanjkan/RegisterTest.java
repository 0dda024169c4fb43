/*
 * Registers through ActivityRegisterMain by phone with an SMS code, or by a third-party login.
 * Each test checks the user row in the backend and the stored login kind. SMS event handlers are
 * cleared before each test, so listeners left over from earlier screens don't react to this test's
 * code requests.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.selrivo.UserItem;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.smssdk.SMSSDK;
import org.robolectric.shadows.ShadowToast;

/** Register (ActivityRegisterMain, opened by its Intent): phone + password + SMS code (requests 1, 2), or a QQ account (3). */
public class RegisterTest extends AppTest {

	@Before
	public void noEarlierSmsListeners() {
		// Handlers registered by earlier tests would otherwise also receive this test's SMS
		// events.
		SMSSDK.unregisterAllEventHandler();
	}

	@Test
	public void phonePasswordAndCodeRegister() {
		ActivityRegisterMain reg = Robolectric.buildActivity(ActivityRegisterMain.class).setup().get();
		reg.findViewById(R.id.tvRule1).performClick();
		assertEquals(ActivityProtocol.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

		LoginTest.type(reg, R.id.etPhone, "13900000031");
		LoginTest.type(reg, R.id.etPwd, "abc123");
		reg.findViewById(R.id.tvSerial).performClick();
		// The code is typed only once the toast confirms it was sent.
		waitUntil(() -> "验证码发送成功。".equals(ShadowToast.getTextOfLatestToast()));
		LoginTest.type(reg, R.id.etSerial, LoginTest.smsCode());
		reg.findViewById(R.id.btn_register).performClick();
		waitUntil(reg::isFinishing);

		JSONObject row = SignInAgainTest.row("userPhone", "13900000031");
		assertEquals("abc123", row.get("userPass"));
		// Phone registration stores login kind "4"; the third-party test below expects "3".
		assertEquals("4", UserItem.readHistory("pref_key_login_kind"));
	}

	@Test
	public void qqAccountRegisters() {
		ActivityRegisterMain reg = Robolectric.buildActivity(ActivityRegisterMain.class).setup().get();
		reg.findViewById(R.id.ivQq).performClick();
		waitUntil(reg::isFinishing);
		assertEquals("3", UserItem.readHistory("pref_key_login_kind"));
		assertEquals("3", SignInAgainTest.row("openid", "QZone-user-1").get("loginType"));
	}

	@Test
	public void registeredPhoneIsRefused() {
		ActivityRegisterMain reg = Robolectric.buildActivity(ActivityRegisterMain.class).setup().get();
		// This number already has a backend user, so asking for a code is refused and the screen
		// stays open.
		LoginTest.type(reg, R.id.etPhone, "13800000001");
		reg.findViewById(R.id.tvSerial).performClick();
		waitUntil(() -> "这个手机号已注册了！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
	}
}
