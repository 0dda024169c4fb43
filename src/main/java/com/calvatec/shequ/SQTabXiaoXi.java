package com.calvatec.shequ;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.shequ.items.ItemFriend;
import com.calvatec.shequ.items.ItemQun;
import com.calvatec.shequ.items.ItemXiaoxi;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;
import com.selrivo.UserItem;

import java.util.ArrayList;

public class SQTabXiaoXi extends MyBaseActivity {
	
	PullToRefreshListView lvBase;
	ListView lvActual;
	ItemAdapter adapter = null;
	ArrayList<ItemXiaoxi> arrayMProduct = new ArrayList<ItemXiaoxi>();
	MyBroadcastReceiver myReceiver;
	private MyBaseDialog dlgBox = null;
	
	int del_position = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sq_activity_xiaoxi);
        		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.otheruser_logined");
		myIntentFilter.addAction("com.yisheng.new.friend.message.arrived");
	    myReceiver = new MyBroadcastReceiver();
		registerReceiver(myReceiver, myIntentFilter);

        initHeader();
        
        initView();
    }
	
	private void initHeader() {
		((TextView)findViewById(R.id.tvTitle)).setText("消息");
		findViewById(R.id.btnBack).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		ImageView ivOption = (ImageView)findViewById(R.id.ivOption);
		ivOption.setBackgroundResource(R.drawable.btn_add);
		ivOption.setVisibility(View.VISIBLE);
		
		findViewById(R.id.btnOption).setOnClickListener(this);
	}

	private void initView() {
		lvBase = (PullToRefreshListView)findViewById(R.id.lvMy_Base);
		lvBase.setMode(PullToRefreshBase.Mode.DISABLED);
		lvActual = lvBase.getRefreshableView();
		lvBase.setScrollingWhileRefreshingEnabled(true);
		
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   @Override
			   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				   position = position - 1;
				   if (position > -1) {
					   ItemXiaoxi tmp = arrayMProduct.get(position);

					   if(tmp.getSenderName().equals("_welcome")){
						   Intent intent = new Intent(SQTabXiaoXi.this, SQActivityWelcome.class);
						   startActivity(intent);
					   } else if(tmp.getFileType().equals("7") || tmp.getFileType().equals("8")){
						   del_position = position;
						   show_DialogBox("删除该聊天");
					   } else if(tmp.getFileType().equals("12")){
						   del_position = position;
						   show_DialogBox("删除该聊天");
					   } else {
						   int unreceivedCnt = Integer.valueOf(tmp.getMsgCount().equals("") ? "0" : tmp.getMsgCount());
						   int oldXiaoxiCnt = Integer.valueOf(myglobal.readHistory("xiaoxi_count"));
						   if(oldXiaoxiCnt <= unreceivedCnt)
							   oldXiaoxiCnt = 0;
						   else
							   oldXiaoxiCnt = oldXiaoxiCnt - unreceivedCnt; 
						   myglobal.saveHistory("xiaoxi_count", String.valueOf(oldXiaoxiCnt));
						   //badge count update
						   Intent badgeIntent = new Intent("com.yisheng.sq.badgecount.changed");
						   sendBroadcast(badgeIntent);
						   arrayMProduct.get(position).setMsgCount("0");//clear to 0
						   adapter.notifyDataSetChanged();

						   if(tmp.getSenderFlag().equals("0"))
							   friendChatting(position);
						   else if(tmp.getSenderFlag().equals("1"))
							   qunzuChatting(position);
						   else if(tmp.getSenderFlag().equals("2"))
							   gongzhonghaoChatting(position);
					   }
				   }
			   }
		});
		
		lvActual.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
										   int position, long arg3) {
				position = position - 1;
				if (position > -1) {
					del_position = position;
					show_DialogBox("删除该聊天");
					return true;
				}
				return false;
			}
		});
	
		lvBase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		
		adapter = new ItemAdapter(mContext, arrayMProduct);
		lvBase.setAdapter(adapter);

	}
	
	private void show_DialogBox(String tvContent){
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgOneItem", tvContent, this);
		dlgBox.show();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
    	callAPI();
    }
    
	private void friendChatting(int position){
		Intent intent = new Intent(SQTabXiaoXi.this, SQActivityFriendChatting.class);
		intent.putExtra("friendIdx", arrayMProduct.get(position).getSenderIdx());
		startActivity(intent);
	}
	
	private void qunzuChatting(int position){
		Intent intent = new Intent(SQTabXiaoXi.this, SQActivityQunChatting.class);
		intent.putExtra("groupIdx", arrayMProduct.get(position).getSenderIdx());
		intent.putExtra("groupName", arrayMProduct.get(position).getSenderName());
		startActivity(intent);
	}

	private void gongzhonghaoChatting(int position){
		Intent intent = new Intent(SQTabXiaoXi.this, SQActivityGongZhongHao.class);
		intent.putExtra("doctorIdx", arrayMProduct.get(position).getSenderIdx());
		intent.putExtra("doctorName", arrayMProduct.get(position).getSenderName());
		startActivity(intent);
	}
	
	private void callAPI(){
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		con.post(mContext, 153, params, myhandler);
	}
	
    @SuppressLint("HandlerLeak")
    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
        	int type = msg.getData().getInt("type");
        	int state = msg.getData().getInt("state");
        	setThread_flag(false);
        	switch (type) {
        	case 153:
        		if(state == 1001 || state == 1002){
        			
        		}
        		else if(state == 1000){
                	String retVal = myglobal.status_API3;
                	myglobal.status_API3 = "";
					if (retVal.equals("1") || retVal.equals("0")) {//success
						filterXiaoxiArray();
						updateBadgeCount();
					} else if(retVal.equals("-7")){//otheruser_logined
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
						Intent mintent = new Intent("com.yisheng.otheruser_logined");
		            	mContext.sendBroadcast(mintent);
					}
        		}
        		break;
        	}
        }
    };
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOption:
			Intent intent_option = new Intent(this, SQActionSlideDownActivity.class);
			startActivity(intent_option);
			
			break;
		case R.id.tv_dlg_optionOne:
			deleteXiaoxi();
			dlgBox.dismiss();
			break;
		}
	}

	private void deleteXiaoxi(){
		if(del_position != -1){
			
			if(arrayMProduct.get(del_position).getSenderName().equals("_welcome")){
				//save to history
				UserItem.saveHistory("isWelcomItemDelete", myglobal.user.getActiveCount());
				
				arrayMProduct.remove(del_position);
				adapter.notifyDataSetChanged();
			} else {
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("userIdx", myglobal.user.getUserIdx());
				String getuiCID = myglobal.readHistory("getuiCID");
				params.put("installId", getuiCID);
				params.put("senderIdx", arrayMProduct.get(del_position).getSenderIdx());
				params.put("senderFlag", arrayMProduct.get(del_position).getSenderFlag());
				con.post(mContext, 154, params, myhandler);
				//update badge count
				int itemCount = Integer.valueOf(arrayMProduct.get(del_position).getMsgCount().equals("") ? "0" : arrayMProduct.get(del_position).getMsgCount());
				int oldXiaoXiCnt = Integer.valueOf(myglobal.readHistory("xiaoxi_count"));
				if(oldXiaoXiCnt <= itemCount)
					oldXiaoXiCnt = 0;
				else
					oldXiaoXiCnt = oldXiaoXiCnt - itemCount;

				myglobal.saveHistory("xiaoxi_count", String.valueOf(oldXiaoXiCnt));
				//badge count update
				Intent badgeIntent = new Intent("com.yisheng.sq.badgecount.changed");
				sendBroadcast(badgeIntent);
				//delete from history list
				arrayMProduct.remove(del_position);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * update badge count for sq.
	 */
	private void updateBadgeCount(){
		int badge_count = 0;
		for(int i=0 ; i<arrayMProduct.size() ; i++){
			if(!arrayMProduct.get(i).getMsgCount().equals("") && !arrayMProduct.get(i).getMsgCount().equals("0"))
				badge_count += Integer.valueOf(arrayMProduct.get(i).getMsgCount());
		}
		//save badge count
		myglobal.saveHistory("xiaoxi_count", String.valueOf(badge_count));
		//badge count update
		Intent mintent = new Intent("com.yisheng.sq.badgecount.changed");
		sendBroadcast(mintent);
	}
	
	/**
	 * maninly for special xiaoxi(friend, fenzuqun) handling
	 */
	private void filterXiaoxiArray(){
		arrayMProduct.clear();
		arrayMProduct.addAll(myglobal.arrayXiaoxi);
		myglobal.arrayXiaoxi.clear();//clear arrayList

	       //--------get welcome item deleted history
        String isWelcomItemDelete = UserItem.readHistory("isWelcomItemDelete");
        if(!isWelcomItemDelete.equals(myglobal.user.getActiveCount())){
			ItemXiaoxi newItemXiaoxi = new ItemXiaoxi();
			newItemXiaoxi.setMsgCount("0");
			newItemXiaoxi.setSenderName("_welcome");
			arrayMProduct.add(newItemXiaoxi);
        }
		boolean isEmpty = isFriendDBEmpty();
		if(!isEmpty){
			for(int i=0 ; i<arrayMProduct.size() ; i++){
				if(arrayMProduct.get(i).getSenderName().equals("_welcome"))
					continue;
				String crntID = arrayMProduct.get(i).getSenderIdx();
				String fileType = arrayMProduct.get(i).getFileType();
				if(arrayMProduct.get(i).getSenderFlag().equals("0")){//friend
					if(fileType.equals("6")){//friend accept
						ItemXiaoxi tmp = ItemXiaoxi.copyData(arrayMProduct.get(i));
						insertNewFriend(tmp);
	
						Intent mintent = new Intent("com.yisheng.friend.count.changed");
						sendBroadcast(mintent);
					} else if(fileType.equals("8")){//fuid is deleted. remove the fuid information from friendDB, friendChattingDB
						removeFriendInfo(crntID);
						Intent mintent = new Intent("com.yisheng.friend.count.changed");
						sendBroadcast(mintent);
					}
				} else if(arrayMProduct.get(i).getSenderFlag().equals("1")){//qun
					if(fileType.equals("10") || fileType.equals("11") || fileType.equals("12")){//qun is created,joined. repair qundb again. qun disolved. remove qun from qunDB 
						ItemXiaoxi tmp = ItemXiaoxi.copyData(arrayMProduct.get(i));
						repairQunzuDBInfo(tmp, fileType);
	
						Intent mintent = new Intent("com.yisheng.new.qunzu.added");
						sendBroadcast(mintent);
					}
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void removeFriendInfo(String friendID){
		String sqlStr;
		//--remove from friend list
		sqlStr = "DELETE FROM tb_friend WHERE fd_myIdx='"+myglobal.user.getActiveCount()+"' AND fd_friendIdx="+DatabaseUtils.sqlEscapeString(friendID);
		myglobal.dbAdp.execRawQuery(sqlStr);
		//--remove from friend chatting list
		sqlStr = "DELETE FROM tb_friend_chatting WHERE fd_myIdx='"+myglobal.user.getActiveCount()+"' AND fd_friendIdx="+DatabaseUtils.sqlEscapeString(friendID);
		myglobal.dbAdp.execRawQuery(sqlStr);
		//--remove from arrayFriendDB level
		int i;
		String removeFriendFenzuID = "-1";
		for(i=0 ; i<myglobal.arrayFriendDB.size() ; i++){
			if(myglobal.arrayFriendDB.get(i).getUserIdx().equals(friendID)){
				removeFriendFenzuID = myglobal.arrayFriendDB.get(i).getGroupIdx1();
				myglobal.arrayFriendDB.remove(i);
			}
		}
		//--get count friend in the group to which removed friend belong to
		if(!removeFriendFenzuID.equals("-1")){//groupIdx found
			int friendFenzuCount = 0;
			for(i=0 ; i<myglobal.arrayFriendDB.size() ; i++){
				if(myglobal.arrayFriendDB.get(i).getGroupIdx1().equals(removeFriendFenzuID))
					friendFenzuCount++;
			}
			//--update fd_fenzuDB
			StringBuffer buf = new StringBuffer();
			buf.append("UPDATE tb_fenzu ");
			buf.append("SET fd_count='");
			buf.append(String.valueOf(friendFenzuCount));
			buf.append("' WHERE fd_myIdx='");
			buf.append(myglobal.user.getActiveCount());
			buf.append("' and fd_Idx=");
			buf.append(DatabaseUtils.sqlEscapeString(removeFriendFenzuID));
			sqlStr = buf.toString();
			myglobal.dbAdp.execRawQuery(sqlStr);
			//--update arrayFenzuDB level data
			for(i=0 ; i<myglobal.arrayFenzuDB.size() ; i++){
				if(myglobal.arrayFenzuDB.get(i).getGroupIdx().equals(removeFriendFenzuID))
					myglobal.arrayFenzuDB.get(i).setGroupCount(String.valueOf(friendFenzuCount));
			}
		}
	}
	
	private void insertNewFriend(ItemXiaoxi newFriend){
		//parse xiaoxiInfo
		String Idx = newFriend.getSenderIdx();
		String name = newFriend.getSenderName();
		String msgContent = newFriend.getMsgContent();
		int pinyinPos = msgContent.lastIndexOf("-");
		String pinyin = msgContent.substring(pinyinPos + 1);
		msgContent = msgContent.substring(0, pinyinPos);
		//phone
		int phonePos = msgContent.lastIndexOf("-");
		String phone = msgContent.substring(phonePos + 1);

		String sqlStr;
		sqlStr = "DELETE FROM tb_friend WHERE fd_myIdx='"+myglobal.user.getActiveCount()+"' AND fd_friendIdx="+DatabaseUtils.sqlEscapeString(Idx);
		myglobal.dbAdp.execRawQuery(sqlStr);

		ItemFriend tmp = new ItemFriend();
		tmp.setUserIdx(Idx);
		tmp.setUserName(name);
		tmp.setUserPhone(phone);
		tmp.setPinyin(pinyin);
		tmp.setGroupIdx1("0");
		sqlStr = tmp.getInsertItemSQL(myglobal.user.getActiveCount());
		myglobal.dbAdp.execRawQuery(sqlStr);
		boolean isMyFriend = false;
		int haoyouFenzuCount = (int)getFenzuMemberCount("0");
		//--check if fd has new Friend
		for(int i=0 ; i<myglobal.arrayFriendDB.size() ; i++){
			if(myglobal.arrayFriendDB.get(i).getUserIdx().equals(Idx)){
				isMyFriend = true;
			}
		}

        if(!isMyFriend){//not friend in arrayFriendDB, add to freindDB
        	//for arrayList
        	ItemFriend friendCopy = ItemFriend.copyData(tmp);
        	myglobal.arrayFriendDB.add(friendCopy);
        	haoyouFenzuCount++;
        }
        //--haoyou update groupItem in fenzuDB
        StringBuffer buf = new StringBuffer();
		buf.append("UPDATE tb_fenzu ");
		buf.append("SET fd_count='");
		buf.append(String.valueOf(haoyouFenzuCount));
		buf.append("' WHERE fd_myIdx='");
		buf.append(myglobal.user.getActiveCount());
		buf.append("' and fd_Idx='");
		buf.append("0'");
		sqlStr = buf.toString();
		myglobal.dbAdp.execRawQuery(sqlStr);
        
        //--update the haoyou fenzu count at arrayList level
        for(int i=0 ; i<myglobal.arrayFenzuDB.size() ; i++){
			if(myglobal.arrayFenzuDB.get(i).getGroupIdx().equals("0")){
				myglobal.arrayFenzuDB.get(i).setGroupCount(String.valueOf(haoyouFenzuCount));
			}
		}
	}
	
	private void repairQunzuDBInfo(ItemXiaoxi newQun, String type){
		//parse xiaoxiInfo
		String Idx = newQun.getSenderIdx();
		String name = newQun.getSenderName();
		String msgContent = newQun.getMsgContent();
		int memberPos = msgContent.lastIndexOf("-");
		String memberCount = msgContent.substring(memberPos + 1);
		
		if(type.equals("12")){
			for(int i=0 ; i<myglobal.arrayQunDB.size() ; i++){
				if(myglobal.arrayQunDB.get(i).getGroupIdx().equals(Idx)){
					//delete from DB
					String sqlStr = "DELETE FROM tb_group WHERE fd_myIdx='"+myglobal.user.getActiveCount()+"' AND fd_Idx="+DatabaseUtils.sqlEscapeString(Idx);
					myglobal.dbAdp.execRawQuery(sqlStr);
					//delete from arrayList level
			    	myglobal.arrayQunDB.remove(i);
			    	//remove chatting history 
			    	removeQunChattingHistory(Idx);
			    	return;
				}
			}
		}

		ItemQun tmp = new ItemQun();
		tmp.setGroupCount(memberCount);
		tmp.setGroupIdx(Idx);
		tmp.setGroupName(name);
		tmp.setTs(String.valueOf(System.currentTimeMillis()));
		if(type.equals("10")){
			tmp.setMakeType("0");
			//delete from DB
			String sqlStr = "DELETE FROM tb_group WHERE fd_myIdx='"+myglobal.user.getActiveCount()+"' AND fd_Idx="+DatabaseUtils.sqlEscapeString(Idx);
			myglobal.dbAdp.execRawQuery(sqlStr);
			//insert to DB
			sqlStr = tmp.getInsertItemSQL(myglobal.user.getActiveCount());
			myglobal.dbAdp.execRawQuery(sqlStr);
			//delete from arrayList level
			for(int i=0 ; i<myglobal.arrayQunDB.size() ; i++){
				if(myglobal.arrayQunDB.get(i).getGroupIdx().equals(Idx)){
					myglobal.arrayQunDB.remove(i);
				}
			}
	    	//insert to arrayList level
	    	ItemQun qunCopy = ItemQun.copyData(tmp);
	    	myglobal.arrayQunDB.add(qunCopy);
		} else if(type.equals("11")){//qunzu joined. then update 'fd_count, fd_ts' in db and ui
			//check qunzu is mine?
			if(isMyQun(Idx))
				tmp.setMakeType("1");
			else
				tmp.setMakeType("0");
			//delete from DB
			String sqlStr = "DELETE FROM tb_group WHERE fd_myIdx='"+myglobal.user.getActiveCount()+"' AND fd_Idx="+DatabaseUtils.sqlEscapeString(Idx);
			myglobal.dbAdp.execRawQuery(sqlStr);
			//insert to DB
			sqlStr = tmp.getInsertItemSQL(myglobal.user.getActiveCount());
			myglobal.dbAdp.execRawQuery(sqlStr);
			//update arrayList level
			for(int i=0 ; i<myglobal.arrayQunDB.size() ; i++){
				if(myglobal.arrayQunDB.get(i).getGroupIdx().equals(Idx)){
					myglobal.arrayQunDB.get(i).setGroupCount(memberCount);
	    			myglobal.arrayQunDB.get(i).setTs(String.valueOf(System.currentTimeMillis()));
					return;
				}
			}
		}
	}
	
	private void removeQunChattingHistory(String groupID){
		String sqlStr = "DELETE FROM tb_qun_chatting WHERE fd_myIdx='"+myglobal.user.getActiveCount()+"' AND fd_groupIdx="+DatabaseUtils.sqlEscapeString(groupID);
		myglobal.dbAdp.execRawQuery(sqlStr);
	}
	
	/**
	 * get count of some groupIdx
	 * param : groupIdx
	 * return : cnt num
	 */
	private long getFenzuMemberCount(String Idx){
		long count = 0;
		String sqlstr = "select fd_count as cnt from tb_fenzu where fd_myIdx='"+myglobal.user.getActiveCount()+"' and fd_Idx="+DatabaseUtils.sqlEscapeString(Idx);
		Cursor cursor = myglobal.dbAdp.execQuery(sqlstr);
		if(cursor == null || cursor.getCount()==0){
			try{cursor.close();}catch(Exception e){}
			return 0;
		}
		if (cursor.moveToNext()) {
			count = cursor.getLong(cursor.getColumnIndex("cnt"));
		}
		cursor.close();
		return count;
	}
	/**
	 * check if the fenzu is empty
	 * @return
	 * - false : fenzu exist
	 * - true : fenzu not exist
	 */
	private boolean isFriendDBEmpty(){
		boolean isEmpty = false;
		String sqlstr = "select * from tb_fenzu where fd_myIdx='"+myglobal.user.getActiveCount()+"'";
		Cursor cursor = myglobal.dbAdp.execQuery(sqlstr);
		if(cursor == null || cursor.getCount()==0){
			try{cursor.close();}catch(Exception e){}
			isEmpty = true;
		} else
			cursor.close();
		return isEmpty;
	}
	/**
	 * check if mine qun
	 * @return
	 * - false : not exist
	 * - true : exist
	 */
	private boolean isMyQun(String qunID){
		boolean isMine = false;
		String sqlstr = "SELECT * FROM tb_group WHERE fd_myIdx='"+myglobal.user.getActiveCount()+"' AND fd_Idx="+DatabaseUtils.sqlEscapeString(qunID);
		Cursor cursor = myglobal.dbAdp.execQuery(sqlstr);
		if(cursor == null || cursor.getCount()==0){
			try{cursor.close();}catch(Exception e){}
			isMine = false;
		} else {
			isMine = true;
			cursor.close();
		}
		return isMine;
	}
	
	public void postRefreshComplete(final PullToRefreshListView lvList){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
        	@Override
        	public void run() {
        		lvList.onRefreshComplete();
        	}
        }, 500);
    }
    
    @Override
    protected void onDestroy() {
    	try {
    		unregisterReceiver(myReceiver);
    		super.onDestroy();
		} catch (Exception e) {
			super.onDestroy();
		}
    }
    
	private String getRandomString(String qunIdx){
		for(int i=0 ; i<myglobal.arrayQunDB.size() ; i++){
			if(myglobal.arrayQunDB.get(i).getGroupIdx().equals(qunIdx)){
				return myglobal.arrayQunDB.get(i).getTs();
			}
		}
		
		return myglobal.timeQunString;
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			{
				return false;
			}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class ItemAdapter extends BaseAdapter {
		
		private ArrayList<ItemXiaoxi> items;

		public ItemAdapter(Context context, ArrayList<ItemXiaoxi> objects) {
			items = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			DoctorHolder viewHolder;
			// view 還沒被產生過，載入layout
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_xiaoxi, null);

				viewHolder = new DoctorHolder();
				viewHolder.ivPhoto = (ImageView)v.findViewById(R.id.ivPhoto);
				viewHolder.tvContent = (TextView)v.findViewById(R.id.tvContent);
				viewHolder.tvDate = (TextView)v.findViewById(R.id.tvDate);
				viewHolder.tvName = (TextView)v.findViewById(R.id.tvName);
				viewHolder.tvTip = (TextView)v.findViewById(R.id.tvTip);
				
				v.setTag(viewHolder);
			} else {
				viewHolder = (DoctorHolder)v.getTag();
			}

			ItemXiaoxi item = items.get(position);
			if (item != null) {
				if(item.getSenderName().equals("_welcome")){
					viewHolder.ivPhoto.setImageResource(R.drawable.ic_launcher);
					viewHolder.tvDate.setVisibility(View.GONE);
					viewHolder.tvTip.setVisibility(View.GONE);
					viewHolder.tvName.setText("想看就看");
					viewHolder.tvContent.setText("欢迎您再回来到想看就看...");
				} else {
					int ID = Integer.valueOf(item.getSenderIdx());
					int GroupID = ID / 1000;
					String url = "";
					viewHolder.tvName.setText(item.getSenderName());
					if(item.getSenderFlag().equals("0")) {
						url = ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID) + "/user" + ID + "/photo.png";
						url += myglobal.timeUserString;
					}
					if(item.getSenderFlag().equals("1")){
						viewHolder.tvName.setText(item.getSenderName() + "(" + item.getSenderIdx() + ")");
						url = ALIYUN_QUNPHOTO_PREFIX + "chatgroup" + String.valueOf(GroupID) + "/group" + ID + ".png";
						url += "?ts=" + getRandomString(item.getSenderIdx());
					}
					if(item.getSenderFlag().equals("2")) {
						url = ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID) + "/doctor" + ID + "/photo.png";
						url += myglobal.timeDoctorString;
					}
					imageLoader.displayImage(url, viewHolder.ivPhoto, ((SQTabXiaoXi)mContext).optionsPortrait);
					viewHolder.tvTip.setVisibility(View.GONE);
					if(!item.getMsgCount().equals("") && !item.getMsgCount().equals("0")){
						viewHolder.tvTip.setText(item.getMsgCount());
						viewHolder.tvTip.setVisibility(View.VISIBLE);
					}
					if(item.getFileType().equals("0"))
						viewHolder.tvContent.setText(myglobal.GetSendText(mContext, item.getMsgContent()));
					else if(item.getFileType().equals("1"))
						viewHolder.tvContent.setText("新语音到了");
					else if(item.getFileType().equals("2"))
						viewHolder.tvContent.setText("新图片到了");
					else if(item.getFileType().equals("5"))
						viewHolder.tvContent.setText("新公众号到了");
					else if(item.getFileType().equals("6")){//friend accept
						String msg = item.getMsgContent();
						msg = msg.substring(0, msg.indexOf("-"));
						viewHolder.tvContent.setText(msg);
					} else if(item.getFileType().equals("7"))
						viewHolder.tvContent.setText(item.getMsgContent());
					else if(item.getFileType().equals("8"))//friend delete
						viewHolder.tvContent.setText(item.getMsgContent());
					else if(item.getFileType().equals("10")){//qun created
						String msg = item.getMsgContent();
						msg = msg.substring(0, msg.indexOf("-"));
						viewHolder.tvContent.setText(msg);
					} else if(item.getFileType().equals("11")){//joined qun
						String msg = item.getMsgContent();
						msg = msg.substring(0, msg.indexOf("-"));
						viewHolder.tvContent.setText(msg);
					} else if(item.getFileType().equals("12"))
						viewHolder.tvContent.setText(item.getMsgContent());
					viewHolder.tvDate.setVisibility(View.VISIBLE);
					viewHolder.tvDate.setText(MyUtil.getCustomFormatDate(item.getMsgDate()));
				}
					
			}
			return v;
		}

		public int getCount() {
			return items.size();
		}

		public ItemXiaoxi getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
	}
	
	public class DoctorHolder {
		ImageView ivPhoto = null;
		TextView tvTip = null;
		TextView tvName = null;
		TextView tvDate = null;
		TextView tvContent = null;
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if(intent != null && intent.getAction() != null){
				if(intent.getAction().equals("com.yisheng.new.friend.message.arrived")){
					callAPI();
				}
			}
		}
    }
}
