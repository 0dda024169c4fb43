/*
 * Shows a paged list of forum topics from server request 51, where pulling up loads the next page,
 * and lets the writer of a topic delete it. A long press on one's own topic opens a confirm
 * dialog, and OK sends request 13. On success the handler deletes the local database row and
 * broadcasts the topic index, and the receiver registered in onCreate removes that entry from the
 * list. arrayTalkList is the one list the adapter, handler and receiver all change. page_no is
 * raised before each request and lowered again if the reply fails.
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

public class FragmentLuntanFabiao extends MyBaseFragment implements View.OnClickListener {

	/**
	 * Bundle key written by newInstance and read back in onCreate.
	 */
	private static final String ARG_POSITION = "position";
	private MyBaseDialog dlgBox=null;
	/**
	 * Stays -1 until a long press sets it to the row index.
	 */
	private int delPos=-1;
	private String delTalkIdx="";
	
	private String myID="";
	
	private PullToRefreshListView lvBase;
	private ListView lvActual;
	private MyBroadcastReceiver closeReceiver;
	/**
	 * Zero-based page; page 0 replaces the list and later pages append to it.
	 */
	private int page_no=0;
	private int position;
	private MyGlobal _myglobal=null;

	private FreeShuoListAdapter adapter=null;	
	/**
	 * The adapter keeps this same instance, so the list is only changed in place and then
	 * notifyDataSetChanged is called; replacing the instance would leave the adapter showing the
	 * old one.
	 */
	private ArrayList<GuanzuDoctorTalkItem> arrayTalkList=new ArrayList<GuanzuDoctorTalkItem>();
	
	/**
	 * Creating the fragment through this factory matters, because onCreate reads the position
	 * argument and getArguments() is null when no Bundle was set.
	 */
	public static FragmentLuntanFabiao newInstance(int position) {
		FragmentLuntanFabiao f = new FragmentLuntanFabiao();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This user index is sent with every request, used in the local DELETE and compared
		// against the writer index in the long-press check.
		myID=myglobal.user.getUserIdx();

        //删除某一个主题的广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.delete.luntan.lunti");
		closeReceiver=new MyBroadcastReceiver();
		// Registered on mContext here and unregistered from the same mContext in onDestroy, so the
		// receiver lives as long as the fragment, not its view.
		mContext.registerReceiver(closeReceiver, myIntentFilter);
		
		position = getArguments().getInt(ARG_POSITION);
		
		_myglobal = MyGlobal.getInstance();
		
	}
	@Override
	public void onDestroy() {
	  mContext.unregisterReceiver(closeReceiver);	  
	  super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The inflated layout is wrapped in a FrameLayout that fills its parent.
		FrameLayout fl = new FrameLayout(mContext);
		fl.setLayoutParams(params);
	
		View view = inflater.inflate(R.layout.fragment_data, container, false);
		initView(view);
		fl.addView(view);
		return fl;
	}

	private void initView(View view) {
		
			lvBase=(PullToRefreshListView)view.findViewById(R.id.lvBase);
			// Only pulling up is enabled, and each pull up loads the next page.
			lvBase.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
			lvActual=lvBase.getRefreshableView();
			
			lvBase.setScrollingWhileRefreshingEnabled(true);
			lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				 // The page is raised before the request; the handler lowers it again if the reply
				 // fails, so a failed page is asked for again on the next pull.
				 page_no++;
				 refreshData();
				 // Ends the spinner after 500 ms whether or not the reply has come; the handler
				 // also ends it when the reply arrives.
				 postRefreshComplete(lvBase);
				}

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				}
			});
			
			adapter=new FreeShuoListAdapter(arrayTalkList);
			lvBase.setAdapter(adapter);
	    	
			// The first page is reset and loaded each time the view is built.
			page_no=0;
			refreshData();
		
	}
	
	/**
	 * Posts userIdx, the stored "getuiCID" value as installId, and the page as text (page_no 2
	 * sends "2"), with code 51 so that myhandler routes the reply to the list case.
	 */
	private void refreshData(){
			
		  MyHttpConnection con = new MyHttpConnection();
		  RequestParams params = new RequestParams();
		  
		  params.put("userIdx", myID);
		  String getuiCID = myglobal.readHistory("getuiCID");
		  params.put("installId", getuiCID);
		  
		  params.put("page", Integer.toString(page_no));
			
		  con.post(mContext, 51, params, myhandler);
	}

	// ---------HttpConnection接收Handler
	private Handler myhandler = new Handler() { // handle
		public void handleMessage(Message msg) {
			
			int type = msg.getData().getInt("type"); // 取出标志
			int state = msg.getData().getInt("state"); // 取出标志
			msg.getData().getString("content");
			setThread_flag(false);
			
			switch(type){
			
			// 主题列表
			case 51: {
				lvBase.onRefreshComplete();
				if(state==1000){
					if(myglobal.status_Flag){
					  
						// Page 0 replaces the list; later pages append to it.
						if(page_no==0){
							arrayTalkList.clear();
						}
					  
					  arrayTalkList.addAll(myglobal.array_Talk2);
					  // Cleared after copying so the next reply does not add the same items again.
					  myglobal.array_Talk2.clear();
					}else if(page_no>0){
						// The server answered but status_Flag was false, so the page is rolled
						// back; for example a failed page 1 returns page_no to 0.
						page_no--;
					}
				
				 if(adapter!=null){
					 adapter.notifyDataSetChanged();
				 }
				} else if(page_no>0){
					page_no--;
				} //--end->if(state==1000)
			} //--end->case...			
			break;	
			
			// 删除主题
			case 13: {
				// The dialog is dismissed before the request, and if deletion fails nothing else
				// changes.
				if(state==1000){
				if(myglobal.status_Flag){
					// Both helpers read delTalkIdx, saved when the request was sent; the entry
					// itself is removed only when this fragment's own receiver gets the broadcast.
					deleteThisTalk();
					deleteBroadcast();
					
					Toast.makeText(mContext, "删除成功.", Toast.LENGTH_SHORT).show();
				 }	
				}
			}
			break;	

			}//--end-switch
			
		} //--end--> handleMessage(Message msg)
	};
	
	//删除某一个本地数据库里面的主题
	private void deleteThisTalk(){
	  // delTalkIdx goes in without quotes, so it must be the numeric text taken from
	  // getTalkCarefulIdx in onClick.
	  String sqlStr="DELETE FROM tb_forum WHERE fd_myIdx='"+myID+"' AND fd_forumIdx="+delTalkIdx;
	  myglobal.dbAdp.execRawQuery(sqlStr);
	}
	
	//发布删除某一主题的广播
	private void deleteBroadcast(){	
		// Same action that onCreate registers, so this fragment's own receiver removes the row, as
		// does any other receiver listening for it.
		Intent intent = new Intent("com.yisheng.delete.luntan.lunti");
		intent.putExtra("talkIdx", delTalkIdx);
		mContext.sendBroadcast(intent);		
	}

	// 延迟结束刷新状态
	private void postRefreshComplete(final PullToRefreshListView lvList){
		   // A Handler made with no arguments uses the looper of the calling thread, which here is
		   // the refresh callback's thread.
		   Handler handler3 = new Handler();
		   handler3.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		     lvList.onRefreshComplete();
		    }
		   }, 500);
	}	
	
	//弹出dialog提示框
	private void showDialog(String title,String content){
		
		  // This fragment is passed as both click listeners, so both dialog buttons reach onClick
		  // below.
		  dlgBox=new MyBaseDialog(mContext,R.style.Theme_Transparent,"dlgConfirm",title,content,this,this);
		  dlgBox.show();
	}		
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm_ok: {
			
			dlgBox.dismiss();
	
			  MyHttpConnection con = new MyHttpConnection();
			  RequestParams params = new RequestParams();
			  
		      String getuiCID = myglobal.readHistory("getuiCID");
			  
			  params.put("userIdx", myID);
			  params.put("installId", getuiCID);
			  // The index is read from delPos at confirm time and kept in a field, because the
			  // code 13 reply reads it later.
			  delTalkIdx=String.valueOf(arrayTalkList.get(delPos).getTalkCarefulIdx());
			  params.put("talkIdx", delTalkIdx);
				
			  con.post(mContext, 13, params, myhandler);
		}
		break;
		case R.id.btn_confirm_no: {
			
			dlgBox.dismiss();
		}
		break;		
		}	
	}

	/**
	 * Holds the list it is given; getItemId returns the row position, not a topic index.
	 */
	public class FreeShuoListAdapter extends BaseAdapter {

		private ArrayList<?> arrListItem=null;
		
		public FreeShuoListAdapter(ArrayList<?> arrItem){
			
			arrListItem=arrItem;
		}
				
		public int getCount() {
		
			return arrListItem.size();
		}

		public Object getItem(int position) {
			
			return arrListItem.get(position);
		}

		public long getItemId(int position) {
			
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View v=convertView;
			final int pos=position;
			
            // Each image row is sized from the screen width; with SCR_WIDTH 1080 and 3 px per dp,
            // the height is (1080 - 195) / 3 = 295 and the width is 1080 - 150 = 930.
            final int imgHeight=(MyGlobal.SCR_WIDTH-MyUtil.convertDipToPixels(mContext, 65))/3;
            final int imgWidth=MyGlobal.SCR_WIDTH-MyUtil.convertDipToPixels(mContext, 50);
            
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(imgWidth, imgHeight);
            
			TalkViewHolder viewHolder;
			// Rows are inflated once and then reused; the holder saved in the tag avoids repeating
			// the findViewById lookups.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_talk_luntan, null);

				viewHolder = new TalkViewHolder();
				viewHolder.iv_memberPhoto = (ImageView) v.findViewById(R.id.iv_memberPhoto);
				viewHolder.tv_userName = (TextView) v.findViewById(R.id.tv_userName);
				viewHolder.tv_content = (TextView) v.findViewById(R.id.tv_content);
				viewHolder.li_image_frame = (LinearLayout) v
						.findViewById(R.id.li_image_frame);
				viewHolder.tv_time = (TextView) v.findViewById(R.id.tv_time);
				viewHolder.li_likeCount_frame = (LinearLayout) v
						.findViewById(R.id.li_likeCount_frame);
				viewHolder.li_memoCount_frame = (LinearLayout) v
						.findViewById(R.id.li_memoCount_frame);				

				viewHolder.tv_likeCount = (TextView) v
						.findViewById(R.id.tv_likeCount);
				viewHolder.tv_memoCount = (TextView) v
						.findViewById(R.id.tv_memoCount);
			    viewHolder.tvTitle=(TextView)v.findViewById(R.id.tvTitle);
			    viewHolder.li_Frame=(LinearLayout)v.findViewById(R.id.li_Frame);
				
				v.setTag(viewHolder);

			} else {

				viewHolder = (TalkViewHolder) v.getTag();
			}

			// 填充数据
			GuanzuDoctorTalkItem item = arrayTalkList.get(position);
			
			if (item != null) {

				String name = "";
				// An empty writer name is shown as a fixed placeholder.
				if (item.getWriterName().equals("")) {
					name = "未确定";
				} else {
					name = item.getWriterName();
				}
				viewHolder.tv_userName.setText(name);

				String url = "";

				ImageLoader.getInstance().displayImage(url,
						viewHolder.iv_memberPhoto, optionsPortrait);

				viewHolder.tv_content.setText(item.getContent());
			    viewHolder.li_image_frame.setVisibility(View.VISIBLE);
			    // A reused row may still hold another item's image rows, so they are removed
			    // before new ones are added.
			    viewHolder.li_image_frame.removeAllViews();
			    
				if (item.arrayImage != null && item.arrayImage.size() > 0) {
					
					// Images go three to a row: 7 images give ceil(7/3) = 3 rows, and in the last
					// row (i = 2) index 6 is shown while 7 and 8 are hidden.
					int listCount=(int)Math.ceil((double)(item.arrayImage.size())/3);
					
					for(int i=0;i<listCount;i++){
					    LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					    View imageListView=vi.inflate(R.layout.list_talk_images1, null);
					    
					    LinearLayout midbody=(LinearLayout)imageListView.findViewById(R.id.secMiddleBody);
					    midbody.setLayoutParams(params);					    
					    
					    viewHolder.li_image_frame.addView(imageListView);
					    
					    //第1张图	
					    ImageView ivTalkImg0=(ImageView)imageListView.findViewById(R.id.ivTalkImg0);
					    
					    if((i*3)>=item.arrayImage.size()){
					    	ivTalkImg0.setVisibility(View.GONE);
					    }else{
					    	ivTalkImg0.setVisibility(View.VISIBLE);
					    	
					    	// The tag stores "row,image" indices; for example, row 4 and image 5
					    	// give "4,5".
					    	ivTalkImg0.setTag(Integer.toString(position)+","+Integer.toString(i*3));
							
					    	String url1=item.arrayImage.get((i*3));
					    	ImageLoader.getInstance().displayImage(url1+"@150h", ivTalkImg0,optionsNone1);
					    }
					    
					    //第2张图	
					    ImageView ivTalkImg1=(ImageView)imageListView.findViewById(R.id.ivTalkImg1);
					    
					    if((i*3+1)>=item.arrayImage.size()){
					    	ivTalkImg1.setVisibility(View.GONE);
					    }else{
					    	ivTalkImg1.setVisibility(View.VISIBLE);
					    	
					    	ivTalkImg1.setTag(Integer.toString(position)+","+Integer.toString(i*3+1));
							
					    	String url1=item.arrayImage.get((i*3+1));
					    	ImageLoader.getInstance().displayImage(url1+"@150h", ivTalkImg1,optionsNone1);
					    }
					    
					    //第3张图	
					    ImageView ivTalkImg2=(ImageView)imageListView.findViewById(R.id.ivTalkImg2);
					    
					    if((i*3+2)>=item.arrayImage.size()){
					    	ivTalkImg2.setVisibility(View.GONE);
					    }else{
					    	ivTalkImg2.setVisibility(View.VISIBLE);
					    	
					    	ivTalkImg2.setTag(Integer.toString(position)+","+Integer.toString(i*3+2));
							
					    	String url1=item.arrayImage.get((i*3+2));
					    	ImageLoader.getInstance().displayImage(url1+"@150h", ivTalkImg2,optionsNone1);
					    }
						
					}
				}
	
				String d_str = MyUtil.setDateStyleDH(MyUtil.getDate(item.get_time()));
				viewHolder.tv_time.setText(d_str);

				// Like and comment counts are hidden when they are zero.
				if (item.getPraiseCount() > 0) {
					viewHolder.tv_likeCount.setText(String.valueOf(item.getPraiseCount()));
					
					viewHolder.li_likeCount_frame.setVisibility(View.VISIBLE);
				} else {
					viewHolder.li_likeCount_frame.setVisibility(View.GONE);
				}

				if (item.getCommCount() > 0) {
					viewHolder.tv_memoCount.setText(String.valueOf(item.getCommCount()));
					
					viewHolder.li_memoCount_frame.setVisibility(View.VISIBLE);
				} else {
					viewHolder.li_memoCount_frame.setVisibility(View.GONE);
				}
				
				viewHolder.tvTitle.setText(item.getTitle());
				
				// Uses pos, captured for this binding, to open the comment list for the topic in
				// that row.
				viewHolder.li_Frame.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent(mContext, RDActivityCommentList.class);
						intent.putExtra("talkIdx", String.valueOf(arrayTalkList.get(pos).getTalkCarefulIdx()));
						startActivity(intent);						
						
					}
				});
				
				viewHolder.li_Frame.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View view) {
						
						// delPos records which item the confirm dialog acts on; the OK button
						// reads it.
						delPos=pos;

						
						//只有主题的发布人可以删除这条主题
						if(Long.toString(arrayTalkList.get(delPos).getWriterIdx()).equals(myID)){
						 showDialog("提示", "您想删除这个主题吗？");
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
	 * Removes the first entry whose index text equals the "talkIdx" extra and does nothing if none
	 * matches. If a broadcast comes before initView, the list is still empty, so the adapter is
	 * never touched.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null) {
				return;
			}
		
			if (intent.getAction().equals("com.yisheng.delete.luntan.lunti")) {
			
				String talkIdx=intent.getStringExtra("talkIdx");
				
				for(int i=0;i<arrayTalkList.size();i++){
				 GuanzuDoctorTalkItem cellItem=arrayTalkList.get(i);	
				
				 String id=String.valueOf(cellItem.getTalkCarefulIdx());
				 
				 if(id.equals(talkIdx)){
				  arrayTalkList.remove(i);
				  adapter.notifyDataSetChanged();
				  break;
				 }
				 
				}	//-- end for loop --//
			}
			
		}

	}	
	
	/**
	 * Holds each row's view lookups and is stored in the row's tag.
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
