/*
 * Shows the doctors the user follows in an indexed list grouped by pinyin initial, with a name
 * search and an unfollow action. Each resume posts request 107. When it succeeds, myhandler copies
 * the shared doctor list into arrayFriends, rewrites this account's rows in tb_guanzu_doctor, and
 * calls performFilter to build the shown list addrbook plus the snapshot addrbook1. Typing in the
 * search box refilters addrbook from addrbook1. A tagged row view sends request 108, and on
 * success the chosen item is removed from both lists and from the table. Server results arrive
 * through shared MyGlobal fields, not through the handler message.
 */
package com.calvatec.shequ.fragment;

import android.content.Intent;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvatec.shequ.SQActivityDoctorMain;
import com.calvatec.shequ.adapter.SQDoctorListAdapter;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.fragments.MyBaseFragment;
import com.loopj.android.http.RequestParams;
import com.star.item.ItemDoctorSimpleInfo;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

import org.selrivo.sort.IndexableListView;

public class SQFragmentDoctor extends MyBaseFragment implements View.OnClickListener {
    public static final String ARG_POSITION = "position";

    /**	用于标识当前Fragment是哪一个	*/
    int position;

    /**
     * Index into addrbook parsed from the tapped view's tag; selItem keeps the row object at that
     * index so the 108 response can remove that same object later.
     */
    int sel_position;		
    MyGlobal _myglobal = null;
    private ItemDoctorSimpleInfo selItem = null;
 
    private IndexableListView lvList;
    private SQDoctorListAdapter adapter = null;

    /**
     * arrayFriends holds the doctors from the last successful 107 response. addrbook is what the
     * adapter shows, including letter header rows. addrbook1 is the full built list that every
     * search filters from.
     */
    private ArrayList<ItemDoctorSimpleInfo> arrayFriends = new ArrayList<ItemDoctorSimpleInfo>();
    private ArrayList<ItemDoctorSimpleInfo> addrbook = new ArrayList<ItemDoctorSimpleInfo>();
    private ArrayList<ItemDoctorSimpleInfo> addrbook1 = new ArrayList<ItemDoctorSimpleInfo>();

    private EditText etSearch;
    ImageView ivClear;

    /**	创建一个新的实例	*/
    public static SQFragmentDoctor newInstance(int position) {
    	SQFragmentDoctor f = new SQFragmentDoctor();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(ARG_POSITION);
        _myglobal = MyGlobal.getInstance();
     
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);		
    	FrameLayout fl = new FrameLayout(mContext);
    	fl.setLayoutParams(params);
    	
        View view = inflater.inflate(R.layout.sq_fragment_doctor, container, false);
        
        initView(view);
        fl.addView(view);
        
        return fl;
    }

    @Override
    public void onResume() {
        super.onResume();
        _myglobal = MyGlobal.getInstance();
        // Reloads the followed doctors from the server every time the fragment resumes.
        refreshData();
    }
    
    
    public void initView(View view) {
    	
        // The adapter is bound to addrbook itself, so each clear or add on that list followed by
        // notifyDataSetChanged changes what is shown. Passing this lets views from the adapter
        // call onClick.
        adapter = new SQDoctorListAdapter(mContext, addrbook, _myglobal.timeDoctorString, "forMyDoctorView", this);
    	lvList = (IndexableListView) view.findViewById(R.id.lvList);
    	lvList.setAdapter(adapter);
    	lvList.setFastScrollEnabled(true);
    	
    	lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The position indexes addrbook as currently filtered, so it follows the search
				// results; rows whose doctor index is 0 open nothing.
				if (position >= 0 && position < addrbook.size()){
					ItemDoctorSimpleInfo item = addrbook.get(position);
					if (item.getDoctorIdx() != 0) {
						Intent intent = new Intent(mContext, SQActivityDoctorMain.class);
						intent.putExtra("doctorIdx", String.valueOf(item.getDoctorIdx()));
						intent.putExtra("doctorName", item.getDoctorName());
						startActivity(intent);
					}
				}
			}});
    	
    	ivClear = (ImageView) view.findViewById(R.id.ivClear);
    	ivClear.setOnClickListener(this);
    	
    	etSearch = (EditText) view.findViewById(R.id.etSearch);
        etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		etSearch.setHint("医生姓名");
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().equals(""))
				{
					ivClear.setVisibility(View.INVISIBLE);
				}else {
					ivClear.setVisibility(View.VISIBLE);
				}
				performSearch(s);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    }
   
    
    /**
     * Rebuilds addrbook from addrbook1, keeping items whose name contains s. For names "AB", "CB"
     * and "AD", the text "A" leaves "AB" and "AD". An empty s matches every name, so clearing the
     * box restores the whole list.
     */
    private void performSearch(CharSequence s) {
		
    	if (addrbook1 != null) {
    		addrbook.clear();
    		for (int i = 0; i < addrbook1.size(); i++){
    			if (addrbook1.get(i).getDoctorName().contains(s)) { // 搜索满足条件的内容
    				addrbook.add(addrbook1.get(i));
    			}
    		}
			adapter.notifyDataSetChanged();
         }
    }

    void refreshData() {  
    	MyHttpConnection con = new MyHttpConnection();
    	
    	RequestParams params = new RequestParams();
    	params.put("userIdx", _myglobal.user.getUserIdx());
        String getuiCID = _myglobal.readHistory("getuiCID");
    	params.put("installId", getuiCID);
    	// Fire-and-forget: the result comes back to myhandler with type 107.
    	con.post(mContext, 107, params, myhandler);
    }
    
 
	public Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message carries the request type and state in its data bundle. States 1001 and
			// 1002 are ignored, and only 1000 reads the result.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");

			switch (type) {
			case 107: { // 关注的医生
				if (state != 1001
						&& state != 1002) {
					if (state == 1000) { // 发送成功
						// The result code lives in a shared field and is reset to "" after
						// reading, so a later response does not see a stale code.
						String retVal = _myglobal.status_API3;
						_myglobal.status_API3 = "";
						
						if (retVal.equals("1")) {
							arrayFriends.clear();
							arrayFriends.addAll(_myglobal.arrayDoctorSimpleInfo);
							_myglobal.arrayDoctorSimpleInfo.clear();
							
							saveGuanzuDoctorToDB();
						} else if (retVal.equals("0")) {
							
							arrayFriends.clear();
						} else if (retVal.equals("-7")) {
							Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);
							// This break leaves the switch before performFilter, so the shown list
							// stays as it was.
							break;
						}
						// Reached for "1", for "0" and for any other code; with an unknown code,
						// arrayFriends keeps its previous contents.
						performFilter();
					}
					break;
				}
			}
			case 108: { // 取消关注
				if (state != 1001
						&& state != 1002) {
					if (state == 1000) { // 发送成功
						String retVal = _myglobal.status_API;
						_myglobal.status_API = "";
						if (retVal.equals("1")) {
							// selItem was set in onClick when the request went out, and is
							// removed from both the shown rows and the search snapshot.
							String sqlStr = "DELETE FROM tb_guanzu_doctor WHERE fd_myIdx='" + _myglobal.user.getActiveCount() + 
											"' AND fd_doctorIdx='" + selItem.getDoctorIdx() + "'";
							_myglobal.dbAdp.execRawQuery(sqlStr);
							addrbook.remove(selItem);
							addrbook1.remove(selItem);
							adapter.notifyDataSetChanged();
						} else if (retVal.equals("-7")) {
							Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);
						} 
					}
					break;
				}
			}
			}
		}
	};
  

	/**
	 * Replaces this account's rows by first deleting every row for its fd_myIdx value, then
	 * inserting one row per doctor. Two doctors give one delete and two inserts; an empty
	 * arrayFriends leaves no rows for the account.
	 */
	private void saveGuanzuDoctorToDB(){
		String sqlStr = "DELETE FROM tb_guanzu_doctor WHERE fd_myIdx='" + _myglobal.user.getActiveCount() + "'";
		_myglobal.dbAdp.execRawQuery(sqlStr);
		
		if (arrayFriends.size() > 0) {
			for (int i = 0; i < arrayFriends.size(); i++) {
				StringBuffer buffer = new StringBuffer("INSERT INTO tb_guanzu_doctor (");
				buffer.append("fd_myIdx,");
				buffer.append("fd_doctorIdx)");
				
				buffer.append(" VALUES ('");
				buffer.append(_myglobal.user.getActiveCount()).append("','");
				buffer.append(arrayFriends.get(i).getDoctorIdx()).append("')");
				_myglobal.dbAdp.execRawQuery(buffer.toString());
			}
		}
	}
	
    /**
     * Sorts arrayFriends and interleaves a header row before the first doctor of each initial.
     * Pinyin "li", "liu" and "wang" give rows L, li, liu, W, wang.
     */
    private void performFilter() {
    	
    	addrbook.clear();
    	addrbook1.clear();
    	MyUtil.sortArrayByPinyin1(arrayFriends);
    	
		ItemDoctorSimpleInfo pi = new ItemDoctorSimpleInfo();
		String str1 = "";
		ArrayList<String> alphaList = new ArrayList<String>();
		
		for (int i = 0; i < arrayFriends.size(); i++) {
			// Doctors with an empty pinyin get no header but are still listed.
			if (!arrayFriends.get(i).getPinyin().equals("")) {
				str1 = arrayFriends.get(i).getPinyin().substring(0, 1);
				if (alphaList.indexOf(str1) == -1){
					pi = new ItemDoctorSimpleInfo();
					pi.setPinyin(str1.toUpperCase());
					addrbook.add(pi);
					alphaList.add(str1);
				}
			}

			// Shown rows are copies, so later changes to arrayFriends do not alter them.
			pi = ItemDoctorSimpleInfo.copyData(arrayFriends.get(i));
			addrbook.add(pi);
		}

		// addrbook1 shares the same objects as addrbook, which lets remove(selItem) in the 108
		// branch find the item in both lists.
		addrbook1.addAll(addrbook);
		adapter.notifyDataSetChanged();
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClear:
			// setText("") fires the text watcher, which already searches and sets the icon
			// INVISIBLE; the next lines repeat the search and then hide the icon as GONE.
			etSearch.setText("");
			performSearch("");
			ivClear.setVisibility(View.GONE);
			
	        // 隐藏软键盘
	        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE); 
	        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0); 
			break;

		}
		
		//	我的医生
		if (v.getTag() != null) {
			String tag = v.getTag().toString();
			
			if (tag.startsWith("yiguanzu")) {
				// "yiguanzu" has eight characters, so substring(8) is the row index: tag
				// "yiguanzu5" gives 5.
				sel_position = Integer.parseInt(tag.substring(8));
				selItem = addrbook.get(sel_position);
				
				MyHttpConnection con = new MyHttpConnection();
				
				RequestParams params = new RequestParams();
				params.put("userIdx", _myglobal.user.getUserIdx());
				params.put("doctorIdx", String.valueOf(addrbook.get(sel_position).getDoctorIdx()));
				String getuiCID = _myglobal.readHistory("getuiCID");
				params.put("installId", getuiCID);
				// Request 108 unfollows. On success myhandler deletes the stored row and removes
				// selItem from addrbook and addrbook1.
				con.post(mContext, 108, params, myhandler);
			}
		}
	}


}
