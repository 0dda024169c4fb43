/*
 * Covers a doctor's page, the doctor lists and the grade picker against the backend tables.
 * favoured() checks "collections" for a kind 10 row. graded() and listed() turn the doctor table
 * and a screen's list into sorted id lists, so the two compare regardless of order. The first test
 * adds six comments for doctor 73 and opens his page from the home tab. It checks the shortened
 * comment list, the price, favouring twice and the full comment list, then checks that doctor 68's
 * page shows only his own comments. The second loads the online, all-doctor, department and
 * symptom lists, favours a doctor from his intro, and opens a consultation's prescription page.
 * The third switches grades.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.calvatec.xkanjkan.fragments.FragmentMain;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.item.ItemDoctorEvaluateInfo;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A doctor's page with its comments and favourite, and the doctor lists. */
public class DoctorTest extends SignedInBase {

	/**
	 * Every field is compared as a string, so Long and String values stored in the collection row
	 * both match.
	 */
	static boolean favoured(long user, String doctor) {
		return table("collections").stream().anyMatch(c -> "10".equals(String.valueOf(c.get("kind")))
				&& doctor.equals(String.valueOf(c.get("idx"))) && String.valueOf(user).equals(String.valueOf(c.get("userIdx"))));
	}

	@Test
	public void featuredDoctorPageShowsHimHisCommentsAndIsFavouredAndUnfavouredThenTheNextDoctorHis() {
		// Six comments for doctor 73 are stored before sign-in, so they are there when his page
		// first loads.
		for (int i = 1; i <= 6; i++) {
			JSONObject c = new JSONObject();
			c.put("doctorIdx", 73L);
			c.put("content", "评价" + i);
			c.put("userName", "患者" + i);
			c.put("phone", "1390000000" + i);
			c.put("service", "5");
			c.put("prescription", "5");
			table("doctorComments").add(c);
		}
		ActivityMainTabs tabs = startSignedIn("13800000002");
		View home = fragment(tabs, FragmentMain.class).getView();
		// Clicking the doctor4 view on the home tab starts the page opened next, which is expected
		// to be doctor 73's.
		home.findViewById(R.id.doctor4).performClick();
		ActivityServiceIntro page = open(tabs, ActivityServiceIntro.class);
		waitUntil(() -> text(page, R.id.doctorName).equals("周医生"));
		ListView comments = (ListView) page.findViewById(R.id.doctorJudeListView);
		// The page lists only five of the six comments.
		waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 5);
		waitUntil(() -> text(page, R.id.payBtn).equals("问诊35.0 元"));

		// Each click flips the favourite, so the first adds the collection row with its toast and
		// the second removes it. The order of the checks depends on this.
		click(page, R.id.btnOption);
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(favoured(2, "73"));
		click(page, R.id.btnOption);
		waitUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(favoured(2, "73"));

		click(page, R.id.jump_more_judge);
		ActivityMoreJudeg all = open(page, ActivityMoreJudeg.class);
		ListView allList = ((PullToRefreshListView) all.findViewById(R.id.lvList)).getRefreshableView();
		// The full comment screen shows all six, counted without header and footer views.
		waitUntil(() -> allList.getAdapter().getCount() - allList.getHeaderViewsCount() - allList.getFooterViewsCount() == 6);

		// the next doctor's page shows his own comments only, none left by the page before, and their number
		JSONObject own = new JSONObject();
		// Added after doctor 73's page has loaded. The count includes rows for doctor 68 that were
		// already there.
		own.put("doctorIdx", 68L);
		own.put("content", "赵医生很耐心");
		table("doctorComments").add(own);
		long count = table("doctorComments").stream().filter(c -> "68".equals(String.valueOf(c.get("doctorIdx")))).count();
		home.findViewById(R.id.doctor1).performClick();
		ActivityServiceIntro next = open(tabs, ActivityServiceIntro.class);
		ListView nextComments = (ListView) next.findViewById(R.id.doctorJudeListView);
		waitUntil(() -> nextComments.getAdapter() != null);
		assertEquals(Math.min(count, 5), nextComments.getAdapter().getCount());
		// The comment just added must be first in the list.
		assertEquals("赵医生很耐心", ((ItemDoctorEvaluateInfo) nextComments.getAdapter().getItem(0)).getContent());
		assertEquals("评价(" + count + ")", text(next, R.id.judegTv));
	}

	@Test
	public void doctorListsLoadFromTheServerAndOpenTheDoctorsPage() {
		startSignedIn("13800000002");
		int doctors = table("doctors").size();

		ActivityOnlineDoctor online = Robolectric.buildActivity(ActivityOnlineDoctor.class).setup().get();
		// The online list loads at most ten doctors, so 12 doctors give 10 rows.
		waitUntil(() -> online.arrayMProduct.size() == Math.min(doctors, 10));
		online.lvActual.performItemClick(null, 1, 0);
		assertEquals(String.valueOf(online.arrayMProduct.get(0).getDoctorIdx()), StartTest.next(online).getStringExtra("doctorIdx"));

		ActivityAllDoctor all = Robolectric.buildActivity(ActivityAllDoctor.class).setup().get();
		waitUntil(() -> all.itemDoctorLists.size() == doctors);
		all.actualListView.performItemClick(null, 2, 0);
		assertEquals(String.valueOf(all.itemDoctorLists.get(1).getDoctorIdx()), StartTest.next(all).getStringExtra("doctorIdx"));

		// Only doctors whose department field is "sz" count for this department.
		long skin = table("doctors").stream().filter(d -> "sz".equals(d.get("doctorDepartmentInSkin"))).count();
		ActivityRommItem room = open(new Intent(RuntimeEnvironment.getApplication(), ActivityRommItem.class)
				.putExtra("item", "皮肤科").putExtra("tag", "sz"), ActivityRommItem.class);
		ListView roomDoctors = (ListView) room.findViewById(R.id.listView);
		GridView team = (GridView) room.findViewById(R.id.gridView);
		// The department page lists up to five of these doctors, one team item and at least one
		// symptom tag.
		waitUntil(() -> roomDoctors.getAdapter().getCount() == Math.min(skin, 5) && team.getAdapter() != null
				&& team.getAdapter().getCount() == 1 && ((ViewGroup) room.findViewById(R.id.textViewLayout)).getChildCount() >= 1);
		// The symptom tag tagged "0" opens the symptom page under the department name.
		room.findViewById(R.id.textViewLayout).findViewWithTag("0").performClick();
		ActivitySymptom symptom = open(room, ActivitySymptom.class);
		assertEquals("皮肤科", text(symptom, R.id.tvTitle));
		GridView recommended = (GridView) symptom.findViewById(R.id.gridView);
		waitUntil(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() == Math.min(skin, 5));

		ActivityDoctorIntro intro = open(new Intent(RuntimeEnvironment.getApplication(), ActivityDoctorIntro.class)
				.putExtra("doctorIdx", "2"), ActivityDoctorIntro.class);
		waitUntil(() -> text(intro, R.id.tvDoctorName).equals("陈医生"));
		click(intro, R.id.btnOption);
		// The favourite entry sits in the popup window the option button opens.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lytShoucang).performClick();
		waitUntil(() -> favoured(2, "2"));

		// the prescription page of a consultation (ActivityDoctorResult reads the chat's service)
		long service = ChatTest.consultation(2, 1, 3);
		// Sets the conclusion on the stored service row, which the result page is expected to
		// show.
		ChatTest.service(service).put("conclusion", "痤疮，注意清洁");
		// The result page takes its service from this static field of the chat screen, not from
		// its intent.
		ActivityChatting.SERVICEIDX = String.valueOf(service);
		ActivityDoctorResult result = open(new Intent(RuntimeEnvironment.getApplication(), ActivityDoctorResult.class), ActivityDoctorResult.class);
		// The hidden layout becomes visible once the consultation has loaded.
		waitUntil(() -> result.findViewById(R.id.hideLayout).getVisibility() == View.VISIBLE);
	}

	/** doctor numbers of one grade in the stand-in, as the list of ActivitySpeciallyAsk holds them */
	static java.util.List<String> graded(String level) {
		// Ids are sorted as strings, so "10" comes before "2". listed() sorts the same way, so
		// equal sets give equal lists.
		return table("doctors").stream().filter(d -> level.equals(d.get("level"))).map(d -> String.valueOf(d.get("doctorIdx"))).sorted().collect(java.util.stream.Collectors.toList());
	}

	static java.util.List<String> listed(ActivitySpeciallyAsk ask) {
		return ask.itemDate.stream().map(d -> String.valueOf(d.getDoctorIdx())).sorted().collect(java.util.stream.Collectors.toList());
	}

	@Test
	public void doctorsByGradeListTheGradePicked() {
		startSignedIn("13800000002");
		ActivitySpeciallyAsk ask = open(new Intent(RuntimeEnvironment.getApplication(), ActivitySpeciallyAsk.class)
				.putExtra("flag", "getFreeDoctors"), ActivitySpeciallyAsk.class);
		waitUntil(() -> !ask.itemDate.isEmpty() && listed(ask).equals(graded("free")));
		// The first child of the content area is the doctor list, visible from the start.
		assertEquals(View.VISIBLE, ((PullToRefreshListView) ((ViewGroup) ask.findViewById(R.id.speilsContent)).getChildAt(0)).getRefreshableView().getVisibility());

		ViewGroup tabs = (ViewGroup) ask.findViewById(R.id.speilsTabs);
		// The third child of the content area is the grade list, which the third tab shows.
		ListView grades = (ListView) ((ViewGroup) ask.findViewById(R.id.speilsContent)).getChildAt(2);
		tabs.getChildAt(2).performClick();
		assertEquals(View.VISIBLE, grades.getVisibility());
		// Position 2 is the top grade. Picking it loads those doctors, puts the grade name on the
		// tab and hides the grade list.
		grades.performItemClick(null, 2, 0);
		waitUntil(() -> listed(ask).equals(graded("best")));
		assertEquals("特级专家", ((android.widget.TextView) tabs.getChildAt(2)).getText().toString());
		assertEquals(View.GONE, grades.getVisibility());

		tabs.getChildAt(2).performClick();
		// The tab opens the grade list again, and position 1 picks the normal grade.
		grades.performItemClick(null, 1, 0);
		waitUntil(() -> listed(ask).equals(graded("normal")));
	}
}
