/*
 * Tests the friends circle tab and the post editor. A new post is written to friendTalks and shows
 * in the circle, and a like and a comment on a friend's post reach talkPraiseList and
 * talkComments. On the user's own post, tapping someone else's comment starts a reply. Tapping the
 * user's own comment, or the post's delete control, removes it after a confirm dialog. Rows are
 * reached through in, which climbs from a shown text to the nearest ancestor holding a given id.
 * Posts and comments whose ids start with 95 are removed after each test.
 */
package com.calvatec.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.calvatec.server.BackendServer;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.SQActivityMyShuoBianji;
import com.selrivo.MyGlobal;
import com.star.item.TalkItem;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The friends circle: writing a post (156) that shows at the top of 朋友圈 and is kept there; liking (129) and
 * commenting on (125) a friend's post, and one post's comments (148); replying to a comment (126), deleting my comment (128)
 * and my post (127). */
public class FriendsCircleTest extends ShequBase {

	@Test
	public void writeAPostAndSeeItInTheCircle() {
		signIn("13800000001");
		SQTabPengyouQuan circle = Robolectric.buildActivity(SQTabPengyouQuan.class).setup().get();
		// The option button in the circle starts the post editor.
		circle.findViewById(R.id.btnOption).performClick();
		Intent write = shadowOf(circle).getNextStartedActivity();
		assertEquals(SQActivityMyShuoBianji.class.getName(), write.getComponent().getClassName());

		SQActivityMyShuoBianji editor = Robolectric.buildActivity(SQActivityMyShuoBianji.class, write).setup().get();
		((EditText) editor.findViewById(R.id.etShuoContent)).setText("今天去公园散步了");
		// tvOption sends the post; on success the editor shows a toast and finishes.
		editor.findViewById(R.id.tvOption).performClick();
		waitUntil(editor::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		JSONObject talk = rowOf("friendTalks", "talkContent", "今天去公园散步了");
		// writerIdx is the signed-in user 1, and talkType 0 is a plain post, unlike the doctor
		// share with type 1 in DoctorsTest.
		assertEquals("1", talk.get("writerIdx"));
		assertEquals("0", talk.get("talkType"));
		// The circle was built before the post was written, and the wait expects it to show the
		// post without being rebuilt.
		waitUntil(() -> findText(circle, "今天去公园散步了") != null);
	}

	@Test
	public void emptyPostAndSessionTakenOver() {
		signIn("13800000001");
		SQActivityMyShuoBianji editor = Robolectric.buildActivity(SQActivityMyShuoBianji.class).setup().get();
		// Empty content is refused at once with a toast, so no wait is needed.
		editor.findViewById(R.id.tvOption).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		rowOf("users", "userPhone", "13800000001").put("installId", "another-phone");
		((EditText) editor.findViewById(R.id.etShuoContent)).setText("发不出去");
		editor.findViewById(R.id.tvOption).performClick();
		waitUntil(() -> ShadowToast.showedToast("您的帐号被别的用户用"));
		// A taken-over session shows the toast and stores no talk.
		assertTrue(rowOf("friendTalks", "talkContent", "发不出去") == null);
	}

	@Test
	public void likeAndCommentOnAFriendsPost() {
		signIn("13800000001");
		friends(1, 2);
		// Post 9101 by user 2 is seeded with an empty praise list, so the like can be checked
		// against it.
		add("friendTalks", "talkFriendIdx", "9101", "writerIdx", "2", "writerName", "老王", "talkContent", "周末爬山",
				"talkImage", "", "talkPraiseList", "", "talkTime", "2026-12-01 10:00:00", "talkType", "0", "other", "");
		SQTabPengyouQuan circle = Robolectric.buildActivity(SQTabPengyouQuan.class).setup().get();
		waitUntil(() -> findText(circle, "周末爬山") != null);

		// The more control of the post's row opens a popup holding the like and comment items.
		more(circle).performClick();
		shadowOf(circle.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.secLike).performClick();
		// the app takes a comment only once it has handled the like's reply
		waitUntil(() -> "1".equals(rowOf("friendTalks", "talkFriendIdx", "9101").get("talkPraiseList")) && !circle.getThread_flag());

		more(circle).performClick();
		shadowOf(circle.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.secMemo).performClick();
		((EditText) circle.findViewById(R.id.etContent)).setText("注意安全");
		circle.findViewById(R.id.btnSend).performClick();
		waitUntil(() -> rowOf("talkComments", "commContent", "注意安全") != null);
		assertEquals("9101", rowOf("talkComments", "commContent", "注意安全").get("talkFriendIdx"));
		// The comment is checked in the circle's data, not its views, because the row may be
		// scrolled out of sight.
		waitUntil(() -> commented(circle, "9101", "注意安全"));
	}

	/** Whether the circle lists the comment under the post (its row may be scrolled out of view). */
	static boolean commented(SQTabPengyouQuan circle, String talkIdx, String text) {
		// arrayTalkList is private and read by reflection. Only the first post with the index is
		// checked, and the method returns false when no post has it.
		for (TalkItem t : ReflectionHelpers.<java.util.List<TalkItem>>getField(circle, "arrayTalkList"))
			if (talkIdx.equals(t.talkIdx)) return t.arrayComment.stream().anyMatch(c -> text.equals(c.getCommContent()));
		return false;
	}

	private static View more(SQTabPengyouQuan circle) {
		return in(circle, "周末爬山", R.id.iv_More);
	}

	/** The view with the given id in the nearest row around the shown text. */
	private static View in(SQTabPengyouQuan circle, String text, int id) {
		View row = findText(circle, text);
		while (row.findViewById(id) == null) row = (View) row.getParent();
		return row.findViewById(id);
	}

	/** My circle with my post 9501 that 老王 commented on, as a tab of the community home (its dialogs need the home). */
	private static SQTabPengyouQuan myPostWithAComment() {
		signIn("13800000001");
		friends(1, 2);
		CircleCommentsTest.talk("9501", "1", "张三", "新买的血压计");
		CircleCommentsTest.comment("9502", "9501", "好用吗");
		SQTabPengyouQuan circle = CircleCommentsTest.circleShowing("老王:好用吗");
		// Making the home the circle's parent activity sets it up as it runs inside the home.
		shadowOf(circle).setParent(Robolectric.buildActivity(SQTabMain.class).setup().get());
		return circle;
	}

	@After
	public void removeMyTalks() {	// other tests' circles list the store's talks
		BackendServer.get().table("friendTalks").removeIf(t -> String.valueOf(t.get("talkFriendIdx")).startsWith("95"));
		BackendServer.get().table("talkComments").removeIf(c -> String.valueOf(c.get("talkFriendIdx")).startsWith("95"));
	}

	@Test
	public void replyToACommentThenDeleteMyReplyAndMyPost() {
		SQTabPengyouQuan circle = myPostWithAComment();
		in(circle, "老王:好用吗", R.id.lytCommentClick).performClick();	// someone else's comment: a reply
		((EditText) circle.findViewById(R.id.etContent)).setText("挺准的");
		circle.findViewById(R.id.btnSend).performClick();
		// A reply shows prefixed with the commenter's name. It is stored with parentIdx set to
		// comment 9502 and parentUserIdx set to that comment's writer 2.
		waitUntil(() -> findText(circle, "回复老王:挺准的") != null);
		JSONObject reply = rowOf("talkComments", "commContent", "挺准的");
		assertEquals("9502", reply.get("parentIdx"));
		assertEquals("2", reply.get("parentUserIdx"));

		in(circle, "回复老王:挺准的", R.id.lytCommentClick).performClick();	// my own comment: deleted once confirmed
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		// Once the delete is confirmed, the reply is gone from both the list and talkComments.
		waitUntil(() -> findText(circle, "挺准的") == null);
		assertTrue(rowOf("talkComments", "commContent", "挺准的") == null);

		// Deleting the post must remove it from the store and also from the local tb_pengyouquan
		// copy.
		in(circle, "新买的血压计", R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		waitUntil(() -> findText(circle, "新买的血压计") == null);
		assertTrue(rowOf("friendTalks", "talkFriendIdx", "9501") == null);
		Cursor kept = MyGlobal.getInstance().dbAdp.execQuery("SELECT * FROM tb_pengyouquan WHERE fd_talkIdx='9501'");
		assertEquals(0, kept.getCount());
		kept.close();
	}

	@Test
	public void deletingMyPostWhenTheSessionIsTakenOver() {
		SQTabPengyouQuan circle = myPostWithAComment();
		// With the session taken over, the confirmed delete only shows the toast, and the post
		// stays both shown and stored.
		rowOf("users", "userPhone", "13800000001").put("installId", "another-phone");
		in(circle, "新买的血压计", R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		waitUntil(() -> ShadowToast.showedToast("您的帐号被别的用户用"));
		assertTrue(findText(circle, "新买的血压计") != null);
		assertTrue(rowOf("friendTalks", "talkFriendIdx", "9501") != null);
	}
}
