package com.calvatec.xkanjkan;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.selrivo.MyHttpConnection;
import com.star.adapter.HotListViewAdapter;
import com.star.item.ItemBannerInfo;

import java.util.ArrayList;

/**
 * 热点文章列表: the full hot-article list behind the "more" row of the home tab. Pull down reloads
 * page 1, pull up loads the next page (request 65); a row opens ActivityGeneralDetail.
 * The listeners and the reply handler are ActivityHotList$1..$5.
 */
public class ActivityHotList extends MyBaseActivity {
	public static final long serialVersionUID = 0L;

	/** page to load; 1 replaces the list, higher pages append (see ActivityHotList$5) */
	public int index = 1;
	public ArrayList<ItemBannerInfo> allHotItemsList = new ArrayList<ItemBannerInfo>();
	public HotListViewAdapter adapter;
	public HotListView m_hotlist;
	private ActivityHotList$5 mHandler;

	static ArrayList<ItemBannerInfo> access$000(ActivityHotList activity) {
		return activity.allHotItemsList;
	}

	static void access$100(ActivityHotList activity) {
		activity.loadData();
	}

	static PullToRefreshListView access$200(ActivityHotList activity) {
		return activity.m_hotlist;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hot_list);

		mHandler = new ActivityHotList$5(this);
		((TextView) findViewById(R.id.tvTitle)).setText("热点");
		findViewById(R.id.btnBack).setOnClickListener(new ActivityHotList$3(this));

		m_hotlist = (HotListView) findViewById(R.id.lvList);
		m_hotlist.setMode(PullToRefreshBase.Mode.BOTH);
		m_hotlist.setOnRefreshListener(new ActivityHotList$2(this));
		m_hotlist.setOnScrollListener(new ActivityHotList$4(this));
		ListView actualListView = m_hotlist.getRefreshableView();
		adapter = new HotListViewAdapter(this, allHotItemsList, optionsBanner);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new ActivityHotList$1(this));

		loadData();
	}

	private void loadData() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(index));
		con.get(mContext, 65, params, mHandler);
	}

	/**
	 * The hot list view: a PullToRefreshListView that also ends its pull-down (header) or pull-up
	 * (footer) refresh by name, as ActivityHotList$5 does after each reply.
	 */
	public static class HotListView extends PullToRefreshListView {
		public HotListView(Context context) {
			super(context);
		}

		public HotListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setPullDownRefreshing(boolean refreshing) {
			if (refreshing) {
				setRefreshing();
			} else {
				onPullDownRefreshComplete();
			}
		}

		/** A footer refresh starts only from the user's pull, so only its end is handled. */
		public void setPullUpRefreshing(boolean refreshing) {
			if (!refreshing) {
				onPullUpRefreshComplete();
			}
		}

		public void onPullDownRefreshComplete() {
			if (isRefreshing() && getCurrentMode() == Mode.PULL_FROM_START) {
				onRefreshComplete();
			}
		}

		public void onPullUpRefreshComplete() {
			if (isRefreshing() && getCurrentMode() == Mode.PULL_FROM_END) {
				onRefreshComplete();
			}
		}
	}
}
