/*
 * Sends feedback from the Me tab and checks the last row of the feedbacks table against the text
 * and the user's index. For a signed-out user, an empty text is refused locally, and a filled one
 * ends in an error toast with no row added and the screen left open.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvatec.server.BackendServer;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Send feedback (ActivityFeedBack from the Me tab): request 89. */
public class FeedbackTest extends AppTest {

	/**
	 * The feedback item is on the Me tab, so that tab is selected first.
	 */
	static ActivityFeedBack openFromMeTab(ActivityMainTabs tabs) {
		tabs.findViewById(R.id.main_item3).performClick();
		tabs.findViewById(R.id.feedBack).performClick();
		Intent next = shadowOf(tabs).getNextStartedActivity();
		return Robolectric.buildActivity(ActivityFeedBack.class, next).setup().get();
	}

	@Test
	public void feedbackIsSent() {
		SignInAgainTest.signIn("13900000089");
		ActivityFeedBack feedback = openFromMeTab(MeTabTest.meTab());
		LoginTest.type(feedback, R.id.etFeedBack, "希望增加夜间模式");
		feedback.findViewById(R.id.tvOption).performClick();
		waitUntil(feedback::isFinishing);

		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		List<JSONObject> rows = BackendServer.get().table("feedbacks");
		// The table is shared with other tests, so the newest row is the one just sent.
		JSONObject last = rows.get(rows.size() - 1);
		assertEquals("希望增加夜间模式", last.get("content"));
		assertEquals(SignInAgainTest.row("userPhone", "13900000089").get("userIdx"), last.get("userIdx"));
	}

	@Test
	public void emptyTextOrSignedOutUserIsNotSent() {
		ActivityFeedBack feedback = openFromMeTab(SignInAgainTest.startSignedOut());
		feedback.findViewById(R.id.tvOption).performClick();
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());

		// Counting before the send lets an unchanged count prove nothing was stored.
		int before = BackendServer.get().table("feedbacks").size();
		LoginTest.type(feedback, R.id.etFeedBack, "匿名意见");
		feedback.findViewById(R.id.tvOption).performClick();
		// A signed-out send ends in this error toast, not in closing the screen.
		waitUntil(() -> "网络出错了需要被抢救".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(feedback.isFinishing());
		assertEquals(before, BackendServer.get().table("feedbacks").size());
	}
}
