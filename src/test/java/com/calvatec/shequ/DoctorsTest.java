/*
 * Tests the doctor screens: following and unfollowing from the doctor list, and the doctor's home,
 * where chat is gated on following. The home also offers a share into the friends circle and the
 * doctor's official-account chat. Each screen must close when the session has been taken over.
 * Results are checked both in the UI and in the BackendServer tables follows, friendTalks and
 * publicMsgs. Follow controls are found by tag prefix through tagged, and follows reads the store
 * directly.
 */
package com.calvatec.shequ;

import static com.calvatec.xkanjkan.SignedInBase.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvatec.server.BackendServer;
import com.calvatec.xkanjkan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Following a doctor from 关注医生 (111, 109) and unfollowing (108); a doctor's home (109, 110) and the doctor's
 * official account chat (121, 122). */
public class DoctorsTest extends ShequBase {

	/** The view under v whose tag starts with prefix. */
	static View tagged(View v, String prefix) {
		// The search is depth-first and checks the view itself before its children. Only a shown
		// view matches, so hidden controls with the same tag prefix are skipped; the method
		// returns null when nothing under v matches.
		if (v.getTag() != null && v.getTag().toString().startsWith(prefix) && v.isShown()) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = tagged(((ViewGroup) v).getChildAt(i), prefix);
				if (f != null) return f;
			}
		return null;
	}

	static boolean follows(long user, long doctor) {
		// Both ids are compared as strings, so a row matches whether the store holds them as Long
		// or String; a missing key becomes "null" and matches no number.
		return BackendServer.get().table("follows").stream()
				.anyMatch(f -> String.valueOf(f.get("userIdx")).equals("" + user) && String.valueOf(f.get("doctorIdx")).equals("" + doctor));
	}

	@Test
	public void followAndUnfollowADoctor() {
		signIn("13800000002");
		BackendServer.get().table("follows").removeIf(f -> String.valueOf(f.get("userIdx")).equals("2"));	// other tests follow too
		// Removing user 2's follows first makes sure the doctor starts out unfollowed, so the
		// follow control is the one shown.
		SQActivityDoctorTianjia doctors = Robolectric.buildActivity(SQActivityDoctorTianjia.class).setup().get();
		android.widget.ListView list = (android.widget.ListView) doctors.findViewById(R.id.lvList);
		// Waiting for a non-empty adapter means the search filters a loaded list, not an empty
		// one.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		((EditText) doctors.findViewById(R.id.etSearch)).setText("王医生");
		waitUntil(() -> findText(doctors, "王医生") != null);
		// A tag starting with guanzhu_ marks the follow control. Once the store has user 2
		// following doctor 1, a control tagged yiguanzu must appear, and tapping it must remove
		// the follows row again.
		tagged(doctors.getWindow().getDecorView(), "guanzhu_").performClick();
		waitUntil(() -> follows(2, 1));
		waitUntil(() -> tagged(doctors.getWindow().getDecorView(), "yiguanzu") != null);

		tagged(doctors.getWindow().getDecorView(), "yiguanzu").performClick();
		waitUntil(() -> !follows(2, 1));
	}

	@Test
	public void sessionTakenOverClosesTheList() {
		signIn("13800000002");
		// Changing the stored installId of the signed-in user's row makes the next request come
		// from a different install. The list must then show the takeover toast and finish.
		rowOf("users", "userPhone", "13800000002").put("installId", "another-phone");
		SQActivityDoctorTianjia doctors = Robolectric.buildActivity(SQActivityDoctorTianjia.class).setup().get();
		waitUntil(() -> ShadowToast.showedToast("您的帐号被别的用户用"));
		// Idling the main looper runs whatever is still queued, so the finish can take effect
		// before isFinishing is checked.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(doctors.isFinishing());
	}

	@Test
	public void doctorsHomeAndOfficialAccountChat() {
		signIn("13800000002");
		Intent open = new Intent().putExtra("doctorIdx", "1").putExtra("doctorName", "王医生");
		SQActivityDoctorMain home = Robolectric.buildActivity(SQActivityDoctorMain.class, open).setup().get();
		while (org.robolectric.Shadows.shadowOf(home).getNextStartedActivity() != null) ;	// the sign-in's screens
		// Before the user follows, tapping chat must only show a toast and start no activity.
		home.findViewById(R.id.lytChat).performClick();
		assertEquals("请关注这位医生", ShadowToast.getTextOfLatestToast());
		assertNull(org.robolectric.Shadows.shadowOf(home).getNextStartedActivity());

		// Following from the home stores the follows row and switches the label to the cancel
		// text.
		home.findViewById(R.id.tvGuanZhu).performClick();
		waitUntil(() -> follows(2, 1));
		waitUntil(() -> findText(home, "关注取消") != null);

		// The option button opens a popup window. Its share item posts the doctor into the circle
		// as a friendTalks row by user 2 with talkType 1 and other set to the doctor's index 1.
		home.findViewById(R.id.btnOption).performClick();
		View popup = org.robolectric.Shadows.shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.lytFenxiang).performClick();
		waitUntil(() -> "分享到朋友圈成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(BackendServer.get().table("friendTalks").stream()
				.anyMatch(t -> "2".equals(t.get("writerIdx")) && "1".equals(t.get("talkType")) && "1".equals(t.get("other"))));

		// These are two account messages from the doctor, both with fromUser 0. One is plain text
		// with fileType 0; the other is fileType 5, whose content is a JSON array of programme
		// items with publicIdx, title and image.
		add("publicMsgs", "msgIdx", 9501L, "doctorIdx", 1L, "fromUser", 0L, "msgContent", "冬天注意保暖", "fileType", 0L,
				"extra", "", "msgDate", System.currentTimeMillis());
		add("publicMsgs", "msgIdx", 9502L, "doctorIdx", 1L, "fromUser", 0L, "msgContent", "[{\"publicIdx\":7,\"title\":\"冬季护肤\",\"image\":\"\"}]",
				"fileType", 5L, "extra", "", "msgDate", System.currentTimeMillis());
		home.findViewById(R.id.lytChat).performClick();
		Intent chat = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(SQActivityGongZhongHao.class.getName(), chat.getComponent().getClassName());
		SQActivityGongZhongHao gz = Robolectric.buildActivity(SQActivityGongZhongHao.class, chat).setup().get();
		waitUntil(() -> findText(gz, "冬天注意保暖") != null);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));	// the list scrolls to its newest
		((View) findText(gz, "冬季护肤").getParent()).performClick();	// a programme item of the account
		// open builds the started web browser activity from its recorded Intent, and the page must
		// carry the item's title as a heading.
		SQActivityWebBrowser item = open(org.robolectric.Shadows.shadowOf(gz).getNextStartedActivity(), SQActivityWebBrowser.class);
		assertTrue(page(item.findViewById(R.id.webView)).contains("<h3>冬季护肤</h3>"));
		gz.findViewById(R.id.etContent).requestFocus();	// typing puts the focus there
		org.robolectric.Shadows.shadowOf(gz).setCurrentFocus(gz.findViewById(R.id.etContent));
		((EditText) gz.findViewById(R.id.etContent)).setText("谢谢医生");
		// The sent message is stored with fromUser 2, the signed-in user, which tells it apart
		// from the doctor's messages with fromUser 0.
		gz.findViewById(R.id.btnSend).performClick();
		waitUntil(() -> rowOf("publicMsgs", "msgContent", "谢谢医生") != null);
		assertEquals("2", String.valueOf(rowOf("publicMsgs", "msgContent", "谢谢医生").get("fromUser")));
		// The same short idle as before lets the list take in the sent message before its text is
		// looked up.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		assertNotNull(findText(gz, "谢谢医生"));
	}

	@Test
	public void followingWithASessionTakenOverClosesTheHome() {
		signIn("13800000002");
		rowOf("users", "userPhone", "13800000002").put("installId", "another-phone");
		SQActivityDoctorMain home = Robolectric.buildActivity(SQActivityDoctorMain.class,
				new Intent().putExtra("doctorIdx", "1").putExtra("doctorName", "王医生")).setup().get();
		// Following is the first request this home makes here, so the takeover shows on the
		// follow, and the home must close with the toast.
		home.findViewById(R.id.tvGuanZhu).performClick();
		waitUntil(home::isFinishing);
		assertTrue(ShadowToast.showedToast("您的帐号被别的用户用"));
	}
}
