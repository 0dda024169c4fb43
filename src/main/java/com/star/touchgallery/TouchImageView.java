/*
 * Keeps one Matrix that maps the drawable onto the view and rebuilds the picture from it after
 * each change. fitImageToView resets the matrix to a centered fit whenever the size or the
 * drawable changes. Pinches (ScaleListener) and one-finger drags (PrivateOnTouchListener) post
 * changes onto the same matrix. fixTrans then pulls the result back inside the view before
 * setImageMatrix applies it. normalizedScale tracks zoom relative to the fitted size.
 */
package com.star.touchgallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView for looking at a picture closely: it starts fitted into the view, can be zoomed
 * with two fingers (up to MAX_SCALE times) and dragged around while zoomed. The listener hears
 * of every move or zoom.
 */
public class TouchImageView extends ImageView {

	public interface OnTouchImageViewListener {
		void onMove();
	}

	/**
	 * Bounds for normalizedScale, where 1 means the fitted size, so zooming never goes below the
	 * fit.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	private Matrix matrix = new Matrix();
	private float normalizedScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private PointF last = new PointF();
	private OnTouchImageViewListener touchImageViewListener = null;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		super.setClickable(true);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		// setImageMatrix has an effect only with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(new PrivateOnTouchListener());
	}

	public void setOnTouchImageViewListener(OnTouchImageViewListener l) {
		touchImageViewListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A resize refits the picture, so any zoom or pan is lost.
		fitImageToView();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImageToView();
	}

	// Fits the picture into the view, centered, and forgets any zoom.
	private void fitImageToView() {
		Drawable drawable = getDrawable();
		// Before layout or without a real picture there is nothing to fit; the matrix is left as
		// it is.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| getWidth() == 0 || getHeight() == 0 || matrix == null) {
			return;
		}
		float drawableWidth = drawable.getIntrinsicWidth();
		float drawableHeight = drawable.getIntrinsicHeight();
		// The smaller ratio keeps the whole picture visible: view 1080x1920 and drawable 2000x1000
		// give min(0.54, 1.92) = 0.54, so 1080x540, then shifted down (1920-540)/2 = 690.
		float scale = Math.min(getWidth() / drawableWidth, getHeight() / drawableHeight);
		matrix.reset();
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - scale * drawableWidth) / 2, (getHeight() - scale * drawableHeight) / 2);
		normalizedScale = 1f;
		setImageMatrix(matrix);
	}

	// Keeps the zoomed picture from leaving an empty border where it is larger than the view,
	// and centered where it is smaller.
	private void fixTrans() {
		Drawable drawable = getDrawable();
		if (drawable == null) return;
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = fixDelta(rect.left, rect.right, getWidth());
		float dy = fixDelta(rect.top, rect.bottom, getHeight());
		if (dx != 0 || dy != 0) {
			matrix.postTranslate(dx, dy);
		}
	}

	private float fixDelta(float start, float end, float viewSize) {
		float contentSize = end - start;
		if (contentSize <= viewSize) {
			// Content narrower than the view is centered: view 1000, content 600 starting at 100
			// gives 200-100 = 100, moving it to start at 200.
			return (viewSize - contentSize) / 2 - start;
		}
		// Larger content may not leave a gap: start 50 gives -50, end 900 in a 1000 view gives
		// +100.
		if (start > 0) return -start;
		if (end < viewSize) return viewSize - end;
		return 0;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float factor = detector.getScaleFactor();
			float origScale = normalizedScale;
			normalizedScale *= factor;
			if (normalizedScale > MAX_SCALE) {
				normalizedScale = MAX_SCALE;
				// The factor is cut to just reach the limit: normalizedScale 2.5 with factor 1.5
				// would give 3.75, so the factor becomes 3/2.5 = 1.2.
				factor = MAX_SCALE / origScale;
			} else if (normalizedScale < MIN_SCALE) {
				normalizedScale = MIN_SCALE;
				factor = MIN_SCALE / origScale;
			}
			// Scales around the pinch focus, so the point between the fingers stays put.
			matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			fixTrans();
			setImageMatrix(matrix);
			if (touchImageViewListener != null) {
				touchImageViewListener.onMove();
			}
			return true;
		}
	}

	private class PrivateOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The scale detector sees every event first, so isInProgress below reflects the
			// current gesture.
			mScaleDetector.onTouchEvent(event);
			PointF curr = new PointF(event.getX(), event.getY());

			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last.set(curr);
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging only with one finger and no pinch under way, otherwise the pan would
				// fight the zoom.
				if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
					matrix.postTranslate(curr.x - last.x, curr.y - last.y);
					fixTrans();
					last.set(curr.x, curr.y);
					setImageMatrix(matrix);
					if (touchImageViewListener != null) {
						touchImageViewListener.onMove();
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// the finger left on the screen goes on from where it is
				int index = event.getActionIndex() == 0 ? 1 : 0;
				// Picks the other of the first two pointers so the next drag does not jump.
				last.set(event.getX(index), event.getY(index));
				break;
			}
			// Returning true consumes every touch, so the view's own onTouchEvent, and with it its
			// click handling, never runs.
			return true;
		}
	}
}
