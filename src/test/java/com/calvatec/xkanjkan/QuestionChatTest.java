/*
 * Signs in, places a doctor's answer row in the backend table "questionMsgs", and opens the chat
 * from the questions list. Opening the chat marks that answer read. The tests then send text,
 * picture and voice questions and read back the rows the user sent through sent(). Sending happens
 * asynchronously, so each check waits for the row count to grow before looking at contentType and
 * content.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calvatec.server.BackendServer;
import com.selrivo.MyGlobal;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Health Q&A chat (养生问答): text (45), a picture picked through the action sheet (46), the doctor's answers (44). */
public class QuestionChatTest extends AppTest {

	/**
	 * Collects the rows of "questionMsgs" that belong to the user and have sendBy 0, meaning sent
	 * by the user. Rows are kept in table order, so index 0 is the first question sent.
	 */
	static List<JSONObject> sent(long uid) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : BackendServer.get().table("questionMsgs"))
			if (((Number) m.get("userIdx")).longValue() == uid && ((Number) m.get("sendBy")).longValue() == 0) out.add(m);
		return out;
	}

	@Test
	public void textAndPictureQuestionsAreSentAndAnswersShown() throws Exception {
		PointsExchangeTest.signIn("13900001501");
		long uid = Long.parseLong(MyGlobal.getInstance().user.getUserIdx());
		JSONObject answer = new JSONObject();
		answer.put("msgIdx", 99001L);
		answer.put("userIdx", uid);
		answer.put("doctorIdx", 1L);
		answer.put("content", "多喝温水");
		answer.put("contentType", 0L);
		answer.put("extra", "");
		answer.put("sendDate", 1700000000000L);
		// sendBy 1 marks this row as the doctor's, so sent() leaves it out.
		answer.put("sendBy", 1L);
		// Begins unread; the chat setting it to true is what proves the answers were fetched.
		answer.put("read", false);
		BackendServer.get().table("questionMsgs").add(answer);

		// the questions list (kind 5) opens the chat
		ActivityListBrowser questions = Robolectric.buildActivity(ActivityListBrowser.class, new Intent().putExtra("kind", 5)).setup().get();
		// btnOption on the questions list is what starts the chat screen that SignedInBase.open
		// picks up.
		questions.findViewById(R.id.btnOption).performClick();
		ActivityQuestionChatting chat = SignedInBase.open(questions, ActivityQuestionChatting.class);
		// The read flag flips on the backend asynchronously, after the chat loads its messages.
		waitUntil(() -> Boolean.TRUE.equals(answer.get("read")));
		shadowOf(android.os.Looper.getMainLooper()).idle();

		LoginTest.type(chat, R.id.etContent, "最近总是咳嗽怎么办");
		chat.findViewById(R.id.btnSend).performClick();
		// Sending is asynchronous, so the test waits for the first user row before it reads the
		// content.
		waitUntil(() -> sent(uid).size() == 1);
		assertEquals("最近总是咳嗽怎么办", sent(uid).get(0).get("content"));

		chat.findViewById(R.id.chatting_attach_btn).performClick();
		Intent sheet = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(ActionSheetActivity.class.getName(), sheet.getComponent().getClassName());
		// The action sheet's reply is fed back to the chat as if the user picked that entry, and
		// the chat answers by starting an ACTION_PICK for a picture.
		shadowOf(chat).receiveResult(sheet, Activity.RESULT_OK, new Intent().putExtra("selected", 1001));
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = File.createTempFile("throat", ".png");
		Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6});
		// The chatting folder under the cache path is created beforehand, so it exists when the
		// chat handles the picked picture.
		new File(MyGlobal.cache_path + "chatting").mkdirs();
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitUntil(() -> sent(uid).size() == 2);
		// contentType 2 marks a picture message, and its content is the uploaded path rather than
		// text.
		assertEquals(2L, sent(uid).get(1).get("contentType"));
		assertTrue(String.valueOf(sent(uid).get(1).get("content")).contains("/user"));
	}

	@Test
	public void heldVoiceButtonSendsAVoiceQuestion() {
		PointsExchangeTest.signIn("13900001502");
		long uid = Long.parseLong(MyGlobal.getInstance().user.getUserIdx());
		ActivityQuestionChatting chat = Robolectric.buildActivity(ActivityQuestionChatting.class).setup().get();
		// The text box is left empty before switching to voice mode with the mode button.
		LoginTest.type(chat, R.id.etContent, "");
		chat.findViewById(R.id.chatting_mode_btn).performClick();
		android.view.View mic = chat.findViewById(R.id.voice_record_bt);
		assertEquals(android.view.View.VISIBLE, mic.getVisibility());
		mic.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Two seconds pass between press and release, so a recording of some length exists before
		// ACTION_UP sends it.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		mic.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 2000, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		waitUntil(() -> sent(uid).size() == 1);
		// contentType 1 marks a voice message.
		assertEquals(1L, sent(uid).get(0).get("contentType"));
	}
}
