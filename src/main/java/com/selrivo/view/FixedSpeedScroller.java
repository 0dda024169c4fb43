package com.selrivo.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller that takes the same time for every scroll, put into the main tab ViewPager so that
 * a page change always lasts mDuration.
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 500;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
