/*
 * IndexableListView passes drawing, touches, size changes and adapter changes on to an
 * IndexScroller, which exists only while fast scroll is on. The scroller copies the adapter's
 * sections into strings in setAdapter and keeps that copy until setAdapter runs again. Its bar
 * rectangle is only set once the list has a size. Until then draw shows nothing and contains is
 * false. A touch inside the bar is first intercepted by onInterceptTouchEvent. Then onTouchEvent
 * picks a section from its y position and selects that section's first row.
 */
package org.selrivo.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with an index bar along its right edge: the sections of the adapter (a
 * SectionIndexer, e.g. "#ABC...Z") are listed there, and touching or dragging over one scrolls
 * the list to its first row; the touched section is shown large in the middle meanwhile.
 * The bar is there while fast scroll is enabled.
 */
public class IndexableListView extends ListView {

	/**
	 * Kept here instead of calling super, so ListView's own fast scroller is never switched on.
	 */
	private boolean mIsFastScrollEnabled;
	private IndexScroller mScroller;

	public IndexableListView(Context context) {
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFastScrollEnabled() {
		return mIsFastScrollEnabled;
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIsFastScrollEnabled = enabled;
		if (mIsFastScrollEnabled) {
			if (mScroller == null) {
				mScroller = new IndexScroller(getContext(), this);
			}
		} else {
			// Switching off drops the scroller; switching on again builds a new one that reads the
			// current adapter.
			mScroller = null;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// The bar is drawn after the list so it lies on top of the rows.
		super.draw(canvas);

		// Overlay index bar
		if (mScroller != null)
			mScroller.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Intercept ListView's touch event
		if (mScroller != null && mScroller.onTouchEvent(ev))
			return true;

		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking a touch that lands on the bar away from the rows sends it to onTouchEvent, where
		// the scroller handles it.
		if (mScroller != null && mScroller.contains(ev.getX(), ev.getY()))
			return true;

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Without this the scroller would keep the sections of the previous adapter.
		if (mScroller != null)
			mScroller.setAdapter(adapter);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mScroller != null)
			mScroller.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * The index bar itself.
	 */
	static class IndexScroller {

		/**
		 * The sizes below are in pixels, taken from dp through the display density.
		 */
		private float mIndexbarWidth;
		private float mIndexbarMargin;
		private float mPreviewPadding;
		private float mDensity;
		private float mScaledDensity;
		private int mListViewWidth;
		private int mListViewHeight;
		/**
		 * -1 means no preview square is drawn.
		 */
		private int mCurrentSection = -1;
		private boolean mIsIndexing = false;
		private ListView mListView = null;
		private SectionIndexer mIndexer = null;
		private String[] mSections = null;
		private RectF mIndexbarRect;

		public IndexScroller(Context context, ListView lv) {
			mDensity = context.getResources().getDisplayMetrics().density;
			mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
			mListView = lv;
			setAdapter(mListView.getAdapter());

			mIndexbarWidth = 20 * mDensity;
			mIndexbarMargin = 5 * mDensity;
			mPreviewPadding = 5 * mDensity;

			if (lv.getWidth() > 0) {
				// If the list is already laid out, the bar is placed now; otherwise it waits for
				// onSizeChanged.
				onSizeChanged(lv.getWidth(), lv.getHeight(), 0, 0);
			}
		}

		public void draw(Canvas canvas) {
			if (mIndexbarRect == null)
				return;

			Paint indexbarPaint = new Paint();
			indexbarPaint.setColor(Color.BLACK);
			// The bar's background is fully transparent unless a touch is indexing; 64 of 255
			// while it is.
			indexbarPaint.setAlpha(mIsIndexing ? 64 : 0);
			indexbarPaint.setAntiAlias(true);
			canvas.drawRoundRect(mIndexbarRect, 5 * mDensity, 5 * mDensity, indexbarPaint);

			if (mSections != null && mSections.length > 0) {
				// Preview is shown when mCurrentSection is set
				if (mCurrentSection >= 0) {
					Paint previewPaint = new Paint();
					previewPaint.setColor(Color.BLACK);
					previewPaint.setAlpha(96);
					previewPaint.setAntiAlias(true);
					previewPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

					Paint previewTextPaint = new Paint();
					previewTextPaint.setColor(Color.WHITE);
					previewTextPaint.setAntiAlias(true);
					previewTextPaint.setTextSize(50 * mScaledDensity);

					float previewTextWidth = previewTextPaint.measureText(mSections[mCurrentSection]);
					// The preview is a square whose side is the text's height plus padding on both
					// sides; the measured width only centers the text.
					float previewSize = 2 * mPreviewPadding + previewTextPaint.descent() - previewTextPaint.ascent();
					RectF previewRect = new RectF((mListViewWidth - previewSize) / 2,
							(mListViewHeight - previewSize) / 2,
							(mListViewWidth - previewSize) / 2 + previewSize,
							(mListViewHeight - previewSize) / 2 + previewSize);

					canvas.drawRoundRect(previewRect, 5 * mDensity, 5 * mDensity, previewPaint);
					canvas.drawText(mSections[mCurrentSection],
							previewRect.left + (previewSize - previewTextWidth) / 2 - 1,
							previewRect.top + mPreviewPadding - previewTextPaint.ascent() + 1, previewTextPaint);
				}

				Paint indexPaint = new Paint();
				indexPaint.setColor(mIsIndexing ? Color.WHITE : Color.GRAY);
				indexPaint.setAntiAlias(true);
				indexPaint.setTextSize(12 * mScaledDensity);

				// The bar's height less its margins is shared out evenly: height 970, margins 15
				// and 26 sections give 940/26 ≈ 36.2 px each.
				float sectionHeight = (mIndexbarRect.height() - 2 * mIndexbarMargin) / mSections.length;
				float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint.ascent())) / 2;
				for (int i = 0; i < mSections.length; i++) {
					float paddingLeft = (mIndexbarWidth - indexPaint.measureText(mSections[i])) / 2;
					canvas.drawText(mSections[i], mIndexbarRect.left + paddingLeft,
							mIndexbarRect.top + mIndexbarMargin + sectionHeight * i + paddingTop - indexPaint.ascent(),
							indexPaint);
				}
			}
		}

		public boolean onTouchEvent(MotionEvent ev) {
			// Uses the unmasked action, so secondary-pointer events match no case and return
			// false.
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// If down event occurs inside index bar region, start indexing
				if (contains(ev.getX(), ev.getY())) {
					mIsIndexing = true;
					// Determine which section the point is in, and move the list to that section
					mCurrentSection = getSectionByPoint(ev.getY());
					moveToSection();
					mListView.invalidate();
					// Consumed so the list does not also start scrolling from this touch.
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsIndexing) {
					// If this event moves inside index bar
					if (contains(ev.getX(), ev.getY())) {
						// Determine which section the point is in, and move the list to that section
						mCurrentSection = getSectionByPoint(ev.getY());
						moveToSection();
						mListView.invalidate();
					}
					// While indexing, moves outside the bar are still consumed but leave the
					// section as it is.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mIsIndexing) {
					mIsIndexing = false;
					// Resetting to -1 hides the preview on the next draw.
					mCurrentSection = -1;
					mListView.invalidate();
					return true;
				}
				break;
			}
			return false;
		}

		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			mListViewWidth = w;
			mListViewHeight = h;
			// With w 1080, a 15 px margin and a 60 px width, the bar spans x 1005 to 1065.
			mIndexbarRect = new RectF(w - mIndexbarMargin - mIndexbarWidth, mIndexbarMargin, w - mIndexbarMargin,
					h - mIndexbarMargin);
		}

		public void setAdapter(Adapter adapter) {
			if (adapter instanceof SectionIndexer) {
				mIndexer = (SectionIndexer) adapter;
				Object[] sections = mIndexer.getSections();
				// With no sections, no letters are drawn and getSectionByPoint returns 0.
				if (sections == null) {
					mSections = null;
				} else {
					mSections = new String[sections.length];
					for (int i = 0; i < sections.length; i++) {
						mSections[i] = String.valueOf(sections[i]);
					}
				}
			} else {
				mIndexer = null;
				mSections = null;
			}
		}

		public boolean contains(float x, float y) {
			// Determine if the point is in index bar region, which includes the right margin of the bar
			return mIndexbarRect != null && (x >= mIndexbarRect.left && y >= mIndexbarRect.top
					&& y <= mIndexbarRect.top + mIndexbarRect.height());
		}

		private void moveToSection() {
			if (mIndexer == null || mCurrentSection < 0)
				return;
			int position = mIndexer.getPositionForSection(mCurrentSection);
			mListView.setSelection(position);
		}

		private int getSectionByPoint(float y) {
			if (mSections == null || mSections.length == 0)
				return 0;
			// Touches in the top or bottom margin map to the first or last section, keeping the
			// result within range.
			if (y < mIndexbarRect.top + mIndexbarMargin)
				return 0;
			if (y >= mIndexbarRect.top + mIndexbarRect.height() - mIndexbarMargin)
				return mSections.length - 1;
			// With the bar's top at 15, a 15 margin and 36.2 px sections, y = 100 gives
			// (100-30)/36.2 ≈ 1.9, so section 1.
			return (int) ((y - mIndexbarRect.top - mIndexbarMargin)
					/ ((mIndexbarRect.height() - 2 * mIndexbarMargin) / mSections.length));
		}
	}
}
