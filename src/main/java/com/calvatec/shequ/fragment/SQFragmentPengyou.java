/*
 * Shows the user's friends as an alphabetical contact list, with letter section rows and a leading
 * entry for new friend requests. Friend records are copied from the shared MyGlobal.arrayFriendDB,
 * sorted by pinyin and expanded into addrbook, the list backing the adapter. The request count
 * comes from the stored "lianxiren_count" history value. onCreate must run before onCreateView
 * because building the adapter reads _myglobal, and onResume and two broadcasts later rebuild the
 * list or refresh only the request count. Tapping a row opens either the new-friends screen or
 * that friend's profile.
 */
package com.calvatec.shequ.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.calvatec.shequ.SQActivityFriendInfo;
import com.calvatec.shequ.SQActivityXinHaoyou;
import com.calvatec.shequ.adapter.SQFragmentFriendAdapter;
import com.calvatec.shequ.items.ItemFriend;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.fragments.MyBaseFragment;
import com.selrivo.MyGlobal;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

import org.selrivo.sort.IndexableListView;

public class SQFragmentPengyou extends MyBaseFragment {
  	MyGlobal			_myglobal = null;
	MyBroadcastReceiver messageReceiver;
	private SQFragmentFriendAdapter adapter = null;
	private IndexableListView lvList;
	/**
	 * Working copy of the global friend records, refilled on every refresh; addrbook below is the
	 * display list built from it.
	 */
	private ArrayList<ItemFriend> arrayFriends = new ArrayList<ItemFriend>();
	private ArrayList<ItemFriend> addrbook = new ArrayList<ItemFriend>();
	public static final String ARG_POSITION = "position";
	/**
	 * Stores the tab position in the arguments bundle; this class never reads it back.
	 */
	public static SQFragmentPengyou newInstance(int position) {
		SQFragmentPengyou f = new SQFragmentPengyou();
	    Bundle b = new Bundle();
	    b.putInt(ARG_POSITION, position);
	    f.setArguments(b);
	    return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

  		// Must be set here, before onCreateView, because InitListView reads timeUserString from
  		// it.
  		_myglobal = MyGlobal.getInstance();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
    			(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    	// The inflated layout is wrapped in a full-size FrameLayout that becomes the fragment's
    	// root view.
    	FrameLayout fl = new FrameLayout(mContext);
    	fl.setLayoutParams(params);
	    View view = inflater.inflate(R.layout.sq_fragment_pengyou, container, false);
	    InitView(view);
	    InitListView(view);
	    
	    fl.addView(view);
	    return fl;
    }

	@Override
	public void onResume() {
	    super.onResume();
	    refreshData();
	    GetRequestFriendCount();
  		_myglobal = MyGlobal.getInstance();
	}
	
	private void InitView(View view){
    	IntentFilter myIntentFilter = new IntentFilter();
    	myIntentFilter.addAction("com.yisheng.sq.badgecount.changed");//观察徽章变化 
    	myIntentFilter.addAction("com.yisheng.friend.count.changed");//好友数目 
    	
		// If the view is created again, the receiver from the previous view is unregistered first,
		// so only one stays registered.
		if(messageReceiver != null) {
			mContext.unregisterReceiver(messageReceiver);
		}
		messageReceiver = new MyBroadcastReceiver();
		mContext.registerReceiver(messageReceiver, myIntentFilter);
	}
	
	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(messageReceiver);	
		super.onDestroy();
	}
 
    //处理徽章变化和好友数目变化两种广播
	public class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without an action are ignored; badge changes update only the request count,
			// while friend-count changes rebuild the whole list.
			if(intent == null || intent.getAction() == null) {			
			} else if(intent.getAction().equals("com.yisheng.sq.badgecount.changed")) {
				//更新新的朋友请求数
			    GetRequestFriendCount();
			}else if(intent.getAction().equals("com.yisheng.friend.count.changed")) {
				refreshData();
			}
	    }
	}
	
	private void InitListView(View view) {
		// The adapter receives addrbook itself; performFilter refills that same list in place and
		// then notifies the adapter.
		adapter = new SQFragmentFriendAdapter(mContext, addrbook, _myglobal.timeUserString);
		
		lvList = (IndexableListView) view.findViewById(R.id.lvList);
		lvList.setAdapter(adapter);
		lvList.setFastScrollEnabled(true);
		
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// The tapped entry is dispatched by its userIdx: the "newFriend" marker opens the
				// request screen, and any other non-empty id opens that friend's profile with the
				// id passed as "friendIdx".
				if(pos >= 0 && pos <= addrbook.size()) {
					if(addrbook.get(pos).getUserIdx().equals("newFriend")){
						//点击新的朋友请求
						Intent it = new Intent(mContext, SQActivityXinHaoyou.class);
						startActivity(it);
					} else if(!addrbook.get(pos).getUserIdx().equals("")){
						//否则打开好友资料
						Intent it = new Intent(mContext, SQActivityFriendInfo.class);
						it.putExtra("friendIdx", addrbook.get(pos).getUserIdx());
						startActivity(it);	
					}
				}
			}
		});
	}
	
    private void refreshData(){
		// Takes a fresh copy of the global list on each refresh, so the sorting and expansion
		// below work on arrayFriends.
		arrayFriends.clear();
    	arrayFriends.addAll(_myglobal.arrayFriendDB);
    	
    	performFilter();
		}
	//添加汉字索引
    private void performFilter(){
    	// The request entry always comes first; its phone field carries the pending request count,
    	// which defaults to "0" when nothing is stored.
    	addrbook.clear();
    	
    	String str = _myglobal.readHistory("lianxiren_count");
    	if(str == null || str.equals("")) str = "0";
    	ItemFriend pi = new ItemFriend();
    	pi.setUserName("新的朋友");
    	pi.setUserIdx("newFriend");
    	pi.setUserPhone(str);
    	pi.setPinyin("newFriend_aa");
    	addrbook.add(pi);
    	
    	// With no friends, the list shows the request entry alone.
    	if(arrayFriends.size() == 0){
    		adapter.notifyDataSetChanged();
            return;
		}
    	
    	MyUtil.sortArrayByPinyin(arrayFriends);
    	
    	 ArrayList<String> alphaList = new ArrayList<String>();
    	 // Walks the sorted friends and inserts a header row, holding only an uppercase initial as
    	 // pinyin, before the first friend of each new initial; friends with empty pinyin get no
    	 // header. For pinyins "li", "liu", "wang" the rows after the request entry are L, li,
    	 // liu, W, wang.
    	 for(int i=0; i<arrayFriends.size();++i) {
 			if(!arrayFriends.get(i).getPinyin().equals("")) {
				String str1 = arrayFriends.get(i).getPinyin().substring(0, 1);
 				if(alphaList.indexOf(str1) == -1) {
 					ItemFriend pi1 = new ItemFriend();
					pi1.setPinyin(str1.toUpperCase());
 					addrbook.add(pi1);
 					alphaList.add(str1);
 				}
 			}
 			// Each friend is added as a new ItemFriend holding only name, id, pinyin and phone.
 			ItemFriend pi1 = new ItemFriend();
 			pi1.setUserName(arrayFriends.get(i).getUserName());
 			pi1.setUserIdx(arrayFriends.get(i).getUserIdx());
 			pi1.setPinyin(arrayFriends.get(i).getPinyin());
 			pi1.setUserPhone(arrayFriends.get(i).getUserPhone());
 			addrbook.add(pi1);
    	 }
		adapter.notifyDataSetChanged();
    }
    
    /**
     * Updates only the request entry, found by its "newFriend_aa" pinyin marker, with the latest
     * stored count, without rebuilding the list.
     */
    private void GetRequestFriendCount(){
       	String str = _myglobal.readHistory("lianxiren_count");
    	if(str == null || str.equals("")) str = "0";
    	for(int i=0; i<addrbook.size(); ++i){
    		if(addrbook.get(i).getPinyin().equals("newFriend_aa")){
    			addrbook.get(i).setUserPhone(str);
		    }
    	}
		adapter.notifyDataSetChanged();
	}
}
