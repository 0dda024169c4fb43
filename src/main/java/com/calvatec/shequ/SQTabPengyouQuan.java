/*
 * Shows a scrolling feed of friend posts with likes and comments, caching pages in the local
 * tables tb_pengyouquan and tb_pengyouquan_comment and fetching newer posts from the server. Local
 * pages load through GetLocalData, and server requests go through MyHttpConnection with request
 * codes 125 to 129 and 152. Every response comes back to the one Handler, which updates the shared
 * arrayTalkList, the database and the adapter. Broadcast intents from other screens keep the list
 * in step, and sel_talk_position and sel_comm_position carry the chosen row from a click to the
 * later response. A cover image can be picked, cropped and uploaded from the list header.
 */
package com.calvatec.shequ;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.xkanjkan.ActivityGallery;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.SQActivityMyShuoBianji;
import com.calvatec.xkanjkan.UIBaseActivity;
import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.star.item.FileInfo;
import com.star.item.ItemPYQComment;
import com.star.item.TalkItem;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;
import com.selrivo.util.Util;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.selrivo.crop.CropImage;
import com.selrivo.crop.ImageUtil;
import com.selrivo.view.InternalStorageContentProvider;
import org.selrivo.emo.MyEmoticonPallete;
import org.selrivo.widget.ChatEditText;
import org.selrivo.widget.MyPopUpWindow;

public class SQTabPengyouQuan extends MyBaseActivity implements View.OnClickListener, SQTabMain.OnTabActivityResult {

	private Button btnSend;

	public static final String TAG = "SQTabPengyouQuan";
	/**
	 * Values for mDlgState; the confirm button in onClick and show_DialogBox branch on them to
	 * decide which action follows a dialog.
	 */
	static final int DLG_TYPE_COMMENT_DELETE = 2;
	static final int DLG_TYPE_LUNTI_DELETE = 3;
	static final int DLG_TYPE_PHOTO = 4;

	/**
	 * Values for comment_type, set before the send frame opens; sendMemo uses them to choose
	 * request 125 (top-level comment) or 126 (reply to sel_comm_position).
	 */
	static final int TYPE_COMMENT = 1;
	static final int TYPE_REPLY = 2;
	
	/**
	 * Request codes for the photo flow: gallery or camera results go through CropImage, and the
	 * crop result comes back as REQUEST_CODE_CROP_IMAGE.
	 */
	public static final int REQUEST_CODE_GALLERY      = 33;
    public static final int REQUEST_CODE_TAKE_PICTURE = 34;
    public static final int REQUEST_CODE_CROP_IMAGE   = 35;
    
    public static final String TEMP_FILE_NAME = "bg_image";
    public static final String TEMP_FILE_EXT  = ".jpg";
	/**
	 * mSrcFile is created once in onCreate and is where the camera writes its photo; mDestFile is
	 * replaced for each pick with a timestamp-named file under the cache temp folder.
	 */
	private File mSrcFile  = null;
	private File mDestFile = null;
	
    /**
     * Page size for GetLocalData: each local read adds at most this many posts.
     */
    final int VIEW_COUNT = 10;
    
    private ImageView ivBG_Tupian;
    private LinearLayout loMemberTupian;
    private TextView tvMemberName;
    private PullToRefreshListView lvList;
    private ListView actualListView;
    
    private MyBroadcastReceiver myReceiver;
	private MyBaseDialog dlgBox = null;
	/**
	 * Which dialog is showing, so the shared confirm handler knows whether to delete a post or a
	 * comment.
	 */
	private int mDlgState = 0;
	private ZhishuoListAdapter adapter = null;
	private MyPopUpWindow popUpMore = null;
	private View viewPopUp;
	/**
	 * Paging cursor for GetLocalData: holds the smallest talk index read so far, and only posts
	 * below it are read next. The starting value marks a first load, which clears the list before
	 * filling it.
	 */
	private int maxCrntDBTalkID = 1000000;
	/**
	 * Index into arrayTalkList (and into its arrayComment) chosen by the last click; sendMemo,
	 * giveApplause, the delete requests and the handler cases all read these. They must still
	 * point at the same rows when the server reply arrives.
	 */
	private int sel_talk_position = -1;
	private int sel_comm_position = -1;
	/**
	 * Copy of the text just sent, kept so setNewMemo or setNewReply can build the local comment
	 * after the response arrives, once the edit box has been cleared.
	 */
	private String memoContent = "";
	private int comment_type = 0;
	/**
	 * Emoticon codes from myglobal, used by SetBackText to find an emoticon at the end of the
	 * input.
	 */
	private String[] emotAry = null;
	private ArrayList<TalkItem> arrayTalkList = new ArrayList<TalkItem>();
	private LinearLayout bottom_Frame;
	private ChatEditText etContent;
	private LinearLayout emot_pan_layout,chatting_bottom_panel;
	/**
	 * Receives every MyHttpConnection result, keyed by the "type" request code, with "state" as
	 * the outcome. Before the switch it clears the busy flag and ends any pull-to-refresh
	 * animation. In each case only state 1000 is acted on, and the reply text is read from
	 * myglobal.status_API and then reset to "" so an old value is not read again. A reply of "1"
	 * runs the case's local update. A reply of "-7" shows a toast and broadcasts
	 * com.yisheng.otheruser_logined.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
        public void	handleMessage(Message msg) {
        	Bundle data = msg.getData();
            int RequestID = data.getInt("type");
            int FlagStatus = data.getInt("state");
            setThread_flag(false);
            lvList.onRefreshComplete();
            
            switch(RequestID)
            {
            case 125:
        		if(FlagStatus != 1001 && FlagStatus != 1002  ){
					if(FlagStatus == 1000){
						String retVal = myglobal.status_API;
						myglobal.status_API = "";
						
						if(retVal.equals("1") == true){
							// Reply to request 125 from sendMemo: add the new top-level comment
							// locally.
							setNewMemo();
						}else if(retVal.equals("-7") == true){
							Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);
						}		
					}
        		}
        		break;
            case 126:
        		if(FlagStatus != 1001 && FlagStatus != 1002  ){
					if(FlagStatus == 1000){
						String retVal = myglobal.status_API;
						myglobal.status_API = "";
						
						if(retVal.equals("1") == true){
							// Reply to request 126: add the reply to the selected comment locally.
							setNewReply();
						}else if(retVal.equals("-7") == true){
							Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);
						}		
					}
        		}
        		break;
            case 127:
        		if(FlagStatus != 1001 && FlagStatus != 1002  ){
					if(FlagStatus == 1000){
						String retVal = myglobal.status_API;
						myglobal.status_API = "";
						
						if(retVal.equals("1") == true){
							// Reply to request 127 from deleteMyTalk: remove the post from both
							// tables and from the list.
							deleteSelectedArray();
						}else if(retVal.equals("-7") == true){
							Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);
						}		
					}
        		}
        		break;
            case 128:
        		if(FlagStatus != 1001 && FlagStatus != 1002  ){
					if(FlagStatus == 1000){
						String retVal = myglobal.status_API;
						myglobal.status_API = "";
						
						if(retVal.equals("1") == true){
							// Reply to request 128 from deleteMyComment: deletePinlun broadcasts
							// the removal, and this activity's own receiver does the list and
							// database work.
							deletePinlun();
						}else if(retVal.equals("-7") == true){
							Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);
						}		
					}
        		}
        		break;
            case 129:
        		if(FlagStatus != 1001 && FlagStatus != 1002  ){
					if(FlagStatus == 1000){
						String retVal = myglobal.status_API;
						myglobal.status_API = "";
						
						if(retVal.equals("1") == true){ 
							String sqlStr = "";
							
							if(arrayTalkList.get(sel_talk_position).getIsPraise() == true){
								arrayTalkList.get(sel_talk_position).setZanState(false);
								arrayTalkList.get(sel_talk_position).removeIZan(myglobal.user.getActiveCount());
								
								// update db
								sqlStr = arrayTalkList.get(sel_talk_position).getUpdateZanListSQL(myglobal.user.getActiveCount());
								if(sqlStr.equals("") == false){
									myglobal.dbAdp.execRawQuery(sqlStr);
								}
							}else{
								arrayTalkList.get(sel_talk_position).setZanState(true);
								arrayTalkList.get(sel_talk_position).setIZan(myglobal.user.getActiveCount());
								
								// update db
								sqlStr = arrayTalkList.get(sel_talk_position).getUpdateZanListSQL(myglobal.user.getActiveCount());
								if(sqlStr.equals("") == false){
									myglobal.dbAdp.execRawQuery(sqlStr);
								}
							}
							
							adapter.notifyDataSetChanged();
						}else if(retVal.equals("-7") == true){
							Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);
						}		
					}
        		}
        		break;
           	case 152:
        		if(FlagStatus != 1001 && FlagStatus != 1002  ){
					if(FlagStatus == 1000){
						String retVal = myglobal.status_API;
						myglobal.status_API = "";
						
						if(retVal.equals("1") == true){ 
							// Reply to request 152 from loadServerData: merge the new posts held
							// in myglobal.arrayTalk1.
							saveServerDataToDB();						
						}else if(retVal.equals("-7") == true){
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

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sq_activity_pengyouquan);
    	// ADJUST_RESIZE lets the window shrink above the keyboard, so the bottom send frame stays
    	// visible while typing.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        // reciever opening
      	IntentFilter myIntentFilter = new IntentFilter();
      	// Actions from other screens; MyBroadcastReceiver handles each one to change the in-memory
      	// list. The receiver is unregistered in onDestroy.
      	myIntentFilter.addAction("com.yisheng.new.pengyouquan.item.insert");
      	myIntentFilter.addAction("com.yisheng.remove.pengyouquan.item");
      	myIntentFilter.addAction("com.yisheng.zan.changed.pengyouquan");
      	myIntentFilter.addAction("com.yisheng.new.comment.pengyouquan");
      	myIntentFilter.addAction("com.yisheng.del.pinglun.pengyouquan");
      	myIntentFilter.addAction("com.yisheng.delete.pengyouquan.item");
      	myIntentFilter.addAction("com.yisheng.friend.user.name.changed");
      	myIntentFilter.addAction("com.yisheng.new.huifu.pengyouquan");

      	myReceiver = new MyBroadcastReceiver();
      	registerReceiver(myReceiver, myIntentFilter);
		
		// Must run before takePicture, which passes mSrcFile to the camera as the output location.
		createNewSrcFile();
		
		// Sets up the inherited sampleBucket for the private bucket where user images are kept.
		sampleBucket = new OSSBucket("userbucket");
		sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
		sampleBucket.setBucketACL(AccessControlList.PRIVATE);
		
		// Order matters: initView sets up btnSend and bottom_Frame, which the list listeners use.
		// InitListView creates the adapter that GetLocalData refreshes, and initPopUpView inflates
		// viewPopUp before any row's more-button can open it.
		initView();
		
		initHeader();
		
		// ListView 
		InitListView();
		
		initPopUpView();
		
		// local data recovering
		GetLocalData();
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume so a newly uploaded cover shows up.
		setBackground();
		
		// Flag set here and cleared in onPause, so it holds "1" only while this screen is in the
		// foreground.
		myglobal.saveHistory("isPengyouquanAlived", "1");

		// Old data read
		long maxIdx = getMaxIDFromDB();
		
		// 서버로부터 기다이터를 받아온다.
		loadServerData(String.valueOf(maxIdx));
		
		// Clears the stored unread count and tells listeners the badge changed.
		myglobal.saveHistory("pengyouquan_count", "0");
		Intent intent = new Intent("com.yisheng.sq.badgecount.changed");
		sendBroadcast(intent); 
	}
	
	@Override
    protected void onPause() {
    	super.onPause();

    	myglobal.saveHistory("isPengyouquanAlived", "");
    }
	   
	@Override
    protected void onDestroy() {
		try
		{
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; super.onDestroy runs in both paths so teardown still finishes.
			unregisterReceiver(myReceiver);
			
			super.onDestroy();
		}
		catch(Exception e)
		{
			super.onDestroy();
		}
	}

	private void initHeader(){
		((TextView)findViewById(R.id.tvTitle)).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnBack).setVisibility(View.GONE);
		findViewById(R.id.tvLeftTitle).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.tvLeftTitle)).setText("朋友圈");
		
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		findViewById(R.id.btnOption).setOnClickListener(this);
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.ivOption)).setBackgroundResource(R.drawable.edit_icon);
		
		// A long press opens the editor with longClick "YES" and an empty openType; a normal tap
		// goes through onClick and opens the editor with no extras.
		findViewById(R.id.btnOption).setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {  
				Intent intent = new Intent(SQTabPengyouQuan.this, SQActivityMyShuoBianji.class);
				intent.putExtra("longClick", "YES");  
				intent.putExtra("openType", "");   
				startActivity(intent); 
				return false;
			}
		});
	}
	
	private void initView() {
		
		bottom_Frame = (LinearLayout)findViewById(R.id.bottom_Frame);
		bottom_Frame.setVisibility(View.GONE);
		
		etContent = (ChatEditText)findViewById(R.id.etContent);
		etContent.setHandler(handler);
		
		// Touching the input hides the emoticon panel. Returning false lets the edit box still
		// take focus and show the keyboard.
		etContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chatting_bottom_panel.setVisibility(View.GONE);
				return false;
			}
		});
		
		// Keeps Send disabled while the input is empty, so sendMemo is never called with no text.
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(etContent.getText().length() == 0) // no body
				{
					setSendButtonEnabled(false);
				}else{ 
					setSendButtonEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			 
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		chatting_bottom_panel = (LinearLayout)findViewById(R.id.chatting_bottom_panel);
		emot_pan_layout= (LinearLayout)findViewById(R.id.emot_pan_layout);// 표정보드판
		Button btn = (Button)findViewById(R.id.btnEmoji);
		btn.setOnClickListener(this);
		
		emotAry = myglobal.emoticons;
        // Pane is full screen width and half as tall, for example 1080 by 540 pixels on a
        // 1080-pixel-wide screen.
        MyEmoticonPallete pal = new MyEmoticonPallete(this, emot_pan_layout, myglobal.emoticons);
		pal.setPaneSize(MyGlobal.SCR_WIDTH, MyGlobal.SCR_WIDTH/2);
		pal.initEmoticon();
        
		btnSend = (Button)findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		// Starts disabled because the input starts empty.
		setSendButtonEnabled(false);
	}
	
	private void InitListView() {
		lvList = (PullToRefreshListView)findViewById(R.id.lvList); 
		// BOTH lets pull-down fetch newer server posts and pull-up read older cached posts.
		lvList.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = lvList.getRefreshableView();
		// Any touch on the list closes an open send frame and its keyboard. Returning false leaves
		// scrolling and clicks working.
		actualListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {  
				if(bottom_Frame.getVisibility()==View.VISIBLE)
				{
					hideSendFrame();
				}
				return false;
			}
		});
  
		lvList.setScrollingWhileRefreshingEnabled(true);
        
        // header
        View v = getLayoutInflater().inflate(R.layout.list_my_talk_banner, null);
        
        loMemberTupian = (LinearLayout)v.findViewById(R.id.loMyTupian);
        // Tapping the cover opens the photo source dialog; DLG_TYPE_PHOTO is stored but
        // show_PhotoBox does not check it.
        loMemberTupian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {  
				mDlgState = DLG_TYPE_PHOTO;
				show_PhotoBox("选择", "", "");
			}
		});
        
        ivBG_Tupian = (ImageView)v.findViewById(R.id.ivBG_Tupian);
        
        tvMemberName = (TextView)v.findViewById(R.id.tvMyName);
        String name = "";
        // Shows the phone number when the user name is empty.
        if(myglobal.user.getUserName().equals("") == true){
        	name = myglobal.user.getUserPhone();
        }else{
        	name = myglobal.user.getUserName();
        }
        tvMemberName.setText(name);
        
        v.findViewById(R.id.lytNameArea).setOnClickListener(this);
        
        ImageView ivMemberPhoto = (ImageView)v.findViewById(R.id.ivMyTouxiang);
        // The portrait is loaded from a local file path; any failure leaves the image unset.
        try
        {
        	String url =  myglobal.user.getUserPhoto();
        	imageLoader.displayImage(Uri.fromFile(new File(url)).toString(), ivMemberPhoto, optionsPortrait);
        }
        catch(Exception e)
        {
        }
        
		// Added before setAdapter, so the banner scrolls as the first data row.
		actualListView.addHeaderView(v);
        
        // body
        adapter = new ZhishuoListAdapter(arrayTalkList);
        actualListView.setAdapter(adapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh header and the cover are rows 0 and 1: a post opens its comments
				if (position >= 2 && position - 2 < arrayTalkList.size()) startPinglunActivity(arrayTalkList.get(position - 2));
			}
		});
        
        // add event listener
        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
    			@Override
    			public void	onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    				// Reads the next VIEW_COUNT older posts below maxCrntDBTalkID and appends
    				// them.
    				GetLocalData();
    				
    				// finish the pull refresh
    				MyUtil.postRefreshComplete(lvList);
    			}
    			
    			@Override
    			public void	onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    				
    				// Old data read
    				long maxIdx = getMaxIDFromDB();
    				
    				// Getting data from the server
    				loadServerData(String.valueOf(maxIdx));
    				
    				// finish the pull refresh
    				MyUtil.postRefreshComplete(lvList);
    			}
    		});
	}
	
	private void initPopUpView()
	{
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	viewPopUp = inflater.inflate(R.layout.lyt_popup_left, null);
    	
    	// Both popup entries share onClickLtn; which post they act on comes from
    	// sel_talk_position, set when the popup was opened.
    	viewPopUp.findViewById(R.id.secLike).setOnClickListener(onClickLtn);
    	viewPopUp.findViewById(R.id.secMemo).setOnClickListener(onClickLtn);
	}

	private void	loadServerData(String maxIdx)
	{
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		params.put("talkFriendIdx", maxIdx);
		// Reply arrives as request 152 in the handler, which calls saveServerDataToDB when the
		// reply is "1".
		con.post(mContext, 152, params, handler);
	}
	
	/**
	 * Returns the largest stored talk index for the active user, or 0 when the query gives no
	 * cursor or no rows.
	 */
	private long getMaxIDFromDB() 
	{
		long maxId = 0;			
		String sqlstr = "select max(fd_talkIdx) as id_max from tb_pengyouquan where fd_myIdx='" + myglobal.user.getActiveCount() + "'";
		Cursor cursor = myglobal.dbAdp.execQuery(sqlstr);		
		if(cursor == null || cursor.getCount() == 0) {    
			try{ cursor.close(); }catch(Exception e){}
		} else {
			if(cursor.moveToNext()) { 
				maxId = cursor.getLong(cursor.getColumnIndex("id_max"));
			}
			cursor.close();
		}

		return maxId;						
	}
	
	/**
	 * Reads one page of cached posts for the active user, newest fd_id first, with talk index
	 * below maxCrntDBTalkID. For example, the first call (cursor at 1000000) clears the list, adds
	 * ten posts and leaves the cursor at the last row's index, say 480. The next pull-up then
	 * reads fd_talkIdx < 480. Each post also gets its like state for the current user and its
	 * stored comments.
	 */
	private void	GetLocalData()
	{
		String sqlstr = "select * from tb_pengyouquan where fd_myIdx='" + myglobal.user.getActiveCount() + "' and fd_talkIdx<" + maxCrntDBTalkID + " order by fd_id DESC limit " + String.valueOf(VIEW_COUNT);
		Cursor cursor = myglobal.dbAdp.execQuery(sqlstr);		
		if(cursor == null || cursor.getCount() == 0) {  
			
		} else {
			// Only the first load replaces the list; later pages append.
			if(maxCrntDBTalkID == 1000000) arrayTalkList.clear();   //tmp arraytalk memory clear
			
			while(cursor.moveToNext()) { 
				TalkItem item = new TalkItem();
				item.setPropertyWithSQL(cursor);
				item.setIsPraise(myglobal.user.getActiveCount());
				
				ArrayList<ItemPYQComment> tmp = getCommentList(item.getTalkIdx());
				if(tmp != null){
					item.arrayComment.addAll(tmp);
				}
				
				arrayTalkList.add(item); 
				// Advances the paging cursor to this row, so the last row read sets where the next
				// page starts.
				maxCrntDBTalkID = Integer.valueOf(item.getTalkIdx());
			}
			cursor.close(); 
			
			if(adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
			// Early return skips the cleanup below, which serves the no-rows case.
			return;
		}
		
		try{ cursor.close(); }catch(Exception e){}
		
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the stored comments of one post in insertion order (fd_id ascending), or null when
	 * there are none; GetLocalData checks for null before adding them.
	 */
	private ArrayList<ItemPYQComment> getCommentList(String talkIdx) {
		String sqlstr = "SELECT * FROM tb_pengyouquan_comment WHERE fd_talkIdx='" + talkIdx + "' AND fd_myIdx='" + myglobal.user.getActiveCount() + "' ORDER BY fd_id ASC";
		Cursor cursor = myglobal.dbAdp.execQuery(sqlstr);		
		if(cursor == null || cursor.getCount() == 0) { 
			
		} else { 
			ArrayList<ItemPYQComment> tmp = new ArrayList<ItemPYQComment>();
			
			while(cursor.moveToNext()) { 
				ItemPYQComment item = new ItemPYQComment();
				item.setPropertyWithSQL(cursor);
				
				tmp.add(ItemPYQComment.copyData(item));
			}
			cursor.close(); 
			
			return tmp;
		}
		
		try{ cursor.close(); }catch(Exception e){}
		return null;
	}
	
	/**
	 * Posts the text against the selected post. For a reply it also sends the selected comment's
	 * index and author as parent. If comment_type is neither value, no request is sent.
	 */
	private void sendMemo(String content)
	{
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		params.put("talkFriendIdx", arrayTalkList.get(sel_talk_position).talkIdx);
		params.put("commContent", content);
		
		if(comment_type == TYPE_COMMENT){
			con.post(mContext, 125, params, handler);
		}else if(comment_type == TYPE_REPLY){
			params.put("parentIdx", arrayTalkList.get(sel_talk_position).arrayComment.get(sel_comm_position).getCommIdx());
			params.put("parentUserIdx", arrayTalkList.get(sel_talk_position).arrayComment.get(sel_comm_position).getUserIdx());
			con.post(mContext, 126, params, handler);
		}
	}
	
	/**
	 * Merges the posts in myglobal.arrayTalk1 into the feed and the database, then empties that
	 * shared list. Each post is inserted at index 0, so the last entry ends on top: [A, B, C]
	 * gives C, B, A ahead of the older posts. Each post's comments are stored under its talk
	 * index.
	 */
	private void saveServerDataToDB()
	{			
		if(myglobal.arrayTalk1 == null) return;			
		int i = 0;
		
		if(myglobal.arrayTalk1.size() > 0) {
			// db save
			for(i = 0 ; i < myglobal.arrayTalk1.size(); i++){
				myglobal.arrayTalk1.get(i).setIsPraise(myglobal.user.getActiveCount());
				arrayTalkList.add(0, myglobal.arrayTalk1.get(i));
				
				int tmpTalkID = Integer.valueOf(myglobal.arrayTalk1.get(i).getTalkIdx());
				// Keeps the paging cursor at the smallest index seen, so a later pull-up does not
				// reread these posts from the database.
				maxCrntDBTalkID = maxCrntDBTalkID > tmpTalkID ? tmpTalkID : maxCrntDBTalkID;
				
				String sqlstr = myglobal.arrayTalk1.get(i).getInsertItemSQL(myglobal.user.getActiveCount()); 
				myglobal.dbAdp.execRawQuery(sqlstr);
				
				// save comments
				if(myglobal.arrayTalk1.get(i).arrayComment != null){
					for(int j = 0 ; j < myglobal.arrayTalk1.get(i).arrayComment.size() ; j++){
						String sqlstr1 = myglobal.arrayTalk1.get(i).arrayComment.get(j).getInsertItemSQL(myglobal.user.getActiveCount(), String.valueOf(tmpTalkID));
						myglobal.dbAdp.execRawQuery(sqlstr1);
					}
				}
			}
		
			adapter.notifyDataSetChanged();
			myglobal.arrayTalk1.clear();
		} 
	}
	
	/**
	 * Builds the comment just sent from memoContent, the current time and myglobal.commIdx, with
	 * parent "0" so getView draws it as top-level. It stores the comment under the selected post
	 * and appends a copy to that post's list.
	 */
	private void	setNewMemo()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		ItemPYQComment tmp = new ItemPYQComment();
		tmp.setCommContent(memoContent);
		tmp.setCommIdx(myglobal.commIdx);
		tmp.setCommTime(sdf.format(new Date()));
		tmp.setParentIdx("0");
		tmp.setParentUserIdx("");
		tmp.setParentUserName("");
		tmp.setUserIdx(myglobal.user.getActiveCount());
		tmp.setUserName(myglobal.user.getUserName().equals("") ? myglobal.user.getUserPhone() : myglobal.user.getUserName());
		
		// db에 보관
		String sqlStr = tmp.getInsertItemSQL(myglobal.user.getActiveCount(), arrayTalkList.get(sel_talk_position).getTalkIdx());
		myglobal.dbAdp.execRawQuery(sqlStr);
		
		arrayTalkList.get(sel_talk_position).arrayComment.add(ItemPYQComment.copyData(tmp));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Like setNewMemo, but copies the selected comment's index, author id and author name as
	 * parent, so getView draws it as "name回复parent:text".
	 */
	private void	setNewReply()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		ItemPYQComment tmp = new ItemPYQComment();
		tmp.setCommContent(memoContent);
		tmp.setCommIdx(myglobal.commIdx);
		tmp.setCommTime(sdf.format(new Date()));
		tmp.setParentIdx(arrayTalkList.get(sel_talk_position).arrayComment.get(sel_comm_position).getCommIdx());
		tmp.setParentUserIdx(arrayTalkList.get(sel_talk_position).arrayComment.get(sel_comm_position).getUserIdx());
		tmp.setParentUserName(arrayTalkList.get(sel_talk_position).arrayComment.get(sel_comm_position).getUserName());
		tmp.setUserIdx(myglobal.user.getActiveCount());
		tmp.setUserName(myglobal.user.getUserName().equals("") ? myglobal.user.getUserPhone() : myglobal.user.getUserName());
		
		// db에 보관
		String sqlStr = tmp.getInsertItemSQL(myglobal.user.getActiveCount(), arrayTalkList.get(sel_talk_position).getTalkIdx());
		myglobal.dbAdp.execRawQuery(sqlStr);
		
		arrayTalkList.get(sel_talk_position).arrayComment.add(ItemPYQComment.copyData(tmp));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Removes the selected post and all its comments for the active user from both tables, then
	 * from the list. sel_talk_position must still point at the post from the delete dialog.
	 */
	private void	deleteSelectedArray()
	{	
		// db
		myglobal.dbAdp.execRawQuery("DELETE FROM tb_pengyouquan WHERE fd_myIdx='" + myglobal.user.getActiveCount() + "' and fd_talkIdx=" + arrayTalkList.get(sel_talk_position).getTalkIdx());
		myglobal.dbAdp.execRawQuery("DELETE FROM tb_pengyouquan_comment WHERE fd_myIdx='" + myglobal.user.getActiveCount() + "' and fd_talkIdx='" + arrayTalkList.get(sel_talk_position).getTalkIdx() + "'");
				
		// arrayList
		arrayTalkList.remove(sel_talk_position);   
		adapter.notifyDataSetChanged();  //list refresh
	}

	/**
	 * Cover path is grouped by user id divided by 1000: user 12345 gives
	 * group12/user12345/background.png. The ts query holds the current time, so every call asks
	 * for a different URL and a cached copy under the old URL is not reused.
	 */
	private void	setBackground()
	{
		int myID = Integer.valueOf(myglobal.user.getActiveCount());
		int myGroupID = myID / 1000;
				
		String aliyunPath = MyBaseActivity.ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(myGroupID) + "/user" + myglobal.user.getActiveCount() + "/background.png" + "@200h";
		String rndTime = "?ts=" + System.currentTimeMillis();
		imageLoader.displayImage(aliyunPath + rndTime, ivBG_Tupian, optionsBanner);
	}
	
	private void setSendButtonEnabled(boolean enabled){
		if(enabled)
		{
			btnSend.setEnabled(true);
			btnSend.setTextColor(Color.BLACK);
		}
		else
		{ 
			btnSend.setEnabled(false);
			btnSend.setTextColor(Color.GRAY);
		}
	}
	
	/**
	 * Opens the input bar with the emoticon panel hidden. The keyboard request is delayed 200 ms
	 * so the bar is visible and focused first; showSoftInput can be ignored for a view that does
	 * not have focus yet.
	 */
	private void showSendFrame()
	{
		chatting_bottom_panel.setVisibility(View.GONE);
	    bottom_Frame.setVisibility( View.VISIBLE); 
		etContent.requestFocus();
	    etContent.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            keyboard.showSoftInput(etContent, 0);
	        }
	    }, 200);
	}

	/**
	 * Hides the keyboard for whichever view has focus before hiding the bar, so it does not stay
	 * open over the list.
	 */
	private void hideSendFrame()
	{					
		if(this.getCurrentFocus()!=null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}  
		
		etContent.clearFocus();
	    bottom_Frame.setVisibility( View.GONE); 
	}
	
	/**
	 * Posted so setSelection runs after the layout changes from showSendFrame. The id is a list
	 * position, which counts the header rows.
	 */
	private void	scrollMyListViewToBottomBySelectId(final int id) {
		actualListView.post(new Runnable() {
	    	@Override
	    	public void run() {
	    		actualListView.setSelection(id);
	    	}
		});
	}

	private void startPinglunActivity(TalkItem item){
		Intent it = new Intent(this, SQActivityShuoPinglun.class);
		it.putExtra("talkIdx", item.talkIdx);
		startActivity(it);
	}
	
	/**
	 * Does not change the list itself: it broadcasts the deleted comment's talk and comment index,
	 * and this activity's receiver removes the comment from the list and from
	 * tb_pengyouquan_comment.
	 */
	private void	deletePinlun()
	{
		Intent intent = new Intent("com.yisheng.del.pinglun.pengyouquan");
		intent.putExtra("sel_talkIdx", arrayTalkList.get(sel_talk_position).getTalkIdx());
		intent.putExtra("commIdx", arrayTalkList.get(sel_talk_position).arrayComment.get(sel_comm_position).getCommIdx());
		sendBroadcast(intent);
	}
				
	/**
	 * posStr is "postPosition,imageIndex" as set on the image views in getView; "2,4" opens all
	 * images of post 2 in the gallery with the fifth selected. A bad string or index is caught and
	 * logged.
	 */
	private void	startImageActivity(String posStr)
	{
		
		try{
			String[] posList = posStr.split(",");
			int position = Integer.parseInt(posList[0]);  // group position
			int posId = Integer.parseInt(posList[1]); // image index
			
			if(position == -1 || posId == -1){
				return;
			}
			
			ArrayList<FileInfo> arrFileInfos = new ArrayList<FileInfo>();
			arrFileInfos.clear();

			for(int i=0 ; i<arrayTalkList.get(position).arrayImage.size() ; i++) 
			{
				FileInfo info = new FileInfo();
				info.fileUrl = arrayTalkList.get(position).arrayImage.get(i);
				arrFileInfos.add(info);
			} 
			
			Intent it = new Intent(mContext, ActivityGallery.class);
			it.putParcelableArrayListExtra("files", arrFileInfos);
			it.putExtra("select", String.valueOf(posId));
			it.putExtra("type", "URL");
			startActivity(it);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The index comes from the portrait's position tag; an empty name is shown as a fixed
	 * placeholder.
	 */
	private void startFriendShuoActivity(int id){
		TalkItem item = arrayTalkList.get(id);
		
		Intent it = new Intent(this, SQActivityIndividualShuo.class);
		it.putExtra("memberIdx", item.getPersonIdx());
		it.putExtra("memberName", item.personName.equals("") ? "未确定" : item.personName);
		startActivity(it);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		
		case R.id.lobtn_Camera:
			// The dialog is dismissed before starting the camera or gallery; the result comes back
			// through onActivityResult.
			dlgBox.dismiss();
			takePicture();
			break;
			
		case R.id.lobtn_Image:
			dlgBox.dismiss();
			openGallery();
			break;
			
		case R.id.btnOption :
				Intent intent = new Intent(this, SQActivityMyShuoBianji.class);  // 자기의 说 작성하기
				startActivity(intent);
			break;    
		
		case R.id.btnEmoji:
			// Swaps the keyboard for the emoticon panel.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			chatting_bottom_panel.setVisibility(View.VISIBLE);
			emot_pan_layout.setVisibility(View.VISIBLE);
			break;
			
		case R.id.btnSend:
			
				// The busy flag blocks a second send until the handler clears it on the next
				// response. The text is read twice, once for the request and once into
				// memoContent, before the box is cleared, because the reply handler builds the
				// local comment from memoContent.
				if(getThread_flag() == false){
					setThread_flag(true);
					chatting_bottom_panel.setVisibility(View.GONE);
				
					sendMemo(etContent.getText().toString());
					memoContent = etContent.getText().toString();
					etContent.setText("");
					hideSendFrame();
				}else{
					return;
				}
			break;
			 
			//popup                                      
		case R.id.btn_confirm_ok:
			dlgBox.dismiss();         

			// Confirm acts on whichever delete opened the dialog; a photo dialog state does
			// nothing here.
			if(mDlgState == DLG_TYPE_LUNTI_DELETE)
			{
				deleteMyTalk();
			}
			else if(mDlgState == DLG_TYPE_COMMENT_DELETE)
			{
				deleteMyComment();
			}
			break;
		case R.id.btn_confirm_no:
			dlgBox.dismiss();
			break;
			
		case R.id.lytNameArea:  // 个人的 说页 열기
			Intent it = new Intent(this, SQActivityIndividualShuo.class);
			it.putExtra("memberIdx", this.myglobal.user.getActiveCount());
			it.putExtra("memberName", myglobal.user.getUserName().equals("") ? myglobal.user.getUserPhone() : myglobal.user.getUserName());
			startActivity(it);
			break;
		}
		
		// Views with a tag edit the input after the switch. A tag of "emdt" removes the last
		// emoticon code or character through SetBackText and re-renders the rest with GetSendText.
		// Any other tag is rendered and appended, and the cursor is put at the end.
		if(v.getTag()!=null)
		{
			String tagText = v.getTag().toString(); 
			String sourceText = etContent.getText().toString();
			
			if(tagText.equals("emdt") == true){				
				if (sourceText.length() > 0)
				{
					tagText = SetBackText(sourceText);
					SpannableStringBuilder sb= myglobal.GetSendText(mContext, tagText);
					etContent.setText(sb);
					etContent.setSelection(sb.length());
				}
			}else{  
				SpannableStringBuilder sb = myglobal.GetSendText(mContext, tagText);					
				etContent.append(sb);
				etContent.setSelection(sourceText.length() + sb.length());
			}
		}	 
	}
	
	/**
	 * Request 127 for the selected post; on "1" the handler calls deleteSelectedArray.
	 */
	private void deleteMyTalk()
	{
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		params.put("talkFriendIdx", arrayTalkList.get(sel_talk_position).getTalkIdx());
		con.post(mContext, 127, params, handler);
	}
	
	/**
	 * Request 128 for the selected comment; on "1" the handler calls deletePinlun.
	 */
	private void deleteMyComment()
	{
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		params.put("talkFriendIdx", arrayTalkList.get(sel_talk_position).getTalkIdx());
		params.put("commIdx", arrayTalkList.get(sel_talk_position).arrayComment.get(sel_comm_position).getCommIdx());
		con.post(mContext, 128, params, handler);
	}
	
	/**
	 * Renders each post row. getCount and getItem use the list given to the constructor, which is
	 * arrayTalkList, the same list getView reads. Recycled rows keep their holder in the view tag.
	 * Click listeners read the row position from view tags, so they find the right post after
	 * recycling.
	 */
	public class ZhishuoListAdapter extends BaseAdapter
	{
		private ArrayList<?> arrListItem = null;
		
		public ZhishuoListAdapter(ArrayList<?> arrItem) {
			arrListItem = arrItem;
		}

		@Override
		public int getCount() { return arrListItem.size(); }

		@Override
		public Object getItem(int position) { return arrListItem.get(position); }

		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			TalkViewHolder viewHolder;
			// Each image row is 75 dp narrower than the screen and a third of the screen less 90
			// dp tall. For example, with 90 dp as 270 px and 75 dp as 225 px on a 1080 px screen,
			// rows are 855 by 270.
			int imgHeight = (MyGlobal.SCR_WIDTH - MyUtil.convertDipToPixels(mContext, 90)) / 3;
			int imgWidth = MyGlobal.SCR_WIDTH - MyUtil.convertDipToPixels(mContext, 75);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgHeight);
			
			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_talk_common, null);
				
				viewHolder = new TalkViewHolder();
        		viewHolder.iv_memberPhoto = (ImageView)v.findViewById(R.id.iv_memberPhoto);
        		viewHolder.tv_userName = (TextView) v.findViewById(R.id.tv_userName);
        		viewHolder.tv_content = (TextView) v.findViewById(R.id.tv_content);
        		viewHolder.li_business_frame = (LinearLayout) v.findViewById(R.id.li_business_frame);
        		viewHolder.iv_businessPhoto = (ImageView)v.findViewById(R.id.iv_businessPhoto);
        		viewHolder.tv_businessContent = (TextView) v.findViewById(R.id.tv_businessContent);
        		viewHolder.li_image_frame = (LinearLayout) v.findViewById(R.id.li_image_frame);
        		viewHolder.tv_time = (TextView) v.findViewById(R.id.tv_time);
        		viewHolder.tv_delete = (TextView) v.findViewById(R.id.tv_delete);
        		viewHolder.iv_More = (ImageView)v.findViewById(R.id.iv_More);
        		viewHolder.li_memo_frame = (LinearLayout)v.findViewById(R.id.li_memo_frame);
        		viewHolder.hzList = (HorizontalScrollView)v.findViewById(R.id.hzList);
        		viewHolder.lytZan = (LinearLayout)v.findViewById(R.id.lytZan);
        		viewHolder.lytComment = (LinearLayout)v.findViewById(R.id.lytComment);
        		viewHolder.lytLineZanCom = (LinearLayout)v.findViewById(R.id.lytLineZanCom);
        		
				v.setTag(viewHolder);
			}else{
				viewHolder = (TalkViewHolder)v.getTag();
			}

			// ListView에 표시할 항목들
			TalkItem item = arrayTalkList.get(position);
			if(item != null) {
				String name = "";
				if(item.personName.equals("") == true){
					name = "未确定";
				}else{
					name = item.personName;
				}
				
				viewHolder.tv_userName.setText(name);
				
				try
				{
					int ID = Integer.valueOf(item.getPersonIdx());
					int GroupID = ID / 1000;
					
					String url = MyBaseActivity.ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID) + "/user" + ID + "/photo.png";
					url += myglobal.timeUserString;
					imageLoader.displayImage(url, viewHolder.iv_memberPhoto, optionsPortrait);
				}
				catch(Exception e)
				{
				}
        		
				viewHolder.iv_memberPhoto.setTag(Integer.toString(position));
				viewHolder.iv_memberPhoto.setOnClickListener(new View.OnClickListener() {
	    			
					@Override
					public void onClick(View v) {
	    				int posId = MyUtil.getIntFromString((String)v.getTag());
	    				startFriendShuoActivity(posId);
	    			}
				});
				
				// "0" : text with images, "1" and "2" : shared link
				if(item.talkType.equals("0")) {
					
					viewHolder.tv_content.setText(item.talkContent);
					viewHolder.li_business_frame.setVisibility(View.GONE);
					
					viewHolder.li_image_frame.setVisibility(View.VISIBLE);
					// The frame is cleared first because a recycled row still holds the previous
					// post's image rows.
					viewHolder.li_image_frame.removeAllViews();
					
					if(item.arrayImage != null & item.arrayImage.size() > 0)
					{
						// Three images per row: 7 images give ceil(7 / 3.) = 3 rows. The last row
						// has index 6 only, and its second and third slots are hidden.
						int listCount = (int) Math.ceil(item.arrayImage.size() / 3.);
						
						for(int i = 0 ; i < listCount ; i++){
							LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				            View imageListView = vi.inflate(R.layout.list_talk_images, null);
				            LinearLayout midbody = (LinearLayout) imageListView.findViewById(R.id.secMiddleBody);
				            midbody.setLayoutParams(params);
				            viewHolder.li_image_frame.addView(imageListView);
				            
				            ImageView ivTalkImg0 = (ImageView)imageListView.findViewById(R.id.ivTalkImg0);
				            if(i*3 >= item.arrayImage.size()){
				            	ivTalkImg0.setVisibility(View.GONE);
				            }else{
				            	ivTalkImg0.setVisibility(View.VISIBLE);
				            	ivTalkImg0.setTag(Integer.toString(position) + "," + Integer.toString(i*3));
				            	ivTalkImg0.setOnClickListener(new View.OnClickListener() {
			            			@Override
			            			public void onClick(View v) {
			            				String posIdStr = (String)v.getTag();
			            				startImageActivity(posIdStr);
			            			}
			            		});
				            	
				            	String url = item.arrayImage.get(i*3);
				            	imageLoader.displayImage(url, ivTalkImg0, optionsNone1);
				            }
				            
				            ImageView ivTalkImg1 = (ImageView)imageListView.findViewById(R.id.ivTalkImg1);
				            if(i*3+1 >= item.arrayImage.size()){
				            	ivTalkImg1.setVisibility(View.GONE);
				            }else{
				            	ivTalkImg1.setVisibility(View.VISIBLE);
				            	ivTalkImg1.setTag(Integer.toString(position) + "," + Integer.toString(i*3 + 1));
				            	ivTalkImg1.setOnClickListener(new View.OnClickListener() {
			            			@Override
			            			public void onClick(View v) {
			            				String posIdStr = (String)v.getTag();
			            				startImageActivity(posIdStr);
			            			}
			            		});
				            	
			            		String url = item.arrayImage.get(i*3 + 1);
				            	imageLoader.displayImage(url, ivTalkImg1, optionsNone1);
				            }
				            
				            ImageView ivTalkImg2 = (ImageView)imageListView.findViewById(R.id.ivTalkImg2);
				            if(i*3+2 >= item.arrayImage.size()){
				            	ivTalkImg2.setVisibility(View.GONE);
				            }else{
				            	ivTalkImg2.setVisibility(View.VISIBLE);
				            	ivTalkImg2.setTag(Integer.toString(position) + "," + Integer.toString(i*3 + 2));
				            	ivTalkImg2.setOnClickListener(new View.OnClickListener() {
			            			@Override
			            			public void onClick(View v) {
			            				String posIdStr = (String)v.getTag();
			            				startImageActivity(posIdStr);
			            			}
			            		});
				            	
				            	String url = item.arrayImage.get(i*3 + 2);
				            	imageLoader.displayImage(url, ivTalkImg2, optionsNone1);
				            }
						}
					} 
					
				} else if(item.talkType.equals("1") || item.talkType.equals("2")) {
					if(item.talkType.equals("1")){
						viewHolder.tv_content.setText("发送给好友了一个链接");
					}else if(item.talkType.equals("2")){
						viewHolder.tv_content.setText("分享到职友圈了一个链接");
					}
					
					// The delete link is hidden here, but the owner check below runs afterward and
					// can show it again.
					viewHolder.tv_delete.setVisibility(View.GONE);
					viewHolder.li_business_frame.setVisibility(View.VISIBLE);
					viewHolder.li_business_frame.setTag(Integer.toString(position));
					// Opens the web view for the link post with the post's other field as
					// doctorIdx.
					viewHolder.li_business_frame.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sel_talk_position = MyUtil.getIntFromString((String)v.getTag());
							Intent intent = new Intent(SQTabPengyouQuan.this, SQActivityWebBrowser.class);  //이동할 activity
							intent.putExtra("openType", "DOCTOR_INTRO");
							intent.putExtra("doctorIdx", arrayTalkList.get(sel_talk_position).other);
							startActivity(intent);
						}
					});
					
					viewHolder.li_image_frame.setVisibility(View.GONE);
					viewHolder.tv_businessContent.setText(item.talkContent);
					
					String url = item.talkSpecStr + myglobal.timeDoctorString;
					imageLoader.displayImage(url, viewHolder.iv_businessPhoto, optionsPortrait);
				}
				
				// Only the author of a post gets the delete link. Its tag carries the position for
				// the confirm dialog.
				if(item.getPersonIdx().equals(myglobal.user.getActiveCount()) == true){
					viewHolder.tv_delete.setVisibility(View.VISIBLE);
					viewHolder.tv_delete.setTag(Integer.toString(position));
					viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							sel_talk_position = MyUtil.getIntFromString((String)v.getTag());
							mDlgState = DLG_TYPE_LUNTI_DELETE;
							show_DialogBox("提示", "确定删除吗？", ""); 
						}
					});
				}else{
					viewHolder.tv_delete.setVisibility(View.GONE);
				}
				
				String d_str = MyUtil.setDateStyleDH(item.talkRegTime);
				viewHolder.tv_time.setText(d_str);
				
				// The "function" prefix lets onClickLtn tell the more-button from the popup
				// entries; it parses the position after the prefix.
				viewHolder.iv_More.setTag("function" + Integer.toString(position));
				viewHolder.iv_More.setOnClickListener(onClickLtn);
				
				// Everything in the like and comment area is reset and emptied first, because a
				// recycled row may hold another post's views.
				viewHolder.li_memo_frame.setVisibility(View.GONE);
				viewHolder.lytLineZanCom.setVisibility(View.GONE);
				viewHolder.hzList.setVisibility(View.GONE);
				viewHolder.lytZan.removeAllViews();
				viewHolder.lytZan.setVisibility(View.GONE);
				viewHolder.lytComment.removeAllViews();
				viewHolder.lytComment.setVisibility(View.GONE);
				
				if(item.arrayPraise.size() > 0 || item.arrayComment.size() > 0){
					viewHolder.li_memo_frame.setVisibility(View.VISIBLE);
					
					if(item.arrayPraise.size() > 0){
						viewHolder.hzList.setVisibility(View.VISIBLE);
						viewHolder.lytZan.setVisibility(View.VISIBLE);
						
						LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						// The first cell shows the like icon, followed by one portrait per liking
						// user id, built with the same group path as the post avatar.
						View imageListView = vi.inflate(R.layout.list_pyq_photo, null);
						viewHolder.lytZan.addView(imageListView);
						ImageView ivPhoto = (ImageView)imageListView.findViewById(R.id.ivPhoto);
						ivPhoto.setImageResource(R.drawable.icon_zan);
						
						for(int k = 0 ; k < item.arrayPraise.size() ; k++){
							int ID = Integer.valueOf(item.arrayPraise.get(k));
							int GroupID = ID / 1000;
							
							String url = MyBaseActivity.ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID) + "/user" + ID + "/photo.png";
							
							imageListView = vi.inflate(R.layout.list_pyq_photo, null);
							viewHolder.lytZan.addView(imageListView);
							
							ivPhoto = (ImageView)imageListView.findViewById(R.id.ivPhoto);
							imageLoader.displayImage(url, ivPhoto, optionsPortrait);
						}
					}
					
					if(item.arrayComment.size() > 0){
						// The divider shows only when both likes and comments are present.
						if(item.arrayPraise.size() > 0){
							viewHolder.lytLineZanCom.setVisibility(View.VISIBLE);
						}else{
							viewHolder.lytLineZanCom.setVisibility(View.GONE);
						}
						
						viewHolder.lytComment.setVisibility(View.VISIBLE);
						
						for(int h = 0; h < item.arrayComment.size(); h++){
							LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View commView = vi.inflate(R.layout.list_pyq_comment, null);
							viewHolder.lytComment.addView(commView);
							
							TextView tvComm = (TextView)commView.findViewById(R.id.tvComment);
							String name1 = item.arrayComment.get(h).getUserName();
							
							// Parent "0" or "" means a top-level comment drawn as "name:text";
							// otherwise "name回复parent:text". The author name is coloured, and in
							// replies the parent name too. For a two-letter name, the parent span
							// starts at 2 + 2 = 4.
							if(item.arrayComment.get(h).getParentIdx().equals("0") || item.arrayComment.get(h).getParentIdx().equals("")){
								SpannableStringBuilder content = myglobal.GetSendText(mContext, name1 + ":" + item.arrayComment.get(h).getCommContent());								
								content.setSpan(new ForegroundColorSpan(Color.parseColor("#1c939e")), 0, name1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								tvComm.setText(content);
							}else {
								String name11 = item.arrayComment.get(h).getParentUserName();
								SpannableStringBuilder content = myglobal.GetSendText(mContext, name1 + "回复" + name11 + ":" + item.arrayComment.get(h).getCommContent());								
								content.setSpan(new ForegroundColorSpan(Color.parseColor("#1c939e")), 0, name1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								
								int len = new StringBuilder(name1).append("回复").toString().length();
								content.setSpan(new ForegroundColorSpan(Color.parseColor("#1c939e")), len, len + name11.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								tvComm.setText(content);
							}
							
					// The comment index is copied to a final local so the listener keeps it.
					// Tapping one's own comment asks to delete it; tapping someone else's opens
					// the input as a reply to it.
					final int hh = h;
					commView.findViewById(R.id.lytCommentClick).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							if(item.arrayComment.get(hh).getUserIdx().equals(myglobal.user.getActiveCount())){
								sel_talk_position = position;
								sel_comm_position = hh;
								mDlgState = DLG_TYPE_COMMENT_DELETE;
								show_DialogBox("提示", "确定删除吗？", "");
							}else{
								comment_type = TYPE_REPLY;
								
								sel_talk_position = position;
								sel_comm_position = hh;
								showSendFrame();
								scrollMyListViewToBottomBySelectId(sel_talk_position);
							}
						}
					});
				}
			}
		}
			}
			return v;
		}
	}
	
	/**
	 * Holds a row's looked-up child views so a recycled row skips findViewById.
	 */
	public class TalkViewHolder {
		ImageView iv_memberPhoto, iv_businessPhoto, iv_More;
		TextView tv_userName, tv_content, tv_businessContent, tv_time, tv_delete;
		LinearLayout li_image_frame, li_business_frame, li_memo_frame, lytZan, lytComment, lytLineZanCom;
		HorizontalScrollView hzList;
	}

	/**
	 * Applies changes broadcast by other screens, or by this one through deletePinlun, to
	 * arrayTalkList and the local tables. Each action is matched to its handling by comparing the
	 * intent action.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if(intent==null || intent.getAction()==null) return;
						
			if(intent.getAction().equals("com.yisheng.new.pengyouquan.item.insert")== true) {
				// Stores each new post, gives a toast and vibration for posts by other users, and
				// puts the whole batch at the top. The pattern waits 0 ms, vibrates 200 ms, pauses
				// 300 ms and vibrates 500 ms; -1 means no repeat.
				if(myglobal.arrayTalk1.size() > 0)
				{
					for(int i = 0; i < myglobal.arrayTalk1.size(); i++)
					{
						String sqlStr = myglobal.arrayTalk1.get(i).getInsertItemSQL(myglobal.user.getActiveCount());
						myglobal.dbAdp.execRawQuery(sqlStr);
					
						if(myglobal.arrayTalk1.get(i).getPersonIdx().equals(myglobal.user.getActiveCount()) == false)
						{
							Toast.makeText(mContext, "好友的新一个说到了", Toast.LENGTH_SHORT).show();
							
							Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							final long[] Vibrate = { 0, 200, 300, 500 };
							vibe.vibrate(Vibrate, -1);
						}
					}
			
					arrayTalkList.addAll(0, myglobal.arrayTalk1);
					adapter.notifyDataSetChanged();
				}
			} else if(intent.getAction().equals("com.yisheng.remove.pengyouquan.item")== true) {
				String sel_talkIdx = intent.getStringExtra("sel_talkIdx");
				
				if(sel_talkIdx != null) {
					// sqlEscapeString quotes the value, so the received index goes into the
					// statement as a quoted literal.
					myglobal.dbAdp.execRawQuery("DELETE FROM tb_pengyouquan WHERE fd_myIdx='" + myglobal.user.getActiveCount() + "' and fd_talkIdx=" + DatabaseUtils.sqlEscapeString(sel_talkIdx));
					myglobal.dbAdp.execRawQuery("DELETE FROM tb_pengyouquan_comment WHERE fd_myIdx='" + myglobal.user.getActiveCount() + "' and fd_talkIdx=" + DatabaseUtils.sqlEscapeString(sel_talkIdx));
				}
						
				for(int i = 0 ; i < arrayTalkList.size() ; i++) {						
					if(arrayTalkList.get(i).getTalkIdx().equals(sel_talkIdx) == true) {
						arrayTalkList.remove(i);
						adapter.notifyDataSetChanged();
					}
				}
			} else if(intent.getAction().equals("com.yisheng.delete.pengyouquan.item")== true) {
				String talkFriendIdx = intent.getStringExtra("talkFriendIdx");
				if(talkFriendIdx != null) {
					myglobal.dbAdp.execRawQuery("DELETE FROM tb_pengyouquan WHERE fd_myIdx='" + myglobal.user.getActiveCount() + "' and fd_talkIdx=" + DatabaseUtils.sqlEscapeString(talkFriendIdx));
				}
				
				for(int i = 0 ; i < arrayTalkList.size() ; i++) {						
					if(arrayTalkList.get(i).getTalkIdx().equals(talkFriendIdx) == true) {
						arrayTalkList.remove(i);
						adapter.notifyDataSetChanged();  //listview update
					}
				}
			} else if(intent.getAction().equals("com.yisheng.new.huifu.pengyouquan") == true) {  // 다른 사람이 리플을 달았을때
				String talkID = intent.getStringExtra("talkFriendIdx");				

				// The new reply itself comes from myglobal.tmpPYQItem; only the first post with a
				// matching index gets a copy.
				if(talkID == null || talkID.equals("") == true) return;
				if(myglobal.tmpPYQItem == null) return;
						
				for(int i = 0 ; i < arrayTalkList.size() ; i++) 
				{						
					if(arrayTalkList.get(i).getTalkIdx().equals(talkID) == true) 
					{
						ItemPYQComment tmp = ItemPYQComment.copyData(myglobal.tmpPYQItem);
						
						arrayTalkList.get(i).arrayComment.add(tmp);
						adapter.notifyDataSetChanged(); 
						break; 
					}
				}						
			} else if(intent.getAction().equals("com.yisheng.zan.changed.pengyouquan")== true){
				// like state changed
				String sel_talkIdx = intent.getStringExtra("talkFriendIdx");
				String isRating = intent.getStringExtra("flag");
				String userID = intent.getStringExtra("userIdx");
				
				if(userID == null || userID.equals("") == true) return;
				if(sel_talkIdx == null || sel_talkIdx.equals("") == true) return;
				if(isRating == null || isRating.equals("") == true) return;
									
				// Flag "1" adds the user to the post's likes and any other value removes them. The
				// liked flag changes only when that user is the current one.
				if(isRating.equals("1")){
					for(int i = 0 ; i < arrayTalkList.size() ; i++){						
						if(arrayTalkList.get(i).getTalkIdx().equals(sel_talkIdx) == true){
							arrayTalkList.get(i).setIZan(userID);
							
							if(userID.equals(myglobal.user.getActiveCount()) == true){
								arrayTalkList.get(i).setZanState(true);
							}
						}
					}
				}else{
					for(int i = 0 ; i < arrayTalkList.size() ; i++){		
						if(arrayTalkList.get(i).getTalkIdx().equals(sel_talkIdx) == true){
							arrayTalkList.get(i).removeIZan(userID);
							if(userID.equals(myglobal.user.getActiveCount()) == true){
								arrayTalkList.get(i).setZanState(false);
							}
						}
					}
				}
								
				adapter.notifyDataSetChanged(); 
			}else if(intent.getAction().equals("com.yisheng.new.comment.pengyouquan")==true){
				String sel_talkIdx = intent.getStringExtra("talkFriendIdx");
				String content = intent.getStringExtra("content");
				String comUserName = intent.getStringExtra("name");
				String comIdx = intent.getStringExtra("commIdx");
				String comUserIdx = intent.getStringExtra("userIdx");
				
				// All five extras are required; the comment is built as top-level with the local
				// time and added to the first matching post.
				if(sel_talkIdx == null || content == null || comUserName == null || comIdx == null || comUserIdx == null) return;
												
				for(int i = 0 ; i < arrayTalkList.size() ; i++) 
				{						
					if(arrayTalkList.get(i).getTalkIdx().equals(sel_talkIdx) == true) 
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						
						ItemPYQComment tmp = new ItemPYQComment();
						tmp.setCommContent(content);
						tmp.setCommIdx(comIdx);
						tmp.setCommTime(sdf.format(new Date()));
						tmp.setParentIdx("0");
						tmp.setParentUserIdx("");
						tmp.setParentUserName("");
						tmp.setUserIdx(comUserIdx);
						tmp.setUserName(comUserName);
						
						arrayTalkList.get(i).arrayComment.add(ItemPYQComment.copyData(tmp));
						adapter.notifyDataSetChanged();
						break; 
					}
				}
			}else if(intent.getAction().equals("com.yisheng.del.pinglun.pengyouquan")==true){
				String sel_talkIdx = intent.getStringExtra("sel_talkIdx");
				String commIdx = intent.getStringExtra("commIdx");
				
				if(sel_talkIdx != null && commIdx != null){
					for(int i = 0 ; i < arrayTalkList.size() ; i++) 
					{									
						if(arrayTalkList.get(i).getTalkIdx().equals(sel_talkIdx) == true) 
						{
							for(int j = 0 ; j < arrayTalkList.get(i).arrayComment.size() ; j++){
								// Removes the matching comment from the list and then deletes its
								// stored row by talk and comment index.
								if(arrayTalkList.get(i).arrayComment.get(j).getCommIdx().equals(commIdx)){
									arrayTalkList.get(i).arrayComment.remove(j);
									adapter.notifyDataSetChanged();
									
									myglobal.dbAdp.execRawQuery("DELETE FROM tb_pengyouquan_comment WHERE fd_myIdx='" + myglobal.user.getActiveCount() + "' AND fd_talkIdx=" + DatabaseUtils.sqlEscapeString(arrayTalkList.get(i).getTalkIdx()) + " AND fd_commIdx=" + DatabaseUtils.sqlEscapeString(commIdx));
								}
							}
						}
					}
				}
			} else if(intent.getAction().equals("com.yisheng.friend.user.name.changed")==true){
				// Missing extras become "", and either being empty ends the handling; otherwise
				// every post by that user gets the new name.
				String userIdx = intent.getStringExtra("userIdx") == null ? "" : intent.getStringExtra("userIdx");  
				String userName = intent.getStringExtra("userName") == null ? "" : intent.getStringExtra("userName");
				if(userIdx.equals("") || userName.equals("")){
					return;
				}
			
				for(int i = 0; i < arrayTalkList.size() ; i++){
					if(arrayTalkList.get(i).getPersonIdx().equals(userIdx) == true){
						arrayTalkList.get(i).setPersonName(userName);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shared by each row's more-button and the two popup entries. The popup is dismissed first on
	 * any click. Like and comment act on sel_talk_position, set when the popup was opened from a
	 * more-button.
	 */
	View.OnClickListener onClickLtn = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			if(popUpMore != null){
				popUpMore.dismiss();
			}
			
			switch(id){
			case R.id.secLike:
				giveApplause();
					break;
			case R.id.secMemo:
				comment_type = TYPE_COMMENT;
				showSendFrame();
				scrollMyListViewToBottomBySelectId(sel_talk_position);
					break;
			}
			
			if(v.getTag() != null)
			{
				String tag = v.getTag().toString();
				if(tag != null && tag.equals("") == false && tag.indexOf("function") != -1){
					// Tag "function3" gives position 3; the prefix is 8 characters long.
					sel_talk_position = Integer.parseInt(tag.substring(8));
					
					popUpMore = new MyPopUpWindow(mContext, viewPopUp, 1);
					// Measuring before showing gives the popup's width, which sets the offset
					// before it is on screen.
					viewPopUp.measure(0, 0); 
					
					TextView tvLike = (TextView)viewPopUp.findViewById(R.id.tvPopUpLike);
					// The like entry's label follows the post's current like state.
					if(arrayTalkList.get(sel_talk_position).getIsPraise() == true){
						tvLike.setText("取消");
					}else{
						tvLike.setText("赞");
					}
					
					// Offsets of minus the popup width and minus the button height place the popup
					// to the left of the button, level with it.
					popUpMore.showAsDropDown(v, (viewPopUp.getMeasuredWidth()) * -1, (v.getHeight()) * -1, true); 
				}
			}
		}
	};

	/**
	 * Request 129 asks for the opposite of the post's current like state. The handler flips the
	 * local state when the reply is "1".
	 */
	private void	giveApplause()
	{
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		params.put("talkFriendIdx", arrayTalkList.get(sel_talk_position).getTalkIdx());
		
		if(arrayTalkList.get(sel_talk_position).getIsPraise() == true){
			params.put("isPraise", "0");
		}else{
			params.put("isPraise", "1");
		}
		
		con.post(mContext, 129, params, handler);
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Results delivered through the tab callback take the same path as direct results.
		onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks stop here and super is not called.
        if (resultCode != RESULT_OK) return;
        
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                try {
                    // The picked image is copied into a new cache temp file, and that file is
                    // cropped in place.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    String fileName = System.currentTimeMillis() + ".png";
                    createNewDstFile(fileName);
                    ImageUtil.copyToFile(inputStream, MyGlobal.cache_path + "temp/" + fileName);
                    
                    startCropImage(mDestFile.getPath(), mDestFile.getPath());
                } catch (Exception e) {
                    Log.e(TAG, "Error while creating temp file", e);
                }
                break;
            case REQUEST_CODE_TAKE_PICTURE:
                try {
                    String fileName = System.currentTimeMillis() + ".png";
                    createNewDstFile(fileName);
                    // The camera photo in mSrcFile is copied to a new temp file, and the crop
                    // reads mSrcFile and writes to that temp file.
                    Util.copy(mSrcFile.getPath(), MyGlobal.cache_path + "temp/" + fileName);
                    
                    startCropImage(mSrcFile.getPath(), mDestFile.getPath());
                } catch (Exception e) {
                    Log.e(TAG, "Error while creating temp file", e);
                }
                break;
            case REQUEST_CODE_CROP_IMAGE:
                String filePath = data.getStringExtra("image-path");
                if (filePath == null) {
                    return;
                }
                
                try
                {
                	// Uploads the cropped image to the same group path setBackground reads (user
                	// 12345 gives group12/user12345/background.png) and shows the local file at
                	// once.
                	int myID = Integer.valueOf(myglobal.user.getActiveCount());
                	int myGroupID = myID / 1000;
                	
                	String aliyunPath = "group" + String.valueOf(myGroupID) + "/user" + myglobal.user.getActiveCount() + "/background.png";
                	doUploadFile(filePath, aliyunPath, "image/png", "MY_PHOTO");
                	
                	((UIBaseActivity)mContext).imageLoader.displayImage(Uri.fromFile(new File(filePath)).toString(), ivBG_Tupian, optionsBanner);
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                }
                
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
	
	private void	show_DialogBox(String title, String content, String etNote) 
	{
		// Only the two delete states open the confirm dialog; the hosting parent activity is the
		// dialog's context, and this activity handles its buttons.
		if(mDlgState == DLG_TYPE_LUNTI_DELETE 
				|| mDlgState == DLG_TYPE_COMMENT_DELETE
			) 
					{
			dlgBox = new MyBaseDialog(getParent(), R.style.Theme_Transparent, "dlgConfirm", title, content, this, this);
			dlgBox.show();	
		}
	}
	
	private void	show_PhotoBox(String title, String content, String etNote) 
	{
		// The photo dialog's camera and gallery buttons come back to onClick as lobtn_Camera and
		// lobtn_Image.
		dlgBox = new MyBaseDialog(getParent(), R.style.Theme_Transparent, "dlgPhotoBox", title, content, this, this);
		dlgBox.editData = etNote; 
		dlgBox.show(); 
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
	    	// Returns false on back without calling super, so this activity does not act on the
	    	// back key itself.
	    	if(keyCode == KeyEvent.KEYCODE_BACK) {
	    		return false; 
	    	} 
	    }
		
		return super.onKeyDown(keyCode, event);
	} 
	
    /**
     * Created only once. It uses external storage when mounted, otherwise the app's internal files
     * folder.
     */
    public void createNewSrcFile() {
        if (mSrcFile == null) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mSrcFile = new File(Environment.getExternalStorageDirectory(), "yisheng_temp" + TEMP_FILE_EXT);
            } else {
                mSrcFile = new File(getFilesDir(), "yisheng_temp" + TEMP_FILE_EXT);
            }
        }
    }
    
    public void createNewDstFile(String filePath) {
    	mDestFile = new File(MyGlobal.cache_path + "temp", filePath);
    }
    
    /**
     * The aspect ratio is screen width to three fifths of it: 1080 gives 1080 by 648, a 5:3 crop.
     */
    private void startCropImage(String srcFile, String destFile) {
    	Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", srcFile);
        intent.putExtra("dest-path", destFile);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", MyGlobal.SCR_WIDTH);
        intent.putExtra("aspectY", MyGlobal.SCR_WIDTH * 3 / 5);
        intent.putExtra("originalEnabled", true);
            
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }
    
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // With external storage the camera writes to mSrcFile; otherwise it gets the
                // internal content provider's URI.
                mImageCaptureUri = Uri.fromFile(mSrcFile);
            } else {
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "cannot take picture", e);
        }
    }
    
	private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }
	
	/**
	 * Removes the last emoticon or character from text, which must not be empty. If the last 4
	 * characters equal an entry in emotAry, all 4 are removed; otherwise one character is. For
	 * example, "hello" gives "hell".
	 */
	public String SetBackText(String text){
		boolean flg = false;
		
		if(text.length() >= 4) {
			String temp = text.substring(text.length() - 4);
			
			for(int i=0;i<emotAry.length;i++){
				if(emotAry[i].equals(temp)){
					text = text.substring(0, text.length() - 4);
					flg = true;
					break;
				}
			}
		}
		
		if(flg == false){
			text = text.substring(0, text.length() - 1);
		}
		
		return text;
	}
}
