/*
 * Shows friends from the shared friend list in a pinyin-indexed list. The "whyOpen" extra picks
 * the mode: pick members and name a new chat group or fenzu, return one picked friend to the
 * caller, or browse one fenzu's members. Each onResume rebuilds the rows through readFriendsInfo
 * and performFilter, and a tap toggles a friend into arrayMember. The option button opens a name
 * dialog whose OK posts request 138 or 139. On success the handler records the new group in
 * myglobal's lists and the local database, then finishes. A broadcast saying another user logged
 * in logs out and closes this screen.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatec.shequ.adapter.SQQunCreateAdapter;
import com.calvatec.shequ.items.ItemFenzu;
import com.calvatec.shequ.items.ItemFriend;
import com.calvatec.shequ.items.ItemQun;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

import org.selrivo.sort.IndexableListView;

public class SQActivityQunCreate extends MyBaseActivity implements View.OnClickListener{
	public static final String ARG_POSITION = "position";

	/**
	 * Built over the addrbook list itself, so edits to that list appear only after
	 * notifyDataSetChanged.
	 */
	private SQQunCreateAdapter adapter = null;
	private IndexableListView lvList;
	private EditText etSearch;
	
	private ArrayList<ItemFriend> arrayFriends = new ArrayList<ItemFriend>();
	/**
	 * Rows currently shown: letter header rows plus friend copies, possibly narrowed by the search
	 * text.
	 */
	private ArrayList<ItemFriend> addrbook = new ArrayList<ItemFriend>();
	/**
	 * Full unfiltered copy of addrbook, kept so performSearch can rebuild addrbook from it on
	 * every keystroke.
	 */
	private ArrayList<ItemFriend> addrbook1 = new ArrayList<ItemFriend>();
	/**
	 * User idx values of the selected friends, in tap order. performFilter clears it on every
	 * rebuild, so selections do not survive leaving and returning to the screen.
	 */
	ArrayList<String> arrayMember = new ArrayList<String>();
	String groupName = "";
	String groupIdx = "";
	
	private MyBaseDialog dlgBox = null;
	/**
	 * Recognised values are "forCreateFenzu", "forFenzuListView" and "forAddToGroup"; any other
	 * value, empty included, means create a chat group.
	 */
	String whyOpen = "";
	String fenzuIdx = "";
	String fenzuName = "";
	
	MyBroadcastReceiver messageReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qun_create_activity);
		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.otheruser_logined");
		messageReceiver  = new MyBroadcastReceiver();
		// Registered here and unregistered in onDestroy, so it is live for the whole lifetime of
		// the activity.
		registerReceiver(messageReceiver, myIntentFilter);
		
		if(getIntent()!=null)
		{
			// Missing extras become "" so the later equals calls on these fields never meet null.
			whyOpen = (getIntent().getStringExtra("whyOpen")==null)?"": getIntent().getStringExtra("whyOpen");
			fenzuIdx = (getIntent().getStringExtra("fenzuIdx")==null)?"": getIntent().getStringExtra("fenzuIdx");
			fenzuName = (getIntent().getStringExtra("fenzuName")==null)?"": getIntent().getStringExtra("fenzuName");
		}
		
		InitView();
		// Creates the adapter, which readFriendsInfo in onResume needs because performFilter calls
		// notifyDataSetChanged on it.
		InitListView();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebuilding on every resume picks up changes to myglobal.arrayFriendDB, such as after
		// returning from a friend's info screen.
		readFriendsInfo();
	}
	
	private void readFriendsInfo()
	{
		arrayFriends.clear();
		// For a new fenzu, only friends still in fenzu "0" are offered; saveNewFenzuToDB treats
		// "0" as the default fenzu whose count shrinks when friends move out.
		if(whyOpen.equals("forCreateFenzu"))
		{
			for(int i=0;i<myglobal.arrayFriendDB.size();i++)
			{
				if(myglobal.arrayFriendDB.get(i).getGroupIdx1().equals("0"))
					arrayFriends.add(myglobal.arrayFriendDB.get(i));
			}
		}
		else if(whyOpen.equals("forFenzuListView"))
		{
			for(int i=0;i<myglobal.arrayFriendDB.size();i++)
			{
				if(myglobal.arrayFriendDB.get(i).getGroupIdx1().equals(fenzuIdx))
					arrayFriends.add(myglobal.arrayFriendDB.get(i));
			}
		}
		else{
			// Covers "forAddToGroup" and chat group creation, which both list every friend.
			arrayFriends.addAll(myglobal.arrayFriendDB);
		}
		
		performFilter();
	}
	
	private void InitView()
	{
		RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		// Only the two creation modes show the "创建" option button and handle its clicks.
		if(whyOpen.equals("forAddToGroup"))
		{
			tvTitle.setText("添加好友");
			findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		}
		else if(whyOpen.equals("forFenzuListView"))
		{
			tvTitle.setText(fenzuName.equals("")?"分组成员":fenzuName);
			findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		}
		else{
			if(whyOpen.equals("forCreateFenzu"))
				tvTitle.setText("创建分组");
			else tvTitle.setText("创建群");
			findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
			findViewById(R.id.ivOption).setVisibility(View.GONE);
			findViewById(R.id.tvOption).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvOption)).setText("创建");
			findViewById(R.id.btnOption).setOnClickListener(this);
		}
		
		etSearch = (EditText)findViewById(R.id.etSearch);
		etSearch.setHint("姓名/手机号");
		TextWatcher twEtField = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every change, including deletions.
				performSearch(s);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		etSearch.addTextChangedListener(twEtField);
	}
	
	private void performSearch(CharSequence s)
	{
		if(addrbook1 != null)
		{
			addrbook.clear();
			for(int i=0;i<addrbook1.size();i++)
			{
				// Case-sensitive substring match on name, then phone. Empty text matches every
				// row, because contains("") is true, so clearing the box restores the full list.
				if(addrbook1.get(i).getUserName().contains(s)) addrbook.add(addrbook1.get(i));
				else if(addrbook1.get(i).getUserPhone().contains(s)) addrbook.add(addrbook1.get(i));
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private void InitListView()
	{
		adapter = new SQQunCreateAdapter(mContext, addrbook,myglobal.timeUserString,whyOpen);
		
		lvList = (IndexableListView)findViewById(R.id.lvList);
        lvList.setAdapter(adapter);
		lvList.setFastScrollEnabled(true);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
	        {
	        	sel_position = position;
	     		// Bounds check guards against a position outside addrbook, which can shrink when
	     		// the search text changes.
	     		if(sel_position>=0 && sel_position<addrbook.size()){
	     			ItemFriend item = addrbook.get(sel_position);
	     			// Rows with an empty user idx are ignored; header rows built in performFilter
	     			// set only the pinyin.
	     			if(item.getUserIdx().equals("")) return;
	     			
	     			if(whyOpen.equals("forAddToGroup"))
					{
						Intent intent = new Intent();
						intent.putExtra("memberIdx", item.getUserIdx());
						// Falls back to the phone number when the friend has no name.
						intent.putExtra("memberName", item.getUserName().equals("")?item.getUserPhone():item.getUserName());
						setResult(RESULT_OK,intent);
						finish();
					}
					else if(whyOpen.equals("forFenzuListView"))
					{
						Intent intent = new Intent(SQActivityQunCreate.this, SQActivityFriendInfo.class);
						intent.putExtra("friendIdx", item.getUserIdx());
						startActivity(intent);
					}
					else
	     			{
		     			// The flag, the check icon on the row's cached view and arrayMember are
		     			// updated together; remove takes only the first matching idx.
		     			if(item.isSelected())
		     			{
		     				item.setSelected(false);
		     				if(item.getIvCheck() != null) item.getIvCheck().setImageResource(R.drawable.checkbox_off_blue);
		     				int pos=arrayMember.indexOf(item.getUserIdx());
		     				if(pos>=0 && pos<arrayMember.size()) arrayMember.remove(pos);
		     			}
	     				else
	     				{
	     					item.setSelected(true);
	     					if(item.getIvCheck() != null) item.getIvCheck().setImageResource(R.drawable.checkbox_on_blue);
	     					arrayMember.add(item.getUserIdx());
	     				}
	     			}
	     		}
	        }
	    });
	}
	
	
	int sel_position;
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btnBack:
		{
			finish();
		} break;
		case R.id.btnOption:
		{
			// A fenzu may be created with no members, while a chat group needs at least one
			// selected friend.
			if(whyOpen.equals("forCreateFenzu"))
				show_EditBox("创建分组", "请输入分组名称","");
			else {
				if(arrayMember.size()<1)
				{
					Toast.makeText(mContext, "请选择联系人！", Toast.LENGTH_SHORT).show();
					return;
				}
				show_EditBox("创建群", "请输入群名称", "");
			}
		} break;
		case R.id.btn_confirm_ok:
		{
			// The dialog holds its text in editData, seeded by show_EditBox. An empty name shows a
			// toast and leaves the dialog open.
			groupName = dlgBox.editData;
			
			if(groupName.equals(""))
			{
				Toast.makeText(this, "请输入名称", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Dismissed before the request is sent, so a failed request leaves the user on the
				// list screen with no dialog.
				dlgBox.dismiss();
				createGroup(groupName);
			}
		} break;
		case R.id.btn_confirm_no:
		{
			dlgBox.dismiss();
		} break;
		}
	}
	
	private void createGroup(String newGroupName)
	{
		String arrMemberStr = "";
		// Joins the selected idx values with commas: ["12","7","30"] gives "12,7,30", and an empty
		// list gives "".
		for(int i=0;i<arrayMember.size();i++)
		{
			if(i==0) arrMemberStr = arrayMember.get(i);
			else arrMemberStr = arrMemberStr + "," + arrayMember.get(i);
		}
		
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());//用户索引号
		params.put("groupName", newGroupName);//群名
		params.put("eleIdxList", arrMemberStr);//成员列表
		String getuiCID=myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);//getuiID
		
		// 138: create fenzu, 139: create qun
		if(whyOpen.equals("forCreateFenzu"))
			con.post(mContext, 138, params, handler);
		else con.post(mContext, 139, params, handler);
	}
	
	private void show_EditBox(String title, String content, String etNote) {
		dlgBox = new MyBaseDialog(this, R.style.Theme_Transparent,"dlgEditBox", title, content, this, this);
		dlgBox.editData = etNote;
		dlgBox.show();
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Type and state come from the message bundle, while the server's result code is read
			// separately from myglobal.status_API.
			int type=msg.getData().getInt("type");
			int state=msg.getData().getInt("state");

			// state 1000: success, 1001/1002: no result to handle
			switch(type)
			{
				case 139:
				{
					if(state==1001 || state==1002)
					{
						
					}
					else if(state==1000)
					{
						String retVal=myglobal.status_API;
						// Reset right after reading so a later response never sees this stale
						// code.
						myglobal.status_API="";
						// "1" means success. "-7" broadcasts the other-user-login action, which
						// this activity's own receiver also catches. Any other code does nothing.
						if(retVal.equals("1"))
						{
							Toast.makeText(mContext, "创建群成功", Toast.LENGTH_SHORT).show();
							
							saveNewQunzuToDB();
							
							// The chat group path closes after 1000 ms, while the fenzu path below
							// closes at once.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									finish();
								}
							}, 1000);
						}
						else if(retVal.equals("-7")){
							Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);
							finish();
						}
					}
				}break;
				case 138:
				{
					if(state==1001 || state==1002)
					{
						
					}
					else if(state==1000)
					{
						String retVal=myglobal.status_API;
						myglobal.status_API="";
						if(retVal.equals("1"))
						{
							Toast.makeText(mContext, "创建分租成功", Toast.LENGTH_SHORT).show();
							
							saveNewFenzuToDB();
							
							finish();
						}
						else if(retVal.equals("-7")){
							Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);
							finish();
						}
					}
				}break;
			}
		};
	};
	
	private void saveNewQunzuToDB()
	{
		String createdQunID = myglobal.createdQunID;
		
		ItemQun newQun = new ItemQun();
		newQun.setGroupIdx(createdQunID);
		// The count adds one to the selected members: picking 3 friends stores "4".
		newQun.setGroupCount(String.valueOf(arrayMember.size()+1));
		newQun.setGroupName(groupName);
		newQun.setTs(myglobal.timeQunString);
		newQun.setMakeType("1");
		// Added to the in-memory list as well as the table, so other screens reading
		// myglobal.arrayQunDB see it without a reload.
		myglobal.arrayQunDB.add(newQun);
		
		// The user's active count is passed as the owner key for the inserted row.
		String sqlStr = newQun.getInsertItemSQL(myglobal.user.getActiveCount());
		myglobal.dbAdp.execRawQuery(sqlStr);
	}
	
	private void saveNewFenzuToDB()
	{
		ItemFenzu newFenzu = new ItemFenzu();
		// Unlike the chat group count, this counts only the moved friends.
		newFenzu.setGroupCount(String.valueOf(arrayMember.size()));
		newFenzu.setGroupIdx(myglobal.newFenzuID);
		newFenzu.setGroupName(groupName);
		myglobal.arrayFenzuDB.add(newFenzu);
		
		String sqlStr = newFenzu.getInsertItemSQL(myglobal.user.getActiveCount());
		myglobal.dbAdp.execRawQuery(sqlStr);
		
		// update the count of the default fenzu (idx "0")
		int newMemberCount = arrayMember.size();
		// Lowers the default fenzu's count by the number of moved friends, clamped at zero: 5
		// minus 2 gives 3, and 1 minus 2 gives 0. The result stays in newMemberCount for the
		// UPDATE below.
		for(int i=0;i<myglobal.arrayFenzuDB.size();i++)
		{
			if(myglobal.arrayFenzuDB.get(i).getGroupIdx().equals("0"))
			{
				int prevCount = Integer.valueOf(myglobal.arrayFenzuDB.get(i).getGroupCount());
				if(prevCount-newMemberCount<0) newMemberCount=0;
				else newMemberCount = prevCount-newMemberCount;
				myglobal.arrayFenzuDB.get(i).setGroupCount(String.valueOf(newMemberCount));
			}
		}
		
		// Writes the same count to the stored default fenzu row of the active account.
		StringBuffer buf = new StringBuffer("UPDATE tb_fenzu ");
		buf.append("SET fd_count='");
		buf.append(String.valueOf(newMemberCount));
		buf.append("' WHERE fd_myIdx='");
		buf.append( myglobal.user.getActiveCount() );
		buf.append("' AND fd_Idx='0'");
    	myglobal.dbAdp.execRawQuery(buf.toString());
		
		// Each selected friend is moved into the new fenzu both in memory and in its tb_friend
		// row. Every friend is compared with every member.
		if(arrayMember.size()>0)
		{
			for(int i=0;i<myglobal.arrayFriendDB.size();i++)
			{
				for(int j=0;j<arrayMember.size();j++)
				{
					if(myglobal.arrayFriendDB.get(i).getUserIdx().equals(arrayMember.get(j)))
					{
						myglobal.arrayFriendDB.get(i).setGroupIdx1(myglobal.newFenzuID);
						
						StringBuffer buf1 = new StringBuffer("UPDATE tb_friend ");
						buf1.append("SET fd_fenzuIdx='");
						buf1.append(myglobal.newFenzuID);
						buf1.append("' WHERE fd_myIdx='");
						buf1.append( myglobal.user.getActiveCount() );
						buf1.append("' AND fd_friendIdx='");
						buf1.append(arrayMember.get(j)).append("'");
				    	
				    	myglobal.dbAdp.execRawQuery(buf1.toString());
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds both row lists from arrayFriends. If there are no friends, it hides the search bar
	 * and leaves the lists empty.
	 */
	private void performFilter() {
		addrbook.clear();
		addrbook1.clear();
		arrayMember.clear();
		if(arrayFriends==null || arrayFriends.size()<1)
		{
			findViewById(R.id.lytSearchBar).setVisibility(View.GONE);
			return;
		}
		
		// Headers are added only at the first occurrence of each initial, so friends must already
		// be grouped by pinyin to sit under the right letter.
		MyUtil.sortArrayByPinyin(arrayFriends);

		ItemFriend pi = new ItemFriend();
		ArrayList<String> alphaList = new ArrayList<String>();
		// For example, pinyins "an", "bo", "bai" give rows A, an, B, bo, bai. A friend with empty
		// pinyin gets no header.
		for (int i = 0; i < arrayFriends.size(); i++) {
			String str1 = "";
			if (!arrayFriends.get(i).getPinyin().equals("")) {
				str1 = arrayFriends.get(i).getPinyin().substring(0, 1);// 取得首字母
				// alphaList keeps the letter as found, while the header row shows it upper-cased.
				if (alphaList.indexOf(str1) == -1) {
					// 添加新的索引字母
					pi = new ItemFriend();
					pi.setPinyin(str1.toUpperCase());
					addrbook.add(pi);
					alphaList.add(str1);
				}
			}
			// Copies are made instead of reusing the global items, so every selection flag starts
			// cleared.
			pi = new ItemFriend();
			pi.setUserName(arrayFriends.get(i).getUserName());
			pi.setUserIdx(arrayFriends.get(i).getUserIdx());
			pi.setPinyin(arrayFriends.get(i).getPinyin());
			pi.setUserPhone(arrayFriends.get(i).getUserPhone());
			addrbook.add(pi);
		}
		// Snapshot taken after the headers are inserted, so searches filter headers and friends
		// alike.
		addrbook1.addAll(addrbook);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast, including one sent by this activity's handler, logs out both
			// account kinds and closes the screen.
			if(intent!=null && intent.getAction()!=null && intent.getAction().equals("com.yisheng.otheruser_logined"))
			{
				autoLogOut();
				autoDoctorLogOut();
				finish();
			}
		}
	}
}
