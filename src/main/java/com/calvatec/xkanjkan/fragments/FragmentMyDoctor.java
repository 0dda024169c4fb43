/*
 * Shows a paged list of doctor entries in a pull-to-refresh list and opens ActivityServiceIntro
 * when a row is tapped. Resuming the fragment or pulling down reloads from page 1, and pulling up
 * requests the next page. refreshData sends the request, and myhandler receives the reply. On
 * success the handler copies rows out of the shared MyGlobal.arrayOnlineDoctor list into the
 * adapter's list, then empties the shared list. The host activity must be ActivityMyFavorite,
 * because its wait dialog is cast to and used directly.
 */
package com.calvatec.xkanjkan.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.xkanjkan.ActivityMyFavorite;
import com.calvatec.xkanjkan.ActivityServiceIntro;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.star.adapter.ItemListAdapter;
import com.star.item.ItemDoctorList;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

public class FragmentMyDoctor extends MyBaseFragment {
public static final long serialVersionUID = 0L;

	private final static String ARG_POSITION = "position";

	private int position;
	PullToRefreshListView lvBase;
	private ListView lvActual;
	/**
	 * One-based page index sent as "page"; it must match what arrayMProduct already holds.
	 */
	int page_no = 1;
	/**
	 * Set on pull-up and cleared when the reply arrives, so only one next-page request is
	 * outstanding at a time.
	 */
	boolean isNetCall = false;
	MyGlobal _myglobal = null;
	ItemListAdapter adapter = null;
	/**
	 * The adapter reads this list directly, so it is changed in place and then
	 * notifyDataSetChanged is called.
	 */
	ArrayList<ItemDoctorList> arrayMProduct = new ArrayList<ItemDoctorList>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This relies on newInstance having set the arguments; otherwise getArguments returns null
		// and this line throws.
		position = getArguments().getInt(ARG_POSITION);

		_myglobal = MyGlobal.getInstance();
	}

	public static FragmentMyDoctor newInstance(int position) {
		FragmentMyDoctor f = new FragmentMyDoctor();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(mContext);
		fl.setLayoutParams(params);

		View view = inflater.inflate(R.layout.fragment_my_doctor, container,
				false);

		initView(view);

		fl.addView(view);
		return fl;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The host closes only when both user name and session id are empty; otherwise every
		// resume reloads from page 1.
		if (TextUtils.isEmpty(myglobal.user.getUserName())
				&& TextUtils.isEmpty(myglobal.user.getSessionId())) {
			// ----- 로그인이 안되어 있으면,
			getActivity().finish();
		} else {
			_myglobal = MyGlobal.getInstance();
			page_no = 1;
			refreshData();
		}
	}

	/**
	 * Fragment 화면의 View를 모은다.
	 * 
	 * @param view
	 */
	@SuppressLint("ResourceAsColor")
	private void initView(View view) {
		lvBase = (PullToRefreshListView) view.findViewById(R.id.lvBase);
		lvBase.setMode(Mode.BOTH);
		lvActual = lvBase.getRefreshableView();
		lvBase.setScrollingWhileRefreshingEnabled(true);
		lvActual.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, long id) {
				Intent detail = new Intent(mContext,
						ActivityServiceIntro.class);
				// Positions are offset by one from arrayMProduct because of the list's header row;
				// tapping the first doctor gives position 1, which maps to index 0.
				detail.putExtra("doctorIdx", String.valueOf(arrayMProduct.get(position - 1).getDoctorIdx()));
				startActivity(detail);
			}
		});
		lvBase.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(isNetCall == false) {
					isNetCall = true;
					page_no++;
					refreshData();
				}
				// Always hides the pull spinner after a delay, even when the guard skipped the
				// request.
				postRefreshComplete(lvBase);
			}

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Unlike pull-up, this path does not check or set isNetCall.
				page_no = 1;
				refreshData();
				postRefreshComplete(lvBase);
			}
		});

		adapter = new ItemListAdapter(getActivity(), arrayMProduct,
				optionsNone1);
		lvBase.setAdapter(adapter);
	}
	
	final void refreshData() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
		params.put("page", Integer.toString(page_no));
		params.put("perPage", "6");
		// The handler matches the reply by this same type number, 33.
		con.get(mContext, 33, params, myhandler);

		if(((ActivityMyFavorite)getActivity()).waitDlg != null) {
			((ActivityMyFavorite)getActivity()).waitDlg.show();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			// The dialog is dismissed 200 ms later; the activity may be gone by then, hence the
			// null check.
			new Handler().postDelayed((new Runnable() {
				public void run() {
					ActivityMyFavorite act = (ActivityMyFavorite)getActivity();
					if (act != null && act.waitDlg != null)
						act.waitDlg.dismiss();
				}
			}), 200);

			switch (type) {
			case 33:
				isNetCall = false;
				lvBase.onRefreshComplete();
				if (state == 1000) {
					if ("getDoctorCollection".equals(content)) {
						// Page 1 replaces the list and later pages append; for example, page 3
						// adds up to 6 more rows.
						if(page_no == 1)
							arrayMProduct.clear();
						arrayMProduct.addAll(_myglobal.arrayOnlineDoctor);
						// Emptying the shared list keeps the next reply from appending the same
						// rows again.
						_myglobal.arrayOnlineDoctor.clear();
					}

					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					// Rolls back the page that failed, so the next pull-up asks for it again; for
					// example, a failed page 3 sets page_no to 2, and the next pull-up requests 3.
					if (page_no > 1)
						page_no--;
					if (getActivity() != null)
						Toast.makeText(getActivity(),
							"网络出错了需要被抢救", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	final void postRefreshComplete(final PullToRefreshListView lvList) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lvList.onRefreshComplete();
			}
		}, 500);
	}
}
