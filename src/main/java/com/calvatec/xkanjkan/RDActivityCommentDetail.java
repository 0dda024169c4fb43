/*
 * Shows one forum comment as a list header, with its replies below, and lets the user post, delete
 * and page through replies. onCreate reads talkIdx, commIdx and luntiWriterIdx from the intent,
 * builds the views, then calls loadServerData. Every server call (types 71 delete, 72 list, 73
 * send) reports back to the single handler, which reads the outcome from myglobal.status_API and
 * resets it to "". arrayComment is the list the adapter draws from: page results are appended to
 * its end, new replies are inserted at index 0, and deletions remove the entry at del_pos.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.star.item.ItemComment;
import com.star.item.ItemCommentReply;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

import org.selrivo.emo.MyEmoticonPallete;
import org.selrivo.widget.ChatEditText;

public class RDActivityCommentDetail extends MyBaseActivity {
	private PullToRefreshListView lvList;
	View header;
	
	private ListView actualListView;
	final int VIEW_COUNT = 10;
	String my_ID;
	String commIdx;
	String talkIdx;
	String luntiWriterIdx;
	/**
	 * Index into arrayComment of the reply picked for deletion; it stays -1 until a delete icon is
	 * tapped, and the confirm-ok branch of onClick reads it.
	 */
	int del_pos = -1;
	
	private MyBroadcastReceiver myReceiver;
	/**
	 * Text of the last sent reply, kept so saveNewReplyToDB can build the list entry after the
	 * input field has been cleared.
	 */
	private String memoContent = ""; 
	
	/**
	 * Zero-based page index sent as "page"; pull-up raises it and a failed type 72 response lowers
	 * it again.
	 */
	private int page_no = 0;
	private String[] emotAry = null;

	/**
	 * Comment shown in the header view, copied from myglobal.comment when page 0 loads.
	 */
	ItemComment talkItem = new ItemComment();
	
	private LinearLayout chatting_bottom_panel;
	private LinearLayout emot_pan_layout;
	private ChatEditText etContent;
	private Button btnSend;

@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comment_detail);
        
        // The intent extras read below come from this intent.
        if(this.getIntent()==null)
        {
        	this.finish();
        }
        
        //初始化参数
        talkIdx = this.getIntent().getStringExtra("talkIdx");
        commIdx = this.getIntent().getStringExtra("commIdx");
        luntiWriterIdx = this.getIntent().getStringExtra("luntiWriterIdx");
        my_ID = myglobal.user.getUserIdx();
		// These two values, and the flag set in onResume, are stored through myglobal, which makes
		// them readable outside this activity.
		myglobal.saveHistory("talkIdxCommDetail", talkIdx);
		myglobal.saveHistory("commIdxCommDetail", commIdx);
		
		//初始化广播接收器
        IntentFilter myIntentFilter = new IntentFilter();
        // Registered with an IntentFilter that has no actions added; it is unregistered in
        // onDestroy.
        myReceiver =  new MyBroadcastReceiver();
        registerReceiver(myReceiver,myIntentFilter);
        
		// The views must exist before loadServerData, because its response reaches lvList,
		// actualListView and adapter through the handler.
		initHeader();	
		initView();
		initListView();
		initHandler();
		loadServerData();
    }

	protected void onResume()
	{
		super.onResume();
        // The flag is "1" only while the activity is in the foreground; onPause clears it to "".
        myglobal.saveHistory("isRondanCommentDetailAlived", "1");		
	}

	protected void onPause()
	{
		super.onPause();
        myglobal.saveHistory("isRondanCommentDetailAlived", "");
	}

	protected void onDestroy(){
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	//加载帖子回复列表
	private void loadServerData(){
		// Posts request type 72 for the page in page_no; the reply list arrives in
		// myglobal.arrayReply and the handler appends it through addToArray.
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		String getuiCID = myglobal.readHistory("getuiCID");
		
		params.put("userIdx",my_ID);
		params.put("installId",getuiCID);
		params.put("commIdx",commIdx);
		params.put("talkIdx",talkIdx);
		params.put("page",String.valueOf(page_no));
		con.post(mContext, 72, params, handler);
		if(waitDlg!=null){
			waitDlg.show();
		}
	}
	
	//初始化头部控件
	private void initHeader()
	{
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}
	
	//初始化内容控件
	private void initView()
	{
		// The reply input bar starts hidden; showSendFrame shows it when the header's reply button
		// is tapped.
		findViewById(R.id.lytBottomBar).setVisibility(View.GONE);
		this.etContent = (ChatEditText)findViewById(R.id.etContent);
		this.etContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the input field closes the emoticon panel, and returning false lets the
				// field still take focus and move its cursor.
				chatting_bottom_panel.setVisibility(View.GONE);
				return false;
			}
		});
		
		this.etContent.addTextChangedListener(new TextWatcher() {		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button is enabled only while the field holds text, so clearing the
				// field after a send disables it again.
				if(etContent.getText().length()==0){
					setSendButtonEnabled(false);
				}else{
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
        
        // Kept for SetBackText, which matches the end of the input against these codes.
        emotAry = myglobal.emoticons;
        
        // The palette receives this activity as a listener; clicked views that carry a tag reach
        // the tag handling at the end of onClick.
        MyEmoticonPallete pal = new MyEmoticonPallete(this, emot_pan_layout, myglobal.emoticons);
        pal.setPaneSize(MyGlobal.SCR_WIDTH, MyGlobal.SCR_WIDTH/2);
        pal.initEmoticon(); 
		
		btnSend = (Button)findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
		
        // btnSend must already be assigned here, because setSendButtonEnabled dereferences it.
        setSendButtonEnabled(false);
	}

	
	//初始化列表控件
	private void initListView() {
		lvList = (PullToRefreshListView) findViewById(R.id.lvList);
		// Only pull-up is enabled, so the list can load further pages but cannot be reloaded from
		// the top.
		lvList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		actualListView = lvList.getRefreshableView();
		actualListView.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Touching the list hides the open reply bar and keyboard; returning false keeps
				// the scroll working.
				if(findViewById(R.id.lytBottomBar).getVisibility()==View.VISIBLE){
					hideSendFrame();
				}
				return false;
			}
		});
		
		//普通可滚动可以打开
		lvList.setScrollingWhileRefreshingEnabled(true);
		
		//设置Adapter
		adapter = new ListAdapter(arrayComment);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
            }
        });
		
		//上拉加载设置
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {		
				// The next page is requested here; if it fails, the type 72 branch of the handler
				// moves page_no back, so the same page is requested again.
				page_no++;
				loadServerData();
				MyUtil.postRefreshComplete(lvList);	
			}
		});
	}

	//载入头数据
	private void loadHeaderData(View view,ItemComment com){
		// The user index must parse as a long. The int cast applies before the division, so for ID
		// 12345, GroupID = 12345 / 1000 = 12.
		long ID = Long.valueOf(com.getUserIdx());
		int GroupID = (int)ID / 1000;
		String url;
		
		// A user flag of "1" selects the doctor photo path and myglobal.timeDoctorString; any
		// other flag selects the user path and timeUserString. For ID 12345 that gives prefix +
		// "group12/doctor12345/photo.png@80h".
		if(com.getUserFlag().equals("1")){								
			url = MyBaseActivity.ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID) + "/doctor" + ID + "/photo.png" + "@80h";
			url += myglobal.timeDoctorString;
		}else{
			url = MyBaseActivity.ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID) + "/user" + ID + "/photo.png" + "@80h";
			url += myglobal.timeUserString;
		}
		imageLoader.displayImage(url, (ImageView)view.findViewById(R.id.ivPhoto),optionsPortrait);
		((TextView)view.findViewById(R.id.tvName)).setText(com.getUserName());
		((TextView)view.findViewById(R.id.tvDate)).setText(com.getCommTime());
		((TextView)view.findViewById(R.id.tvContent)).setText(myglobal.GetSendText(mContext, com.getCommContent()));
		
		((TextView)view.findViewById(R.id.tvLevel)).setText("第" + com.getLevel() + "楼");
		((TextView)findViewById(R.id.tvTitle)).setText("第" + com.getLevel() + "楼");
		
		// The owner mark shows when the comment's author is the topic writer passed in the intent.
		if(luntiWriterIdx.equals(com.getUserIdx()))
		{
			view.findViewById(R.id.tvMaster).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.tvMaster).setVisibility(View.INVISIBLE);
		}
		if (com.getUserSex().equals("1")) {
			((ImageView) view.findViewById(R.id.ivSex)).setImageResource(R.drawable.icon_sex_woman);
		} else {
			((ImageView) view.findViewById(R.id.ivSex)).setImageResource(R.drawable.icon_sex_man);
		}
			
		view.findViewById(R.id.tvReply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSendFrame();
			}
		});
	}
	
	//设置发送按钮监听
	private void initHandler(){
		findViewById(R.id.btnSend).setOnClickListener(this);
	}
	
	//设置发送按钮状态
	@SuppressWarnings("deprecation")
	private void setSendButtonEnabled(boolean sent) {
		if (sent) {
			btnSend.setEnabled(true);
			btnSend.setTextColor(Color.BLACK);
		} else {
			btnSend.setEnabled(false);
			btnSend.setTextColor(Color.GRAY);
		}
	}
	
	//删除表情
	public String SetBackText(String str)
	{
		String temp;
		boolean flg = false;
		if(str.length()>=4)
		{
		   temp = str.substring(str.length()-4);
		
		   for(int i=0;i<emotAry.length;i++)
		   {
			  if(emotAry[i].equals(temp))
			  {
				  str = str.substring(0,str.length()-4);
				  flg = true;
				  break;
			  }
		   }
		}
		
		if(flg==false)
		{
		   //删除一个字符的情况
		   str = str.substring(0,str.length()-1);
		}
		
		return str;
	}
	
	//显示确认对话框
	private void showDialog(String title,String content)
	{
		// This activity is passed as the click listener, so the dialog's confirm and cancel
		// buttons arrive in onClick as btn_confirm_ok and btn_confirm_no.
		dlgBox = new MyBaseDialog(this, R.style.Theme_Transparent,"dlgConfirm",title, content,this,this);
		dlgBox.show();
	}
	
	//发送评论
	private void sendMemo(String str){
		//调用发送评论API发送内容
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx",my_ID);		
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId",getuiCID);	
		params.put("talkIdx",talkIdx);
		params.put("commIdx",commIdx);
		params.put("content",str);
		// Request type 73 carries the raw input text. Its result is handled in the handler, where
		// success adds the reply locally from memoContent.
		con.post(mContext, 73, params, handler);	
	}
	
	@SuppressLint("HandlerLeak")
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnEmoji:
			InputMethodManager imm = (InputMethodManager)   
			getSystemService(Context.INPUT_METHOD_SERVICE);   
			// The keyboard is hidden before the emoticon panel is shown, so the two do not take
			// the bottom of the screen at the same time.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  //强制隐藏键盘 
	
			chatting_bottom_panel.setVisibility(View.VISIBLE);
			emot_pan_layout.setVisibility(View.VISIBLE);
			
			break;
		case R.id.btnSend:
			chatting_bottom_panel.setVisibility(View.GONE);
			// The text is read twice, for the request and for memoContent, before the field is
			// cleared; clearing also disables the send button through the text watcher.
			sendMemo(etContent.getText().toString());
			memoContent = etContent.getText().toString();
			etContent.setText("");
			hideSendFrame();
			break;
		case R.id.btn_confirm_ok:
			dlgBox.dismiss();
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			
			String getuiCID = myglobal.readHistory("getuiCID");
			
			params.put("userIdx",my_ID);
			params.put("installId",getuiCID);
			params.put("talkIdx",talkIdx);
			// del_pos was set by the delete icon's listener just before the dialog was shown.
			params.put("replyIdx",arrayComment.get(del_pos).getReplyIdx());
			con.post(mContext, 71, params, handler);
			break;
		case R.id.btn_confirm_no:
			dlgBox.dismiss();
			break;
		default:
			break;
		}
		
		//表情控制
		if(v.getTag()!=null)
		{
			String sss = v.getTag().toString();
			
			//点击文字输入
			String sourceText = etContent.getText().toString();
			SpannableStringBuilder sb;
			// The tag "emdt" deletes backwards through SetBackText and rebuilds the whole field;
			// any other tag is treated as emoticon text and appended.
			if(sss.equals("emdt"))
			{
				if(sourceText.length()>0)
				{
				   sss = SetBackText(sourceText);
				   sb = myglobal.GetSendText(mContext, sss);
				   etContent.setText(sb);
				   etContent.setSelection(sb.length());	
				}
			}else{					
				sb = myglobal.GetSendText(mContext, sss);
				etContent.append(sb);
				// The cursor goes to the end: old length plus inserted length. For example, 5 + 4
				// = 9.
				etContent.setSelection(sourceText.length() + sb.length());
			}
		}		
	}
		
	
	//在数据库中删除该论题
	private void deleteThisLunti(){
		// Both values pass through sqlEscapeString, which wraps them in quotes; the row is keyed
		// by the value from user.getActiveCount() and the topic index.
		String sqlStr = "DELETE FROM tb_forum" + " WHERE fd_myIdx=" + DatabaseUtils.sqlEscapeString(String.valueOf(myglobal.user.getActiveCount()))
				+ " AND fd_forumIdx=" + DatabaseUtils.sqlEscapeString(String.valueOf(talkIdx));
		myglobal.dbAdp.execRawQuery(sqlStr);
	}
	
	//追加ArrayReplt
	private void addToArray(){
		// Moves the page from myglobal.arrayReply to the end of arrayComment, then clears the
		// shared list so the same page is not appended twice.
		if(myglobal.arrayReply!=null){
			if(myglobal.arrayReply.size()>0){
				arrayComment.addAll(myglobal.arrayReply);
				adapter.notifyDataSetChanged();
				myglobal.arrayReply.clear();
			}
		}
	}
				
	//删除后发送广播
	private void deleteThisReplyBroadcast(){
		Intent intent = new Intent("com.yisheng.delete.huifu.luntan");
		intent.putExtra("talkIdx", talkIdx);
		intent.putExtra("commIdx", commIdx);
		// This reads arrayComment at del_pos, so it must run before deleteThisReply removes that
		// entry; the handler keeps this order.
		intent.putExtra("replyIdx", arrayComment.get(del_pos).getReplyIdx());
		intent.putExtra("INeedNot", "YES");
		sendBroadcast(intent);
	}
	
	//删除这个回复
	private void deleteThisReply(){
		arrayComment.remove(del_pos);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the new reply from memoContent and the values myglobal holds after the send, shows it
	 * at the top of the list, and broadcasts it. Listeners can read a copy of it from
	 * myglobal.tmpReplyItem. Its userIdx uses the same value that getView compares to decide
	 * whether to show the delete icon, so the new reply shows that icon.
	 */
	private void saveNewReplyToDB(){				
		//更新评论到UI
		ItemCommentReply newReply = new ItemCommentReply();
		newReply.setCommContent(memoContent);
		newReply.setCommIdx(commIdx);
		newReply.setCommTime(myglobal.newTime);
		newReply.setReplyIdx(myglobal.commIdx);
		newReply.setUserIdx(myglobal.user.getActiveCount());
		newReply.setUserName(myglobal.user.getUserName());
		
		arrayComment.add(0, newReply);
		adapter.notifyDataSetChanged();
		
		Intent intent = new Intent("com.yisheng.new.huifu.luntan");
		intent.putExtra("talkIdx", talkIdx);
		intent.putExtra("commIdx", commIdx);
		intent.putExtra("INeedNot", "YES");
		myglobal.tmpReplyItem = ItemCommentReply.copyData(newReply);
		sendBroadcast(intent);
	}
	
	private MyBaseDialog dlgBox = null;
	private ArrayList<ItemCommentReply> arrayComment = new ArrayList<ItemCommentReply>();
	
	@SuppressLint("HandlerLeak")	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");

			// 取消加载对话框
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (waitDlg!=null) {
						waitDlg.dismiss();
					}
				}
			}, 200);
			setThread_flag(false);
			lvList.onRefreshComplete();
			
			// 处理返回值
			switch (type) {
			// 删除回复返回############################################################
			case 71:
				// Only state 1000 is acted on; the other branches do nothing.
				if (state == 1001){
				} else if (state == 1002) {
				} else if (state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					
					// On success, a toast is shown, the deletion is broadcast while del_pos is
					// still valid, and then the entry is removed from the list.
					if (retVal.equals("1")) {
						Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
						
						//执行删除回复操作
						deleteThisReplyBroadcast();
						deleteThisReply();
					}else if(retVal.equals("-7")){	
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						finish();
					}
				}
				break;
			// 获取跟帖列表####################################################
			case 72:
				// A failed page is asked for again on the next pull.
				if ((state != 1000 || !"1".equals(myglobal.status_API)) && page_no > 0)
					page_no--;
				if (state == 1001){
				}else if (state == 1002) {
				} else if (state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) {	
						//如果是第一页
						if(page_no==0){
							arrayComment.clear();
						    talkItem = ItemComment.copyData(myglobal.comment);
						    header = getLayoutInflater().inflate(R.layout.item_comment, null);
						    loadHeaderData(header,talkItem);
						    actualListView.addHeaderView(header);						
						}
						
						//将数据载入到UI
						addToArray();
						
					}else if(retVal.equals("-7")){	
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						finish();
					}	
				}
				break;
			// 发送消息##################################
			case 73:
				if (state == 1001){
				} else if (state == 1002) {
				} else if (state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) {								
						//添加新回复到列表
						saveNewReplyToDB();						
					}else if(retVal.equals("-3")){
						// "-3" closes the screen. "-4" also deletes the topic's row from the local
						// tb_forum table before closing.
						Toast.makeText(mContext, "该评论已删除了", Toast.LENGTH_SHORT).show();	
						finish();
					}else if(retVal.equals("-4")){
						Toast.makeText(mContext, "该论题已删除了", Toast.LENGTH_SHORT).show();	
						deleteThisLunti();
						finish();
					}else if(retVal.equals("-7")){	
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						finish();
					}
				}
				break;
			}
		}
	};
	

	public class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only reads the action; nothing else is done with the broadcast.
			if(intent!=null){
			    String strAction = intent.getAction();
		    }
		}
	}
	
	//载入主数据
	private ListAdapter adapter = null;
	/**
	 * The list passed in sets the count, but getView reads rows straight from arrayComment; both
	 * are the same list.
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
			TalkViewHolder viewHolder;
			
			// A row is inflated and its views are looked up only when no recycled view is offered;
			// recycled rows reuse the holder stored in the tag.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.item_comment_reply1, null);

				viewHolder = new TalkViewHolder();
				viewHolder.tvContent = (TextView) v.findViewById(R.id.tvContent);
				viewHolder.tvDate = (TextView) v.findViewById(R.id.tvDate);
				viewHolder.tvName = (TextView) v.findViewById(R.id.tvName);		
				viewHolder.ivMaster = (ImageView) v.findViewById(R.id.ivMaster);
				viewHolder.ivDelete = (ImageView) v.findViewById(R.id.ivDelete);
				
				v.setTag(viewHolder);
			} else {
				viewHolder = (TalkViewHolder) v.getTag();
			}

			ItemCommentReply item = arrayComment.get(position);
			if (item!=null) { 
				viewHolder.tvContent.setText(myglobal.GetSendText(mContext, item.getCommContent())); 
				viewHolder.tvDate.setText(item.getCommTime());
				viewHolder.tvName.setText(item.getUserName());
				
				boolean isSameUserIdx = item.getUserIdx().equals(luntiWriterIdx);
				if(isSameUserIdx){
					viewHolder.ivMaster.setVisibility(View.VISIBLE);
				}else{
					viewHolder.ivMaster.setVisibility(View.GONE);
				}
				
				//只有自己回复的才是可以删除的
				if(item.getUserIdx().equals(myglobal.user.getActiveCount())){
					viewHolder.ivDelete.setVisibility(View.VISIBLE);
				}else{
					viewHolder.ivDelete.setVisibility(View.GONE);
				}
				
				// The row position is stored as a string tag, because the recycled icon's listener
				// has to read the position of the row it now shows.
				viewHolder.ivDelete.setTag(Integer.toString(position));
				
				viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int posId = MyUtil.getIntFromString((String) v.getTag());
						del_pos = posId;
						showDialog("提示", "确认删除？");
					}
				});
				
			}
			return v;
		}		
	}
	/**
	 * Caches the row's child views in the row tag, so findViewById runs only when a row is
	 * inflated.
	 */
	public class TalkViewHolder {
		TextView tvName = null;
		TextView tvDate = null;
		TextView tvContent = null;
		ImageView ivMaster = null;
		ImageView ivDelete = null;
	}
	
	//显示发送框
	private void showSendFrame(){
		// The emoticon panel is closed before the text bar opens.
		chatting_bottom_panel.setVisibility(View.GONE);
			
		findViewById(R.id.lytBottomBar).setVisibility(View.VISIBLE);
		etContent.requestFocus();
		// The keyboard is requested 200 ms later, after the bar has been made visible and the
		// field has focus.
		etContent.postDelayed(new Runnable() {
			@Override
			public void run() {		
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(etContent, 0);
			}
		}, 200);
	}
	
	//隐藏发送框
	private void hideSendFrame(){
	    // The keyboard is hidden only when some view has focus, since its window token comes from
	    // that view.
	    if(getCurrentFocus()!=null){
	    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
	    }
		etContent.clearFocus();
		findViewById(R.id.lytBottomBar).setVisibility(View.GONE);
	}

}
