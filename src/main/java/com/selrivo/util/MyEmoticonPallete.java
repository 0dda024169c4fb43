/*
 * Builds a paged emoticon picker inside a caller's LinearLayout: a horizontal scroll view holding
 * one 4-by-8 grid per page, and below it a row of small circle indicators, one per page. Cell size
 * may be set through setPaneSize or setCellSize, and must be set before initEmoticon, which reads
 * it while building each page. initEmoticon creates pages until every emoticon name is placed,
 * tags each cell with its drawable name or "emdt" for the delete cell, and attaches a click
 * listener. ScrollPager then snaps scrolling to whole pages on touch release and moves the
 * indicator selection.
 */
package com.selrivo.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.calvatec.xkanjkan.R;

import java.util.ArrayList;

public class MyEmoticonPallete {

	private static final int ROWS = 4;
	/**
	 * Thirty-two cells per page; the last one is always the delete button, leaving 31 emoticon
	 * slots per page.
	 */
	private static final int COLS = 8;

	private Context m_context;
	private LinearLayout m_targetLayout;
	private LinearLayout m_oneLayout;

	private float m_displayScale;
	private LinearLayout[] m_cellBtn;

	private int m_cWidth = 50;
	private int m_cHeight = 50;

	/**
	 * One-based number of the page being built; createViewItem reads it to pick which names go on
	 * that page.
	 */
	private int pageNum = 1;
	private int emotNum = 0;

	private String[] emotAry = null;

	private HorizontalScrollView sv;

	private LinearLayout m_scrollLayout;
	private LinearLayout m_circleLayout;
	private ArrayList<LinearLayout> circleAry;

	public MyEmoticonPallete(Context context, LinearLayout layout,
			String[] strAry) {
		this.m_context = context;
		this.m_targetLayout = layout;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		m_displayScale = metrics.density;
		emotAry = strAry;
		emotNum = strAry.length;
		m_targetLayout.setOrientation(LinearLayout.VERTICAL);
		sv = new HorizontalScrollView(m_context);

		ViewGroup.LayoutParams pp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		sv.setLayoutParams(pp);

		m_scrollLayout = new LinearLayout(m_context);
		m_scrollLayout.setLayoutParams(pp);
		m_scrollLayout.setOrientation(LinearLayout.HORIZONTAL);

		/* 丸ボタン */
		m_circleLayout = new LinearLayout(m_context);
		m_circleLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		m_circleLayout.setOrientation(LinearLayout.HORIZONTAL);
		m_circleLayout.setGravity(Gravity.CENTER);

		circleAry = new ArrayList<LinearLayout>();
	}

	public void setPaneSize(int width, int height) {
		// One pixel is taken off before dividing, e.g. a 401 by 201 pane gives 50 by 50 cells.
		m_cWidth = (width - 1) / COLS;
		m_cHeight = (height - 1) / ROWS;
	}

	public void setCellSize(int allCellWidth, int allCellHeight) {
		m_cWidth = allCellWidth;
		m_cHeight = allCellHeight;
	}

	public void initEmoticon() {
		int viewNum = 0;
		ViewGroup.LayoutParams pp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams pp2 = new LinearLayout.LayoutParams(10, 10);
		pp2.setMargins(10, 10, 10, 10);
		// Each pass builds one page and sets viewNum to the count placed so far, so 70 names give
		// three pages (0, 31 and 62 are all below 70). An empty array builds no page, leaving
		// circleAry empty so get(0) below throws.
		while (viewNum < emotNum) {
			m_oneLayout = new LinearLayout(m_context);
			m_oneLayout.setLayoutParams(pp);
			m_oneLayout.setOrientation(LinearLayout.VERTICAL);
			setEmoticon();

			// Must follow setEmoticon, which still needs the current page number.
			viewNum = pageNum * 31; // PageあたりのNum
			pageNum++;
			/* 丸ボタン生成 */
			LinearLayout circle = new LinearLayout(m_context);
			circle.setLayoutParams(pp2);
			circle.setBackgroundResource(R.drawable.selector_emoticon_circle_btn);
			circleAry.add(circle);
			m_circleLayout.addView(circle);
		}

		sv.addView(m_scrollLayout);
		sv.setOnTouchListener(new ScrollPager(sv, m_scrollLayout));
		sv.setHorizontalScrollBarEnabled(false);
		m_targetLayout.addView(sv);
		m_targetLayout.addView(m_circleLayout);
		circleAry.get(0).setSelected(true);
	}

	/**
	 * Same as initEmoticon() but with the given listener; the no-argument form casts the Context
	 * to View.OnClickListener, so that Context must implement it.
	 */
	public void initEmoticon(View.OnClickListener onClickLtn) {
		int viewNum = 0;
		ViewGroup.LayoutParams pp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams pp2 = new LinearLayout.LayoutParams(10, 10);
		pp2.setMargins(10, 10, 10, 10);
		while (viewNum < emotNum) {
			m_oneLayout = new LinearLayout(m_context);
			m_oneLayout.setLayoutParams(pp);
			m_oneLayout.setOrientation(LinearLayout.VERTICAL);
			createViewItem();
			setOnEvent(onClickLtn);

			viewNum = pageNum * 31; // PageあたりのNum
			pageNum++;
			/* 丸ボタン生成 */
			LinearLayout circle = new LinearLayout(m_context);
			circle.setLayoutParams(pp2);
			circle.setBackgroundResource(R.drawable.selector_emoticon_circle_btn);
			circleAry.add(circle);
			m_circleLayout.addView(circle);
		}

		sv.addView(m_scrollLayout);
		sv.setOnTouchListener(new ScrollPager(sv, m_scrollLayout));
		sv.setHorizontalScrollBarEnabled(false);
		m_targetLayout.addView(sv);
		m_targetLayout.addView(m_circleLayout);
		circleAry.get(0).setSelected(true);
	}

	private void setEmoticon() {
		createViewItem();
		setOnEvent();
	}

	// 絵文字ボタンのViewを作成する
	private void createViewItem() {
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		param1.setMargins(10, 10, 10, 10);
		ViewGroup.LayoutParams pp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup.LayoutParams param3 = new LinearLayout.LayoutParams(m_cWidth,m_cHeight);
		
		m_cellBtn = new LinearLayout[ROWS * COLS];
		for (int i = 0; i < ROWS; i++) {
			LinearLayout lv1 = new LinearLayout(m_context);
			for (int j = 0; j < COLS; j++) {
				String sss = "";
				//parentのbackgroundをちゃんとtouchに応じて変化させるためにタッチするブロックが二層になっている（lv2,tv）
				LinearLayout lv2 = new LinearLayout(m_context);
				ImageView tv = new ImageView(m_context);
				// 絵文字表示
				int num = ((this.pageNum - 1) * 32 + j + i * 8) - (this.pageNum - 1);
				// Cell 31 is always the delete button; the name it would have held, (pageNum - 1)
				// * 31 + 31, is the first one on the next page, so no name is skipped.
				if ((j + i * COLS) == ((ROWS * COLS) - 1)) {
					// 絵文字削除
					int id = m_context.getResources().getIdentifier(
							"emot_del_btn", "drawable",
							m_context.getPackageName());
					tv.setBackgroundResource(id);
					sss = "emdt";
				} else if (num < emotNum) {
					// 絵文字表示
					sss = emotAry[num];
					// Each name is looked up as a drawable in this package.
					int id = m_context.getResources().getIdentifier(
							sss, "drawable",m_context.getPackageName());
					tv.setBackgroundResource(id);
				}
				tv.setLayoutParams(param1);
				// Lets the image show the pressed state of its parent cell.
				tv.setDuplicateParentStateEnabled(true);
				lv2.addView(tv);
				lv2.setLayoutParams(param3);
				//sssがからの場合はイベント処理が動かないように
				if(!"".equals(sss)){
					lv2.setGravity(Gravity.CENTER);
					lv2.setBackgroundResource(R.drawable.selector_emoticon_button_btn);
					lv2.setClickable(true);//重要
				}
				// The listener tells cells apart by this tag: a drawable name, "emdt" for delete,
				// or an empty string for an unused slot.
				lv2.setTag(sss);
				// m_cellBtn is replaced on every page, so setOnEvent reaches only the page just
				// built and must run right after this method.
				m_cellBtn[j + i * COLS] = lv2;
				lv1.addView(lv2);
			}
			lv1.setOrientation(LinearLayout.HORIZONTAL);
			lv1.setLayoutParams(pp);
			m_oneLayout.addView(lv1);
		}
		m_scrollLayout.addView(m_oneLayout);
	}

	// 絵文字ボタンにイベントを付加する
	private void setOnEvent() {
		for (int i = 0; i < (ROWS * COLS); i++) {
			m_cellBtn[i].setOnClickListener((View.OnClickListener) m_context);
		}
	}

	// 絵文字ボタンにイベントを付加する
	private void setOnEvent(View.OnClickListener onClickLtn) {
		for (int i = 0; i < (ROWS * COLS); i++) {
			m_cellBtn[i].setOnClickListener(onClickLtn);
		}
	}

	public class ScrollPager implements View.OnTouchListener {
		private final HorizontalScrollView mScrollView;
		private final LinearLayout mContentView;
		private final Scroller scroller;
		private final Runnable task;

		public ScrollPager(HorizontalScrollView aScrollView,
				LinearLayout aContentView) {
			this.mScrollView = aScrollView;
			this.mContentView = aContentView;
			this.scroller = new Scroller(this.mScrollView.getContext(),
					new OvershootInterpolator());
			// Advances the scroller one step, scrolls to its x, and reposts itself until the
			// animation ends.
			this.task = new Runnable() {
				public void run() {
					ScrollPager.this.scroller.computeScrollOffset();
					ScrollPager.this.mScrollView
							.scrollTo(
									ScrollPager.this.scroller.getCurrX(), 0);
					if (!ScrollPager.this.scroller.isFinished())
						ScrollPager.this.mScrollView
								.post(this);
				}
			};
		}

		public boolean onTouch(View v, MotionEvent event) {
			// Any touch first stops a running snap so the finger takes over.
			this.scroller.forceFinished(true);
			this.mScrollView.removeCallbacks(this.task);
			// A snap starts only on ACTION_UP (1).
			if (event.getAction() == 1) {
				int displayWidth = this.mScrollView.getWidth();
				int contentLeft = this.mContentView.getPaddingLeft();
				int contentRight = this.mContentView.getWidth()
						- this.mContentView.getPaddingRight();
				int lastPageLeft = contentRight - displayWidth;
				int currScrollX = this.mScrollView.getScrollX();
				int currScrollMiddleX = displayWidth / 2 + currScrollX
						- contentLeft;
				// The page holding the view's midpoint wins; e.g. width 480, no padding and
				// scrollX 300 give midpoint 540 and page 1, while scrollX 200 gives 440 and page
				// 0.
				int currPage = currScrollMiddleX / displayWidth;
				int nextPageRight = contentLeft + currPage * displayWidth;
				// The target is clamped between contentLeft and lastPageLeft and reached over 500
				// ms.
				this.scroller.startScroll(currScrollX, 0, Math.max(Math.min(
						lastPageLeft, nextPageRight), contentLeft)
						- currScrollX, 0, 500);
				this.mScrollView.post(this.task);

				/* 丸ボタンの状態変更 */
				for (int i = 0; i < circleAry.size(); i++) {
					if (i != currPage) {
						circleAry.get(i).setSelected(false);
					} else {
						circleAry.get(i).setSelected(true);
					}
				}

				// Consuming ACTION_UP keeps the scroll view from starting its own fling; other
				// events return false so normal dragging still works.
				return true;
			}
			return false;
		}
	}
}
