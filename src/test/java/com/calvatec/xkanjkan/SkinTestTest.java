/*
 * Walks the skin self-test from the main tabs' second tab through eight question pages, an
 * optional photo and the result screen, then on to the doctor list. The answers build up in the
 * static MyGlobal.QUESTION, which the result screen sends to the backend together with the
 * uploaded image key; the test reads that submission back from the "skinTests" table. Other checks
 * cover going on without a photo, a multi-select page with nothing checked, an empty answer
 * string, and a signed-out user.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calvatec.server.BackendServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.MyGlobal;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Skin self-test: tab 2 → eight question pages → photos (OSS) → the result the stand-in computes from the answers (25) → all doctors (77). */
public class SkinTestTest extends AppTest {

	/** Answers the eight pages: the first option of each (it starts checked), or the option given for a page. */
	static ActivityCePifuLast answer(ActivityCePifuStep page, int pageOfB) {
		// Pages 0–6 each start the next step page; page 7's Next starts ActivityCePifuLast, which
		// is opened after the loop.
		for (int i = 0; i < 8; i++) {
			ListView options = (ListView) page.findViewById(R.id.lvMy_Base);
			// Clicks position 1 (the second option) on the chosen page only; pageOfB -1 leaves
			// every page on its first option.
			if (i == pageOfB) options.performItemClick(null, 1, 1);
			page.findViewById(R.id.btnNext).performClick();
			if (i < 7) page = SignedInBase.open(page, ActivityCePifuStep.class);
		}
		return SignedInBase.open(page, ActivityCePifuLast.class);
	}

	@Test
	public void answersAndPhotoGiveTheResultAndItsDoctors() throws Exception {
		SignInAgainTest.signIn("13800000002");
		ActivityMainTabs tabs = Robolectric.buildActivity(ActivityMainTabs.class).setup().get();
		tabs.findViewById(R.id.main_item2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tabs.findViewById(R.id.btnNext).performClick();
		ActivityCePifuStep first = SignedInBase.open(tabs, ActivityCePifuStep.class);
		assertEquals("(1/8)", SignedInBase.text(first, R.id.proTv));

		// pageOfB 2 changes the third page, so the answer string reads "3B" and every other page
		// reads "A"; trim removes the trailing space.
		ActivityCePifuLast last = answer(first, 2);
		assertEquals("1A 2A 3B 4A 5A 6A 7A 8A", MyGlobal.QUESTION.trim());
		last.findViewById(R.id.tvCamera).performClick();
		// The camera text opens a popup, and its picture entry starts a pick for result.
		last.morePopWindow.getContentView().findViewById(R.id.pictLayout).performClick();
		Intent pick = shadowOf(last).getNextStartedActivityForResult().intent;
		// The next plain started intent is taken off here, so the wait after OK is met by the
		// screen that OK starts.
		shadowOf(last).getNextStartedActivity();
		shadowOf(last).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MedicalRecordsTest.picture()));
		last.findViewById(R.id.btnOKKSW).performClick();
		waitUntil(() -> shadowOf(last).peekNextStartedActivity() != null);
		ActivityCePifuResult result = SignedInBase.open(last, ActivityCePifuResult.class);

		// The first result section becomes visible only once the backend's result has arrived.
		waitUntil(() -> result.findViewById(R.id.contentLayout1).getVisibility() == View.VISIBLE);
		assertEquals("痤疮", SignedInBase.text(result, R.id.symptom1));
		assertEquals("注意清洁，少吃辛辣", SignedInBase.text(result, R.id.content1));
		List<JSONObject> tests = BackendServer.get().table("skinTests");
		JSONObject sent = tests.get(tests.size() - 1);
		assertEquals("1A 2A 3B 4A 5A 6A 7A 8A", sent.get("question"));
		// Images holds the uploaded object key, "2/" followed by hex digits and dashes and ".png".
		assertTrue((String) sent.get("Images"), ((String) sent.get("Images")).matches("2/[-0-9a-f]+\\.png"));

		result.findViewById(R.id.talkDocotor).performClick();
		ActivityAllDoctor doctors = SignedInBase.open(result, ActivityAllDoctor.class);
		ListView lv = ((PullToRefreshListView) doctors.findViewById(R.id.listView)).getRefreshableView();
		// The doctor list loads asynchronously; once it has entries, the no-data view stays
		// hidden.
		waitUntil(() -> doctors.itemDoctorLists.size() > 0);
		assertEquals(View.GONE, doctors.findViewById(R.id.viewNoData).getVisibility());
		assertTrue(lv.getAdapter().getCount() > 0);
	}

	@Test
	public void withoutPhotoOrAnswersOrLogin() {
		SignInAgainTest.signIn("13800000002");
		// no photo: the chooser offers to go on without one
		ActivityCePifuLast last = answer(Robolectric.buildActivity(ActivityCePifuStep.class).setup().get(), -1);
		last.findViewById(R.id.btnOKKSW).performClick();
		// Without a photo, OK offers this choice to go on, and the test then sends an empty Images
		// value.
		last.morePopWindow.getContentView().findViewById(R.id.no_load_Layout).performClick();
		ActivityCePifuResult result = SignedInBase.open(last, ActivityCePifuResult.class);
		waitUntil(() -> result.findViewById(R.id.testLayout).getVisibility() == View.VISIBLE);
		JSONObject sent = BackendServer.get().table("skinTests").get(BackendServer.get().table("skinTests").size() - 1);
		assertEquals("", sent.get("Images"));

		// a multi-select page with nothing checked does not go on
		ActivityCePifuStep second = Robolectric.buildActivity(ActivityCePifuStep.class, new Intent().putExtra("pageIndex", 1)).setup().get();
		((ListView) second.findViewById(R.id.lvMy_Base)).performItemClick(null, 0, 0);
		// The first option starts checked and was just clicked off, so nothing is checked, and
		// Next shows a toast and starts no screen.
		second.findViewById(R.id.btnNext).performClick();
		assertEquals("请选择选项", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(second).getNextStartedActivity());

		// the result screen without answers sends nothing and closes
		MyGlobal.QUESTION = "";
		// With QUESTION empty, the result screen refuses to send, shows an error toast and closes
		// itself.
		ActivityCePifuResult empty = Robolectric.buildActivity(ActivityCePifuResult.class, new Intent().putExtra("Images", "")).setup().get();
		assertEquals("选项出错 请重试", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());

		// signed out, the tab's Next opens the login
		MyGlobal.getInstance().user.recycle();
		ActivityMainTabs tabs = Robolectric.buildActivity(ActivityMainTabs.class).setup().get();
		tabs.findViewById(R.id.main_item2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tabs.findViewById(R.id.btnNext).performClick();
		// recycle() cleared the user, so Next on the tab opens the login screen rather than the
		// first question page.
		assertEquals(ActivityDenglu.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}
}
