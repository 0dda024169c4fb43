package com.calvatec.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.calvatec.shequ.items.ItemFriendMessage;
import com.calvatec.xkanjkan.ActionSheetActivity;
import com.calvatec.xkanjkan.EditProfileTest;
import com.calvatec.xkanjkan.MedicalRecordsTest;
import com.calvatec.xkanjkan.R;
import com.selrivo.MyGlobal;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Job 4 (media): a picture from the gallery (114, through OSS) and a voice message (115) sent to a friend,
 * kept in tb_friend_chatting and shown in the chat. */
public class ChatMediaTest extends ShequBase {

	/** A column of the local row of the given file type, or null. */
	static String localContent(String fileType, String column) {
		Cursor c = MyGlobal.getInstance().dbAdp.execQuery("SELECT * FROM tb_friend_chatting WHERE fd_fileType='" + fileType + "'");
		String s = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		c.close();
		return s;
	}

	static ItemFriendMessage lastShown(SQActivityFriendChatting chat) {
		return chat.arrayMessage.get(chat.arrayMessage.size() - 1);
	}

	static void focus(SQActivityFriendChatting chat) {
		shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.etContent));
	}

	/** Presses the hold-to-talk button for a moment and lets go (above the button when cancel). */
	static void holdToTalk(SQActivityFriendChatting chat, boolean cancel) {
		View button = chat.findViewById(R.id.voice_record_bt);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, cancel ? -50 : 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void sendAPictureFromTheGallery() throws Exception {
		signIn("13800000001");
		friends(1, 2);
		SQActivityFriendChatting chat = FriendChatTest.chatWith("2");
		focus(chat);
		chat.findViewById(R.id.chatting_attach_btn).performClick();
		ShadowActivity.IntentForResult sheet = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ActionSheetActivity.class.getName(), sheet.intent.getComponent().getClassName());
		shadowOf(chat).receiveResult(sheet.intent, Activity.RESULT_OK, new Intent().putExtra("selected", 1001));
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MedicalRecordsTest.picture()));

		waitUntil(() -> localContent("2", "fd_msgContent") != null);
		String local = localContent("2", "fd_msgContent");
		JSONObject sent = rowOf("friendMsgs", "fileType", "2");
		String url = (String) sent.get("msgContent");
		assertTrue(url, url.startsWith(System.getProperty("app.oss") + "/friendchattingbucket/group0/user1/"));
		assertEquals(new File(local).length(), EditProfileTest.fetch(url).length);
		assertEquals("2", lastShown(chat).getFileType());
		assertEquals(local, lastShown(chat).getMsgContent());
		assertFalse(lastShown(chat).isBeingUpload());
	}

	@Test
	public void sendAVoiceMessage() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2400, 0));
		signIn("13800000001");
		friends(1, 2);
		SQActivityFriendChatting chat = FriendChatTest.chatWith("2");
		focus(chat);
		chat.findViewById(R.id.chatting_mode_btn).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_record_bt).getVisibility());
		holdToTalk(chat, false);

		waitUntil(() -> localContent("1", "fd_second") != null);
		assertEquals("3", localContent("1", "fd_second"));
		String file = localContent("1", "fd_msgContent");
		assertTrue(file, file.endsWith(".mp3") && new File(file).length() > 0);
		JSONObject sent = rowOf("friendMsgs", "fileType", "1");
		assertEquals("3", sent.get("extra"));
		waitUntil(() -> EditProfileTest.fetch((String) sent.get("msgContent")).length == new File(file).length());
		waitUntil(() -> findText(chat, "3\u201D") != null);
	}

	@Test
	public void cancelledRecordingOrNotAFriendStoresNothing() throws Exception {
		signIn("13800000001");
		SQActivityFriendChatting chat = FriendChatTest.chatWith("99");
		focus(chat);
		chat.findViewById(R.id.chatting_mode_btn).performClick();
		holdToTalk(chat, true);
		assertNull(rowOf("friendMsgs", "toIdx", 99L));
		assertNull(localContent("1", "fd_msgContent"));

		// the busy flag was cleared: a picture can be sent, but the server refuses it (not a friend)
		chat.findViewById(R.id.chatting_attach_btn).performClick();
		Intent sheet = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(sheet, Activity.RESULT_OK, new Intent().putExtra("selected", 1001));
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MedicalRecordsTest.picture()));
		waitUntil(chat::isFinishing);
		assertEquals("他不是您的好友。", ShadowToast.getTextOfLatestToast());
		assertNull(localContent("2", "fd_msgContent"));
	}
}
