/*
 * Shows the signed-in user's articles in a list that loads more pages when pulled up, and opens
 * each article in ActivityGeneralDetail. refreshData posts request type 84 with the current
 * page_no and raises the base class's thread flag. myhandler then clears the flag and reads the
 * status and rows left in myglobal. It either appends those rows to arrayMProduct or rolls page_no
 * back. ItemAdapter renders arrayMProduct directly, so the handler only has to notify it after
 * changing the list.
 */
package com.calvatec.xkanjkan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.dlg.TransQuestionDialog;
import com.star.item.ItemBannerInfo;
import com.selrivo.MyHttpConnection;
import com.selrivo.SwipeBackLayout;

import java.util.ArrayList;

public class ActivityMyWenZhang extends MyBaseActivity implements OnClickListener{

	protected SwipeBackLayout layout;
	PullToRefreshListView lvBase;
	ListView lvActual;
	ItemAdapter adapter = null;
	/**
	 * Shared with ItemAdapter by reference, so rows the handler adds here are the rows the adapter
	 * shows.
	 */
	ArrayList<ItemBannerInfo>arrayMProduct = new ArrayList<ItemBannerInfo>();
	/**
	 * Zero-based page index sent with each request. It is raised before the next page is loaded
	 * and lowered again when that load fails, so the next pull asks for the same page again.
	 */
	int page_no = 0;
	public TransQuestionDialog waitDlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pulltorefresh);
		layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(
				R.layout.base, null);
		layout.attachToActivity(this);
		initHeader();
		initHandler();
		initPulltoRefreshView();	
		// The dialog must exist before the first refreshData call, which shows it once the request
		// is posted.
		if (waitDlg == null)
			waitDlg = new TransQuestionDialog(this, "waiting_box", "正在加载", null);
		refreshData();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Closes the screen whenever it returns with no user or with an empty user index.
		if(myglobal.user==null||myglobal.user.getUserIdx().equals(""))
			finish();
	}
	/**
	 * 页面切换动画
	 */
	public void startActivity(Intent paramIntent) {
		super.startActivity(paramIntent);
		this.overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
	}

	private void initHeader() {
		((TextView) findViewById(R.id.tvTitle)).setText("文章管理");
		findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		findViewById(R.id.ivOption).setVisibility(View.GONE);
		findViewById(R.id.tvOption).setVisibility(View.VISIBLE);
		((TextView )findViewById(R.id.tvOption)).setText("我的收入");
		
		findViewById(R.id.incSearch).setVisibility(View.GONE);
	}
	private void initHandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOption).setOnClickListener(this);
	}
	
	private void initPulltoRefreshView() {
		lvBase = (PullToRefreshListView) findViewById(R.id.lvMy_Base);
		// Only pull-up is enabled, so the list can only grow by loading later pages; the pull-down
		// callback does nothing.
		lvBase.setMode(Mode.PULL_UP_TO_REFRESH);
		lvActual = lvBase.getRefreshableView();
		lvBase.setScrollingWhileRefreshingEnabled(true);
		
		lvActual.setOnItemClickListener(new OnItemClickListener()
    	{
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
			
				// the list view's first row is the pull-to-refresh header
				position = position - 1;
				if(position>=0)
				{
					Intent intent = new Intent(mContext,ActivityGeneralDetail.class);
					intent.putExtra("kind", 3);
					intent.putExtra("Idx", arrayMProduct.get(position).getBannerIdx());
					// Items in state "2" or "3" open with the OnlyView extra; items in any other
					// state open without it.
					if(arrayMProduct.get(position).getState().equals("2")||arrayMProduct.get(position).getState().equals("3"))
						intent.putExtra("OnlyView", "YES");
					startActivity(intent);
				}
				
			}
    	
    	});
		
		lvBase.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
	
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
		
				// While a request is still pending, no new page is asked for and the pull
				// indicator is simply closed.
				if(getThread_flag())
				{
					postRefreshComplete(lvBase);
				}
				else
				{
					// Example: with page_no 0 and nothing pending, this pull sends page 1. The
					// indicator closes after 500 ms whether or not the reply has arrived.
					page_no ++;
					refreshData();
					postRefreshComplete(lvBase);
				}
				
			}
		});

		adapter = new ItemAdapter(mContext, arrayMProduct);
		lvBase.setAdapter(adapter);
	}
    void refreshData()
    {
    	// Nothing is posted while the thread flag is set, so overlapping calls don't send a second
    	// request.
    	if(!getThread_flag())
		{
	    	MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			
			params.put("userIdx", myglobal.user.getUserIdx());
			String getuiCID = myglobal.readHistory("getuiCID");
			params.put("installId",getuiCID);
			params.put("page", Integer.toString(page_no));
			params.put("kind", String.valueOf(3));
			con.post(mContext, 84, params, myhandler);
			// The flag is raised only after posting; myhandler lowers it when a reply message
			// arrives.
			setThread_flag(true);
			if(waitDlg!=null)
				waitDlg.show();
		}
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOption:
			if(myglobal.user!=null&&!myglobal.user.getUserIdx().equals(""))	
			{
				// A user whose stored phone number is not exactly 11 characters goes to phone
				// binding instead of ActivityMySuIp.
				if(myglobal.user.getUserPhone().length()!=11)
				{
					Intent bind_phone = new Intent(mContext,ActivityBindingPhone.class);
					startActivity(bind_phone);
				}
				else
				{
					Intent intent = new Intent(this,ActivityMySuIp.class);
					startActivity(intent);
				}			
			}
			else
			{
				Intent intent = new Intent(this,ActivityDenglu.class);
				startActivity(intent);
			}
			
			
			break;
	
		case R.id.btnBack:
			finish();
			break;

		}
	}
	
	public Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {

			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			// Cleared first for every reply type, so a new page can be requested even after a
			// failed reply.
			setThread_flag(false);
			// The wait dialog closes 200 ms after the reply instead of at once.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (waitDlg != null)
						waitDlg.dismiss();
				}
			}, 200);
			switch (type) 
			{
			case 84://文章管理
				lvBase.onRefreshComplete();
				// For these two states the requested page is dropped: page_no goes back by one,
				// but never below zero.
				if(state==1001||state==1002)
				{
					if(page_no>0)
						page_no --;
		
				}
				else
				{
					if(state == 1000)
					{
						String retVal = myglobal.status_API3;
						// The status is read once and reset to an empty string, so a later reply
						// cannot reuse it.
						myglobal.status_API3 = "";

						if (retVal.equals("1")) {
							// Page 0 replaces the list and later pages append to it. arrayBanner3
							// is emptied after copying, so the same rows are not added twice.
							if(page_no==0)
								arrayMProduct.clear();
							arrayMProduct.addAll(myglobal.arrayBanner3);
							myglobal.arrayBanner3.clear();
						} 
						else if(retVal.equals("-7"))
						{
							// A status of "-7" signs the user out and closes the screen without
							// touching the list.
							autoLogOut();
							finish();			
							break;
						}
						else if(page_no>0)
							page_no --;
						if(adapter!=null)
						{
							adapter.notifyDataSetChanged();
						}
							
					}
				}
				break;
			
			}
		}
	};
	

	/**
	 * Closes the given list's pull indicator 500 ms after the call, using a Handler created on the
	 * calling thread.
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
	/**
	 * Holds the four row views so they are looked up only once for each inflated row.
	 */
	public class PersonViewHolder {
		ImageView ivPhoto=null;
		TextView tvTitle =null;
		TextView tvContent =null;
		TextView tvState = null;
	}

	public class ItemAdapter extends BaseAdapter {
		private ArrayList<ItemBannerInfo> items;		

		public ItemAdapter(Context context, ArrayList<ItemBannerInfo> objects) {
			
			items = objects;
		}

		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public ItemBannerInfo getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and its tagged PersonViewHolder when one is given; only new rows are
		 * inflated and searched for their child views.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			PersonViewHolder viewHolder;
			if (v == null) 
			{				
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_list_wenzhang, null);
								
				viewHolder = new PersonViewHolder();
				viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
				viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
				viewHolder.tvContent = (TextView) v.findViewById(R.id.tvContent);
				viewHolder.tvState = (TextView) v.findViewById(R.id.tvState);
				
				
				v.setTag(viewHolder);
				
			}else{				
				viewHolder = (PersonViewHolder)v.getTag();
			}			
			ItemBannerInfo item = items.get(position);
			if (item != null) 
			{
				// The image URL gets a fixed "@80h" suffix and is loaded with the optionsNone1
				// display options.
				ImageLoader.getInstance().displayImage(item.getBannerImage()+"@"+"80h", viewHolder.ivPhoto, optionsNone1);	
				viewHolder.tvTitle.setText(item.getBannerTitle());
				viewHolder.tvContent.setText(item.getBannerContent());
				// States "0", "2" and "3" each set their own label; other states set none.
				if(item.getState().equals("0"))
				{
					viewHolder.tvState.setText("[已通过]");
				}
				else if(item.getState().equals("2"))
				{
					viewHolder.tvState.setText("[审核中]");
				}
				else if(item.getState().equals("3"))
				{
					viewHolder.tvState.setText("[不通过]");
				}
			}
			return v;
		}
	}
	
}
