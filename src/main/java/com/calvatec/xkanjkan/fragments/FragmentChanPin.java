/*
 * Shows a paginated grid of redeemable goods inside a pull-to-refresh view and opens a detail
 * screen when an item is tapped. initView builds the grid, binds ItemAdapter to the arrayMProduct
 * list and asks for page 0 through refreshData. refreshData posts request code 52, and myhandler
 * receives the reply: on state 1000 it moves the rows buffered in myglobal.arrayDuihuan into
 * arrayMProduct and redraws. Pulling up adds one to page_no before the request, and the handler
 * takes it back off when the state is not 1000.
 */
package com.calvatec.xkanjkan.fragments;

import android.content.Context;
import android.content.Intent;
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
import com.calvatec.xkanjkan.ActivityDuihuanMain;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.item.ItemDuiHuan;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

public class FragmentChanPin extends MyBaseFragment {
	private static final String ARG_POSITION = "position";

	private int position;
	private PullToRefreshGridView lvBase;
	private GridView lvActual = null;
	/**
	 * Zero-based page index sent as "page"; a reply for page 0 replaces the list, and a reply for
	 * any later page appends to it.
	 */
	private int page_no = 0;

	private ItemAdapter adapter = null;
	/**
	 * ItemAdapter keeps this same list object, so the handler's clear/addAll followed by
	 * notifyDataSetChanged is enough to refresh the grid.
	 */
	private ArrayList<ItemDuiHuan> arrayMProduct = new ArrayList<ItemDuiHuan>();

	/**
	 * The position goes into the arguments bundle so that onCreate can read it back, including
	 * when the framework re-creates the fragment.
	 */
	public static FragmentChanPin newInstance(int position) {
		FragmentChanPin f = new FragmentChanPin();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	public FragmentChanPin() {
	}
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);
	      
	    //用bundle传递参数  
	    position = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated list is wrapped in a full-size FrameLayout; initView runs before it is
		// attached, so the first page request is already sent when the view is returned.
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

	/**
	 * initial view components, get resources pointers and initial values
	 */
	private void initView(View view) {
		lvBase = (PullToRefreshGridView) view.findViewById(R.id.lvBase);
		// Only the pull-up gesture is enabled, so every refresh means "load the next page", never
		// a reload from the top.
		lvBase.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		lvActual = lvBase.getRefreshableView();
		lvBase.setScrollingWhileRefreshingEnabled(true);
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicks outside the loaded range are ignored so that get(position) cannot throw.
				if (position >= 0 && position < arrayMProduct.size()) { // 判断是否在有效数据范围内
					Intent intent = new Intent(mContext,
							ActivityDuihuanDetail.class);
					intent.putExtra("type", "1");
					// The detail activity reads a copy of the item from myglobal.tmpGoods, while
					// the id and price travel as string extras with type "1".
					myglobal.tmpGoods = ItemDuiHuan.copyData(arrayMProduct.get(position));
					intent.putExtra("goodsIdx", String.valueOf(arrayMProduct.get(position).getGoodsID()));
					intent.putExtra("price", String.valueOf(arrayMProduct.get(position).getGoodsPrice()));
					startActivity(intent);
				}
			}
		});

		lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page is advanced before the request so the server is asked for the next
				// page; the handler undoes this if the reply state is not 1000.
				page_no++;
				refreshData();
				// The spinner is stopped after 500 ms whether or not the reply has arrived; the
				// handler also stops it when the reply comes.
				postRefreshComplete(lvBase);
			}
		});

		adapter = new ItemAdapter(mContext, arrayMProduct);
		lvBase.setAdapter(adapter);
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
			// A fresh row is inflated only when no recycled view is passed in, and its holder is
			// stored as the tag; recycled rows reuse that tag and skip the findViewById lookups.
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
				// The price is followed by a fixed suffix, for example 300 becomes "300积分".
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
		// The result does not come back here: the connection delivers it to myhandler with type
		// 52. The wait dialog cast needs the fragment to be hosted by ActivityDuihuanMain.
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("page", Integer.toString(page_no));
		con.post(mContext, 52, params, myhandler);
		if (((ActivityDuihuanMain)getActivity()).waitDlg != null)
			((ActivityDuihuanMain)getActivity()).waitDlg.show();
	}

	// handle data that got from server
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("content");

			// The wait dialog is closed 200 ms later, and the activity is looked up again at that
			// moment because the fragment may be detached by then.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					ActivityDuihuanMain act = (ActivityDuihuanMain)getActivity();
					if (act != null && act.waitDlg != null)
						act.waitDlg.dismiss();
				}
			}, 200);
			
			setThread_flag(false);
			switch (type) {
			case 52:
				lvBase.onRefreshComplete();
				if (state == 1000) {
					// The global buffer is emptied after copying so that a later reply cannot
					// append the same rows twice; for example, page 0 with 10 rows gives 10 items,
					// and page 1 with 10 more gives 20.
					if (myglobal.status_Flag) {
						if (page_no == 0)
							arrayMProduct.clear();
						arrayMProduct.addAll(myglobal.arrayDuihuan);
						myglobal.arrayDuihuan.clear();
					}
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else if (page_no > 0) {
					// Restores the previous page so the next pull asks for the same page again;
					// for example, page_no 2 drops to 1, and the next pull sends 2 again.
					page_no--;
				}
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
