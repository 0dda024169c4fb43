/*
 * Lists the user's chat groups in two sections, groups the user created and groups the user
 * joined, and opens a group's chat when a group row is tapped. refreshData splits the shared
 * MyGlobal.arrayQunDB by make type. initGroupArray then joins both parts with marker rows into
 * arrayGroup and keeps an unfiltered copy in arrayGroup1, and performFilter narrows arrayGroup
 * from that copy as search text changes. ItemAdapter draws arrayGroup, rendering marker rows as
 * section titles. The list is rebuilt on each resume and on each new-group broadcast, through a
 * receiver registered from onCreate to onDestroy.
 */
package com.calvatec.shequ.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.shequ.SQActivityQunChatting;
import com.calvatec.shequ.items.ItemQun;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.fragments.MyBaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.MyGlobal;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

public class SQFragmentQunZu extends MyBaseFragment implements View.OnClickListener {
	PullToRefreshListView lvBase;
	ListView lvActual;
	MyGlobal				_myglobal = null;
	int position;
	
	ItemAdapter adapter = null;
	//actual array
	ArrayList<ItemQun> arrayGroup = new ArrayList<ItemQun>();
	/**
	 * Unfiltered snapshot of the sectioned list that the search filters from; arrayGroup above is
	 * what the adapter shows.
	 */
	ArrayList<ItemQun> arrayGroup1 = new ArrayList<ItemQun>();
	/**
	 * Created and joined groups, split from the global list by refreshData.
	 */
	ArrayList<ItemQun> arrayCreateGroup = new ArrayList<ItemQun>();
	ArrayList<ItemQun> arrayEnterGroup = new ArrayList<ItemQun>();
	MyBroadcastReceiver myReceiver;
	public static final String ARG_POSITION = "position";
	EditText etSearch;
	ImageView ivClear;
	public static SQFragmentQunZu newInstance(int position) {
		SQFragmentQunZu f = new SQFragmentQunZu();
	    Bundle b = new Bundle();
	    b.putInt(ARG_POSITION, position);
	    f.setArguments(b);
	    return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
  		// The receiver is registered here rather than with the view, so it matches the unregister
  		// in onDestroy and stays active while the view is gone.
  		position = this.getArguments().getInt(ARG_POSITION);
  		_myglobal = MyGlobal.getInstance();
    	IntentFilter myIntentFilter = new IntentFilter();
    	myIntentFilter.addAction("com.yisheng.new.qunzu.added");//新群组添加 
		myReceiver = new MyBroadcastReceiver();
		mContext.registerReceiver(myReceiver, myIntentFilter);
	}
	
	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // refreshData relies on _myglobal already being set in onCreate; the assignment after it
	    // affects only later calls.
	    refreshData();
  		_myglobal = MyGlobal.getInstance();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
    			(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    	FrameLayout fl = new FrameLayout(mContext);
    	fl.setLayoutParams(params);    	
	    View view = inflater.inflate(R.layout.pull_to_list_activity, container, false);
	    
	    // The search box is set up for plain text with a group name/number hint, yet its container
	    // loSearch is set to GONE.
	    EditText et1 = (EditText) view.findViewById(R.id.etSearch);
	    et1.setInputType(InputType.TYPE_CLASS_TEXT);
	    et1.setHint("群组名称/群组号");
	    view.findViewById(R.id.loSearch).setVisibility(View.GONE);
	    initView(view);
	    
	    fl.addView(view);
	    return fl;
    }
	
	void refreshData() {
		arrayCreateGroup.clear();
		arrayEnterGroup.clear();
		
    	// Groups whose make type is "1" go to the created list; every other value goes to the
    	// joined list.
    	for(int i=0; i<_myglobal.arrayQunDB.size(); ++i){
			if(_myglobal.arrayQunDB.get(i).getMakeType().equals("1")){
				arrayCreateGroup.add(_myglobal.arrayQunDB.get(i));
			} else {
				arrayEnterGroup.add(_myglobal.arrayQunDB.get(i));
			}
		}
    	
    	initGroupArray();
	}
	
	public void initView(View view){
		lvBase = (PullToRefreshListView) view.findViewById(R.id.lvList);
		// Pulling is disabled, so the widget serves only as a list here.
		lvBase.setMode(PullToRefreshBase.Mode.DISABLED);
		lvActual = lvBase.getRefreshableView();
		lvBase.setScrollingWhileRefreshingEnabled(true);
		
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The click position counts the header row that the pull-to-refresh list adds, so
				// one is subtracted to index arrayGroup; section marker rows are ignored.
				position--;
				if(position < 0 || position >= arrayGroup.size()) return;
				if(arrayGroup.get(position).getGroupName().equals("CREATE_GROUP")) return;
				if(arrayGroup.get(position).getGroupName().equals("ENTER_GROUP")) return;
				
				Intent intent = new Intent(mContext, SQActivityQunChatting.class);
				intent.putExtra("groupName", arrayGroup.get(position).getGroupName());
				intent.putExtra("groupIdx", arrayGroup.get(position).getGroupIdx());
				startActivity(intent);
			}
		});
	
		// The adapter is given arrayGroup itself, so the filter and rebuild methods change the
		// shown rows by refilling this list and calling notifyDataSetChanged.
		adapter = new ItemAdapter(mContext, arrayGroup);
		lvBase.setAdapter(adapter);
	
		//search view
		ivClear = (ImageView)view.findViewById(R.id.ivClear);
		ivClear.setOnClickListener(this);
	    etSearch = (EditText) view.findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {
			// Every text change refilters; the clear button is visible only while text is present.
			public void onTextChanged(CharSequence s, int start, int before, int count){
			    if(s.toString().equals("")) ivClear.setVisibility(View.INVISIBLE);
			    else ivClear.setVisibility(View.VISIBLE);
				performFilter(s);
			} 
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			public void afterTextChanged(Editable s) {
			}
		});
	}
	/**
	 * Keeps, in their original order, the snapshot entries whose name or number contains the text.
	 * An empty text matches every entry and restores the full list; with "12", a group named
	 * "Team12" or numbered "5120" stays.
	 */
	private void performFilter(CharSequence constraint){
		arrayGroup.clear();
		for(int i=0; i<arrayGroup1.size(); ++i){
		    if (arrayGroup1.get(i).getGroupName().contains(constraint)) arrayGroup.add(arrayGroup1.get(i));
		    else if (arrayGroup1.get(i).getGroupIdx().contains(constraint)) arrayGroup.add(arrayGroup1.get(i));
		}
		adapter.notifyDataSetChanged();
	}
	
	private void initGroupArray(){
		// Each section gets a marker row only when it has groups: two created and no joined groups
		// give CREATE_GROUP, g1, g2. Rebuilding replaces any active search result with the full
		// list.
		arrayGroup.clear();
		arrayGroup1.clear();
    	if(arrayCreateGroup.size() > 0){
    		ItemQun title = new ItemQun();
    		title.setGroupName("CREATE_GROUP");
    		arrayGroup.add(title);
    		for(int i=0; i<arrayCreateGroup.size(); ++i){
    			arrayGroup.add(arrayCreateGroup.get(i));
    		}
    	}
    	if(arrayEnterGroup.size() > 0){
    		ItemQun title = new ItemQun();
    		title.setGroupName("ENTER_GROUP");
    		arrayGroup.add(title);
    		for(int i=0; i<arrayEnterGroup.size(); ++i){
    			arrayGroup.add(arrayEnterGroup.get(i));
    		}
    	}
    	// The snapshot is taken after the markers are inserted, so filtering runs over markers and
    	// groups alike.
    	arrayGroup1.addAll(arrayGroup);
    	adapter.notifyDataSetChanged();
	}
	
	public void postRefreshComplete(final PullToRefreshListView lvList) {
	    // Ends the refresh indicator 500 ms later, on the looper of the thread that calls this
	    // method.
	    Handler handler3 = new Handler(); 
	    handler3.postDelayed(new Runnable() { 
	        @Override 
	        public void run() { 
	        	lvList.onRefreshComplete();
	        }
	    }, 500); 
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ivClear: {
			// Clearing the text already fires onTextChanged, which refilters and hides the button;
			// the explicit calls repeat that and then use GONE instead of INVISIBLE, and the
			// keyboard is dismissed through the focused view's window.
			etSearch.setText("");
			performFilter("");
			ivClear.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) mContext. getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0); 
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Holds a row's child views so a recycled row skips the findViewById lookups; it is stored as
	 * the row's tag.
	 */
	public class PersonViewHolder
	{
		LinearLayout lytTitle = null;
		TextView tvItemSort = null;
		LinearLayout lytMain = null;
		ImageView ivItemIcon = null;
		TextView tvItemTitle = null;
		TextView tvItemIdx = null;
		TextView tvItemType = null;	
	}
	
	public class ItemAdapter extends BaseAdapter {
		private ArrayList<ItemQun> items;
	    /**
	     * Keeps a reference to the passed list, not a copy, so changes to that list appear after
	     * notifyDataSetChanged.
	     */
	    public ItemAdapter(Context context, ArrayList<ItemQun> objects) {
	        this.items = objects;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			PersonViewHolder viewHolder;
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
				viewHolder.tvItemType = (TextView) v.findViewById(R.id.tvItemType);

				v.setTag(viewHolder);
			} else {
				viewHolder = (PersonViewHolder) v.getTag();
			}
			
			ItemQun item = items.get(position);
			if (item != null) {				
				// Both parts are hidden first because a recycled row may still show the other
				// kind; then marker rows show only the title part and group rows only the main
				// part.
				viewHolder.lytTitle.setVisibility(View.GONE);
				viewHolder.lytMain.setVisibility(View.GONE);
				
				if(item.getGroupName().equals("CREATE_GROUP")) {
					viewHolder.lytMain.setVisibility(View.GONE);
					viewHolder.lytTitle.setVisibility(View.VISIBLE);
					viewHolder.tvItemSort.setText("我创建的群");
				} else if(item.getGroupName().equals("ENTER_GROUP")) {
					viewHolder.lytMain.setVisibility(View.GONE);
					viewHolder.lytTitle.setVisibility(View.VISIBLE);
					viewHolder.tvItemSort.setText("我加入的群");					
				} else {
					viewHolder.lytTitle.setVisibility(View.GONE);
					viewHolder.lytMain.setVisibility(View.VISIBLE);
					
					viewHolder.tvItemTitle.setText(item.getGroupName());
					viewHolder.tvItemIdx.setText(item.getGroupIdx());
					// The member count is shown as "(N人)" only when it parses to more than zero.
					if(MyUtil.getIntFromString(item.getGroupCount()) > 0) {
						viewHolder.tvItemType.setVisibility(View.VISIBLE);
						viewHolder.tvItemType.setText("(" + item.getGroupCount() + "人)");
					}else
						viewHolder.tvItemType.setVisibility(View.GONE);
					
					// The group number picks an image folder by thousands: number "12345" gives
					// folder chatgroup12 and file group12345.png. Integer.valueOf throws on a
					// non-numeric number, and the appended ts query makes a changed timestamp
					// produce a different URL.
					int ID = Integer.valueOf(item.getGroupIdx());
					int GroupID = ID / 1000;
					String url = MyBaseActivity.ALIYUN_QUNPHOTO_PREFIX + "chatgroup" + String.valueOf(GroupID) +"/group" + item.getGroupIdx() + ".png" + "@80h" ;
					url = url + "?ts=" + item.getTs();
					ImageLoader.getInstance().displayImage(url, viewHolder.ivItemIcon, optionsPortrait);
				}
			}
			
			return v;
		}
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without an action are ignored; a new-group broadcast rebuilds the list from
			// the global data.
			if(intent == null || intent.getAction() == null) {			
			}else {
				if(intent.getAction().equals("com.yisheng.new.qunzu.added")) {
					refreshData();
				}
			}
	    }
	}
}
