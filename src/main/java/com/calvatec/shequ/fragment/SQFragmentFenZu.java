/*
 * Lists the user's friend groups taken from the shared arrayFenzuDB and lets the user open, add or
 * delete them. Tapping a group opens SQActivityQunCreate for that group, and the add button opens
 * it in create mode. A long press on any group except "0" asks for confirmation, and the dialog's
 * OK button posts request 155. On success, handler calls removeFenzu, which moves the deleted
 * group's member count to group "0", drops the group from memory and from tb_fenzu, and moves its
 * friends to group "0"; GetListData then redraws. A broadcast receiver, registered in InitView and
 * unregistered in onDestroy, reloads the list when friend counts change.
 */
package com.calvatec.shequ.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.calvatec.shequ.SQActivityQunCreate;
import com.calvatec.shequ.items.ItemFenzu;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.fragments.MyBaseFragment;
import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

public class SQFragmentFenZu extends MyBaseFragment implements View.OnClickListener {
    public static final String ARG_POSITION = "position";
    
    MyGlobal _myglobal = null;

    private ListView lvCommon;
    private FriendTypeAdapter adapter = null;

    /**
     * Local copy of the shared group list, refilled only by GetListData; the adapter and every
     * click handler index this copy.
     */
    private ArrayList<ItemFenzu> arrayFenzus = new ArrayList<ItemFenzu>();
    
	MyBroadcastReceiver messageReceiver;
	
	private MyBaseDialog dlgBox;
	/**
	 * Set by a long press and read later by the confirm button and by removeFenzu, so it must
	 * still point at the same group when the 155 response arrives.
	 */
	private int sel_position;

    /**	创建一个新的实例	*/
    public static SQFragmentFenZu newInstance(int position) {
    	SQFragmentFenZu f = new SQFragmentFenZu();
        Bundle b = new Bundle();
        
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        _myglobal = MyGlobal.getInstance();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The list is rebuilt from the shared data each time the fragment resumes.
        GetListData();
        
        _myglobal = MyGlobal.getInstance();
    }

    @Override
	public void onDestroy() {
    	// Pairs with the one registration in InitView.
    	mContext.unregisterReceiver(messageReceiver);//取消注册
		super.onDestroy();
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);		
    	FrameLayout fl = new FrameLayout(mContext);
    	fl.setLayoutParams(params);
    	
    	View view = inflater.inflate(R.layout.common_list_fragment, container, false);
    	
        InitView(view);
        InitListView(view);
        
        fl.addView(view);
        
        return fl;
	}

    
    private void InitView(View view) {
    	
		TextView tvTitle = (TextView) view.findViewById(R.id.tvAddText);
		tvTitle.setText("添加分组");
		
		LinearLayout lobtn = (LinearLayout) view.findViewById(R.id.lobtn_AddList);
		lobtn.setVisibility(View.VISIBLE);
		lobtn.setOnClickListener(this);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.friend.count.changed");
		// The null check keeps the receiver from being registered twice when the view is created
		// again.
		if (messageReceiver == null) {
			messageReceiver = new MyBroadcastReceiver();
			mContext.registerReceiver(messageReceiver, myIntentFilter);
		}
    }
    
    private void InitListView(View view) {
    	
    	adapter = new FriendTypeAdapter();
    	
    	lvCommon = (ListView) view.findViewById(R.id.lvCommon);
    	lvCommon.setAdapter(adapter);
    	lvCommon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (arrayFenzus != null && position >=0 && position < arrayFenzus.size()) {
					Intent it = new Intent(mContext, SQActivityQunCreate.class);
					it.putExtra("whyOpen", "forFenzuListView");
					it.putExtra("fenzuIdx", arrayFenzus.get(position).getGroupIdx());
					it.putExtra("fenzuName", arrayFenzus.get(position).getGroupName());
					startActivity(it);
				}
			}
		});
    	
    	lvCommon.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				int count = 0;
				if (position >=0 && position < arrayFenzus.size()) {
					// Group "0" cannot be deleted. Every in-range row still returns true, so the
					// long press is consumed even when no dialog is shown.
					if (!arrayFenzus.get(position).getGroupIdx().equals("0")) {
						sel_position = position;
						show_Confirm("提示", "你要删除此分组信息吗？");
					}
					count = 1;
				}
				return count == 1;
			}
		});
    }
    
    /**
     * Copies the shared list rather than binding it, so the adapter changes only when this method
     * runs.
     */
    private void GetListData() {
    	
    	arrayFenzus.clear();
    	arrayFenzus.addAll(_myglobal.arrayFenzuDB);
		
		adapter.notifyDataSetChanged();
    }	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lobtn_AddList:
			Intent it = new Intent(mContext, SQActivityQunCreate.class);
			it.putExtra("whyOpen", "forCreateFenzu");
			startActivity(it);
			break;
			
			
		// Sends the deletion of the group picked by the long press; the list is changed only after
		// handler receives a success result.
		case R.id.btn_confirm_ok:
			dlgBox.dismiss();
			
			MyHttpConnection con = new MyHttpConnection();
			
			RequestParams params = new RequestParams();
			params.put("userIdx", _myglobal.user.getUserIdx());
			params.put("groupIdx", arrayFenzus.get(sel_position).getGroupIdx());
			String getuiCID = _myglobal.readHistory("getuiCID");
			params.put("installId", getuiCID);
			con.post(mContext, 155, params, handler);
			break;
			
		case R.id.btn_confirm_no:
			dlgBox.dismiss();
			break;
		}
	}
	
	/**
	 * Draws each group row, reusing inflated views through ViewHolder tags.
	 */
	public class FriendTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayFenzus.size();
		}

		@Override
		public ItemFenzu getItem(int position) {
			return arrayFenzus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			ViewHolder viewHolder = null;
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_common, null);
				
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvItemTitle);
				viewHolder.tvConstant = (TextView) v.findViewById(R.id.tvItemContent);
				viewHolder.ivArrow = (ImageView) v.findViewById(R.id.ivItemArrow);

				v.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) v.getTag();
			}
			
			ItemFenzu item = arrayFenzus.get(position);
			
			if (item != null) {
				viewHolder.tvTitle.setText(item.getGroupName());
				// Shows the member count followed by "人".
				viewHolder.tvConstant.setText(item.getGroupCount() + "人");
				viewHolder.ivArrow.setVisibility(View.VISIBLE);
			}
			return v;
		}
	}
	
	public class ViewHolder {
		TextView tvTitle = null;
		TextView tvConstant = null;
		ImageView ivArrow = null;
	}
	
	/**
	* Handler所在线程跟哪个线程相关联，Handler 就在该线程中处理消息 。
	* 本例中即关联到主线程
	*/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
	
		public void handleMessage(Message msg) {
			
			// Only state 1000 reads the result, which sits in a shared field that is cleared after
			// reading; states 1001 and 1002 are ignored.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			
			switch (type) {
			case 155:	//	删除分组
				if (state != 1001 && state != 1002) {
					if (state == 1000) {	// 发送成功
		        		String retVal = _myglobal.status_API;
		        		_myglobal.status_API = "";
		        		
		        		if (retVal.equals("1")) {
		        			removeFenzu();
		        			
		        			// removeFenzu changes only the shared data, so the local copy must be
		        			// refilled for the deletion to show.
		        			GetListData();
		        		} else if (retVal.equals("-7")) {
							Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);
						}
		        		
		        	}
				}
				break;
			}
		}
	};	
	
	/**
	 * Example: deleting a group with count "3" when group "0" has "5" sets group "0" to 8 in
	 * memory and in tb_fenzu. Any exception, such as a non-numeric count, stops the work silently
	 * at the step where it occurs, so earlier steps stay applied.
	 */
	private void removeFenzu(){
		if (_myglobal.arrayFenzuDB.size() > 0) {
			try{
				String removeFenzuIdx = arrayFenzus.get(sel_position).getGroupIdx();
				// An empty count string is read as 0.
				int removeMemberCount = Integer.valueOf(arrayFenzus.get(sel_position).getGroupCount().equals("") ? "0" : arrayFenzus.get(sel_position).getGroupCount());
				int wodehaoyouIndex = 0, wodehaoyouMemberCount = 0;
				for (int i = 0; i < _myglobal.arrayFenzuDB.size(); i++) {
					if (_myglobal.arrayFenzuDB.get(i).getGroupIdx().equals("0")) {
						wodehaoyouIndex = i;
						wodehaoyouMemberCount = Integer.valueOf(_myglobal.arrayFenzuDB.get(i).getGroupCount().equals("") ? "0" : _myglobal.arrayFenzuDB.get(i).getGroupCount());
					}
				}
				_myglobal.arrayFenzuDB.get(wodehaoyouIndex).setGroupCount(String.valueOf(wodehaoyouMemberCount + removeMemberCount));
				
				for (int i = 0; i < _myglobal.arrayFenzuDB.size(); i++) {
					if (_myglobal.arrayFenzuDB.get(i).getGroupIdx().equals(removeFenzuIdx)) {
						_myglobal.arrayFenzuDB.remove(i);
					}
				}
				
				//	将我的好友的数量统计在DB内存储
				StringBuffer buf = new StringBuffer("UPDATE tb_fenzu ");
				buf.append("SET fd_count='");
				buf.append(String.valueOf(wodehaoyouMemberCount + removeMemberCount));
				buf.append("' WHERE fd_myIdx='");
				buf.append(_myglobal.user.getActiveCount());
				buf.append("' AND fd_Idx='0'");
				_myglobal.dbAdp.execRawQuery(buf.toString());
				
				// sqlEscapeString quotes the group index for the statement.
				String sqlStr = "DELETE FROM tb_fenzu WHERE fd_myIdx='" + _myglobal.user.getActiveCount() + "' AND fd_Idx=" + DatabaseUtils.sqlEscapeString(removeFenzuIdx);
			
				_myglobal.dbAdp.execRawQuery(sqlStr);
				
				if (_myglobal.arrayFriendDB.size() > 0){
					for (int i = 0; i < _myglobal.arrayFriendDB.size(); i++){
						// Friends of the deleted group are moved to group "0", matching the count
						// moved above.
						if (_myglobal.arrayFriendDB.get(i).getGroupIdx1().equals(removeFenzuIdx)) {
							_myglobal.arrayFriendDB.get(i).setGroupIdx1("0");
						}
					}
				}
				
			}catch(Exception e){
			}
		}
	}
	
	
	private void show_Confirm(String title, String content) {
		
		// The dialog uses the parent of the hosting activity as its context. Passing this as both
		// listeners sends the dialog's buttons to onClick by their ids.
		Context cntx = getActivity().getParent();
		
		dlgBox = new MyBaseDialog(cntx, R.style.Theme_Transparent,
				"dlgConfirm", title, content, this, this);
		dlgBox.show();
	}
	

public class MyBroadcastReceiver extends BroadcastReceiver {
		
    	/**
    	 * Only the friend-count-changed action triggers a reload; other intents are ignored.
    	 */
    	public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction()!=null) {
				if (intent.getAction().equals("com.yisheng.friend.count.changed") ) {
					
					//	好友数量变化后，更新数据
					GetListData();
				}
			}
    	}
    }
	
}
