/*
 * Shows a paged list of doctors fetched with request code 49, filtered by a chat kind read from
 * the launching intent. onCreate sets up the header, click handlers and pull-up list, then fetches
 * page 0. Pulling up advances page_no and fetches the next page, while picking an entry from one
 * of three drop-down popups clears the list and refetches from page 0. Replies reach myhandler,
 * which appends myglobal.arrayOnlineDoctor to arrayMProduct, the list ItemAdapter draws, and steps
 * page_no back on failure. isNetCall lets only one fetch run at a time, and a broadcast receiver
 * closes the screen on the go-home action.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.star.item.ItemClinicInfo;
import com.star.item.ItemDoctorSimpleInfo;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.Util;

import java.util.ArrayList;

import org.selrivo.widget.MyPopUpWindow;

public class ActivityOnlineDoctor extends MyBaseActivity implements MyPopUpWindow.OnPopupLtn{
	/**
	 * These values are the ones SEL_TYPE takes, and they pick both the popup background and which
	 * filter onSelPopItem updates.
	 */
	static final int TYPE_GRADE = 0;
	static final int TYPE_KIND = 1;
	static final int TYPE_SORT = 2;
	
	String chatKind="0";
	ItemAdapter adapter = null;
	PullToRefreshListView lvBase;
	ListView lvActual;
	MyBroadcastReceiver cloaseReceiver;
	ArrayList<ItemClinicInfo> arrayClinic = new ArrayList<ItemClinicInfo>();
	ArrayList<ItemClinicInfo> arrayCompany = new ArrayList<ItemClinicInfo>();
	ArrayList<ItemDoctorSimpleInfo> arrayMProduct = new ArrayList<ItemDoctorSimpleInfo>();
	String[] arrSort = new String[]{"默认排序","得分排序"};
	public ArrayList<String> kindList = new ArrayList<String>();
	public ArrayList<String> gradeList = new ArrayList<String>();
	public ArrayList<String> sortList = new ArrayList<String>();
	
	/**
	 * Stays -1 until a filter area is tapped, so neither switch on it matches before then.
	 */
	int SEL_TYPE = -1;
	int cur_doctorKindIdx = 0;
	String cur_doctorCompanyName = "";
	int cur_doctorSortIdx = 0;
	
	/**
	 * Zero-based page sent to the server; reset to 0 whenever a filter changes.
	 */
	int page_no = 0;
	/**
	 * Set when a fetch starts and cleared when its reply is handled, so pull-ups and filter picks
	 * do not start a second request meanwhile.
	 */
	boolean isNetCall = false;
	
	Bundle bundle = null;
	
	@SuppressLint("HandlerLeak")
	public Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String txt = msg.getData().getString("content");
			
			// The wait dialog is dismissed 200 ms later rather than at once.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if(waitDlg!= null){
						waitDlg.dismiss();
					}			
				}
			}, 200);
			setThread_flag(false);		
			isNetCall = false;
			switch(type){
				case 49:
					// On state 1001, or on 1000 without status "1", the page counter steps back so
					// the next pull-up asks for the same page again; page 0 is never decremented.
					if(state == 1001){
						if(page_no > 0) page_no--;
					}else if(state == 1000){
						if(myglobal.status_API.equals("1")){
							// A page-0 reply replaces the list instead of appending, so a new
							// filter does not show stale rows.
							if(page_no == 0){
								arrayMProduct.clear();
							}
							arrayMProduct.addAll(myglobal.arrayOnlineDoctor);
							// The shared buffer is emptied after copying so the next reply does
							// not add these rows twice.
							myglobal.arrayOnlineDoctor.clear();
						}else if(page_no > 0) page_no--;
						adapter.notifyDataSetChanged();							
					}
				break;
			}

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_online_doctor);
		
		if(getIntent()!=null){
			// A missing extra becomes "0"; "SKIN" maps to "1" and any other value to "0".
			chatKind = getIntent().getStringExtra("chatKind")==null?"0":getIntent().getStringExtra("chatKind");
			if(chatKind.equals("SKIN")){
				chatKind = "1";
			}else{
				chatKind = "0";
			}
		}
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.goto.home.page.finish");
		cloaseReceiver = new MyBroadcastReceiver();
		// Registered here and unregistered in onDestroy; the go-home broadcast sent from btnOption
		// also reaches this receiver.
		registerReceiver(cloaseReceiver, myIntentFilter);		
		sortList.clear();
		for(int i=0;i<arrSort.length;i++){
			sortList.add(arrSort[i]);
		}		
		initHeader();
		initEventHandler();
		initView();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(cloaseReceiver);
		super.onDestroy();
	}
	
	
	private void initHeader(){
		//---------------Header-----------------//
		// 1. Title Area
		((TextView)findViewById(R.id.tvTitle)).setText("专家在线");
		
		//2. home button
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.ivOption)).setBackgroundResource(R.drawable.goto_home);
		//////////////////////////////////////////
	}
		
	private void initEventHandler(){
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOption).setOnClickListener(this);
		findViewById(R.id.lytKind).setOnClickListener(this);
		findViewById(R.id.lytGrade).setOnClickListener(this);
		findViewById(R.id.lytSort).setOnClickListener(this);
		// One Bundle is reused for every item click, so each click overwrites its "doctorInfo"
		// entry.
		bundle = new Bundle();
	}	
	
	private void initView(){
		lvBase = (PullToRefreshListView) findViewById(R.id.lvMy_Base);
		lvBase.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);		
		lvActual = lvBase.getRefreshableView();
		lvBase.setScrollingWhileRefreshingEnabled(true);
		// the list has a header row, so list positions are shifted by one
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				int index = position-1;
                if(index >= 0) {
                	Intent it = new Intent(ActivityOnlineDoctor.this, ActivityServiceIntro.class);
                	it.putExtra("doctorIdx", String.valueOf(arrayMProduct.get(index).getDoctorIdx()));
                	it.putExtra("doctorStae", String.valueOf(arrayMProduct.get(index).getDoctorState()));
                	bundle.putSerializable("doctorInfo", arrayMProduct.get(index));
                	it.putExtras(bundle);
                	startActivity(it);
                }
			}
		});	
		
		//////////////////////////////////////
		lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// If a fetch is already running the page is not advanced, but the refresh
				// indicator is still cleared below.
				if(!isNetCall){
					page_no++;
					getOnlineDoctorList();								
				}
				postRefreshComplete(lvBase);
			}
		});
		
		// The adapter keeps a reference to arrayMProduct itself, so clearing or filling that list
		// and calling notifyDataSetChanged is enough to redraw.
		adapter = new ItemAdapter(mContext, arrayMProduct);
		lvBase.setAdapter(adapter);	
		getOnlineDoctorList();
	}

	private void getOnlineDoctorList(){
		if(!isNetCall){
			isNetCall = true;
			MyHttpConnection con = new MyHttpConnection();		
			RequestParams params = new RequestParams();
			params.put("page", Integer.toString(page_no));
			params.put("chatKind", chatKind);
			con.post(mContext, 49, params, myhandler);
			if(waitDlg!= null){
				waitDlg.show();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			finish();
			break;
		case R.id.lytKind://科室
			SEL_TYPE = TYPE_KIND;
			showPopupWindow(v, this, TYPE_GRADE, kindList);
			break;
		case R.id.lytGrade:
			SEL_TYPE = TYPE_GRADE;
			showPopupWindow(v, this, TYPE_GRADE, gradeList);
			break;
		case R.id.lytSort:
			SEL_TYPE = TYPE_SORT;
			showPopupWindow(v, this, TYPE_GRADE, sortList);	
			break;
		case R.id.btnOption:
			myglobal.saveHistory("main_tab_index", "1000");
			Intent it = new Intent ("com.yisheng.goto.home.page.finish");
			mContext.sendBroadcast(it);
			finish();
		break;
		}
		

	}	
	
	protected void showPopupWindow(View anchor, MyPopUpWindow.OnPopupLtn onPopupLtn, int type, ArrayList<String> list) {
		View popupView = getLayoutInflater().inflate(R.layout.lyt_popup, null);
		
		// The background follows SEL_TYPE: 0 (grade) left, 1 (kind) centre, 2 (sort) right.
		switch(SEL_TYPE){
			case 0:
				popupView.findViewById(R.id.lytBack).setBackgroundResource(R.drawable.bg_down_left);
				break;
			case 1:
				popupView.findViewById(R.id.lytBack).setBackgroundResource(R.drawable.bg_down_center);
				break;
			case 2:
				popupView.findViewById(R.id.lytBack).setBackgroundResource(R.drawable.bg_down_right);
				break;
		}
		MyPopUpWindow mPopupWindow = new MyPopUpWindow(this, popupView, onPopupLtn, type);
		// The popup gets the list to show through its public field before setItems is called.
		mPopupWindow.STRINGS_SORT = list;
		mPopupWindow.setItems(type);
		// The x offset is half of the anchor width minus the converted 100-dip value; for example
		// a 400 px anchor and a 200 px result give an offset of 100.
		mPopupWindow.showAsDropDown(anchor,(anchor.getWidth()-Util.convertDipToPixels(this, 100.0F))/2,0,true);
		
	}

	@Override
	public void onSelPopItem(int index,String strType) {
		// The list is emptied and page_no reset before fetching, so the next reply is treated as
		// page 0.
		arrayMProduct.clear();
		adapter.notifyDataSetChanged();
		page_no = 0;	
		switch(SEL_TYPE){
			case 0:
				((TextView)findViewById(R.id.tvGrade)).setText(strType);
				// Choosing the first grade entry leaves cur_doctorCompanyName empty; any other
				// entry stores its text.
				if(index == 0){
					cur_doctorCompanyName="";
				}else{
					cur_doctorCompanyName=strType;
				}
				break;
			case 1:
				cur_doctorKindIdx = index;
				if(index == 0){
					((TextView)findViewById(R.id.tvKind)).setText("全部科室");
				}else{
					((TextView)findViewById(R.id.tvKind)).setText(strType);
				}
				break;
			case 2:
				cur_doctorSortIdx = index;
				((TextView)findViewById(R.id.tvSort)).setText(strType);
				break;
		}
		// No fetch starts if one is already running, because of the isNetCall guard.
		getOnlineDoctorList();
	}
	
	/**
	 * The refresh indicator is cleared 500 ms after the call, whether or not a fetch started.
	 */
	public void postRefreshComplete(final PullToRefreshListView lvList) {
		final Handler handler3 = new Handler();
		handler3.postDelayed(new Runnable()	{
			public void run() {
				lvList.onRefreshComplete();
			}
		}, 500);
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null || intent.getAction() == null){
				return ;
			}
			if(intent.getAction().equals("com.yisheng.goto.home.page.finish")){
				ActivityOnlineDoctor.this.finish();
			}
		}		
	}
	
	
	/**
	 * Holds a row's views so recycled rows skip repeated findViewById calls.
	 */
	public class DoctorHolder{
		ImageView ivPhoto=null;
		TextView tvDoctorName=null;
		TextView tvDoctorKind=null;
		TextView tvDoctorType=null;
		TextView tvDoctorIntro=null;
		TextView tvDoctorState=null;
		LinearLayout lytMarkArea=null;
		LinearLayout lyt_Mark=null;
		TextView tvMark=null;
	}	
	
	public class ItemAdapter extends BaseAdapter{
		private ArrayList<ItemDoctorSimpleInfo> items;
		public ItemAdapter(Context context, ArrayList<ItemDoctorSimpleInfo> objects){
			items = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			DoctorHolder viewHolder;
			// Only a new row is inflated and tagged with a holder; a recycled row reuses the
			// holder from its tag.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.item_doctor_intros, null);
				viewHolder = new DoctorHolder();
				viewHolder.ivPhoto = (ImageView)v.findViewById(R.id.ivPhotos);
				viewHolder.tvDoctorName = (TextView)v.findViewById(R.id.tvDoctorName);
				viewHolder.tvDoctorKind = (TextView)v.findViewById(R.id.tvDoctorKind);
				viewHolder.tvDoctorType = (TextView)v.findViewById(R.id.tvDoctorType);
				viewHolder.tvDoctorIntro = (TextView)v.findViewById(R.id.tvDoctorIntro);
				viewHolder.tvDoctorState = (TextView)v.findViewById(R.id.tvDoctorStates);
				viewHolder.lyt_Mark = (LinearLayout)v.findViewById(R.id.lyt_Mark);
				viewHolder.lytMarkArea = (LinearLayout)v.findViewById(R.id.lytMarkArea);
				viewHolder.tvMark = (TextView)v.findViewById(R.id.tvMark);
				v.setTag(viewHolder);
			} else {
				viewHolder = (DoctorHolder)v.getTag();
			}			
			ItemDoctorSimpleInfo item = items.get(position);
			if(item != null){
				//photo
				String url = item.getDoctorPhoto().replace("@80h", "@300h");					
				// The cast requires mContext to be this activity, which supplies optionsPortrait.
				imageLoader.displayImage(url, viewHolder.ivPhoto, ((ActivityOnlineDoctor)mContext).optionsPortrait);
				//state
				viewHolder.tvDoctorState.setVisibility(View.VISIBLE);
				viewHolder.tvDoctorState.setTextColor(mContext.getResources().getColor(R.color.app_main_color));
				if(item.getDoctorState() == 0){
					viewHolder.tvDoctorState.setText("[离线]");
					viewHolder.tvDoctorState.setTextColor(mContext.getResources().getColor(R.color.gray1));
				}else if(item.getDoctorState() == 1){
					viewHolder.tvDoctorState.setText("[在线]");
				}else if(item.getDoctorState() == 2){
					viewHolder.tvDoctorState.setText("[忙碌]");
				}
				viewHolder.tvDoctorIntro.setText(item.getDoctorSpec());
				viewHolder.tvDoctorKind.setText(item.getDoctorKind());
				viewHolder.tvDoctorName.setText(item.getDoctorName());
				viewHolder.tvDoctorType.setText(item.getDoctorType());		
				//star
				viewHolder.lytMarkArea.setVisibility(View.GONE);
				for(int i=0;i<viewHolder.lyt_Mark.getChildCount();i++){
					((ImageView)viewHolder.lyt_Mark.getChildAt(i)).setImageResource(R.drawable.star_no);
				}				
				if(item.getDoctorGrade() != 0){
					viewHolder.lytMarkArea.setVisibility(View.VISIBLE);
					viewHolder.tvMark.setText("0分");
					double mark = item.getDoctorGrade();
					// The grade is rounded half up and clamped to 0–5; for example 3.6 gives 4
					// filled stars and the text "3.6分", while 0.3 gives no stars and leaves "0分".
					// The loop expects lyt_Mark to hold an ImageView child for each filled star.
					mark = (int) (mark + 0.5);
					if(mark < 0) mark = 0;
					if(mark > 5) mark = 5;
					if(mark > 0){
						for(int i = 0;i<mark;i++){
							((ImageView)viewHolder.lyt_Mark.getChildAt(i)).setImageResource(R.drawable.star_yes);
						}
						viewHolder.tvMark.setText(item.getDoctorGrade()+"分");
					}
				}
			}
			return v;
		}
		
		public int getCount() {
			return items.size();
		}
		public ItemDoctorSimpleInfo getItem(int position) {
			return items.get(position);
		}
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}
	}	
}
