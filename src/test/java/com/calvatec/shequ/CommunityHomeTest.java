/*
 * Drives the community home and its messages tab. An unread message seeded in the store for the
 * signed-in user must raise a count badge on the first tab's indicator. Tapping its row in the
 * messages list must start a chat with the sender, and a long press followed by the first dialog
 * option must remove it from the list. The screens fill in asynchronously, so each check polls
 * with waitUntil rather than asserting at once.
 */
package com.calvatec.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvatec.xkanjkan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The community home (SQTabMain, 103-107) and its messages tab (SQTabXiaoXi, 153, 154). */
public class CommunityHomeTest extends ShequBase {

	@Test
	public void newMessageShowsBadgeAndOpensTheChat() {
		signIn("13800000001");
		friends(1, 2);
		add("friendMsgs", "senderIdx", "2", "toIdx", 1L, "msgContent", "周末一起去医院吗", "fileType", "0", "extra", "",
				"msgDate", "2026-12-16 10:00:00", "time", System.currentTimeMillis(), "read", false);
		SQTabMain home = Robolectric.buildActivity(SQTabMain.class).setup().get();
		// The first tab is the messages tab, so its indicator view is the one that carries the
		// unread badge.
		android.widget.TabHost.TabSpec first = shadowOf(home.getTabHost()).getCurrentTabSpec();
		TextView badge = (TextView) org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowTabHost.ShadowTabSpec>extract(first)
				.getIndicatorAsView().findViewById(R.id.tvItemTip);
		waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		// The badge counts the single unread message seeded above.
		assertEquals("1", badge.getText().toString());

		// the tab's own Intent (Robolectric's TabHost keeps the tabs without starting them)
		Intent tab = org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowTabHost.ShadowTabSpec>extract(first).getContentAsIntent();
		// Building the tab from its own Intent gives it the same extras it would get inside the
		// home.
		SQTabXiaoXi messages = Robolectric.buildActivity(SQTabXiaoXi.class, tab).setup().get();
		waitUntil(() -> findText(messages, "周末一起去医院吗") != null);
		assertTrue(findText(messages, "李四") != null);
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) messages.findViewById(R.id.lvMy_Base)).getRefreshableView();
		int pos = list.getPositionForView(findText(messages, "周末一起去医院吗"));
		// getChildAt takes an index among the visible children, so the adapter position is offset
		// by the first visible position; with nothing scrolled, the offset is 0.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, 0);
		Intent chat = shadowOf(messages).getNextStartedActivity();
		assertEquals(SQActivityFriendChatting.class.getName(), chat.getComponent().getClassName());
		// friendIdx is the sender's index as a string, matching senderIdx "2" in the seeded row.
		assertEquals("2", chat.getStringExtra("friendIdx"));
	}

	@Test
	public void longPressDeletesAConversation() {
		signIn("13800000002");
		friends(2, 1);
		add("friendMsgs", "senderIdx", "1", "toIdx", 2L, "msgContent", "记得吃药", "fileType", "0", "extra", "",
				"msgDate", "2026-12-16 08:00:00", "time", System.currentTimeMillis(), "read", false);
		// The messages tab is built on its own here, without the home's Intent.
		SQTabXiaoXi messages = Robolectric.buildActivity(SQTabXiaoXi.class).setup().get();
		waitUntil(() -> findText(messages, "记得吃药") != null);
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) messages.findViewById(R.id.lvMy_Base)).getRefreshableView();
		View row = list.getChildAt(list.getPositionForView(findText(messages, "记得吃药")) - list.getFirstVisiblePosition());
		row.performLongClick();
		// The long press opens an options dialog, and its first option deletes the conversation.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_optionOne).performClick();
		// The deletion is recorded as a clearedXiaoxi row for the sender. Idling the main looper
		// then runs anything still queued, such as the list update, before the row is checked.
		waitUntil(() -> rowOf("clearedXiaoxi", "senderIdx", "1") != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(findText(messages, "记得吃药") == null);
	}
}
