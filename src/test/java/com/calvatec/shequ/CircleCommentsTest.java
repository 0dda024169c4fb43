/*
 * Tests the friends circle against the in-test BackendServer. The cover photo goes through a
 * gallery pick, CropImage and an upload, and the fetched file must match the crop in size. The
 * user's own posts page and a friend's page differ in title, options and cover dialog. A post's
 * comments open from the circle, load ten at a time with more on pull up, and a comment written
 * there reaches the circle. talk() and comment() add rows straight to the store's tables. Talk ids
 * begin with 92 so that the @After hook can drop them.
 */
package com.calvatec.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvatec.server.BackendServer;
import com.calvatec.xkanjkan.EditProfileTest;
import com.calvatec.xkanjkan.MedicalRecordsTest;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.crop.CropImage;
import com.star.item.TalkItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The circle's cover photo (picked, cropped, uploaded to OSS), a user's own posts page, and one post's
 * comments (148) listed. */
public class CircleCommentsTest extends ShequBase {

	/**
	 * Every comment has the same author (user 2) and the same time; only its id, post and text
	 * vary.
	 */
	static void comment(String commIdx, String talkIdx, String content) {
		add("talkComments", "commIdx", commIdx, "talkFriendIdx", talkIdx, "commContent", content, "commTime", "2026-12-02 09:00:00",
				"userIdx", "2", "userName", "老王", "parentIdx", "0", "parentUserIdx", "0", "parentUserName", "");
	}

	/**
	 * Adds a post with no image and no praises; callers pick ids starting with "92" so that
	 * removeTheseTalks clears them.
	 */
	static void talk(String talkIdx, String writerIdx, String writerName, String content) {
		add("friendTalks", "talkFriendIdx", talkIdx, "writerIdx", writerIdx, "writerName", writerName, "talkContent", content,
				"talkImage", "", "talkPraiseList", "", "talkTime", "2026-12-03 08:00:00", "talkType", "0", "other", "");
	}

	/** The circle of the signed-in user once it shows (and so keeps locally) the post with the given text. */
	static SQTabPengyouQuan circleShowing(String text) {
		// The circle loads its posts by itself after setup. Waiting on one text, rather than a
		// count, keeps other posts in the store from mattering.
		SQTabPengyouQuan circle = Robolectric.buildActivity(SQTabPengyouQuan.class).setup().get();
		waitUntil(() -> findText(circle, text) != null);
		return circle;
	}

	@After
	public void removeTheseTalks() {	// other tests' circles list the store's talks
		// Only talks with ids beginning "92" are removed; the talkComments rows these tests add
		// are left in place.
		BackendServer.get().table("friendTalks").removeIf(t -> String.valueOf(t.get("talkFriendIdx")).startsWith("92"));
	}

	static SQActivityShuoPinglun comments(String talkIdx) {
		return Robolectric.buildActivity(SQActivityShuoPinglun.class, new Intent().putExtra("talkIdx", talkIdx)).setup().get();
	}

	/** Number of comments the comments screen lists. */
	static int listed(SQActivityShuoPinglun screen) {
		// The adapter is a HeaderViewListAdapter, so the count is taken from the adapter it wraps,
		// which leaves the header rows out.
		ListView lv = ((PullToRefreshListView) screen.findViewById(R.id.lvList)).getRefreshableView();
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void changeTheCoverPhoto() throws Exception {
		signIn("13800000001");
		SQTabMain home = Robolectric.buildActivity(SQTabMain.class).setup().get();
		SQTabPengyouQuan circle = Robolectric.buildActivity(SQTabPengyouQuan.class).setup().get();
		shadowOf(circle).setParent(home);	// a tab of the community home
		circle.findViewById(R.id.loMyTupian).performClick();
		// The cover dialog's lobtn_Image button is what leads to the ACTION_PICK intent checked
		// next.
		ShadowDialog.getLatestDialog().findViewById(R.id.lobtn_Image).performClick();
		Intent pick = shadowOf(circle).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(circle).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MedicalRecordsTest.picture()));

		ShadowActivity.IntentForResult crop = shadowOf(circle).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		// performClick returns true only when a click listener ran, so the wait retries until the
		// save tap is taken and the cropper is finishing.
		waitUntil(() -> cropper.findViewById(R.id.crop_save).performClick() && cropper.isFinishing());
		// Hands the cropper's result code and intent back to the circle, as if the crop activity
		// had returned.
		shadowOf(circle).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		File cropped = new File(shadowOf(cropper).getResultIntent().getStringExtra("image-path"));
		// The cover goes to a fixed path under user1, the signed-in account, so the test can fetch
		// it without asking the app for the URL.
		String cover = MyBaseActivity.ALIYUN_MYPHOTO_PREFIX + "group0/user1/background.png";
		waitUntil(() -> EditProfileTest.fetch(cover).length == cropped.length());
	}

	@Test
	public void ownPostsPageListsOnlyTheUsersPosts() {
		signIn("13800000001");
		friends(1, 2);
		talk("9211", "1", "张三", "早睡早起");
		talk("9212", "2", "老王", "钓鱼去了");
		SQTabPengyouQuan circle = circleShowing("钓鱼去了");
		// The user's own post is waited for separately, since it may show later than the friend's.
		waitUntil(() -> findText(circle, "早睡早起") != null);

		// Tapping the name area starts the signed-in user's own page, with no member extras in the
		// intent.
		circle.findViewById(R.id.lytNameArea).performClick();
		Intent own = shadowOf(circle).getNextStartedActivity();
		assertEquals(SQActivityIndividualShuo.class.getName(), own.getComponent().getClassName());
		SQActivityIndividualShuo page = Robolectric.buildActivity(SQActivityIndividualShuo.class, own).setup().get();
		assertEquals("我的说", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
		assertTrue(findText(page, "早睡早起") != null);
		// The friend's post, though it shows in the circle, is left off this page.
		assertTrue(findText(page, "钓鱼去了") == null);
	}

	@Test
	public void friendsPageHasNoCoverChoice() {
		signIn("13800000001");
		Intent it = new Intent().putExtra("memberIdx", "2").putExtra("memberName", "老王");
		SQActivityIndividualShuo page = Robolectric.buildActivity(SQActivityIndividualShuo.class, it).setup().get();
		assertEquals("老王的说", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
		// On another member's page btnOption is hidden, and tapping the cover opens no dialog.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.btnOption).getVisibility());
		page.findViewById(R.id.loMyTupian).performClick();
		assertTrue(ShadowDialog.getLatestDialog() == null);
	}

	@Test
	public void commentsOfAPostAreListed() {
		signIn("13800000001");
		friends(1, 2);
		talk("9201", "2", "老王", "膝盖疼");
		comment("9301", "9201", "多喝水");
		comment("9302", "9201", "早点休息");
		SQTabPengyouQuan circle = circleShowing("膝盖疼");
		// tapping the post (below the list's two header rows) opens its comments
		java.util.List<TalkItem> posts = ReflectionHelpers.getField(circle, "arrayTalkList");
		// Scans the circle's own post list for 9201, because other tests' posts may sit in front
		// of it.
		int at = 0;
		while (!"9201".equals(posts.get(at).talkIdx)) at++;
		((PullToRefreshListView) circle.findViewById(R.id.lvList)).getRefreshableView().performItemClick(null, at + 2, 0);
		org.robolectric.android.controller.ActivityController<SQActivityShuoPinglun> opened =
				Robolectric.buildActivity(SQActivityShuoPinglun.class, shadowOf(circle).getNextStartedActivity()).setup();
		SQActivityShuoPinglun screen = opened.get();
		assertTrue(findText(screen, "膝盖疼") != null);
		waitUntil(() -> findText(screen, "早点休息") != null);
		assertTrue(findText(screen, "多喝水") != null);

		// a comment written here shows in the circle too
		((android.widget.EditText) screen.findViewById(R.id.etContent)).setText("热敷一下");
		screen.findViewById(R.id.btnSend).performClick();
		// The check runs on the circle that was already open, so the new comment must reach it
		// without the circle being reopened.
		waitUntil(() -> FriendsCircleTest.commented(circle, "9201", "热敷一下"));

		// closed, the screen hears no more of the circle's broadcasts
		opened.destroy();
		assertFalse(shadowOf(screen.getApplication()).getReceiversForIntent(new Intent("com.yisheng.new.comment.pengyouquan"))
				.contains(ReflectionHelpers.getField(screen, "myReceiver")));
	}

	@Test
	public void moreCommentsOnPullUpAndSessionTakenOver() {
		signIn("13800000001");
		friends(1, 2);
		talk("9202", "2", "老王", "今天体检");
		// Twelve comments, 9310 to 9321, which is two more than the first page holds.
		for (int i = 0; i < 12; i++) comment(String.valueOf(9310 + i), "9202", "第" + i + "条");
		circleShowing("今天体检");
		SQActivityShuoPinglun screen = comments("9202");
		// The first load shows 10 of the 12; the pull up that follows must bring in the other 2.
		waitUntil(() -> listed(screen) == 10);
		// a pull up on the list (its listener, as the list's touch handling calls it)
		PullToRefreshListView lv = (PullToRefreshListView) screen.findViewById(R.id.lvList);
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(lv, "mOnRefreshListener2").onPullUpToRefresh(lv);
		waitUntil(() -> listed(screen) == 12);

		// A different installId on the user row makes the next request look as if it came from
		// another device.
		rowOf("users", "userPhone", "13800000001").put("installId", "another-phone");
		SQActivityShuoPinglun again = comments("9202");
		waitUntil(() -> "您的帐号被别的用户用".equals(ShadowToast.getTextOfLatestToast()));
		// The new screen lists nothing, and the app broadcasts com.yisheng.otheruser_logined.
		assertEquals(0, listed(again));
		assertTrue(shadowOf(again.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.yisheng.otheruser_logined".equals(i.getAction())));
	}
}
