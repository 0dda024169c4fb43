/*
 * Drives the Me tab's consultation screens against the test backend: it seeds four consultations
 * for one user, checks which appear in the current and history lists, and follows the chat, pay,
 * cancel and rate actions. Each action is verified through the Intent it starts or through the
 * backend's services and doctorComments tables. Rows are always found by serviceIdx, so the test
 * never relies on list order.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.calvatec.xkanjkan.fragments.FragmentMyCrntService;
import com.calvatec.xkanjkan.fragments.FragmentMyServiceHistory;
import com.calvatec.xkanjkan.fragments.FragmentSelf;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.item.ItemDoctorList;

import org.json.simple.JSONObject;
import org.junit.Test;

/** My consultations: current ones (chat, pay, cancel), history, a finished one's detail and rating it. */
public class MyServiceTest extends SignedInBase {

	/**
	 * Unwraps the pull-to-refresh wrapper to the plain ListView of a fragment; the fragment's view
	 * must already exist.
	 */
	static ListView list(android.support.v4.app.Fragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.lvBase)).getRefreshableView();
	}

	/** list position of the row of a service, or -1 */
	static int row(ListView l, long service) {
		// Rows that are not ItemDoctorList are skipped, so the index returned is an adapter
		// position usable with performItemClick.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof ItemDoctorList && ((ItemDoctorList) l.getAdapter().getItem(i)).getServiceIdx() == service)
				return i;
		return -1;
	}

	static JSONObject service(long id) {
		// Both ids are compared as strings, so a serviceIdx stored as a Long or as text matches;
		// null once the record is gone, which the cancel check relies on.
		return table("services").stream().filter(s -> String.valueOf(id).equals(String.valueOf(s.get("serviceIdx")))).findFirst().orElse(null);
	}

	@Test
	public void currentAndFinishedConsultationsChatPayCancelAndRate() {
		ActivityMainTabs tabs = startSignedIn("13800000002");
		long unpaid = ChatTest.consultation(2, 69, 0);
		long cancelled = ChatTest.consultation(2, 2, 0);
		long running = ChatTest.consultation(2, 73, 2);
		long finished = ChatTest.consultation(2, 68, 3);
		service(finished).put("conclusion", "湿疹，外用药膏");
		fragment(tabs, FragmentSelf.class).getView().findViewById(R.id.lytService).performClick();
		ActivityMyService mine = open(tabs, ActivityMyService.class);

		ListView current = list(fragment(mine, FragmentMyCrntService.class));
		waitUntil(() -> row(current, unpaid) >= 0 && row(current, running) >= 0 && row(current, cancelled) >= 0);
		// Only unfinished consultations belong under current; the finished one must be absent here
		// and show up in history instead.
		assertEquals(-1, row(current, finished));
		current.performItemClick(null, row(current, running), 0);
		Intent chat = next(mine);
		assertEquals(ActivityChatting.class.getName(), chat.getComponent().getClassName());
		assertEquals(running, chat.getLongExtra("serviceIdx", 0));

		// getView builds a fresh row view for the unpaid consultation, and its goPay button is
		// clicked inside that view.
		current.getAdapter().getView(row(current, unpaid), null, current).findViewById(R.id.goPay).performClick();
		Intent pay = next(mine);
		assertEquals(ActivitySellDoctor.class.getName(), pay.getComponent().getClassName());
		assertEquals(service(unpaid).get("orderSn"), pay.getStringExtra("orderSn"));

		current.getAdapter().getView(row(current, cancelled), null, current).findViewById(R.id.canclePay).performClick();
		// All three must hold together: the backend record deleted, its row dropped from the
		// refreshed list, and the unpaid row still present.
		waitUntil(() -> service(cancelled) == null && row(current, cancelled) == -1 && row(current, unpaid) >= 0);

		ListView history = list(fragment(mine, FragmentMyServiceHistory.class));
		waitUntil(() -> row(history, finished) >= 0);
		history.performItemClick(null, row(history, finished), 0);
		ActivityServiceHistoryDetail detail = open(mine, ActivityServiceHistoryDetail.class);
		waitUntil(() -> text(detail, R.id.doctorName).equals("赵医生"));
		assertEquals("湿疹，外用药膏", text(detail, R.id.resulIntro));
		assertEquals("评价", text(detail, R.id.doctorIsEvaluate));

		click(detail, R.id.judegTvLayout);
		ActivityDoctorEvaluation rate = open(detail, ActivityDoctorEvaluation.class);
		((RatingBar) rate.findViewById(R.id.start_bar)).setRating(4);
		click(rate, R.id.tv2);
		((EditText) rate.findViewById(R.id.content)).setText("医生很耐心");
		click(rate, R.id.tvOption);
		// The value goes through String.valueOf, so either 1 or "1" counts as rated.
		waitUntil(() -> "1".equals(String.valueOf(service(finished).get("isEvaluate"))));
		JSONObject comment = table("doctorComments").stream().filter(c -> String.valueOf(finished).equals(String.valueOf(c.get("serviceIdx")))).findFirst().get();
		assertEquals("4", comment.get("service"));
		assertEquals("医生很耐心", comment.get("content"));
		// Clicking tv2 chose the option whose text, liaoX2, is stored as the prescription field.
		assertEquals(rate.getString(R.string.liaoX2), comment.get("prescription"));

		// A fresh detail screen built from a copy of the old Intent reloads the record, showing
		// the rated state came from the backend.
		ActivityServiceHistoryDetail again = open(new Intent(detail.getIntent()), ActivityServiceHistoryDetail.class);
		waitUntil(() -> text(again, R.id.doctorIsEvaluate).equals("已评价"));
	}
}
