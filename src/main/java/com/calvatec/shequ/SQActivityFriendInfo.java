/*
 * Shows one friend's profile and lets the user invite, remove, message or regroup that friend by
 * posting requests and handling the replies in a Handler. onCreate registers a logout receiver and
 * posts request 116 for the friend, and the handler dispatches on the request code it gets back
 * (116 load, 117 invite, 118 remove, 119 regroup). Each code is acted on only when state is 1000,
 * and the result is read from the shared myglobal.status_API. After a successful removal or
 * regroup, the local SQLite tables and the in-memory lists myglobal.arrayFriendDB and arrayFenzuDB
 * are rewritten so group counts stay in step. A "-7" result broadcasts the other-user-logged-in
 * action, which this activity's own receiver also answers.
 */
package com.calvatec.shequ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatec.xkanjkan.ActionSheetActivity;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.star.item.ActionItem;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

public class SQActivityFriendInfo extends MyBaseActivity implements View.OnClickListener {

	MyBroadcastReceiver messageReceiver;
	/**
	 * Set once in onCreate and sent with every request; initView also parses it as an integer for
	 * the photo path.
	 */
	String friendIdx = "";
	/**
	 * The group picked in SQActivityFenzuList, kept here until the 119 reply arrives, when
	 * updateLocalDB writes it.
	 */
	String newFenZuIdx;
	String newFenzuName;
	/**
	 * The friend's current group, set by initView and moved forward by updateLocalDB after each
	 * regroup, so the right group's count is decremented next time.
	 */
	String oldFenzuIdx;

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent != null) && (intent.getAction() != null)) {
				// The same action is sent by the handler's "-7" branches, so this receiver also
				// fires for this screen's own broadcast: it logs out both sessions and then
				// finishes.
				if (intent.getAction().equals("com.yisheng.otheruser_logined")) {
					autoLogOut();
					autoDoctorLogOut();
					SQActivityFriendInfo.this.finish();
				}
			}
		}
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// "type" is the request code passed to con.post, and "state" is the connection
			// outcome.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			// The busy flag is cleared for every message, whatever its type or state.
			setThread_flag(false);
			switch (type) {
			case 116:
				// only state 1000 carries an API result
				if (state == 1000) {
					String retVal = myglobal.status_API;
					// The shared result is reset right after reading, so a later message cannot
					// see a stale value.
					myglobal.status_API = "";
					if (retVal.equals("1")) { // 成功
						// For 116 and 117, any result other than "1" or "-7" is ignored without a
						// message.
						initView();
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						SQActivityFriendInfo.this.finish();
					}

				}
				break;
			case 117:

				if (state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) { // 成功
						Toast.makeText(mContext, "好友邀请成功", Toast.LENGTH_SHORT).show();
						// With no launching intent the screen just closes; otherwise ret_state
						// tells the caller which action succeeded.
						if (SQActivityFriendInfo.this.getIntent() == null) {
							SQActivityFriendInfo.this.finish();
						} else {
							Intent intent = SQActivityFriendInfo.this.getIntent();
							intent.putExtra("ret_state", "FRIEND_REQUEST");
							SQActivityFriendInfo.this.setResult(RESULT_OK, intent);
							SQActivityFriendInfo.this.finish();
						}
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						SQActivityFriendInfo.this.finish();
					}

				}
				break;
			case 118:

				if (state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) { // 成功

						// 发送通知给好友界面，好友被删除

						if (SQActivityFriendInfo.this.getIntent() == null) {
							SQActivityFriendInfo.this.finish();
						} else {
							// Local cleanup runs before the count-changed broadcast, so the tables
							// and lists are already updated when it goes out. It is skipped on the
							// no-intent path.
							removeFromLocalDB();
							Intent myIntent = new Intent("com.yisheng.friend.count.changed");
							sendBroadcast(myIntent);
							Intent intent = SQActivityFriendInfo.this.getIntent();
							intent.putExtra("ret_state", "FRIEND_REMOVE");
							SQActivityFriendInfo.this.setResult(RESULT_OK, intent);
							SQActivityFriendInfo.this.finish();
						}
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						SQActivityFriendInfo.this.finish();
					} else {
						Toast.makeText(mContext, "删除朋友失败", Toast.LENGTH_LONG).show();
					}

				}
				break;
			case 119:
				if (state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) { // 成功

						// A successful regroup keeps the screen open and only refreshes the local
						// data and the group label.
						updateLocalDB();

					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						SQActivityFriendInfo.this.finish();
					} else {
						Toast.makeText(mContext, "修改分组失败", Toast.LENGTH_LONG).show();
					}

				}
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_info_activity);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.otheruser_logined");
		messageReceiver = new MyBroadcastReceiver();
		registerReceiver(messageReceiver, myIntentFilter);
		InitHeader();

		// A missing extra becomes "" so the later equals comparisons never see null.
		friendIdx = getIntent().getStringExtra("friendIdx") == null ? "" : getIntent().getStringExtra("friendIdx");

		getFriendData();

	}

	/**
	 * Posts request 116 with the user id, the friend id and the saved "getuiCID" as installId; the
	 * reply goes to initView.
	 */
	private void getFriendData() {
		MyHttpConnection con = new MyHttpConnection();

		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		params.put("friendIdx", friendIdx);
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);

		con.post(mContext, 116, params, handler);
	}

	private void InitHeader() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

		tvTitle.setText("详细资料");

		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		// The option button shows only the image; its text view is hidden.
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		RelativeLayout loOption = (RelativeLayout) findViewById(R.id.btnOption);
		loOption.setOnClickListener(this);
		findViewById(R.id.tvOption).setVisibility(View.GONE);

		ImageView ivOption = (ImageView) findViewById(R.id.ivOption);
		ivOption.setBackgroundResource(R.drawable.three);
		ivOption.setVisibility(View.VISIBLE);

		findViewById(R.id.btnAdd).setOnClickListener(this);

		findViewById(R.id.btnSend).setOnClickListener(this);
		findViewById(R.id.lytFenzu).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOption:
			// Opens a one-item action sheet whose choice, 1002 "delete friend", comes back through
			// request 421.
			Intent it = new Intent(this, ActionSheetActivity.class);

			ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
			actionList.add(new ActionItem(1002, "删除朋友", 0));
			it.putParcelableArrayListExtra("actionList", actionList);
			it.putExtra("actionList", actionList);

			startActivityForResult(it, 421);
			break;
		case R.id.btnSend:
			Intent intent = new Intent(this, SQActivityFriendChatting.class);
			intent.putExtra("friendIdx", friendIdx);
			startActivity(intent);

			break;
		case R.id.lytFenzu:
			// The group picker returns classIdx and className under request 200.
			it = new Intent(this, SQActivityFenzuList.class);
			startActivityForResult(it, 200);
			break;
		case R.id.btnAdd: {

			MyHttpConnection con = new MyHttpConnection();

			RequestParams params = new RequestParams();
			params.put("userIdx", myglobal.user.getUserIdx());
			params.put("friendIdx", friendIdx);
			String getuiCID = myglobal.readHistory("getuiCID");
			params.put("installId", getuiCID);

			con.post(mContext, 117, params, handler);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled, and both branches read data without a null check.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				// Kept in fields because the 119 reply handler needs them after the network round
				// trip.
				newFenZuIdx = data.getStringExtra("classIdx");
				newFenzuName = data.getStringExtra("className");
				MyHttpConnection con = new MyHttpConnection();

				RequestParams params = new RequestParams();
				params.put("userIdx", myglobal.user.getUserIdx());
				params.put("friendIdx", friendIdx);
				String getuiCID = myglobal.readHistory("getuiCID");
				params.put("installId", getuiCID);

				params.put("groupIdx", newFenZuIdx);

				con.post(mContext, 119, params, handler);

				break;
			case 421:
				// An unset "selected" reads as 0, so anything but 1002 sends nothing; the delete
				// request carries reply "3".
				if (data.getIntExtra("selected", 0) == 1002) {
					con = new MyHttpConnection();

					params = new RequestParams();
					params.put("userIdx", myglobal.user.getUserIdx());
					params.put("friendIdx", friendIdx);
					getuiCID = myglobal.readHistory("getuiCID");
					params.put("installId", getuiCID);

					params.put("reply", "3");

					con.post(mContext, 118, params, handler);

				}

				break;
			default:
				break;
			}
		}
	}

	private void removeFromLocalDB() {
		// Rows are keyed by getActiveCount() as the owner id plus the friend id; every value goes
		// through sqlValue for quoting.
		String sqlStr = "DELETE FROM tb_friend WHERE fd_myIdx=" + sqlValue(myglobal.user.getActiveCount()) + " AND fd_friendIdx=" + sqlValue(friendIdx);
		myglobal.dbAdp.execRawQuery(sqlStr);

		sqlStr = "DELETE FROM tb_friend_chatting WHERE fd_myIdx=" + sqlValue(myglobal.user.getActiveCount()) + " AND fd_friendIdx=" + sqlValue(friendIdx);
		myglobal.dbAdp.execRawQuery(sqlStr);

		// "-1" marks that the friend was not found in the in-memory list, so no group count is
		// touched.
		String removeFriendFenzuID = "-1";
		for (int i = 0; i < myglobal.arrayFriendDB.size(); i++) {
			if (myglobal.arrayFriendDB.get(i).getUserIdx().equals(friendIdx)) {
				removeFriendFenzuID = myglobal.arrayFriendDB.get(i).getGroupIdx1();
				myglobal.arrayFriendDB.remove(i);
			}
		}

		// 分组的人数也要重新计算一下，固这里把那个分组下面的人数数出来，然后存database。

		if (!removeFriendFenzuID.equals("-1")) {
			// The count is rebuilt by scanning the remaining friends, not decremented: if group
			// "5" had 3 friends and 2 remain after the removal, fd_count becomes '2'.
			int friendFenzuCount = 0;
			for (int i = 0; i < myglobal.arrayFriendDB.size(); i++) {
				if (myglobal.arrayFriendDB.get(i).getGroupIdx1().equals(removeFriendFenzuID)) {
					friendFenzuCount++;
				}
			}

			StringBuffer buf = new StringBuffer("UPDATE tb_fenzu ");
			buf.append("SET fd_count=");
			buf.append(sqlValue(String.valueOf(friendFenzuCount)));
			buf.append(" WHERE fd_myIdx=");
			buf.append(sqlValue(myglobal.user.getActiveCount()));
			buf.append(" and fd_Idx=");
			buf.append(sqlValue(removeFriendFenzuID));
			myglobal.dbAdp.execRawQuery(buf.toString());

			// 重新计算分组人数
			for (int i = 0; i < myglobal.arrayFenzuDB.size(); i++) {
				if (myglobal.arrayFenzuDB.get(i).getGroupIdx().equals(removeFriendFenzuID)) {
					myglobal.arrayFenzuDB.get(i).setGroupCount(String.valueOf(friendFenzuCount));
				}
			}

		}

	}

	/**
	 * Moves the friend to newFenZuIdx in tb_friend and in memory. If the group is unchanged it
	 * only refreshes the label; otherwise it shifts one from the old group's count to the new one.
	 */
	private void updateLocalDB() {

		StringBuffer buf = new StringBuffer("UPDATE tb_friend ");
		buf.append("SET fd_fenzuIdx=");
		buf.append(sqlValue(newFenZuIdx));
		buf.append(" WHERE fd_myIdx=");
		buf.append(sqlValue(myglobal.user.getActiveCount()));
		buf.append(" AND fd_friendIdx=");
		buf.append(sqlValue(friendIdx));
		myglobal.dbAdp.execRawQuery(buf.toString());

		for (int i = 0; i < myglobal.arrayFriendDB.size(); i++) {
			if (myglobal.arrayFriendDB.get(i).getUserIdx().equals(friendIdx)) {
				myglobal.arrayFriendDB.get(i).setGroupIdx1(newFenZuIdx);
			}
		}

		if (newFenZuIdx != null && newFenZuIdx.equals(oldFenzuIdx)) {
			((TextView) findViewById(R.id.tvFenzu)).setText(newFenzuName);
			return;
		}

		int oldCount = 0;
		int newCount = 0;

		// Old and new differ at this point, so a group matches at most one branch. Example: old A
		// "4" and new B "2" become A 3 and B 3. The old count never goes below 0.
		for (int i = 0; i < myglobal.arrayFenzuDB.size(); i++) {
			if (myglobal.arrayFenzuDB.get(i).getGroupIdx().equals(oldFenzuIdx)) {
				oldCount = Integer.valueOf(myglobal.arrayFenzuDB.get(i).getGroupCount());
				if (oldCount > 0) {
					oldCount--;
					myglobal.arrayFenzuDB.get(i).setGroupCount(String.valueOf(oldCount));
				}
			} else if (myglobal.arrayFenzuDB.get(i).getGroupIdx().equals(newFenZuIdx)) {
				newCount = Integer.valueOf(myglobal.arrayFenzuDB.get(i).getGroupCount()) + 1;
				myglobal.arrayFenzuDB.get(i).setGroupCount(String.valueOf(newCount));
			}
		}

		// Both counts are written even if a group was not found in the list, in which case the
		// value written is 0.
		StringBuffer buf1 = new StringBuffer("UPDATE tb_fenzu ");
		buf1.append("SET fd_count=");
		buf1.append(sqlValue(String.valueOf(oldCount)));
		buf1.append(" WHERE fd_myIdx=");
		buf1.append(sqlValue(myglobal.user.getActiveCount()));
		buf1.append(" AND fd_Idx=");
		buf1.append(sqlValue(oldFenzuIdx));
		myglobal.dbAdp.execRawQuery(buf1.toString());

		StringBuffer buf2 = new StringBuffer("UPDATE tb_fenzu ");
		buf2.append("SET fd_count=");
		buf2.append(sqlValue(String.valueOf(newCount)));
		buf2.append(" WHERE fd_myIdx=");
		buf2.append(sqlValue(myglobal.user.getActiveCount()));
		buf2.append(" AND fd_Idx=");
		buf2.append(sqlValue(newFenZuIdx));
		myglobal.dbAdp.execRawQuery(buf2.toString());

		TextView tvFenzu = ((TextView) findViewById(R.id.tvFenzu));
		tvFenzu.setText(newFenzuName);
		// Advanced only after the writes, so the next move starts from this group.
		oldFenzuIdx = newFenZuIdx;
	}

	private void initView() {

		// Holds the starting group for updateLocalDB's count adjustment.
		oldFenzuIdx = myglobal.myFriend.getGroupIdx();
		String userName = null;

		// An empty name falls back to the phone number.
		if (myglobal.myFriend.getUserName().equals("")) {
			userName = myglobal.myFriend.getUserPhone();
		} else {
			userName = myglobal.myFriend.getUserName();
		}

		((TextView) findViewById(R.id.tvName)).setText(userName);
		((TextView) findViewById(R.id.tvPhone)).setText(myglobal.myFriend.getUserPhone());

		// Non-friends get a disabled group row and a hidden option button, so regroup and delete
		// cannot be reached.
		if (myglobal.myFriend.getFriendState().equals("1")) {// 已经是我的朋友
			TextView tvFenzu = ((TextView) findViewById(R.id.tvFenzu));
			tvFenzu.setText(myglobal.myFriend.getGroupName());

		} else {
			TextView tvFenzu = ((TextView) findViewById(R.id.tvFenzu));
			tvFenzu.setText("");
			findViewById(R.id.lytFenzu).setEnabled(false);
			findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		}

		// Integer division buckets users by thousands: friendIdx "12345" gives GroupID 12 and the
		// path group12/user12345/photo.png, then "@80h" and myglobal.timeUserString are appended.
		int ID = Integer.valueOf(friendIdx);
		int GroupID = ID / 1000;
		String url = ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID) + "/" + "user" + friendIdx + "/" + "photo.png";
		url = url + "@80h";
		url = url + myglobal.timeUserString;
		ImageView photo = (ImageView) findViewById(R.id.ivPhoto);
		imageLoader.displayImage(url, photo, ((SQActivityFriendInfo) mContext).optionsPortrait);

		if (myglobal.myFriend.getFriendState().equals("1")) {// 已经是我的朋友
			findViewById(R.id.btnAdd).setVisibility(View.GONE);
			findViewById(R.id.btnSend).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btnSend).setVisibility(View.GONE);
			findViewById(R.id.ivArrow).setVisibility(View.GONE);
			findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
		}

		// Called last, after every read of myglobal.myFriend in this method.
		myglobal.myFriend.recycle();
	}

	/**
	 * String.valueOf turns null into "null", then sqlEscapeString wraps the text in single quotes
	 * and doubles any quote inside: O'Neil becomes 'O''Neil'.
	 */
	private static String sqlValue(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}
}
