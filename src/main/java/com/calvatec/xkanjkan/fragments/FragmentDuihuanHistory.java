/*
 * Shows the user's redemption history as a paginated pull-to-refresh grid and opens the order's
 * detail screen when a row is tapped. refreshData posts request code 60 with the session id, page
 * and install id, and myhandler moves the rows buffered in _myglobal.arrayDuihuan1 into
 * arrayMProduct when the state is 1000 and myglobal.status_Flag is set. Pulling up fetches the
 * next page, while building the view or receiving the "com.yisheng.new.duihuan.created" broadcast
 * reloads from page 0. The receiver is registered in onCreate and released in onDestroy, so it
 * stays active for the fragment's whole life, not only while its view exists.
 */
package com.calvatec.xkanjkan.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.calvatec.xkanjkan.ActivityDuihuanDetail;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.item.ItemDuiHuan;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

public class FragmentDuihuanHistory extends MyBaseFragment {
	private static final String ARG_POSITION = "position";

	private int position;
	private PullToRefreshGridView lvBase;
	private GridView lvActual = null;
	/**
	 * Zero-based page index; a reply for page 0 clears the list first, and any reply that yields
	 * no rows moves the index back one page.
	 */
	private int page_no = 0;

	private MyGlobal _myglobal = null;
	private ItemAdapter adapter = null;
	/**
	 * The adapter holds this same list object, so changing it and then calling
	 * notifyDataSetChanged updates the grid.
	 */
	private ArrayList<ItemDuiHuan> arrayMProduct = new ArrayList<ItemDuiHuan>();
	private MyBroadcastReceiver new_duihuan_created;

	public static FragmentDuihuanHistory newInstance(int position) {
		FragmentDuihuanHistory f = new FragmentDuihuanHistory();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	public FragmentDuihuanHistory() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 用bundle传递参数
		position = getArguments().getInt(ARG_POSITION);

		_myglobal = MyGlobal.getInstance();

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.new.duihuan.created");
		new_duihuan_created = new MyBroadcastReceiver();
		// Registered on mContext and unregistered in onDestroy; these calls must stay paired, or
		// the receiver outlives the fragment or unregistering throws.
		mContext.registerReceiver(new_duihuan_created, myIntentFilter);
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				if (intent.getAction().equals("com.yisheng.new.duihuan.created")) {
					// A reset to page 0 makes the next reply replace the whole list, so a new
					// redemption appears without duplicating older rows.
					page_no = 0;
					refreshData();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(new_duihuan_created);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(mContext);
		fl.setLayoutParams(params);
		View view = inflater.inflate(R.layout.fragment_data_list, container,
				false);
		initView(view);
		fl.addView(view);
		return fl;
	}

	private void initView(View view) {
		lvBase = (PullToRefreshGridView) view.findViewById(R.id.lvBase);
		lvBase.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		lvActual = lvBase.getRefreshableView();
		lvBase.setScrollingWhileRefreshingEnabled(true);

		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps outside the loaded range are ignored so that get(position) cannot throw.
				if (position >= 0 && position < arrayMProduct.size()) {
					// Unlike the goods list, type "2" is sent together with the order index and
					// buy state, so the detail screen can show this particular order; the item
					// copy goes through myglobal.tmpGoods.
					myglobal.tmpGoods = ItemDuiHuan.copyData(arrayMProduct.get(position));
					Intent intent = new Intent(mContext, ActivityDuihuanDetail.class);
					intent.putExtra("type", "2");
					intent.putExtra("goodsIdx", String.valueOf(arrayMProduct.get(position).getGoodsID()));
					intent.putExtra("orderIdx", String.valueOf(arrayMProduct.get(position).getOrderIdx()));
					intent.putExtra("orderState", String.valueOf(arrayMProduct.get(position).getBuyState()));
					startActivity(intent);
				}
			}
		});

		lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page is advanced before the request; the handler undoes this when the reply
				// has a state other than 1000 or status_Flag is clear.
				page_no++;
				refreshData();
				// Stops the spinner after 500 ms even if the reply is still pending; the handler
				// stops it again when the reply arrives.
				postRefreshComplete(lvBase);
			}
		});

		adapter = new ItemAdapter(mContext, arrayMProduct);
		lvBase.setAdapter(adapter);
		// Each time the view is rebuilt, loading starts again from page 0, and that reply clears
		// any rows kept from before.
		page_no = 0;
		refreshData();
	}

	public class PersonViewHolder { // 列表item的对应view显示控件
		ImageView ivPhoto = null;
		TextView tvTitle = null;
		TextView tvJifen = null;
		TextView tvContent = null;
	}

	public class ItemAdapter extends BaseAdapter {

		private ArrayList<ItemDuiHuan> items;

		public ItemAdapter(Context context, ArrayList<ItemDuiHuan> objects) {
			items = objects;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ItemDuiHuan getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			PersonViewHolder viewHolder = null;
			// A row is inflated and its holder stored as the tag only when no recycled view is
			// passed in; recycled rows reuse the holder they already carry.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.item_jifen_duihuan, null);
				viewHolder = new PersonViewHolder();
				viewHolder.ivPhoto = (ImageView) view
						.findViewById(R.id.ivPhoto);
				viewHolder.tvTitle = (TextView) view
						.findViewById(R.id.tvTitle1);
				viewHolder.tvJifen = (TextView) view.findViewById(R.id.tvJifen);
				viewHolder.tvContent = (TextView) view.findViewById(R.id.tvContent);
				view.setTag(viewHolder);
			} else {
				viewHolder = (PersonViewHolder) view.getTag();
			}
			final ItemDuiHuan item = getItem(position);
			if (item != null) {
				String url = item.getGoodsImage();
				ImageLoader.getInstance().displayImage(url,
						viewHolder.ivPhoto, optionsNone1);
				viewHolder.tvTitle.setText(item.getGoodsTitle());
				// The price is shown with a fixed suffix, for example 500 becomes "500积分".
				viewHolder.tvJifen.setText(item.getGoodsPrice() + "积分");
				viewHolder.tvContent.setText(item.getGoodsDesc());
			}
			return view;
		}

	}

	/**
	 * 获取后台数据
	 */
	private void refreshData() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		// Sends the session id from myglobal.user and the stored "getuiCID" value with the page;
		// the reply reaches myhandler with type 60.
		params.put("sessionid", myglobal.user.getSessionId());
		params.put("page", Integer.toString(page_no));
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		con.post(mContext, 60, params, myhandler);
	}

	// handle data that got from server
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("content");

			// Any progress dialog is closed and the field cleared before the reply is handled, so
			// later code sees that no dialog is open.
			if (progDialog != null) {
				progDialog.dismiss();
			}
			progDialog = null;
			setThread_flag(false);

			switch (type) {
			case 60:
				lvBase.onRefreshComplete();
				if (state == 1000) {
					// Rows are read from _myglobal, the MyGlobal.getInstance() reference, while
					// the flag is read from myglobal; both are checked here before copying.
					if (myglobal.status_Flag) {
						if (page_no == 0)
							arrayMProduct.clear();
						// The buffer is emptied after copying so that a later reply cannot
						// re-append the same rows; for example, page 0 with 8 rows gives 8 items,
						// and page 1 with 8 more gives 16.
						arrayMProduct.addAll(_myglobal.arrayDuihuan1);
						_myglobal.arrayDuihuan1.clear();
					} else if (page_no > 0)
						page_no--;
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else if (page_no > 0)
					page_no--;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 停止刷新
	 * 
	 * @param lvList
	 */
	private void postRefreshComplete(final PullToRefreshGridView lvList) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				lvList.onRefreshComplete();
			}
		}, 500);
	}
}
