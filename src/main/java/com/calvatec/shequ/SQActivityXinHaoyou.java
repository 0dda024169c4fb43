/*
 * Shows incoming friend requests in a pull-up list and lets the user accept or reject each one.
 * onCreate registers a receiver for the other-user-login action, builds the views, then calls
 * GetListData, which posts request 150; a pull-up refresh posts the same request. Every reply
 * arrives on handler, which clears the shared busy flag and branches on the reply's type: 150
 * replaces arrayFriends from myglobal.arrayFriend, while 118 (accept) and 151 (reject) remove the
 * row recorded in yes_position or no_position. Accepting also writes the friend to the local
 * database and updates group "0"'s count through saveToLocalDB. A "-7" status on any of these
 * replies broadcasts the login action and closes the screen.
 */
package com.calvatec.shequ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.shequ.items.ItemFriend;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

public class SQActivityXinHaoyou extends MyBaseActivity implements
		View.OnClickListener {

	private PullToRefreshListView lvList;
	private ListView actualListView;
	MyBroadcastReceiver messageReceiver;
	private FriendYaoqingAdapter adapter = null;
	/**
	 * Row index of the pending accept (yes_position) or reject (no_position); -1 means none yet.
	 * The click listeners set these, and the handler reads them when the matching reply arrives.
	 */
	private int yes_position = -1;
	private int no_position = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.sq_activity_xiaoxi);

		IntentFilter myIntentFilter = new IntentFilter();
		// This is the same action the handler broadcasts on a "-7" status, so other open screens
		// that register for it also log out and close.
		myIntentFilter.addAction("com.yisheng.otheruser_logined");

		messageReceiver = new MyBroadcastReceiver();
		registerReceiver(messageReceiver, myIntentFilter);

		this.InitView();
		this.InitListView();
		this.GetListData();
	}

	/**
	 * Backing list shared with the adapter; the handler changes it and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<ItemFriend> arrayFriends = new ArrayList<ItemFriend>();

	private void InitView() {

		this.findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);

		RelativeLayout btnBack = (RelativeLayout) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText("新的朋友");

		LinearLayout loSearch = (LinearLayout) this.findViewById(R.id.loSearch);
		loSearch.setVisibility(View.GONE);
	}

	private void InitListView() {
		lvList = (PullToRefreshListView) findViewById(R.id.lvMy_Base);
		// Reloading is triggered by pulling up at the bottom of the list, not by pulling down at
		// the top.
		lvList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

		actualListView = lvList.getRefreshableView();

		lvList.setScrollingWhileRefreshingEnabled(true);

		adapter = new FriendYaoqingAdapter(arrayFriends);
		actualListView.setAdapter(adapter);

		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// A request is already running, so the refresh animation is ended at once;
				// otherwise the spinner would stay until an unrelated reply arrived.
				if (getThread_flag()) {
					MyUtil.postRefreshComplete(lvList);
					return;
				}

				setThread_flag(true);

				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("userIdx", myglobal.user.getUserIdx());
				String getuiCID = myglobal.readHistory("getuiCID");
				params.put("installId", getuiCID);
				// Same request as GetListData; its reply is handled in case 150.
				con.post(mContext, 150, params, handler);
			}
		});
	}

	private void GetListData() {

		// The busy flag stops overlapping requests; the handler clears it on every reply, whatever
		// its type.
		if (getThread_flag())
			return;

		setThread_flag(true);

		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		con.post(mContext, 150, params, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	public class FriendYaoqingAdapter extends BaseAdapter {

		/** 列表数据源 */
		private ArrayList<?> arrListItem = null;

		public FriendYaoqingAdapter(ArrayList<?> arrItem) {
			this.arrListItem = arrItem;
		}

		@Override
		public int getCount() {
			return (arrListItem == null ? 0 : arrListItem.size());
		}

		@Override
		public Object getItem(int position) {
			return (arrListItem.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = null;
			FriendViewHolder viewHolder = null;

			LayoutInflater vi = (LayoutInflater) (SQActivityXinHaoyou.this)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 如果convertView不为空则利用，否则通过vi动态生成
			if (convertView != null) {
				v = convertView;
				viewHolder = (FriendViewHolder) v.getTag();
			} else {
				v = vi.inflate(R.layout.list_item_new_friend, null);

				viewHolder = new FriendViewHolder();

				viewHolder.ivItemIcon = (ImageView) v
						.findViewById(R.id.ivItemIcon);
				viewHolder.tvItemTitle = (TextView) v
						.findViewById(R.id.tvItemTitle);
				viewHolder.tvItemPhone = (TextView) v
						.findViewById(R.id.tvItemPhone);

				viewHolder.tvAdd = (TextView) v.findViewById(R.id.tvAdd);
				viewHolder.tvCancel = (TextView) v.findViewById(R.id.tvCancel);

				v.setTag(viewHolder);
			}

			if (v == null)
				return v;

			// A null entry leaves the row view unfilled rather than failing on the cast below.
			if (arrListItem.get(position) == null)
				return v;

			ItemFriend item = (ItemFriend) arrListItem.get(position);

			String s = "";

			// When the name is empty, the title shows the phone number instead, so the phone
			// appears on both lines.
			if (item.getUserName().equals("")) {
				s = item.getUserPhone();
			} else {
				s = item.getUserName();
			}

			viewHolder.tvItemTitle.setText(s);
			viewHolder.tvItemPhone.setText(item.getUserPhone());

			// 正常图片
			int ID = Integer.valueOf(item.getUserIdx());
			// Photos are grouped in blocks of 1000 user indexes; for example userIdx "12345" gives
			// group 12 and the path "group12/user12345/photo.png@80h", followed by
			// myglobal.timeUserString.
			int GroupID = ID / 1000;

			String url = ALIYUN_MYPHOTO_PREFIX;

			url = url + "group" + String.valueOf(GroupID) + "/user"
					+ item.getUserIdx() + "/photo.png" + "@80h";
			url = url + myglobal.timeUserString;

			imageLoader.displayImage(url, viewHolder.ivItemIcon,
					((SQActivityXinHaoyou) mContext).optionsPortrait);

			// The row position is stored as a string tag so the shared click listener reads the
			// current row; recycled views get their tags and listeners rebound on each getView
			// call.
			viewHolder.ivItemIcon.setTag(Integer.toString(position));

			viewHolder.ivItemIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int position = MyUtil.getIntFromString((String) v.getTag());

					ItemFriend item = (ItemFriend) arrListItem.get(position);

					Intent it = new Intent(mContext, SQActivityFriendInfo.class);
					it.putExtra("friendIdx", item.getUserIdx());
					startActivity(it);
				}
			});

			// Button style and text are reset on every bind because a recycled view keeps whatever
			// the previous row set.
			viewHolder.tvAdd.setTextColor(Color.rgb(3, 165, 220));
			viewHolder.tvAdd.setBackgroundResource(R.drawable.btn_gray_5dp);
			viewHolder.tvAdd.setText("同意");
			viewHolder.tvAdd.setTag(Integer.toString(position));

			viewHolder.tvAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int position = MyUtil.getIntFromString((String) v.getTag());

					ItemFriend item = (ItemFriend) arrListItem.get(position);

					// The accept is refused with a toast when the row's index equals
					// myglobal.user.getActiveCount(); otherwise the row is recorded and request
					// 118 is posted with reply "1".
					if (item.getUserIdx().equals(myglobal.user.getActiveCount())) {

						Toast.makeText(mContext, "不能添加自为朋友！", Toast.LENGTH_SHORT)
								.show();
					} else {

						yes_position = position;

						MyHttpConnection con = new MyHttpConnection();
						RequestParams params = new RequestParams();
						params.put("userIdx", myglobal.user.getUserIdx());
						params.put("friendIdx", item.getUserIdx());
						params.put("reply", "1");
						String getuiCID = myglobal.readHistory("getuiCID");
						params.put("installId", getuiCID);
						con.post(mContext, 118, params, handler);
					}
				}
			});

			viewHolder.tvCancel.setText("拒绝");
			viewHolder.tvCancel.setTag(Integer.toString(position));

			viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int position = MyUtil.getIntFromString((String) v.getTag());
					// Recording the row comes first because CancelNewFriendRequest reads
					// no_position to pick the item and to check its bounds.
					no_position = position;

					CancelNewFriendRequest();
				}
			});

			return v;
		}
	}

	public class FriendViewHolder {

		ImageView ivItemIcon;
		TextView tvItemTitle;
		TextView tvItemPhone;

		TextView tvAdd;
		TextView tvCancel;
	}

	/**
	 * Receives results posted by MyHttpConnection: the bundle's "type" is the request code, and
	 * only a "state" of 1000 is processed. The busy flag and refresh animation are cleared before
	 * the switch, so this happens for every reply, including failed ones.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int type = bundle.getInt("type"); // 任务ID
			int state = bundle.getInt("state"); // 请求返回值

			setThread_flag(false);
			lvList.onRefreshComplete();

			switch (type) {
			case 150:

				if (state == 1000) {

					// The server status is passed through the global status_API and cleared after
					// reading, so a later reply cannot act on a stale value.
					String retVal = myglobal.status_API;
					myglobal.status_API = "";

					if (retVal.equals("1")) {

						arrayFriends.clear();
						// The fetched list comes from the global arrayFriend, which is cleared
						// after copying so the next load starts empty.
						arrayFriends.addAll(myglobal.arrayFriend);
						myglobal.arrayFriend.clear();
					} else if (retVal.equals("0")) {

						// 删除所有条目
						arrayFriends.clear();

					} else if (retVal.equals("-7")) {
						// 其他用户登入
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG)
								.show();

						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);

						finish();
						// Breaking here skips notifyDataSetChanged because the screen is closing.
						break;
					}

					// 刷新UI
					adapter.notifyDataSetChanged();
				}

				break;

			case 118:

				if (state == 1000) {

					String retVal = myglobal.status_API;
					myglobal.status_API = "";

					if (retVal.equals("1")) {

						Toast.makeText(SQActivityXinHaoyou.this, "好友邀请同意成功",
								Toast.LENGTH_SHORT).show();

						// saveToLocalDB must run before remove, because it reads
						// arrayFriends.get(yes_position).
						if (yes_position != -1) {
							saveToLocalDB();
							sendBroadcast(new Intent(
									"com.yisheng.friend.count.changed"));

							arrayFriends.remove(yes_position);
							adapter.notifyDataSetChanged();
							// Each accepted or rejected request lowers the stored contact count by
							// one.
							saveNewFriendCount();

						}
					} else if (retVal.equals("-7")) {
						// 其他用户登入
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG)
								.show();

						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);

						finish();
					} else {
						Toast.makeText(SQActivityXinHaoyou.this, "同意失败",
								Toast.LENGTH_SHORT).show();
					}
				}

				break;

			case 151:

				if (state == 1000) {

					String retVal = myglobal.status_API;
					myglobal.status_API = "";

					if (retVal.equals("1")) {

						Toast.makeText(SQActivityXinHaoyou.this, "好友邀请拒绝成功",
								Toast.LENGTH_SHORT).show();

						if (no_position != -1) {
							// The rejected row is removed locally only after the server returns
							// "1"; any other status except "-7" leaves the list unchanged, with no
							// toast.
							arrayFriends.remove(no_position);
							adapter.notifyDataSetChanged();
							saveNewFriendCount();
						}
					} else if (retVal.equals("-7")) {
						// 其他用户登入
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG)
								.show();

						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);

						finish();
					}
				}

				break;
			}
		}
	};

	/**
	 * Decrements the stored "lianxiren_count" and clamps it at zero; for example, "3" becomes "2",
	 * while a missing or empty value becomes "0" and stays 0 after clamping.
	 */
	private void saveNewFriendCount() {

		String count = myglobal.readHistory("lianxiren_count");

		if (count == null || count.equals("")) {
			count = "0";
		}

		int _count = MyUtil.getIntFromString(count);
		_count--;

		if (_count < 0)
			_count = 0;

		myglobal.saveHistory("lianxiren_count", String.valueOf(_count));
	}

	// 将该用户加入到联系人
	private void saveToLocalDB() {

		// The accepted friend is placed in group "0" before the insert SQL is built, so the new
		// row lands in that group.
		arrayFriends.get(yes_position).setGroupIdx1("0");

		String sqlStr = arrayFriends.get(yes_position).getInsertItemSQL(
				myglobal.user.getActiveCount());

		myglobal.dbAdp.execRawQuery(sqlStr);

		// 数据刷新
		String Idx = arrayFriends.get(yes_position).getUserIdx();
		boolean isMyFriend = false;

		int haoyouFenzuCount = 0;

		// One pass counts the cached friends already in group "0" and checks whether this user is
		// already cached; for example, 4 in the group with the user absent gives a final count of
		// 5 after the copy is added.
		for (int i = 0; i < myglobal.arrayFriendDB.size(); i++) {

			if (myglobal.arrayFriendDB.get(i).getGroupIdx1().equals("0")) {
				haoyouFenzuCount++;
			}

			if (myglobal.arrayFriendDB.get(i).getUserIdx().equals(Idx)) {
				isMyFriend = true;
			}
		}

		if (!isMyFriend) {
			ItemFriend newFriend = ItemFriend
					.copyData(arrayFriends.get(yes_position));
			myglobal.arrayFriendDB.add(newFriend);

			haoyouFenzuCount++;
		}

		// Writes the new count to the group "0" row belonging to the current account.
		StringBuffer buf = new StringBuffer();
		buf.append("UPDATE tb_fenzu ");
		buf.append("SET fd_count='");
		buf.append(String.valueOf(haoyouFenzuCount));
		buf.append("' WHERE fd_myIdx='");
		buf.append(myglobal.user.getActiveCount());
		buf.append("' and fd_Idx='");
		buf.append("0'");

		myglobal.dbAdp.execRawQuery(buf.toString()); // 修改数据库

		// The in-memory group list is updated to match the database row.
		for (int i = 0; i < myglobal.arrayFenzuDB.size(); i++) {

			if (myglobal.arrayFenzuDB.get(i).getGroupIdx().equals("0")) {

				myglobal.arrayFenzuDB.get(i).setGroupCount(
						String.valueOf(haoyouFenzuCount));
			}
		}
	}

	// 好友邀请拒绝
	private void CancelNewFriendRequest() {

		// An out-of-range position sends nothing, so no reply comes back and no row is removed.
		if ((no_position >= 0) && (no_position < arrayFriends.size())) {

			ItemFriend item = arrayFriends.get(no_position);

			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("userIdx", myglobal.user.getUserIdx());
			params.put("friendIdx", item.getUserIdx());
			params.put("reply", "2");
			String getuiCID = myglobal.readHistory("getuiCID");
			params.put("installId", getuiCID);
			con.post(mContext, 151, params, handler);
		}
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent == null)
				return;

			if (intent.getAction() == null)
				return;
			// Logs out both the user session and the doctor session before closing this screen.
			if (intent.getAction().equals("com.yisheng.otheruser_logined")) {
				autoLogOut();
				autoDoctorLogOut();
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {

		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(messageReceiver);

		super.onDestroy();
	}
}
