/*
 * Tests a friend's profile screen: moving the friend to another group, deleting the friend from an
 * option sheet, and inviting a member who is not yet a friend. It also checks that the shared
 * group counts in MyGlobal.arrayFenzuDB stay right over two moves. The child screens are never
 * built; the test reads the started Intent and feeds a result back with receiveResult, as the
 * picker or sheet would. Store changes are checked in the friends, fenzu and friendRequests
 * tables.
 */
package com.calvatec.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calvatec.shequ.items.ItemFenzu;
import com.calvatec.xkanjkan.R;
import com.selrivo.MyGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job: a friend's profile (116): moving the friend to another group (119), deleting the friend (118), and inviting a
 * member who is not a friend yet (117). */
public class FriendInfoTest extends ShequBase {

	@Test
	public void moveAndDeleteAFriend() {
		signIn("13800000001");
		friends(1, 2);
		add("fenzu", "groupIdx", "9201", "userIdx", "1", "groupName", "老同学");
		Intent open = new Intent().putExtra("friendIdx", "2");
		SQActivityFriendInfo info = Robolectric.buildActivity(SQActivityFriendInfo.class, open).setup().get();
		// The phone number showing means the friend's profile has loaded.
		waitUntil(() -> ((TextView) info.findViewById(R.id.tvPhone)).getText().toString().equals("13800000002"));

		info.findViewById(R.id.lytFenzu).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		// The picker's result carries the chosen group as classIdx and className.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("classIdx", "9201").putExtra("className", "老同学"));
		waitUntil(() -> ((TextView) info.findViewById(R.id.tvFenzu)).getText().toString().equals("老同学"));
		assertTrue(friendRows().stream().anyMatch(f -> "9201".equals(f.get("groupIdx"))));

		info.findViewById(R.id.btnOption).performClick();
		Intent sheet = shadowOf(info).getNextStartedActivity();
		// Selection 1002 from the sheet leads to the delete. The profile finishes with ret_state
		// FRIEND_REMOVE, and no friends row is left in either direction.
		shadowOf(info).receiveResult(sheet, Activity.RESULT_OK, new Intent().putExtra("selected", 1002));
		waitUntil(info::isFinishing);
		assertEquals("FRIEND_REMOVE", shadowOf(info).getResultIntent().getStringExtra("ret_state"));
		assertTrue(friendRows().isEmpty());
	}

	@Test
	public void movingAFriendTwiceCountsEachGroupRight() {
		signIn("13800000001");
		friends(1, 2);
		add("fenzu", "groupIdx", "9201", "userIdx", "1", "groupName", "老同学");
		add("fenzu", "groupIdx", "9202", "userIdx", "1", "groupName", "同事");
		// This is the shared list in MyGlobal, so the profile updates these same objects, and the
		// test reads them afterwards.
		java.util.List<ItemFenzu> groups = MyGlobal.getInstance().arrayFenzuDB;
		groups.clear();
		// The counts start at 1 for default group 0, which holds the friend, and at 0 for the two
		// new groups. After the first move they should read 0, 1, 0; after the second, 0, 0, 1.
		for (String[] g : new String[][] { { "0", "1" }, { "9201", "0" }, { "9202", "0" } }) {
			ItemFenzu f = new ItemFenzu();
			f.setGroupIdx(g[0]);
			f.setGroupCount(g[1]);
			groups.add(f);
		}
		Intent open = new Intent().putExtra("friendIdx", "2");
		SQActivityFriendInfo info = Robolectric.buildActivity(SQActivityFriendInfo.class, open).setup().get();
		waitUntil(() -> ((TextView) info.findViewById(R.id.tvPhone)).getText().toString().equals("13800000002"));
		for (String[] g : new String[][] { { "9201", "老同学" }, { "9202", "同事" } }) {
			info.findViewById(R.id.lytFenzu).performClick();
			shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("classIdx", g[0]).putExtra("className", g[1]));
			// Each move is awaited before the next, so two group changes never overlap.
			waitUntil(() -> ((TextView) info.findViewById(R.id.tvFenzu)).getText().toString().equals(g[1]));
		}
		assertEquals("0", groups.get(0).getGroupCount());
		assertEquals("0", groups.get(1).getGroupCount());
		assertEquals("1", groups.get(2).getGroupCount());
	}

	/** The store's friend rows between users 1 and 2. */
	private static java.util.List<org.json.simple.JSONObject> friendRows() {
		// Both directions are matched, since the friendship may be stored from either side.
		java.util.List<org.json.simple.JSONObject> l = new java.util.ArrayList<>();
		for (org.json.simple.JSONObject f : com.calvatec.server.BackendServer.get().table("friends")) {
			String a = String.valueOf(f.get("userIdx")), b = String.valueOf(f.get("friendIdx"));
			// && binds tighter than ||, so this reads (1,2) or (2,1).
			if (a.equals("1") && b.equals("2") || a.equals("2") && b.equals("1")) l.add(f);
		}
		return l;
	}

	@Test
	public void inviteAMemberWhoIsNoFriend() {
		signIn("13800000001");
		// User 9301 is seeded with no friends row, so the profile should offer the invite button
		// and hide the send button.
		add("users", "userIdx", 9301L, "userPhone", "13900009301", "userName", "王五");
		Intent open = new Intent().putExtra("friendIdx", "9301");
		SQActivityFriendInfo info = Robolectric.buildActivity(SQActivityFriendInfo.class, open).setup().get();
		waitUntil(() -> info.findViewById(R.id.btnAdd).isShown());
		assertTrue(!info.findViewById(R.id.btnSend).isShown());
		info.findViewById(R.id.btnAdd).performClick();
		waitUntil(info::isFinishing);
		assertEquals("好友邀请成功", ShadowToast.getTextOfLatestToast());
		// The invite is stored as a friendRequests row addressed to 9301.
		assertNotNull(rowOf("friendRequests", "toIdx", 9301));
	}
}
