/*
 * Lists the user's current service orders and lets each row act on its state. onCreate sends
 * request 35 when a user name or session id is present, and otherwise closes the host activity.
 * myhandler takes the reply, copies the shared myglobal.arrayService into arrayMProduct and
 * refreshes ItemListAdapter, which holds that same list. Tapping a row opens error input for
 * status 1 or the chat for status 2, while rows with status 0 show pay and cancel buttons; cancel
 * sends request 78 through the same handler, and a successful cancel reloads the list.
 */
package com.calvatec.xkanjkan.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.xkanjkan.ActivityChatting;
import com.calvatec.xkanjkan.ActivityInputError;
import com.calvatec.xkanjkan.ActivityMyService;
import com.calvatec.xkanjkan.ActivitySellDoctor;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.item.ItemDoctorList;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;
import java.util.List;

//当前服务
public class FragmentMyCrntService extends MyBaseFragment {
	/**
	 * Bundle key under which newInstance stores the position and onCreate reads it back.
	 */
	private static final String ARG_POSITION = "position";
    private int position;
    
    /**
     * Pull-to-refresh wrapper; lvActual is the ListView inside it and receives the item clicks.
     */
    private PullToRefreshListView lvBase = null;
	private ListView lvActual = null;

	
	private ItemListAdapter adapter = null;
    /**
     * Backing list shared by reference with the adapter, so it is only changed in place (clear and
     * addAll) and never reassigned.
     */
    private ArrayList<ItemDoctorList> arrayMProduct = new ArrayList<ItemDoctorList>();
   
  
	
	/**
	 * The position travels in the arguments Bundle rather than a constructor, so it is still there
	 * when the system recreates the fragment.
	 */
	public static FragmentMyCrntService newInstance(int position) {
        FragmentMyCrntService f = new FragmentMyCrntService();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both user name and session id empty means no logged-in user, so the host activity is
		// closed and no request is sent; either one being non-empty is enough to continue.
		if(TextUtils.isEmpty(myglobal.user.getUserName()) && TextUtils.isEmpty(myglobal.user.getSessionId())){  
        	getActivity().finish();
		}			
		else{
				
			position = getArguments().getInt(ARG_POSITION);	
			// The list is loaded once at creation; onResume does not reload it.
			refreshData();	
		}	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	public void onResume(){
		super.onResume();	
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is wrapped in a full-size FrameLayout, and the wrapper is the
		// fragment's root view.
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
		// Pull gestures are switched off, so the list is reloaded at creation and after a
		// successful cancel rather than by pulling.
		lvBase.setMode(PullToRefreshBase.Mode.DISABLED);
		lvActual = lvBase.getRefreshableView();
		lvBase.setScrollingWhileRefreshingEnabled(true);
		// 点击事件
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		    public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
				// Click positions are offset by one from arrayMProduct, so tapping position 3
				// reads item 2; position 0 or a position past the data gives an out-of-range idx
				// and is ignored.
				final int idx = position - 1;
				
				if (idx < 0 || idx >= arrayMProduct.size()) { return; }
				// Status 1 opens ActivityInputError with the doctor and service ids, while the
				// selected doctor's profile is handed over through the static MyGlobal.doctorImg
				// rather than as an extra.
				if (arrayMProduct.get(idx).getStatus()==1){//待就诊状态
					MyGlobal.doctorImg = arrayMProduct.get(idx).getDoctorProfile();//设置选中医生头像
					Intent intent = new Intent(getActivity(),ActivityInputError.class);					
					intent.putExtra("doctorIdx", arrayMProduct.get(idx).getDoctorIdx());
					intent.putExtra("doctorName", arrayMProduct.get(idx).getDoctorName());
					intent.putExtra("serviceIdx", arrayMProduct.get(idx).getServiceIdx());
					startActivity(intent);
				}
				else if (arrayMProduct.get(idx).getStatus()==2){//诊断中状态
					MyGlobal.doctorImg = arrayMProduct.get(idx).getDoctorProfile();
					Intent chat_intent = new Intent(mContext, ActivityChatting.class);
					chat_intent.putExtra("doctorIdx", arrayMProduct.get(idx).getDoctorIdx());
					chat_intent.putExtra("serviceIdx",arrayMProduct.get(idx).getServiceIdx());
					startActivity(chat_intent);
				}					
			}
		});
		lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {				
								
			}
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// postRefreshComplete resets the pull indicator after 500 ms whether or not the
				// reply has arrived.
				refreshData();			
				postRefreshComplete(lvBase);		
			}
		});		
				
		// The adapter is given arrayMProduct itself, so notifyDataSetChanged after the handler
		// mutates that list is enough to redraw.
		adapter=new ItemListAdapter(mContext,arrayMProduct,optionsNone1);
		lvBase.setAdapter(adapter);
		
	}
	
	/**
	 * Sends GET request 35 with the session and install ids; the reply comes back to myhandler
	 * with type 35, which also dismisses the wait dialog shown here.
	 */
	private void refreshData(){
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId() );
		params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId() );
		con.get(mContext, 35, params, myhandler);		
		// getActivity() is cast to ActivityMyService, so this fragment must be hosted by that
		// activity.
		if(((ActivityMyService) getActivity()).waitDlg!=null)
			((ActivityMyService) getActivity()).waitDlg.show();	
	}
	
	private Handler myhandler =  new Handler(){		
		public void handleMessage(Message msg) {
			// Each reply carries the request type (35 for the list, 78 for a cancel) and a state,
			// where 1000 means success.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("content");
			// 延迟关闭 progress
			Handler waitHandler = new Handler();
			waitHandler.postDelayed(new Runnable() {
				public void run() {
					try {
						if (((ActivityMyService) getActivity()).waitDlg != null) {
							((ActivityMyService) getActivity()).waitDlg.dismiss();
						}
					} catch (Exception e) {}
				}
			}, 200);
			setThread_flag(false);
			switch(type){				
				case 35:
					lvBase.onRefreshComplete();					
					// On success with status_Flag set, the rows are replaced wholesale by
					// myglobal.arrayService, and that shared list is then cleared so a later reply
					// cannot add the same items twice. With status_Flag false the old rows stay
					// and are only redrawn.
					if(state == 1000){
						if(myglobal.status_Flag) {
							arrayMProduct.clear();
							arrayMProduct.addAll(myglobal.arrayService);
							myglobal.arrayService.clear();
						}													
						if(adapter!=null)			
							adapter.notifyDataSetChanged();
					}
					else if(getActivity()!=null)
						Toast.makeText(getActivity(), "网络出错了需要被抢救", Toast.LENGTH_LONG).show();										
					break;
				// A successful cancel reloads the whole list so the cancelled order's new state is
				// shown; a failure only shows a toast.
				case 78://取消订单请求返回
					if(state == 1000){
						refreshData();
					}					
					else if(getActivity()!=null)
						Toast.makeText(getActivity(), "网络出错了需要被抢救", Toast.LENGTH_LONG).show();									
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Binds ItemDoctorList rows to itme_doctor_normal views, with a DoctorHolder caching the child
	 * lookups of each recycled row.
	 */
	public class ItemListAdapter extends BaseAdapter{
		private List<ItemDoctorList> itemDates = new ArrayList<ItemDoctorList>();
		private Context mContext = null;
		public DisplayImageOptions optin= null;
		public ItemListAdapter(Context context, List<ItemDoctorList> data,DisplayImageOptions optins){
			mContext = context;
			itemDates = data;
			optin = optins;
		}
		@Override
		public int getCount() {
			return itemDates.size();
		}
		@Override
		public Object getItem(int position) {
			return itemDates.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			DoctorHolder viewHolder;	
			
			// Only a freshly inflated row runs findViewById; a recycled row takes its holder from
			// the tag set below.
			if(v == null){
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
				v  = inflater.inflate(R.layout.itme_doctor_normal, null);
				viewHolder = new DoctorHolder();	
				
				viewHolder.ivPhoto = (ImageView)v.findViewById(R.id.ivPhoto);
				viewHolder.tvDoctorName = (TextView)v.findViewById(R.id.tvDoctorName);
				viewHolder.tvDoctorDepartment = (TextView)v.findViewById(R.id.tvDoctorDepartmentInSkin);
				viewHolder.tvDoctorPlace = (TextView)v.findViewById(R.id.tvDoctorPlace);
				viewHolder.tvDoctorHospital = (TextView)v.findViewById(R.id.tvDoctorHospital);
				viewHolder.tvGoodAtString = (TextView)v.findViewById(R.id.tvGoodAtString);		
				
				viewHolder.tvDoctorPrice = (TextView)v.findViewById(R.id.tvDoctorPrice);		
				viewHolder.tvOnlineStatus = (TextView)v.findViewById(R.id.tvOnlineStatus);	
				viewHolder.tvScore = (TextView)v.findViewById(R.id.tvScore);
				
				viewHolder.talkLayout = (LinearLayout)v.findViewById(R.id.talkLayout);
				viewHolder.concLayout = (LinearLayout)v.findViewById(R.id.resultLayout);
				
				viewHolder.ivOnliStates = (ImageView)v.findViewById(R.id.item_doctor_stats);
				
				viewHolder.descIntro = (TextView)v.findViewById(R.id.descIntro);
				viewHolder.resulIntro = (TextView)v.findViewById(R.id.resulIntro);
				
				viewHolder.payLayout = (LinearLayout)v.findViewById(R.id.payLayout);
				viewHolder.goPay = (TextView)v.findViewById(R.id.goPay);
				viewHolder.canclePay = (TextView)v.findViewById(R.id.canclePay);
				
				v.setTag(viewHolder);
			}else{
				viewHolder = (DoctorHolder)v.getTag();
			}
			
			final ItemDoctorList item = itemDates.get(position);
			if(item!=null){
				String url = item.getDoctorProfile();
				ImageLoader.getInstance().displayImage(url, viewHolder.ivPhoto, optin);
				
				viewHolder.tvDoctorName.setText(item.getDoctorName());
				viewHolder.tvDoctorDepartment.setText(item.getDoctorDepartment());
				viewHolder.tvDoctorPlace.setText(item.getDoctorPlaceString());
				// The title holds segments separated by semicolons, and only the first is shown,
				// so "A;B" shows "A"; a title without a semicolon is shown whole.
				String[] split = item.getTitle().split(";");
				viewHolder.tvDoctorHospital.setText(split[0]);
				viewHolder.tvGoodAtString.setText(item.getGoodAt());
				viewHolder.tvDoctorPrice.setText(item.getDoctorPrice()+"元");
				
				// An empty score falls back to the text 5分 in gray; a non-empty score is shown in
				// the score colour.
				if(!"".equals(item.getScore())){
					viewHolder.tvScore.setText(item.getScore());
					viewHolder.tvScore.setTextColor(mContext.getResources().getColor(R.color.doctor_score));
				}else{
					viewHolder.tvScore.setText("5分");
					viewHolder.tvScore.setTextColor(mContext.getResources().getColor(R.color.gray9));
				}
				
				viewHolder.tvOnlineStatus.setText(item.getOnlineStatuString());
				
				// Online status 0, 1 and 2 (offline, online, busy) choose the text colour, and 0
				// and 1 also choose the status icon.
				if(item.getOnlineStatus()==0){//离线
					viewHolder.tvOnlineStatus.setTextColor(mContext.getResources().getColor(R.color.gray9));
					viewHolder.ivOnliStates.setBackgroundResource(R.drawable.onlistats_no);
				}
				if(item.getOnlineStatus()==1){//在线
					viewHolder.tvOnlineStatus.setTextColor(mContext.getResources().getColor(R.color.app_color_last));
					viewHolder.ivOnliStates.setBackgroundResource(R.drawable.onlistats_yes);
				}
				if(item.getOnlineStatus()==2){//忙碌
					viewHolder.tvOnlineStatus.setTextColor(mContext.getResources().getColor(R.color.red));
				}
				
				// The conversation block appears only for status 2, while the conclusion block
				// appears whenever a conclusion is present, whatever the status.
				if(2 == item.getStatus()){
					viewHolder.talkLayout.setVisibility(View.VISIBLE);
					viewHolder.descIntro.setText(item.getDesc());
				}else{
					viewHolder.talkLayout.setVisibility(View.GONE);
				}
				if(!"".equals(item.getConclusion())){
					viewHolder.concLayout.setVisibility(View.VISIBLE);
					viewHolder.resulIntro.setText(item.getConclusion());
				}else{
					viewHolder.concLayout.setVisibility(View.GONE);
				}
				
				// Status 0 shows the pay bar. Listeners are reattached on every bind and capture
				// the final item, so a recycled row's buttons act on the item now shown in that
				// row.
				if(0 == item.getStatus()){
					viewHolder.payLayout.setVisibility(View.VISIBLE);
					viewHolder.goPay.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Passes the order and price details to ActivitySellDoctor and hands
							// over the doctor image through MyGlobal.doctorImg, as the row click
							// does.
							Intent intent  = new Intent(getActivity(),ActivitySellDoctor.class);
							intent.putExtra("doctorIdx", item.getDoctorIdx());
							intent.putExtra("serviceIdx", item.getServiceIdx());
							intent.putExtra("doctorPrice", item.getDoctorPrice());
							intent.putExtra("doctorDepartmentInSkin", item.getDoctorDepartmentInSkin());
							intent.putExtra("doctorName",item.getDoctorName());		
							intent.putExtra("doctorName", item.getDoctorName());
							intent.putExtra("orderSn", item.getOrderSn());
							
							MyGlobal.doctorImg = item.getDoctorProfile();							
							startActivity(intent);		
						}
					});
					viewHolder.canclePay.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Cancel posts request 78 with the service id as a string; the reply
							// reaches the fragment's myhandler, which reloads the list on success.
							MyHttpConnection con = new MyHttpConnection();
							RequestParams params = new RequestParams();
							params.put("sessionid", myglobal.user.getSessionId() );	
							params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId() );
							params.put("serviceIdx", String.valueOf(item.getServiceIdx()));
							con.post(mContext, 78, params, myhandler);	
						}
					});
				}else{
					viewHolder.payLayout.setVisibility(View.GONE);
				}				
				
				
			}	
			
			return v;
		}
		public class DoctorHolder {			
			ImageView ivPhoto = null;
			TextView tvDoctorName = null;
			TextView tvDoctorDepartment = null;
			TextView tvDoctorPlace = null;
			TextView tvServiceCount = null;
			TextView tvDoctorHospital = null;
			TextView tvGoodAtString = null;			
			TextView tvDoctorPrice = null;
			TextView tvOnlineStatus = null; 
			TextView tvScore = null;
			LinearLayout concLayout = null;
			LinearLayout talkLayout= null;
			ImageView ivOnliStates = null;
			TextView descIntro = null;
			TextView resulIntro = null;
			LinearLayout payLayout= null;
			TextView goPay = null;
			TextView canclePay = null;
		}
	}
	/**
	 * Ends the pull-to-refresh indicator 500 ms after the pull, independently of the reply, which
	 * also ends it.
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
