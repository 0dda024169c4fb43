/*
 * Tests the home tab and the older home page using SignedInBase helpers. list unwraps a
 * pull-to-refresh list to its inner ListView, whose item positions count header views. rows counts
 * only data rows, so a test can wait until loaded data arrives. The first test follows one hot
 * article through like, favourite, comment and share, then reopens it from the full hot list to
 * check that the counts were stored. The second sets push fields on the app before ActivityMain
 * starts and checks that the push opens the chat and that the doctor list's header rows open
 * nothing.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calvatec.xkanjkan.fragments.FragmentMain;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.star.item.ItemBannerInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.widget.LoopViewPager;

/** The home tab (banners, featured doctors, hot articles, more) and an article's like, favourite, comment and share. */
public class HomeTest extends SignedInBase {

	static ListView list(View root) {
		// getRefreshableView gives the ListView inside the pull-to-refresh widget; clicks and
		// counts must go to it.
		return ((PullToRefreshListView) root.findViewById(R.id.lvList)).getRefreshableView();
	}

	static int rows(ListView l) {
		// Example: an adapter count of 5 with 1 header and 1 footer view gives 3 data rows.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	@Test
	public void homeListsThenAnArticleIsLikedFavouredCommentedAndShared() {
		ActivityMainTabs tabs = startSignedIn("13800000001");
		View home = fragment(tabs, FragmentMain.class).getView();
		LoopViewPager banners = (LoopViewPager) home.findViewById(R.id.vpNotices);
		ListView hot = list(home);
		// Banners and hot articles arrive from the backend, so the test waits for at least 2
		// banners and 3 hot rows.
		waitUntil(() -> banners.getAdapter().getCount() >= 2 && rows(hot) >= 3);

		// a tap on the header row (banners, doctors) opens no article; a featured doctor opens his page
		hot.performItemClick(null, 0, 0);
		home.findViewById(R.id.doctor1).performClick();
		assertEquals("68", StartTest.next(tabs).getStringExtra("doctorIdx"));

		// the first hot row opens its article
		hot.performItemClick(null, hot.getHeaderViewsCount(), 0);
		// Position getHeaderViewsCount() is the first data row, just below the header with banners
		// and doctors.
		Intent intent = StartTest.next(tabs);
		// The article is kept so the same item can be found again later in the full hot list by
		// articleIdx.
		ItemBannerInfo article = (ItemBannerInfo) intent.getSerializableExtra("data");
		ActivityGeneralDetail detail = open(intent, ActivityGeneralDetail.class);
		// The counts are read before any action, so each later wait can expect exactly one more.
		long likes = Long.parseLong(text(detail, R.id.tv_zanCount));
		long favs = Long.parseLong(text(detail, R.id.tv_likeCount));
		long talks = Long.parseLong(text(detail, R.id.tv_talkCount));

		click(detail, R.id.isLikeLayout);
		waitUntil(() -> text(detail, R.id.tv_zanCount).equals(String.valueOf(likes + 1)));
		click(detail, R.id.isFavlLayout);
		waitUntil(() -> text(detail, R.id.tv_likeCount).equals(String.valueOf(favs + 1)));
		shadowOf(detail).setCurrentFocus(detail.findViewById(R.id.inputEdit)); // Robolectric keeps no focus of its own
		click(detail, R.id.content);
		((EditText) detail.findViewById(R.id.inputEdit)).setText("写得很好");
		click(detail, R.id.btnSend);
		// The talk count rises once the comment is stored.
		waitUntil(() -> text(detail, R.id.tv_talkCount).equals(String.valueOf(talks + 1)));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		click(detail, R.id.btnOption);
		// The share menu is a popup window, waited for until it exists and is showing.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// "more" opens the full hot list; the stand-in's counts now include the like, favourite and comment
		home.findViewById(R.id.moreLayout).performClick();
		// The hot list is started through the tabs activity that hosts the home fragment, so it is
		// fetched from tabs.
		ActivityHotList more = open(tabs, ActivityHotList.class);
		waitUntil(() -> more.allHotItemsList.size() >= 3);
		// get() throws if the liked article is not in the full list.
		ItemBannerInfo stored = more.allHotItemsList.stream().filter(a -> a.getArticleIdx() == article.getArticleIdx()).findFirst().get();
		// Offset by 1 for the single header above the data rows of m_hotlist.
		more.m_hotlist.getRefreshableView().performItemClick(null, 1 + more.allHotItemsList.indexOf(stored), 0);
		ActivityGeneralDetail again = open(more, ActivityGeneralDetail.class);
		// A fresh detail screen shows the raised counts, so the like, favourite and comment were
		// stored, not only shown.
		assertEquals(String.valueOf(likes + 1), text(again, R.id.tv_zanCount));
		assertEquals(String.valueOf(favs + 1), text(again, R.id.tv_likeCount));
		assertEquals(String.valueOf(talks + 1), text(again, R.id.tv_talkCount));
		assertTrue(table("articleComments").stream().anyMatch(c -> "写得很好".equals(c.get("content"))));
	}

	@Test
	public void oldHomeShowsBannersAndDoctorsAndRoutesAChatPush() {
		startSignedIn("13800000001");
		long service = ChatTest.consultation(1, 1, 2);
		// The push fields are set before ActivityMain is opened so that it routes the push on
		// creation.
		app().PUSH_TYPE = "100";
		app().chat_doctorIdx = "1";
		app().chat_wenIdx = String.valueOf(service);
		ActivityMain main = open(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class), ActivityMain.class);
		Intent chat = next(main);
		assertEquals(ActivityChatting.class.getName(), chat.getComponent().getClassName());
		// PUSH_TYPE is cleared once routed, so the same push is not handled again.
		assertEquals("", app().PUSH_TYPE);
		ActivityChatting chatting = open(chat, ActivityChatting.class);
		assertEquals(service, chatting.serviceIdx);

		// onlineStatus is compared as a string, so both 1 and "1" count as online.
		long online = table("doctors").stream().filter(d -> "1".equals(String.valueOf(d.get("onlineStatus")))).count();
		LoopViewPager banners = (LoopViewPager) main.findViewById(R.id.vpNotices);
		// The doctor list holds only online doctors, so its size must reach the count of online
		// rows.
		waitUntil(() -> banners.getAdapter().getCount() >= 2 && main.arrayMProduct.size() == online);
		ListView doctors = list(main.getWindow().getDecorView());
		// a tap on the banner header above the doctors opens no doctor
		doctors.performItemClick(null, 1, 0);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		// Positions 0 and 1 come before the doctors; position 2 is arrayMProduct's first entry.
		doctors.performItemClick(null, 2, 0);
		assertEquals(String.valueOf(main.arrayMProduct.get(0).getDoctorIdx()), next(main).getStringExtra("doctorIdx"));
	}
}
