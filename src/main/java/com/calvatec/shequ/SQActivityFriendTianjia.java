/*
 * Searches for users by name or phone number, lists the matches and lets the user send friend
 * requests. A search posts request code 120 through MyHttpConnection with handler as the callback.
 * The handler reads the shared myglobal.status_API and myglobal.arrayFriend to fill the list or
 * show an error. Tapping a row opens SQActivityFriendInfo, and its "ret_state" result updates that
 * row; tapping a row's add label posts code 117. sel_index ties a tapped row to the later result.
 * The receiver registered in onCreate and unregistered in onDestroy ends the screen when the
 * other-user-logged-in broadcast arrives.
 */
package com.calvatec.shequ;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.shequ.items.ItemFriend;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.UIBaseActivity;
import com.loopj.android.http.RequestParams;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

public class SQActivityFriendTianjia extends MyBaseActivity implements View.OnClickListener {

	private LinearLayout loBlock;
	private LinearLayout loDefault;
	private ImageView ivClear;
	private EditText etSearch;
	private TextView tvDefault;
	
	PullToRefreshListView lvBase;
	ListView lvActual;
	ItemAdapter adapter = null;	
	/**
	 * Holds a copy of myglobal.arrayFriend from the last non-empty search. The adapter keeps a
	 * reference to this same list, so state changes on its items appear after
	 * notifyDataSetChanged.
	 */
	ArrayList<ItemFriend> addrbook = new ArrayList<ItemFriend>();
	/**
	 * Index into addrbook of the row last tapped or last sent a request. While it is -1,
	 * setRequestState and setNoFriendState do nothing.
	 */
	int sel_index = -1;
	
	MyBroadcastReceiver messageReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_tianjia_activity);
		// Registered before the views are built. This activity also sends this action on a -7
		// status, so its own receiver runs then as well.
		IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.yisheng.otheruser_logined");
        messageReceiver = new MyBroadcastReceiver();
        registerReceiver(messageReceiver, myIntentFilter);
		InitView();
		InitListView();
	}
	
	private void InitView()
    {
    	RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
    	btnBack.setOnClickListener(this);
    	TextView tv = (TextView) findViewById(R.id.tvTitle);
    	tv.setText("添加联系人");
    	
    	ivClear = (ImageView) findViewById(R.id.ivClear);
    	ivClear.setOnClickListener(this);
		
		loBlock = (LinearLayout) findViewById(R.id.loBlock);
		loDefault = (LinearLayout) findViewById(R.id.loDefault);
		tvDefault = (TextView) findViewById(R.id.tvDefault);
		
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		etSearch.setHint("姓名/手机号");
		etSearch.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The clear icon is visible only while the field holds text.
                if (s.toString().equals(""))
                    ivClear.setVisibility(View.INVISIBLE);
                else
                	ivClear.setVisibility(View.VISIBLE);
            }  
             			 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
				} 
				 
		 	public void afterTextChanged(Editable s) { 
		 		}   
            });
		
    	Button btnSearch = (Button)findViewById(R.id.btnSearch);
		btnSearch.setVisibility(View.VISIBLE);
		btnSearch.setOnClickListener(this);
		
		LinearLayout btn = (LinearLayout)findViewById(R.id.lobtn_Shouji);
		btn.setOnClickListener(this);
    }
	
	private void InitListView() {
		lvBase = (PullToRefreshListView) findViewById(R.id.lvMy_Base);
		// Pulling is disabled, so the widget only serves as a scrolling list.
		lvBase.setMode(PullToRefreshBase.Mode.DISABLED);
		lvActual = lvBase.getRefreshableView();
		lvBase.setScrollingWhileRefreshingEnabled(true);
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Click positions run one ahead of addrbook: position 1 maps to index 0, and
					// position 0 is ignored.
					position -= 1;
					if ( position >= 0 )
					{
						sel_index = position;
						Intent it = new Intent(mContext, SQActivityFriendInfo.class);
	            		it.putExtra("friendIdx", addrbook.get(position).getUserIdx());
	            		// Request code 200 is the one onActivityResult checks.
	            		startActivityForResult(it,200);
					}
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		Intent it;
		switch(v.getId())
		{
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.lobtn_Shouji:
			it = new Intent(this, SQActivityAddressBook.class);
			startActivity(it);
			break;
		// Clearing restores the starting layout: the block panel is shown, and the result list,
		// error panel and keyboard are hidden.
		case R.id.ivClear:
			etSearch.setText("");
			ivClear.setVisibility(View.GONE);
			loDefault.setVisibility(View.GONE);
			loBlock.setVisibility(View.VISIBLE);
			findViewById(R.id.lytPull).setVisibility(View.INVISIBLE);
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);  
            imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			break;		
		case R.id.btnSearch:
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);  
            imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			performSearch();
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies to request 200 are used. Any ret_state other than the two below
        // leaves the row unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 200:
            	{
            		String ret_state = data.getStringExtra("ret_state");
            		if ( ret_state.equals("FRIEND_REQUEST"))
            			setRequestState();
            		else if ( ret_state.equals("FRIEND_REMOVE"))
            			setNoFriendState();
            	}
            	break;
            }
        }
    }
	
	private void performSearch()
	{
		// Only a completely empty field is rejected; whitespace-only text is still sent.
		if (etSearch.getText().toString().equals("")) {
    		Toast.makeText(mContext, "请输入要搜索的手机号或者姓名！", Toast.LENGTH_SHORT).show();
    		return;
		}
		loBlock.setVisibility(View.GONE);
		
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		// The typed text goes under the "phone" key whether it is a name or a number.
		params.put("phone", etSearch.getText().toString());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		// 120 comes back to handler as the message "type".
		con.post(mContext, 120, params, handler);
	}
	
	private void ErrorResult(String error) {
		findViewById(R.id.lytPull).setVisibility(View.INVISIBLE);
		loDefault.setVisibility(View.VISIBLE);
		tvDefault.setText(error);
	}
	
	/**
	 * arrayFriend is shared state filled outside this class before the 120 response reaches
	 * handler. A non-empty list replaces addrbook and installs a new adapter; a null or empty list
	 * shows the "no such friend" text.
	 */
	private void UpdateData() {
		if ( (myglobal.arrayFriend != null)&&(myglobal.arrayFriend.size() > 0) )
		{
			findViewById(R.id.lytPull).setVisibility(View.VISIBLE);
			loDefault.setVisibility(View.GONE);
			loBlock.setVisibility(View.GONE);
			addrbook.clear();
			addrbook.addAll(myglobal.arrayFriend);
			adapter = new ItemAdapter(mContext, addrbook);
			lvActual.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}else
			ErrorResult("你搜索的好友没有");
	}
	
	private void setRequestState()
	{
		if ( sel_index != -1)
		{
			// "0" makes getView show the "sent" tip instead of the add label.
			addrbook.get(sel_index).setFriendState("0");
			adapter.notifyDataSetChanged();
		}
	}
	
	private void setNoFriendState()
	{
		if ( sel_index != -1)
		{
			// "2" falls into getView's last branch, which shows the add label again.
			addrbook.get(sel_index).setFriendState("2");
			adapter.notifyDataSetChanged();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	int type = msg.getData().getInt("type");
        	int state = msg.getData().getInt("state");
        	String retVal;
        	switch(type)
        	{
			// These codes are the ones passed to con.post and come back as the message "type": 117
			// sends a friend request, 120 searches. For 117 only state 1000 is acted on; for 120,
			// 1001 and 1002 show an error message.
			case 117://发送好友申请
				if(state == 1001)
				{
					
				}else if(state == 1002)
				{
					
				}else if(state == 1000){
					// status_API is cleared right after it is read, so a later response cannot act
					// on this value. Statuses other than "1" and "-7" have no visible effect.
					retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) {
						Toast.makeText(mContext, "好友邀请成功", Toast.LENGTH_LONG).show();
						// Marks the row whose add label set sel_index just before the request.
						setRequestState();
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
						// The broadcast also reaches this activity's MyBroadcastReceiver, which
						// calls the logout methods and finishes.
						Intent intent = new Intent("com.yisheng.otheruser_logined");
				    	mContext.sendBroadcast(intent);
						finish();
					}
				}
				break;
			case 120://搜索好友
				if(state == 1001)
				{
					ErrorResult("网络连接失败");
				}else if(state == 1002)
				{
					ErrorResult("网络连接失败");
				}else if(state == 1000){
					// Same read-and-clear of the shared status as for code 117.
					retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
				    	mContext.sendBroadcast(intent);
						finish();
					} else {
						// Every status except "-7" leads here, so whether the list fills depends
						// only on arrayFriend.
						UpdateData();
					}
				}
				break;
        	}
        }
    };
    
    /**
     * Caches one row's views. It is stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    public class DoctorHolder {
		ImageView ivPhoto = null;
		TextView tvName = null;
		TextView tvPhone = null;
		TextView tvTip = null;
		TextView tvAdd = null;		
	}
    public class ItemAdapter extends BaseAdapter {

		private ArrayList<ItemFriend> items;

		public ItemAdapter(Context context, ArrayList<ItemFriend> objects) {
			// Keeps the caller's list itself, not a copy.
			items = objects;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View v = convertView;
			DoctorHolder viewHolder;
			// Inflates and builds a holder only when no recycled row is offered; otherwise it
			// reuses the holder from the tag.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_search, null);
				viewHolder = new DoctorHolder();
				viewHolder.ivPhoto = (ImageView)v.findViewById(R.id.ivPhoto);
				viewHolder.tvName = (TextView)v.findViewById(R.id.tvName);
				viewHolder.tvPhone = (TextView)v.findViewById(R.id.tvPhone);
				viewHolder.tvTip = (TextView)v.findViewById(R.id.tvTip);
				viewHolder.tvAdd = (TextView)v.findViewById(R.id.tvAdd);
				v.setTag(viewHolder);

			} else {
				viewHolder = (DoctorHolder) v.getTag();
			}

			final ItemFriend item = items.get(position);
			if (item != null) {
				viewHolder.tvName.setText(item.getUserName());
				viewHolder.tvPhone.setText(item.getUserPhone());
				// The photo path groups users by thousands of index. For example, index 12345
				// gives GroupID 12 and "group12/user12345/photo.png@80h", then timeUserString is
				// appended.
				int ID=Integer.valueOf(item.getUserIdx());
				int GroupID=ID/1000;
				String url = MyBaseActivity.ALIYUN_MYPHOTO_PREFIX+"group"+GroupID+"/user"+ID+"/photo.png"+"@80h";
				url += myglobal.timeUserString;
				((UIBaseActivity)mContext).imageLoader.displayImage(url, viewHolder.ivPhoto, ((UIBaseActivity)mContext).optionsPortrait);
				// State "1" shows the friend tip, "0" shows the sent tip, and anything else shows
				// the add label.
				if(item.getFriendState().equals("1"))
				{
					viewHolder.tvAdd.setVisibility(View.INVISIBLE);
					viewHolder.tvTip.setVisibility(View.VISIBLE);
					viewHolder.tvTip.setText("朋 友");
				}else if(item.getFriendState().equals("0"))
				{
					viewHolder.tvAdd.setVisibility(View.INVISIBLE);
					viewHolder.tvTip.setVisibility(View.VISIBLE);
					viewHolder.tvTip.setText("已发送");
				}else
				{
					viewHolder.tvTip.setVisibility(View.INVISIBLE);
					viewHolder.tvAdd.setVisibility(View.VISIBLE);
					// A new listener is set on every bind so it captures this row's position and
					// item. A recycled row that moves into state "1" or "0" keeps its old
					// listener, but its label is then hidden.
					viewHolder.tvAdd.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Set before posting, so the 117 response's setRequestState marks this
							// row.
							sel_index = position;
							MyHttpConnection con = new MyHttpConnection();
							RequestParams params = new RequestParams();
							params.put("userIdx", myglobal.user.getUserIdx());
							params.put("friendIdx", item.getUserIdx());
							String getuiCID = myglobal.readHistory("getuiCID");
							params.put("installId", getuiCID);
							con.post(mContext, 117, params, handler);
						}
					});
				}
			}
			return v;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ItemFriend getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}
    }
    public class MyBroadcastReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// Ignores null intents and intents without an action; only the other-user-logged-in
    		// action is acted on.
    		if(intent!=null){
    			if(intent.getAction()!=null)
    			{
	    			if(intent.getAction().equals("com.yisheng.otheruser_logined"))
	    			{
	    				// Calls autoLogOut and autoDoctorLogOut, then finishes this screen.
	    				autoLogOut();
	    				autoDoctorLogOut();
	    				finish();
	    			}
    			}
    		}
    	}
    }
    
    @Override
	protected void onDestroy() {
    	// Matches the registerReceiver call in onCreate.
    	unregisterReceiver(messageReceiver);
		super.onDestroy();
	}
}
