/*
 * Tests publishing: a remedy with a gallery photo posted from the hot-spot screen, the validation
 * order of the publish form, the letter and rules entries of the intro screen, and the listing of
 * a user's own articles and income. Published and seeded rows are read back from the backend's
 * articles and incomes tables. Each test signs in with its own phone so their rows stay apart.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvatec.server.BackendServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.MyGlobal;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Publishing: a remedy with a photo (ActivityDataFabu, 80) from the lists by kind (8), my articles (84) and income (86). */
public class PublishTest extends AppTest {

	/**
	 * Waits for at least rows data rows, not counting headers and footers: an adapter of 3 with
	 * one header and one footer holds 1.
	 */
	static ListView list(Activity a, int rows) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lvMy_Base)).getRefreshableView();
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() >= rows);
		return lv;
	}

	static JSONObject article(String title) {
		// Returns the first article with exactly that title, or null, which the validation test
		// uses to show nothing was saved.
		for (JSONObject a : BackendServer.get().table("articles")) if (title.equals(a.get("title"))) return a;
		return null;
	}

	/** The user picks a photo from the gallery on the publish screen. */
	static void pickPhoto(ActivityDataFabu fabu) throws Exception {
		// The image view opens a chooser dialog whose gallery button starts a pick for result;
		// that result is then fed back by hand with the temp file's Uri.
		fabu.findViewById(R.id.ivImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.lobtn_Image).performClick();
		File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		Intent pick = shadowOf(fabu).getNextStartedActivityForResult().intent;
		// Ensures the request really is a gallery pick before answering it.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(fabu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	@Test
	public void remedyWithPhotoIsPublished() throws Exception {
		PointsExchangeTest.signIn("13900001401");
		ActivityHotSpot hot = Robolectric.buildActivity(ActivityHotSpot.class).setup().get();
		ListView hl = ((PullToRefreshListView) hot.findViewById(R.id.lvMy_Base)).getRefreshableView();
		View letters = null;
		// Searches the header rows for the one holding the letter entry and stops at the first
		// found.
		for (int i = 0; i < hl.getHeaderViewsCount() && letters == null; i++)
			letters = hl.getAdapter().getView(i, null, hl).findViewById(R.id.lytLetter);
		letters.performClick();
		ActivityListBrowser remedies = SignedInBase.open(hot, ActivityListBrowser.class);
		assertEquals("生活小偏方", SignedInBase.text(remedies, R.id.tvTitle));
		// The option button of the remedy list opens the publish screen for that list.
		remedies.findViewById(R.id.btnOption).performClick();
		ActivityDataFabu fabu = SignedInBase.open(remedies, ActivityDataFabu.class);

		pickPhoto(fabu);
		AddressTest.type(fabu, R.id.et1, "姜汤驱寒");
		AddressTest.type(fabu, R.id.et2, "感冒");
		AddressTest.type(fabu, R.id.et3, "生姜三片煮水");
		fabu.findViewById(R.id.btnOKKSW).performClick();
		waitUntil(fabu::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject a = article("姜汤驱寒");
		// Published from the remedy list, the article gets kind 3 and the signed-in user as owner.
		assertEquals(3L, a.get("kind"));
		assertEquals(Long.parseLong(MyGlobal.getInstance().user.getUserIdx()), ((Number) a.get("ownerIdx")).longValue());

		// my articles show it; their income screen shows the total
		JSONObject income = new JSONObject();
		// The income is booked to the article's owner so it shows for this user.
		income.put("userIdx", a.get("ownerIdx"));
		income.put("title", "姜汤驱寒");
		income.put("kind", 3L);
		income.put("payTime", 1700000000000L);
		income.put("pay", 2.5);
		BackendServer.get().table("incomes").add(income);
		ActivityMyWenZhang mine = Robolectric.buildActivity(ActivityMyWenZhang.class).setup().get();
		ListView ml = list(mine, 1);
		View row = ml.getAdapter().getView(ml.getHeaderViewsCount(), null, ml);
		assertEquals("姜汤驱寒", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		mine.findViewById(R.id.btnOption).performClick();
		ActivityMySuIp suip = SignedInBase.open(mine, ActivityMySuIp.class);
		ListView sl = list(suip, 1);
		waitUntil(() -> {
			// The total sits in a header row, so only headers are scanned, for 2.5 shown as 2.5元.
			for (int i = 0; i < sl.getHeaderViewsCount(); i++) {
				View h = sl.getAdapter().getView(i, null, sl).findViewById(R.id.tvMoney);
				if (h != null && "2.5元".equals(((TextView) h).getText().toString())) return true;
			}
			return false;
		});
	}

	@Test
	public void photoAndTitleAreRequired() throws Exception {
		PointsExchangeTest.signIn("13900001402");
		// Opened directly with a kind extra, not from a list.
		ActivityDataFabu fabu = Robolectric.buildActivity(ActivityDataFabu.class, new Intent().putExtra("kind", 4)).setup().get();
		AddressTest.type(fabu, R.id.et1, "山药粥");
		// Each submit stops at the first missing input, image, then title, then ingredients, with
		// its own toast and no wait.
		fabu.findViewById(R.id.btnOKKSW).performClick();
		assertEquals("请选择图片。", ShadowToast.getTextOfLatestToast());
		pickPhoto(fabu);
		AddressTest.type(fabu, R.id.et1, "");
		fabu.findViewById(R.id.btnOKKSW).performClick();
		assertEquals("请输入标题。", ShadowToast.getTextOfLatestToast());
		AddressTest.type(fabu, R.id.et1, "山药粥");
		AddressTest.type(fabu, R.id.et2, "山药");
		fabu.findViewById(R.id.btnOKKSW).performClick();
		assertEquals("请输入配料。", ShadowToast.getTextOfLatestToast());
		assertFalse(fabu.isFinishing());
		assertEquals(null, article("山药粥"));
	}

	@Test
	public void letterEntryOnlySavesTheTab() {
		PointsExchangeTest.signIn("13900001403");
		ActivityLetterFabuIntro letter = Robolectric.buildActivity(ActivityLetterFabuIntro.class,
				new Intent().putExtra("openType", "TYPE_LETTER")).setup().get();
		// The letter entry finishes at once, having only stored the main tab index.
		assertTrue(letter.isFinishing());
		assertEquals("3000", MyGlobal.getInstance().readHistory("main_tab_index"));

		ActivityLetterFabuIntro rules = Robolectric.buildActivity(ActivityLetterFabuIntro.class,
				new Intent().putExtra("openType", "TYPE_QIANDAO")).setup().get();
		assertEquals("积分规则", SignedInBase.text(rules, R.id.tvTitle));
		// On the rules page the bottom bar is hidden and the text comes from the web view.
		assertEquals(View.GONE, rules.findViewById(R.id.lytBottom).getVisibility());
		assertTrue(page(rules.findViewById(R.id.webView)).contains("每日签到 5 积分"));
	}

	@Test
	public void myArticlesOfOneKindAreListedInTheirTab() {
		PointsExchangeTest.signIn("13900001404");
		JSONObject a = new JSONObject();
		a.put("articleIdx", 77001L);
		a.put("kind", 4L);
		a.put("ownerIdx", Long.parseLong(MyGlobal.getInstance().user.getUserIdx()));
		a.put("title", "红枣粥");
		a.put("desc", "红枣");
		a.put("content", "红枣 小米");
		a.put("time", 1700000000000L);
		BackendServer.get().table("articles").add(a);

		// the 养生食谱 tab (index 2, kind 4) of the article fragment, which no screen hosts yet
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		com.calvatec.xkanjkan.fragments.FragmentMyWenZhang tab = com.calvatec.xkanjkan.fragments.FragmentMyWenZhang.newInstance(2);
		// commitNow attaches the fragment synchronously, so its view exists for the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		ListView lv = ((PullToRefreshListView) tab.getView().findViewById(R.id.lvBase)).getRefreshableView();
		// Exactly one data row is expected, the seeded article.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 1);
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("红枣粥", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
	}
}
