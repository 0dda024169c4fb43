package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: ActivitySplash leads to the welcome pages on a first start, and to the main tabs once they were seen. */
public class StartTest extends AppTest {

	static Intent next(Activity from) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void splashShowsWelcomeOnFirstStartAndMainTabsAfterIt() {
		Intent first = next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
		assertEquals(ActivityWelcome.class.getName(), first.getComponent().getClassName());

		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class, first).setup().get();
		((ViewPager) welcome.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		welcome.findViewById(R.id.jump).performClick();
		assertEquals(ActivityMain.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		Intent later = next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
		assertEquals(ActivityMainTabs.class.getName(), later.getComponent().getClassName());
	}
}
