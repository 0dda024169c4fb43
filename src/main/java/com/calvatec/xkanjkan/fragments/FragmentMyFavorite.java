/*
 * Shows a paged list of items fetched from the server for the current session and opens a detail
 * screen for a tapped item. onResume closes the host activity when both user name and session id
 * are empty; otherwise it resets to page 1 and calls refreshData. Pull gestures move page_no and
 * call refreshData again. myhandler takes the reply, moves items from the shared
 * MyGlobal.arrayBannerPage into arrayMProduct (the adapter's backing list), and toggles between
 * the list and lytGotoHome.
 */
package com.calvatec.xkanjkan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.xkanjkan.ActivityGeneralDetail;
import com.calvatec.xkanjkan.ActivityMyFavorite;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.star.adapter.HotListViewAdapter;
import com.star.item.ItemBannerInfo;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 收藏列表的Fragment
 */
public class FragmentMyFavorite extends MyBaseFragment {
	/**
	 * Bundle key under which newInstance stores position and onCreate reads it back.
	 */
	private static final String ARG_POSITION = "position";
    
    
	private int position;
	private int fragType = 0;

    
	public static final long serialVersionUID = 0L;
	
	
	PullToRefreshListView lvBase;
	private ListView lvActual;
	RelativeLayout lytGotoHome;

	/**
	 * One-based page requested next; lowered again by myhandler when a request fails.
	 */
	int page_no =1;
	
	
	/**
	 * Assigned only in onResume before the first request, and read by myhandler.
	 */
	MyGlobal _myglobal = null;

	HotListViewAdapter adapter = null;
	ArrayList<ItemBannerInfo> arrayMProduct = new ArrayList<ItemBannerInfo>();
	
	/**
	 * onCreate reads its argument unguarded, so instances should be built here so that arguments
	 * are set.
	 */
	public static FragmentMyFavorite newInstance(int position) {
		FragmentMyFavorite f = new FragmentMyFavorite();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.position = getArguments().getInt(ARG_POSITION);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Both values must be empty for the activity to close; either one alone keeps the list
		// loading.
		if (TextUtils.isEmpty(myglobal.user.getUserName()) && TextUtils.isEmpty(myglobal.user.getSessionId())){
			getActivity().finish();
		}else{
			_myglobal = MyGlobal.getInstance();
			page_no = 1;
			refreshData();
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = null;

		final FrameLayout.LayoutParams prama1 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The inflated layout is wrapped in a frame that fills its parent.
		FrameLayout fl = new FrameLayout(mContext);// 外层容器
		fl.setLayoutParams(prama1);
		
		// 装载layout
		View innerView = inflater.inflate(R.layout.fragment_data, container,
				false);
		this.initView(innerView);
		fl.addView(innerView);

		result = fl;
		return result;
	}

	private void initView(View view) {

		lvBase = (PullToRefreshListView) view.findViewById(R.id.lvBase);
		lvBase.setMode(PullToRefreshBase.Mode.BOTH);
		lvActual = lvBase.getRefreshableView();
		lytGotoHome = (RelativeLayout) view.findViewById(R.id.lytGotoHome);

		// The pull-to-refresh header occupies row 0, so tapping row 1 opens arrayMProduct item 0.
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				
				// 列表第一行是下拉刷新的头部
				int url_pos = position - 1;

				if (!(url_pos >= 0)) {
					return;
				}
				
				Intent intent = new Intent(mContext, ActivityGeneralDetail.class);
					intent.putExtra("data", (Serializable) arrayMProduct.get(url_pos));
				FragmentMyFavorite.this.startActivity(intent);
				
			}
		});

		lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Page 2 becomes 3 here; if that request fails, myhandler lowers it back to 2.
				page_no ++;

				refreshData();
				// The indicator is stopped after 500 ms whether or not the reply has arrived.
				postRefreshComplete(lvBase);
			}

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page_no = 1;
				
				refreshData();
				postRefreshComplete(lvBase);
			}
		});
		
		adapter = new HotListViewAdapter(mContext, arrayMProduct, optionsPortrait);
		lvBase.setAdapter(adapter);
	}

	final void refreshData() {

		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
		params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
		params.put("page", String.valueOf(page_no));
		// Six items per page; the reply comes back on myhandler with type 34.
		params.put("perPage", "6");
		con.get(mContext, 34, params, myhandler);
		
		
	}
	
	private Handler myhandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			// Cleared before handling the reply, so it is reset on failures as well.
			setThread_flag(false);

			// The wait dialog closes 200 ms later, and only while the fragment is still attached;
			// the cast requires the host to be ActivityMyFavorite.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (getActivity() != null) {
						((ActivityMyFavorite)getActivity()).waitDlg.dismiss();
					}
					
				}
			}, 200);
			

			switch (type) {
			case 34:
				lvBase.onRefreshComplete();
				// On any state other than 1000, the list is left unchanged and page_no is rolled
				// back, though never below 1.
				if (state != 1000) {
					if (page_no > 1)
						page_no--;
					if (getActivity() != null)
						Toast.makeText(getActivity(), "网络出错了需要被抢救",Toast.LENGTH_LONG).show();
					break;
				}
				if ("getArticleCollection".equals(content)){
					// Page 1 replaces the list, so a pull-down refresh does not duplicate rows;
					// later pages append.
					if(page_no == 1){
						arrayMProduct.clear();
					}
					arrayMProduct.addAll(_myglobal.arrayBannerPage);
					// The shared list is emptied after copying, so the next reply does not add the
					// same items again.
					_myglobal.arrayBannerPage.clear();
					
				}
				
				// An empty result on page 1 hides the list and shows lytGotoHome instead.
				if (arrayMProduct.size() > 0){
					lvBase.setVisibility(View.VISIBLE);
					lytGotoHome.setVisibility(View.GONE);
					if (adapter != null){
						adapter.notifyDataSetChanged();
					}
					
				}else{
					lvBase.setVisibility(View.GONE);
					lytGotoHome.setVisibility(View.VISIBLE);
				}
				
				break;
			default:
				break;
			}

		}
	};


	/**
	 * Runs on the calling thread's looper, so it must be called from a thread that has one, as the
	 * refresh callbacks are.
	 */
	final void postRefreshComplete(final PullToRefreshListView lvList) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				lvList.onRefreshComplete();
			}
		}, 500);
	}
	
	
}
