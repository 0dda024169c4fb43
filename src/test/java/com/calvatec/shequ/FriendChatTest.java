/*
 * Tests the friend chat screen. Messages from the store are copied into the local table
 * tb_friend_chatting and shown, and a sent message must reach both that table and the store's
 * friendMsgs. A pull on the list loads an older page from the local table, with no message shown
 * twice. localRows counts local rows by content through MyGlobal's database adapter. chatWith
 * opens a chat for a friend index, and send types into the field and taps send the way a user
 * would.
 */
package com.calvatec.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.calvatec.xkanjkan.R;
import com.selrivo.MyGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Chatting with a friend (112 receive, 113 text), kept in the local table tb_friend_chatting. */
public class FriendChatTest extends ShequBase {

	static int localRows(String content) {
		// The content is placed inside single quotes in the SQL text, so it must hold no quote
		// character. The cursor is closed before the count is returned.
		Cursor c = MyGlobal.getInstance().dbAdp.execQuery("SELECT * FROM tb_friend_chatting WHERE fd_msgContent='" + content + "'");
		int n = c.getCount();
		c.close();
		return n;
	}

	static SQActivityFriendChatting chatWith(String friendIdx) {
		return Robolectric.buildActivity(SQActivityFriendChatting.class, new Intent().putExtra("friendIdx", friendIdx)).setup().get();
	}

	static void send(SQActivityFriendChatting chat, String text) {
		EditText field = (EditText) chat.findViewById(R.id.etContent);
		// As when a user types, the focus is put on the field both on the view and on the
		// activity's shadow before the text is set.
		field.requestFocus();
		Shadows.shadowOf(chat).setCurrentFocus(field);
		field.setText(text);
		chat.findViewById(R.id.btnSend).performClick();
	}

	@Test
	public void receiveAndAnswerAMessage() {
		signIn("13800000001");
		friends(1, 2);
		add("friendMsgs", "senderIdx", "2", "toIdx", 1L, "msgContent", "明天复诊吗", "fileType", "0", "extra", "",
				"msgDate", "2026-12-16 09:00:00", "time", System.currentTimeMillis(), "read", false);
		SQActivityFriendChatting chat = chatWith("2");
		waitUntil(() -> findText(chat, "明天复诊吗") != null);
		// Exactly one local row means the received message was copied once.
		assertEquals(1, localRows("明天复诊吗"));

		send(chat, "上午去");
		// Waits for exactly one local copy of the reply, then checks that it also reached the
		// store.
		waitUntil(() -> localRows("上午去") == 1);
		assertNotNull(rowOf("friendMsgs", "msgContent", "上午去"));
		assertTrue(findText(chat, "上午去") != null);
	}

	@Test
	public void olderPageAfterANewMessageShowsNoMessageTwice() {
		signIn("13800000001");
		friends(1, 2);
		// Eleven older messages from friend 2 are written straight into the local table, all with
		// fd_flag '1' and an earlier date, so the older page has rows to load.
		for (int i = 1; i <= 11; i++)
			MyGlobal.getInstance().dbAdp.execRawQuery("INSERT INTO tb_friend_chatting (fd_myIdx,fd_flag,fd_msgContent,fd_msgDate,fd_fileType,fd_second,fd_friendIdx,fd_friendPhoto)"
					+ " VALUES (1,'1','旧" + i + "','2026-12-15 09:00:00','0','',2,'')");
		add("friendMsgs", "senderIdx", "2", "toIdx", 1L, "msgContent", "明天复诊吗", "fileType", "0", "extra", "",
				"msgDate", "2026-12-16 09:00:00", "time", System.currentTimeMillis(), "read", false);
		SQActivityFriendChatting chat = chatWith("2");
		// The new message must be in the local table before the older page is pulled.
		waitUntil(() -> localRows("明天复诊吗") == 1);
		// a pull on the list loads the older page
		PullToRefreshListView lv = (PullToRefreshListView) chat.findViewById(R.id.lvList);
		// The pull listener is read by reflection and called directly, as the pull gesture would
		// call it.
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ListView>>getField(lv, "mOnRefreshListener").onRefresh(lv);
		// Each old message must appear exactly once in arrayMessage, so the older page must not
		// repeat a row that is already shown.
		assertEquals(1, chat.arrayMessage.stream().filter(m -> m.getMsgContent().equals("旧1")).count());
		assertEquals(1, chat.arrayMessage.stream().filter(m -> m.getMsgContent().equals("旧2")).count());
	}

	@Test
	public void notAFriendOrSessionTakenOver() {
		signIn("13800000001");
		// Index 99 is no friend of user 1, so the send is refused with a toast and nothing is
		// written locally.
		SQActivityFriendChatting chat = chatWith("99");
		send(chat, "你好");
		waitUntil(() -> "他不是您的好友。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, localRows("你好"));

		// Changing the stored installId makes the next chat's request come from another install,
		// and that chat must close with the takeover toast.
		rowOf("users", "userPhone", "13800000001").put("installId", "another-phone");
		SQActivityFriendChatting again = chatWith("2");
		waitUntil(again::isFinishing);
		assertTrue(ShadowToast.showedToast("您的帐号被别的用户用"));
	}
}
