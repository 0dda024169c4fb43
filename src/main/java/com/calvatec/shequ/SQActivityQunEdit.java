/*
 * Shows one group's name and member grid, and lets the user rename the group, add or remove
 * members, or leave or delete the group. onCreate registers a logout receiver, builds the views
 * and posts request 141. Every server reply arrives at the shared handler, which switches on the
 * request code and, when myglobal.status_API reads "1", updates the grid, the cached list
 * arrayQunDB and the local tb_group and tb_qun_chatting tables as each case needs. GridAdapter
 * draws arrayMember followed by add and delete cells, and the click listener maps grid positions
 * back to those cells using the same counts. Rename and leave share one dialog, whose confirm
 * button reaches onClick and is routed by mState.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatec.shequ.items.GroupInfoItem;
import com.calvatec.shequ.items.ItemFriend;
import com.calvatec.xkanjkan.ActivityEditMyData;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

import org.selrivo.widget.ExpandableHeightGridView;

public class SQActivityQunEdit extends MyBaseActivity implements View.OnClickListener {

	private TextView tvTitle, tvName;
	private ExpandableHeightGridView gvGrid;
	private MyBaseDialog dlgBox = null;
	private GroupInfoItem GroupInfo = new GroupInfoItem();
	private final static int TYPE_GROUP_LOGOUT = 0;
	private final static int TYPE_GROUP_DATASET = 1;
	
	/**
	 * Group id from the launching intent's "groupIdx" extra; it is sent with every request and
	 * used to match entries in arrayQunDB and rows in the local tables.
	 */
	String groupIdx;
	MyBroadcastReceiver messageReceiver;
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	ArrayList<ItemFriend> arrayMember = new ArrayList<ItemFriend>();
	private GridAdapter adapter = null;
	/**
	 * Both are filled by loadQunData; comparing creater with the active account decides the
	 * creator-only actions: renaming, deleting and the delete cell.
	 */
	private String groupName = "", creater = "";
	/**
	 * Picker result kept until reply 145 confirms the add, when a member item is built from these
	 * two values.
	 */
	String newMemberIdx = "", newMemberName = "";
	/**
	 * The adapter reads this flag directly: when it is true the grid hides the add and delete
	 * icons, shows removal tips, and a tap on a member requests that member's removal.
	 */
	boolean editMode = false;
	/**
	 * Grid position of the member whose removal is pending; deleteGroupMember removes this index
	 * after reply 140 succeeds.
	 */
	int selected = 0;
	/**
	 * Allows only one removal request at a time; handler case 140 clears it whatever the reply
	 * state.
	 */
	boolean removing = false;
	int call_type = 1;
	/**
	 * Set before a dialog opens so that the shared confirm button in onClick knows which request
	 * to post.
	 */
	int mState=0; //0: logout, 1: rename
	/*---------------------------------------------------------
	 *  onCreate()
	 *--------------------------------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.group_bianji_activity);
		
		if(getIntent() != null) {
			this.groupIdx = getIntent().getStringExtra("groupIdx");
		}
		
		// This is the same action the handler broadcasts on a "-7" reply, so such a reply, or the
		// same broadcast sent from elsewhere, makes this screen log out and finish.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.otheruser_logined");
		messageReceiver = new MyBroadcastReceiver();
		//注册广播
		registerReceiver(messageReceiver, myIntentFilter);
		
		// Views and the adapter must exist before GetListData, because its reply writes to
		// tvTitle, tvName and the adapter.
		InitView();
		InitListView();
		GetListData();
	}
	
	/**
	 * Finds the title and name views and routes the back button, the leave button and the name row
	 * to onClick.
	 */
	private void InitView() {

		tvTitle = (TextView)findViewById(R.id.tvTitle);
		
		RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		Button btnOK = (Button)findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		
		tvName = (TextView)findViewById(R.id.tvName);
		LinearLayout lobtn = (LinearLayout)findViewById(R.id.loName);
		lobtn.setOnClickListener(this);
	}

	private void InitListView() {
		gvGrid = (ExpandableHeightGridView)findViewById(R.id.gvGrid);
		adapter = new GridAdapter(this, arrayMember);
		gvGrid.setAdapter(adapter);
		// Positions follow the adapter: 0 to size-1 are members, size is the add cell, size+1 is
		// the delete cell, and any later cells are blank padding that exists only in edit mode.
		gvGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            	// In edit mode a member tap posts removal request 140, and a tap on any non-member
            	// cell leaves edit mode.
            	if(editMode) {
            		if(position < arrayMember.size()) {
            			// the user cannot remove himself
            			if(!removing && !myglobal.user.getActiveCount().equals(arrayMember.get(position).getUserIdx())) {
                			selected = position;
                			removing = true;
	            			
	    			    	MyHttpConnection con = new MyHttpConnection();
	    			    	RequestParams params = new RequestParams();
	    			    	params.put("userIdx", myglobal.user.getUserIdx());
	    			    	params.put("groupIdx", groupIdx);
	    					String getuiCID = myglobal.readHistory("getuiCID");
	    			    	params.put("installId",getuiCID);
	    			    	params.put("members", arrayMember.get(position).getUserIdx());
	    			    	// The reply is handled in handler case 140, which uses the saved
	    			    	// selected index.
	    			    	con.post(mContext, 140, params, handler);
            			}
            		}
            		else {
            			// leaving edit mode
                    	editMode = false;
                    	adapter.notifyDataSetChanged();
            		}
            	}
            	else {
            		// The valid range matches getCount outside edit mode; e.g. with 3 members a
            		// creator has cells 0 to 4 and reaches position 4 to enter edit mode, while
            		// others have cells 0 to 3 only.
            		int itemCount = 0;
            		if(creater.equals(myglobal.user.getActiveCount())) itemCount = arrayMember.size() + 2;
            		else itemCount = arrayMember.size() + 1;
            		
            		if(position < itemCount) {
            			if(position == arrayMember.size() + 1) {
            				// entering edit mode
            				editMode = true;
                        	adapter.notifyDataSetChanged();
            			}
            			else if(position == arrayMember.size()) {
                			// adding a member
            				Intent it = new Intent(mContext, SQActivityQunCreate.class);
            				it.putExtra("whyOpen", "forAddToGroup");
            				// Request code 301 is matched in onActivityResult, which reads the
            				// picked memberIdx and memberName.
            				startActivityForResult(it, 301);
            			}
                		// open the detailed info page
                    	else {
                    		String mIdx = arrayMember.get(position).getUserIdx();
                            //如果这是自己的头像，我们直接跳转到自己资料页面
            	    		if(mIdx.equals(myglobal.user.getActiveCount())){
            					Intent it = new Intent(mContext, ActivityEditMyData.class);
            					startActivity(it);
            	    		}
            	    		else{
            					Intent it = new Intent(mContext, SQActivityFriendInfo.class);
            					it.putExtra("friendIdx", mIdx);
            					startActivity(it);
            	    		}
                    	}
            		}
            	}
            }
    	} );
	}
	
	/*---------------------------------------------------------
	 *  retrieve group data from the server
	 *--------------------------------------------------------*/
	private void GetListData() {

		// Posts request 141; handler case 140's sibling case 141 calls loadQunData on "1", which
		// reads myglobal.groupInfo and myglobal.arrayFriend.
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", this.myglobal.user.getUserIdx());
		params.put("groupIdx", this.groupIdx);
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId",getuiCID);
		con.post(mContext, 141, params, handler);

	}
	
	/*---------------------------------------------------------
	 *  onClick()
	 *--------------------------------------------------------*/
	@Override
	public void onClick(View v) {
		
		// MyBaseDialog is given this activity as its listener, so the dialog's confirm and cancel
		// buttons also arrive here.
		switch(v.getId()) {
		
		// Back always returns RESULT_OK with state RENAME and the current groupName, so the caller
		// receives the name whether or not it changed.
		case R.id.btnBack:
			Intent intent = new Intent();
			intent.putExtra("state", "RENAME");
			intent.putExtra("name", groupName);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btnOK:
			mState = 0;
			showDialog("提示", "删除并退出，将不再接收此群聊信息");
			break;

		// Confirm posts a request chosen by mState and role: 142 to rename, 143 to leave for a
		// non-creator, 144 to delete for a creator who is the only member; a creator with other
		// members only gets a toast and nothing is sent.
		case R.id.btn_confirm_ok: 
			dlgBox.dismiss();

		    MyHttpConnection con = new MyHttpConnection();
	    	RequestParams params = new RequestParams();
	    	params.put("userIdx", this.myglobal.user.getUserIdx());
	    	params.put("groupIdx", this.groupIdx);
			String getuiCID = myglobal.readHistory("getuiCID");
	    	params.put("installId",getuiCID);
			// groupName takes the dialog's text before posting, and reply 142 later writes this
			// same field to tvName and tb_group.
			if(mState == 1){
				//con rename group
				groupName = dlgBox.editData;
				params.put("groupName", this.groupName);
				con.post(mContext, 142, params, handler);
			} else if(mState == 0){
				//con delete or logout
				if(!creater.equals(myglobal.user.getActiveCount())) {  // if not the creator
					con.post(mContext, 143, params, handler);
				}
				else {
					if(arrayMember.size() == 1) {  // if the only member left
						con.post(mContext, 144, params, handler);
					}
					else {
						Toast.makeText(mContext, "群组成员存在，不能删除", Toast.LENGTH_SHORT).show();
					}
				}
			}
	    	
			break;
		case R.id.btn_confirm_no:
			dlgBox.dismiss();
			break;
			

		case R.id.loName:
            //判断身份
		    if(creater.equals(myglobal.user.getActiveCount())) {
		    	// The rename dialog is pre-filled with the shown name; taps by non-creators do
		    	// nothing.
		    	mState = 1;
		    	show_EditBox("群组名称", "请输入群组名称", tvName.getText().toString());
		    }
			break;
		} //switch
	}
	
	/*---------------------------------------------------------
	 *  initialize member list
	 *--------------------------------------------------------*/
	private void loadQunData() {
		
		// Does nothing while myglobal.groupInfo is null, leaving the grid as it was.
		if(myglobal.groupInfo != null) {
			// get myglobal global data
			GroupInfo = (GroupInfoItem)(GroupInfoItem.copyData(myglobal.groupInfo));
			
	        tvTitle.setText("群组资料");
			creater = GroupInfo.creater;
			groupName = GroupInfo.groupName;
			// An empty name shows placeholder text in tvName while groupName itself stays empty.
			tvName.setText(groupName.equals("")?"未命名":groupName);
			
			// refresh visible list
			arrayMember.clear();
			// Members are copied from myglobal.arrayFriend into the list the adapter already
			// holds.
			arrayMember.addAll(myglobal.arrayFriend);
			
			// isMine sets the adapter's cell count, so only creators get the delete cell; for
			// others the name row's arrow is hidden, matching onClick, where only the creator can
			// rename.
			if(creater.equals(myglobal.user.getActiveCount())) {
				adapter.isMine = true;
			}
			else {
				findViewById(R.id.ivArrow).setVisibility(View.GONE);
				adapter.isMine = false;
			}
			// A reload always ends edit mode.
			editMode = false;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Writes groupName as it is, without the placeholder loadQunData uses for an empty name.
	 */
	private void renameGroupName() {
		tvName.setText(groupName);
	}
	
	/**
	 * Runs after reply 143 succeeds: it drops the group from arrayQunDB, then deletes the group's
	 * tb_group row and its tb_qun_chatting messages, both scoped to the active account.
	 */
	private void saveToDBExitGroup() {
		
		for(int i=0; i<myglobal.arrayQunDB.size(); i++) {
			if(myglobal.arrayQunDB.get(i).getGroupIdx().equals(groupIdx)) {
				myglobal.arrayQunDB.remove(i);
			}
		}
		
		// groupIdx goes through quoteSql so that a single quote stays inside the SQL string
		// literal.
		String sqlStr = "DELETE FROM tb_group WHERE fd_myIdx='" + myglobal.user.getActiveCount() +
						"' AND fd_Idx='" + quoteSql(groupIdx) + "'";
		myglobal.dbAdp.execRawQuery(sqlStr);

		sqlStr = "DELETE FROM tb_qun_chatting WHERE fd_myIdx='" + myglobal.user.getActiveCount() + 
					"' AND fd_groupIdx='" + quoteSql(groupIdx) + "'";
		myglobal.dbAdp.execRawQuery(sqlStr);
	}
	
	/**
	 * Does the same local clean-up as saveToDBExitGroup, run after the creator's delete request
	 * 144 succeeds.
	 */
	private void saveToDBDelGroup() {

		for(int i=0; i<myglobal.arrayQunDB.size(); i++) {
			if(myglobal.arrayQunDB.get(i).getGroupIdx().equals(groupIdx)) {
				myglobal.arrayQunDB.remove(i);
			}
		}

		String sqlStr = "DELETE FROM tb_group WHERE fd_myIdx='" + myglobal.user.getActiveCount() +
				"' AND fd_Idx='" + quoteSql(groupIdx) + "'";
		myglobal.dbAdp.execRawQuery(sqlStr);

		sqlStr = "DELETE FROM tb_qun_chatting WHERE fd_myIdx='" + myglobal.user.getActiveCount() + 
					"' AND fd_groupIdx='" + quoteSql(groupIdx) + "'";
		myglobal.dbAdp.execRawQuery(sqlStr);

	}

	/**
	 * Decrements the cached member count of this group, floored at 0, stamps the entry with the
	 * current time in milliseconds, and writes both values to tb_group; e.g. "5" becomes "4", and
	 * an empty count is read as 0 and stays 0.
	 */
	private void saveToDBDelMember() {
		String rndString = String.valueOf(System.currentTimeMillis());
		int qunCount = 0;
		for(int i=0; i<myglobal.arrayQunDB.size(); i++) {
			if(myglobal.arrayQunDB.get(i).getGroupIdx().equals(groupIdx)) {
				qunCount = Integer.valueOf(myglobal.arrayQunDB.get(i).getGroupCount().equals("")?"0":myglobal.arrayQunDB.get(i).getGroupCount());
				if(qunCount >= 1) qunCount = qunCount - 1;
				myglobal.arrayQunDB.get(i).setGroupCount(String.valueOf(qunCount));
				myglobal.arrayQunDB.get(i).setTs(rndString);
			}
		}

		// qunCount carries the value computed in the loop; it is 0 when no cache entry matched
		// this group.
		StringBuffer buf = new StringBuffer("UPDATE tb_group ");
		buf.append("SET fd_count='");
		buf.append(String.valueOf(qunCount));
		buf.append("',fd_ts='").append(rndString).append("' WHERE fd_myIdx='");
		buf.append(myglobal.user.getActiveCount());
		buf.append("' and fd_Idx='");
		buf.append(quoteSql(groupIdx)).append("'");
		myglobal.dbAdp.execRawQuery(buf.toString());
	}
	
	/**
	 * Mirror of saveToDBDelMember that adds one instead; e.g. "5" becomes "6", and an empty count
	 * becomes "1".
	 */
	private void saveToDBAddMember() {
		String rndString = String.valueOf(System.currentTimeMillis());
		int qunCount = 0;
		for(int i=0; i<myglobal.arrayQunDB.size(); i++) {
			if(myglobal.arrayQunDB.get(i).getGroupIdx().equals(groupIdx)) {
				qunCount = Integer.valueOf(myglobal.arrayQunDB.get(i).getGroupCount().equals("")?"0":myglobal.arrayQunDB.get(i).getGroupCount()) + 1;
				myglobal.arrayQunDB.get(i).setGroupCount(String.valueOf(qunCount));
				myglobal.arrayQunDB.get(i).setTs(rndString);
			}
		}

		StringBuffer buf = new StringBuffer("UPDATE tb_group ");
		buf.append("SET fd_count='");
		buf.append(String.valueOf(qunCount));
		buf.append("',fd_ts='").append(rndString).append("' WHERE fd_myIdx='");
		buf.append(myglobal.user.getActiveCount());
		buf.append("' and fd_Idx='");
		buf.append(quoteSql(groupIdx)).append("'");
		myglobal.dbAdp.execRawQuery(buf.toString());
	}
	
	/**
	 * Sets the new groupName on matching arrayQunDB entries and in tb_group's fd_name for the
	 * active account.
	 */
	private void renameLocalQunzu() {
		for(int i=0; i<myglobal.arrayQunDB.size(); i++) {
			if(myglobal.arrayQunDB.get(i).getGroupIdx().equals(groupIdx)) {
				myglobal.arrayQunDB.get(i).setGroupName(groupName);				
			}
		}
		
		StringBuffer buf = new StringBuffer("UPDATE tb_group ");
		buf.append("SET fd_name='");
		// escape quotes in the user-entered name
		buf.append(groupName == null ? null : groupName.replace("'", "''"));
		buf.append("' WHERE fd_myIdx='");
		buf.append(myglobal.user.getActiveCount());
		buf.append("' AND fd_Idx='");
		buf.append(quoteSql(groupIdx)).append("'");		
		myglobal.dbAdp.execRawQuery(buf.toString());

	}
	
	/**
	 * Doubles each single quote, e.g. a'b becomes a''b, and passes null through unchanged.
	 */
	private static String quoteSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Removes the row chosen when request 140 was sent, after checking that the index still lies
	 * inside the list.
	 */
	private void deleteGroupMember() {
		if(selected >= 0 && selected < arrayMember.size()) {
			arrayMember.remove(selected);
			adapter.notifyDataSetChanged();
		}
	}
	
	/*---------------------------------------------------------
	 *  onActivityResult()
	 *--------------------------------------------------------*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled picker brings nothing to process.
		if(resultCode != RESULT_OK) {
			return;
		}
		
		switch(requestCode) {
		
		case 301:

			newMemberIdx = data.getStringExtra("memberIdx");
			newMemberName = data.getStringExtra("memberName");
			
			// check if already existing
			for(int i=0; i<arrayMember.size(); i++) {
				if(arrayMember.get(i).getUserIdx().equals(newMemberIdx)) {
					return;
				}
			}
			
			//con add member to group
	    	MyHttpConnection con = new MyHttpConnection();
	    	RequestParams params = new RequestParams();
	    	params.put("userIdx", this.myglobal.user.getUserIdx());
	    	params.put("groupIdx", this.groupIdx);
			String getuiCID = myglobal.readHistory("getuiCID");
	    	params.put("installId",getuiCID);
			params.put("friendIdx", newMemberIdx);
			// The reply is handled in handler case 145, which builds the new member from
			// newMemberIdx and newMemberName.
			con.post(mContext, 145, params, handler);
			break;
		}
	}
	
	// set an adapter to display the group members
	public class GridAdapter extends BaseAdapter {
		
		private ArrayList<?> arrListItem = null;
		/**
		 * Set by loadQunData when the active account is the creator.
		 */
		public boolean isMine = false;
		
		public GridAdapter(Context context, ArrayList<?> arrItem)
		{
		    arrListItem = arrItem;
		}
		
		/**
		 * In edit mode, members plus two is rounded up to a multiple of 4 with blank cells; e.g. 5
		 * members give 7, rounded to 8. Otherwise creators get members plus 2 cells and others
		 * members plus 1, so others have no delete cell.
		 */
		public int getCount() {
			int totalCount = 0;
			if(editMode) {
				totalCount = arrListItem.size() + 2;
				int fraction = totalCount % 4;
				if(fraction != 0) {
					totalCount += (4-fraction);
				}
			}
			else {
				if(this.isMine) {
					totalCount = arrListItem.size() + 2;
				}
				else {
					totalCount = arrListItem.size() + 1;
				}
			}
			
		    return totalCount;
		}
		
		/**
		 * Items are identified only by their position.
		 */
		public Object getItem(int position) {
		    return position;
		}
		
		public long getItemId(int position) {
		    return position;
		}
		
		/**
		 * Picks the cell by position: size is the add cell, size+1 the delete cell, lower
		 * positions are members and higher ones are blank padding.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
		    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View v = vi.inflate(R.layout.grid_item_group, null);
		    
		    PersonViewHolder holder = new PersonViewHolder();
		    holder.ivItemIcon = (ImageView)v.findViewById(R.id.ivItemIcon);
		    holder.ivItemTip = (ImageView)v.findViewById(R.id.ivItemTip);
		    holder.ivItemTitle = (TextView)v.findViewById(R.id.ivItemTitle);
		    v.setTag(holder);
		    
		    if(position == arrListItem.size()) {  // put a 'add' button
		    	// In edit mode the icon is hidden, leaving a blank cell, and the click listener
		    	// treats a tap there as leaving edit mode.
		    	if(editMode) {
		    		holder.ivItemIcon.setVisibility(View.INVISIBLE);
		    	}
		    	else {
		    		holder.ivItemIcon.setVisibility(View.VISIBLE);
			    	holder.ivItemIcon.setImageResource(R.drawable.zoomin_normal);
		    	}
		    	holder.ivItemTitle.setText("");
		    	holder.ivItemTip.setVisibility(View.GONE);
		    }
		    else if(position == arrListItem.size() + 1) {  // put a 'delete' button
		    	if(editMode) {
		    		holder.ivItemIcon.setVisibility(View.INVISIBLE);
		    	}
		    	else {
		    		holder.ivItemIcon.setVisibility(View.VISIBLE);
			    	holder.ivItemIcon.setImageResource(R.drawable.zoomout_normal);
		    	}
		    	holder.ivItemTitle.setText("");
		    	holder.ivItemTip.setVisibility(View.GONE);
		    }
		    else {
		    	if(position < arrListItem.size()) {
		    		holder.ivItemIcon.setVisibility(View.VISIBLE);
					
		    		final ItemFriend item = (ItemFriend) arrListItem.get(position);
	    	    	String url;
	    	    	// User ids must parse as int; the folder number is id / 1000, e.g. id 12345
	    	    	// gives group12/user12345/photo.png, followed by "@80h" and
	    	    	// myglobal.timeUserString.
	    	    	int ID = Integer.valueOf(item.getUserIdx());
	    	    	int GroupID = ID / 1000;
	    	    	url = ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID) + "/user" + item.getUserIdx() + "/photo.png" + "@80h";		    				    	
		    	    url += myglobal.timeUserString;
		    	    
		    	    imageLoader.displayImage(url, holder.ivItemIcon, ((SQActivityQunEdit)mContext).optionsPortrait);
		    	    
					// Falls back to the phone number when the name is empty.
					holder.ivItemTitle.setText(item.getUserName().equals("")?item.getUserPhone():item.getUserName());
		    		// In edit mode every member except the creator shows the removal tip.
		    		if(editMode && !item.getUserIdx().equals(creater)) {
		    			holder.ivItemTip.setVisibility(View.VISIBLE);
		    		}
		    		else {
		    			holder.ivItemTip.setVisibility(View.GONE);
		    		}
		    	}
		    	else {
		    		// put nothing
		    		holder.ivItemIcon.setVisibility(View.INVISIBLE);
		    		holder.ivItemTitle.setText("");
		    		holder.ivItemTip.setVisibility(View.GONE);
		    	}
		    }
		    
		    return v;
		}
	}
	
	public class PersonViewHolder {
		ImageView ivItemIcon;
		ImageView ivItemTip;
		TextView ivItemTitle;
	}
	
	/**
	 * Opens a "dlgEditBox" dialog with this activity as listener; on confirm, onClick reads the
	 * typed text back from dlgBox.editData.
	 */
	private void show_EditBox(String header, String subheader, String etNote) {
		
		dlgBox = new MyBaseDialog(SQActivityQunEdit.this, R.style.Theme_Transparent, "dlgEditBox", header, subheader, this, this);
		dlgBox.editData = etNote;
		dlgBox.show();
	}
	
	/**
	 * dlgBox is replaced on each call, and onClick dismisses whichever dialog was shown last.
	 */
	private void showDialog(String header, String subheader) {
		
		dlgBox = new MyBaseDialog(SQActivityQunEdit.this, R.style.Theme_Transparent, "dlgConfirm", header, subheader, this, this);
		dlgBox.show();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}
	
	/**
	 * On the logout action, calls autoLogOut and autoDoctorLogOut and then closes this screen.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && intent.getAction() != null) {
				if(intent.getAction().equals("com.yisheng.otheruser_logined")) {
					autoLogOut();
					autoDoctorLogOut();
					finish();
				}
			}
		}
	} 
	
	
	/*---------------------------------------------------------
	 *  my handler to process various operations
	 *--------------------------------------------------------*/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The type value is the request code passed to con.post. Only state 1000 is processed,
		// states 1001 and 1002 are ignored, and each processed result is read from
		// myglobal.status_API and then cleared so that no later reply sees it.
		public void handleMessage(Message msg) {
			
			// get returned data
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String retVal;
			
			switch(type) {
			
			case 140:
				// Cleared before the state check, so another removal can be requested even when
				// this reply failed.
				removing = false;
				// remove a member from the group
				if(state == 1001 || state == 1002) {
					//we leave it if the con hit some errors
				}
				else if(state == 1000) {
					retVal = myglobal.status_API;
					myglobal.status_API = "";
					// The cached count and the table are updated before the grid entry is removed.
					if(retVal.equals("1")) {
						saveToDBDelMember();
						deleteGroupMember();
					}
					else if(retVal.equals("-7")) {
						Toast toast = Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG);
						toast.show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						finish();
					}
				}
				break;
				
			case 141:
				// initialize member list
				if(state == 1001 || state == 1002) {
					//we leave it if the con hit some errors
				}
				else if(state == 1000) {
					retVal = myglobal.status_API;
					myglobal.status_API = "";
					if(retVal.equals("1")) {
						// loadQunData fills the title, the name and the member grid from the
						// global data.
						loadQunData();
					}
					else if(retVal.equals("-7")) {
						Toast toast = Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG);
						toast.show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						finish();
					}
				}
				break;
				
			case 142:
				// rename group name
				if(state == 1001 || state == 1002) {
					//we leave it if the con hit some errors
				}
				else if(state == 1000) {
					retVal = myglobal.status_API;
					myglobal.status_API = "";
					if(retVal.equals("1")) {
						// Updates the cache and the table first, then the on-screen name.
						renameLocalQunzu();
						renameGroupName();
		            }
					else if(retVal.equals("-7")) {
						Toast toast = Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG);
						toast.show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						finish();
					}
				}
				break;
				
			case 143:
				// buddy exit group
				if(state == 1001 || state == 1002) {
					//we leave it if the con hit some errors
				}
				else if(state == 1000) {
					retVal = myglobal.status_API;
					myglobal.status_API = "";
					// Leaving returns the launching intent to the caller with state LOGOUT.
					if(retVal.equals("1")) {
		                Toast.makeText(mContext, "退出成功！", Toast.LENGTH_SHORT).show();
						saveToDBExitGroup();
		                Intent it = getIntent();
		                it.putExtra("state", "LOGOUT");
		                setResult(RESULT_OK, it);
		                finish();
					}
					else if(retVal.equals("-7")) {
						Toast toast = Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG);
						toast.show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						finish();
					}
				}
				break;
				
			case 144:
				if(state == 1001 || state == 1002) {
					//we leave it if the con hit some errors
				}
				else if(state == 1000) {
					//creator deletes the group
					retVal = myglobal.status_API;
					myglobal.status_API = "";
					if(retVal.equals("1")) {
						Toast.makeText(mContext, "删除成功！", Toast.LENGTH_SHORT).show();
						// Deleting returns the launching intent to the caller with state DELETE.
						saveToDBDelGroup();
						Intent it = getIntent();
						it.putExtra("state", "DELETE");
						setResult(RESULT_OK, it);
						finish();
					}
					else if(retVal.equals("-3")) {
						// Shows the same message as the local member check in onClick.
						Toast.makeText(mContext, "群组成员存在，不能删除", Toast.LENGTH_LONG).show();
					}
					else if(retVal.equals("-7")) {
						Toast toast = Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG);
						toast.show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						finish();
					}
				}
				break;
				
			case 145:
				//add a new member
				if(state == 1001 || state == 1002) {
					//we leave it if the con hit some errors
				}
				else if(state == 1000) {
					retVal = myglobal.status_API;
					myglobal.status_API = "";
					if(retVal.equals("1")) {
						saveToDBAddMember();
						// Built from the fields saved in onActivityResult, since only status_API
						// is read from the reply.
						ItemFriend item = new ItemFriend();
						item.setUserIdx(newMemberIdx);
						item.setUserName(newMemberName);
						
						// refresh list view
				    	editMode = false;
				    	arrayMember.add(item);
				    	adapter.notifyDataSetChanged();
					}
					else if(retVal.equals("-7")) {
						Toast toast = Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG);
						toast.show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						finish();
					}
				}
				break;
			} // end of switch
		}
	};

}
