/*
 * Builds a paged, horizontally scrolling grid of emoticon cells inside a caller-supplied
 * LinearLayout, with a row of page indicator dots below it. The constructor creates the scroll
 * view, its single horizontal content layout and the dot row. The cell size can then be set, and
 * one initEmoticon call fills the pages and attaches both rows to the target layout. Each page is
 * built into m_oneLayout by createViewItem and gets click listeners from setOnEvent, which works
 * on the m_cellBtn array left by the latest createViewItem call. ScrollPager snaps the scroll
 * position to whole pages when the finger lifts and selects the matching dot.
 */
package org.selrivo.emo;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.calvatec.xkanjkan.R;

import java.util.ArrayList;

public class MyEmoticonPallete {

    LinearLayout m_targetLayout;
    Context m_context;
    /**
     * Pixel width and height given to every cell; stays 50 unless setPaneSize or setCellSize runs
     * before initEmoticon.
     */
    int m_cWidth=50;
    int m_cHeight=50;
    float m_displayScale;

    /**
     * 8 columns by 4 rows give 32 cells per page: 31 emoticons plus a delete cell in the last
     * slot.
     */
    static final int COLS=8;
    static final int ROWS=4;

    /**
     * 1-based number of the page being built; createViewItem reads it to pick emoticon indices,
     * and the init loop increments it after each page, so it ends one past the page count.
     */
    int pageNum=1;
    LinearLayout m_oneLayout;
    /**
     * Cells of the most recently built page, indexed row*COLS+col; a new array replaces it on
     * every createViewItem call.
     */
    LinearLayout[] m_cellBtn;
    HorizontalScrollView sv;
    /*
     * 注意，在横向Scroll中，scrollLayout的子结点只能有一个，否则无法滚动
     */
    LinearLayout m_scrollLayout;
    LinearLayout m_circleLayout;
    /**
     * One indicator dot per page, in page order; ScrollPager indexes it by the page it computes.
     */
    ArrayList<LinearLayout> circleAry;

    int emotNum=0;
	String[] emotAry = null;

    /**
     * strAry holds drawable resource names, and its length fixes emotNum; a null array throws
     * NullPointerException at strAry.length.
     */
    public MyEmoticonPallete(Context context,LinearLayout targetLayout,String[] strAry){
		m_context = context;
        m_targetLayout = targetLayout;
        m_displayScale = context.getResources().getDisplayMetrics().density;

        emotAry = strAry;
        emotNum = strAry.length;

        m_targetLayout.setOrientation(LinearLayout.VERTICAL);
		/*
         * HorizontalScrollView 只能有一个子结点
		 * sv中只能加入上面的LinearLayout
		 */

        sv=new HorizontalScrollView(m_context);
        // The same params serve sv and m_scrollLayout: wrap-content width lets the pages extend
        // past the visible width, and the height fills the parent.
        ViewGroup.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        sv.setLayoutParams(pp);

        m_scrollLayout=new LinearLayout(m_context);
        m_scrollLayout.setLayoutParams(pp);
        m_scrollLayout.setOrientation(LinearLayout.HORIZONTAL);

        m_circleLayout=new LinearLayout(m_context);
        m_circleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        m_circleLayout.setOrientation(LinearLayout.HORIZONTAL);
        m_circleLayout.setGravity(Gravity.CENTER);

        circleAry = new ArrayList<>();
    }

    /**
     * Divides the pane among the columns and rows after subtracting one pixel, truncating; e.g.
     * 401 by 201 gives 50 by 50 cells.
     */
    public void setPaneSize(int width, int height ){
        m_cWidth  = (width-1)/COLS;
        m_cHeight = (height-1)/ROWS;
    }
    public void setCellSize(int allCellWidth, int allCellHeight ){
    	m_cWidth = allCellWidth;
		m_cHeight = allCellHeight;
	}

    /**
     * Builds pages until every emoticon is placed: with 70 emoticons, viewNum becomes 31, 62, then
     * 93, giving 3 pages and 3 dots. With no emoticons the loop never runs, circleAry stays empty
     * and get(0) throws IndexOutOfBoundsException.
     */
    public void initEmoticon(){

        int viewNum=0;

        ViewGroup.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams pp2 = new LinearLayout.LayoutParams(10, 10);
        pp2.setMargins(10, 10, 10, 10);

        while (viewNum < emotNum){
            m_oneLayout=new LinearLayout(m_context);
            m_oneLayout.setLayoutParams(pp);
            m_oneLayout.setOrientation(LinearLayout.VERTICAL);

            setEmoticon();

            viewNum = pageNum*31;  //每页最多31个表情
            pageNum++;

            LinearLayout ll = new LinearLayout(m_context);
            ll.setLayoutParams(pp2);
            ll.setBackgroundResource(R.drawable.selector_emoticon_circle_btn);
            circleAry.add(ll);
            m_circleLayout.addView(ll);

        }
        // The content layout is attached only after all pages are in it; it is the scroll view's
        // single child.
        sv.addView(m_scrollLayout);
        sv.setOnTouchListener(new ScrollPager(sv, m_scrollLayout));
        sv.setHorizontalScrollBarEnabled(false);
        m_targetLayout.addView(sv);
        m_targetLayout.addView(m_circleLayout);

        // Scrolling starts at page 0, so the first dot starts selected.
        circleAry.get(0).setSelected(true);

    }

	/**
	 * Same page building as initEmoticon(), except that every cell gets the given listener instead
	 * of the context.
	 */
	public void initEmoticon(View.OnClickListener onClickLtn){

        int viewNum=0;

        ViewGroup.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams pp2 = new LinearLayout.LayoutParams(10, 10);
        pp2.setMargins(10, 10, 10, 10);

        while (viewNum < emotNum){
            m_oneLayout=new LinearLayout(m_context);
            m_oneLayout.setLayoutParams(pp);
            m_oneLayout.setOrientation(LinearLayout.VERTICAL);

            createViewItem();
			setOnEvent( onClickLtn );

            viewNum = pageNum*31;  //每页最多31个表情
            pageNum++;

            LinearLayout ll = new LinearLayout(m_context);
            ll.setLayoutParams(pp2);
            ll.setBackgroundResource(R.drawable.selector_emoticon_circle_btn);
            circleAry.add(ll);
            m_circleLayout.addView(ll);

        }
		sv.addView(m_scrollLayout);
        sv.setOnTouchListener(new ScrollPager(sv, m_scrollLayout));
        sv.setHorizontalScrollBarEnabled(false);
        m_targetLayout.addView(sv);
        m_targetLayout.addView(m_circleLayout);

        circleAry.get(0).setSelected(true);

    }

    /**
     * The no-argument setOnEvent casts m_context to View.OnClickListener, so this path needs the
     * context to implement it; otherwise a ClassCastException is thrown.
     */
    private void setEmoticon(){
		// 初始化表情面板内容

		//创建表情按钮
		createViewItem();

		// 为创建的布局和组件指定事件监听器
		setOnEvent();
	}


    /**
     * Fills one 4 by 8 page for the current pageNum. Slots past the last emoticon get an empty
     * tag, no background and no click handling, and keep the grid's shape.
     */
    public void createViewItem(){
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param1.setMargins(10, 10, 10, 10);

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(m_cWidth, m_cHeight);

        m_cellBtn= new LinearLayout[32];

        LinearLayout lv1;
		//创建COLS*ROWS个ImageView
        for (int i = 0; i < ROWS; i++){

        	lv1 = new LinearLayout(m_context);

        	for (int j = 0; j < COLS; j++){

        		//定义后考使用的索引
        		int pos = i*COLS+j;
				String sss="";

                LinearLayout lv2 = new LinearLayout(m_context);
                ImageView tv=new ImageView(m_context);
                int id;
				// 每页最后一格为删除键，其余31格依次放表情
				int num = ((pageNum-1)*32+pos) - (pageNum-1);

                // The delete slot is checked first, so position 31 never uses an emoticon index,
                // even when emoticons remain.
                if (pos == 31){
					id = m_context.getResources().getIdentifier("emot_del_btn", "drawable", m_context.getPackageName());
                    tv.setBackgroundResource(id);
                    sss="emdt";

                }else if (num<emotNum) {

					sss = emotAry[num];
					id = m_context.getResources().getIdentifier(sss, "drawable", m_context.getPackageName());

                    tv.setBackgroundResource(id);
                }

                tv.setLayoutParams(param1);

                // The image takes its pressed and selected state from the cell, whose selector
                // background shows it.
                tv.setDuplicateParentStateEnabled(true);
                lv2.addView(tv);
                lv2.setLayoutParams(param3);

                // Only emoticon cells and the delete cell are centred, get the button selector and
                // become clickable.
                if (sss!="") {
                    lv2.setGravity(Gravity.CENTER);
                    lv2.setBackgroundResource(R.drawable.selector_emoticon_button_btn);
                    lv2.setClickable(true);
                }
                // A listener can read the tag to tell which emoticon was tapped, or the delete
                // marker; blank cells carry an empty string.
                lv2.setTag(sss);
                m_cellBtn[pos]=lv2;
                
                lv1.addView(lv2);               
        	}
            lv1.setOrientation(LinearLayout.HORIZONTAL);
            lv1.setLayoutParams(param2);

            m_oneLayout.addView(lv1);
        }
        m_scrollLayout.addView(m_oneLayout);
    }

    /**
     * Attaches to all 32 cells of the latest page only, so it must follow the createViewItem call
     * for that page.
     */
    public void setOnEvent(){
        int pninx = COLS*ROWS;
    	for (int i=0;i<pninx;i++){
    		m_cellBtn[i].setOnClickListener( (View.OnClickListener) m_context );
    	}
    }
    
	public void setOnEvent(View.OnClickListener onClickLtn){
		int pninx = COLS*ROWS;
    	for (int i=0;i<pninx;i++){
    		m_cellBtn[i].setOnClickListener(onClickLtn);
    	}
    }


    /**
     * Converts free scrolling into paging: on release, it animates to the nearest page boundary
     * and updates the dots.
     */
    public class ScrollPager implements View.OnTouchListener {

        private final HorizontalScrollView mScrollView;
        private final LinearLayout mContentView;
        private final Scroller scroller;
        private final Runnable task;

        public ScrollPager(HorizontalScrollView aScrollView, LinearLayout aContentView) {
            mScrollView = aScrollView;
            mContentView = aContentView;

            final Interpolator sInterpolator = new OvershootInterpolator();
            scroller = new Scroller(mScrollView.getContext(), sInterpolator);
            // Each run advances the scroller and applies its x; the task re-posts itself until the
            // animation finishes.
            task = new Runnable() {
                @Override
                public void run() {
                    scroller.computeScrollOffset();
                    mScrollView.scrollTo(scroller.getCurrX(), 0);
                    if (!scroller.isFinished()) {
                        mScrollView.post(this);
                    }
                }
            };
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any new touch stops a snap that is still running, so the finger takes over at once.
            scroller.forceFinished(true);
            mScrollView.removeCallbacks(task);
            if (event.getAction() == MotionEvent.ACTION_UP) {

                final int displayWidth = mScrollView.getWidth();
                final int contentLeft = mContentView.getPaddingLeft();
                final int contentRight = mContentView.getWidth() - mContentView.getPaddingRight();
                final int lastPageLeft = contentRight - displayWidth;

                final int currScrollX = mScrollView.getScrollX();
                // Picks the page holding the visible centre; e.g. width 480, no padding, scrollX
                // 700: 700+240 = 940, 940/480 = page 1, target 480. The target is then clamped
                // between contentLeft and lastPageLeft.
                final int currScrollMiddleX = currScrollX + displayWidth / 2 - contentLeft;
                final int currPage = currScrollMiddleX / displayWidth;
                final int nextPageRight = contentLeft + currPage * displayWidth;
                final int finalX = Math.max(Math.min(lastPageLeft, nextPageRight), contentLeft);

                // The 500 ms scroll uses the overshoot interpolator, so it slightly passes the
                // target before settling.
                scroller.startScroll(currScrollX, 0, finalX - currScrollX, 0, 500);
                mScrollView.post(task);

                for (int i = 0; i < circleAry.size(); i++) {
                    if (i != currPage) {
                        circleAry.get(i).setSelected(false);
                    } else {
                        circleAry.get(i).setSelected(true);
                    }
                }

                // Only the lift is consumed; other events return false, so the scroll view still
                // handles dragging.
                return true;
            }
            return false;
        }
    }

}
