/*
 * Lists the user's income records in a pull-up-to-load list, with a header showing the total
 * income. onResume resets page_no to 0 and calls callAPI, which posts request 86 for that page;
 * each pull-up increments page_no and requests the next page. myhandler receives the reply: on
 * page 0 it clears the list and sets the header total, and on every successful page it appends
 * myglobal.arraySuIp to arrayTmp and notifies the adapter. A failed page decrements page_no, so
 * the next pull asks for the same page again.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.star.item.ItemSuIp;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

public class ActivityMySuIp extends MyBaseActivity {
	
	ItemAdapter adpTmp = null;
	ArrayList<ItemSuIp>  arrayTmp = new ArrayList<ItemSuIp>();
	private PullToRefreshListView lvList;
	private ListView actualListView;
	View header;

	int page_no = 0;
	
	/**
	 * Caches the four text views of a row so a recycled row needs no repeated findViewById.
	 */
	public class TmpHolder {
		TextView tv_Kind = null;
		TextView tv_Title = null;
		TextView tv_Date = null;
		TextView tv_Money = null;
	};
	
	/**
	 * Adapter over arrayTmp; items is that same list, so changes made to arrayTmp show after
	 * notifyDataSetChanged.
	 */
	public class ItemAdapter extends BaseAdapter {
	
		private ArrayList<ItemSuIp> items;
		public ItemAdapter(Context context,
				ArrayList<ItemSuIp> objects) {
			items = objects;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			TmpHolder viewHolder;
			// A new row is inflated and its holder attached only when no recycled view is offered;
			// otherwise the holder is read back from the tag.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_list_suip, null);
				
				viewHolder = new TmpHolder();
				viewHolder.tv_Kind = (TextView) v.findViewById(R.id.tv_Kind);
				viewHolder.tv_Title = (TextView) v.findViewById(R.id.tv_Title);
				viewHolder.tv_Date = (TextView) v.findViewById(R.id.tv_Date);
				viewHolder.tv_Money = (TextView) v.findViewById(R.id.tv_Money);
				v.setTag(viewHolder);
			} else {
				viewHolder = (TmpHolder) v.getTag();
			}
			ItemSuIp item = items.get(position);
			if (item != null) {
				
				// Only kinds 2, 3 and 4 get a label; every other kind sets an empty string, so a
				// recycled row never keeps an old label.
				if(item.getKind() == 2) viewHolder.tv_Kind.setText("[经典药方]");
				else if(item.getKind() == 3) viewHolder.tv_Kind.setText("[生活偏方]");
				else if(item.getKind() == 4) viewHolder.tv_Kind.setText("[养生食谱]");
				else viewHolder.tv_Kind.setText("");
				
				viewHolder.tv_Title.setText(item.getTitle());
				viewHolder.tv_Date.setText(MyUtil.getDate(item.getPayTime()));
				// "0元" is written first because rows are recycled; a non-zero pay then overwrites
				// it, so pay 15 shows "15元".
				viewHolder.tv_Money.setText("0元");
				if(item.getPay() != 0) viewHolder.tv_Money.setText(item.getPay()+"元");
			}
			return v;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ItemSuIp getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	};	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pulltorefresh);
		findViewById(R.id.incSearch).setVisibility(View.GONE);
		
		initPulltoRefresh();
		initEventHandler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		page_no = 0;
		callAPI();
	}
	
	private void initPulltoRefresh() {
		
		lvList = (PullToRefreshListView) findViewById(R.id.lvMy_Base);
		// Only pull-up is enabled, so paging happens by pulling at the bottom and the pull-down
		// callback does nothing.
		lvList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		
		actualListView = lvList.getRefreshableView();
		header = getLayoutInflater().inflate(R.layout.gongyi_gijung_header, null);
		((TextView)header.findViewById(R.id.tvMoneyTitle)).setText("我的总收入:");
		header.findViewById(R.id.tvContentTitle).setVisibility(View.GONE);
		// The header is added before setAdapter, the order ListView needs for header views.
		actualListView.addHeaderView(header);
		
		
		lvList.setScrollingWhileRefreshingEnabled(true);
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// load the next page
				page_no++;
				callAPI();
				// Ends the refresh indicator on a timer right after the request is sent, without
				// waiting for the reply.
				postRefreshComplete(lvList);
			}
		});
		
		
		adpTmp = new ItemAdapter(mContext, arrayTmp);
		actualListView.setAdapter(adpTmp);
	}
	
	
	
	private void initEventHandler() {
		((TextView)findViewById(R.id.tvTitle)).setText("我的收入");
		findViewById(R.id.btnBack).setOnClickListener(this);
	}
	
	private void callAPI() {

		MyHttpConnection con = new MyHttpConnection();
		
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		final String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		// The page index is sent as a string; 0 requests the first page.
		params.put("page", String.valueOf(page_no));
		con.post(mContext, 86, params, myhandler);		

		// The wait dialog is shown after posting, if one exists, and myhandler closes it 200 ms
		// after a reply.
		if(waitDlg != null) waitDlg.show();
	}
		
	@SuppressLint("HandlerLeak")
	@Override 
	public void onClick(View v)
	{
		switch(v.getId())
		{	
		// btnBack is wired to this listener in initEventHandler; every other id is ignored.
		case R.id.btnBack:
			finish();
			break;		
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler myhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			// The dismissal is delayed 200 ms and runs whatever the reply type or state.
			new Handler().postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	if(waitDlg != null) waitDlg.dismiss();
			    }
			}, 200);				
			
			switch(type) {
			case 86: // income list
				if (state == 1001) { // network error
					// Rolling back keeps page_no on the last page that loaded: if page 3 fails,
					// page_no returns to 2 and the next pull asks for 3 again.
					if(page_no > 0) page_no--;
				} else if (state == 1000) {
					if (myglobal.status_API.equals("1")) {
						if(page_no == 0) {
							arrayTmp.clear();
							((TextView)header.findViewById(R.id.tvMoney)).setText("0元");
							// A totalMoney that is not a number throws and is caught, leaving
							// "0元"; "0.00" also stays "0元", while "12.5" shows "12.5元".
							try {
								if(Double.valueOf(myglobal.totalMoney) != 0)
									((TextView)header.findViewById(R.id.tvMoney)).setText(myglobal.totalMoney+"元");
							} catch (Exception e) {
							}
						}
						arrayTmp.addAll(myglobal.arraySuIp);
						// The shared list is emptied after copying, so arrayTmp holds the only
						// copy of this page.
						myglobal.arraySuIp.clear();
						adpTmp.notifyDataSetChanged();
						
					} else if(page_no > 0) page_no--;
				}
				break;
			default:
				break;
			}
		}
	};	
	
	/**
	 * Waits 500 ms before calling onRefreshComplete on the given list.
	 */
	public void postRefreshComplete(final PullToRefreshListView lvList) {
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {				
				lvList.onRefreshComplete();				
			}
		}, 500);		
	}
}
