/*
 * Exercises the messages tab: its welcome item, which opens the welcome screen and stays gone once
 * deleted; a list refresh on the new-message broadcast; the sign-out path when the server reports
 * the session taken; and how an accepted friend notice is saved locally. shown and row scroll the
 * pull-to-refresh list until a text is laid out, because rows below the screen have no view that
 * findText can reach.
 */
package com.calvatec.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvatec.xkanjkan.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.MyGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The messages tab's welcome item (SQActivityWelcome), its refresh on a new message, and a session taken (153). */
public class MessagesTest extends ShequBase {

	/**
	 * The list shows the welcome text cut off with an ellipsis, while the welcome screen shows it
	 * whole, so that screen is matched on its start only.
	 */
	static final String WELCOME = "欢迎您再回来到想看就看...";

	/** The shown text in the messages list, scrolled to it when its row is below the screen (other tests' messages). */
	static TextView shown(SQTabXiaoXi messages, String text) {
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.lvMy_Base)).getRefreshableView();
		// Selects positions from the top one at a time, idling the main looper so that each
		// selection is laid out; stops at the first hit or after the last item, and returns null
		// in that case.
		for (int p = 0; findText(messages, text) == null && p < list.getCount(); p++) {
			list.setSelection(p);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		return findText(messages, text);
	}

	static View row(SQTabXiaoXi messages, String text) {
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.lvMy_Base)).getRefreshableView();
		// Converts the adapter position to a child index by subtracting the first visible
		// position.
		return list.getChildAt(list.getPositionForView(shown(messages, text)) - list.getFirstVisiblePosition());
	}

	@Test
	public void welcomeItemOpensTheWelcomeAndStaysDeleted() {
		signIn("13800000002");
		SQTabXiaoXi messages = Robolectric.buildActivity(SQTabXiaoXi.class).setup().get();
		waitUntil(() -> shown(messages, WELCOME) != null);
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.lvMy_Base)).getRefreshableView();
		View welcomeRow = row(messages, WELCOME);
		// Clicked through the list, so the list's item-click handler runs.
		list.performItemClick(welcomeRow, list.getPositionForView(welcomeRow), 0);
		Intent open = shadowOf(messages).getNextStartedActivity();
		assertEquals(SQActivityWelcome.class.getName(), open.getComponent().getClassName());
		SQActivityWelcome welcome = Robolectric.buildActivity(SQActivityWelcome.class, open).setup().get();
		assertTrue(((TextView) welcome.findViewById(R.id.tvOtherContent)).getText().toString().startsWith("欢迎您再回来到想看就看"));
		welcome.findViewById(R.id.btnBack).performClick();
		assertTrue(welcome.isFinishing());

		row(messages, WELCOME).performLongClick();
		// The first dialog option deletes the item.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_optionOne).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shown(messages, WELCOME));
		// A new message from user 1 gives the reopened tab a fresh list to load.
		add("friendMsgs", "senderIdx", "1", "toIdx", 2L, "msgContent", "明天复诊别忘了", "fileType", "0", "extra", "",
				"msgDate", "2026-12-16 09:00:00", "time", System.currentTimeMillis(), "read", false);
		SQTabXiaoXi again = Robolectric.buildActivity(SQTabXiaoXi.class).setup().get();
		waitUntil(() -> findText(again, "明天复诊别忘了") != null);
		// The deleted welcome item doesn't return when the list is built again.
		assertNull(shown(again, WELCOME));
	}

	@Test
	public void newMessageRefreshesTheListAndSessionTakenOver() {
		signIn("13800000002");
		SQTabXiaoXi messages = Robolectric.buildActivity(SQTabXiaoXi.class).setup().get();
		waitUntil(() -> shown(messages, WELCOME) != null);
		add("friendMsgs", "senderIdx", "1", "toIdx", 2L, "msgContent", "下午三点见", "fileType", "0", "extra", "",
				"msgDate", "2026-12-16 11:00:00", "time", System.currentTimeMillis(), "read", false);
		// The tab is not rebuilt; this broadcast is what makes it fetch the list again.
		messages.sendBroadcast(new Intent("com.yisheng.new.friend.message.arrived"));
		waitUntil(() -> findText(messages, "下午三点见") != null);

		// A different install id makes the server treat the session as taken on the next request.
		rowOf("users", "userPhone", "13800000002").put("installId", "another-phone");
		messages.sendBroadcast(new Intent("com.yisheng.new.friend.message.arrived"));
		waitUntil(() -> "您的帐号被别的用户用".equals(ShadowToast.getTextOfLatestToast()));
		// Besides the toast, the tab sends the broadcast that closes the other screens.
		assertTrue(shadowOf(messages.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.yisheng.otheruser_logined".equals(i.getAction())));
	}

	@Test
	public void acceptedFriendIsStoredWithTheWholePhone() {
		String me = signIn("13900001301").getUserIdx();
		add("users", "userIdx", 9301L, "userPhone", "13900009301", "userName", "周七", "pinyin", "zhouqi");
		com.calvatec.shequ.items.ItemFenzu friendsGroup = new com.calvatec.shequ.items.ItemFenzu();	// the contacts as the community home stored them
		friendsGroup.groupIdx = "0";
		friendsGroup.groupName = "我的好友";
		friendsGroup.groupCount = "0";
		// Written straight into the local database with the item's own insert SQL, keyed by the
		// active account.
		MyGlobal.getInstance().dbAdp.execRawQuery(friendsGroup.getInsertItemSQL(MyGlobal.getInstance().user.getActiveCount()));
		// fileType 6, with the content packing name, phone and pinyin joined by "-".
		add("notices", "noticeIdx", 9301L, "toIdx", Long.valueOf(me), "fromIdx", 9301L, "fileType", "6",
				"msgContent", "周七-13900009301-zhouqi", "msgDate", "2026-12-16 10:00:00", "read", false);
		Robolectric.buildActivity(SQTabXiaoXi.class).setup();
		// A one-element array, because the lambda can't assign a local; it keeps the phone from
		// the last query.
		String[] phone = new String[1];
		waitUntil(() -> {
			Cursor c = MyGlobal.getInstance().dbAdp.execQuery("SELECT fd_phone FROM tb_friend WHERE fd_friendIdx='9301'");
			if (c.moveToFirst()) phone[0] = c.getString(0);
			c.close();
			return phone[0] != null;
		});
		// The stored phone is the notice's whole middle field, not a part of it.
		assertEquals("13900009301", phone[0]);
	}
}
