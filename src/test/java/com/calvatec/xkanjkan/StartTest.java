/*
 * Follows the first start of the app. The splash opens the welcome pages, and leaving them opens
 * ActivityMain, whose kind "9" banner opens its charity item. A second splash run in the same test
 * then opens ActivityMainTabs, because the welcome pages were seen. StartExample reuses next.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: ActivitySplash leads to the welcome pages on a first start (then the first home), and to the main tabs once they were seen. */
public class StartTest extends AppTest {

	static Intent next(Activity from) {
		// Polls with peek, which leaves the intent queued, until one has been started; get then
		// takes it, so a later call sees only later starts.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void splashShowsWelcomeOnFirstStartWhoseHomeBannerOpensCharityAndMainTabsAfterIt() {
		Intent first = next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
		assertEquals(ActivityWelcome.class.getName(), first.getComponent().getClassName());

		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class, first).setup().get();
		((ViewPager) welcome.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		welcome.findViewById(R.id.jump).performClick();
		Intent home = shadowOf(welcome).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), home.getComponent().getClassName());

		// the first home's charity banner opens the charity item it names
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, home).setup().get();
		waitUntil(() -> main.arrayBanner.stream().anyMatch(b -> "9".equals(b.getBannerKind())));
		// The wait above guarantees that a kind "9" banner exists, so this scan stops inside the
		// list, at the first such index.
		int charity = 0;
		while (!"9".equals(main.arrayBanner.get(charity).getBannerKind())) charity++;
		((ViewPager) main.findViewById(R.id.vpNotices)).setCurrentItem(charity, false);
		// Page views are found by the tag "notice_img" plus their page index, so the click lands
		// on the banner page just selected.
		main.findViewById(R.id.vpNotices).findViewWithTag("notice_img" + charity).performClick();
		ActivityGongyiDetail gongyi = SignedInBase.open(main, ActivityGongyiDetail.class);
		waitUntil(() -> SignedInBase.text(gongyi, R.id.tvTitle).equals("关爱留守儿童"));

		Intent later = next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
		assertEquals(ActivityMainTabs.class.getName(), later.getComponent().getClassName());
	}
}
