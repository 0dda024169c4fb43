/*
 * Tests binding a phone for a third-party sign-in reached from the Me tab, and changing the phone
 * of a signed-in user, each confirmed with an SMS code. Success is checked in the global user, the
 * ISBINGDING flag and the backend's user rows. A phone already in use or a wrong code must leave
 * the screen open.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.selrivo.MyGlobal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.smssdk.SMSSDK;
import org.robolectric.shadows.ShadowToast;

/** Bind a phone (ActivityBindingPhone, request 37: the gate of the Me tab) and change the bound phone (ActivityChangePhone, 18). */
public class PhoneTest extends AppTest {

	@Before
	public void noEarlierSmsListeners() {
		// Drops SMS handlers registered by earlier tests so they do not react to this test's
		// sends.
		SMSSDK.unregisterAllEventHandler();
	}

	/**
	 * Opens the binding screen the way a user does, Me tab then the login row, asserting this
	 * click starts ActivityBindingPhone and building it from the recorded Intent.
	 */
	static ActivityBindingPhone bindScreen() {
		ActivityMainTabs tabs = Robolectric.buildActivity(ActivityMainTabs.class).setup().get();
		tabs.findViewById(R.id.main_item3).performClick();
		tabs.findViewById(R.id.lytLogin).performClick();
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ActivityBindingPhone.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityBindingPhone.class, next).setup().get();
	}

	/**
	 * Each screen confirms the sent code with its own toast text, so the caller passes the one to
	 * wait for.
	 */
	static void askCode(android.app.Activity a, int phoneId, String phone, String sentToast) {
		LoginTest.type(a, phoneId, phone);
		a.findViewById(R.id.tvSerial).performClick();
		waitUntil(() -> sentToast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void thirdPartyUserBindsAPhone() {
		SignInAgainTest.startWith("2", "pref_key_user_openid", "weibo-51");
		assertFalse(MyGlobal.ISBINGDING);
		ActivityBindingPhone bind = bindScreen();
		askCode(bind, R.id.phone_num, "13900000051", "短信已发送");
		LoginTest.type(bind, R.id.etSerial, LoginTest.smsCode());
		bind.findViewById(R.id.btn_register).performClick();
		waitUntil(bind::isFinishing);

		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(MyGlobal.ISBINGDING);
		// The backend row found by the openid now carries the newly bound phone.
		assertEquals("13900000051", SignInAgainTest.row("openid", "weibo-51").get("userPhone"));
	}

	@Test
	public void boundPhoneIsChanged() {
		SignInAgainTest.signIn("13900000052");
		ActivityChangePhone change = Robolectric.buildActivity(ActivityChangePhone.class).setup().get();
		// The screen starts by showing the signed-in phone as the old one.
		assertEquals("13900000052", ((TextView) change.findViewById(R.id.tvOldPhone)).getText().toString());
		askCode(change, R.id.etPhone, "13900000053", "验证码发送成功。");
		LoginTest.type(change, R.id.etSerial, LoginTest.smsCode());
		change.findViewById(R.id.btn_register).performClick();
		waitUntil(change::isFinishing);

		assertEquals("13900000053", MyGlobal.getInstance().user.getUserPhone());
		// The change is checked both in the in-memory user and in the backend row looked up by
		// userIdx.
		assertEquals("13900000053", SignInAgainTest.row("userIdx", MyGlobal.getInstance().user.getUserIdx()).get("userPhone"));
	}

	@Test
	public void takenPhoneOrWrongCodeIsRefused() {
		SignInAgainTest.signIn("13900000054");
		ActivityChangePhone change = Robolectric.buildActivity(ActivityChangePhone.class).setup().get();
		askCode(change, R.id.etPhone, "13800000001", "验证码发送成功。");
		LoginTest.type(change, R.id.etSerial, LoginTest.smsCode());
		change.findViewById(R.id.btn_register).performClick();
		waitUntil(() -> "该手机号码已存在。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());

		SignInAgainTest.startWith("2", "pref_key_user_openid", "weibo-55");
		ActivityBindingPhone bind = bindScreen();
		askCode(bind, R.id.phone_num, "13900000055", "短信已发送");
		String code = LoginTest.smsCode();
		// Chooses a code that cannot match the one sent: if the real code is 0000, 1111 is typed,
		// otherwise 0000.
		LoginTest.type(bind, R.id.etSerial, code.equals("0000") ? "1111" : "0000");
		bind.findViewById(R.id.btn_register).performClick();
		waitUntil(() -> "请输入正确的验证码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bind.isFinishing());
	}
}
