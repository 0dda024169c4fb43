/*
 * Exercises the share sheet and the share popup, with the system property "app.sharesdk.result"
 * choosing the outcome: success when unset, "error", or "cancel". Whether a share was reported is
 * measured by the size of the backend "shares" table before and after, and the outcome shown to
 * the user by the latest toast. @After clears the property so later tests get success again.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.calvatec.server.BackendServer;
import com.selrivo.MyGlobal;
import com.selrivo.UserItem;
import com.selrivo.view.MyPopView;
import com.star.item.ItemShare;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Sharing: the share sheet ActionSlideUpActivity (report 87 earns points) and MyPopView's share popup. */
public class ShareTest extends AppTest {

	@After
	public void shareAnswersAgain() {
		// Without this, an "error" or "cancel" set by one test would carry over into the next.
		System.clearProperty("app.sharesdk.result");
	}

	/**
	 * Signed in uses phone 13800000087; signed out uses a user with an empty index. Both open the
	 * sheet with the same title, content and url extras.
	 */
	private static ActionSlideUpActivity openSheet(boolean loggedIn) {
		if (loggedIn) {
			PointsExchangeTest.signIn("13800000087");
		} else {
			MyGlobal.getInstance().user = new UserItem();
			MyGlobal.getInstance().user.setUserIdx("");
		}
		Intent it = new Intent().putExtra("title", "春季养生").putExtra("content", "多喝水")
				.putExtra("url", "http://news.example/1");
		return Robolectric.buildActivity(ActionSlideUpActivity.class, it).setup().get();
	}

	private static int shares() {
		return BackendServer.get().table("shares").size();
	}

	@Test
	public void sharingToWechatReportsTheShareAndShowsThePointsEarned() {
		// The shares table is shared across tests, so counts are measured relative to the value at
		// the start.
		int before = shares();
		ActionSlideUpActivity sheet = openSheet(true);
		sheet.findViewById(R.id.lobtn_WeixinHaoyou).performClick();

		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享成功"));
		// A signed-in success is reported to the backend, and the toast shows the points the
		// backend returned.
		assertEquals("分享成功，您获得了2.0积分", ShadowToast.getTextOfLatestToast());
		List<JSONObject> rows = BackendServer.get().table("shares");
		assertEquals(before + 1, rows.size());
		assertEquals("share", rows.get(rows.size() - 1).get("modeType"));
		// The sheet closes itself a little after the share, so the looper is run for a second
		// before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(sheet.isFinishing());
	}

	@Test
	public void sinaShareAsksForTheUsersWordsFirst() {
		int before = shares();
		ActionSlideUpActivity sheet = openSheet(true);
		sheet.findViewById(R.id.lobtn_SinaWeibo).performClick();
		// Sina opens a dialog for the user's own words first; the share is reported only after OK.
		android.app.Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		((EditText) dlg.findViewById(R.id.etContent)).setText("推荐一下");
		dlg.findViewById(R.id.tvDlgOK).performClick();

		assertTrue(!dlg.isShowing());
		waitUntil(() -> shares() == before + 1);
	}

	@Test
	public void shareNotLoggedInFailedOrCancelledIsNotReported() {
		int before = shares();
		openSheet(false).findViewById(R.id.lobtn_QQ).performClick();
		// Signed out, a success shows a plain "分享成功" with no points and reports nothing.
		waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		System.setProperty("app.sharesdk.result", "error");
		openSheet(true).findViewById(R.id.lobtn_QZone).performClick();
		waitUntil(() -> "系统繁忙，分享失败。".equals(ShadowToast.getTextOfLatestToast()));

		System.setProperty("app.sharesdk.result", "cancel");
		// Toasts are reset so that null afterwards means the cancelled share showed no toast.
		ShadowToast.reset();
		ActionSlideUpActivity sheet = openSheet(true);
		sheet.findViewById(R.id.lobtn_WeixinYouquan).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(sheet.isFinishing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// Neither the signed-out, the failed nor the cancelled share added a row.
		assertEquals(before, shares());
	}

	@Test
	public void sharePopupSharesToThePlatformPickedAndTellsTheScreen() {
		ActivitySingleTouchImageView screen = Robolectric.buildActivity(ActivitySingleTouchImageView.class).setup().get();
		AtomicInteger done = new AtomicInteger();
		// Counts messages whose what equals 0x987, the message the popup sends its handler after a
		// successful share.
		Handler h = new Handler(Looper.getMainLooper(), msg -> {
			if (msg.what == 0x987) done.incrementAndGet();
			return true;
		});
		MyPopView pop = new MyPopView(screen, true, R.layout.my_share, h, null);
		ItemShare item = new ItemShare();
		item.setTitle("健康助手");
		item.setBody("在线问医生");
		item.setUrl("http://app.example/");
		item.setIcon("");
		View root = screen.getWindow().getDecorView();
		pop.showPopupWindow(root, item, Gravity.BOTTOM);
		assertTrue(pop.isShowing());

		pop.getContentView().findViewById(R.id.wechatAll).performClick();
		waitUntil(() -> done.get() == 1);

		System.setProperty("app.sharesdk.result", "error");
		pop.getContentView().findViewById(R.id.sina).performClick();
		// After a failed share, half a second passes with no message, so the count stays at 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, done.get());

		// "canlce" is the popup's cancel button id; clicking it dismisses the popup.
		pop.getContentView().findViewById(R.id.canlce).performClick();
		assertTrue(!pop.isShowing());
	}
}
