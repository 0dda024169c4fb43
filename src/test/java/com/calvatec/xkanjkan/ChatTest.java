/*
 * Drives the consultation chat screen against the backend tables. Helpers add a service row and a
 * doctor message, open the chat for a doctor and service, and look up messages both in the
 * screen's list and in the "messages" table. The main test sends text, an emoticon, a camera
 * picture and a held-button voice clip, one after another. Each one is confirmed by a patient row
 * (sendBy 0) with contentType 0, a contained emoticon, 2 or 1. It then pushes a doctor reply by
 * broadcast and checks the emoticon panel and attach menu in voice mode. The second test sends the
 * older symptom form and checks that the text lands in the service row and the chat opens on it.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.item.ItemMessage;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Predicate;

/** Chatting with a doctor in a paid consultation: text, emoticons, a picture, a voice message, the doctor's replies and the push. */
public class ChatTest extends SignedInBase {

	/**
	 * Adds a consultation row to "services" and returns its id, which is one more than the largest
	 * serviceIdx already there. Ids are parsed from their string form, so Long and String values
	 * both count. For rows 4 and 7 the new id is 8, and on an empty table orElse(0) makes it 1.
	 * The order number is "S" plus the id, the form the payment tests pass as orderSn.
	 */
	static long consultation(long user, long doctor, long status) {
		JSONObject s = new JSONObject();
		long id = table("services").stream().mapToLong(o -> Long.parseLong(String.valueOf(o.get("serviceIdx")))).max().orElse(0) + 1;
		s.put("serviceIdx", id);
		s.put("userIdx", user);
		s.put("doctorIdx", doctor);
		s.put("status", status);
		s.put("orderSn", "S" + id);
		s.put("desc", "");
		s.put("conclusion", "");
		s.put("isEvaluate", 0L);
		table("services").add(s);
		return id;
	}

	/**
	 * Matches on string forms, so a Long id finds a Long or String serviceIdx, and it returns null
	 * when no row matches. The object returned is the list element itself, so puts on it change
	 * that element.
	 */
	static JSONObject service(long id) {
		return table("services").stream().filter(s -> String.valueOf(id).equals(String.valueOf(s.get("serviceIdx")))).findFirst().orElse(null);
	}

	/**
	 * Adds a doctor-side message (sendBy 1, unlike the 0 that sent() looks for) to the given
	 * service. Its msgIdx is 1000 plus the current message count, so with 5 messages already
	 * stored it gets 1005.
	 */
	static void doctorSays(long user, long doctor, long service, String text) {
		JSONObject m = new JSONObject();
		m.put("msgIdx", 1000L + table("messages").size());
		m.put("userIdx", user);
		m.put("doctorIdx", doctor);
		m.put("serviceIdx", service);
		m.put("content", text);
		m.put("contentType", 0L);
		m.put("sendDate", System.currentTimeMillis());
		m.put("sendBy", 1L);
		m.put("type", 0L);
		m.put("extra", "");
		m.put("read", false);
		table("messages").add(m);
	}

	/**
	 * The adapter count includes the header and footer views the ListView adds, so these are
	 * subtracted to count only data rows: 8 items with one header and one footer give 6.
	 */
	static int rows(ListView l) {
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/**
	 * Walks every adapter position, headers included, but only ItemMessage items whose content
	 * equals the text exactly can match.
	 */
	static boolean shows(ListView l, String text) {
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof ItemMessage && text.equals(((ItemMessage) l.getAdapter().getItem(i)).getMsgContent()))
				return true;
		return false;
	}

	/**
	 * True when some stored message of this service was sent by the patient side (sendBy "0") and
	 * passes the predicate. String forms are compared, so 0L and "0" both match.
	 */
	static boolean sent(long service, Predicate<JSONObject> p) {
		return table("messages").stream().anyMatch(m -> String.valueOf(service).equals(String.valueOf(m.get("serviceIdx")))
				&& "0".equals(String.valueOf(m.get("sendBy"))) && p.test(m));
	}

	/**
	 * The pull-to-refresh widget wraps the real ListView, and getRefreshableView returns that
	 * inner list, whose adapter holds the messages.
	 */
	static ListView listOf(ActivityChatting chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.lvList)).getRefreshableView();
	}

	/**
	 * Opens the chat with doctorIdx and serviceIdx passed as long extras.
	 */
	static ActivityChatting chat(long doctor, long service) {
		return open(new Intent(RuntimeEnvironment.getApplication(), ActivityChatting.class)
				.putExtra("doctorIdx", doctor).putExtra("serviceIdx", service), ActivityChatting.class);
	}

	@Test
	public void chatSendsTextEmoticonPictureAndVoiceAndShowsTheDoctorsReplies() throws Exception {
		startSignedIn("13800000001");
		// User 1 with doctor 3 and status 2. The doctor message is stored before the chat opens so
		// the first load already includes it.
		long service = consultation(1, 3, 2);
		doctorSays(1, 3, service, "请问哪里不舒服？");
		ActivityChatting chat = chat(3, service);
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.lvList)).getRefreshableView();
		// Nothing is sent until the title and the stored message are shown, so each send below
		// starts after the first load.
		waitUntil(() -> text(chat, R.id.tvTitle).equals("刘医生") && shows(list, "请问哪里不舒服？"));

		// text
		((EditText) chat.findViewById(R.id.etContent)).setText("脸上起了红疹");
		click(chat, R.id.btnSend);
		// A plain text message must be stored with exactly this content and contentType 0.
		waitUntil(() -> sent(service, m -> "脸上起了红疹".equals(m.get("content")) && "0".equals(String.valueOf(m.get("contentType")))));

		// an emoticon from the panel
		shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.etContent)); // Robolectric keeps no focus of its own
		// The emoticon button must show the bottom panel before an emoticon view can be clicked in
		// it.
		click(chat, R.id.btnEmoji);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chatting_bottom_panel).getVisibility());
		String emo = app().emoticons[0];
		// The panel's views carry their emoticon string as their tag, so the first emoticon is
		// found by tag and clicked while the text field has focus.
		chat.findViewById(R.id.emot_pan_layout).findViewWithTag(emo).performClick();
		click(chat, R.id.btnSend);
		// Only contains is required here: the stored content just has to include the emoticon.
		waitUntil(() -> sent(service, m -> String.valueOf(m.get("content")).contains(emo)));

		// a picture from the camera: uploaded to OSS, then sent as its address
		click(chat, R.id.chatting_attach_btn);
		// The attach button opens a popup window, and its camera entry starts an image capture for
		// a result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.camrLayout).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera writes the photo where the app asked: a file, or the app's own file behind its content provider
		File photo = "file".equals(output.getScheme()) ? new File(output.getPath()) : new File(chat.getFilesDir(), "yisheng_temp.jpg");
		// The parent folder may not exist yet, and FileOutputStream would fail without it.
		photo.getParentFile().mkdirs();
		// Writes a real 40 by 40 PNG where the camera would, so the app has an actual file to read
		// and upload.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result intent is empty on purpose: the app has to take the photo from the output
		// location it chose itself.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// A picture message is stored with contentType 2, and its content is the uploaded address,
		// which contains the bucket name.
		waitUntil(() -> sent(service, m -> "2".equals(String.valueOf(m.get("contentType")))
				&& String.valueOf(m.get("content")).contains("chattingbucket")));

		// a voice message: hold the button, speak, let go
		click(chat, R.id.chatting_mode_btnLayout);
		View voice = chat.findViewById(R.id.voice_record_bt);
		long t = SystemClock.uptimeMillis();
		// The down and up events are 600 ms apart in event time, and the main looper is advanced
		// by the same 600 ms between them, so the press lasts that long on the clock the app sees.
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, 10, 0));
		// Advances the looper a further 1100 ms so that work the app posts after release can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// A voice message is stored with contentType 1.
		waitUntil(() -> sent(service, m -> "1".equals(String.valueOf(m.get("contentType")))));

		// a reply pushed while the chat is open
		ItemMessage pushed = new ItemMessage();
		pushed.setMsgContent("多喝水，少熬夜");
		pushed.setFileType(0);
		pushed.setMsgDate(System.currentTimeMillis());
		// The broadcast carries this chat's serviceIdx and the message item as "data", and the
		// open chat is expected to add it to its list.
		chat.sendBroadcast(new Intent("com.yisheng.tizhi.chatting.receive").putExtra("serviceIdx", service).putExtra("data", pushed));
		waitUntil(() -> shows(list, "多喝水，少熬夜"));

		// in voice mode the text field is hidden and nothing has the focus: the emoticon panel and the attach menu still open
		shadowOf(chat).setCurrentFocus(null);
		// The emoticon panel still opens with no view focused.
		click(chat, R.id.btnEmoji);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chatting_bottom_panel).getVisibility());
		click(chat, R.id.chatting_attach_btn);
		// Opening the attach menu hides the bottom panel again.
		assertEquals(View.GONE, chat.findViewById(R.id.chatting_bottom_panel).getVisibility());
	}

	@Test
	public void olderSymptomFormStoresTheDiagnosisAndOpensTheChat() {
		startSignedIn("13800000001");
		// User 1 with doctor 1 and status 1.
		long service = consultation(1, 1, 1);
		// The form is opened without extras, so the doctor and service are given through these two
		// string fields of app().
		app().doctorIdx = "1";
		app().wenIdx = String.valueOf(service);
		ActivityJungshangInput form = open(new Intent(RuntimeEnvironment.getApplication(), ActivityJungshangInput.class), ActivityJungshangInput.class);
		// Submitting with an empty symptom only shows a toast.
		click(form, R.id.btnOKOK);
		assertEquals("请输入您的症状内容。", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.etMyJungShang)).setText("手背发痒一周");
		click(form, R.id.btnOKOK);
		// Opens the chat the form started once it was sent with text.
		ActivityChatting chat = open(form, ActivityChatting.class);
		assertEquals(service, chat.serviceIdx);
		// The symptom text must be stored in the service row as "diag".
		assertEquals("手背发痒一周", table("services").stream().filter(s -> String.valueOf(service).equals(String.valueOf(s.get("serviceIdx"))))
				.findFirst().get().get("diag"));
	}
}
