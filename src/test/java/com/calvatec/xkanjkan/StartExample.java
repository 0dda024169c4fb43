package com.calvatec.xkanjkan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: Robolectric plays Android's part. With the backend stand-in running (AppTest), it launches
 * ActivitySplash as the launcher would, follows it to the screen it opens and prints that screen's class and texts;
 * then the user leaves the welcome pages by their last page, and the app is started again.
 * Run with: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartExample extends AppTest {

	@Test
	public void start() {
		Activity screen = launch();
		ViewPager pages = (ViewPager) screen.findViewById(R.id.viewpager);
		if (pages != null) {
			pages.setCurrentItem(2, false);
			screen.findViewById(R.id.jump).performClick();
			System.out.println("(welcome pages left by their last page; starting again)");
			launch();
		}
	}

	private static Activity launch() {
		Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		System.out.println("started: " + splash.getClass().getName());
		Intent intent = StartTest.next(splash);
		Class<? extends Activity> next = intent.getComponent().getClassName().equals(ActivityWelcome.class.getName())
				? ActivityWelcome.class : ActivityMainTabs.class;
		Activity screen = Robolectric.buildActivity(next, intent).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("opened:  " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
		return screen;
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  text:  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
