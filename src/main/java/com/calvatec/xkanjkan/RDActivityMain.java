/*
 * Runs a screen with two tabbed lists: forum posts cached in the local table tb_forum, and a hot
 * list that comes only from the server. onCreate registers a broadcast receiver, builds both
 * lists, loads the first page of cached posts and requests the hot list. Each onResume asks the
 * server for posts newer than the largest cached index. One handler receives every server reply,
 * keyed by request type 11, 12 or 13, and reads results that the request code leaves in global
 * fields on myglobal. arrayTalkList and crntMinForumID are the shared paging state, and broadcasts
 * from other screens keep the cached counts in step.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.star.item.GuanzuDoctorTalkItem;
import com.star.item.ItemBannerInfo;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

import org.json.simple.JSONObject;

/**
 * Implements OnClickListener so the header tabs, the add button and the confirm dialog's buttons
 * all go through one onClick switch.
 */
public class RDActivityMain extends MyBaseActivity implements OnClickListener {
	public static final String TAG = "RDActivityMain";
	
	private ListView lvActual;
	private PullToRefreshListView lvBase;
	private ItemAdapter adapter1;
	/**
	 * Rows of the hot list and the backing list of adapter1; its contents are replaced on each
	 * successful type 12 reply.
	 */
	private ArrayList<ItemBannerInfo> arrayMProduct = new ArrayList<ItemBannerInfo>();
	private int page_no=0;
    private ListView actualListView;
    private PullToRefreshListView lvList;
    private MyBaseDialog dlgBox = null;
	private FreeShuoListAdapter adapter = null;
	/**
	 * Smallest forum index currently loaded into arrayTalkList, used as the paging cursor for
	 * GetListData. 1000000 marks "nothing loaded yet", which makes GetListData clear the list
	 * before filling it.
	 */
	private long crntMinForumID = 1000000;
	/**
	 * Set on each long press; onClick copies it into delSentPos when the delete request is sent,
	 * so the reply acts on the row that was actually sent even if another row is long-pressed in
	 * between.
	 */
	private int delPos = -1;
	private int delSentPos = -1;
	private String myID = ""; 
	View header;

	/**
	 * Row index of the post opened in the comment list, also passed as the request code;
	 * onActivityResult removes this row when the comment screen reports a deletion.
	 */
	private static int POS = 0;	// 为了 处理评论，而设定
	
	// 接收广播，广播在各个页面，关注、帖子、删除、点赞数目等改变了
	private MyBroadcastReceiver closeReceiver;
	private final int VIEW_COUNT = 10;
	
    private ArrayList<GuanzuDoctorTalkItem> arrayTalkList = new ArrayList<GuanzuDoctorTalkItem>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_faxian);
		
		// Resizes the window when the soft keyboard opens instead of letting the keyboard cover
		// the content.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.otheruser_logined");
		myIntentFilter.addAction("com.yisheng.new.comment.add.guanzhu.luntan");// 增加了评论
		myIntentFilter.addAction("com.yisheng.zan.changed.guanzhu.luntan");// 赞数改变了
		myIntentFilter.addAction("com.yisheng.delete.luntan.lunti");// 删除了帖子
		myIntentFilter.addAction("com.yisheng.delete.comment.luntan.lunti");// 删除了评论
		myIntentFilter.addAction("com.yisheng.delete.huifu.luntan");// 删除了回复
		myIntentFilter.addAction("com.yisheng.new.huifu.luntan");// 增加了回复
		myIntentFilter.addAction("com.yisheng.update.rdactivitymain");
		myIntentFilter.addAction("com.yisheng.update.comm.count.luntan");// 更新了评论人数
		// 注册receiver
		closeReceiver = new MyBroadcastReceiver();
		// On API 33 and later the receiver is registered as not exported, so only broadcasts from
		// within the app reach it; older versions take no such flag.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(closeReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(closeReceiver, myIntentFilter);
		}

		// Order matters: the views and adapters must exist before GetListData notifies the adapter
		// and before any reply reaches the handler, which calls lvList.onRefreshComplete.
		initHeader();
		InitListView();
		myID = myglobal.user.getUserIdx();
		// crntMinForumID is still at its sentinel here, so this loads the newest ten cached posts;
		// refreshData then requests the hot list.
		GetListData();	// 读取数据库
		refreshData(); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stores "1" under this key while the screen is in the foreground; onPause sets it back to
		// an empty string.
		myglobal.saveHistory("isRondanActivityAlived", "1");
		myID = myglobal.user.getUserIdx();

		// Returns 0 when nothing is cached, so the server is then asked for posts after index "0".
		long maxIdx = getMaxIDFromDB();	// 得到数据库中最大的索引值
		loadServerData(String.valueOf(maxIdx));	// 读取服务器数据
	}
	
    @Override
    protected void onPause()
    {
        super.onPause();
    	myglobal.saveHistory("isRondanActivityAlived", "");
    }

	/**
	 * Sends request type 11 with the user, the install id and the last cached index; the handler's
	 * case 11 stores the returned posts through saveServerDataToDB. The wait dialog is dismissed
	 * 200 ms after any reply.
	 */
	private void loadServerData(String maxIdx)
	{
		// 得到最新的帖子数 
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		
		params.put("userIdx", myID);
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		params.put("lastIdx", maxIdx);
		con.post(mContext, 11, params, handler);
		
		if (waitDlg != null) {
			waitDlg.show();
		}
	}

    // 得到数据库中的最大索引值
	private long getMaxIDFromDB()
	{
		// Only the first row is read, and l keeps its initial 0 if the cursor is null or returns
		// no rows.
		String sqlstr = "SELECT max(fd_forumIdx) as id_max FROM tb_forum";
		long l = 0;
	    Cursor cursor = myglobal.dbAdp.execQuery(sqlstr);
	    
		if(cursor != null) {
	    	if(cursor.getCount() != 0) {
	    		while(cursor.moveToNext()) {
					l = cursor.getLong(cursor.getColumnIndex("id_max"));
    				break;
	    		}
	    	}
    	}
		try { cursor.close(); cursor = null; } catch(Exception ee) {}
		return l;
	}
    
    
    // 初始化头
	private void initHeader()
    {
		findViewById(R.id.btnBack).setVisibility(View.INVISIBLE);
		findViewById(R.id.lytFaxian).setVisibility(View.VISIBLE);
		findViewById(R.id.tvLuntan).setOnClickListener(this);
		findViewById(R.id.tvHotSpot).setOnClickListener(this);
		
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		findViewById(R.id.btnOption).setOnClickListener(this);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.ivOption)).setBackgroundResource(R.drawable.add_icon);
		
    }

    /**
     * Both lists are set to pull-up only, so refreshing means loading more at the bottom. A
     * pull-up on the forum list reads the next cached page from the database, not from the server.
     */
    private void InitListView()
    {
  		lvList = (PullToRefreshListView) findViewById(R.id.lvList1);		// 论坛 列表

  		lvList.setMode(Mode.PULL_UP_TO_REFRESH);
  		actualListView = lvList.getRefreshableView();
  		lvList.setScrollingWhileRefreshingEnabled(true);
  		adapter = new FreeShuoListAdapter(arrayTalkList);	// 论坛贴子管理
  		actualListView.setAdapter(adapter);
  		// Set a listener to be invoked when the list should be refreshed.
  		lvList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
  			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView){
  				GetListData();
				MyUtil.postRefreshComplete(lvList);
  			}
  			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { }
  		});
    	
		lvBase = (PullToRefreshListView) findViewById(R.id.lvList2);			// 热点 列表
		lvBase.setMode(Mode.PULL_UP_TO_REFRESH);
		lvActual = lvBase.getRefreshableView();
		lvBase.setScrollingWhileRefreshingEnabled(true);

		// Rows are offset by one from arrayMProduct: position 0 is ignored, and position 3 opens
		// arrayMProduct.get(2).
		lvActual.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(position - 1 >= 0) {
					Intent intent = new Intent(RDActivityMain.this, ActivityGeneralDetail.class);
					intent.putExtra("data", arrayMProduct.get(position - 1));
					startActivity(intent);
				}
			}
		});

		lvBase.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a request is in flight the pull-up only finishes its animation. Otherwise
                // page_no is advanced and the hot list is requested again.
                if(getThread_flag()) {
    				MyUtil.postRefreshComplete(lvBase);
                } else {
                	page_no++;
                	refreshData();
    				MyUtil.postRefreshComplete(lvBase);
                }
            }
			
			// 下拉刷新
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { }
		});
		adapter1 = new ItemAdapter(mContext, arrayMProduct);
		lvBase.setAdapter(adapter1);
		
	}
    
	/**
	 * Reads up to ten cached posts with an index below crntMinForumID, newest first, appends them,
	 * and lowers the cursor to the smallest index read. For example, with indices 1 to 25 cached,
	 * calls return 25..16, then 15..6, then 5..1, then no rows.
	 */
	private void GetListData()
	{
		String sqlstr = "SELECT * FROM tb_forum WHERE fd_forumIdx < " + crntMinForumID + " ORDER BY fd_forumIdx DESC limit 10";
		Cursor cursor = myglobal.dbAdp.execQuery(sqlstr);
		if ((cursor != null) && (cursor.getCount() != 0)) {
			// The sentinel means a first page, so the list is cleared; a reload after a login
			// therefore replaces the list instead of appending to it.
			if (crntMinForumID == 1000000) {
				arrayTalkList.clear();
			}
			while (cursor.moveToNext()) {
				GuanzuDoctorTalkItem item = new GuanzuDoctorTalkItem();
				item.setPropertyWithSQL(cursor);
				
				// Rows arrive in descending order, so the last row read leaves the cursor at that
				// page's smallest index.
				if(crntMinForumID >= item.getTalkCarefulIdx()) {
					crntMinForumID = item.getTalkCarefulIdx();
				}
				arrayTalkList.add(item);
			}
			cursor.close();
			if(adapter != null) { adapter.notifyDataSetChanged(); }
		} else {
			try { cursor.close(); cursor = null; } catch(Exception ee) {}
			if(adapter != null) {
				// 数据库为空时列表保持不变
				GuanzuDoctorTalkItem items = new GuanzuDoctorTalkItem();
				JSONObject js = new JSONObject();
				js.put("writerIdx", (long)112);
				js.put("writerSex", (long)1);
				js.put("writerName", "阿斯达");
				js.put("talkIdx", (long)123);
				js.put("content", "阿萨德发大水发射点发");
				js.put("time", (long)2354345);
				js.put("image", "");
				js.put("image", "");
				js.put("praiseCount", (long)1);
				js.put("commCount", (long)1);
				js.put("title", "阿萨德发射点发");
				js.put("writerFlag", (long)1);
				js.put("praiseList", "0");
				js.put("isFavor", "1");
				items.setPropertys(js);
				adapter.notifyDataSetChanged();
			}
		}
	}
	

	// 把服务器返回的帖子保存到数据库并加到列表前面
	private void saveServerDataToDB()
	{
		if ((myglobal.arrayDoctorTalk1 != null) && (myglobal.arrayDoctorTalk1.size() > 0)) {
			try {
				for (int i = myglobal.arrayDoctorTalk1.size() - 1; i >= 0 ; i--) {
					GuanzuDoctorTalkItem item = myglobal.arrayDoctorTalk1.get(i);
					
					// The cursor is lowered too, so a later pull-up pages below any of these
					// posts.
					if(crntMinForumID >= item.getTalkCarefulIdx()) {
						crntMinForumID = item.getTalkCarefulIdx();
					}
					// 然后更新数据库
					String sqlstr = item.getInsertItemSQL();
					// Writing the row to the database lets the next getMaxIDFromDB include it, so
					// the following onResume asks only for posts newer than this one.
					myglobal.dbAdp.execRawQuery(sqlstr);
					
					arrayTalkList.add(0, item);
				}
				adapter.notifyDataSetChanged();
				// Cleared only after every item has been inserted; if an insert throws, the loop
				// stops and the global list keeps its contents.
				myglobal.arrayDoctorTalk1.clear();
			} catch (Exception e) { }
		}
	}
	
	/**
	 * Sends request type 12 with no parameters. The thread flag blocks further hot-list requests
	 * until the handler clears it on the next reply of any type.
	 */
	private void refreshData()
	{ 
		if(!getThread_flag()) {
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			con.post(mContext, 12, params, handler);
			setThread_flag(true);

			if (waitDlg != null) {
				waitDlg.show();
			}
		}
	}
	
	
	// 删除贴
	private void deleteThisTalk()
	{
		try {
			// Scoped to the current user's own rows; delSentPos is the post whose delete was sent.
			String sqlStr = "DELETE FROM tb_forum WHERE fd_writerIdx='" + myglobal.user.getUserIdx() + "' AND fd_forumIdx=" + arrayTalkList.get(delSentPos).getTalkCarefulIdx();
			myglobal.dbAdp.execRawQuery(sqlStr);
		} catch(Exception ee) { }
	}
	
	// 刷新列表删除帖子
	private void refreshList()
	{
		arrayTalkList.remove(delSentPos);
		adapter.notifyDataSetChanged();
	}
	
    // 功能：显示提示对话框
	private void showDialog(String title, String content)
	{
		dlgBox = new MyBaseDialog(this, R.style.Theme_Transparent, "dlgConfirm", title, content, this, this);
		dlgBox.show();
	}

	// 从评论列表返回后的处理
	@Override
    protected void onActivityResult(int requestCodes, int resultCode, Intent data ){
		if(resultCode != 0){
			// 需要删掉POS对应的记录
			Toast.makeText(mContext, "该论题已删除了。" , Toast.LENGTH_LONG).show();
			arrayTalkList.remove(POS);
			adapter.notifyDataSetChanged();
		}
	};

	
	// 按钮事件
	@Override
	public void onClick(View v) {
		// Routes the tab labels, the add button and the confirm dialog buttons.
		switch (v.getId()) {
		case R.id.tvLuntan:
			onClick_Luntan();
			break;
		case R.id.tvHotSpot:
			onClick_Hotspot();
			break;
			
		case R.id.btnOption:
			// Users with no name go to the login screen, users whose phone is not 11 characters go
			// to phone binding, and all others reach the editor in "luntan" mode. The same check
			// guards opening a post in the adapter.
			if(myglobal.user == null || myglobal.user.getUserName().equals("")) {
				Intent intent = new Intent(this, ActivityDenglu.class);
				startActivity(intent);
			} else {
				if(myglobal.user.getUserPhone().length() != 11) {
					Intent intent = new Intent(mContext, ActivityBindingPhone.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, SQActivityMyShuoBianji.class);
					intent.putExtra("openType", "luntan");
					startActivity(intent);
				}
			}
			break;
		case R.id.btn_confirm_ok:
			dlgBox.dismiss();	// 删除贴子到服务器上
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			String getuiCID = myglobal.readHistory("getuiCID");
			params.put("userIdx", myID);
			params.put("installId", getuiCID);
			// Captured before the request so the handler's type 13 reply acts on this row.
			delSentPos = delPos;
			params.put("talkIdx", String.valueOf(arrayTalkList.get(delPos).getTalkCarefulIdx()));
			con.post(mContext, 13, params, handler);
			break;
		case R.id.btn_confirm_no:
			dlgBox.dismiss();
			break;
		}
	}

	/**
	 * Shows the forum tab and hides the hot tab. The add button is shown and clickable only on the
	 * forum tab.
	 */
	private void onClick_Luntan(){
		((TextView) findViewById(R.id.tvLuntan)).setTextColor(getResources().getColor(R.color.black));
		findViewById(R.id.tvLuntan).setBackgroundResource(R.drawable.host_white);
		
		((TextView) findViewById(R.id.tvHotSpot)).setTextColor(getResources().getColor(R.color.white));
		findViewById(R.id.tvHotSpot).setBackgroundResource(R.drawable.host_blue);
		// Padding is set again after the background change, because setting a background drawable
		// can replace the view's padding.
		findViewById(R.id.tvHotSpot).setPadding(10,10,10,10);
		findViewById(R.id.tvLuntan).setPadding(10,10,10,10);
		
		findViewById(R.id.lytLuntan).setVisibility(View.VISIBLE);
		findViewById(R.id.lytHot).setVisibility(View.GONE);
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);		
		findViewById(R.id.btnOption).setClickable(true);
	}
	
	/**
	 * Mirror of onClick_Luntan for the hot tab; it also hides the add button and makes it
	 * unclickable.
	 */
	private void onClick_Hotspot(){
		((TextView) findViewById(R.id.tvHotSpot)).setTextColor(getResources().getColor(R.color.black));
		findViewById(R.id.tvLuntan).setBackgroundResource(R.drawable.host_blue);
		
		((TextView) findViewById(R.id.tvLuntan)).setTextColor(getResources().getColor(R.color.white));
		findViewById(R.id.tvHotSpot).setBackgroundResource(R.drawable.host_white);
		
		findViewById(R.id.tvHotSpot).setPadding(10,10,10,10);
		findViewById(R.id.tvLuntan).setPadding(10,10,10,10);
		
		findViewById(R.id.lytLuntan).setVisibility(View.GONE);
		findViewById(R.id.lytHot).setVisibility(View.VISIBLE);
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);		
		findViewById(R.id.btnOption).setClickable(false);
	}
    
	// 内部类，使论坛的列表等控件、图片保持一致。
	public class TalkViewHolder {
		ImageView iv_memberPhoto;
		LinearLayout li_image_frame;
		LinearLayout li_likeCount_frame;
		LinearLayout li_memoCount_frame;
		TextView tv_userName;
		TextView tv_content;
		TextView tv_time;
		TextView tv_likeCount;
		TextView tv_memoCount;
		TextView tvTitle;
		LinearLayout li_Frame;
	}
	
	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in onCreate. The receiver therefore stays active while other
		// screens are on top, and the lists stay current.
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}
	
	/**
	 * Each action is tested in its own if. Rows are matched by comparing the string form of their
	 * index with the talkIdx extra, only the first match is changed, and an unknown talkIdx
	 * changes nothing.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null == intent || null == intent.getAction()) {
				return;
			}
			if (intent.getAction().equals("com.yisheng.otheruser_logined")) {
				// 在其它地方登录，自动退出
				autoLogOut();
				finish();	// started on its own (SQActivityDoctorMain, DoctorMain), not as a tab
			}
			
			
			// 赞数改变了
			if (intent.getAction().equals("com.yisheng.zan.changed.guanzhu.luntan")) {
				String talkIdx = intent.getStringExtra("talkIdx");
				String praiseCount = intent.getStringExtra("praiseCount");
				for(int i=0;i < arrayTalkList.size();i++){
					String id = String.valueOf(arrayTalkList.get(i).getTalkCarefulIdx());
					if(id.equals(talkIdx)){
						arrayTalkList.get(i).setPraiseCount(Long.valueOf(praiseCount));
						adapter.notifyDataSetChanged();
						break;
					}
				}
			} 
			// 增加了评论
			if (intent.getAction().equals("com.yisheng.new.comment.add.guanzhu.luntan")) {
				String talkIdx = intent.getStringExtra("talkIdx");
				for(int i=0;i < arrayTalkList.size();i++){
					String id = String.valueOf(arrayTalkList.get(i).getTalkCarefulIdx());
					if(id.equals(talkIdx)){
						try {
							// 更新评论数
							String tmpStr = arrayTalkList.get(i).getUpdateCommentCountSQL(true);
							myglobal.dbAdp.execRawQuery(tmpStr);
							arrayTalkList.get(i).setCommCount(arrayTalkList.get(i).getCommCount() + 1);
							adapter.notifyDataSetChanged();
						} catch(Exception e) { }
						break;
					}
				}
			} 
			
			// 删除了评论
			if (intent.getAction().equals("com.yisheng.delete.comment.luntan.lunti")) {
				String talkIdx = intent.getStringExtra("talkIdx");
				int removeCount = intent.getIntExtra("removeCount", 0);
				for(int i=0;i < arrayTalkList.size();i++){
					String id = String.valueOf(arrayTalkList.get(i).getTalkCarefulIdx());
					if(id.equals(talkIdx)){
						// Clamped at zero: a count of 3 with removeCount 5 becomes 0, and a count
						// of 5 with removeCount 2 becomes 3.
						long newCount = ((arrayTalkList.get(i).getCommCount() - removeCount) < 0) ? 0 : (arrayTalkList.get(i).getCommCount() - removeCount);
						// 更新评论数
						arrayTalkList.get(i).setCommCount(newCount);
						String tmpStr = arrayTalkList.get(i).getUpdateCommentCountSQL(newCount);
						myglobal.dbAdp.execRawQuery(tmpStr);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
			
			// 更新评论人数~
			if (intent.getAction().equals("com.yisheng.update.comm.count.luntan")) {
				String talkIdx = intent.getStringExtra("talkIdx");
				// Defaults to 0 when the extra is absent, and the value is written both to memory
				// and to the database.
				long newCount = intent.getLongExtra("newCount", 0);
				for(int i=0;i < arrayTalkList.size();i++){
					String id = String.valueOf(arrayTalkList.get(i).getTalkCarefulIdx());
					if(id.equals(talkIdx)){
						// 更新评论数
						arrayTalkList.get(i).setCommCount(newCount);
						String tmpStr = arrayTalkList.get(i).getUpdateCommentCountSQL(newCount);
						myglobal.dbAdp.execRawQuery(tmpStr);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
			
			
			// 删除了帖子
			if (intent.getAction().equals("com.yisheng.delete.luntan.lunti")) {
				String talkIdx = intent.getStringExtra("talkIdx");
				for(int i=0;i < arrayTalkList.size();i++){
					String id = String.valueOf(arrayTalkList.get(i).getTalkCarefulIdx());
					if(id.equals(talkIdx)){
						arrayTalkList.remove(i);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			} 
			// 新增了回复
			if (intent.getAction().equals("com.yisheng.new.huifu.luntan")) {
				String talkIdx = intent.getStringExtra("talkIdx");
				for(int i=0;i < arrayTalkList.size();i++){
					String id = String.valueOf(arrayTalkList.get(i).getTalkCarefulIdx());
					if(id.equals(talkIdx)){
						// 更新评论数
						try {
							String tmpStr = arrayTalkList.get(i).getUpdateCommentCountSQL(true);
							myglobal.dbAdp.execRawQuery(tmpStr);
							arrayTalkList.get(i).setCommCount(arrayTalkList.get(i).getCommCount() + 1);
							adapter.notifyDataSetChanged();
						} catch(Exception e) { }
						break;
					}
				}
			}
			// 删除了回复
			if (intent.getAction().equals("com.yisheng.delete.huifu.luntan")) {
				
				String talkIdx = intent.getStringExtra("talkIdx");
				for(int i=0;i < arrayTalkList.size();i++){
					// Compares indices as numbers here instead of as strings.
					if (arrayTalkList.get(i).getTalkCarefulIdx() == Long.valueOf(talkIdx)) {
						// 更新评论数
						String tmpStr = arrayTalkList.get(i).getUpdateCommentCountSQL(false);
						myglobal.dbAdp.execRawQuery(tmpStr);
						
						long cnt = arrayTalkList.get(i).getCommCount();
						// Lowered by one but never below zero, so a count of 0 stays 0.
						cnt = ((cnt-1) < 0) ? 0 : (cnt-1);
						arrayTalkList.get(i).setCommCount(cnt);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				
			}
			
			// 刷新整个列表，在新用户登入系统后
			if (intent.getAction().equals("com.yisheng.update.rdactivitymain")) {
				myID = myglobal.user.getUserIdx();
				// Resets the cursor to its sentinel so GetListData clears the list and reloads the
				// first page for the newly logged-in user.
				crntMinForumID = 1000000;
				GetListData();
			}
		}
	}

	// 论坛(luntan)的列表图片显示
	public class FreeShuoListAdapter extends BaseAdapter {
		private ArrayList<?> arrListItem = null;
		public FreeShuoListAdapter(ArrayList<?> arrItem) {
			arrListItem =arrItem;
		}
		public int getCount() { return arrListItem.size(); }
		public Object getItem(int position) {return arrListItem.get(position);}
		public long getItemId(int position) {return position;}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			TalkViewHolder viewHolder = null;
			if(v != null) {
				viewHolder = (TalkViewHolder) v.getTag();
			} else {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_talk_luntan, null);	// 帖子
				viewHolder = new TalkViewHolder();
				viewHolder.iv_memberPhoto = (ImageView) v.findViewById(R.id.iv_memberPhoto);
				viewHolder.tv_userName = (TextView) v.findViewById(R.id.tv_userName);
				viewHolder.tv_content = (TextView) v.findViewById(R.id.tv_content);
				viewHolder.li_image_frame = (LinearLayout) v.findViewById(R.id.li_image_frame);
				viewHolder.tv_time = (TextView) v.findViewById(R.id.tv_time);
				viewHolder.li_likeCount_frame = (LinearLayout) v.findViewById(R.id.li_likeCount_frame);
				viewHolder.li_memoCount_frame = (LinearLayout) v.findViewById(R.id.li_memoCount_frame);
				viewHolder.tv_likeCount = (TextView) v.findViewById(R.id.tv_likeCount);
				viewHolder.tv_memoCount = (TextView) v.findViewById(R.id.tv_memoCount);
				viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
				viewHolder.li_Frame = (LinearLayout) v.findViewById(R.id.li_Frame);
				v.setTag(viewHolder);
			}

			GuanzuDoctorTalkItem item = arrayTalkList.get(position);
			if (item != null)
			{
				String name = "";
				if(item.getWriterName().equals("")) { name = "未确定"; } else { name = item.getWriterName(); }
				viewHolder.tv_userName.setText(name);
				
				// 显示头像
				long ID = Long.valueOf(item.getWriterIdx()).longValue();
				int i = (int) ID/1000;
				
				// 这里后面要连接服务器来实现
				String url = "";
				imageLoader.displayImage(url, (ImageView)viewHolder.iv_memberPhoto, optionsPortrait);
				
				viewHolder.tv_content.setText(item.getContent());
				
				// 先把原来的图片框都删除掉，然后再插入
				viewHolder.li_image_frame.setVisibility(View.VISIBLE);
				// Recycled rows still hold image views from their previous post, so the frame is
				// emptied before new ones are added.
				viewHolder.li_image_frame.removeAllViews();
				Boolean flag = ((item.arrayImage != null) & (item.arrayImage.size() > 0));
				if(flag){
					// Counts image rows of three, for example 5 images give 2 rows. Because the
					// loop breaks once an image is shown, at most one row with the first image is
					// added.
					int listCount = (int)Math.ceil((double)item.arrayImage.size()/3);
					for(int j=0;j < listCount;j++){
						LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View imageListView = vi.inflate(R.layout.luntan_image, null); // 用于加载论坛贴子的图片列表框
						viewHolder.li_image_frame.addView(imageListView);
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageListView.getLayoutParams();
						ImageView ivTalkImg0 = (ImageView) imageListView.findViewById(R.id.ivTalkImg0);
						if( (j * 3 + 0) >= item.arrayImage.size()){
							ivTalkImg0.setVisibility(View.GONE);
						} else {
							ivTalkImg0.setVisibility(View.VISIBLE);
							// Tags the image as "row,image", for example "4,0" for the first image
							// of row 4.
							ivTalkImg0.setTag(Integer.toString(position) + "," + Integer.toString(j * 3 + 0));
							String url1 = item.arrayImage.get(j * 3 + 0);
							imageLoader.displayImage(url1, ivTalkImg0, optionsNone1);
							// 只显示第一张图片
							break;
						}						
					}
				}
				
				
				String pubTime = MyUtil.getDate(item.get_time());
				String d_str = MyUtil.setDateStyleDH(pubTime);
				viewHolder.tv_time.setText(d_str);
				if (item.getPraiseCount() > 0)
				{
					viewHolder.tv_likeCount.setText(String.valueOf(item.getPraiseCount()));
					viewHolder.li_likeCount_frame.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.tv_likeCount.setText(String.valueOf(item.getPraiseCount()));
					viewHolder.li_likeCount_frame.setVisibility(View.VISIBLE);

				}
				if (item.getCommCount() > 0)
				{
					viewHolder.tv_memoCount.setText(String.valueOf(item.getCommCount()));
					viewHolder.li_memoCount_frame.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.tv_memoCount.setText(String.valueOf(item.getCommCount()));
					viewHolder.li_memoCount_frame.setVisibility(View.VISIBLE);
				}
				
				viewHolder.tvTitle.setText(item.getTitle());
				
				// The listeners below capture pos; taps that happen after the list has changed use
				// this stored index.
				final int pos = position;
				
				viewHolder.li_Frame.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						// 点击到帖子里，显示评论列表
						if(myglobal.user == null || myglobal.user.getUserName().equals("")) {
							Intent intent = new Intent(RDActivityMain.this, ActivityDenglu.class);
							startActivity(intent);
						} else {
							if(myglobal.user.getUserPhone().length() != 11){
								Intent intent = new Intent(RDActivityMain.this, ActivityBindingPhone.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent(RDActivityMain.this, RDActivityCommentList.class);
								
								String talkIdx = String.valueOf(arrayTalkList.get(pos).getTalkCarefulIdx());
								intent.putExtra("talkIdx", talkIdx);

								// Stored statically and also used as the request code, so
								// onActivityResult knows which row to remove.
								POS = pos;
								startActivityForResult(intent, POS);
							}
						}
					}
				});
				
				// 以下为长按删除贴子的功能
				viewHolder.li_Frame.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View arg0) {
						// delPos is set before the owner check. The delete dialog appears only
						// when the post's writer index, as a string, equals the current user's
						// index.
						delPos = pos;
						if (Long.toString(arrayTalkList.get(delPos).getWriterIdx()).equals(myglobal.user.getUserIdx())) {
							showDialog("提示", "您想删除这个主题吗？");
							return true;
						}
						// For other users' posts, returning false leaves the long press unconsumed,
						// so lifting the finger can also run the click listener.
						return false;
					}
				});
			}
			
			return v;
		}
	}
	/* 下面为多线程实现 */
	// Handle message from thread
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			final int type = msg.getData().getInt("type");
			final int state = msg.getData().getInt("state");
			Handler a;
			Runnable r = new Runnable() {
				public void run() { if (waitDlg != null) { waitDlg.dismiss(); } }
			};
			a = new Handler();
			a.postDelayed(r, 200);
			
			setThread_flag(false);
			lvList.onRefreshComplete();	
			switch (type) {
			case 11:
				if (state == 1000) saveServerDataToDB();
				break;
			case 12:	// 热点 list (getHotArticles)
				if (state == 1000) {
					// Clears and refills the same list instance instead of replacing it, because
					// adapter1 holds a reference to arrayMProduct.
					arrayMProduct.clear();
					arrayMProduct.addAll(myglobal.arrayHotPage);
					// Emptied so the next reply does not mix old and new pages.
					myglobal.arrayHotPage.clear();
					adapter1.notifyDataSetChanged();
				}
				break;
			case 13://多线程删除贴子
				// States 1001 and 1002 are ignored. On 1000 the result code is read from
				// status_API and reset, "1" removes the post from the database and then from the
				// list, and "-7" broadcasts the logged-elsewhere action to this activity's own
				// receiver.
				if ((state == 1001) || (state == 1002)) {
				} else {
					if (state == 1000) {
						String retVal = myglobal.status_API;
						myglobal.status_API= "";
						if(retVal.equals("1")){
							// 删除表中的帖子
							deleteThisTalk();
							Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
							refreshList();
						} else if(retVal.equals("-7")){
			    			Intent intent = new Intent("com.yisheng.otheruser_logined");
			    			mContext.sendBroadcast(intent);
						}
					}
				}
				break;
			}
		}
	};
	
		
	// 内部类
	public class ItemAdapter extends BaseAdapter {
		private ArrayList<ItemBannerInfo> items;
		
		public ItemAdapter(Context context, ArrayList<ItemBannerInfo> objects) {
			this.items = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ItemHolder viewHolder = null;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_host, null);
				viewHolder = new ItemHolder();
				viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
				viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
				v.setTag(viewHolder);
			}else{
				viewHolder = (ItemHolder) v.getTag();
			}
			
			
			ItemBannerInfo item = items.get(position);
			if (item != null) {
				
				String url = item.getImage();
				// Casts mContext to this activity to reach optionsNone1, so this adapter works
				// only when mContext is an RDActivityMain.
				imageLoader.displayImage(url, viewHolder.ivPhoto, ((RDActivityMain) mContext).optionsNone1);
				viewHolder.tvTitle.setText(item.getTitle());
			}

			return v;
		}
		@Override
		public int getCount() { return items.size(); }
		@Override
		public ItemBannerInfo getItem(int position) { return items.get(position); }
		@Override
		public long getItemId(int position) { return position; }
	}
	
	
	// 内部类，热点列表项的显示
	public class ItemHolder {
		ImageView ivPhoto = null;
		TextView tvTitle  = null;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( event.getAction() == KeyEvent.ACTION_DOWN ) {
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);        
	}	
}
