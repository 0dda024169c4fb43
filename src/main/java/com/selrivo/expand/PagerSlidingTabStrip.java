/*
 * Rebuilds its tabs from the adapter once setViewPager is given a pager that already has one, and
 * registers a PageListener that connects the two views. While the pager is dragged, the listener
 * stores the page index and scroll fraction in currentPosition and currentPositionOffset and asks
 * for a redraw. onDraw reads those two fields to slide the indicator between neighbouring tabs. On
 * a page change, updateTabStyles recolours the titles.
 */
package com.selrivo.expand;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvatec.xkanjkan.R;

/**
 * The tab row above a ViewPager: one tab per page titled by the adapter's getPageTitle, the tabs
 * sharing the width; a line under the current tab follows the pager while it is dragged, and a
 * tap on a tab turns to its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int tabCount;
	/**
	 * Index of the left page of the pair being scrolled. onPageScrolled writes it and onDraw reads
	 * it.
	 */
	private int currentPosition = 0;
	/**
	 * Fraction from 0 up to 1 of the way toward the next page. It stays 0 when the pager rests.
	 */
	private float currentPositionOffset = 0f;

	private Paint rectPaint;
	private int indicatorColor;
	private int underlineColor = 0x1A000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int tabTextSize;
	private int tabTextColor;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Stretches the tab container to at least the visible width, so the weighted tabs share
		// that width.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this line the indicator and underline would
		// never be drawn.
		setWillNotDraw(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// The cast truncates, so 2 dp at density 1.5 gives 3 px.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		// Read as sp by updateTabStyles, so it follows the user's font scale.
		tabTextSize = 15;
		indicatorColor = getResources().getColor(R.color.app_main_color);
		tabTextColor = getResources().getColor(R.color.gray33);

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;

		// notifyDataSetChanged reads the adapter's count and titles, so it needs the adapter to be
		// present.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		pager.addOnPageChangeListener(new PageListener());

		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		// Clearing first keeps a rebuild from adding a second set of tabs.
		tabsContainer.removeAllViews();

		tabCount = pager.getAdapter().getCount();

		for (int i = 0; i < tabCount; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			addTextTab(i, title == null ? "" : title.toString());
		}
		// Seeds the indicator under the selected page before any scroll event arrives.
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void addTextTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tab's index is captured here. Turning the page then fires the listener,
				// which moves the indicator and recolours the tabs.
				pager.setCurrentItem(position);
			}
		});

		// Width 0 with weight 1 gives every tab an equal share. For example, 3 tabs in 900 px get
		// 300 px each.
		tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
				// the current tab in the indicator's color
				tab.setTextColor(i == pager.getCurrentItem() ? indicatorColor : tabTextColor);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// With no tabs, getChildAt would return null, so nothing is drawn.
		if (isInEditMode() || tabCount == 0) {
			return;
		}

		final int height = getHeight();

		// draw indicator line
		rectPaint.setColor(indicatorColor);

		// default: line below current tab
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();

		// if there is an offset, start interpolating left and right coordinates between current and next tab
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			final float nextTabLeft = nextTab.getLeft();
			final float nextTabRight = nextTab.getRight();

			// Linear blend of the two tabs' edges. With offset 0.25, a current left of 0 and a
			// next left of 300, the line starts at 75.
			lineLeft = (currentPositionOffset * nextTabLeft + (1f - currentPositionOffset) * lineLeft);
			lineRight = (currentPositionOffset * nextTabRight + (1f - currentPositionOffset) * lineRight);
		}

		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// draw underline
		rectPaint.setColor(underlineColor);
		// Drawn after the indicator, so its thinner strip paints over the indicator's lowest
		// pixels.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			// Reads pager.getCurrentItem rather than position, so the colours follow the pager's
			// own state.
			updateTabStyles();
		}
	}
}
