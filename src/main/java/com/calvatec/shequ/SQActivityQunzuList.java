/*
 * Shows the user's chat groups from myglobal.arrayQunDB in one list split into created and joined
 * sections. refreshData runs on every onResume and on the new-group broadcast; it splits the
 * shared list by makeType, then initGroupArray rebuilds arrayGroup with a marker row named
 * "CREATE_GROUP" or "ENTER_GROUP" before each non-empty section. ItemAdapter holds arrayGroup
 * itself, so notifyDataSetChanged is enough to redraw it, and marker rows draw as section headings
 * and ignore taps. Tapping a real group opens SQActivityQunChatting; the option button opens
 * SQActivityQunCreate.
 */
package com.calvatec.shequ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.shequ.items.ItemQun;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

public class SQActivityQunzuList extends MyBaseActivity implements View.OnClickListener {	
	
	ItemAdapter adapter=null;
	PullToRefreshListView lvBase;
	ListView lvActual;
	/**
	 * The exact list handed to ItemAdapter; it is cleared and refilled in place, never reassigned,
	 * so the adapter keeps seeing it.
	 */
	ArrayList<ItemQun> arrayGroup = new ArrayList<ItemQun>();
	ArrayList<ItemQun> arrayCreateGroup = new ArrayList<ItemQun>();
	ArrayList<ItemQun> arrayEnterGroup = new ArrayList<ItemQun>();
	
	MyBroadcastReceiver myReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_evaluation);
		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.new.qunzu.added");
		myReceiver = new MyBroadcastReceiver();
		// Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
		mContext.registerReceiver(myReceiver, myIntentFilter);
		
		initMyHeader();
		initEventhandler();
		initView();
	}
	
	public void onDestroy() {
		mContext.unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	protected void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up groups added elsewhere, such as a join from the
        // search screen, with no broadcast needed.
        refreshData();
    }
		
	private void initMyHeader() {
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("群聊");
		
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.ivOption)).setBackgroundResource(R.drawable.btn_add);
	}
	
	private void initEventhandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOption).setOnClickListener(this);
	}
	
	private void initView() {
		lvBase = (PullToRefreshListView) findViewById(R.id.lvMy_Base);
		// Pull gestures are off, so the list only works as a plain scrolling list.
		lvBase.setMode(PullToRefreshBase.Mode.DISABLED);
		lvActual = lvBase.getRefreshableView();
		lvBase.setScrollingWhileRefreshingEnabled(true);

		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int panoramaItem, long arg3) {
				// The subtraction assumes one header row ahead of the adapter's rows: a tap on row
				// 1 maps to arrayGroup index 0, and the bounds check drops taps on that header or
				// past the end.
				int position = panoramaItem - 1;
				if (position >= 0 && position < arrayGroup.size()) {
					// Marker rows are section headings and open nothing; a real group whose name
					// equals a marker string would be treated the same way.
					if (arrayGroup.get(position).getGroupName().equals("CREATE_GROUP")) {
						return;
					}else if (arrayGroup.get(position).getGroupName().equals("ENTER_GROUP")) {
						return;
					}
		        	// start qun conversation
		            Intent intent = new Intent(mContext, SQActivityQunChatting.class);
		            intent.putExtra("groupName", arrayGroup.get(position).getGroupName());
		            intent.putExtra("groupIdx", arrayGroup.get(position).getGroupIdx());		            
		            startActivity(intent);
				}
			}
		});

		adapter = new ItemAdapter(mContext, arrayGroup);
		lvBase.setAdapter(adapter);
	}
	
	void refreshData() {
		arrayCreateGroup.clear();
		arrayEnterGroup.clear();
		for (int i = 0; i < myglobal.arrayQunDB.size(); i++) {
			// makeType "1" means created; any other value, including the "0" written when joining,
			// goes to joined groups.
			if(myglobal.arrayQunDB.get(i).getMakeType().equals("1")){
				arrayCreateGroup.add( myglobal.arrayQunDB.get(i) );
			}else{
				arrayEnterGroup.add( myglobal.arrayQunDB.get(i) );
			}
		}
		
		initGroupArray();
	}
	
	/**
	 * Example: makeTypes [1, 0, 0] give arrayGroup [CREATE_GROUP, g1, ENTER_GROUP, g2, g3], five
	 * rows; an empty section gets no heading.
	 */
	private void initGroupArray() {
		int i = 0;
		arrayGroup.clear();
		if( arrayCreateGroup.size() > 0 ){
			ItemQun title = new ItemQun();
			title.setGroupName("CREATE_GROUP");
			arrayGroup.add(title);
			for (i = 0; i < arrayCreateGroup.size(); i++) {
				arrayGroup.add( arrayCreateGroup.get(i) );
			}
		}
		if( arrayEnterGroup.size() > 0 ){
			ItemQun title = new ItemQun();
			title.setGroupName("ENTER_GROUP");
			arrayGroup.add(title);
			for (i = 0; i < arrayEnterGroup.size(); i++) {
				arrayGroup.add( arrayEnterGroup.get(i) );
			}
		}
		
		// Required after the in-place rebuild, or the list keeps drawing stale rows.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnOption:
			Intent it = new Intent(this, SQActivityQunCreate.class);
            startActivity(it);

			break;
			
		default:
			break;
		}
	}
	
	public class ItemAdapter extends BaseAdapter {
		private ArrayList<ItemQun> items;

		public ItemAdapter(Context context, ArrayList<ItemQun> objects) {
			// Keeps the passed reference, not a copy, so later changes to arrayGroup show up here.
			items = objects;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ItemQun getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			PersonViewHolder viewHolder = null;

			if (v == null) {

				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_group, null);

				viewHolder = new PersonViewHolder();
				viewHolder.ivItemIcon = (ImageView) v.findViewById(R.id.ivItemIcon);

				viewHolder.lytTitle = (LinearLayout) v.findViewById(R.id.lobutSort);
				viewHolder.lytMain = (LinearLayout) v.findViewById(R.id.lytMain);				
				viewHolder.tvItemIdx = (TextView) v.findViewById(R.id.tvItemIdx);
				viewHolder.tvItemSort = (TextView) v.findViewById(R.id.tvItemSort);
				viewHolder.tvItemTitle = (TextView) v.findViewById(R.id.tvItemTitle);
				viewHolder.tvItemType= (TextView) v.findViewById(R.id.tvItemType);
				
				
				v.setTag(viewHolder);
			} else {
				viewHolder = (PersonViewHolder) v.getTag();
			}

			final ItemQun item = items.get(position);

			if (item != null) {
				// Both panels are hidden first because recycled views may still show the previous
				// row's panel.
				viewHolder.lytTitle.setVisibility(View.GONE);
				viewHolder.lytMain.setVisibility(View.GONE);
				
				if (item.getGroupName().equals("CREATE_GROUP")) {
					viewHolder.lytMain.setVisibility(View.GONE);
					viewHolder.lytTitle.setVisibility(View.VISIBLE);
					viewHolder.tvItemSort.setText("我创建的群");
				}else if(item.getGroupName().equals("ENTER_GROUP")){
					viewHolder.lytMain.setVisibility(View.GONE);
					viewHolder.lytTitle.setVisibility(View.VISIBLE);
					viewHolder.tvItemSort.setText("我加入的群");
				} else {
					
					viewHolder.lytTitle.setVisibility(View.GONE);
					viewHolder.lytMain.setVisibility(View.VISIBLE);

					viewHolder.tvItemTitle.setText( item.getGroupName() );	
					viewHolder.tvItemIdx.setText( item.getGroupIdx() );
					// The member count is shown only when its parsed value is above zero.
					if(MyUtil.getIntFromString( item.getGroupCount() ) > 0) {
						viewHolder.tvItemType.setVisibility(View.VISIBLE);
						viewHolder.tvItemType.setText("(" + item.getGroupCount() + "人" + ")" );	
					}else {
						viewHolder.tvItemType.setVisibility(View.GONE);
					}
					
					// Same icon path as the search screen, e.g. group 12345 maps to folder
					// chatgroup12; the index must parse as an integer.
					int ID = Integer.valueOf( item.getGroupIdx() );
					int GroupID = ID / 1000;
					
					String url = MyBaseActivity.ALIYUN_QUNPHOTO_PREFIX +  "chatgroup" + String.valueOf(GroupID)+ "/group" + item.getGroupIdx() + ".png" + "@80h";
					// Appending ts means a group with a new ts gets a new URL string.
					url += "?ts="+item.getTs();
					ImageLoader.getInstance().displayImage(url, viewHolder.ivItemIcon, optionsPortrait);
				}
			}
			
			return v;
		}
	}
	
	public class PersonViewHolder {
		
		LinearLayout lytTitle = null;
		TextView tvItemSort = null;
		LinearLayout lytMain = null;
		ImageView ivItemIcon = null;
		TextView tvItemTitle = null;
		TextView tvItemIdx = null;
		TextView tvItemType = null;
	}
	
	public void postRefreshComplete(final PullToRefreshListView lvList) {
		Handler handler3 = new Handler();
		// Delays the refresh-complete call by 500 ms on a handler bound to the calling thread's
		// looper.
		handler3.postDelayed(new Runnable() {

			@Override
			public void run() {
				lvList.onRefreshComplete();
			}
		}, 500);
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  	
                    if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals("com.yisheng.new.qunzu.added")){  
                    	
                    	// Rebuilds from myglobal.arrayQunDB, the same path onResume takes.
                    	refreshData();
                        return;
                    }  
        }  
    }
}
