/*
 * Hosts the four-tab community screen and, when it is created, rebuilds this account's local
 * contact tables from the server. onCreate deletes the friend, grouping, group and followed-doctor
 * rows for the active account. It then chains four posts (104 friends, 105 groupings, 106 groups,
 * 107 doctors) through one Handler, and each successful step inserts the lists parsed into
 * myglobal before issuing the next request. onResume posts request 103, whose success refreshes
 * the tab badges from saved counts. A receiver handles forced logout, badge changes and close
 * requests, and a "-7" status from any request sends the forced-logout broadcast.
 */
package com.calvatec.shequ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatec.xkanjkan.ActivityMainTabs;
import com.calvatec.xkanjkan.MyBaseTabActivity;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;
import com.selrivo.UserItem;

public class SQTabMain extends MyBaseTabActivity
{
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	MyBroadcastReceiver closeReceiver;
	TabHost tabHost = null;
	/**
	 * Badge views for tabs 0 to 2, assigned inside addTab, so showBadgeCount only works after
	 * initMyView has run.
	 */
	private TextView tvXiaoxiCount;
	private TextView tvLianxirenCount;
	private TextView tvPengyouquanCount;
	/**
	 * Tab tags double as titles; index 3 is matched by the tab-change listener to leave this
	 * screen.
	 */
	String TAB_STRING[] = { "消息", "联系人", "朋友圈", "会员" };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);

		// 第一步：创建IntentFilter对象和注册广播接收者
		IntentFilter myIntentFilter = new IntentFilter();
		// 第二步：添加要监听的动作
		myIntentFilter.addAction("com.yisheng.otheruser_logined");
		myIntentFilter.addAction("com.yisheng.shequ.mainactivity.finish");
		myIntentFilter.addAction("com.yisheng.sq.badgecount.changed");

		// 第三步：注册广播接收者
		closeReceiver = new MyBroadcastReceiver();
		// Registration comes before the first request, so a "-7" result that broadcasts a forced
		// logout is caught by this activity's own receiver.
		registerReceiver(closeReceiver, myIntentFilter);

		initMyView();

		// The rows are deleted before the chain starts. If a later step fails, the tables for that
		// step and every step after it stay empty until the next onCreate.
		String sqlStr = "DELETE FROM tb_friend WHERE fd_myIdx='" + myglobal.user.getActiveCount() + "'";
		myglobal.dbAdp.execRawQuery(sqlStr);
		sqlStr = "DELETE FROM tb_fenzu WHERE fd_myIdx='" + myglobal.user.getActiveCount() + "'";
		myglobal.dbAdp.execRawQuery(sqlStr);
		sqlStr = "DELETE FROM tb_group WHERE fd_myIdx='" + myglobal.user.getActiveCount() + "'";
		myglobal.dbAdp.execRawQuery(sqlStr);

		sqlStr = "DELETE FROM tb_guanzu_doctor WHERE fd_myIdx='" + myglobal.user.getActiveCount() + "'";
		myglobal.dbAdp.execRawQuery(sqlStr);

		callFriendAPI();
	}

	/**
	 * Receives the results of every post made here. "type" is the request code given to con.post,
	 * and "state" is its outcome. State 1000 is the only path that reads the parsed status fields,
	 * and 1001 or 1002 end the chain by closing the dialog.
	 */
	public Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			final int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");

			switch (type)
			{
				case 103:
				{
					// For the badge poll, any state other than 1000 is ignored.
					if (state == 1001)
					{
					}
					else if (state == 1000)
					{
						if (myglobal.status_API4.equals("1"))
							showBadgeCount();
						else if (myglobal.status_API4.equals("-7"))
						{
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);
						}
					}
					break;
				}

				case 104:
				{

					// A failed friend request closes the dialog, and the grouping, group and
					// doctor requests are then never sent.
					if (state == 1001 || state == 1002)
					{
						if (waitDlg != null)
							waitDlg.dismiss();
					}
					else if (state == 1000)
					{
						// Status "1" inserts every friend and continues, and "0" continues without
						// inserting. "-7" forces a logout; any other status stops the chain and
						// closes the dialog.
						if (myglobal.status_API.equals("1"))
						{
							String sqlStr;
							for (int i = 0; i < myglobal.arrayFriendDB.size(); i++)
							{
								sqlStr = myglobal.arrayFriendDB.get(i).getInsertItemSQL(myglobal.user.getActiveCount());
								myglobal.dbAdp.execRawQuery(sqlStr);
							}

							callFenzuAPI();
						}
						else if (myglobal.status_API.equals("0"))
						{
							callFenzuAPI();
						}
						else if (myglobal.status_API.equals("-7"))
						{
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);
						}
						else if (waitDlg != null)
							waitDlg.dismiss();
					}
					break;
				}
				case 105:
				{

					if (state == 1001 || state == 1002)
					{
						if (waitDlg != null)
							waitDlg.dismiss();
					}
					else if (state == 1000)
					{
						if (myglobal.status_API2.equals("1"))
						{
							String sqlStr;
							for (int i = 0; i < myglobal.arrayFenzuDB.size(); i++)
							{
								sqlStr = myglobal.arrayFenzuDB.get(i).getInsertItemSQL(myglobal.user.getActiveCount());
								myglobal.dbAdp.execRawQuery(sqlStr);
							}
							callQunAPI();
						}
						else if (myglobal.status_API2.equals("0"))
						{
							callQunAPI();
						}
						else if (myglobal.status_API2.equals("-7"))
						{
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);
						}
						else if (waitDlg != null)
							waitDlg.dismiss();
					}
					break;
				}
				case 106:
				{

					if (state == 1001 || state == 1002)
					{
						if (waitDlg != null)
							waitDlg.dismiss();
					}
					else if (state == 1000)
					{
						if (myglobal.status_API1.equals("1"))
						{
							String sqlStr;
							for (int i = 0; i < myglobal.arrayQunDB.size(); i++)
							{
								// Each group row is stamped with the shared timeQunString before
								// its insert SQL is built.
								myglobal.arrayQunDB.get(i).setTs(myglobal.timeQunString);
								sqlStr = myglobal.arrayQunDB.get(i).getInsertItemSQL(myglobal.user.getActiveCount());
								myglobal.dbAdp.execRawQuery(sqlStr);
							}
							callDoctorAPI();
						}
						else if (myglobal.status_API1.equals("0"))
						{
							callDoctorAPI();
						}
						else if (myglobal.status_API1.equals("-7"))
						{
							Intent intent = new Intent("com.yisheng.otheruser_logined");
							mContext.sendBroadcast(intent);
						}
						else if (waitDlg != null)
							waitDlg.dismiss();
					}
					break;
				}
				case 107:
				{

					if (state == 1001 || state == 1002)
					{
						if (waitDlg != null)
							waitDlg.dismiss();
					}
					else if (state == 1000)
					{
						// Last step of the chain: the dialog is closed after a 200 ms delay rather
						// than at once.
						new android.os.Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								if (waitDlg != null)
								{
									waitDlg.dismiss();
								}
							}
						}, 200);

						String retVal = myglobal.status_API3;
						// The status is consumed when read, so the value left by this response
						// cannot trigger a second insert.
						myglobal.status_API3 = "";
						if (retVal.equals("1"))
						{
							saveGuanzuDoctorToDB();
						}
					}
					break;
				}
			}
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();

		// Set to "1" here and cleared in onPause, so it reads "1" only while this screen is in the
		// foreground.
		myglobal.saveHistory("isSQTabMainAlived", "1");

		Intent intent = new Intent("com.yisheng.friend.count.changed");
		sendBroadcast(intent);

		// The highest locally stored moments id is sent as talkFriendIdx; it is 0 when the cursor
		// is null or returns no rows.
		long maxIdx = getMaxIDOfPengyouquan();
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);

		params.put("talkFriendIdx", String.valueOf(maxIdx));
		con.post(mContext, 103, params, handler);
	}

	private long getMaxIDOfPengyouquan()
	{
		// Stays 0 unless the query returns a row.
		long maxID = 0;
		String sqlstr = "select max(fd_talkIdx) as id_max from tb_pengyouquan where fd_myIdx='"
				+ myglobal.user.getActiveCount() + "'";
		Cursor cursor = myglobal.dbAdp.execQuery(sqlstr);
		if (cursor != null && cursor.getCount() != 0)
		{
			if (cursor.moveToNext())
			{
				maxID = cursor.getLong(cursor.getColumnIndex("id_max"));
				Log.w("<HTTP>", String.format("maxID of Local DB ----->%d\n", maxID));
			}
			cursor.close();
		}
		else
		{
			// The cursor can be null here, so close is guarded and any exception is ignored.
			try
			{
				cursor.close();
			}
			catch (Exception ex)
			{

			}
		}
		return maxID;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		myglobal.saveHistory("isSQTabMainAlived", "");
	}

	@Override
	protected void onDestroy()
	{
		// If unregisterReceiver throws, the catch still calls super.onDestroy, so the base class
		// teardown always runs.
		try
		{
			unregisterReceiver(closeReceiver);
			super.onDestroy();
		}
		catch (Exception ex)
		{
			super.onDestroy();
		}
	}

	private void showBadgeCount()
	{
		String xiaoxi_count = myglobal.readHistory("xiaoxi_count");
		String lianxiren_count = myglobal.readHistory("lianxiren_count");
		String pengyouquan_count = myglobal.readHistory("pengyouquan_count");
		// All three badges are hidden first; each one is shown again only when its count is not
		// "0".
		tvXiaoxiCount.setVisibility(View.GONE);
		tvLianxirenCount.setVisibility(View.GONE);
		tvPengyouquanCount.setVisibility(View.GONE);
		if (!xiaoxi_count.equals("0"))
		{
			// A count below 100 is shown as is, so "7" displays 7. A count of 100 or more, such as
			// "150", shows an empty badge.
			if (MyUtil.getIntFromString(xiaoxi_count) < 100)
				tvXiaoxiCount.setText(xiaoxi_count);
			else
				tvXiaoxiCount.setText("");
			tvXiaoxiCount.setVisibility(View.VISIBLE);
		}
		if (!lianxiren_count.equals("0"))
		{
			if (MyUtil.getIntFromString(lianxiren_count) < 100)
				tvLianxirenCount.setText(lianxiren_count);
			else
				tvLianxirenCount.setText("");
			tvLianxirenCount.setVisibility(View.VISIBLE);
		}
		if (!pengyouquan_count.equals("0"))
		{
			if (MyUtil.getIntFromString(pengyouquan_count) < 100)
				tvPengyouquanCount.setText(pengyouquan_count);
			else
				tvPengyouquanCount.setText("");
			tvPengyouquanCount.setVisibility(View.VISIBLE);
		}
	}

	private void callFriendAPI()
	{
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);

		// Only the first request of the chain shows the dialog; whichever step ends the chain
		// dismisses it.
		con.post(mContext, 104, params, handler);
		if (waitDlg != null)
			waitDlg.show();
	}

	private void callFenzuAPI()
	{
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);

		con.post(mContext, 105, params, handler);
	}

	private void callQunAPI()
	{
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);

		con.post(mContext, 106, params, handler);
	}

	private void callDoctorAPI()
	{
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);

		con.post(mContext, 107, params, handler);
	}

	private void initMyView()
	{
		tabHost = getTabHost();

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				// Choosing the fourth tab saves main_tab_index "2000" and closes this screen
				// instead of showing that tab's content.
				if (tabId.equals(TAB_STRING[3]))
				{
					myglobal.saveHistory("main_tab_index", "2000");
					finish();
				}
			}
		});

		// The first argument is both the tab position and the selector for which badge field
		// receives the indicator's tip view.
		addTab(0, TAB_STRING[0], R.drawable.selector_tab2, SQTabXiaoXi.class);
		addTab(1, TAB_STRING[1], R.drawable.selector_tab3, SQTabLianXiRen.class);
		addTab(2, TAB_STRING[2], R.drawable.selector_tab4, SQTabPengyouQuan.class);
		addTab(3, TAB_STRING[3], R.drawable.selector_tab5, ActivityVirtual.class);
	}

	private void addTab(int type, String tagId, int drawableId, Class<?> classId)
	{
		TabHost.TabSpec spec = tabHost.newTabSpec(tagId);

		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(getBaseContext().LAYOUT_INFLATER_SERVICE);
		// A new indicator is inflated for each tab, so each badge TextView belongs to exactly one
		// tab.
		View tabIndicator = inflater.inflate(R.layout.sq_tab_indicator, null);

		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.ivTabIcon);
		icon.setImageResource(drawableId);

		TextView tabTitle = (TextView) tabIndicator.findViewById(R.id.ivTabTitle);
		tabTitle.setText(tagId);

		spec.setIndicator(tabIndicator);

		Intent intent = new Intent(SQTabMain.this, classId);

		spec.setContent(intent);

		// Type 3 has no badge, so its tip view is not kept.
		if (type == 0)
			tvXiaoxiCount = (TextView) tabIndicator.findViewById(R.id.tvItemTip);
		else if (type == 1)
			tvLianxirenCount = (TextView) tabIndicator.findViewById(R.id.tvItemTip);
		else if (type == 2)
			tvPengyouquanCount = (TextView) tabIndicator.findViewById(R.id.tvItemTip);

		tabHost.addTab(spec);
	}
	
	/**
	 * Clears the patient user, stores the cleared values and blanks both login preference keys
	 * before showing a toast.
	 */
	public void autoLogOut()
	{
		myglobal.user.recycle();
		myglobal.user.saveAllValueHistory();
		UserItem.saveHistory("pref_key_login_kind", "");
		UserItem.saveHistory("pref_key_login_doctor_user", "");

		Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Clears the doctor account in the same way and blanks only the doctor login key.
	 */
	public void autoDoctorLogOut()
	{
		myglobal.doctor.recycle();
		myglobal.doctor.saveAllValueHistory();
		UserItem.saveHistory("pref_key_login_doctor_user", "");
	}	
	

	public interface OnTabActivityResult
	{
		void onTabActivityResult(int requestCode, int resultCode, Intent data);
	}

	/*
	 * 保存关注的医生信息到本地数据库
	 */
	private void saveGuanzuDoctorToDB()
	{

		// Each insert quotes both values with sqlEscapeString. The list is cleared afterwards, so
		// a repeated call inserts nothing.
		if (myglobal.arrayDoctorSimpleInfo.size() > 0)
		{
			for (int i = 0; i < myglobal.arrayDoctorSimpleInfo.size(); i++)
			{
				StringBuffer s = new StringBuffer();
				s.append("INSERT INTO ").append("tb_guanzu_doctor").append(" (");
				s.append("fd_myIdx").append(",");
				s.append("fd_doctorIdx").append(")");
				s.append(" VALUES (").append(DatabaseUtils.sqlEscapeString(String.valueOf(myglobal.user.getActiveCount()))).append(",")
						.append(DatabaseUtils.sqlEscapeString(String.valueOf(myglobal.arrayDoctorSimpleInfo.get(i).getDoctorIdx())))
						.append(")");
				myglobal.dbAdp.execRawQuery(s.toString());
			}

			myglobal.arrayDoctorSimpleInfo.clear();
		}
	}

	/**
	 * Inner receiver, so it can call this activity's logout methods and finish it directly.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts without an action are ignored.
			if (intent == null || intent.getAction() == null)
			{
				return;
			}
			else
			{
				if (intent.getAction().equals("com.yisheng.otheruser_logined"))
				{
					autoLogOut();
					// Both accounts are logged out before returning to the main tabs.
					autoDoctorLogOut();
					
	            	Intent mainTabIntent = new Intent(SQTabMain.this, ActivityMainTabs.class); 
	            	// This is the same "2000" value the tab listener saves when it leaves this
	            	// screen.
	            	myglobal.saveHistory("main_tab_index", "2000");
	            	startActivity(mainTabIntent); 
	            	finish();						
				}
				else if (intent.getAction().equals("com.yisheng.sq.badgecount.changed"))
				{
					showBadgeCount();
				}
				else if (intent.getAction().equals("com.yisheng.shequ.mainactivity.finish"))
				{
					SQTabMain.this.finish();
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key-down events are reported as not handled and never reach the base class; only other
		// actions are passed to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
			return false;
		return super.onKeyDown(keyCode, event);
	}
}
