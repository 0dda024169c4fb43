/*
 * Follows 李四 from a doctor's home into the papers and news lists, the paper reader with its
 * comment box, and the comment list, checking server tables with rowOf and the shown views after
 * each step. followedHome comes first in most tests: it signs in, follows the doctor, and empties
 * the started-activity queue so that open picks up the next screen. One test points app.server at
 * a port where requests fail, so serverBack restores it after every test.
 */
package com.calvatec.shequ;

import static com.calvatec.xkanjkan.SignedInBase.open;
import static com.calvatec.xkanjkan.SignedInBase.position;
import static com.calvatec.xkanjkan.SignedInBase.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.calvatec.shequ.items.ItemDoctorPaper;
import com.calvatec.shequ.items.ItemNewsEvaluateInfo;
import com.calvatec.xkanjkan.R;
import com.selrivo.MyGlobal;
import com.selrivo.UserItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A followed doctor's papers and news (132, 133), reading a paper and commenting on it (149),
 * the paper's comments with deleting one's own (130, 131). */
public class PapersTest extends ShequBase {

	@After
	public void serverBack() {
		// Put back after every test, so a redirected server can't break the tests that follow.
		System.setProperty("app.server", server);
	}

	/** 李四 signed in, on 王医生's home, following him (109). */
	static SQActivityDoctorMain followedHome() {
		signIn("13800000002");
		SQActivityDoctorMain home = Robolectric.buildActivity(SQActivityDoctorMain.class,
				new Intent().putExtra("doctorIdx", "1").putExtra("doctorName", "王医生")).setup().get();
		while (shadowOf(home).getNextStartedActivity() != null) ;	// the sign-in's screens
		home.findViewById(R.id.tvGuanZhu).performClick();
		// The follow button's label turns to 关注取消 once the follow has gone through.
		waitUntil(() -> findText(home, "关注取消") != null);
		return home;
	}

	/** The papers list (医生信) of the home and the paper 致患者的一封信 opened from it. */
	static SQActivityWebBrowser openPaper(SQActivityDoctorMain home) {
		home.findViewById(R.id.lytLetter).performClick();
		SQActivityPaperList papers = open(home, SQActivityPaperList.class);
		waitUntil(() -> findText(papers, "致患者的一封信") != null);
		// The position is looked up by the item's title, so the click lands on the right row
		// wherever the paper sorts.
		papers.lvActual.performItemClick(null,
				position(papers.lvActual, p -> "致患者的一封信".equals(((ItemDoctorPaper) p).getTitle())), 0);
		return open(papers, SQActivityWebBrowser.class);
	}

	static void comment(SQActivityWebBrowser paper, String text) {
		((EditText) paper.findViewById(R.id.etComment)).setText(text);
		// Sends whatever the field holds, empty text included.
		paper.findViewById(R.id.tvFasong).performClick();
	}

	/** The list position of the comment commIdx, or -1. */
	static int row(SQActivityPaperEvaluation comments, String commIdx) {
		return position(comments.lvActual, c -> commIdx.equals(((ItemNewsEvaluateInfo) c).getEvalIdx()));
	}

	@Test
	public void papersAndNewsOfAFollowedDoctor() {
		SQActivityDoctorMain home = followedHome();
		home.findViewById(R.id.lytLetter).performClick();
		SQActivityPaperList papers = open(home, SQActivityPaperList.class);
		// The same list screen shows papers when reached through lytLetter and news when reached
		// through lytNews; the title tells them apart.
		assertEquals("学术论文", text(papers, R.id.tvTitle));
		waitUntil(() -> findText(papers, "致患者的一封信") != null);
		assertNotNull(findText(papers, "坚持治疗，定期复诊。"));

		home.findViewById(R.id.lytNews).performClick();
		SQActivityPaperList news = open(home, SQActivityPaperList.class);
		assertEquals("最近消息", text(news, R.id.tvTitle));
		waitUntil(() -> findText(news, "门诊时间调整") != null);
		assertNotNull(findText(news, "2023-11-15 06:13:20"));
		// The first data row comes after any header views, so its position equals the header
		// count.
		news.lvActual.performItemClick(null, news.lvActual.getHeaderViewsCount(), 0);
		Intent read = shadowOf(news).getNextStartedActivity();
		assertEquals(SQActivityWebBrowser.class.getName(), read.getComponent().getClassName());
		assertEquals("NEWS", read.getStringExtra("openType"));
		// The news id travels as a long, whereas the paper id is passed as a string.
		assertEquals(1L, read.getLongExtra("newsIdx", 0));
		SQActivityWebBrowser page = open(read, SQActivityWebBrowser.class);
		// News pages hide the comment bar, while papers show it.
		assertEquals(View.GONE, page.findViewById(R.id.lytBottom).getVisibility());
		// The page loads a detail URL built from the server base, the doctor id and the news id.
		assertEquals(server + "app/clientAPI/getDoctorNewsDetail?doctorIdx=1&newsIdx=1",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void readAPaperAndCommentOnIt() {
		SQActivityWebBrowser paper = openPaper(followedHome());
		assertEquals(server + "app/clientAPI/getDoctorPaperDetail?paperIdx=1",
				shadowOf((WebView) paper.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, paper.findViewById(R.id.lytBottom).getVisibility());
		comment(paper, "谢谢王医生的信");
		waitUntil(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The field is emptied after a successful send.
		assertEquals("", text(paper, R.id.etComment));
		// The comment is stored under user 2, the signed-in 李四, and paper 1.
		assertEquals("2", rowOf("paperComments", "commContent", "谢谢王医生的信").get("userIdx"));
		assertEquals("1", rowOf("paperComments", "commContent", "谢谢王医生的信").get("paperIdx"));
	}

	@Test
	public void commentsOfAPaperAndDeletingMine() {
		// Two comments on paper 1, one by user 1 and one by user 2, the signed-in user; only the
		// second may be deleted.
		add("paperComments", "commIdx", "9601", "paperIdx", "1", "commContent", "写得很清楚", "commDate", "2026-12-15 09:00:00",
				"userKind", "0", "userPhoto", "", "userPhone", "", "userIdx", "1", "userName", "张三", "doctorIdx", "");
		add("paperComments", "commIdx", "9602", "paperIdx", "1", "commContent", "我会按时复诊", "commDate", "2026-12-15 10:00:00",
				"userKind", "0", "userPhoto", "", "userPhone", "", "userIdx", "2", "userName", "李四", "doctorIdx", "");
		SQActivityWebBrowser paper = openPaper(followedHome());
		paper.findViewById(R.id.tvComment).performClick();
		SQActivityPaperEvaluation comments = open(paper, SQActivityPaperEvaluation.class);
		assertEquals("用户评论", text(comments, R.id.tvTitle));
		waitUntil(() -> findText(comments, "我会按时复诊") != null);	// the newest first

		Dialog before = ShadowDialog.getLatestDialog();
		// Tapping another user's comment opens no dialog.
		comments.lvActual.performItemClick(null, row(comments, "9601"), 0);
		assertSame(before, ShadowDialog.getLatestDialog());	// only one's own comment can be deleted

		comments.lvActual.performItemClick(null, row(comments, "9602"), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		waitUntil(() -> rowOf("paperComments", "commIdx", "9602") == null);
		// The list reloads after the delete; waiting for the other comment first makes the absence
		// check below run on the reloaded list.
		waitUntil(() -> findText(comments, "写得很清楚") != null);
		assertNull(findText(comments, "我会按时复诊"));
		assertNotNull(rowOf("paperComments", "commIdx", "9601"));
	}

	@Test
	public void emptyCommentSendsNothingAndAPaperWithoutCommentsSaysSo() {
		signIn("13800000002");
		SQActivityWebBrowser paper = Robolectric.buildActivity(SQActivityWebBrowser.class,
				new Intent().putExtra("paperIdx", "9701").putExtra("openType", "PAPER_DETAIL")).setup().get();
		// An empty comment must not reach the server, which the absent row at the end confirms.
		comment(paper, "");
		paper.findViewById(R.id.tvComment).performClick();
		SQActivityPaperEvaluation comments = open(paper, SQActivityPaperEvaluation.class);
		// Paper 9701 has no comments, so the empty-state layout shows and the list layout is
		// hidden.
		waitUntil(() -> comments.findViewById(R.id.lytPaperEvalNotFind).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, comments.findViewById(R.id.lytMain).getVisibility());
		assertNull(rowOf("paperComments", "paperIdx", "9701"));
	}

	@Test
	public void failedRequestsShowTheNetworkError() {
		SQActivityDoctorMain home = followedHome();
		// From here on, requests go to a local port where they fail.
		System.setProperty("app.server", "http://127.0.0.1:9/");
		home.findViewById(R.id.lytLetter).performClick();
		SQActivityPaperList papers = open(home, SQActivityPaperList.class);
		waitUntil(() -> "网络出错了需要被抢救".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idle();
		// The failed load leaves the list empty.
		assertEquals(0, papers.adapter.getCount());
		assertFalse(papers.isNetCall);	// a later pull asks again

		SQActivityWebBrowser paper = Robolectric.buildActivity(SQActivityWebBrowser.class,
				new Intent().putExtra("paperIdx", "1").putExtra("openType", "PAPER_DETAIL")).setup().get();
		// Clears the earlier toast, so the wait below needs a new one from the failed comment.
		ShadowToast.reset();
		comment(paper, "网络断了还能发吗");
		waitUntil(() -> "网络出错了需要被抢救".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(rowOf("paperComments", "commContent", "网络断了还能发吗"));
	}

	@Test
	public void sessionTakenOverClosesThePaperScreensAndSignsOut() {
		SQActivityDoctorMain home = followedHome();
		home.findViewById(R.id.lytLetter).performClick();
		SQActivityPaperList papers = open(home, SQActivityPaperList.class);
		waitUntil(() -> findText(papers, "致患者的一封信") != null);
		SQActivityWebBrowser paper = Robolectric.buildActivity(SQActivityWebBrowser.class,
				new Intent().putExtra("paperIdx", "1").putExtra("openType", "PAPER_DETAIL")).setup().get();
		// The server now sees another install for this phone, so the next request reports the
		// session taken.
		rowOf("users", "userPhone", "13800000002").put("installId", "another-phone");
		paper.findViewById(R.id.tvComment).performClick();
		SQActivityPaperEvaluation comments = open(paper, SQActivityPaperEvaluation.class);
		// Opening the comments makes the request that finds the session taken, and that closes
		// this screen.
		waitUntil(comments::isFinishing);
		assertTrue(ShadowToast.showedToast("您的帐号被别的用户用"));
		shadowOf(Looper.getMainLooper()).idle();	// the com.yisheng.otheruser_logined broadcast
		assertTrue(paper.isFinishing());
		assertTrue(papers.isFinishing());
		assertTrue(home.isFinishing());
		// Signing out empties both the session id and the stored login kind.
		assertEquals("", MyGlobal.getInstance().user.getSessionId());
		assertEquals("", UserItem.readHistory("pref_key_login_kind"));
	}
}
