/*
 * Shows one drug store's details and a paged list of its user evaluations, with a bottom buy bar
 * and an optional go-home button. Creation reads the store id and display flags from the launching
 * intent and requests the store details. Once those succeed, it requests evaluation page 0, and
 * each pull-up requests the next page. Both requests answer through the shared handler, which
 * reads results the connection leaves in myglobal, copies them into this screen's own fields and
 * clears the global list. The flags isNetCall, refresh_start, page_no and firstPagePending keep at
 * most one evaluation request open and decide whether a response replaces or extends the list.
 */
package com.calvatec.xkanjkan;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.star.item.ItemDrugStore;
import com.star.item.ItemDrugStoreEvaluation;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

public class ActivityDrugStoreIntro extends MyBaseActivity implements View.OnClickListener{

	/**
	 * Sent with both requests and handed to the order screen through myglobal when buying.
	 */
	String drugIdx = "";
	String BuyState = "";	// 为"NO"时隐藏底部购买栏
	/**
	 * Only "drugMap" shows the header option button with the go-home icon; an empty value hides
	 * the button.
	 */
	String fromWhere = "";  // 用于传递是否在地图下跳转到该界面
	
	private ItemDrugStore drugStoreInfo = null;
	
	View headerView;
	PullToRefreshListView lvBase;
	ListView lvActual;
	
	ItemAdapter adapter = null;
	ArrayList<ItemDrugStoreEvaluation> arrayMProduct = new ArrayList<ItemDrugStoreEvaluation>(); //评价的数据源
	/**
	 * Index of the last evaluation page loaded; a pull-up increments it before requesting, and a
	 * failed append request takes the increment back.
	 */
	int page_no = 0;
	/**
	 * True while the open evaluation request is the first-page load, whose result replaces the
	 * list instead of appending to it.
	 */
	boolean refresh_start = false;
	/**
	 * True from sending an evaluation request until its response is handled, so page requests
	 * never overlap.
	 */
	boolean isNetCall = false;
	/**
	 * Set when the first evaluation page could not be requested because another request was open.
	 */
	boolean firstPagePending = false;
	
	MyBroadcastReceiver cloaseReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_drugstore_intro);
		if(getIntent() == null) {
			finish();
		}
		drugIdx = getIntent().getStringExtra("drugIdx");
		BuyState = getIntent().getStringExtra("BuyState")==null?"":getIntent().getStringExtra("BuyState");
		fromWhere = getIntent().getStringExtra("fromWhere")==null?"":getIntent().getStringExtra("fromWhere");
		initMyHeader();
		initEventhandler();
		initView();
		/**
		 * 处理跳转到首页的广播
		 */
		IntentFilter myIntentFilter = new IntentFilter();  
		// This screen sends the same action from its go-home button, so the broadcast closes every
		// open screen listening for it, this one included.
		myIntentFilter.addAction("com.yisheng.goto.home.page.finish"); 
		cloaseReceiver = new MyBroadcastReceiver();
		registerReceiver(cloaseReceiver, myIntentFilter);   
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; without it the receiver would outlive the
		// destroyed activity.
		unregisterReceiver(cloaseReceiver);
		super.onDestroy();
	}
	
	private void initMyHeader() {
		((TextView)findViewById(R.id.tvTitle)).setText("药店信息");
		if(fromWhere.equals("")) {
			findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		} else if(fromWhere.equals("drugMap")) {
			findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
			findViewById(R.id.tvOption).setVisibility(View.GONE);
			findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.ivOption)).setBackgroundResource(R.drawable.goto_home);
			findViewById(R.id.btnOption).setOnClickListener(this);
		}
	}
	
	private void initEventhandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnBuy).setOnClickListener(this);
	}
	
	private void initView() {
		// 为"NO"时隐藏底部购买栏
		if(BuyState.equals("NO")) {
			findViewById(R.id.lytBottom).setVisibility(View.GONE);
		} else {
			findViewById(R.id.lytBottom).setVisibility(View.VISIBLE);
		}
		
		lvBase = (PullToRefreshListView) findViewById(R.id.lvMy_Base);
		// Only pull-up is wired because pages are only ever appended; the first page is started
		// from the store-details response instead.
		lvBase.setMode(Mode.PULL_UP_TO_REFRESH);  // 只处理上拉刷新
		lvActual  = lvBase.getRefreshableView();
		
		headerView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.header_drugstore_detail, null);
		// The header is added before setAdapter, as older Android versions require; ListView
		// shifts positions past the header, so the adapter's position 0 is the first evaluation.
		lvActual.addHeaderView(headerView);
		lvBase.setScrollingWhileRefreshingEnabled(true);
		lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
	        @Override
	        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	        }

	        @Override
	        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	        	// When a request is already open, the spinner is still stopped after a delay so
	        	// the list does not stay stuck refreshing.
	        	if(!isNetCall) {
	        		isNetCall = true;
	        		page_no = page_no + 1;
	        		callAPI(page_no);
	        	} else {
	        		postRefreshComplete(lvBase);      		
	        	}
	        }
	    });
		
		adapter = new ItemAdapter(mContext, arrayMProduct);
		lvBase.setAdapter(adapter);
				
		// Starts the chain: store details first, then the first evaluation page from the handler's
		// 91 branch.
		loadHospitalInfo();
	}
	
	/**
	 * 获取药店详细信息
	 */
	private void loadHospitalInfo() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		params.put("drugIdx", drugIdx);
		// 91 is the type the handler switches on when this response arrives.
		con.post(mContext, 91, params, handler);
		// On success the dialog stays up through the first evaluation request and is dismissed in
		// the 92 branch.
		if(waitDlg != null) {
			waitDlg.show();
		}
	}
	
	/**
	 * 更新药店评价
	 * @param pageNO
	 */
	private void callAPI(int pageNO) {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		params.put("drugIdx", drugIdx);
		// Pages count from 0; after pages 0 and 1 are shown, the next pull-up sends page 2.
		params.put("page", String.valueOf(pageNO));
		con.post(mContext, 92, params, handler);
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			setThread_flag(false);
			switch (type) {
			case 91:		// 获取药店详细信息
				if(state == 1001) {
					refresh_start = false;
					if(waitDlg != null) waitDlg.dismiss();
				} else if (state == 1000) {
					// Dismisses here only when the API status is not "1"; on success the dialog
					// waits for the evaluation page.
					if(!myglobal.status_API.equals("1") && waitDlg != null) waitDlg.dismiss();
					if(myglobal.status_API.equals("1")) {
						// 取药店的详细信息
						if(myglobal.itemDrugStore != null) {
							// Copies the store out of myglobal before recycling the shared item,
							// so this screen keeps its own data.
							drugStoreInfo = ItemDrugStore.copyData(myglobal.itemDrugStore);
							myglobal.itemDrugStore.recycle();
						}
						initHospitalInfo();
						
						// A pull-up request is still open, so the first-page load is deferred to
						// the end of the 92 branch instead of running two requests at once.
						if(isNetCall) {
							firstPagePending = true;
							break;
						}
		        		isNetCall = true;
		        		// Marks this as the first-page load so its result replaces any pull-up
		        		// pages already in the list.
		        		refresh_start = true;
		        		callAPI(0);
					} else if(myglobal.status_API.equals("-7")){
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
						//发送登出跳转到登录页面的广播
						Intent intent = new Intent("com.yisheng.otheruser_logined");  
						mContext.sendBroadcast(intent);	
						finish();
						break;
					}
					myglobal.initStatusFlags();
				}
				break;
			case 92:		// 获取药店详细信息中的评论信息
	    		// The dismissal is posted 200 ms later, while the response below is processed
	    		// right away.
	    		new Handler().postDelayed(new Runnable() {
		    		public void run() {
		    			if(waitDlg != null) waitDlg.dismiss();
		    		}
		    	}, 200);
				// Cleared first so the deferred first-page request below, or the next pull-up, may
				// send.
				isNetCall = false;
				lvBase.onRefreshComplete();
				if(state == 1001) {
					// Undoes the pull-up increment so the same page is asked for again: page_no 2
					// became 3 for the request, and a failure sets it back to 2. A failed
					// first-page load leaves page_no alone.
					if(!refresh_start) page_no = page_no - 1;
					refresh_start = false;
				} else if (state == 1000) {
					if(refresh_start) {
						refresh_start = false;
						arrayMProduct.clear();
						arrayMProduct.addAll(myglobal.arrayDrugEvaluation);
						// The first page resets paging, so the next pull-up asks for page 1.
						page_no = 0;	//初始化
					} else {
						arrayMProduct.addAll(myglobal.arrayDrugEvaluation);
					}
					
					// 清空myglobal中的缓存数据
					myglobal.arrayDrugEvaluation.clear();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				myglobal.initStatusFlags();
				// Sends the first-page request deferred in the 91 branch, now that no request is
				// open.
				if(firstPagePending) {
					firstPagePending = false;
					isNetCall = true;
					refresh_start = true;
					callAPI(0);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Fills the list header from drugStoreInfo, which the 91 branch sets just before calling this.
	 */
	private void initHospitalInfo() {
		((TextView)headerView.findViewById(R.id.tvStoreName)).setText(drugStoreInfo.getName());
		((TextView)headerView.findViewById(R.id.tvStoreAddress)).setText(drugStoreInfo.getAddress());
		((TextView)headerView.findViewById(R.id.tvStorePhone)).setText(drugStoreInfo.getPhone());
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnBuy:
			// The order screen receives the store id through myglobal, not through intent extras.
			myglobal.dingdanDrugIdx = drugIdx;
			Intent intent = new Intent(this, ActivityDingdanYuDing.class);
			startActivity(intent);
			break;
		case R.id.btnOption:
			// 原生界面中跳转到首页
			myglobal.saveHistory("main_tab_index", "2000");
			//发送跳转到首页的广播
			Intent mIntent = new Intent("com.yisheng.goto.home.page.finish");  
			mContext.sendBroadcast(mIntent);	
			finish();
			break;
		default:
			break;
		}
	}
	
	public class ItemAdapter extends BaseAdapter 
	{
		private ArrayList<ItemDrugStoreEvaluation> items;
	
		public ItemAdapter(Context context, ArrayList<ItemDrugStoreEvaluation> objects) {
			// Keeps the activity's arrayMProduct itself, so changes the handler makes appear after
			// notifyDataSetChanged.
			items = objects;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			EvaluateHolder viewHolder = null;
			// A new row builds its holder once and stores it in the tag; recycled rows reuse it.
			if (v == null) {
				v = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
						inflate(R.layout.item_evaluate, null);
				viewHolder = new EvaluateHolder();
				viewHolder.tvPhone = (TextView)v.findViewById(R.id.tvPhone);
				viewHolder.tvContent = (TextView)v.findViewById(R.id.tvContent);
				viewHolder.lyt_Mark = (LinearLayout)v.findViewById(R.id.lyt_Mark);
				viewHolder.lytMarkArea = (LinearLayout)v.findViewById(R.id.lytMarkArea);
				viewHolder.tvMark = (TextView)v.findViewById(R.id.tvMark);
				v.setTag(viewHolder);
			} else {
				viewHolder = (EvaluateHolder) v.getTag();
			}
			ItemDrugStoreEvaluation item = items.get(position);
			if(item != null) {
				viewHolder.tvPhone.setText(item.getUserName() + "  评价");   	
				viewHolder.tvContent.setText(item.getComment());
				
				viewHolder.lytMarkArea.setVisibility(View.GONE);
				// A recycled row may still show its previous item's stars, so all stars are
				// emptied and the score text is reset before filling.
				for(int i = 0; i < viewHolder.lyt_Mark.getChildCount(); i ++) {
					((ImageView)viewHolder.lyt_Mark.getChildAt(i)).setImageResource(R.drawable.star_no);
				}
				viewHolder.lytMarkArea.setVisibility(View.VISIBLE);
				viewHolder.tvMark.setText("0分");
				
				double mark = item.getDrugMark();
				// Rounds half up to whole stars, then clamps to 0–5: 3.6 lights 4 stars, 3.4
				// lights 3, and 7 lights 5. lyt_Mark needs at least five ImageView children for a
				// full 5 to draw.
				mark = (int)(mark + 0.5);
				if(mark < 0) mark = 0.0;
				if(mark > 5) mark = 5.0;
				if(mark > 0) {
					for(int i = 0; i < mark; i ++) {
						((ImageView)viewHolder.lyt_Mark.getChildAt(i)).setImageResource(R.drawable.star_mark);
					}
					// The text shows the unrounded score while the stars show the rounded one; a
					// score that rounds to 0 keeps "0分".
					viewHolder.tvMark.setText(item.getDrugMark() + "分");
				}
			}
        	return v;
		}
	
		@Override
		public int getCount() {
			return items.size();
		}
	
		@Override
		public ItemDrugStoreEvaluation getItem(int position) {
			return items.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	public class EvaluateHolder
	{
		TextView tvPhone = null;
		TextView tvContent = null;
		LinearLayout lytMarkArea = null;
		LinearLayout lyt_Mark = null;
		TextView tvMark = null;
	}
	
	/**
	 * Ends the refresh spinner 500 ms later through a new main-thread Handler; used when a pull-up
	 * is ignored because a request is already open.
	 */
	public void postRefreshComplete(final PullToRefreshListView lvList) {
		final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                lvList.onRefreshComplete();
            }
        }, 500);
	}
	
	/**
	 * 收到跳转到首页的广播时关闭本界面
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
                if(intent != null && intent.getAction() != null) {
					if (intent.getAction().equals("com.yisheng.goto.home.page.finish")) {
						finish();
                    }
                }
        }

	}
}
