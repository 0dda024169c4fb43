/*
 * Lets the user look up a chat group by its number, show it as a single result card, and then
 * either open its chat or ask to join it. A search posts request type 146 with the user index, the
 * typed number and a stored install id. The shared handler gets the reply, reads and clears
 * myglobal.status_API, and on "1" UpdateData copies myglobal.qunItem into itemQun and fills in the
 * card. Joining posts type 147 from the card's add button; a "1" reply stores the group locally,
 * opens SQActivityQunChatting and closes this screen. On "-7" from either request the screen sends
 * the other-user-logged-in broadcast and finishes; its own receiver answers that broadcast by
 * logging out.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatec.shequ.items.ItemQun;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.UIBaseActivity;
import com.loopj.android.http.RequestParams;
import com.selrivo.MyHttpConnection;

public class SQActivityQunSearch extends MyBaseActivity implements View.OnClickListener {
	
	private EditText etSearch;
	private LinearLayout loGetItem,loDefault;
	private TextView tvDefault;
	private ImageView ivClear;
	MyBroadcastReceiver messageReceiver;	
	
	/**
	 * Starts as an empty ItemQun and is replaced by a copy after each successful search; the card
	 * tap, the join request and gotoGroupChatting all read it.
	 */
	ItemQun itemQun = new ItemQun();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.qun_search_activity);
		
		// The receiver stays registered for the whole life of the activity and is unregistered in
		// onDestroy, so the two calls must stay paired.
		IntentFilter myIntentFilter = new IntentFilter();
    	myIntentFilter.addAction("com.yisheng.otheruser_logined");
    	messageReceiver = new MyBroadcastReceiver();
    	registerReceiver(messageReceiver, myIntentFilter);			
		
		InitView();
	}
	
	private void InitView() {
		RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("搜索群");
		
		ivClear = (ImageView)findViewById(R.id.ivClear);
		ivClear.setOnClickListener(this);
		
		loDefault = (LinearLayout)findViewById(R.id.loDefault);
		loGetItem = (LinearLayout)findViewById(R.id.loGetItem);
		tvDefault = (TextView)findViewById(R.id.tvDefault);
		
		etSearch = (EditText)findViewById(R.id.etSearch);
		etSearch.setHint("请输入群号");
		etSearch.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count){
		    	// INVISIBLE keeps the icon's space in the layout, unlike the GONE used by the
		    	// clear handler.
		    	if(s.toString().equals("")) {
		    		ivClear.setVisibility(View.INVISIBLE);
		    	}else {
		    		ivClear.setVisibility(View.VISIBLE);
		    	}
		    }
		     @Override
		    public void afterTextChanged(Editable s) { }
		});
		
		Button btnSearch = (Button)findViewById(R.id.btnSearch);
		btnSearch.setVisibility(View.VISIBLE);
		btnSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;	
		case R.id.ivClear:
			
			// setText("") fires the watcher above, which sets the icon INVISIBLE; the next line
			// then makes it GONE. The result card is hidden and the default panel returns.
			etSearch.setText("");
			ivClear.setVisibility(View.GONE);
			loGetItem.setVisibility(View.GONE);
			loDefault.setVisibility(View.VISIBLE);
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			break;
		case R.id.btnSearch:
			
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			
			performSearch();
			break;		
		
		case R.id.loGetItem:
			
			// Only a group already joined ("1") opens the chat from a card tap; for "0" the tap
			// does nothing and joining goes through the add button wired in UpdateData.
			if(itemQun.getIsEnter().equals("1")) {
				gotoGroupChatting();
				finish();
			}
			
			break;	
				
		default:
			break;
		}
	}
	
	private void gotoGroupChatting() {
		// An empty or "0" index opens no chat, but callers still call finish() afterwards.
		if(itemQun.getGroupIdx().equals("") || itemQun.getGroupIdx().equals("0")) {
			return;
		}
		
		Intent it = new Intent(mContext, SQActivityQunChatting.class);
		it.putExtra("groupIdx", itemQun.getGroupIdx());
		it.putExtra("groupName", itemQun.getGroupName());
		startActivity(it);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// type says which request replied (146 search, 147 join); any state other than 1000 is
			// ignored without feedback.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");

			switch (type) {
				
				// group info request
				case 146:
					
					if (state == 1000) {
						// status_API is global and consumed here: it is cleared right after
						// reading so the same result is not read again by a later reply.
						String retVal = myglobal.status_API;
						myglobal.status_API = "";
						if (retVal.equals("1")) {
							UpdateData();
						} else if (retVal.equals("-7")) {
							Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
							Intent intent=new Intent("com.yisheng.otheruser_logined"); 		
							mContext.sendBroadcast(intent);
							finish();
						}
					}
					break;
					
				// enter group request
				case 147:
					
					if (state == 1000) {
						String retVal = myglobal.status_API;
						myglobal.status_API = "";
						if (retVal.equals("1")) {
							// The group is stored locally before the chat opens, then finish()
							// removes this screen so Back does not return to the search.
							saveToDBEnterGroup();
							
							gotoGroupChatting();
							finish();
						} else if (retVal.equals("-7")) {
							Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
							Intent intent=new Intent("com.yisheng.otheruser_logined"); 		
							mContext.sendBroadcast(intent);
							finish();
						}
					}
					
				break;
			}
		}
	};

	private void performSearch() {
		String qunNum = etSearch.getText().toString();
		// Empty input never reaches the server; the text is not trimmed, so a lone space is sent
		// as typed.
		if(qunNum.equals("")) {
			Toast.makeText(mContext, "请输入要搜索的群号！", Toast.LENGTH_SHORT).show();
			return;
		}else {
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("userIdx",myglobal.user.getUserIdx());	
			params.put("groupIdx",qunNum);
			// The install id is read from stored history under "getuiCID" and sent with both the
			// search and the join request.
			String getuiCID = myglobal.readHistory("getuiCID");
			params.put("installId",getuiCID);
			con.post(mContext, 146, params, handler);
		}	
	}
	
	private void ErrorResult(String error) {
		this.loGetItem.setVisibility(View.GONE);
		loDefault.setVisibility(View.VISIBLE);
		
		this.tvDefault.setText(error);
	}
	
	private void UpdateData() {
		
		// An empty group index in the reply means no match; the message goes to the default panel
		// through ErrorResult.
		if(myglobal.qunItem.getGroupIdx().equals("")) {
			ErrorResult("你搜索的群没有");
		}else {
			loDefault.setVisibility(View.GONE);
			loGetItem.setVisibility(View.VISIBLE);
			// The card only becomes clickable once a result exists.
			loGetItem.setOnClickListener(this);
			
			itemQun = ItemQun.copyData( myglobal.qunItem );
			
			// show qun name
			TextView tvQunName = (TextView) findViewById(R.id.tvItemTitle);
			String name = itemQun.getGroupName();
			tvQunName.setText(name);
			
			// show qun number
			TextView tvItemQunNum = (TextView) findViewById(R.id.tvItemPhone);
			tvItemQunNum.setText(itemQun.getGroupIdx());
			
			// show qun icon
			ImageView ivItemIcon = (ImageView)findViewById(R.id.ivItemIcon);
			
			// The icon path buckets groups by index / 1000: group 12345 gives GroupID 12, so the
			// URL ends in chatgroup12/group12345.png@80h plus myglobal.timeQunString. This needs
			// the index to be a decimal integer string.
			int ID = Integer.valueOf( itemQun.getGroupIdx() );
			int GroupID = ID / 1000;
			
			String url = MyBaseActivity.ALIYUN_QUNPHOTO_PREFIX + "chatgroup" + String.valueOf(GroupID)+ "/group" + itemQun.getGroupIdx() + ".png" + "@80h";
			url += myglobal.timeQunString;
			((UIBaseActivity)mContext).imageLoader.displayImage(url, ivItemIcon, ((UIBaseActivity)mContext).optionsPortrait);
			
			// show add qun
			TextView tvTip = (TextView)findViewById(R.id.tvTip);
			TextView tvAdd = (TextView)findViewById(R.id.tvAdd);
			
			// "1" shows the joined tip and hides the add button, "0" shows the add button, and any
			// other value leaves both views as the layout has them.
			if(itemQun.getIsEnter().equals("1")) {
				tvTip.setVisibility(View.VISIBLE);
				tvTip.setText("已加入");
				tvAdd.setVisibility(View.INVISIBLE);
			}else if(itemQun.getIsEnter().equals("0")) {
				setNoLogInState();
				// The listener is set again on each search and reads itemQun when clicked, so it
				// always joins the latest result.
				tvAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						MyHttpConnection con = new MyHttpConnection();
						RequestParams params = new RequestParams();
						params.put("userIdx",myglobal.user.getUserIdx());	
						params.put("groupIdx",itemQun.getGroupIdx());
						String getuiCID = myglobal.readHistory("getuiCID");
						params.put("installId",getuiCID);
						con.post(mContext, 147, params, handler);
					}
				});
			}
		}
	}
	
	private void saveToDBEnterGroup() {
		
		// The current time in milliseconds becomes the row's ts, which the group list appends to
		// its icon URL.
		String rndString = String.valueOf( System.currentTimeMillis() );
		
		String enterQunID = itemQun.getGroupIdx();
		ItemQun newQun = new ItemQun();
		newQun.setGroupIdx(enterQunID);
		// Count and name come from myglobal.enterGroupCount and enterGroupName, not from itemQun;
		// makeType "0" places the group under joined groups in the list screen.
		newQun.setGroupCount(myglobal.enterGroupCount);
		newQun.setGroupName(myglobal.enterGroupName);
		newQun.setTs(rndString);
		newQun.setMakeType("0");
		
		// The group is added both to the in-memory list the list screen reads and to the database,
		// through SQL built with the user's active count.
		myglobal.arrayQunDB.add(newQun);
				
		String sqlStr = newQun.getInsertItemSQL(myglobal.user.getActiveCount());
		myglobal.dbAdp.execRawQuery(sqlStr);
	}
	
	private void setNoLogInState() {
		// show add qun
		TextView tvTip = (TextView)findViewById(R.id.tvTip);
		TextView tvAdd = (TextView)findViewById(R.id.tvAdd);
		
		tvTip.setVisibility(View.INVISIBLE);
		tvAdd.setText("加入");
		tvAdd.setVisibility(View.VISIBLE);
	}	
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  	
                    // Both the auto-logout routines run before the screen closes.
                    if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals("com.yisheng.otheruser_logined")){  
                    	autoLogOut();
                    	autoDoctorLogOut();
                    	finish();
                        return;
                    }  
        }  
    }
}
