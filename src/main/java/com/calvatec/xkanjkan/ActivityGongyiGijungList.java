/*
 * Lists the donation records of the item whose Idx arrives in the intent, under a header that
 * shows the total amount. Every onResume posts request 14 and shows the wait dialog; myhandler
 * dismisses the dialog 200 ms after any reply and, on success with result "1", moves
 * myglobal.arrayGijung into arrayTmp and sets the header total. ItemAdapter holds the same
 * arrayTmp list, so refilling it and calling notifyDataSetChanged redraws the rows. The button
 * below the list opens ActivityGongyiJibul for the same Idx.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.star.item.ItemGijung;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

public class ActivityGongyiGijungList extends MyBaseActivity {
    private PullToRefreshListView lvList;
    private ListView actualListView;
    View header;
    String healthIdx = "";
	ItemAdapter adpTmp = null;
	/**
	 * Shared by reference with adpTmp; it is cleared and refilled in place, never replaced, so the
	 * adapter keeps seeing the current rows.
	 */
	ArrayList<ItemGijung> arrayTmp = new ArrayList<ItemGijung>();
	
	@SuppressLint("HandlerLeak")
	public Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state"); // 1000 success
			String retVal = "";

			// Scheduled for every reply, whatever its state, so the dialog shown by callAPI always
			// closes.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(waitDlg != null) {
						waitDlg.dismiss();
					}
				}
			}, 200);
			
			switch (type)
			{
			case 14:
				if(state == 1001) {
				} else if(state == 1002) {
				} else if(state == 1000) {
					retVal = myglobal.status_API;
					if(retVal.equals("1")) {
						// The global list is copied and then cleared, so the next reply starts
						// from an empty myglobal.arrayGijung.
						arrayTmp.clear();
						arrayTmp.addAll(myglobal.arrayGijung);
						myglobal.arrayGijung.clear();
						adpTmp.notifyDataSetChanged();
						((TextView)header.findViewById(R.id.tvMoney)).setText("0元");
						try {
							if(Double.valueOf(myglobal.totalMoney) != 0) {
								((TextView)header.findViewById(R.id.tvMoney)).setText(myglobal.totalMoney + "元");
							}
						} catch (Exception e) {
						}
					} else if(retVal.equals("-7")){
						autoLogOut();
						finish();
					}
				}
				break;
			}		
		} 
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pulltorefresh);
		
		findViewById(R.id.incSearch).setVisibility(View.GONE);
		findViewById(R.id.lytConsult).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.tvConsult)).setText("我也捐献");

		if(getIntent() == null) {
			ActivityGongyiGijungList.this.finish();
		}
		healthIdx = getIntent().getStringExtra("Idx");

		initPulltoRefresh();
		initEventHandler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		callAPI();
	}
	
	private void initPulltoRefresh(){
        // Pull To Refresh ListView Settings   
        lvList = (PullToRefreshListView) findViewById(R.id.lvMy_Base);
        // Pulling is switched off, so the list only reloads through onResume.
        lvList.setMode(PullToRefreshBase.Mode.DISABLED);
        
        actualListView = lvList.getRefreshableView();
        
        header = (View)getLayoutInflater().inflate(R.layout.gongyi_gijung_header, null);
		// The header is added before setAdapter, which older Android versions require; adapter
		// positions still start at the first data row.
		actualListView.addHeaderView(header);
		
		adpTmp = new ItemAdapter(mContext, arrayTmp);
		actualListView.setAdapter(adpTmp);
	}
	
	private void initEventHandler(){
		((TextView)findViewById(R.id.tvTitle)).setText("捐献");
		findViewById(R.id.btnBack).setOnClickListener(this);   
		findViewById(R.id.tvConsult).setOnClickListener(this);
	}

	private void callAPI() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("gongyiIdx", healthIdx);
		params.put("userIdx", myglobal.user.getUserIdx());
		// The dialog is shown after the post is queued and closed again by myhandler.
		con.post(mContext, 14, params, myhandler);
		if(waitDlg != null) {
			waitDlg.show();
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v)
	{
		Intent intent;
		
		switch (v.getId())
		{
		case R.id.btnBack:
			finish();
			break;
		case R.id.tvConsult:
			intent = new Intent(ActivityGongyiGijungList.this, ActivityGongyiJibul.class);
			intent.putExtra("Idx", healthIdx);
			startActivity(intent);
			break;
		}
	}
	
    /**
     * Calls onRefreshComplete on the given list 500 ms later on the thread that calls this.
     */
    public void postRefreshComplete(final PullToRefreshListView lvList) {
    	android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable(){  
            @Override
            public void run() {  
            	lvList.onRefreshComplete();
            }
        }, 500);
    }
	
	public class ItemAdapter extends BaseAdapter {
		private ArrayList<ItemGijung> items;

		public ItemAdapter(Context context, ArrayList<ItemGijung> objects) {
			items = objects;
		}
		
		/**
		 * Reuses convertView and its TmpHolder when given, so each row layout is inflated and
		 * searched for its two TextViews only once.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			TmpHolder viewHolder = null;
			if(v == null) {
				LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_list_gijung, null);
				viewHolder = new TmpHolder();
				viewHolder.tvUse = (TextView) v.findViewById(R.id.tvUse);
				viewHolder.tvMoney = (TextView) v.findViewById(R.id.tvMoney);
            	v.setTag(viewHolder);
			} else {
				viewHolder = (TmpHolder) v.getTag();
			}
			
			ItemGijung item = items.get(position);
			if (item != null) {
				viewHolder.tvUse.setText(item.getUse());
				// Rows default to "0元"; a nonzero amount such as 50 shows "50元".
				viewHolder.tvMoney.setText("0元");
				if(item.getMoney() != 0) {
					viewHolder.tvMoney.setText(item.getMoney() + "元");
				}
			}
			return v;
		}	
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ItemGijung getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions in items.
			return position;
		}		
	}

	public class TmpHolder {
		TextView tvUse = null;
		TextView tvMoney = null;
	}
	
}
