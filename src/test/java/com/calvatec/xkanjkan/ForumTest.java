/*
 * Robolectric tests that drive the forum screens against the in-memory BackendServer tables talks,
 * forumComments and forumReplies. Each test signs a phone number in and either seeds rows directly
 * or creates them through the screens. It then builds activities, clicks views and waits for a
 * toast, a finishing activity or a text to appear, and checks both the screen and the stored rows.
 * rowOf finds a stored row, and findText finds a visible text on screen; from that text the tests
 * climb through parent views to reach the row they click. Some tests change table rows while a
 * screen is open, for example to remove a comment or to give the user another installId.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvatec.server.BackendServer;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The forum: writing a post, my posts in 论坛管理, a post with its comments and replies, one comment's replies
 * (72) with replying (73) and deleting my reply (71). */
public class ForumTest extends AppTest {

	/**
	 * Both sides go through String.valueOf, so a row holding the Long 900, a search with the int
	 * 900 and a row holding the string "900" all compare as "900". The first matching row in table
	 * order wins. A null value matches a row that lacks the key, because both sides then become
	 * "null".
	 */
	static JSONObject rowOf(String table, String key, Object value) {
		for (JSONObject o : BackendServer.get().table(table))
			if (String.valueOf(value).equals(String.valueOf(o.get(key)))) return o;
		return null;
	}

	/** The first visible text view under v whose text equals text; not a field the user types in. */
	static View findText(View v, String text) {
		// Depth-first search in child order. EditText is excluded so that text the test typed into
		// an input is not mistaken for displayed content. isShown also requires every ancestor to
		// be visible and attached to the window.
		if (v instanceof TextView && !(v instanceof android.widget.EditText) && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// The first hit in a subtree stops the search, so an earlier sibling's match wins
				// over later ones.
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/**
	 * Starts at the activity's decor view, so views in the activity's whole window are searched,
	 * but not views in separate dialog or popup windows.
	 */
	static View findText(android.app.Activity a, String text) {
		return findText(a.getWindow().getDecorView(), text);
	}

	@Test
	public void writePostSeeItInMyPostsAndComment() {
		// Signs in before the activity is built, so the forum screen starts with that user.
		SignInAgainTest.signIn("13800000001");
		RDActivityMain forum = Robolectric.buildActivity(RDActivityMain.class).setup().get();
		forum.findViewById(R.id.btnOption).performClick();
		// getNextStartedActivity pops the intent that the click queued; it would be null if
		// btnOption started nothing.
		Intent write = shadowOf(forum).getNextStartedActivity();
		assertEquals(SQActivityMyShuoBianji.class.getName(), write.getComponent().getClassName());

		// The editor is built from the popped intent, so any extras set by the forum screen reach
		// it.
		SQActivityMyShuoBianji editor = Robolectric.buildActivity(SQActivityMyShuoBianji.class, write).setup().get();
		((EditText) editor.findViewById(R.id.etShuoTitle)).setText("冬季保湿");
		((EditText) editor.findViewById(R.id.etShuoContent)).setText("多喝水，少洗热水澡。");
		editor.findViewById(R.id.tvOption).performClick();
		// Posting goes through the backend, so the test waits for the editor to close before
		// reading the toast.
		waitUntil(editor::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// If the post was not stored, rowOf returns null and the next line fails with a
		// NullPointerException rather than an assertion.
		JSONObject talk = rowOf("talks", "title", "冬季保湿");
		assertEquals("多喝水，少洗热水澡。", talk.get("content"));

		// Me -> 论坛管理 -> 发表: my post is listed; it opens with its comments
		assertEquals("RDLuntanManage", MeTabTest.opens(MeTabTest.meTab(), R.id.lytLuntan));
		RDLuntanManage manage = Robolectric.buildActivity(RDLuntanManage.class).setup().get();
		((ViewPager) manage.findViewById(R.id.pagerTender)).setCurrentItem(1, false);
		// Page 1 of pagerTender holds the user's posts. The list fills after a backend reply, so
		// the test waits for the title instead of looking at once.
		waitUntil(() -> findText(manage, "冬季保湿") != null);
		// The title view itself is not clickable; the loop below climbs parents until it reaches
		// the li_Frame row that carries the click handler.
		View row = findText(manage, "冬季保湿");
		while (row.getId() != R.id.li_Frame) row = (View) row.getParent();
		row.performClick();
		Intent open = shadowOf(manage).getNextStartedActivity();
		// The stored talkIdx is numeric while the extra is a string, so both are compared as
		// strings.
		assertEquals(String.valueOf(talk.get("talkIdx")), open.getStringExtra("talkIdx"));

		RDActivityCommentList post = Robolectric.buildActivity(RDActivityCommentList.class, open).setup().get();
		waitUntil(() -> findText(post, "多喝水，少洗热水澡。") != null);
		// tvComment reveals the input with etContent and btnSend; sending without it would not
		// reach the comment path.
		post.findViewById(R.id.tvComment).performClick();
		((EditText) post.findViewById(R.id.etContent)).setText("说得对");
		post.findViewById(R.id.btnSend).performClick();
		waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The stored comment's talkIdx must equal the string form, so the comment row keeps
		// talkIdx as a String.
		assertEquals(String.valueOf(talk.get("talkIdx")), rowOf("forumComments", "content", "说得对").get("talkIdx"));
		assertTrue(findText(post, "说得对") != null);
	}

	@Test
	public void emptyTitleAndDeletingMyPost() {
		SignInAgainTest.signIn("13800000001");
		// Opens the editor directly with openType "luntan" instead of going through the forum
		// screen's button.
		Intent write = new Intent().putExtra("openType", "luntan");
		SQActivityMyShuoBianji editor = Robolectric.buildActivity(SQActivityMyShuoBianji.class, write).setup().get();
		((EditText) editor.findViewById(R.id.etShuoContent)).setText("没有标题");
		editor.findViewById(R.id.tvOption).performClick();
		// Checked without waiting: the missing title is reported synchronously on the click,
		// before any request.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

		JSONObject mine = new JSONObject();
		// The row is put straight into talks so the list has a post to delete without an editor
		// round trip; talkIdx 900 is what the final wait looks for.
		mine.put("writerIdx", 1L);
		mine.put("writerFlag", 0L);
		mine.put("title", "要删除的帖子");
		mine.put("content", "");
		mine.put("image", "");
		mine.put("praiseList", "");
		mine.put("time", System.currentTimeMillis());
		mine.put("talkIdx", 900L);
		BackendServer.get().table("talks").add(mine);
		RDLuntanManage manage = Robolectric.buildActivity(RDLuntanManage.class).setup().get();
		((ViewPager) manage.findViewById(R.id.pagerTender)).setCurrentItem(1, false);
		waitUntil(() -> findText(manage, "要删除的帖子") != null);
		View row = findText(manage, "要删除的帖子");
		while (row.getId() != R.id.li_Frame) row = (View) row.getParent();
		// A long click, not a click, asks for deletion; idling the main looper lets the
		// confirmation dialog show before it is fetched.
		row.performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_confirm_ok).performClick();
		// rowOf with the int 900 still finds the stored Long 900 through the string comparison, so
		// this waits until both the row and the listed title are gone.
		waitUntil(() -> rowOf("talks", "talkIdx", 900) == null && findText(manage, "要删除的帖子") == null);
	}

	@Test
	public void sessionTakenByAnotherLoginClosesTheForum() {
		SignInAgainTest.signIn("13800000001");
		// The forum main screen is built first so the test can later check that it was closed as
		// well.
		RDActivityMain forum = Robolectric.buildActivity(RDActivityMain.class).setup().get();
		Intent open = new Intent().putExtra("talkIdx", "1");
		// Before the post screen opens, the stored user row gets a different installId, so the
		// login now disagrees with what the server holds.
		SignInAgainTest.row("userPhone", "13800000001").put("installId", "another-phone");
		RDActivityCommentList post = Robolectric.buildActivity(RDActivityCommentList.class, open).setup().get();
		waitUntil(post::isFinishing);
		// showedToast checks every toast shown so far, not only the latest one.
		assertTrue(ShadowToast.showedToast("您的帐号被别的用户用"));
		// Idling runs queued main-thread work, which is when the earlier forum activity is
		// finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(forum.isFinishing());
		// After the forced sign-out the global user has an empty name.
		assertEquals("", com.selrivo.MyGlobal.getInstance().user.getUserName());
	}

	@Test
	public void repliesOfOneComment() {
		SignInAgainTest.signIn("13800000001");
		JSONObject talk = new JSONObject();
		// The talk row uses Long numbers, while the comment row below stores every field as a
		// String, matching the string extras the detail screen receives.
		talk.put("talkIdx", 9401L); talk.put("writerIdx", 2L); talk.put("writerSex", 0L); talk.put("writerName", "李四");
		talk.put("writerFlag", 0L); talk.put("title", "睡眠"); talk.put("content", "早睡早起"); talk.put("image", "");
		talk.put("time", System.currentTimeMillis()); talk.put("praiseList", ""); talk.put("favorList", "");
		BackendServer.get().table("talks").add(talk);
		JSONObject comm = new JSONObject();
		comm.put("commIdx", "9402"); comm.put("talkIdx", "9401"); comm.put("content", "我也这样"); comm.put("level", "1");
		comm.put("time", String.valueOf(System.currentTimeMillis())); comm.put("userFlag", "0"); comm.put("userIdx", "2");
		comm.put("userName", "李四"); comm.put("userSex", "0");
		BackendServer.get().table("forumComments").add(comm);

		// The detail screen gets talkIdx, commIdx and luntiWriterIdx as string extras naming the
		// seeded rows.
		Intent open = new Intent().putExtra("talkIdx", "9401").putExtra("commIdx", "9402").putExtra("luntiWriterIdx", "2");
		RDActivityCommentDetail detail = Robolectric.buildActivity(RDActivityCommentDetail.class, open).setup().get();
		waitUntil(() -> findText(detail, "我也这样") != null);
		detail.findViewById(R.id.tvReply).performClick();
		((EditText) detail.findViewById(R.id.etContent)).setText("坚持就好");
		detail.findViewById(R.id.btnSend).performClick();
		waitUntil(() -> findText(detail, "坚持就好") != null);
		// The reply row must point at the comment through commIdx, stored as the string "9402".
		JSONObject reply = rowOf("forumReplies", "content", "坚持就好");
		assertEquals("9402", reply.get("commIdx"));

		// findViewById on a view also searches its descendants, so the first ancestor that
		// contains an ivDelete is the reply's own row.
		View row = findText(detail, "坚持就好");
		while (row.findViewById(R.id.ivDelete) == null) row = (View) row.getParent();
		row.findViewById(R.id.ivDelete).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// By the time the delete toast appears, the server row is already gone.
		assertTrue(rowOf("forumReplies", "content", "坚持就好") == null);
		// The list refresh is posted to the main looper, so it is idled before the text is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(findText(detail, "坚持就好") == null);
	}

	@Test
	public void replyingToACommentDeletedMeanwhileClosesIt() {
		SignInAgainTest.signIn("13800000001");
		JSONObject talk = new JSONObject();
		talk.put("talkIdx", 9411L); talk.put("writerIdx", 2L); talk.put("writerFlag", 0L); talk.put("title", "饮食"); talk.put("content", "少盐");
		talk.put("time", System.currentTimeMillis()); talk.put("praiseList", ""); talk.put("favorList", "");
		BackendServer.get().table("talks").add(talk);
		JSONObject comm = new JSONObject();
		comm.put("commIdx", "9412"); comm.put("talkIdx", "9411"); comm.put("content", "少油也要"); comm.put("level", "1");
		comm.put("time", String.valueOf(System.currentTimeMillis())); comm.put("userFlag", "0"); comm.put("userIdx", "2");
		comm.put("userName", "李四"); comm.put("userSex", "0");
		BackendServer.get().table("forumComments").add(comm);

		Intent open = new Intent().putExtra("talkIdx", "9411").putExtra("commIdx", "9412").putExtra("luntiWriterIdx", "2");
		RDActivityCommentDetail detail = Robolectric.buildActivity(RDActivityCommentDetail.class, open).setup().get();
		waitUntil(() -> findText(detail, "少油也要") != null);
		// The comment is removed from the table after the screen has shown it, so the reply goes
		// to a comment the server no longer has.
		BackendServer.get().table("forumComments").remove(comm);
		detail.findViewById(R.id.tvReply).performClick();
		((EditText) detail.findViewById(R.id.etContent)).setText("晚了");
		detail.findViewById(R.id.btnSend).performClick();
		waitUntil(detail::isFinishing);
		assertEquals("该评论已删除了", ShadowToast.getTextOfLatestToast());
		// No reply row is created for the missing comment.
		assertTrue(rowOf("forumReplies", "content", "晚了") == null);
	}
}
