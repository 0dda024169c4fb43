package org.selrivo.widget;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager that goes round: after the last page comes the first again, and before the first
 * the last. The given adapter is wrapped with one extra page at each end (a copy of the opposite
 * end); when the pager comes to rest on such a page it jumps to the real one without animation.
 * Positions seen from outside (getCurrentItem, setCurrentItem, page change listeners, getAdapter)
 * are those of the given adapter.
 */
public class LoopViewPager extends ViewPager {

	private LoopPagerAdapterWrapper mAdapter;
	private boolean mBoundaryCaching = false;
	private ArrayList<OnPageChangeListener> mOuterPageChangeListeners = new ArrayList<OnPageChangeListener>();

	public LoopViewPager(Context context) {
		super(context);
		init();
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.addOnPageChangeListener(onPageChangeListener);
	}

	/**
	 * When on, the pages at the two ends are kept instead of destroyed, so the jump between a copy
	 * and the real page reuses them.
	 */
	public void setBoundaryCaching(boolean flag) {
		mBoundaryCaching = flag;
		if (mAdapter != null) {
			mAdapter.setBoundaryCaching(flag);
		}
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.release();
		}
		mAdapter = new LoopPagerAdapterWrapper(adapter);
		mAdapter.setBoundaryCaching(mBoundaryCaching);
		super.setAdapter(mAdapter);
		setCurrentItem(0, false);
	}

	@Override
	public PagerAdapter getAdapter() {
		return mAdapter != null ? mAdapter.getRealAdapter() : null;
	}

	@Override
	public int getCurrentItem() {
		return mAdapter != null ? mAdapter.toRealPosition(super.getCurrentItem()) : 0;
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mAdapter == null) {
			super.setCurrentItem(item, smoothScroll);
			return;
		}
		super.setCurrentItem(mAdapter.toInnerPosition(item), smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		if (getCurrentItem() != item) {
			setCurrentItem(item, true);
		}
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOuterPageChangeListeners.clear();
		if (listener != null) {
			mOuterPageChangeListeners.add(listener);
		}
	}

	@Override
	public void addOnPageChangeListener(OnPageChangeListener listener) {
		mOuterPageChangeListeners.add(listener);
	}

	@Override
	public void removeOnPageChangeListener(OnPageChangeListener listener) {
		mOuterPageChangeListeners.remove(listener);
	}

	@Override
	public void clearOnPageChangeListeners() {
		mOuterPageChangeListeners.clear();
	}

	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		private float mPreviousOffset = -1;
		private float mPreviousPosition = -1;

		@Override
		public void onPageSelected(int position) {
			int realPosition = mAdapter.toRealPosition(position);
			if (mPreviousPosition != realPosition) {
				mPreviousPosition = realPosition;
				for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(mOuterPageChangeListeners)) {
					l.onPageSelected(realPosition);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int realPosition = position;
			if (mAdapter != null) {
				realPosition = mAdapter.toRealPosition(position);

				// Resting on a copy at either end: move to the real page without animation.
				if (positionOffset == 0 && mPreviousOffset == 0
						&& (position == 0 || position == mAdapter.getCount() - 1)) {
					LoopViewPager.super.setCurrentItem(realPosition + 1, false);
				}
			}
			mPreviousOffset = positionOffset;

			if (mAdapter != null && realPosition == mAdapter.getRealCount() - 1 && positionOffset > 0.5) {
				// Past the middle of the last page the copy of the first is shown.
				for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(mOuterPageChangeListeners)) {
					l.onPageScrolled(0, 0, 0);
				}
			} else {
				for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(mOuterPageChangeListeners)) {
					l.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mAdapter != null) {
				int position = LoopViewPager.super.getCurrentItem();
				int realPosition = mAdapter.toRealPosition(position);
				if (state == ViewPager.SCROLL_STATE_IDLE
						&& (position == 0 || position == mAdapter.getCount() - 1)) {
					LoopViewPager.super.setCurrentItem(realPosition + 1, false);
				}
			}
			for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(mOuterPageChangeListeners)) {
				l.onPageScrollStateChanged(state);
			}
		}
	};

	/**
	 * Wraps the real adapter: inner position 0 shows the last real page, inner count+1 the first.
	 */
	static class LoopPagerAdapterWrapper extends PagerAdapter {

		private PagerAdapter mAdapter;
		private SparseArray<ToDestroy> mToDestroy = new SparseArray<ToDestroy>();
		private boolean mBoundaryCaching;
		private DataSetObserver mObserver;

		LoopPagerAdapterWrapper(PagerAdapter adapter) {
			this.mAdapter = adapter;
			// A notify on the real adapter refreshes the pager as well.
			mObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					LoopPagerAdapterWrapper.this.notifyDataSetChanged();
				}
			};
			adapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		void setBoundaryCaching(boolean flag) {
			mBoundaryCaching = flag;
		}

		@Override
		public void notifyDataSetChanged() {
			for (int i = 0; i < mToDestroy.size(); i++) {
				ToDestroy toDestroy = mToDestroy.valueAt(i);
				mAdapter.destroyItem(toDestroy.container, toDestroy.position, toDestroy.object);
			}
			mToDestroy = new SparseArray<ToDestroy>();
			super.notifyDataSetChanged();
		}

		int toRealPosition(int position) {
			int realCount = getRealCount();
			if (realCount == 0)
				return 0;
			int realPosition = (position - 1) % realCount;
			if (realPosition < 0)
				realPosition += realCount;
			return realPosition;
		}

		int toInnerPosition(int realPosition) {
			return realPosition + 1;
		}

		private int getRealFirstPosition() {
			return 1;
		}

		private int getRealLastPosition() {
			return getRealFirstPosition() + getRealCount() - 1;
		}

		@Override
		public int getCount() {
			int realCount = getRealCount();
			return realCount == 0 ? 0 : realCount + 2;
		}

		int getRealCount() {
			return mAdapter.getCount();
		}

		PagerAdapter getRealAdapter() {
			return mAdapter;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int realPosition = toRealPosition(position);

			if (mBoundaryCaching) {
				ToDestroy toDestroy = mToDestroy.get(position);
				if (toDestroy != null) {
					mToDestroy.remove(position);
					return toDestroy.object;
				}
			}
			return mAdapter.instantiateItem(container, realPosition);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			int realFirst = getRealFirstPosition();
			int realLast = getRealLastPosition();
			int realPosition = toRealPosition(position);

			if (mBoundaryCaching && (position == realFirst || position == realLast)) {
				mToDestroy.put(position, new ToDestroy(container, realPosition, object));
			} else {
				mAdapter.destroyItem(container, realPosition, object);
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			mAdapter.finishUpdate(container);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return mAdapter.isViewFromObject(view, object);
		}

		@Override
		public void restoreState(Parcelable bundle, ClassLoader classLoader) {
			mAdapter.restoreState(bundle, classLoader);
		}

		@Override
		public Parcelable saveState() {
			return mAdapter.saveState();
		}

		@Override
		public void startUpdate(ViewGroup container) {
			mAdapter.startUpdate(container);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			mAdapter.setPrimaryItem(container, toRealPosition(position), object);
		}

		@Override
		public int getItemPosition(Object object) {
			// The pages are rebuilt on every notify, as the real adapter's pages may have changed.
			return POSITION_NONE;
		}
	}

	static class ToDestroy {
		ViewGroup container;
		int position;
		Object object;

		public ToDestroy(ViewGroup container, int position, Object object) {
			this.container = container;
			this.position = position;
			this.object = object;
		}
	}
}
