/*
 * Tests the forum screen RDActivityMain and the forum management screen RDLuntanManage against the
 * server's talks, forumComments and collections tables and the local tb_forum table reached
 * through MyGlobal.dbAdp. talk() seeds a post, titles() reads the post titles now in the forum
 * list, and row() climbs from a text view to its li_Frame row. tab() finds a management fragment
 * by class, and pullUp() calls the list's pull-up listener through reflection. The tests cover
 * paging from local storage, the hot tab, deleting one's own post, and the reply and favourite
 * tabs.
 */
package com.calvatec.xkanjkan;

import static com.calvatec.xkanjkan.ForumTest.findText;
import static com.calvatec.xkanjkan.ForumTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.calvatec.server.BackendServer;
import com.calvatec.xkanjkan.fragments.FragmentLuntanFabiao;
import com.calvatec.xkanjkan.fragments.FragmentLuntanFavorite;
import com.calvatec.xkanjkan.fragments.FragmentLuntanHuifu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.MyGlobal;
import com.star.item.GuanzuDoctorTalkItem;
import com.star.item.ItemBannerInfo;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The forum tab of RDActivityMain (11, kept in the local tb_forum table; deleting my post, 13), its hot tab (12),
 * and the 回复 / 收藏 tabs of 论坛管理 (50, 49; deleting from 收藏). */
public class ForumTabsTest extends AppTest {

	/**
	 * The name follows the writer: 1 gives "张三", any other "李四"; the time is now, with empty
	 * praise and favour lists.
	 */
	static void talk(long idx, long writer, String title) {
		JSONObject t = new JSONObject();
		t.put("talkIdx", idx); t.put("writerIdx", writer); t.put("writerSex", 0L); t.put("writerName", writer == 1 ? "张三" : "李四");
		t.put("writerFlag", 0L); t.put("title", title); t.put("content", title + "的内容"); t.put("image", "");
		t.put("time", System.currentTimeMillis()); t.put("praiseList", ""); t.put("favorList", "");
		BackendServer.get().table("talks").add(t);
	}

	/**
	 * Items that are not posts, such as headers, are skipped.
	 */
	static List<String> titles(RDActivityMain forum) {
		ListView list = ((PullToRefreshListView) forum.findViewById(R.id.lvList1)).getRefreshableView();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof GuanzuDoctorTalkItem)
				out.add(((GuanzuDoctorTalkItem) list.getAdapter().getItem(i)).getTitle());
		return out;
	}

	/** What lifting the finger after pulling up the list's end does. */
	@SuppressWarnings("unchecked")
	static void pullUp(View list) throws Exception {
		// Reads the private listener field of PullToRefreshBase; the view passed must be a
		// PullToRefreshBase with an OnRefreshListener2 set, or the cast fails or a
		// NullPointerException follows.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh((PullToRefreshBase<ListView>) list);
	}

	static View row(View in, String text) {
		// A null from findText, or climbing past the root without meeting li_Frame, throws.
		View row = findText(in, text);
		while (row.getId() != R.id.li_Frame) row = (View) row.getParent();
		return row;
	}

	static <T extends Fragment> T tab(RDLuntanManage manage, Class<T> cls) {
		// Returns the first attached fragment of the class and fails with AssertionError when the
		// pager has not created it.
		for (Fragment f : manage.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f)) return cls.cast(f);
		throw new AssertionError("no " + cls.getSimpleName());
	}

	@Test
	public void forumPostsAreKeptLocallyAndPagedFromThere() throws Exception {
		SignInAgainTest.signIn("13800000001");
		// above every stored post: each start asks the server only for posts above the newest one kept locally
		long base = 1000 + BackendServer.get().table("talks").stream().mapToLong(t -> Long.parseLong(String.valueOf(t.get("talkIdx")))).max().getAsLong();
		for (long i = 1; i <= 12; i++) talk(base + i, 2, "帖子" + i);
		ActivityController<RDActivityMain> first = Robolectric.buildActivity(RDActivityMain.class).setup();
		waitUntil(() -> titles(first.get()).contains("帖子1"));
		// Newest first, so 帖子12 heads the list.
		assertEquals("帖子12", titles(first.get()).get(0));
		// an empty tb_forum at the start shows no made-up posts
		assertTrue(!titles(first.get()).contains("阿萨德发射点发"));
		// The first screen is torn down fully before the second start.
		first.pause().stop().destroy();

		// the next time: the newest ten from tb_forum, and from the server only what is newer than them
		talk(base + 13, 2, "帖子13");
		RDActivityMain forum = Robolectric.buildActivity(RDActivityMain.class).setup().get();
		waitUntil(() -> titles(forum).contains("帖子13"));
		assertEquals("帖子13", titles(forum).get(0));
		// Of 12 stored posts, the ten newest are 帖子3 to 帖子12, plus 帖子13 from the server, so 帖子2 is
		// missing until the pull-up. The pull-up is checked with no wait, since the next page
		// comes from tb_forum, and 帖子13 must not repeat.
		assertTrue(titles(forum).contains("帖子3"));
		assertTrue(!titles(forum).contains("帖子2"));
		pullUp(forum.findViewById(R.id.lvList1));
		assertTrue(titles(forum).contains("帖子1"));
		assertEquals(1, titles(forum).stream().filter("帖子13"::equals).count());
	}

	@Test
	public void hotTabListsHotArticlesAndOpensOne() {
		SignInAgainTest.signIn("13800000001");
		RDActivityMain forum = Robolectric.buildActivity(RDActivityMain.class).setup().get();
		forum.findViewById(R.id.tvHotSpot).performClick();
		assertEquals(View.VISIBLE, forum.findViewById(R.id.lytHot).getVisibility());
		// The hot tab hides the option button.
		assertEquals(View.INVISIBLE, forum.findViewById(R.id.btnOption).getVisibility());
		waitUntil(() -> findText(forum, "春季皮肤护理要点") != null);

		ListView hot = ((PullToRefreshListView) forum.findViewById(R.id.lvList2)).getRefreshableView();
		View row = findText(forum, "春季皮肤护理要点");
		// Converts the row to its adapter position; the child index is that position minus the
		// first visible one.
		int pos = hot.getPositionForView(row);
		hot.performItemClick(hot.getChildAt(pos - hot.getFirstVisiblePosition()), pos, 0);
		Intent open = shadowOf(forum).getNextStartedActivity();
		assertEquals(ActivityGeneralDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(1, ((ItemBannerInfo) open.getSerializableExtra("data")).getArticleIdx());
		// Builds the detail from the intent to check that it starts with it.
		Robolectric.buildActivity(ActivityGeneralDetail.class, open).setup();
	}

	@Test
	public void deletingMyPostFromTheForumTab() {
		SignInAgainTest.signIn("13800000001");
		// Written by user 1; a long press on its row asks for confirmation before deleting.
		talk(990101, 1, "我的旧帖");
		RDActivityMain forum = Robolectric.buildActivity(RDActivityMain.class).setup().get();
		waitUntil(() -> findText(forum, "我的旧帖") != null);
		row(forum.getWindow().getDecorView(), "我的旧帖").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The post must be gone from the server, the list and tb_forum alike.
		assertNull(rowOf("talks", "talkIdx", 990101));
		assertTrue(!titles(forum).contains("我的旧帖"));
		android.database.Cursor c = MyGlobal.getInstance().dbAdp.execQuery("SELECT * FROM tb_forum WHERE fd_forumIdx=990101");
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void myRepliesAndFavouritesInForumManagement() {
		SignInAgainTest.signIn("13800000001");
		talk(990201, 2, "李四的提问");
		JSONObject comm = new JSONObject();
		// A reply by user 1 to post 990201 by user 2; post 990203 is user 1's own and also saved
		// as a favourite.
		comm.put("commIdx", "990202"); comm.put("talkIdx", "990201"); comm.put("content", "我来回答"); comm.put("level", "1");
		comm.put("time", String.valueOf(System.currentTimeMillis())); comm.put("userFlag", "0"); comm.put("userIdx", "1");
		comm.put("userName", "张三"); comm.put("userSex", "0");
		BackendServer.get().table("forumComments").add(comm);
		talk(990203, 1, "我收藏的帖子");
		JSONObject fav = new JSONObject();
		fav.put("userIdx", 1L); fav.put("kind", "talk"); fav.put("idx", "990203");
		BackendServer.get().table("collections").add(fav);

		RDLuntanManage manage = Robolectric.buildActivity(RDLuntanManage.class).setup().get();
		View replies = tab(manage, FragmentLuntanHuifu.class).getView();
		waitUntil(() -> findText(replies, "原帖: 李四的提问") != null);
		// A long press on a reply to another user's post must open no new dialog, checked by
		// identity against the latest one before.
		android.app.Dialog waiting = ShadowDialog.getLatestDialog();
		row(replies, "原帖: 李四的提问").performLongClick();	// not my post: nothing to delete
		assertTrue(waiting == ShadowDialog.getLatestDialog());
		row(replies, "原帖: 李四的提问").performClick();
		assertEquals("990201", shadowOf(manage).getNextStartedActivity().getStringExtra("talkIdx"));

		((ViewPager) manage.findViewById(R.id.pagerTender)).setCurrentItem(2, false);
		View favourites = tab(manage, FragmentLuntanFavorite.class).getView();
		View posts = tab(manage, FragmentLuntanFabiao.class).getView();
		waitUntil(() -> findText(favourites, "我收藏的帖子") != null && findText(posts, "我收藏的帖子") != null);
		row(favourites, "我收藏的帖子").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		// The favourites delete toast ends in a period, unlike the forum tab's.
		waitUntil(() -> "删除成功.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(rowOf("talks", "talkIdx", 990203));
		// Idling the looper lets the delete broadcast reach both tabs before they are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(findText(favourites, "我收藏的帖子"));
		assertNull(findText(posts, "我收藏的帖子"));	// the delete broadcast reaches the 发表 tab too
	}
}
