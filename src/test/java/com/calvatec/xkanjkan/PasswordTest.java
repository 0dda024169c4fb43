/*
 * Covers the password flows: a forgotten password is reset through an SMS code and then changed
 * while signed in. The change and reset screens must also refuse a wrong current password, a
 * session taken by another device, mismatched entries and an unregistered phone. Each outcome is
 * checked through the latest toast, whether the screen finished, and the userPass or session data
 * the backend keeps.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selrivo.MyGlobal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.smssdk.SMSSDK;
import org.robolectric.shadows.ShadowToast;

/** Forgot password (ActivityForgetPwd1 -> ActivityForgetPwd2, request 48) and change password (ActivityPwdChange, request 19). */
public class PasswordTest extends AppTest {

	@Before
	public void noEarlierSmsListeners() {
		// Clears SMS event handlers left registered by screens of earlier tests, so only this
		// test's screens react to a code being sent.
		SMSSDK.unregisterAllEventHandler();
	}

	/**
	 * Fills the old password and the new one twice, then submits; the caller waits for the
	 * outcome, since the reply comes later.
	 */
	static ActivityPwdChange change(String oldPwd, String newPwd) {
		ActivityPwdChange change = Robolectric.buildActivity(ActivityPwdChange.class).setup().get();
		LoginTest.type(change, R.id.etOldPwd, oldPwd);
		LoginTest.type(change, R.id.etNewPwd, newPwd);
		LoginTest.type(change, R.id.etRePwd, newPwd);
		change.findViewById(R.id.btnOK).performClick();
		return change;
	}

	@Test
	public void forgottenPasswordIsResetAndTheNewOneChanged() {
		ActivityForgetPwd1 forget = Robolectric.buildActivity(ActivityForgetPwd1.class).setup().get();
		LoginTest.type(forget, R.id.etPhone, "13800000002");
		forget.findViewById(R.id.tvSerial).performClick();
		waitUntil(() -> "验证码发送成功。".equals(ShadowToast.getTextOfLatestToast()));
		LoginTest.type(forget, R.id.etSerial, LoginTest.smsCode());
		forget.findViewById(R.id.btn_register).performClick();
		// The first screen finishes once the code is accepted; the Intent it started is then used
		// to build the reset screen.
		waitUntil(forget::isFinishing);

		Intent next = shadowOf(forget).getNextStartedActivity();
		ActivityForgetPwd2 reset = Robolectric.buildActivity(ActivityForgetPwd2.class, next).setup().get();
		LoginTest.type(reset, R.id.etPwd, "newpass1");
		LoginTest.type(reset, R.id.etRePwd, "newpass1");
		reset.findViewById(R.id.btn_register).performClick();
		waitUntil(reset::isFinishing);
		assertEquals("找回密码成功！您的新密码是newpass1", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", SignInAgainTest.row("userPhone", "13800000002").get("userPass"));

		SignInAgainTest.signIn("13800000002");
		ActivityPwdChange change = change("newpass1", "newpass2");
		waitUntil(change::isFinishing);
		assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass2", SignInAgainTest.row("userPhone", "13800000002").get("userPass"));
	}

	@Test
	public void wrongPasswordTakenSessionOrUnknownPhoneIsRefused() {
		SignInAgainTest.signIn("13800000001");
		ActivityPwdChange change = change("not-it", "x1");
		waitUntil(() -> "请正确输入当前密码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());

		SignInAgainTest.row("userPhone", "13800000001").put("installId", "another-phone");	// signed in elsewhere
		ActivityPwdChange taken = change("123456", "x1");
		waitUntil(taken::isFinishing);
		assertEquals("您的账号被别的用户用", ShadowToast.getTextOfLatestToast());
		// An empty login kind shows the taken session signed the user out locally.
		assertEquals("", com.selrivo.UserItem.readHistory("pref_key_login_kind"));

		// The reset screen reads the phone from this global; setting it directly skips the first
		// step and uses a number no user has.
		MyGlobal.getInstance().tmp_Phone = "13900000099";
		ActivityForgetPwd2 reset = Robolectric.buildActivity(ActivityForgetPwd2.class).setup().get();
		LoginTest.type(reset, R.id.etPwd, "a");
		LoginTest.type(reset, R.id.etRePwd, "b");
		reset.findViewById(R.id.btn_register).performClick();
		// The mismatch is refused without a wait, before any request; the unknown phone is only
		// found from the server's reply.
		assertEquals("请再确认新的密码", ShadowToast.getTextOfLatestToast());
		LoginTest.type(reset, R.id.etRePwd, "a");
		reset.findViewById(R.id.btn_register).performClick();
		waitUntil(() -> "您还未注册，请先注册。".equals(ShadowToast.getTextOfLatestToast()));
	}
}
