/*
 * Shows a paged list of either news items (openType "NEWS") or papers (empty openType), depending
 * on the extras this activity is started with. refreshData posts a request through
 * MyHttpConnection, and the reply arrives in handler. The handler moves rows from
 * myglobal.arrayPaper or myglobal.arrayNews into the local list and refreshes ItemAdapter. Pulling
 * up advances page_no and asks for the next page, and a failed reply rolls page_no back. isNetCall
 * stops requests from overlapping, and the logout broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.calvatec.shequ;

import android.annotation.SuppressLint;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.shequ.items.ItemDoctorPaper;
import com.calvatec.shequ.items.ItemNews;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

public class SQActivityPaperList extends MyBaseActivity implements View.OnClickListener {
	
	/**
	 * lvBase is the pull-to-refresh wrapper, and lvActual is the ListView inside it, which is used
	 * for item clicks.
	 */
	PullToRefreshListView lvBase;
	ListView lvActual;
	
	MyBroadcastReceiver closeReceiver;
	String openType = "";
	String doctorIdx = "";
	String userFlag = "";
	
	ItemAdapter adapter = null;
	
	/**
	 * arrayMProduct holds the paper rows and arrayMProduct1 the news rows; only the one that
	 * matches openType is given to the adapter and filled by the handler.
	 */
	ArrayList<ItemDoctorPaper> arrayMProduct = new ArrayList<ItemDoctorPaper>();
	ArrayList<ItemNews> arrayMProduct1= new ArrayList<ItemNews>();
	/**
	 * Zero-based page index sent as the "page" parameter. It is incremented before a request and
	 * decremented when the request fails, so it always names the last page that loaded
	 * successfully.
	 */
	int page_no = 0;
	/**
	 * Set when a request is sent and cleared when its reply reaches the handler; while it is set,
	 * both refreshData and pull-up do nothing.
	 */
	boolean isNetCall = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_evaluation);
		
		if(getIntent() != null) {			
			openType =  getIntent().getStringExtra("openType") == null ? "" : getIntent().getStringExtra("openType");
			userFlag =  getIntent().getStringExtra("userFlag") == null ? "" : getIntent().getStringExtra("userFlag");
			// doctorIdx is read without an empty-string default, unlike the other two extras.
			doctorIdx =  getIntent().getStringExtra("doctorIdx");
		}
		
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("com.yisheng.otheruser_logined");
        closeReceiver = new MyBroadcastReceiver();
        // The same action is also broadcast by the handler when the server answers "-7", so this
        // receiver closes this screen and any other screen listening for it.
        registerReceiver(closeReceiver, myIntentFilter);
		
		initMyHeader();
		initEventhandler();
		initView();
	}
	
	private void initMyHeader() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		if(openType.equals("NEWS"))
			tvTitle.setText("最近消息");
		else if(openType.equals(""))
			tvTitle.setText("学术论文");

		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}

	private void initEventhandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
	}
	
	private void initView() {
		lvBase = (PullToRefreshListView) findViewById(R.id.lvMy_Base);
		lvBase.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		
		lvActual = lvBase.getRefreshableView();
		lvBase.setScrollingWhileRefreshingEnabled(true);

		lvActual.setOnItemClickListener (new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Item positions are one ahead of the data arrays because the pull-to-refresh list
				// keeps its own row at position 0. For example, position 3 opens element 2, and
				// position 0 is ignored.
				int index = position - 1;
				if (index >= 0) {
					Intent intent = new Intent(SQActivityPaperList.this, SQActivityWebBrowser.class);
					if(openType.equals("NEWS"))
					{
						intent.putExtra("doctorIdx", doctorIdx);
						intent.putExtra("newsIdx", arrayMProduct1.get(index).getNewsIdx());
						intent.putExtra("openType", "NEWS");
					}
					else if(openType.equals("")) {
						intent.putExtra("paperIdx", arrayMProduct.get(index).getPaperIdx());
						intent.putExtra("openType", "PAPER_DETAIL");
						// Only a "DOCTOR" userFlag is passed on to the browser; an empty flag adds
						// nothing.
						if (userFlag.equals("DOCTOR")) {
							intent.putExtra("userFlag", "DOCTOR");
						}
						else if (userFlag.equals("")) {
							
						}
					}
					startActivity(intent);
				}
			}
		});
		
		lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// If a request is already running, the page is not advanced. The refresh indicator
				// is still closed 500 ms later by postRefreshComplete.
				if(!isNetCall) {
					page_no++;
					refreshData(page_no);
				}
				
				postRefreshComplete(lvBase);
			}
		});
		
		// The adapter must be built on the list that matches openType, because ItemAdapter.getView
		// casts each row according to openType.
		if (openType.equals("NEWS")) {
			adapter = new ItemAdapter(mContext, arrayMProduct1);
		}
		else if (openType.equals("")) {
			adapter = new ItemAdapter(mContext, arrayMProduct);
		}
		lvBase.setAdapter (adapter);
		
		// The first load asks for page 0. The handler clears the list only when page_no is 0, so
		// this page replaces any rows instead of adding to them.
		refreshData(page_no);
	}
	
	void refreshData(int page_No){
		if(!isNetCall) {
			isNetCall = true;
			
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			
			String getuiCID = myglobal.readHistory("getuiCID");
			params.put("installId", getuiCID);
			params.put("doctorIdx", doctorIdx);
			params.put("page", Integer.toString(page_No));
			
			if(openType.equals("")) {
				if (userFlag.equals("DOCTOR")) {
				}
				else if (userFlag.equals("")) {
					// userIdx is sent only when userFlag is empty; the "DOCTOR" branch sends
					// doctorIdx alone.
					params.put("userIdx", myglobal.user.getUserIdx());
				}
				// Request type 132 is used for papers and 133 for news. The handler dispatches its
				// reply on the same number.
				con.post(mContext, 132, params, handler);
			}
			else if(openType.equals("NEWS")) {
				if (userFlag.equals("DOCTOR")) {
				}
				else if (userFlag.equals("")) {
					params.put("userIdx", myglobal.user.getUserIdx());
				}
				con.post(mContext, 133, params, handler);
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:	finish();	break;
		default:
			break;
		}
	}
	
	public class ItemAdapter extends BaseAdapter {
		/**
		 * Holds either ItemDoctorPaper or ItemNews rows. The element type is chosen at
		 * construction and read back by casting in getView.
		 */
		private ArrayList<?> items;
		public ItemAdapter(Context context, ArrayList<?> objects) {
			items = objects;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View v1 = v;
			PaperHolder viewHolder;
			// Rows are recycled: a PaperHolder is created once per inflated view and then reused
			// through its tag.
			if (v1 == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
				v1 = vi.inflate(R.layout.item_doctor_paper, null);

				viewHolder = new PaperHolder();
				viewHolder.tvTitle = (TextView) v1.findViewById(R.id.tvTitle);
				viewHolder.tvDate = (TextView) v1.findViewById(R.id.tvDate);
				viewHolder.tvContent = (TextView) v1.findViewById(R.id.tvContent);
				
				v1.setTag(viewHolder);
			} else {
				viewHolder = (PaperHolder) v1.getTag();
			}
			
			if (openType.equals("")) { // 论文
				final ItemDoctorPaper item = (ItemDoctorPaper) items.get(position);
				if (item != null) {
					viewHolder.tvTitle.setText(item.getTitle ());
					viewHolder.tvDate.setText(item.getPublicTime());
					viewHolder.tvContent.setText(item.getExtracts());
				}
			}
			else if (openType.equals("NEWS")) { // 消息
				final ItemNews item = (ItemNews) items.get(position);

				if (item != null) {
					viewHolder.tvTitle.setText(item.getTitle ());
					try {
						// News times go through MyUtil.getDate, and any exception it throws leaves
						// the date blank instead of failing the row.
						viewHolder.tvDate.setText(MyUtil.getDate(item.getTime ()));
					} catch (Exception e) {
						viewHolder.tvDate.setText("");
						
					}
					viewHolder.tvContent.setText(item.getExtracts());
				}
			}
			return v1;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}
	}
	
	public class PaperHolder {
		TextView tvTitle = null;
		TextView tvDate = null;
		TextView tvContent = null;
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String retVal;
			int type = msg.getData ().getInt ("type");
			int state = msg.getData ().getInt ("state");
			
			// Any progress dialog is closed and the thread flag is cleared before the reply type
			// is checked, so this happens for every reply.
			if(prog!=null)	prog.dismiss();
			prog = null;
			setThread_flag (false);

			switch (type) {
			case 132: //论文
				isNetCall = false;
				lvBase.onRefreshComplete();
				
				// State 1001 is treated as a failed request. For example, if page 3 was requested,
				// page_no goes back to 2, so the next pull-up asks for page 3 again.
				if(state == 1001){
					page_no--;
				}
				else if (state == 1000) {
					retVal = myglobal.status_API;
					// Any server status other than "1", including "-7", also rolls the page back.
					// status_API is then emptied so the next reply is not read against a stale
					// value.
					if (!retVal.equals ("1"))
						page_no--;
					myglobal.status_API ="";
					
					if (retVal.equals ("1")) {
						if(page_no == 0){
							arrayMProduct.clear();
						}

						// The fetched rows are appended, and the shared myglobal.arrayPaper is
						// cleared so they are not added twice by a later reply.
						arrayMProduct.addAll(myglobal.arrayPaper);
						myglobal.arrayPaper.clear();

						if(adapter != null)
							adapter.notifyDataSetChanged();
					}
					else if (retVal.equals ("-7")) {
						// Status "-7" shows a toast and sends the logout broadcast. This
						// activity's own receiver then logs out both user and doctor and finishes,
						// in addition to the finish() call here.
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
						
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						
						finish();
					}
				}
				break;
				
			case 133: //消息
				isNetCall = false;
				lvBase.onRefreshComplete();
				
				// Same rollback and merge rules as case 132, applied to arrayMProduct1 and
				// myglobal.arrayNews.
				if(state == 1001){
					page_no--;
				}
				else if (state == 1000) {
					retVal = myglobal.status_API;
					if (!retVal.equals ("1"))
						page_no--;
					myglobal.status_API ="";
					
					if (retVal.equals ("1")) {
						if(page_no == 0){
							arrayMProduct1.clear();
						}

						arrayMProduct1.addAll(myglobal.arrayNews);
						myglobal.arrayNews.clear();

						if(adapter != null)
							adapter.notifyDataSetChanged();
					}
					else if (retVal.equals ("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
						
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						
						finish();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Closes the refresh indicator after a 500 ms delay on a new Handler. This covers pull-ups
	 * that start no request and so never reach the handler.
	 */
	public void postRefreshComplete(final PullToRefreshListView lvList) {
        Handler handler3 = new Handler();
        
        handler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                lvList.onRefreshComplete();
            }
        }, 500);
    }
	
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null) return;
			if(intent.getAction () == null) return;

			// Reacts only to the action it was registered for. Intents that are null or have no
			// action are ignored.
			if(intent.getAction ().equals ("com.yisheng.otheruser_logined")){
				autoLogOut();
				autoDoctorLogOut();
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		  unregisterReceiver(closeReceiver);
		  super.onDestroy();
	}
}
