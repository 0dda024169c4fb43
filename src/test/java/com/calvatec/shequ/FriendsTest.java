/*
 * Tests adding a friend. A search by phone on the add screen, followed by the add control beside
 * the result, stores a friend request. The other user then accepts it in the new-friends list,
 * which removes the request and stores the friendship. sibling finds a control in the same row as
 * a shown text, and type stands in for a user typing into the search field.
 */
package com.calvatec.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.calvatec.xkanjkan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Adding a friend by phone (120, 117) and accepting the request in 新的朋友 (150, 118). */
public class FriendsTest extends ShequBase {

	static View sibling(View v, int id) {
		// The parent's descendants are searched first, which includes v itself, and the search
		// climbs one level at a time until the id turns up.
		return ((View) v.getParent()).findViewById(id) != null ? ((View) v.getParent()).findViewById(id) : sibling((View) v.getParent(), id);
	}

	/** The user taps the search field and types. */
	static void type(SQActivityFriendTianjia add, String text) {
		EditText field = (EditText) add.findViewById(R.id.etSearch);
		field.requestFocus();
		org.robolectric.Shadows.shadowOf(add).setCurrentFocus(field);
		field.setText(text);
	}

	@Test
	public void searchByPhoneRequestAndAccept() {
		// two new accounts, so that no other test's friendships are in the way
		String b = signIn("13900001302").getUserIdx();
		// Signing in as b first and then as a leaves a as the current user, who sends the request.
		String a = signIn("13900001301").getUserIdx();
		SQActivityFriendTianjia add = Robolectric.buildActivity(SQActivityFriendTianjia.class).setup().get();
		type(add, "13900001302");
		add.findViewById(R.id.btnSearch).performClick();
		waitUntil(() -> findText(add, "13900001302") != null);
		sibling(findText(add, "13900001302"), R.id.tvAdd).performClick();
		waitUntil(() -> "好友邀请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(rowOf("friendRequests", "fromIdx", a));

		// Signing back in as b lets the request be accepted from the receiver's side.
		signIn("13900001302");
		SQActivityXinHaoyou requests = Robolectric.buildActivity(SQActivityXinHaoyou.class).setup().get();
		waitUntil(() -> findText(requests, "13900001301") != null);
		sibling(findText(requests, "13900001301"), R.id.tvAdd).performClick();
		waitUntil(() -> "好友邀请同意成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(rowOf("friendRequests", "fromIdx", a));
		// The accepted friendship is checked from b's side, with userIdx b and friendIdx a.
		assertTrue(com.calvatec.server.BackendServer.get().table("friends").stream()
				.anyMatch(f -> String.valueOf(f.get("userIdx")).equals(b) && String.valueOf(f.get("friendIdx")).equals(a)));
	}

	@Test
	public void emptySearchAndSessionTakenOver() {
		signIn("13800000001");
		SQActivityFriendTianjia add = Robolectric.buildActivity(SQActivityFriendTianjia.class).setup().get();
		// An empty search is refused at once with a toast, before any request is made.
		type(add, "");
		add.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入要搜索的手机号或者姓名！", ShadowToast.getTextOfLatestToast());

		// Changing the stored installId makes the next search come from another install, and the
		// add screen must close with the takeover toast.
		rowOf("users", "userPhone", "13800000001").put("installId", "another-phone");
		type(add, "13800000002");
		add.findViewById(R.id.btnSearch).performClick();
		waitUntil(add::isFinishing);
		assertTrue(ShadowToast.showedToast("您的帐号被别的用户用"));
	}
}
