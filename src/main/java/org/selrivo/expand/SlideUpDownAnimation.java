package org.selrivo.expand;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a top pane down into view or up out of it by animating its top margin.
 * A pane that is not VISIBLE is shown and slides from above (top margin slideStart minus its
 * height) down to slideStart; a visible pane slides back up and is hidden at the end.
 */
public class SlideUpDownAnimation extends Animation {

	private View mAnimatedView;
	private ViewGroup.MarginLayoutParams mViewLayoutParams;
	private int mMarginStart, mMarginEnd;
	private boolean mIsVisibleAfter = false;
	private boolean mWasEndedAlready = false;

	public SlideUpDownAnimation(View view, int duration, int slideStart) {
		setDuration(duration);
		mAnimatedView = view;
		mViewLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

		// a visible pane is going away
		mIsVisibleAfter = (view.getVisibility() == View.VISIBLE);

		int hiddenMargin = slideStart - view.getHeight();
		if (mIsVisibleAfter) {
			mMarginStart = mViewLayoutParams.topMargin;
			mMarginEnd = hiddenMargin;
		} else {
			mMarginStart = hiddenMargin;
			mMarginEnd = slideStart;
		}
		mViewLayoutParams.topMargin = mMarginStart;

		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		if (interpolatedTime < 1.0f) {
			mViewLayoutParams.topMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		} else if (!mWasEndedAlready) {
			mViewLayoutParams.topMargin = mMarginEnd;
			mAnimatedView.requestLayout();

			if (mIsVisibleAfter) {
				mAnimatedView.setVisibility(View.GONE);
			}
			mWasEndedAlready = true;
		}
	}
}
