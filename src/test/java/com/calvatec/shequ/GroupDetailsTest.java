/*
 * Tests the group details screen and group search. The creator renames the group, adds and removes
 * members; a member leaves; and the creator can dissolve the group only once no other member is
 * left. A group is found by its number and joined. A failed request, an empty name and a
 * taken-over session each get their expected outcome. The details screen is reached as a user
 * would reach it, from a chat's option button through details, which keeps that chat in the chat
 * field so backToChat can hand the details' result back. group seeds the store's quns and
 * qunMembers tables, and localName reads the local tb_group copy.
 */
package com.calvatec.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvatec.server.BackendServer;
import com.calvatec.xkanjkan.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.MyGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: group details from the group chat (141): renaming (142), adding (145) and removing (140) members, leaving (143) or
 * dissolving (144); finding a group by its number (146) and joining it (147). */
public class GroupDetailsTest extends ShequBase {
	/**
	 * This is the chat that the last details call opened, and backToChat delivers the details'
	 * result to it.
	 */
	SQActivityQunChatting chat;

	/** A group of creator with the members in the store; the community home then keeps it in tb_group. */
	static void group(String id, String name, long creator, long... members) {
		add("quns", "groupIdx", id, "groupName", name, "createrIdx", String.valueOf(creator));
		// The creator is stored as a member too, ahead of the listed members, and each member gets
		// readIdx 0.
		add("qunMembers", "groupIdx", id, "userIdx", creator, "readIdx", 0L);
		for (long m : members) add("qunMembers", "groupIdx", id, "userIdx", m, "readIdx", 0L);
	}

	static boolean member(String id, long user) {
		return BackendServer.get().table("qunMembers").stream()
				.anyMatch(m -> id.equals(String.valueOf(m.get("groupIdx"))) && String.valueOf(user).equals(String.valueOf(m.get("userIdx"))));
	}

	/** The local tb_group row of the group: its name, or null. */
	static String localName(String id) {
		// The id is placed in the SQL unquoted, so it must be numeric.
		Cursor c = MyGlobal.getInstance().dbAdp.execQuery("SELECT fd_name FROM tb_group WHERE fd_Idx=" + id);
		// The result is null when tb_group has no row for the id, which is how a left group
		// appears.
		String name = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return name;
	}

	/** My groups (from the tabs' tb_group rows), their rows laid out. */
	static ListView myGroups() {
		SQActivityQunzuList mine = Robolectric.buildActivity(SQActivityQunzuList.class).setup().get();
		ListView groups = ((PullToRefreshListView) mine.findViewById(R.id.lvMy_Base)).getRefreshableView();
		// populateItems lays out the list's rows so that findText can reach them.
		shadowOf(groups).populateItems();
		return groups;
	}

	SQActivityQunEdit details(String id, String name) {
		return details(new Intent().putExtra("groupIdx", id).putExtra("groupName", name));
	}

	/** Opens the group's chat and its details through the chat's title-bar button; waits for the members. */
	SQActivityQunEdit details(Intent open) {
		chat = Robolectric.buildActivity(SQActivityQunChatting.class, open).setup().get();
		chat.findViewById(R.id.btnOption).performClick();
		SQActivityQunEdit edit = Robolectric.buildActivity(SQActivityQunEdit.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		// The wait also ends if the screen finishes instead of loading members, so callers must
		// check which of the two happened.
		waitUntil(() -> !edit.arrayMember.isEmpty() || edit.isFinishing());
		return edit;
	}

	static void tap(SQActivityQunEdit edit, int position) {
		GridView grid = (GridView) edit.findViewById(R.id.gvGrid);
		// The click passes a null view; both position and id are the cell's index in the grid.
		grid.performItemClick(null, position, position);
	}

	static int position(SQActivityQunEdit edit, String userIdx) {
		for (int i = 0; i < edit.arrayMember.size(); i++) if (edit.arrayMember.get(i).getUserIdx().equals(userIdx)) return i;
		// The method returns -1 when the user is not among the loaded members.
		return -1;
	}

	/** Confirms the open dialog (rename, leave) with text if it has a text box. */
	static void confirm(String text) {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// Passing null text leaves the dialog's box alone, for dialogs such as leave that have no
		// box.
		if (text != null) ((EditText) d.findViewById(R.id.etContent)).setText(text);
		d.findViewById(R.id.btn_confirm_ok).performClick();
	}

	/** Gives the details' result back to the chat, as closing the details screen does. */
	void backToChat(SQActivityQunEdit edit) {
		// Only the result code and data come from the details screen; the request Intent is built
		// just to name the details class.
		shadowOf(chat).receiveResult(new Intent(chat, SQActivityQunEdit.class), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void creatorRenamesAddsAndRemovesMembers() {
		signIn("13800000001");
		friends(1, 2);
		add("users", "userIdx", 9741L, "userPhone", "13900009741", "userName", "孙九");
		friends(1, 9741);
		group("9741", "门诊随访群", 1, 2);
		GroupsTest.loadFriends();
		waitUntil(() -> localName("9741") != null);
		ListView groups = myGroups();
		// the list's section heading
		assertNotNull(findText(groups, "我加入的群"));
		int row = groups.getPositionForView(findText(groups, "门诊随访群"));
		// getChildAt(row) works because the populated list starts at its first item.
		groups.performItemClick(groups.getChildAt(row), row, 0);
		// The list's context is the groups activity that started the chat.
		SQActivityQunEdit edit = details(shadowOf((Activity) groups.getContext()).getNextStartedActivity());
		assertEquals("门诊随访群", ((TextView) edit.findViewById(R.id.tvName)).getText().toString());
		waitUntil(() -> findText(edit, "李四") != null);

		edit.findViewById(R.id.loName).performClick();
		confirm("皮肤群");
		waitUntil(() -> "皮肤群".equals(rowOf("quns", "groupIdx", "9741").get("groupName")));
		waitUntil(() -> ((TextView) edit.findViewById(R.id.tvName)).getText().toString().equals("皮肤群"));
		assertEquals("皮肤群", localName("9741"));

		// With members 1 and 2, position 2, just past the last member, is the add cell, and
		// tapping it starts the friend picker.
		tap(edit, edit.arrayMember.size());
		Intent pick = shadowOf(edit).getNextStartedActivity();
		SQActivityQunCreate friends = Robolectric.buildActivity(SQActivityQunCreate.class, pick).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.lvList);
		shadowOf(list).populateItems();
		int pos = list.getPositionForView(findText(friends, "孙九"));
		list.performItemClick(list.getChildAt(pos), pos, 0);
		// The picker's own result Intent is handed back to the details screen as its activity
		// result.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
		waitUntil(() -> member("9741", 9741));
		waitUntil(() -> findText(edit, "孙九") != null);

		// With members 1, 2 and 9741, position 4 (size plus one) is the remove cell. The tap that
		// follows, on member 2, removes that member.
		tap(edit, edit.arrayMember.size() + 1);
		tap(edit, position(edit, "2"));
		waitUntil(() -> !member("9741", 2));
		waitUntil(() -> findText(edit, "李四") == null);

		edit.findViewById(R.id.btnBack).performClick();
		backToChat(edit);
		// Given the details' result, the chat takes the new name as its title.
		assertEquals("皮肤群", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void memberLeavesAndOnlyTheLastCreatorDissolves() {
		signIn("13800000001");
		group("9742", "随访群", 1, 2);
		SQActivityQunEdit creator = details("9742", "随访群");
		// The creator's button with other members present is refused with a toast, and the group
		// stays in the store.
		creator.findViewById(R.id.btnOK).performClick();
		confirm(null);
		assertEquals("群组成员存在，不能删除", ShadowToast.getTextOfLatestToast());
		assertNotNull(rowOf("quns", "groupIdx", "9742"));

		signIn("13800000002");
		GroupsTest.loadFriends();
		waitUntil(() -> localName("9742") != null);
		SQActivityQunEdit member = details("9742", "随访群");
		// The arrow beside the name is hidden for a member who did not create the group.
		assertFalse(member.findViewById(R.id.ivArrow).isShown());
		member.findViewById(R.id.btnOK).performClick();
		confirm(null);
		waitUntil(member::isFinishing);
		assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
		// Leaving removes the member from the store and the group from tb_group, and the chat that
		// receives the result must finish.
		assertFalse(member("9742", 2));
		assertNull(localName("9742"));
		backToChat(member);
		assertTrue(chat.isFinishing());

		signIn("13800000001");
		SQActivityQunEdit last = details("9742", "随访群");
		last.findViewById(R.id.btnOK).performClick();
		confirm(null);
		waitUntil(last::isFinishing);
		// Once the creator is the last member, the same button dissolves the group, and the result
		// state is DELETE.
		assertEquals("DELETE", shadowOf(last).getResultIntent().getStringExtra("state"));
		assertNull(rowOf("quns", "groupIdx", "9742"));
	}

	@Test
	public void findAGroupAndJoinIt() {
		signIn("13800000002");
		// The group holds only creator 1, so user 2 should see the join label.
		group("9743", "湿疹交流群", 1);
		SQActionSlideDownActivity plus = Robolectric.buildActivity(SQActionSlideDownActivity.class).setup().get();
		plus.findViewById(R.id.lytSearchQun).performClick();
		SQActivityQunSearch search = Robolectric.buildActivity(SQActivityQunSearch.class, shadowOf(plus).getNextStartedActivity()).setup().get();
		search(search, "9743");
		waitUntil(() -> findText(search, "湿疹交流群") != null);
		TextView join = (TextView) search.findViewById(R.id.tvAdd);
		assertEquals("加入", join.getText().toString());

		join.performClick();
		waitUntil(search::isFinishing);
		assertTrue(member("9743", 2));
		assertEquals("湿疹交流群", localName("9743"));
		// Joining closes the search and opens the group's chat with its index.
		Intent opened = shadowOf(search).getNextStartedActivity();
		assertEquals(SQActivityQunChatting.class.getName(), opened.getComponent().getClassName());
		assertEquals("9743", opened.getStringExtra("groupIdx"));
		assertNotNull(findText(myGroups(), "湿疹交流群"));
	}

	static void search(SQActivityQunSearch search, String number) {
		EditText field = (EditText) search.findViewById(R.id.etSearch);
		field.requestFocus();
		shadowOf(search).setCurrentFocus(field);
		field.setText(number);
		search.findViewById(R.id.btnSearch).performClick();
	}

	@Test
	public void searchNeedsANumberAndAJoinedGroupOpensItsChat() {
		signIn("13800000002");
		group("9744", "痤疮群", 1, 2);
		SQActivityQunSearch search = Robolectric.buildActivity(SQActivityQunSearch.class).setup().get();
		search(search, "");
		assertEquals("请输入要搜索的群号！", ShadowToast.getTextOfLatestToast());

		search(search, "9749");
		TextView none = (TextView) search.findViewById(R.id.tvDefault);
		// A number with no group puts the not-found message into tvDefault.
		waitUntil(() -> none.getText().toString().equals("你搜索的群没有"));

		search(search, "9744");
		// A group the user already belongs to is labelled as joined, and tapping its row finishes
		// the search and opens the chat.
		waitUntil(() -> findText(search, "已加入") != null);
		search.findViewById(R.id.loGetItem).performClick();
		assertTrue(search.isFinishing());
		assertEquals("9744", shadowOf(search).getNextStartedActivity().getStringExtra("groupIdx"));
	}

	@Test
	public void failedRequestEmptyNameAndSessionTakenOver() {
		signIn("13800000001");
		group("9745", "复查群", 1);
		SQActivityQunEdit edit = details("9745", "复查群");
		// Pointing app.server at an address that cannot be reached makes the rename fail with the
		// network-error toast. The property is set back to server once the toast shows, so later
		// requests work again.
		System.setProperty("app.server", "http://127.0.0.1:9/");
		edit.findViewById(R.id.loName).performClick();
		confirm("新名字");
		waitUntil(() -> "网络出错了需要被抢救".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("app.server", server);
		// The failed rename leaves both the shown name and the stored name unchanged.
		assertEquals("复查群", ((TextView) edit.findViewById(R.id.tvName)).getText().toString());
		assertEquals("复查群", rowOf("quns", "groupIdx", "9745").get("groupName"));

		edit.findViewById(R.id.loName).performClick();
		// An empty name is accepted and stored as empty, and the details then show a placeholder
		// name.
		confirm("");
		waitUntil(() -> "".equals(rowOf("quns", "groupIdx", "9745").get("groupName")));
		// A search screen is opened here only so that the takeover can be seen to close it as
		// well.
		SQActivityQunSearch search = Robolectric.buildActivity(SQActivityQunSearch.class).setup().get();
		SQActivityQunEdit again = details("9745", "");
		assertEquals("未命名", ((TextView) again.findViewById(R.id.tvName)).getText().toString());

		rowOf("users", "userPhone", "13800000001").put("installId", "another-phone");
		// With the session taken over, the rename closes both screens and is not stored.
		again.findViewById(R.id.loName).performClick();
		confirm("复查群");
		waitUntil(() -> again.isFinishing() && search.isFinishing());
		assertTrue(ShadowToast.showedToast("您的帐号被别的用户用"));
		assertEquals("", rowOf("quns", "groupIdx", "9745").get("groupName"));
		// The takeover also clears the signed-in user's name held in MyGlobal.
		assertEquals("", MyGlobal.getInstance().user.getUserName());
	}
}
