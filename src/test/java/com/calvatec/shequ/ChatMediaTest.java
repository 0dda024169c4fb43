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
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** A picture from the gallery (through OSS) and a voice message sent to a friend (114, 115), in a group
 * (136, 137) and to a doctor's official account (123, 124), kept in the chat's local table and shown in the chat. */
public class ChatMediaTest extends ShequBase {

	/** A column of the local row of the given file type in the chat's table, or null. */
	static String localContent(String table, String fileType, String column) {
		Cursor c = MyGlobal.getInstance().dbAdp.execQuery("SELECT * FROM " + table + " WHERE fd_fileType='" + fileType + "'");
		String s = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		c.close();
		return s;
	}

	static ItemFriendMessage lastShown(SQActivityFriendChatting chat) {
		return chat.arrayMessage.get(chat.arrayMessage.size() - 1);
	}

	static void focus(Activity chat) {
		shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.etContent));
	}

	/** Presses the hold-to-talk button for a moment and lets go (above the button when cancel). */
	static void holdToTalk(Activity chat, boolean cancel) {
		View button = chat.findViewById(R.id.voice_record_bt);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, cancel ? -50 : 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** The attach button's sheet, "选择本地图片" and a picture picked in the gallery. */
	private static void pickPicture(Activity chat) throws Exception {
		chat.findViewById(R.id.chatting_attach_btn).performClick();
		ShadowActivity.IntentForResult sheet = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ActionSheetActivity.class.getName(), sheet.intent.getComponent().getClassName());
		shadowOf(chat).receiveResult(sheet.intent, Activity.RESULT_OK, new Intent().putExtra("selected", 1001));
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MedicalRecordsTest.picture()));
	}

	/** A picture from the gallery sent from the chat: kept in its local table, and the URL sent to the store's table
	 * is the user's file in the bucket. Returns the local file. */
	private static String sendPicture(Activity chat, String table, String sentTable, String bucket) throws Exception {
		focus(chat);
		pickPicture(chat);
		waitUntil(() -> localContent(table, "2", "fd_msgContent") != null);
		String local = localContent(table, "2", "fd_msgContent");
		String url = (String) rowOf(sentTable, "fileType", "2").get("msgContent");
		assertTrue(url, url.startsWith(System.getProperty("app.oss") + "/" + bucket + "/group0/user" + MyGlobal.getInstance().user.getUserIdx() + "/"));
		assertEquals(new File(local).length(), EditProfileTest.fetch(url).length);
		return local;
	}

	/** A 2.4 s recording (3 s) sent from the chat's voice mode: kept in its local table, uploaded, and shown. */
	private static void sendVoice(Activity chat, String table, String sentTable, String bucket) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2400, 0));
		focus(chat);
		chat.findViewById(R.id.chatting_mode_btn).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_record_bt).getVisibility());
		holdToTalk(chat, false);

		String length = table.equals("tb_gongzhonghao") ? "fd_extra" : "fd_second";
		waitUntil(() -> localContent(table, "1", length) != null);
		assertEquals("3", localContent(table, "1", length));
		String file = localContent(table, "1", "fd_msgContent");
		assertTrue(file, file.endsWith(".mp3") && new File(file).length() > 0);
		JSONObject sent = rowOf(sentTable, "fileType", "1");
		assertEquals("3", sent.get("extra"));
		String url = (String) sent.get("msgContent");
		assertTrue(url, url.startsWith(System.getProperty("app.oss") + "/" + bucket + "/group0/user" + MyGlobal.getInstance().user.getUserIdx() + "/"));
		waitUntil(() -> EditProfileTest.fetch(url).length == new File(file).length());
		waitUntil(() -> findText(chat, "3\u201D") != null);
	}

	@Test
	public void sendAPictureFromTheGallery() throws Exception {
		signIn("13800000001");
		friends(1, 2);
		SQActivityFriendChatting chat = FriendChatTest.chatWith("2");
		String local = sendPicture(chat, "tb_friend_chatting", "friendMsgs", "friendchattingbucket");
		assertEquals("2", lastShown(chat).getFileType());
		assertEquals(local, lastShown(chat).getMsgContent());
		assertFalse(lastShown(chat).isBeingUpload());
	}

	@Test
	public void sendAVoiceMessage() {
		signIn("13800000001");
		friends(1, 2);
		sendVoice(FriendChatTest.chatWith("2"), "tb_friend_chatting", "friendMsgs", "friendchattingbucket");
	}

	@Test
	public void pictureAndVoiceInAGroup() throws Exception {
		signIn("13800000001");
		GroupDetailsTest.group("9601", "体检群", 1);
		SQActivityQunChatting chat = Robolectric.buildActivity(SQActivityQunChatting.class,
				new Intent().putExtra("groupIdx", "9601").putExtra("groupName", "体检群")).setup().get();
		String local = sendPicture(chat, "tb_qun_chatting", "qunMsgs", "groupchattingbucket");
		assertEquals("9601", rowOf("qunMsgs", "fileType", "2").get("groupIdx"));
		assertEquals(local, chat.arrayMessage.get(chat.arrayMessage.size() - 1).getMsgContent());
		assertFalse(chat.arrayMessage.get(chat.arrayMessage.size() - 1).isBeingUpload());
		sendVoice(chat, "tb_qun_chatting", "qunMsgs", "groupchattingbucket");
	}

	@Test
	public void pictureAndVoiceToADoctorsOfficialAccount() throws Exception {
		signIn("13800000002");
		SQActivityGongZhongHao chat = Robolectric.buildActivity(SQActivityGongZhongHao.class,
				new Intent().putExtra("doctorIdx", "1").putExtra("doctorName", "王医生")).setup().get();
		String local = sendPicture(chat, "tb_gongzhonghao", "publicMsgs", "publicchattingbucket");
		assertEquals("2", String.valueOf(rowOf("publicMsgs", "fileType", "2").get("fromUser")));
		assertEquals(local, chat.arrayMessage.get(chat.arrayMessage.size() - 1).getMsgContent());
		assertFalse(chat.arrayMessage.get(chat.arrayMessage.size() - 1).isBeingUpload());
		sendVoice(chat, "tb_gongzhonghao", "publicMsgs", "publicchattingbucket");
	}

	@Test
	public void cancelledRecordingOrNotAFriendStoresNothing() throws Exception {
		signIn("13800000001");
		SQActivityFriendChatting chat = FriendChatTest.chatWith("99");
		focus(chat);
		chat.findViewById(R.id.chatting_mode_btn).performClick();
		holdToTalk(chat, true);
		assertNull(rowOf("friendMsgs", "toIdx", 99L));
		assertNull(localContent("tb_friend_chatting", "1", "fd_msgContent"));

		// the busy flag was cleared: a picture can be sent, but the server refuses it (not a friend)
		pickPicture(chat);
		waitUntil(chat::isFinishing);
		assertEquals("他不是您的好友。", ShadowToast.getTextOfLatestToast());
		assertNull(localContent("tb_friend_chatting", "2", "fd_msgContent"));
	}
}
