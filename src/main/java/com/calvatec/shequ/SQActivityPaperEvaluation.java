/*
 * Shows a paged list of comments for the paper whose paperIdx arrives in the launching Intent, and
 * lets the user delete their own comments. Each page is requested as request code 130, and the
 * handler moves the returned rows from myglobal.arrayNewsEvaluate into arrayMProduct, which
 * ItemAdapter renders. Pulling up increments page_no and asks for the next page, while isNetCall
 * keeps two page loads from overlapping. Tapping one of the user's own rows opens a confirm
 * dialog, and confirming posts request code 131. On success the remembered row is removed from the
 * list. Both replies arrive on the same handler, which reads the result code from
 * myglobal.status_API.
 */
package com.calvatec.shequ;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.shequ.items.ItemNewsEvaluateInfo;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

public class SQActivityPaperEvaluation extends MyBaseActivity implements View.OnClickListener{

	PullToRefreshListView lvBase;
	ListView lvActual;
	
	/**
	 * Sent with every page and delete request, so all requests from this screen concern the same
	 * paper.
	 */
	String paperIdx="";
	
	ItemAdapter adapter = null;
    /**
     * The adapter is given this same list reference, so changing it and calling
     * notifyDataSetChanged is how the screen updates.
     */
    ArrayList<ItemNewsEvaluateInfo> arrayMProduct = new ArrayList<ItemNewsEvaluateInfo>();
    /**
     * Page numbers start at zero. A reply for page 0 replaces the list, while later pages append
     * to it.
     */
    int page_no = 0;
    boolean isNetCall = false;
    
    /**
     * Index into arrayMProduct of the last tapped row, or -1 before any tap; deleteMyPinglun does
     * nothing while it is -1.
     */
    private int sel_position = -1;
    private ItemNewsEvaluateInfo delItem = null;
	private MyBaseDialog dlgBox = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_evaluation); 
        if(getIntent()!= null)
    		paperIdx = getIntent().getStringExtra("paperIdx");        
        
        initMyHeader();
        initEventhandler();
        initView();
    }
	
	private void initMyHeader(){
		((TextView)findViewById(R.id.tvTitle)).setText("用户评论");
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}
	
	private void initEventhandler(){
		findViewById(R.id.btnBack).setOnClickListener(this);
	}
	
	private void initView(){
		 lvBase = (PullToRefreshListView) findViewById(R.id.lvMy_Base);
	     lvBase.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
	     lvActual = lvBase.getRefreshableView();
	     lvBase.setScrollingWhileRefreshingEnabled(true);      
	     
	     //监听点击事件
	     lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {            
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {                
	                // Positions from the refreshable view are shifted by one, so position 0 is
	                // ignored and position 3 maps to list index 2.
	                int position2 = position - 1;
	                if (position2 >= 0) {
	                	sel_position = position2;
	                	// sel_position is updated for any row, but the delete dialog appears only
	                	// when the row's userIdx matches the logged-in user.
	                	if(arrayMProduct.get(sel_position).getUserIdx().equals(myglobal.user.getUserIdx()))
	                		show_DialogBox("提示", "确定删除吗？", "");
	                }                        
	            }

	        });
	  
	        //滑动到底监听
	        lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
	            @Override
	            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	            }

	            @Override
	            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	            	 // A pull during a load leaves page_no unchanged, so no page is skipped.
	            	 // Pulling from page 0 requests page 1.
	            	 if(isNetCall == false){
	 	               	page_no ++;
	 	            	refreshData(page_no);
	 	            }
					// The refresh indicator is closed after a short delay whether or not a request
					// was sent, so an ignored pull does not leave it spinning.
					postRefreshComplete(lvBase);						
	            }
	        });
	        
	        adapter = new ItemAdapter(mContext,arrayMProduct);
	        lvBase.setAdapter(adapter);
	        
	        // The first load, page 0, runs only after the adapter is attached, so its rows have a
	        // view to appear in.
	        refreshData(page_no);
	}
	
	private void show_DialogBox(String title, String message, String tip) {
		// The activity is passed as the click listener, so the dialog's confirm and cancel buttons
		// come back through onClick by their ids.
		dlgBox = new MyBaseDialog(this, R.style.Theme_Transparent, "dlgConfirm", title, message, this, this);  
		dlgBox.show();
	}
	
	 /**
	  * isNetCall is set here and cleared only when the handler gets a 130 reply.
	  */
	 void refreshData(int page_No){
	 		if(isNetCall == false){
		    	isNetCall = true;
		    	MyHttpConnection con = new MyHttpConnection();
		    	RequestParams params = new RequestParams();
		    	params.put("userIdx", myglobal.user.getUserIdx());
		    	String getuiCID = myglobal.readHistory("getuiCID");
		    	params.put("installId", getuiCID);
		    	params.put("paperIdx", paperIdx);
		    	params.put("page", Integer.toString(page_No));
		    	// The request code 130 comes back as the reply's "type", which routes it to the
		    	// page-load branch of the handler.
		    	con.post(mContext, 130, params, handler); 
	 		}
	 }
	    
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each reply's data bundle carries "type", the request code, and "state", which
            // chooses between the 1000 branch that reads the result and the 1001 branch.
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");	 
            // The progress dialog and thread flag are reset for every reply, before the reply type
            // is checked.
            if(prog != null)
			{
    			prog.dismiss();
			}
			prog = null;
			setThread_flag(false);    
            switch(type){ 
				case 130:
					isNetCall=false;
		 			lvBase.onRefreshComplete();	
					switch(state){
						case 1001:
							// The failed page is asked for again on the next pull.
							page_no --;
							break;
						case 1000:
							 String retVal = myglobal.status_API;
					 		 myglobal.status_API="";                      	 
		                 	 // A reply of "1" means rows arrived. They are copied out of
		                 	 // myglobal.arrayNewsEvaluate, and that list is then cleared so a
		                 	 // later reply cannot add them twice.
		                 	 if(retVal.equals("1")){
		                 		 if(page_no == 0)
		                 			arrayMProduct.clear();
		                		 arrayMProduct.addAll(myglobal.arrayNewsEvaluate);
		                		 myglobal.arrayNewsEvaluate.clear();
		                		 if(adapter != null)
		                			 adapter.notifyDataSetChanged();
		                	 }
					 		 else if(retVal.equals("0")){	 	
					 			 	// "0" on the first page means the paper has no comments, so
					 			 	// the list layout is swapped for the not-found layout. On
					 			 	// later pages the rows already loaded stay shown.
					 			 	if(page_no == 0){
					 			 		findViewById(R.id.lytMain).setVisibility(View.GONE);
					 			 		findViewById(R.id.lytPaperEvalNotFind).setVisibility(View.VISIBLE);
					 			 	}
			                 }
					 		 else if(retVal.equals("-7")){
								Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();	
								Intent intent = new Intent("com.yisheng.otheruser_logined"); 
								mContext.sendBroadcast(intent);							
			 					finish();
	    			        }
							break;
					}					
				break;	
				// Delete replies leave isNetCall alone, because deleteMyPinglun never sets it.
				case 131:
		 			lvBase.onRefreshComplete();				
					switch(state){
						case 1001:
							break;
						case 1000:
							 String retVal = myglobal.status_API;
					 		 myglobal.status_API="";                      	 
		                 	 if(retVal.equals("1")){
		                 		 notifyAfterItemDel();
			                 }
			                 else if(retVal.equals("-7")){
									Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();	
									Intent intent = new Intent("com.yisheng.otheruser_logined"); 
									mContext.sendBroadcast(intent);							
				 					finish();	
			                 }
							break;
					}
					break;				
			} // end switch
        }      
    };
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			finish();
			break;		
		case R.id.btn_confirm_ok:
        	// Deletion uses sel_position from the tap that opened this dialog.
        	dlgBox.dismiss();
        	deleteMyPinglun();
        	break;
		case R.id.btn_confirm_no:
			dlgBox.dismiss();
			break;
		default:
			break;
		}
	}
	
	private void deleteMyPinglun(){
		if(sel_position != -1){
			MyHttpConnection con = new MyHttpConnection();
	    	RequestParams params = new RequestParams();
	    	params.put("userIdx", myglobal.user.getUserIdx());
	    	String getuiCID = myglobal.readHistory("getuiCID");
	    	params.put("installId", getuiCID);	
	    	params.put("paperIdx", paperIdx);
	    	delItem = arrayMProduct.get(sel_position);
	    	params.put("commIdx", delItem.getEvalIdx());
	    	con.post(mContext, 131, params, handler); 
		}
	}
	
	private void notifyAfterItemDel(){
		// delItem is the row that was sent for deletion, so later taps do not change it.
		arrayMProduct.remove(delItem);
   	 	adapter.notifyDataSetChanged();
   	 	// Deleting the last comment shows the same not-found layout as an empty first page.
   	 	if(arrayMProduct.size() <= 0){
	 	 		findViewById(R.id.lytMain).setVisibility(View.GONE);
	 	 		findViewById(R.id.lytPaperEvalNotFind).setVisibility(View.VISIBLE);
	 	}
	}
	
	public class EvaluateHolder
	{
		ImageView ivPhoto = null;	
		TextView tvName = null;
		TextView tvDate = null;
		LinearLayout lytPhone = null;
		TextView tvContent = null;
	}
	
	/**
	 * items is the activity's arrayMProduct, so the row count always follows that list.
	 */
	public class ItemAdapter  extends BaseAdapter	{
		
		private ArrayList<ItemNewsEvaluateInfo> items;
		public ItemAdapter(Context context, ArrayList<ItemNewsEvaluateInfo> objects){
			items = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
    
		    View v = convertView;
		    // Views are inflated and their children looked up only when no recycled view is given.
		    // The holder stored as the tag lets recycled rows skip findViewById.
		    if (v == null) {
		            
		    	LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		    	v = vi.inflate(R.layout.item_health_news_comm, null);  
		    	EvaluateHolder viewHolder = new EvaluateHolder();

	        	viewHolder.ivPhoto = (ImageView)v.findViewById(R.id.ivPhoto);
	        	viewHolder.lytPhone = (LinearLayout)v.findViewById(R.id.lytPhone);
	        	viewHolder.tvDate = (TextView)v.findViewById(R.id.tvDate);
	        	viewHolder.tvName = (TextView)v.findViewById(R.id.tvName);
	        	viewHolder.tvContent = (TextView)v.findViewById(R.id.tvContent);	        	
		        v.setTag(viewHolder);
		    }
		       
		    EvaluateHolder viewHolder = (EvaluateHolder)v.getTag();
		 
	        ItemNewsEvaluateInfo item = items.get(position);
	        if (item != null) {
	        	String url="";
	    		int ID;
	    		int GroupID;
	    		
	    		// A userIdx of "0" builds the photo path from writerIdx under "doctor", and any
	    		// other value uses userIdx under "user". Integer division groups IDs by thousands:
	    		// ID 12345 gives group12, for example "group12/doctor12345/photo.png@80h",
	    		// followed by the matching time string.
	    		if(item.getUserIdx().equals("0"))
	    		{
	    			ID = Integer.valueOf(item.getWriterIdx());
	        		GroupID = ID/1000;
	        	
	        		url = ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID)+"/doctor" + ID + "/photo.png@80h";
	        		url += myglobal.timeDoctorString;
	    		}
	    		else
	    		{
	    			ID = Integer.valueOf(item.getUserIdx());
	        		GroupID = ID/1000;
	        	
	        		url = ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID)+"/user" + ID + "/photo.png@80h";
	        		url += myglobal.timeUserString;
	    		}
	    		imageLoader.displayImage(url, viewHolder.ivPhoto, optionsPortrait);	 	            	
	            viewHolder.tvName.setText(item.getEvalName());
	            viewHolder.tvDate.setText(item.getEvalDate());
	            
	            // The phone section is hidden on every comment row.
	            viewHolder.lytPhone.setVisibility(View.GONE);

	            viewHolder.tvContent.setText(item.getEvalContent());	                
	        }
		            
		    return v;        
		}	 
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public ItemNewsEvaluateInfo getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
		       // The id is just the position, so it changes for later rows when a comment is
		       // removed.
		       return position;
		}
	}
	
	 /**
	  * A Handler is created on the calling thread, and the refresh indicator is closed there 500
	  * ms later.
	  */
	 public void postRefreshComplete(final PullToRefreshListView lvList){
		 	   Handler delayHandler = new Handler();
		 	   delayHandler.postDelayed(new Runnable() {
		 	       @Override
		 	       public void run() {
		 	    	   lvList.onRefreshComplete();	
		 	       }
		 	   }, 500);
	 }
}
