package com.selrivo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The circle indicator of the banner pager. It is the ViewPagerIndicator library's
 * CirclePageIndicator under this app's PageIndicator interface (which declares the same methods),
 * so the banner header layout serves the screens that take it as either type.
 */
public class CirclePageIndicator extends com.viewpagerindicator.CirclePageIndicator implements PageIndicator {

	public CirclePageIndicator(Context context) {
		super(context);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
