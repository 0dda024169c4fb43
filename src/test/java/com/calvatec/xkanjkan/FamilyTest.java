/*
 * Checks adding, editing, linking and removing family members through the family list and add
 * screen, reading results from the server's user rows, where parentIdx links a member to the
 * signed-in user. Every add goes through code(): the phone is typed, a code requested, the main
 * looper idled so the send runs, and the code from LoginTest.smsCode() typed in. SMSSDK event
 * handlers are global, so they are cleared before each test and again before the link screen is
 * built. A second test checks refusals for a missing name, a short phone and the user's own phone.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.calvatec.server.BackendServer;
import com.selrivo.MyGlobal;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

/** Family members (ActivityMyFamily: 162, 163; ActivityAddFamilyMember: 164-167 with the SMS code): add, edit, link, remove. */
public class FamilyTest extends AppTest {

	/**
	 * Runs before every test here, so handlers left by earlier tests are gone.
	 */
	@Before
	public void noEarlierSmsListeners() {
		SMSSDK.unregisterAllEventHandler();
	}

	/**
	 * Builds the ActivityAddFamilyMember that the family list just started.
	 */
	static ActivityAddFamilyMember fromList(ActivityMyFamily family) {
		return SignedInBase.open(family, ActivityAddFamilyMember.class);
	}

	static void code(ActivityAddFamilyMember add, String phone) {
		LoginTest.type(add, R.id.etPhone, phone);
		add.findViewById(R.id.tvSerial).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		LoginTest.type(add, R.id.etSerial, LoginTest.smsCode());
		// Requires a focused view after the code is typed, failing here if the screen has lost
		// focus.
		org.junit.Assert.assertNotNull(add.getCurrentFocus());
	}

	@Test
	public void memberIsAddedEditedLinkedAndRemoved() {
		PointsExchangeTest.signIn("13900001801");
		String me = MyGlobal.getInstance().user.getUserIdx();
		ActivityMyFamily family = Robolectric.buildActivity(ActivityMyFamily.class).setup().get();
		family.findViewById(R.id.btnOption).performClick();
		ActivityAddFamilyMember add = fromList(family);
		LoginTest.type(add, R.id.etName, "小明");
		LoginTest.type(add, R.id.etRelation, "儿子");
		LoginTest.type(add, R.id.etPwd, "123456");
		code(add, "13900001802");
		add.findViewById(R.id.btnOK).performClick();
		waitUntil(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The server row created for the new phone now points at the signed-in user.
		JSONObject child = PointsExchangeTest.user("13900001802");
		assertEquals(me, child.get("parentIdx"));

		// the list shows him; the user edits his name
		ActivityMyFamily list = Robolectric.buildActivity(ActivityMyFamily.class).setup().get();
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.lytFamily);
		// Exactly one row, since this user has one member so far.
		waitUntil(() -> rows.getChildCount() == 1);
		rows.getChildAt(0).performClick();
		ActivityAddFamilyMember edit = fromList(list);
		assertEquals("修改成员资料", SignedInBase.text(edit, R.id.tvTitle));
		LoginTest.type(edit, R.id.etName, "明明");
		edit.findViewById(R.id.btnOK).performClick();
		waitUntil(edit::isFinishing);
		// child is the stored row object itself, so the edit shows up in it directly.
		assertEquals("明明", child.get("userName"));

		// an existing user is linked
		JSONObject other = new JSONObject();
		other.put("userIdx", 97001L);
		other.put("userPhone", "13900001803");
		other.put("userName", "老王");
		other.put("parentIdx", "0");
		BackendServer.get().table("users").add(other);
		SMSSDK.unregisterAllEventHandler(); // the closed screens are gone (their onDestroy does this)
		Intent it = new Intent().putExtra("type", "ADD");
		ActivityAddFamilyMember link = Robolectric.buildActivity(ActivityAddFamilyMember.class, it).setup().get();
		link.findViewById(R.id.btnRelation).performClick();
		LoginTest.type(link, R.id.etRelation, "父亲");
		code(link, "13900001803");
		link.findViewById(R.id.btnOK).performClick();
		waitUntil(link::isFinishing);
		assertEquals(me, other.get("parentIdx"));

		// the first member is removed
		ActivityMyFamily again = Robolectric.buildActivity(ActivityMyFamily.class).setup().get();
		ViewGroup rows2 = (ViewGroup) again.findViewById(R.id.lytFamily);
		waitUntil(() -> rows2.getChildCount() == 2);
		// Row order is not fixed, so the renamed member's index is found by its name.
		int first = "明明".equals(((android.widget.TextView) rows2.getChildAt(0).findViewById(R.id.tvName)).getText().toString()) ? 0 : 1;
		rows2.getChildAt(first).performClick();
		ActivityAddFamilyMember del = fromList(again);
		del.findViewById(R.id.btnDEL).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(del::isFinishing);
		assertEquals("家庭成员删除成功", ShadowToast.getTextOfLatestToast());
		// Removing resets the member's parentIdx to "0".
		assertEquals("0", child.get("parentIdx"));
	}

	@Test
	public void missingFieldsOrOneselfAreRefused() {
		PointsExchangeTest.signIn("13900001804");
		ActivityAddFamilyMember add = Robolectric.buildActivity(ActivityAddFamilyMember.class, new Intent().putExtra("type", "ADD")).setup().get();
		// An empty form fails on the name first.
		add.findViewById(R.id.btnOK).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		LoginTest.type(add, R.id.etName, "我");
		LoginTest.type(add, R.id.etRelation, "本人");
		LoginTest.type(add, R.id.etPwd, "123456");
		LoginTest.type(add, R.id.etPhone, "1390000");
		add.findViewById(R.id.btnOK).performClick();
		// The 11-digit phone check runs before any code is needed.
		assertEquals("手机号码应为11位数字", ShadowToast.getTextOfLatestToast());
		code(add, "13900001804");
		add.findViewById(R.id.btnOK).performClick();
		// The own-phone refusal comes back asynchronously and keeps the screen open.
		waitUntil(() -> "不能添加自己为家庭成员".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}
}
