/*
 * Shows the user's favorited forum topics in a list that loads more pages on pull-up, and lets the
 * user delete topics they wrote. Each page is requested over HTTP with request type 49. The reply
 * arrives on myhandler, which moves myglobal.array_Talk3 into arrayTalkList, the same list the
 * adapter renders. A long press on the user's own topic opens a confirm dialog, and its OK button
 * sends a type 13 delete request. On success the local database row is removed and a delete
 * broadcast is sent, which this fragment's own receiver also catches to drop the row.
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.RDActivityCommentList;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.dlg.MyBaseDialog;
import com.star.item.GuanzuDoctorTalkItem;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

public class FragmentLuntanFavorite extends MyBaseFragment implements View.OnClickListener {
	
	private PullToRefreshListView lvBase = null;
	private ListView lvActual = null;
	private MyBaseDialog dlgBox = null;
	/**
	 * Row index chosen by the last long press, read by the dialog's OK button; it is -1 until a
	 * long press happens.
	 */
	private int delPos = -1;
	/**
	 * Topic id of the pending delete, captured when the request is sent so the reply handler
	 * deletes that same topic.
	 */
	private String delTalkIdx = "";
	
	private String myID = "";
	
	/**
	 * Zero-based page last requested; pull-up increments it before fetching, and a failed reply
	 * steps it back.
	 */
	private int page_no = 0;
	
	//-------------------------------------------------------
	private MyGlobal _myglobal = null;
	
	private FreeShuoListAdapter adapter = null;
	
	private ArrayList<GuanzuDoctorTalkItem> arrayTalkList = new ArrayList<GuanzuDoctorTalkItem>();
	private Handler myhandler = new Handler() {//主线程的接收接口
		@Override
		public void handleMessage(Message msg) {
			
			// Replies carry type, the request code passed to post, and state in the message data;
			// the content string is read but not kept.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("content");
			
			setThread_flag(false);
			
			switch(type){
			
			// 收藏主题列表
			case 49:
				
				lvBase.onRefreshComplete();
				if(state == 1000){
					if(myglobal.status_Flag){
						// Page 0 replaces the list and later pages append to it.
						if(page_no == 0){
							arrayTalkList.clear();
						}
						arrayTalkList.addAll(myglobal.array_Talk3);
						// array_Talk3 is emptied after copying so a later reply does not append
						// the same items twice.
						myglobal.array_Talk3.clear();
					}
					
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}else if(page_no > 0){
					// A failed reply for page 2 drops page_no back to 1, so the next pull-up asks
					// for page 2 again instead of skipping it.
					page_no--;
				}
				
				break;
				
			//删除
			case 13:
				
				if(state == 1000){
					if(myglobal.status_Flag){
						
						// Both calls read delTalkIdx, saved when the request was sent. The row
						// itself is removed by this fragment's own receiver when the broadcast
						// arrives, the same way other screens drop it.
						deleteThisTalk();
						deleteBroadcast();
						Toast.makeText(mContext, "删除成功.", Toast.LENGTH_SHORT).show();
					}
				}
				
				break;
			}
		}
	};
	//------------------------------------------------------------------
	private static final String ARG_POSITION = "position";
	private int position;
	private MyBroadcastReceiver closeReceiver;
	// Instances of this class are fragments representing a single
	// object in our collection.
	public static FragmentLuntanFavorite newInstance(int position) {
		FragmentLuntanFavorite f = new FragmentLuntanFavorite();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// myID is read once here and used for every request and for the ownership check on long
		// press.
		myID = myglobal.user.getUserIdx();
		
		// Both actions go to one receiver; registering it here is paired with unregistering it in
		// onDestroy, so a change to one must change the other.
		IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.yisheng.delete.luntan.lunti");
        myIntentFilter.addAction("com.yisheng.refresh.data1.luntan");
        closeReceiver = new MyBroadcastReceiver();
		mContext.registerReceiver(closeReceiver, myIntentFilter);
        //*****************************************
         
		position = getArguments().getInt(ARG_POSITION);
		
		_myglobal = MyGlobal.getInstance();
	}
	
	@Override
	public void onDestroy(){
		mContext.unregisterReceiver(closeReceiver);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {// 加载类的布局文件
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		
		// The inflated layout is wrapped in a full-size FrameLayout, and that wrapper is what the
		// fragment returns.
		FrameLayout fl = new FrameLayout(mContext);
		fl.setLayoutParams(params);
		
		View v = inflater.inflate(R.layout.fragment_data, container, false);
		initView(v);
		
		fl.addView(v);		
		
		return fl;
	}
	
	private void initView(View v){
		
		lvBase = (PullToRefreshListView)v.findViewById(R.id.lvBase);
		// Only pull-up is enabled, so onPullDownToRefresh stays empty.
		lvBase.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		lvActual = lvBase.getRefreshableView();
        lvBase.setScrollingWhileRefreshingEnabled(true);
        lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page_no++;
				refreshData();
				// The indicator is closed 500 ms later whatever the reply, in addition to the
				// handler's own onRefreshComplete.
				postRefreshComplete(lvBase);
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}

		});
        
		adapter = new FreeShuoListAdapter(arrayTalkList);
		lvBase.setAdapter(adapter);
		
		// Each new view starts again from page 0, so the handler clears arrayTalkList before
		// filling it.
		page_no = 0;
		refreshData();
		
	}
	
	private void refreshData(){
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myID);
		// installId is the stored value under key getuiCID; the delete request sends the same user
		// and install pair.
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		params.put("page", Integer.toString(page_no));
		con.post(mContext, 49, params, myhandler);
	}
	
	private void deleteThisTalk(){
		// Removes this user's local copy of the topic, keyed by myID and delTalkIdx.
		String sqlStr = "DELETE FROM tb_forum WHERE fd_myIdx='"+myID+"'"+" AND "+"fd_forumIdx="+delTalkIdx;
		myglobal.dbAdp.execRawQuery(sqlStr);
	}
	
	private void deleteBroadcast(){
        
		Intent intent = new Intent("com.yisheng.delete.luntan.lunti");
		intent.putExtra("talkIdx", delTalkIdx);		
		mContext.sendBroadcast(intent);		
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver{
        @Override        
        public void onReceive(Context context, Intent intent) {        	
        	
        	// A delete intent removes only the first row whose getTalkCarefulIdx text equals
        	// talkIdx, then returns. With no match it falls through to the refresh check, which
        	// does not match the delete action.
        	if(intent != null && intent.getAction() != null){
        		
        		//---delete topic
        		if(intent.getAction().equals("com.yisheng.delete.luntan.lunti")){        		
	        		String talkIdx = intent.getStringExtra("talkIdx");
	        		for(int i=0;i<arrayTalkList.size();i++){
	        			String id = String.valueOf(arrayTalkList.get(i).getTalkCarefulIdx());
	        			if(id.equals(talkIdx)){
	        				
	        				arrayTalkList.remove(i);
	        				adapter.notifyDataSetChanged();
	        				
	        				return;
	        			}
	        		}
        		}
        		
        		//-----Refresh data1
        		if(intent.getAction().equals("com.yisheng.refresh.data1.luntan")){        		
	        		// Resetting page_no makes the handler replace the list rather than append to
	        		// it.
	        		page_no = 0;
	        		refreshData();
	        			        			
	        		//---------------------------------------------------------------
        		}
        		
        		
        	}
        }        
    }
	
	private void postRefreshComplete(final PullToRefreshListView lvList) {

		// The Handler binds to the calling thread, which is the UI thread when called from the
		// refresh listener.
		Handler handler3 = new Handler();
		handler3.postDelayed(new Runnable() {

			@Override
			public void run() {
				lvList.onRefreshComplete();
			}
		}, 500);
	}
	
	private void showDialog(String title, String msg) {

		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent,
				"dlgConfirm", title, msg, this, this);
		dlgBox.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_confirm_ok:

			dlgBox.dismiss();

			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			
			String getuiCID = myglobal.readHistory("getuiCID");

			params.put("userIdx", myID);			
			params.put("installId", getuiCID);
			// delPos comes from the long press that opened this dialog; the id is saved into
			// delTalkIdx so the reply handler and the broadcast use it.
			delTalkIdx = String.valueOf(arrayTalkList.get(delPos).getTalkCarefulIdx());
			params.put("talkIdx", delTalkIdx);

			con.post(mContext, 13, params,
					myhandler);

			break;
		case R.id.btn_confirm_no:
			dlgBox.dismiss();
			break;
		}
	}
	
	/**
	 * Holds the same ArrayList object as arrayTalkList, so changes to that field followed by
	 * notifyDataSetChanged are what the list shows; getView reads arrayTalkList directly.
	 */
	public class FreeShuoListAdapter extends BaseAdapter {

		private ArrayList<?> arrListItem = null;

		public FreeShuoListAdapter(ArrayList<?> arrItem) {
			arrListItem = arrItem;
		}

		@Override
		public int getCount() {
			return arrListItem.size();
		}

		@Override
		public Object getItem(int position) {
			return arrListItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View v = convertView;

			// Each image row is the screen width less 50dp wide and one third of the width less
			// 65dp tall, sized for three images across.
			int imgHeight =  (MyGlobal.SCR_WIDTH-MyUtil.convertDipToPixels(mContext, 65))/3;
			
			int imgWidth = MyGlobal.SCR_WIDTH-MyUtil.convertDipToPixels(mContext, 50);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgHeight);
			

			TalkViewHolder viewHolder;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_talk_luntan, null);

				// optimization
				viewHolder = new TalkViewHolder();
				viewHolder.iv_memberPhoto = (ImageView) v.findViewById(R.id.iv_memberPhoto);
				viewHolder.tv_userName = (TextView) v.findViewById(R.id.tv_userName);
				viewHolder.tv_content = (TextView) v.findViewById(R.id.tv_content);
				viewHolder.li_image_frame = (LinearLayout) v.findViewById(R.id.li_image_frame);
				viewHolder.tv_time = (TextView) v.findViewById(R.id.tv_time);
				viewHolder.li_likeCount_frame = (LinearLayout) v.findViewById(R.id.li_likeCount_frame);
				viewHolder.li_memoCount_frame = (LinearLayout) v.findViewById(R.id.li_memoCount_frame);
				viewHolder.tv_likeCount = (TextView) v.findViewById(R.id.tv_likeCount);
				viewHolder.tv_memoCount = (TextView) v.findViewById(R.id.tv_memoCount);
				viewHolder.tvTitle = (TextView)v.findViewById(R.id.tvTitle);
				viewHolder.li_Frame = (LinearLayout)v.findViewById(R.id.li_Frame);
				v.setTag(viewHolder);

			} else {
				viewHolder = (TalkViewHolder) v.getTag();
			}

			GuanzuDoctorTalkItem item = arrayTalkList.get(position);

			if (item != null) {
				
				String name = "";
				if(item.getWriterName().equals("")){
					name = "未确定";
				}else{
					name = item.getWriterName();
				}				
				viewHolder.tv_userName.setText(name);
				
				String url = "";					
				ImageLoader.getInstance().displayImage(url, viewHolder.iv_memberPhoto, optionsPortrait);
				viewHolder.tv_content.setText(item.getContent());
				
				viewHolder.li_image_frame.setVisibility(View.VISIBLE);
				// Recycled views still hold the previous item's image rows, so they are cleared
				// before rebuilding.
				viewHolder.li_image_frame.removeAllViews();
				
				if((item.arrayImage!=null) && (item.arrayImage.size()>0)){
					// One row per three images, rounded up. For example, 7 images give ceil(7/3.0)
					// = 3 rows; in the last row (i = 2) the first slot shows index 6 and the other
					// two slots (indices 7 and 8) are hidden.
					int listCount = (int)Math.ceil(item.arrayImage.size()/3.0);					
					
					for(int i=0;i<listCount;i++){
						LayoutInflater vi = (LayoutInflater) mContext
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View imageListView = vi.inflate(R.layout.list_talk_images1, null);
						LinearLayout midbody = (LinearLayout)imageListView.findViewById(R.id.secMiddleBody);
						midbody.setLayoutParams(params);						
						viewHolder.li_image_frame.addView(imageListView);
												
						//ivTalkImg0
						ImageView ivTalkImg0 = (ImageView)imageListView.findViewById(R.id.ivTalkImg0);
						if(i*3 >= item.arrayImage.size()){
							ivTalkImg0.setVisibility(View.GONE);
						}else{
							ivTalkImg0.setVisibility(View.VISIBLE);
							// The tag records list position and image index as text, for example
							// "4,5" for the sixth image of row 4.
							ivTalkImg0.setTag(Integer.toString(position)+","+Integer.toString(i*3));
							String src = item.arrayImage.get(i*3);
						}
						
						//ivTalkImg1
						ImageView ivTalkImg1 = (ImageView)imageListView.findViewById(R.id.ivTalkImg1);
						if(i*3+1 >= item.arrayImage.size()){
							ivTalkImg1.setVisibility(View.GONE);
						}else{
							ivTalkImg1.setVisibility(View.VISIBLE);
							ivTalkImg1.setTag(Integer.toString(position)+","+Integer.toString(i*3+1));
							String src = item.arrayImage.get(i*3+1);
						}
						
						//ivTalkImg2
						ImageView ivTalkImg2 = (ImageView)imageListView.findViewById(R.id.ivTalkImg2);
						if(i*3+2 >= item.arrayImage.size()){
							ivTalkImg2.setVisibility(View.GONE);
						}else{
							ivTalkImg2.setVisibility(View.VISIBLE);
							ivTalkImg2.setTag(Integer.toString(position)+","+Integer.toString(i*3+2));
							String src = item.arrayImage.get(i*3+2);
						}
						
					}
				}
				
				String d_str = MyUtil.setDateStyleDH(MyUtil.getDate(item.get_time()));
				viewHolder.tv_time.setText(d_str);
				
				// Like and comment counters are hidden when the count is zero.
				if(item.getPraiseCount() > 0){
					viewHolder.tv_likeCount.setText(String.valueOf(item.getPraiseCount()));
					viewHolder.li_likeCount_frame.setVisibility(View.VISIBLE);
				}else{
					viewHolder.li_likeCount_frame.setVisibility(View.GONE);
				}
				
				if(item.getCommCount() > 0){
					viewHolder.tv_memoCount.setText(String.valueOf(item.getCommCount()));
					viewHolder.li_memoCount_frame.setVisibility(View.VISIBLE);
				}else{
					viewHolder.li_memoCount_frame.setVisibility(View.GONE);
				}
				
				viewHolder.tvTitle.setText(item.getTitle());
				
				// The listeners below look up arrayTalkList by pos when clicked, not the item
				// bound at this moment.
				final int pos = position;
				
				viewHolder.li_Frame.setOnClickListener(new View.OnClickListener(){

		            @Override
		            public void onClick(View arg0) {		              		            	
		            	Intent intent = new Intent(mContext, RDActivityCommentList.class);
						intent.putExtra("talkIdx",String.valueOf(arrayTalkList.get(pos).getTalkCarefulIdx()));						
						startActivity(intent);
		            	
		            }		            
		        });
				
				viewHolder.li_Frame.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View arg0) {
						delPos = pos;
						// Only the writer may delete: the writer idx as text must equal myID.
						// Returning false for others leaves the long press unconsumed.
						String checkID = Long.toString(arrayTalkList.get(delPos).getWriterIdx());
						
						if(checkID.equals(myID)){
							showDialog("提示","您想删除这个主题吗？");
							return true;
						}						
						return false;
					}
				});

			}

			return v;
		}

	}

	/**
	 * Cached child views of one list_talk_luntan row, stored as the row's tag so recycled rows
	 * skip findViewById.
	 */
	public class TalkViewHolder {
		
		ImageView iv_memberPhoto;
		TextView tv_userName;
		TextView tv_content;
		LinearLayout li_image_frame;
		
		TextView tv_time;		
		LinearLayout li_likeCount_frame;
		LinearLayout li_memoCount_frame;
		
		TextView tv_likeCount;
		TextView tv_memoCount;
		
		TextView tvTitle;
		LinearLayout li_Frame;
		
	}
	
}
