/*
 * Shows the user's service history, eight records per page, through request 36. Every resume,
 * pull-down and service-end broadcast reloads page 1, while a pull-up asks for the next page.
 * myhandler appends myglobal.arrayMyServiceHistory to arrayMProduct, clearing it first when
 * page_no is 1, and refreshes the shared adapter. Tapping a row opens its detail screen. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, so those two calls
 * must stay paired.
 */
package com.calvatec.xkanjkan.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.xkanjkan.ActivityServiceHistoryDetail;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.star.adapter.ItemListAdapter;
import com.star.item.ItemDoctorList;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

//我的服务记录
public class FragmentMyServiceHistory  extends MyBaseFragment {
	private static final String ARG_POSITION = "position";
    private int position;
    /**
     * Page last requested, starting at 1; it is changed before the request is sent, and the
     * handler reads it to decide between clearing and appending.
     */
    private int page_no = 1;//获取第几页的数据
 
    private MyGlobal _myglobal =null;
    private PullToRefreshListView lvBase = null;
	private ListView lvActual = null;

	
	private ItemListAdapter adapter = null;
    private ArrayList<ItemDoctorList> arrayMProduct = new ArrayList<ItemDoctorList>();
      
    
    private MyBroadcastReceiver service_end_Receiver = null;
	
	public static FragmentMyServiceHistory newInstance(int position) {
		FragmentMyServiceHistory f = new FragmentMyServiceHistory();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
		_myglobal = MyGlobal.getInstance();		
		
		// Listens for the chat service-end action so that a finished service shows up in the
		// history without a manual pull.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.tizhi.chatting.service.end");//服务结束
		service_end_Receiver = new MyBroadcastReceiver();
		mContext.registerReceiver(service_end_Receiver, myIntentFilter);		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The history is reloaded from page 1 on every resume.
		if(TextUtils.isEmpty(myglobal.user.getUserName()) && TextUtils.isEmpty(myglobal.user.getSessionId())){  
        	getActivity().finish();
		}else{//刷新历史服务记录
			page_no = 1;
			refreshData();
		}		
	}
	
	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(service_end_Receiver);
		super.onDestroy();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout.LayoutParams	params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);		
		FrameLayout fl = new FrameLayout(mContext);
        fl.setLayoutParams(params);
		
        View view =  inflater.inflate(R.layout.fragment_data, container, false);
		initView(view);				
		fl.addView(view);
        return fl;
	}
	
	private void initView(View view){
		lvBase = (PullToRefreshListView)view.findViewById(R.id.lvBase);						
		// Both pull directions are on: pulling down reloads page 1, pulling up loads the next
		// page.
		lvBase.setMode(PullToRefreshBase.Mode.BOTH);
		lvActual = lvBase.getRefreshableView();
		lvBase.setScrollingWhileRefreshingEnabled(true);
		// 点击事件
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		    public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
				// Positions are offset by one from arrayMProduct, so out-of-range taps are
				// ignored.
				final int idx = position - 1;
				if (idx < 0 || idx >= arrayMProduct.size()) { return; }
				Intent detail = new Intent(mContext,ActivityServiceHistoryDetail.class);	
				detail.putExtra("doctorIdx", arrayMProduct.get(idx).getDoctorIdx());
				detail.putExtra("serviceIdx", arrayMProduct.get(idx).getServiceIdx());
				startActivity(detail);				
					
			}
		});
		lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A failed request takes page_no back in the handler.
				page_no++;
				refreshData();			
				postRefreshComplete(lvBase);			
			}
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page_no = 1;
				refreshData();			
				postRefreshComplete(lvBase);		
			}
		});		
				
		adapter=new ItemListAdapter(mContext,arrayMProduct,optionsNone1);
		lvBase.setAdapter(adapter);
		
	}
	
	private void refreshData(){
		MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId() );
        params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId() );       
        // Eight records per page, so page 3 covers records 17 to 24.
        params.put("perPage", "8");     
        params.put("page", String.valueOf(page_no));
        con.get(mContext, 36, params, myhandler);
        
	}	
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent or action is ignored; only the service-end action triggers a reload
			// from page 1.
			if (intent == null || intent.getAction() == null)
				return;
			if (intent.getAction().equals("com.yisheng.tizhi.chatting.service.end")) { 
				page_no = 1;
				refreshData();			
			}
			
		}
	}
	
	private Handler myhandler =  new Handler(){
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("content");			
			// The progress dialog is dismissed and dropped on every reply, whatever its type.
			if(progDialog!=null) progDialog.dismiss();
			progDialog=null;
			setThread_flag(false);
			switch(type){
				case 36:
					lvBase.onRefreshComplete();
					if(state == 1000){
						if(myglobal.status_Flag) {
							// Page 1 replaces the list and later pages append to it; the shared
							// source list is cleared after copying so the next reply starts empty.
							if(page_no==1)
								arrayMProduct.clear();
							arrayMProduct.addAll(myglobal.arrayMyServiceHistory);	
							myglobal.arrayMyServiceHistory.clear();
						}													
						if(adapter!=null)			
							adapter.notifyDataSetChanged();
						
					}else{
						// With pages 1 and 2 shown, a pull-up sets page_no to 3; if that request
						// fails, page_no returns to 2, so the next pull-up asks for page 3 again.
						// Page 1 is never decremented.
						if(page_no>1)
							page_no--;
						if(getActivity()!=null)
							Toast.makeText(getActivity(), "网络出错了需要被抢救", Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Ends the pull indicator 500 ms after the pull, whenever the reply arrives.
	 */
	private void postRefreshComplete(final PullToRefreshListView lvList) {
        /* 刷新完成恢复初始状态 */
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	lvList.onRefreshComplete();
            }
        }, 500);
    }
	
}
