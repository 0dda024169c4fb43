/*
 * Shows one post from the circle with its comments, and lets the active account add comments and
 * delete its own. onCreate loads the post from the local tb_pengyouquan table, builds the list
 * with the post as a header row, and requests comment page 0. Each server request goes through
 * MyHttpConnection, and its reply comes back to the shared handler, keyed by a request type: 148
 * for the list, 125 to send and 128 to delete. A successful send or delete is broadcast inside the
 * package, and this activity's own receiver applies that broadcast to arrayPinglunList, so the
 * list changes when the broadcast arrives rather than in the reply handler. Comment pages pile up
 * through page_no, which pull-up advances and a failed list reply takes back.
 */
package com.calvatec.shequ;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.shequ.adapter.HorizontalListAdapter;
import com.calvatec.shequ.items.PinglunItem;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.star.item.TalkItem;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.selrivo.emo.MyEmoticonPallete;
import org.selrivo.widget.ChatEditText;
import org.selrivo.widget.HorizontalListView;
import org.selrivo.widget.MyPopUpWindow;

public class SQActivityShuoPinglun extends MyBaseActivity {

	public static final int TYPE_PINGLUN = 0;
	public static final int TYPE_XIANGQING = 1;

	private View viewPopUp;

	/**
	 * Row of members shown inside the post header; its frame is hidden whenever arrayZanList is
	 * empty when the header is built.
	 */
	private HorizontalListView lvHorizont;
	private HorizontalListAdapter adapterHorizont;
	LinearLayout li_zan_members_frame;
	
	private ChatEditText etContent;
	private LinearLayout bottom_Frame;
	private Button btnSend;
	private LinearLayout chatting_bottom_panel;
	private LinearLayout emot_pan_layout;

	private MyBroadcastReceiver myReceiver;
	private MyBaseDialog dlgBox = null;
	/**
	 * Backing list for adapterHorizont; the header decides the frame's visibility from its size
	 * only once, in InitListHeaderView.
	 */
	private ArrayList<PinglunItem> arrayZanList = new ArrayList<PinglunItem>();

	private ListAdapter adapter = null;
	private MyPopUpWindow popUpMore = null;
	private PullToRefreshListView lvList;
	private ListView actualListView;
	/**
	 * Text of the last comment sent, kept so setNewMemo can broadcast it after the server reply
	 * for type 125 arrives.
	 */
	private String contentNewPinglun = "";
	/**
	 * Index into arrayPinglunList of the last tapped comment (list position minus 2);
	 * deleteMyPinglun checks it against the list size again before using it.
	 */
	private int sel_position;
	/**
	 * Comment picked by the last row tap; its index is what request 128 and the delete broadcast
	 * send.
	 */
	private PinglunItem selectedPinglunItem = new PinglunItem();
	private TalkItem talkItem = new TalkItem();
	private ArrayList<PinglunItem> arrayPinglunList = new ArrayList<PinglunItem>();
	private String talkIdx;
	private String[] emotAry = null;
	
	/**
	 * Zero-based comment page last requested; 0 means the next list reply replaces the list
	 * instead of appending to it.
	 */
	private int page_no = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_zhishuo_activity);
		// receiver.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.delete.pengyouquan.item"); // 朋友圈中的某个项删除
		myIntentFilter.addAction("com.yisheng.new.comment.pengyouquan"); // 找到一个新的朋友圈发送评论 
		myIntentFilter.addAction("com.yisheng.del.pinglun.pengyouquan"); // 找到一个朋友圈的删除的评论 		
		myReceiver = new MyBroadcastReceiver();
		// On API 33 and later the receiver is registered as not exported, so only this app's
		// broadcasts reach it; on older versions a sender must hold the package's
		// INTERNAL_BROADCAST permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver, myIntentFilter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);
		}
		
		Intent it = getIntent();
		if (it != null) {
			talkIdx = it.getStringExtra("talkIdx");
		}
		// The post shown above the comments is the one the circle keeps in tb_pengyouquan.
		Cursor cursor = myglobal.dbAdp.execQuery("select * from tb_pengyouquan where fd_myIdx=? and fd_talkIdx=?",
				new String[] { myglobal.user.getActiveCount(), talkIdx });
		// If no row matches, talkItem keeps its default values and the header is built from them;
		// the cursor is closed either way.
		if (cursor.moveToFirst()) {
			talkItem.setPropertyWithSQL(cursor);
			talkItem.setIsPraise(myglobal.user.getActiveCount());
		}
		cursor.close();
		// Order matters: InitListView needs the views from InitView, and it sets actualListView
		// before it builds the header that is added to it.
		InitView();
		InitListView();
		initPopUpView();
		GetListData(page_no);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The history flag is "1" only between onResume and onPause, so a reader of it can tell
		// whether this page is in the foreground.
		myglobal.saveHistory("isPengyouquanPinglunAlived", "1");
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		myglobal.saveHistory("isPengyouquanPinglunAlived", "");
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops the receiver from touching the list or
		// calling finish once the activity is being torn down.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	private void InitView(){
		// head
		LinearLayout loHeader = (LinearLayout) findViewById(R.id.loHeader);
		loHeader.setVisibility(View.VISIBLE);
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("评论");

		bottom_Frame = (LinearLayout) findViewById(R.id.bottom_Frame);
		bottom_Frame.setVisibility(View.GONE);
		etContent = (ChatEditText) findViewById(R.id.etContent);
		etContent.setHandler(handler);

		// Returning false lets the EditText still handle the touch (cursor, keyboard) after the
		// emoticon panel has been hidden.
		etContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chatting_bottom_panel.setVisibility(View.GONE);
				return false;
			}
		});
		etContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The send button is enabled only while the input holds at least one character, so
				// tapping send with an empty box does nothing.
				if (etContent.getText().length() == 0) {
					setSendButtonEnabled(false);
				} else {
					setSendButtonEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		chatting_bottom_panel = (LinearLayout) findViewById(R.id.chatting_bottom_panel);
		emot_pan_layout = (LinearLayout) findViewById(R.id.emot_pan_layout);
		Button btn = (Button) findViewById(R.id.btnEmoji);
		btn.setOnClickListener(this);
		
		emotAry = myglobal.emoticons;
		MyEmoticonPallete pal = new MyEmoticonPallete(this,emot_pan_layout,myglobal.emoticons);
		// The palette is as wide as the screen and half as tall, e.g. a 1080-pixel screen gives a
		// 1080×540 pane.
		pal.setPaneSize(MyGlobal.SCR_WIDTH, MyGlobal.SCR_WIDTH/2);
		pal.initEmoticon();

		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		setSendButtonEnabled(false);
	}

	private void InitListHeaderView(){
		View v = getLayoutInflater().inflate(R.layout.list_pinglun_header, null);
		// Each image row is 80dp narrower than the screen and a third of (screen width − 90dp)
		// tall; at width 1080 and density 3, that is 840 wide and (1080−270)/3 = 270 tall.
		int width = (int) (MyGlobal.SCR_WIDTH - 80 * MyGlobal.SCR_DENSITY);
		int height = (int) (MyGlobal.SCR_WIDTH - 90 * MyGlobal.SCR_DENSITY) / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		
		ImageView view = (ImageView) v.findViewById(R.id.iv_memberPhoto);
		TextView tv_userName = (TextView) v.findViewById(R.id.tv_userName);
		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		LinearLayout li_business_frame = (LinearLayout) v.findViewById(R.id.li_business_frame);
		ImageView iv_businessPhoto = (ImageView) v.findViewById(R.id.iv_businessPhoto);
		TextView tv_businessContent = (TextView) v.findViewById(R.id.tv_businessContent);
		LinearLayout li_image_frame = (LinearLayout) v.findViewById(R.id.li_image_frame);
		li_zan_members_frame = (LinearLayout) v.findViewById(R.id.li_zan_members_frame);
		TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
		ImageView iv_More = (ImageView) v.findViewById(R.id.iv_More);
		iv_More.setOnClickListener(onClickLtn);
		
		String name;
		if( talkItem.personName.equals("")){
			name = "未确定";
		}else{
			name = talkItem.personName;
		}
		tv_userName.setText(name);
		tv_content.setText(talkItem.talkContent);
		
		String s_date = MyUtil.setDateStyleD(talkItem.talkRegTime);
		tv_time.setText(s_date);
	
		int groupId = Integer.valueOf(talkItem.getPersonIdx())/1000;				
		// Type "0" is a post with images laid out in rows of three; any other type shows the link
		// frame instead, with a fixed caption for types "1" and "2".
		if (talkItem.talkType.equals("0")) {
			li_business_frame.setVisibility(View.GONE);
			li_image_frame.setVisibility(View.VISIBLE);
			li_image_frame.removeAllViews();
			if ( talkItem.arrayImage!=null && talkItem.arrayImage.size() > 0) {
				// The row count is the ceiling of size/3: for 5 images, floor(5/3)=1 plus 1 for
				// the remainder gives 2 rows. Row 0 shows images 0–2, and row 1 shows images 3 and
				// 4 with its third slot hidden.
				int val = (talkItem.arrayImage.size() % 3 == 0) ? 0 : 1;
				int listCount = (int)Math.floor(talkItem.arrayImage.size() / 3.0);
				listCount += val;
				for (int i=0; i<listCount; i++) {
					LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View imageListView = vi.inflate(R.layout.list_talk_images, null);
					LinearLayout midbody = (LinearLayout) imageListView.findViewById(R.id.secMiddleBody);
					midbody.setLayoutParams(params);
					li_image_frame.addView(imageListView);
					
					ImageView ivTalkImg0 = (ImageView) imageListView.findViewById(R.id.ivTalkImg0);
					if (i*3 >= talkItem.arrayImage.size()) {
						ivTalkImg0.setVisibility(View.GONE);
					}else {
						ivTalkImg0.setVisibility(View.VISIBLE);
						String url = talkItem.arrayImage.get(i*3);
						imageLoader.displayImage(url, ivTalkImg0, optionsNone1);
					}

					ImageView ivTalkImg1 = (ImageView) imageListView.findViewById(R.id.ivTalkImg1);
					if (i*3+1 >= talkItem.arrayImage.size()) {
						ivTalkImg1.setVisibility(View.GONE);
					}else {
						ivTalkImg1.setVisibility(View.VISIBLE);
						String url = talkItem.arrayImage.get(i*3+1);
						imageLoader.displayImage(url, ivTalkImg1, optionsNone1);
					}

					ImageView ivTalkImg2 = (ImageView) imageListView.findViewById(R.id.ivTalkImg2);
					if (i*3+2 >= talkItem.arrayImage.size()) {
						ivTalkImg2.setVisibility(View.GONE);
					}else {
						ivTalkImg2.setVisibility(View.VISIBLE);
						String url = talkItem.arrayImage.get(i*3+2);
						imageLoader.displayImage(url, ivTalkImg2, optionsNone1);
					}
				}
			}
		} else {
			if (talkItem.talkType.equals("1")) {
				tv_content.setText("发送给好友了一个链接");
			} else if (talkItem.talkType.equals("2")) {
				tv_content.setText("分享到朋友圈了一个链接");
			}
			li_business_frame.setVisibility(View.VISIBLE);
			li_image_frame.setVisibility(View.GONE);
			tv_businessContent.setText(talkItem.talkContent);
			
			// The link preview image URL is talkSpecStr with myglobal.timeDoctorString appended.
			String url = talkItem.talkSpecStr + myglobal.timeDoctorString;
			imageLoader.displayImage(url, iv_businessPhoto, optionsPortrait);			
		}
		tv_time.setText(talkItem.talkRegTime);

	    // Horizontal List View
		lvHorizont = (HorizontalListView) v.findViewById(R.id.lvHorizont);
		adapterHorizont = new HorizontalListAdapter(mContext,"zan_members",arrayZanList);
		lvHorizont.setAdapter(adapterHorizont);		
		// The members frame is shown only when arrayZanList has entries when the header is built;
		// later changes to the list do not change the frame's visibility.
		if (arrayZanList != null && arrayZanList.size()>0) {
			li_zan_members_frame.setVisibility(View.VISIBLE);
			lvHorizont.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) {
					if (arrayZanList != null && position >= 0 && position<arrayZanList.size()) {
					}
				}
			});		
			adapterHorizont.notifyDataSetChanged();
		} else {
			li_zan_members_frame.setVisibility(View.GONE);
		}
		// The header is added before InitListView calls setAdapter; on older platform versions a
		// ListView accepts header views only before its adapter is set.
		actualListView.addHeaderView(v);		
	}
	
	private void InitListView () {
		lvList = (PullToRefreshListView) findViewById(R.id.lvList);
		// Only pull-up is enabled, so refreshing loads the next page below; onPullDownToRefresh is
		// never reached.
		lvList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		actualListView = lvList.getRefreshableView();
		// Any touch on the list closes the comment input if it is open; returning false keeps
		// scrolling and item clicks working.
		actualListView.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (bottom_Frame.getVisibility() == View.VISIBLE) {
					hideSendFrame();
				}
				return false;
			}
		});
		lvList.setScrollingWhileRefreshingEnabled(true);
		InitListHeaderView();
		adapter = new ListAdapter(arrayPinglunList);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// List positions count header rows too; subtracting 2 maps a tapped row to
				// arrayPinglunList, e.g. position 2 becomes comment 0, and the range check drops
				// taps on header rows.
				sel_position = position-2;
				if (sel_position>=0 && sel_position <arrayPinglunList.size()){
					selectedPinglunItem = arrayPinglunList.get(sel_position);
					
					// The delete dialog opens only for comments whose parent index equals the
					// active account; other rows do nothing.
					if (selectedPinglunItem.getParentIdx().equals(myglobal.user.getActiveCount())){
						show_DialogBox("删除", "", "");
					}				
				}
			}
		});
		
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page number advances before the request; a failed reply takes it back. The
				// refresh indicator is closed right away rather than waiting for the reply.
				page_no++;
				GetListData(page_no);
				MyUtil.postRefreshComplete(lvList);
			}
		});

	}

	private void initPopUpView(){
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewPopUp = vi.inflate(R.layout.lyt_popup_left, null);
		View secLike = viewPopUp.findViewById(R.id.secLike) ;
		secLike.setOnClickListener(onClickLtn);
		View secMemo = viewPopUp.findViewById(R.id.secMemo) ;
		secMemo.setOnClickListener(onClickLtn);		
	}
	
	/**
	 * Request 148 asks for one page of comments on talkIdx; the reply lands in the handler, which
	 * calls performFilter on success.
	 */
	private void GetListData(int pageNo){
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = this.myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);

		params.put("page", String.valueOf(pageNo) );
		params.put("talkFriendIdx", this.talkIdx);
		con.post(mContext, 148, params, handler);			
	}
		
	private void giveApplause(){
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getActiveCount());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		
		// Shows a toast when the post's author index equals the active account.
		if (talkItem.getPersonIdx().equals(myglobal.user.getActiveCount())){
			Toast.makeText(mContext, "不能赞自己的说。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Request 125 posts the comment for talkItem.talkIdx; the list is not changed here but through
	 * the broadcast setNewMemo sends on success.
	 */
	private void sendPinglun(String str){
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		
		params.put("commContent", str );
		params.put("talkFriendIdx", this.talkItem.talkIdx );
		con.post(mContext, 125, params, handler);	
	}
	
	/**
	 * Works from the selection made by the row tap; if the list has shrunk since the tap so that
	 * sel_position is out of range, no request is sent.
	 */
	private void deleteMyPinglun(){
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		
		if (sel_position>=0 && sel_position <arrayPinglunList.size()){
			params.put("talkFriendIdx", this.talkIdx);
			params.put("commIdx", selectedPinglunItem.getIdx() );
			con.post(mContext, 128, params, handler);			
		}
	}
	
	private void showSendFrame(){
		
		// The emoticon panel and the input frame are shown one at a time; opening the input hides
		// the panel.
		chatting_bottom_panel.setVisibility(View.GONE);
		
		bottom_Frame.setVisibility(View.VISIBLE);
		etContent.setHint(" 写评论");
		etContent.requestFocus();
		// The keyboard is requested 200 ms later so that the input, just made visible and focused,
		// can take it.
		etContent.postDelayed(new Runnable() {
			@Override
			public void run() {
				final InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(etContent, 0);
			}
		}, 200);
	}
	
	private void hideSendFrame(){
		// getCurrentFocus can be null when nothing has focus, so the keyboard is hidden only when
		// there is a focused window token.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		etContent.clearFocus();	
		bottom_Frame.setVisibility(View.GONE);
	}
	
	/**
	 * Besides enabling or disabling the button, the text turns black or gray so its state can be
	 * seen.
	 */
	private void setSendButtonEnabled(boolean enabled){
		if (enabled){
			btnSend.setEnabled(true);
			btnSend.setTextColor(Color.BLACK);
		}else {
			btnSend.setEnabled(false);
			btnSend.setTextColor(Color.GRAY);			
		}
	}

	private void show_DialogBox(String str1,String str2,String str3){
		// The dialog reports clicks back to this activity's onClick, where R.id.tv_dlg_optionOne
		// starts the delete.
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgOneItem", str1, this);
		dlgBox.show();
	}

public void performFilter(CharSequence s){
	// The first page replaces the list, later pages are added below it.
	if (page_no == 0) arrayPinglunList.clear();
	for (int i=0; i<myglobal.arrayPinglun.size(); i++){
		PinglunItem item = myglobal.arrayPinglun.get(i);
		// CharSequence.contains with an empty s matches every item, so the list reply's
		// performFilter("") copies all of myglobal.arrayPinglun; e.g. page 0 with 10 entries
		// leaves 10 rows, and page 1 with 10 more gives 20.
		if (item.getPersonName().contains(s) || item.getContent().contains(s)) arrayPinglunList.add(item);
	}
	notifyArrayAdapter();
}

private void notifyArrayAdapter(){
	adapter.notifyDataSetChanged();
}


/**
 * Row count comes from the list passed in, while getView reads arrayPinglunList directly; both are
 * the same list as this activity builds it.
 */
public class ListAdapter extends BaseAdapter {
private ArrayList<?> arrListItem = null;
public ListAdapter(ArrayList<?> arrItem) {
	arrListItem = arrItem;
}
@Override
public int getCount() {
	return arrListItem.size();
}
@Override
public Object getItem(int position) {
	return arrListItem.get(position);
}
@Override
public long getItemId(int position) {
	return position;
}
@Override
public View getView(int position, View convertView, ViewGroup parent) {
	View v = convertView;
	ViewHolder viewHolder;
	if (v == null) {
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.list_talk_pinglun, null);
		viewHolder = new ViewHolder();
		viewHolder.iv_comment_icon = (ImageView) v.findViewById(R.id.iv_comment_icon);
		viewHolder.iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
		viewHolder.tv_name = (TextView) v.findViewById(R.id.tv_name);
		viewHolder.tv_content = (TextView) v.findViewById(R.id.tv_content);
		viewHolder.tv_date = (TextView) v.findViewById(R.id.tv_date);
		v.setTag(viewHolder);
	}else {
		viewHolder = (ViewHolder)v.getTag();
	}

	// The row index here is already relative to the comments, because ListView hands positions to
	// the adapter without counting header rows.
	PinglunItem item = (PinglunItem)arrayPinglunList.get(position);
	if (item != null) {
		viewHolder.tv_name.setText(item.getPersonName().equals("")?"未确定" : item.getPersonName());
		viewHolder.tv_content.setText(myglobal.GetSendText(mContext, item.getContent()) );
		String s_date = MyUtil.setDateStyleDH(item.getRegTime());
		viewHolder.tv_date.setText(s_date);
				
		viewHolder.iv_icon.setVisibility(View.VISIBLE);
		
		// getParentIdx must be a decimal integer. The avatar path groups users by thousands: ID
		// 12345 gives group 12 and ".../group12/user12345/photo.png@80h", with timeUserString
		// appended.
		int ID = Integer.valueOf(item.getParentIdx());
		int GroupID = ID/1000;
		String url = ALIYUN_MYPHOTO_PREFIX + "group"+String.valueOf(GroupID)+"/user"+ID+"/photo.png"+"@80h";		
		url += myglobal.timeUserString;
		imageLoader.displayImage(url, viewHolder.iv_icon, optionsPortrait);

	}
	// Only the first comment row shows the comment icon; it is set on every call because recycled
	// rows keep the last visibility.
	if(position==0){
		viewHolder.iv_comment_icon.setVisibility(View.VISIBLE);
	}else{
		viewHolder.iv_comment_icon.setVisibility(View.INVISIBLE);
	}
	return v;
}
}


public class ViewHolder {
ImageView iv_comment_icon;
ImageView iv_icon;
TextView tv_name;
TextView tv_content;
TextView tv_date;
}


public class MyBroadcastReceiver extends BroadcastReceiver {
@Override
public void onReceive(Context context, Intent intent) {
	if (intent != null) {
		if (intent.getAction() == null) return;
		
		if (intent.getAction().equals("com.yisheng.delete.pengyouquan.item")) {
			String talkFriendIdx = intent.getStringExtra("talkFriendIdx");
			// A broadcast that deletes this page's post shows a toast and closes the page; a
			// broadcast for any other post is ignored.
			if (talkFriendIdx.equals(SQActivityShuoPinglun.this.talkIdx)) {
				Toast.makeText(mContext, "该论题被删除了", Toast.LENGTH_SHORT).show();
				finish();
			}
		} else if (intent.getAction().equals("com.yisheng.new.comment.pengyouquan")) {
			
			String sel_talkIdx;
			// Missing extras become empty strings, so the checks below compare strings and never a
			// null value.
			if (intent.getStringExtra("sel_talkIdx") == null) sel_talkIdx = "";
			else sel_talkIdx = intent.getStringExtra("sel_talkIdx");
			
			String userIdx;
			if (intent.getStringExtra("userIdx") == null) userIdx = "";
			else userIdx = intent.getStringExtra("userIdx");
			
			String name;
			if (intent.getStringExtra("name") == null) name = "";
			else name = intent.getStringExtra("name");
			
			String content;
			if (intent.getStringExtra("content") == null) content = "";
			else content = intent.getStringExtra("content");

			String commIdx;
			if (intent.getStringExtra("commIdx") == null) commIdx = "";
			else commIdx = intent.getStringExtra("commIdx");

			if (intent.getStringExtra("newCount") != null) {
				intent.getStringExtra("newCount");
			}
			
			// A new comment for this post goes to the top of the list with the local time as its
			// post time, in "yyyy-MM-dd HH:mm:ss" form, not a time from the server.
			if ( sel_talkIdx.equals(SQActivityShuoPinglun.this.talkIdx)) {
				PinglunItem pItem = new PinglunItem();
				
				pItem.setIdx(commIdx);
				pItem.setContent(content);
				pItem.setParentIdx(userIdx);
				// An empty name is shown with the same placeholder the adapter uses for an unnamed
				// commenter.
				pItem.setPersonName(name.equals("") ? "未确定" : name);
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				pItem.setRegTime(sdf.format(new Date()));
	
				arrayPinglunList.add(0,pItem);
				notifyArrayAdapter();
			}
		} else if (intent.getAction().equals("com.yisheng.del.pinglun.pengyouquan")) {
			
			String sel_talkIdx = intent.getStringExtra("sel_talkIdx");
			String commIdx = intent.getStringExtra("commIdx");
		
			// Removes the entry whose index equals commIdx, and the adapter is refreshed after
			// each removal.
			if ( sel_talkIdx.equals(SQActivityShuoPinglun.this.talkIdx)) {
				
				for (int i=0; i<arrayPinglunList.size(); i++) {
					if ( arrayPinglunList.get(i).getIdx().equals(commIdx)){
						arrayPinglunList.remove(i);
						notifyArrayAdapter();
					}
				}
				
			} // if
		} // if
	} // if

	
} // onReceive
} // class

@SuppressLint("HandlerLeak")
private Handler handler = new Handler(){
@Override
public void handleMessage(Message msg) {

 	// Each reply carries its request type and a state in the message data; only state 1000 goes on
 	// to read myglobal.status_API.
 	int type = msg.getData().getInt("type");
 	int state = msg.getData().getInt("state");
	// The refresh indicator is closed on every reply, whatever its type or state.
	setThread_flag(false);
	if(lvList != null) lvList.onRefreshComplete();
	
	switch (type) {
	case 125: {
		if (state == 1000) {
			String retVal = myglobal.status_API;		
			// status_API is cleared right after reading, so a later reply cannot read a stale
			// value.
			myglobal.status_API = "";
			if (retVal.equals("1")) {
				
				setNewMemo(myglobal.commIdx);
			} else if (retVal.equals("-7")){
				Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
				Intent intent = new Intent("com.yisheng.otheruser_logined");
				mContext.sendBroadcast(intent);
			}
		}
		break;
	}
	case 128: {
		if (state == 1000) {
			String retVal = myglobal.status_API;		
			myglobal.status_API = "";
			if (retVal.equals("1")) {	
				deletePinlun();
			} else if (retVal.equals("-7")){
				Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
				Intent intent = new Intent("com.yisheng.otheruser_logined");
				mContext.sendBroadcast(intent);
			}
		}
		break;
	}
	case 129: {
		if (state == 1000) {
			String retVal = myglobal.status_API;
			myglobal.status_API = "";
		
			if (retVal.equals("1")) {	
				changeZanStatus();
			} else if (retVal.equals("-7")){
				Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
				Intent intent = new Intent("com.yisheng.otheruser_logined");
				mContext.sendBroadcast(intent);
			}
		}
		break;
	}
	case 148: {
		if (state == 1000) {
			String retVal = myglobal.status_API;
			myglobal.status_API = "";
		
			if (retVal.equals("1")) {	
				performFilter("");
			} else if (retVal.equals("-7")){
				Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
				Intent intent = new Intent("com.yisheng.otheruser_logined");
				mContext.sendBroadcast(intent);
			}
			// A list reply that is not a success, or whose state is not 1000, takes page_no back
			// by one, so the next pull-up asks for the same page again; it never drops below 0.
			if (!retVal.equals("1") && page_no > 0) page_no--;
		} else if (page_no > 0) page_no--;
		break;
	}

	}
}
};

View.OnClickListener onClickLtn = new View.OnClickListener() {
@Override
public void onClick(View v) {
	// Any click on the More button or a popup entry first closes the popup that is open.
	if (popUpMore != null)  popUpMore.dismiss(); 

	switch (v.getId()) {	
	case R.id.iv_More: {
		popUpMore = new MyPopUpWindow(mContext, viewPopUp, 1);
		// Measuring with unspecified sizes gives the popup's width before it is shown; the
		// negative offsets then put it to the left of the button and lift it by one button height.
		viewPopUp.measure(0, 0);

		TextView tvLike = (TextView) viewPopUp.findViewById(R.id.tvPopUpLike);

		// The like entry shows one of two labels depending on whether the active account has
		// already liked the post.
		if (talkItem.getIsPraise()) {
			tvLike.setText("取消");
		} else {
			tvLike.setText("赞");
		}
		popUpMore.showAsDropDown(v, viewPopUp.getMeasuredWidth() * (-1),  v.getHeight()*(-1), true);
			
		break;
	}
	case R.id.secLike: {
		giveApplause();
		break;
	}
	case R.id.secMemo: {
		showSendFrame();
		break;
	}

	}
} // onclick
};

@Override
public void onClick(View v) {
	
	switch (v.getId()) {
	case R.id.btnEmoji: {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// getCurrentFocus is dereferenced without a check, so this branch expects some view to
			// hold focus when the emoticon button is tapped.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
				
			chatting_bottom_panel.setVisibility(View.VISIBLE);	
			emot_pan_layout.setVisibility(View.VISIBLE);				
		break;
	}

	case R.id.btnSend: {
		chatting_bottom_panel.setVisibility(View.GONE);
				
		contentNewPinglun = etContent.getText().toString();
		// An empty input returns at once and skips the tag handling below; otherwise the comment
		// is sent, the input cleared and the frame closed.
		if (!contentNewPinglun.equals("")) {
			sendPinglun(contentNewPinglun);
			etContent.setText("");
			hideSendFrame();
			break;
		}
		return;
	}

	case R.id.tv_dlg_optionOne: {
		deleteMyPinglun();
		dlgBox.dismiss();
		break;
	}
	case R.id.btnBack: {
		finish();
		break;
	}
	}

	// Any clicked view that carries a tag edits the input: the tag "emdt" deletes from the end
	// through SetBackText, and any other tag is turned into display text by GetSendText and
	// appended, with the cursor moved to the end.
	if (v.getTag() != null) { 
		String sss = v.getTag().toString();							
		String sourceText =  String.valueOf(etContent.getText().toString());	
		SpannableStringBuilder sb;
		if (sss.equals("emdt")) {
			// Deleting from an empty input is skipped here, because SetBackText would otherwise
			// cut one character from an empty string.
			if (sourceText.length() > 0){		
				sss = SetBackText(sourceText);
				sb = myglobal.GetSendText(mContext, sss);
				etContent.setText(sb);
				etContent.setSelection(sb.length());	
			}
		} else {
			sb = myglobal.GetSendText(mContext, sss);
			etContent.append(sb);
			etContent.setSelection(sourceText.length()+sb.length());	
		}
	}
} 

/**
 * Removes the last emoticon code if the last four characters match an entry in emotAry, else only
 * the last character; e.g. "ab" followed by a four-character code becomes "ab". The text must not
 * be empty.
 */
public String SetBackText(String text){
	boolean flg =false;
	if ( text.length() >=4) {
		String temp = text.substring(text.length()-4);
		for (int i=0; i<emotAry.length; i++){
			if (emotAry[i].equals(temp)) {
				text = text.substring(0, text.length()-4);
				flg = true;
				break;
			}
		}
	}
	if ( !flg) text = text.substring(0, text.length()-1);
	return text;
}

@Override
public void onSaveInstanceState(Bundle savedInstanceState){
   // Only talkItem is saved; the comment list and page_no are rebuilt from the server by onCreate.
   savedInstanceState.putSerializable("talkItem", talkItem); 
   super.onSaveInstanceState(savedInstanceState);   
}

@Override
public void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);  
	talkItem = (TalkItem)savedInstanceState.getSerializable("talkItem");	
}

private void setNewMemo(String tcIdx) {
	// The broadcast is limited to this package, and this activity's own receiver picks it up,
	// since sel_talkIdx names this post, and puts the new comment at the top of the list.
	Intent intent = new Intent("com.yisheng.new.comment.pengyouquan");
	intent.putExtra("sel_talkIdx", talkItem.getTalkIdx());
	// Both sel_talkIdx and talkFriendIdx carry the post index so that every listener finds it
	// under the name it reads.
	intent.putExtra("talkFriendIdx", talkItem.getTalkIdx());	// the name the circle and the own-posts page read
	intent.putExtra("userIdx", myglobal.user.getActiveCount() );
	intent.putExtra("content", contentNewPinglun );
	intent.putExtra("name", myglobal.user.getUserName() );
	intent.putExtra("commIdx", tcIdx);
	intent.setPackage(getPackageName());
	sendBroadcast(intent);
	notifyArrayAdapter();
}

private void deletePinlun() {
	// The own receiver removes the comment matching commIdx from arrayPinglunList when this
	// broadcast arrives.
	Intent intent = new Intent("com.yisheng.del.pinglun.pengyouquan");
	intent.putExtra("sel_talkIdx",talkIdx);
	intent.putExtra("name",myglobal.lastCommUserName);
	intent.putExtra("content",myglobal.lastCommContent);
	intent.putExtra("commIdx", selectedPinglunItem.getIdx());
	intent.setPackage(getPackageName());
	sendBroadcast(intent);
	
	notifyArrayAdapter();
}

private void changeZanStatus(){
}

} // Main Class
