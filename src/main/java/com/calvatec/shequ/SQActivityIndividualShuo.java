/*
 * Shows one member's posts from the local tb_pengyouquan table in a pull-up-to-load list, and lets
 * the viewer like, comment on, reply to and delete entries; the owner can also replace the cover
 * image. Row clicks in ShuoListAdapter record sel_talk_position and sel_comm_position, plus
 * comment_type or mDlgState. The send or confirm buttons then post a request through
 * MyHttpConnection with a numeric code. When myglobal.status_API reads "1", the Handler's case for
 * that code updates arrayTalkList and the adapter. Changes are broadcast, and MyBroadcastReceiver
 * applies the same kinds of broadcast to arrayTalkList, skipping those marked INeedNot. The cover
 * flow runs from the photo dialog through the camera or gallery, then a crop screen, then an
 * upload in onActivityResult.
 */
package com.calvatec.shequ;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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

/**
 * Implements SQTabMain.OnTabActivityResult so a tab host can hand camera, gallery and crop results
 * to onActivityResult. Its own View.OnClickListener handles the header, dialog, emoticon and send
 * buttons.
 */
public class SQActivityIndividualShuo extends MyBaseActivity implements
		View.OnClickListener, SQTabMain.OnTabActivityResult {

	/**
	 * Pull-to-refresh wrapper set to pull-up only. actualListView is the ListView inside it, and
	 * it carries both the banner header and the adapter.
	 */
	private PullToRefreshListView lvList;
	private ListView actualListView;;

	/**
	 * Input bar for comments and replies. It stays hidden until showSendFrame, and is hidden again
	 * by hideSendFrame or by touching the list.
	 */
	private LinearLayout bottom_Frame;
	private ChatEditText etContent;
	private Button btnSend;

	private LinearLayout loMemberTupian;
	/**
	 * Whose posts are shown. Both are read from the launching Intent in onCreate, and a missing
	 * extra becomes "", so later equals calls and path building never see null.
	 */
	String memberIdx, memberName;
	private ImageView ivBG_Tupian;

	private LinearLayout chatting_bottom_panel; // 底部文本信息框
	private LinearLayout emot_pan_layout; // 表情布局

	private MyBroadcastReceiver myReceiver;

	public static final String TAG = "TabIndividualShuoActivity";

	/**
	 * Request codes passed to startActivityForResult and switched on in onActivityResult. The
	 * camera and gallery results both lead on to REQUEST_CODE_CROP_IMAGE.
	 */
	public static final int REQUEST_CODE_GALLERY = 33;
	public static final int REQUEST_CODE_TAKE_PICTURE = 34;
	public static final int REQUEST_CODE_CROP_IMAGE = 35;

	/**
	 * 临时Uri文件路径
	 */
	private File mSrcFile = null, mDestFile = null;

	/**
	 * 生成临时文件时用到的文件名和扩展名
	 */
	public static final String TEMP_FILE_NAME = "bg_image";
	public static final String TEMP_FILE_EXT = ".jpg";

	/**
	 * Page size: each GetListData call loads at most this many rows.
	 */
	final int VIEW_COUNT = 10;

	/**
	 * The dialog currently shown, either the delete confirmation or the photo-source box. onClick
	 * dismisses it before acting on its buttons.
	 */
	private MyBaseDialog dlgBox = null;
	private int mDlgState = 0; // 2:删除评论,3:删除说,4:照片选择框
	static final int DLG_TYPE_COMMENT_DELETE = 2;
	static final int DLG_TYPE_LUNTI_DELETE = 3;
	static final int DLG_TYPE_PHOTO = 4;

	static final int TYPE_COMMENT = 1;
	static final int TYPE_REPLY = 2;

	/**
	 * Set to TYPE_COMMENT or TYPE_REPLY just before showSendFrame. sendMemo reads it to choose
	 * request code 125 or 126; while it is still 0, sendMemo posts nothing.
	 */
	private int comment_type = 0;
	/**
	 * Index into arrayTalkList of the post last acted on; sel_comm_position is the index into that
	 * post's arrayComment for replies and comment deletes. Row clicks set them, and the request
	 * builders and the Handler read them later when the reply arrives.
	 */
	private int sel_talk_position = -1;
	private int sel_comm_position = -1;

	private ShuoListAdapter adapter = null;

	private MyPopUpWindow popUpMore = null;
	private View viewPopUp;

	/**
	 * Text of the last sent comment. It is kept because the input is cleared right after sending,
	 * while setNewMemo or setNewReply only runs once the server answers.
	 */
	private String memoContent = "";

	/**
	 * Emoticon codes from myglobal. SetBackText scans them so a whole code can be deleted at once.
	 */
	private String[] emotAry = null;

	/**
	 * Backing list for ShuoListAdapter, newest first. Changes to it are followed by
	 * adapter.notifyDataSetChanged so the rows redraw.
	 */
	private ArrayList<TalkItem> arrayTalkList = new ArrayList<TalkItem>();
	/**
	 * Paging cursor: GetListData asks only for rows with fd_talkIdx below it, then sets it to the
	 * talkIdx of the last row read. The starting value 1000000 also marks a first load, which
	 * clears the list before filling it. Example: if the last row of the first page has talkIdx
	 * 48, the next pull-up queries fd_talkIdx<48.
	 */
	private int maxCrntDBTalkID = 1000000;

	/**
	 * Receives the replies to the requests posted with codes 125 to 129, with type and state in
	 * the message data. Every message clears the thread flag set by the send button and ends the
	 * pull-to-refresh animation before any case runs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			setThread_flag(false);
			lvList.onRefreshComplete();
			switch (type) {
			case 125:
				// The result is read from myglobal.status_API and reset to "" so it cannot be read
				// again. "1" applies the new comment, while "-7" shows a toast and sends the
				// otheruser_logined broadcast.
				if (state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) {
						setNewMemo();
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG)
								.show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
					}

				}
				break;
			// Same pattern as case 125, for a reply to a comment.
			case 126:
				if (state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) {
						setNewReply();
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG)
								.show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
					}

				}
				break;
			// Post deletion: on "1", deleteSelectedArray removes the entry at sel_talk_position.
			case 127:
				if (state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) {
						deleteSelectedArray();
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG)
								.show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
					}

				}
				break;
			// Comment deletion: deletePinlun only broadcasts. This activity's own receiver then
			// removes the comment from the list and from the database.
			case 128:
				if (state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) {
						deletePinlun();
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG)
								.show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
					}

				}
				break;
			// Like toggle. The local like state is flipped from its current getIsPraise value, and
			// flag "0" or "1" is broadcast with the talk and user indices. The SQL from
			// getUpdateZanListSQL is then run if it is non-empty.
			case 129:
				if (state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) {
						Intent intent = new Intent(
								"com.yisheng.zan.changed.pengyouquan");
						intent.putExtra("talkFriendIdx",
								arrayTalkList.get(sel_talk_position)
										.getTalkIdx());
						String sqlStr = "";
						if (arrayTalkList.get(sel_talk_position).getIsPraise() == true) {
							arrayTalkList.get(sel_talk_position).setZanState(
									false);
							intent.putExtra("flag", "0");
							arrayTalkList.get(sel_talk_position).removeIZan(
									myglobal.user.getActiveCount());
							sqlStr = arrayTalkList.get(sel_talk_position)
									.getUpdateZanListSQL(
											myglobal.user.getActiveCount());
						} else {
							arrayTalkList.get(sel_talk_position).setZanState(
									true);
							intent.putExtra("flag", "1");
							arrayTalkList.get(sel_talk_position).setIZan(
									myglobal.user.getActiveCount());
							sqlStr = arrayTalkList.get(sel_talk_position)
									.getUpdateZanListSQL(
											myglobal.user.getActiveCount());
						}
						intent.putExtra("userIdx", myglobal.user.getActiveCount());
						sendBroadcast(intent);
						if (sqlStr.equals("") == false)
							myglobal.dbAdp.execRawQuery(sqlStr);
						adapter.notifyDataSetChanged();
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG)
								.show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						// Unlike the other cases, "-7" here also closes this screen.
						finish();
					}

				}
				break;
			}
		}
	};

	/**
	 * Order matters here. The member extras must be read before initHeader and InitListView, which
	 * use memberIdx and memberName. The adapter must also exist before GetListData so that the
	 * first page is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sq_activity_pengyouquan);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (getIntent() != null) {
			memberIdx = (getIntent().getStringExtra("memberIdx") == null) ? ""
					: getIntent().getStringExtra("memberIdx");
			memberName = (getIntent().getStringExtra("memberName") == null) ? ""
					: getIntent().getStringExtra("memberName");
		}

		// The receiver listens for six actions. The post-removal action sent by
		// deleteSelectedArray is a different one and is not among them.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.new.pengyouquan.item.insert");
		myIntentFilter.addAction("com.yisheng.zan.changed.pengyouquan");
		myIntentFilter.addAction("com.yisheng.new.comment.pengyouquan");
		myIntentFilter.addAction("com.yisheng.del.pinglun.pengyouquan");
		myIntentFilter.addAction("com.yisheng.delete.pengyouquan.item");
		myIntentFilter.addAction("com.yisheng.new.huifu.pengyouquan");

		myReceiver = new MyBroadcastReceiver();
		registerReceiver(myReceiver, myIntentFilter);

		// Fixes the camera output file once, so takePicture and the REQUEST_CODE_TAKE_PICTURE
		// branch refer to the same path.
		createNewSrcFile();
		// Configures the inherited sampleBucket field as a private bucket.
		sampleBucket = new OSSBucket("userbucket");
		sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
		sampleBucket.setBucketACL(AccessControlList.PRIVATE);

		initView();
		initHeader();
		InitListView();
		initPopUpView();

		GetListData();

	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen as being in the foreground in saved history; onPause clears the value
		// again.
		myglobal.saveHistory("isPengyouquanIndividualShuoAlived", "1");

	}

	@Override
	protected void onPause() {
		super.onPause();
		myglobal.saveHistory("isPengyouquanIndividualShuoAlived", "");
	}

	/**
	 * The edit button appears only when memberIdx matches the signed-in user's getUserIdx. A click
	 * opens SQActivityMyShuoBianji plainly, and a long click opens it with longClick set to YES.
	 * For anyone else, the title uses memberName and the button stays invisible.
	 */
	private void initHeader() {
		if (memberIdx.equals(myglobal.user.getUserIdx())) {
			((TextView) findViewById(R.id.tvTitle)).setText("我的说");
			findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
			findViewById(R.id.btnOption).setOnClickListener(this);
			findViewById(R.id.tvOption).setVisibility(View.GONE);
			findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.ivOption))
					.setBackgroundResource(R.drawable.edit_icon);
			findViewById(R.id.btnOption).setOnLongClickListener(
					new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View arg0) {
							Intent intent = new Intent(
									SQActivityIndividualShuo.this,
									SQActivityMyShuoBianji.class);
							intent.putExtra("longClick", "YES");
							intent.putExtra("openType", "");
							startActivity(intent);
							return false;
						}
					});
		} else {
			((TextView) findViewById(R.id.tvTitle)).setText(memberName + "的说");
			findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	/**
	 * Wires the comment input bar. Touching the text field hides the emoticon panel, and the send
	 * button is enabled only while the field has text. The emoticon palette is sized to the full
	 * screen width by half of it.
	 */
	private void initView() {
		bottom_Frame = (LinearLayout) findViewById(R.id.bottom_Frame);
		bottom_Frame.setVisibility(View.GONE);

		etContent = (ChatEditText) findViewById(R.id.etContent);
		// The edit text receives the same Handler that handles network replies.
		etContent.setHandler(handler);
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
				if (etContent.getText().length() == 0)
					setSendButtonEnabled(false);
				else
					setSendButtonEnabled(true);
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

		MyEmoticonPallete pal = new MyEmoticonPallete(this, emot_pan_layout,
				myglobal.emoticons);
		pal.setPaneSize(MyGlobal.SCR_WIDTH, MyGlobal.SCR_WIDTH / 2);
		pal.initEmoticon();

		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		setSendButtonEnabled(false);

	}

	/**
	 * Builds the list with a banner header holding the member's avatar, name and cover. The header
	 * is added before the adapter is set. Touching the list closes an open input bar, and pulling
	 * up loads the next page through GetListData.
	 */
	private void InitListView() {
		lvList = (PullToRefreshListView) findViewById(R.id.lvList);
		lvList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		actualListView = lvList.getRefreshableView();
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
		View v = getLayoutInflater().inflate(R.layout.list_my_talk_banner,
				null);
		ivBG_Tupian = (ImageView) v.findViewById(R.id.ivBG_Tupian);
		ImageView ivMemberPhoto = (ImageView) v.findViewById(R.id.ivMyTouxiang);
		((TextView) v.findViewById(R.id.tvMyName)).setText(memberName);
		// Avatar path: users are grouped by memberIdx/1000, so memberIdx "12345" gives
		// group12/user12345/photo.png. A non-numeric memberIdx throws a NumberFormatException,
		// which is swallowed, and then no avatar is requested.
		try {
			int myID = Integer.valueOf(memberIdx);
			int myGroupID = myID / 1000;
			String url = ALIYUN_MYPHOTO_PREFIX + "group" + myGroupID + "/user"
					+ memberIdx + "/photo.png" + "@80h";
			url += myglobal.timeUserString;
			imageLoader.displayImage(url, ivMemberPhoto, optionsPortrait);
		} catch (Exception ex) {

		}
		loMemberTupian = (LinearLayout) v.findViewById(R.id.loMyTupian);
		loMemberTupian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only a viewer whose getActiveCount equals memberIdx can change the cover.
				// mDlgState records that the photo dialog is open.
				if (memberIdx.equals(myglobal.user.getActiveCount())) {
					mDlgState = DLG_TYPE_PHOTO;
					show_PhotoBox("选择", "", "");
				}
			}
		});

		ivBG_Tupian = (ImageView) v.findViewById(R.id.ivBG_Tupian);
		setBackground();
		actualListView.addHeaderView(v);

		adapter = new ShuoListAdapter(arrayTalkList);
		actualListView.setAdapter(adapter);

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// the pull-to-refresh header and the cover are rows 0 and 1: a post opens its comments
				if (position >= 2 && position - 2 < arrayTalkList.size()) startPinglunActivity(arrayTalkList.get(position - 2));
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
				GetListData();
				MyUtil.postRefreshComplete(lvList);
			}
		});
	}

	/**
	 * Inflates the like/comment popup once. Both items share onClickLtn, which acts on whichever
	 * post opened the popup last.
	 */
	private void initPopUpView() {
		viewPopUp = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.lyt_popup_left, null);

		viewPopUp.findViewById(R.id.secLike).setOnClickListener(onClickLtn);
		viewPopUp.findViewById(R.id.secMemo).setOnClickListener(onClickLtn);
	}

	/**
	 * Loads the next page of this member's posts for the signed-in user, highest fd_id first, and
	 * attaches each post's comments from getCommentList. A null or empty result still refreshes
	 * the adapter and leaves both the list and the paging cursor unchanged.
	 */
	private void GetListData() {
		String sqlstr = "select * from tb_pengyouquan where fd_myIdx='"
				+ myglobal.user.getActiveCount() + "' and fd_writerIdx='"
				+ memberIdx + "' " + "and fd_talkIdx<" + maxCrntDBTalkID
				+ " order by fd_id DESC limit " + String.valueOf(VIEW_COUNT);

		Cursor cursor = myglobal.dbAdp.execQuery(sqlstr);
		if (cursor == null || cursor.getCount() == 0) {
			try {
				cursor.close();
			} catch (Exception ex) {
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			return;
		} else {
			if (maxCrntDBTalkID == 1000000)
				arrayTalkList.clear();
			while (cursor.moveToNext()) {
				TalkItem item = new TalkItem();
				item.setPropertyWithSQL(cursor);
				// setIsPraise receives the signed-in user's index. getIsPraise later decides the
				// popup label and the isPraise request parameter.
				item.setIsPraise(myglobal.user.getActiveCount());
				// 评论
				ArrayList<ItemPYQComment> tmp = getCommentList(item
						.getTalkIdx());
				if (tmp != null) {
					item.arrayComment.addAll(tmp);
				}
				arrayTalkList.add(item);
				// Advances the paging cursor; after the loop it holds the last row's talkIdx.
				maxCrntDBTalkID = Integer.valueOf(item.getTalkIdx());
			}
			cursor.close();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the post's stored comments, lowest fd_id first, or null when there are none so the
	 * caller can skip addAll. Each row is copied with copyData before it is added.
	 */
	private ArrayList<ItemPYQComment> getCommentList(String talkIdx) {
		String sqlstr = "SELECT * FROM tb_pengyouquan_comment WHERE fd_talkIdx='"
				+ talkIdx
				+ "' AND fd_myIdx='"
				+ myglobal.user.getActiveCount() + "' ORDER BY fd_id ASC";
		Cursor cursor = myglobal.dbAdp.execQuery(sqlstr);
		if (cursor != null && cursor.getCount() != 0) {
			ArrayList<ItemPYQComment> tmp = new ArrayList<ItemPYQComment>();
			while (cursor.moveToNext()) {
				ItemPYQComment item = new ItemPYQComment();
				item.setPropertyWithSQL(cursor);
				tmp.add(ItemPYQComment.copyData(item));
			}
			cursor.close();

			return tmp;
		} else {
			try {
				cursor.close();
			} catch (Exception ex) {
			}
			return null;
		}
	}

	/**
	 * Posts the comment text for the post at sel_talk_position. A top-level comment uses code 125.
	 * A reply uses code 126, with parentIdx and parentUserIdx taken from the comment at
	 * sel_comm_position. The Handler's case for the same code finishes the work.
	 */
	private void sendMemo(String str) {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		params.put("talkFriendIdx", arrayTalkList.get(sel_talk_position).talkIdx);
		params.put("commContent", str);
		if (comment_type == TYPE_COMMENT) {
			con.post(mContext, 125, params, handler);
		} else if (comment_type == TYPE_REPLY) {
			params.put("parentIdx",
					arrayTalkList.get(sel_talk_position).arrayComment
							.get(sel_comm_position).getCommIdx());

			params.put("parentUserIdx",
					arrayTalkList.get(sel_talk_position).arrayComment
							.get(sel_comm_position).getUserIdx());

			con.post(mContext, 126, params, handler);
		}
	}

	/**
	 * Runs after a successful 125 reply. It builds the comment from memoContent and
	 * myglobal.commIdx, stamps it with the local time, stores it with getInsertItemSQL, adds it
	 * under the selected post and broadcasts it. The shown name falls back to the phone number
	 * when the user name is empty. INeedNot is YES so this activity's receiver does not add the
	 * comment a second time.
	 */
	private void setNewMemo() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ItemPYQComment tmp = new ItemPYQComment();
		tmp.setCommContent(memoContent);
		tmp.setCommIdx(myglobal.commIdx);
		tmp.setCommTime(sdf.format(new Date()));
		tmp.setParentIdx("0");
		tmp.setParentUserIdx("");
		tmp.setParentUserName("");
		tmp.setUserIdx(myglobal.user.getActiveCount());
		tmp.setUserName(myglobal.user.getUserName().equals("") ? myglobal.user
				.getUserPhone() : myglobal.user.getUserName());
		String sqlStr = tmp.getInsertItemSQL(myglobal.user.getActiveCount(),
				arrayTalkList.get(sel_talk_position).getTalkIdx());
		myglobal.dbAdp.execRawQuery(sqlStr);
		arrayTalkList.get(sel_talk_position).arrayComment.add(ItemPYQComment
				.copyData(tmp));
		adapter.notifyDataSetChanged();

		Intent intent = new Intent("com.yisheng.new.comment.pengyouquan");
		intent.putExtra("talkFriendIdx", arrayTalkList.get(sel_talk_position)
				.getTalkIdx());
		intent.putExtra("content", memoContent);
		intent.putExtra("commIdx", myglobal.commIdx);
		intent.putExtra("name", myglobal.user.getUserName());
		intent.putExtra("userIdx", myglobal.user.getActiveCount());
		intent.putExtra("INeedNot", "YES");
		sendBroadcast(intent);
	}

	// deletetalk
	private void deleteSelectedArray() {
		// Tells other screens to drop the post, then removes it here. The talkIdx must be read for
		// the broadcast before remove shifts the list.
		Intent intent = new Intent("com.yisheng.remove.pengyouquan.item");
		intent.putExtra("sel_talkIdx", arrayTalkList.get(sel_talk_position)
				.getTalkIdx());
		sendBroadcast(intent);

		arrayTalkList.remove(sel_talk_position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Loads the member's cover from the same group path as the avatar. The ?ts= millisecond suffix
	 * makes each URL distinct, so a copy cached under an earlier URL is not reused.
	 */
	private void setBackground() {
		try {
			int myID = Integer.valueOf(memberIdx);
			int myGroupID = myID / 1000;
			String aliyunPath = ALIYUN_MYPHOTO_PREFIX + "group"
					+ String.valueOf(myGroupID) + "/user" + memberIdx
					+ "/background.png" + "@200h";
			String rndTime = "?ts=" + System.currentTimeMillis();
			imageLoader.displayImage(aliyunPath + rndTime, ivBG_Tupian,
					optionsBanner);
		} catch (Exception ex) {

		}
	}

	/**
	 * Disabled shows grey 0xff888888 text, enabled shows black.
	 */
	private void setSendButtonEnabled(boolean enabled) {
		if (enabled) {
			btnSend.setEnabled(true);
			btnSend.setTextColor(0xff000000);
		} else {
			btnSend.setEnabled(false);
			btnSend.setTextColor(0xff888888);
		}

	}

	/**
	 * Opens the input bar with the emoticon panel closed and focuses the field. The keyboard is
	 * requested 200 ms later, after the bar has been laid out and focused.
	 */
	private void showSendFrame() {
		chatting_bottom_panel.setVisibility(View.GONE);
		bottom_Frame.setVisibility(View.VISIBLE);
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
	 * Hides the keyboard only when some view has focus, because the window token comes from that
	 * view. It then clears focus and hides the bar.
	 */
	private void hideSendFrame() {

		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);
		}

		etContent.clearFocus();
		bottom_Frame.setVisibility(View.GONE);
	}

	/**
	 * Posted so that setSelection runs after pending layout, such as the input bar appearing. The
	 * id passed in is a post's index in arrayTalkList.
	 */
	private void scrollMyListViewToBottomBySelectId(final int id){
		actualListView.post(new Runnable() {
			@Override
			public void run() {
				actualListView.setSelection(id);
			}
		});
	}

	/**
	 * Opens the comment screen for one post, identified by its talkIdx.
	 */
	private void startPinglunActivity(TalkItem item) {
		Intent it = new Intent(this, SQActivityShuoPinglun.class);
		it.putExtra("talkIdx", item.talkIdx);
		startActivity(it);
	}

	// reply
	private void setNewReply() {
		// Counterpart of setNewMemo for code 126; the parent fields come from the comment at
		// sel_comm_position. The copy is stored in myglobal.tmpPYQItem before broadcasting,
		// because the new.huifu receivers take the comment from there rather than from the Intent.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ItemPYQComment tmp = new ItemPYQComment();
		tmp.setCommContent(memoContent);
		tmp.setCommIdx(myglobal.commIdx);
		tmp.setCommTime(sdf.format(new Date()));
		tmp.setParentIdx(arrayTalkList.get(sel_talk_position).arrayComment
				.get(sel_comm_position).getCommIdx());
		tmp.setParentUserIdx(arrayTalkList.get(sel_talk_position).arrayComment
				.get(sel_comm_position).getUserIdx());
		tmp.setParentUserName(arrayTalkList.get(sel_talk_position).arrayComment
				.get(sel_comm_position).getUserName());
		tmp.setUserIdx(myglobal.user.getActiveCount());
		tmp.setUserName(myglobal.user.getUserName().equals("") ? myglobal.user
				.getUserPhone() : myglobal.user.getUserName());
		String sqlStr = tmp.getInsertItemSQL(myglobal.user.getActiveCount(),
				arrayTalkList.get(sel_talk_position).getTalkIdx());
		myglobal.dbAdp.execRawQuery(sqlStr);
		arrayTalkList.get(sel_talk_position).arrayComment.add(ItemPYQComment
				.copyData(tmp));
		adapter.notifyDataSetChanged();
		myglobal.tmpPYQItem = ItemPYQComment.copyData(tmp);
		Intent intent = new Intent("com.yisheng.new.huifu.pengyouquan");
		intent.putExtra("talkFriendIdx", arrayTalkList.get(sel_talk_position)
				.getTalkIdx());
		intent.putExtra("INeedNot", "YES");
		sendBroadcast(intent);
	}

	private void deletePinlun() {
		// Carries the post and comment indices. The receiver branch for this action does the
		// actual removal, both in memory and in tb_pengyouquan_comment.
		Intent intent = new Intent("com.yisheng.del.pinglun.pengyouquan");
		intent.putExtra("sel_talkIdx", arrayTalkList.get(sel_talk_position)
				.getTalkIdx());
		intent.putExtra("commIdx", arrayTalkList.get(sel_talk_position).arrayComment
				.get(sel_comm_position).getCommIdx());
		sendBroadcast(intent);
	}

	/**
	 * The tag format is "post,image", so "2,4" opens post 2's gallery at its fifth image. All of
	 * that post's image URLs are passed as FileInfo so the gallery can page through them. Parse or
	 * index errors are caught and printed.
	 */
	private void startImageActivity(String posStr) {

			try {
				String[] posList = posStr.split(",");
				int position = Integer.parseInt(posList[0]);
				int posId = Integer.parseInt(posList[1]);

				if (position == -1 || posId == -1)
					return;

				ArrayList<FileInfo> arrFileInfos = new ArrayList<FileInfo>();
				arrFileInfos.clear();

				for (int i = 0; i < arrayTalkList.get(position).arrayImage
						.size(); i++) {
					FileInfo info = new FileInfo();
					info.fileUrl = arrayTalkList.get(position).arrayImage
							.get(i);
					arrFileInfos.add(info);
				}

				Intent it = new Intent(mContext, ActivityGallery.class);
				it.putParcelableArrayListExtra("files", arrFileInfos);
				it.putExtra("select", String.valueOf(posId));
				it.putExtra("type", "URL");
				startActivity(it);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		
	}

	/**
	 * Besides the switch, any clicked view with a tag is treated as emoticon input. "emdt" deletes
	 * backwards through SetBackText; any other tag is appended through GetSendText, with the
	 * cursor moved after it.
	 */
	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		case R.id.lobtn_Camera:
			dlgBox.dismiss();
			takePicture();
			break;
		case R.id.lobtn_Image:
			dlgBox.dismiss();
			openGallery();
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOption:
			Intent intent = new Intent(this, SQActivityMyShuoBianji.class);
			startActivity(intent);
			break;
		case R.id.btnEmoji:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);

			chatting_bottom_panel.setVisibility(View.VISIBLE);
			emot_pan_layout.setVisibility(View.VISIBLE);
			break;
		// The thread flag blocks a second send until the Handler clears it. memoContent is
		// captured before the field is cleared, because setNewMemo or setNewReply reads it when
		// the reply comes.
		case R.id.btnSend:
			if (getThread_flag())
				return;
			setThread_flag(true);
			chatting_bottom_panel.setVisibility(View.GONE);
			sendMemo(etContent.getText().toString());
			memoContent = etContent.getText().toString();
			etContent.setText("");
			hideSendFrame();
			break;
		// mDlgState tells which delete this confirmation was for.
		case R.id.btn_confirm_ok:
			dlgBox.dismiss();
			if (mDlgState == DLG_TYPE_LUNTI_DELETE) {
				deleteMyTalk();
			} else if (mDlgState == DLG_TYPE_COMMENT_DELETE) {
				deleteMyComment();
			}
			break;
		case R.id.btn_confirm_no:
			dlgBox.dismiss();
			break;
		}

		if(v.getTag() != null)
		{
			String sss = v.getTag().toString();

			String sourceText = etContent.getText().toString();
			SpannableStringBuilder sb;
			if(sss.equals("emdt"))
			{
				// Deleting from an empty field does nothing, which also keeps SetBackText from
				// being called with no text.
				if(sourceText.length() > 0)
				{
					sss = SetBackText(sourceText);
					sb = myglobal.GetSendText(mContext, sss);
					etContent.setText(sb);
					etContent.setSelection(sb.length());
				}
			}
			else
			{
				sb = myglobal.GetSendText(mContext, sss);
				etContent.append(sb);
				// sourceText is the text from before the append, so this puts the cursor just
				// after the inserted emoticon.
				etContent.setSelection(sourceText.length() + sb.length());
			}
		}
		
	}

	/**
	 * Asks the server to delete the post at sel_talk_position with code 127; case 127 of the
	 * Handler handles the reply.
	 */
	private void deleteMyTalk() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		params.put("talkFriendIdx", arrayTalkList.get(sel_talk_position)
				.getTalkIdx());
		con.post(mContext, 127, params, handler);
	}

	/**
	 * Asks for deletion of one comment with code 128, identified by its post's talkIdx and its own
	 * commIdx.
	 */
	private void deleteMyComment() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		params.put("talkFriendIdx", arrayTalkList.get(sel_talk_position)
				.getTalkIdx());
		params.put("commIdx", arrayTalkList.get(sel_talk_position).arrayComment
				.get(sel_comm_position).getCommIdx());
		con.post(mContext, 128, params, handler);
	}

	/**
	 * Runs only while mSrcFile is null. It uses external storage when mounted and otherwise the
	 * app's files directory, keeping the same file name either way.
	 */
	public void createNewSrcFile() {
		if (mSrcFile == null) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// We can read and write the media
				mSrcFile = new File(Environment.getExternalStorageDirectory(),
						"yisheng_temp" + TEMP_FILE_EXT);
			} else {
				// Load another directory, probably local memory
				mSrcFile = new File(getFilesDir(), "yisheng_temp"
						+ TEMP_FILE_EXT);
			}
		}
	}

	/**
	 * Destination file under the cache temp folder with the given name. The caller copies the
	 * picked image there before cropping.
	 */
	public void createNewDstFile(String filePath) {
		mDestFile = new File(MyGlobal.cache_path + "temp", filePath);
	}

	/**
	 * Launch CropImage for the given source image, writing the result to
	 * destFile.
	 */
	private void startCropImage(String srcFile, String destFile) {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", srcFile);
		intent.putExtra("dest-path", destFile);

		// options to use Default Screen Dimensions
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", MyGlobal.SCR_WIDTH);
		// The crop box is 5:3 relative to the screen width; on a 720 px screen, aspectX is 720 and
		// aspectY is 432.
		intent.putExtra("aspectY", (MyGlobal.SCR_WIDTH * 3) / 5);

		intent.putExtra("originalEnabled", true);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);

	}

	/**
	 * Asks the camera app to write into mSrcFile when external storage is mounted, and otherwise
	 * into InternalStorageContentProvider's URI. Without a camera app, the
	 * ActivityNotFoundException is only logged.
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mSrcFile);
			} else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
					mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "cannot take picture", e);
		}
	}

	/**
	 * Lets the user pick any image; the result returns under REQUEST_CODE_GALLERY.
	 */
	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	/**
	 * Removes the last emoticon code if the text ends with one, and otherwise removes the last
	 * character. Codes are compared as exactly four characters: "ab" followed by a four-character
	 * code from emotAry becomes "ab", and "abc" also becomes "ab".
	 */
	public String SetBackText(String text) {
		boolean flg = false;
		if (text.length() >= 4) {
			String temp = text.substring(text.length() - 4);

			for (int i = 0; i < emotAry.length; i++) {
				if (emotAry[i].equals(temp)) {
					text = text.substring(0, text.length() - 4);
					flg = true;
					break;
				}
			}
		}

		if (flg == false)
			text = text.substring(0, text.length() - 1);
		return text;
	}

	/**
	 * Sends isPraise 0 when the post is already liked and 1 otherwise, so the request asks for the
	 * opposite of the current state.
	 */
	private void giveApplause() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		params.put("talkFriendIdx", arrayTalkList.get(sel_talk_position)
				.getTalkIdx());
		if (arrayTalkList.get(sel_talk_position).getIsPraise() == true)
			params.put("isPraise", "0"); // 0:取消赞 , 1:赞
		else
			params.put("isPraise", "1");

		con.post(mContext, 129, params, handler);
	}

	// View.OnClickListener 赞的点击回调
	View.OnClickListener onClickLtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shared by the popup items and each row's more icon. The popup items act on the
			// sel_talk_position chosen when the popup opened. The more icon carries the tag
			// "function" plus its position and opens the popup for that post.
			int id = v.getId();
			if (popUpMore != null) {
				popUpMore.dismiss();
			}
			switch (id) {
			case R.id.secLike:
				giveApplause();

				break;
			case R.id.secMemo:
				comment_type = TYPE_COMMENT;
				showSendFrame();
				scrollMyListViewToBottomBySelectId(sel_talk_position);
				break;
			default:
				break;
			}
			if(v.getTag() == null)
				return;

			String tag = v.getTag().toString();
			if (tag == null || tag.equals("") || tag.indexOf("function") == -1) {
				return;
			} else {
				// 标签格式为 "function" + 列表位置
				sel_talk_position = Integer.parseInt(tag.substring(8));
				// A new popup is built each time, and its like item is labelled from the post's
				// current like state.
				popUpMore = new MyPopUpWindow(mContext, viewPopUp, 1);
				viewPopUp.measure(0, 0);
				TextView tvLike = (TextView) viewPopUp
						.findViewById(R.id.tvPopUpLike);
				
				if(arrayTalkList.get(sel_talk_position).getIsPraise())
					tvLike.setText("取消");
				else
					tvLike.setText("赞");
				
				// The negative offsets place the popup to the left of the icon by its measured
				// width, level with the icon's top.
				popUpMore.showAsDropDown(v, viewPopUp.getMeasuredWidth() * -1,
						v.getHeight() * -1, true);
			}
		}
	};

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Results delivered through the tab host take the same path as results delivered directly.
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored, including a cancelled crop.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// Gallery: the picked content is copied into a timestamped file under cache temp. That
		// file is then cropped in place, so the crop source and destination are the same path.
		case REQUEST_CODE_GALLERY:
			try {
				InputStream inputStream = getContentResolver()
						.openInputStream(data.getData());
				String fileName = String.valueOf(System.currentTimeMillis())
						+ ".png";
				createNewDstFile(fileName);
				ImageUtil.copyToFile(inputStream,
						MyGlobal.cache_path + "temp/" + fileName);
				startCropImage(mDestFile.getPath(), mDestFile.getPath());
			} catch (Exception e) {
				Log.e(TAG, "Error while creating temp file", e);
			}

			break;
		// Camera: the photo in mSrcFile is copied to the timestamped file, but the crop reads
		// mSrcFile and writes over that copy.
		case REQUEST_CODE_TAKE_PICTURE:
			try {
				String fileName = String.valueOf(System.currentTimeMillis())
						+ ".png";
				createNewDstFile(fileName);
				Util.copy(mSrcFile.getPath(), MyGlobal.cache_path + "temp/"
						+ fileName);
				startCropImage(mSrcFile.getPath(), mDestFile.getPath());
			} catch (Exception e) {
				Log.e(TAG, "Error while creating temp file", e);
			}

			break;
		case REQUEST_CODE_CROP_IMAGE:

			// The crop screen returns the path of its output in image-path; if it is missing,
			// there is nothing to upload.
			String filePath = data.getStringExtra("image-path");
			if (filePath == null) {
				return;
			}

			try {
				// The cover is uploaded under the signed-in user's group path: user 12345 gives
				// group12/user12345/background.png. It is shown at once from the local file
				// instead of waiting for setBackground.
				int myID = Integer.valueOf(myglobal.user.getActiveCount());
				int myGroupID = myID / 1000;
				String aliyunPath = "group" + String.valueOf(myGroupID)
						+ "/user" + myglobal.user.getActiveCount()
						+ "/background.png";

				doUploadFile(filePath, aliyunPath, "image/png", "MY_PHOTO");
				((UIBaseActivity) mContext).imageLoader.displayImage(
						Uri.fromFile(new File(filePath)).toString(),
						ivBG_Tupian, optionsBanner);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// Shows the delete confirmation dialog
	private void show_DialogBox(String title, String content, String etNote) {
		// Builds a dialog only when mDlgState is one of the two delete states. This activity is
		// passed as its listener, so its buttons arrive in onClick.
		if ((mDlgState == DLG_TYPE_LUNTI_DELETE)
				|| (mDlgState == DLG_TYPE_COMMENT_DELETE)) {
			dlgBox = new MyBaseDialog(this, R.style.Theme_Transparent,
					"dlgConfirm", title, content, this, this);
			dlgBox.show();
		}
	}

	private void show_PhotoBox(String title, String content, String etNote) {
		// Does not check mDlgState. The camera and gallery buttons handled in onClick dismiss
		// dlgBox before launching their screens.
		dlgBox = new MyBaseDialog(this, R.style.Theme_Transparent,
				"dlgPhotoBox", title, content, this, this);
		dlgBox.editData = etNote;
		dlgBox.show();
	}

	/**
	 * Renders one row per TalkItem: a date label, the content or a link card, an image grid, a
	 * delete action, like avatars and comments. The children of the image, like and comment
	 * containers are cleared and rebuilt on every bind, because rows are recycled.
	 */
	public class ShuoListAdapter extends BaseAdapter {

		private ArrayList<?> arrListItem = null;

		public ShuoListAdapter(ArrayList<?> arrItem) {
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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			TalkViewHolder viewHolder;
			// Image rows hold three tiles across. Each row is the screen width minus 75 dp wide,
			// and a third of the screen width minus 90 dp high. On a 720 px screen where 90 dp is
			// 180 px, rows are 180 px high.
			int imgHeight = (MyGlobal.SCR_WIDTH - MyUtil.convertDipToPixels(
					mContext, 90.0f)) / 3;
			int imgWidth = MyGlobal.SCR_WIDTH
					- MyUtil.convertDipToPixels(mContext, 75.0f);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					imgWidth, imgHeight);

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_talk_friend, null);

				viewHolder = new TalkViewHolder();
				viewHolder.tvTalkDate = (TextView) v
						.findViewById(R.id.tvTalkDate);
				viewHolder.tvTalkDay = (TextView) v
						.findViewById(R.id.tvTalkDay);
				viewHolder.tvTalkMonth = (TextView) v
						.findViewById(R.id.tvTalkMonth);
				viewHolder.tv_userName = (TextView) v
						.findViewById(R.id.tv_userName);
				viewHolder.tv_content = (TextView) v
						.findViewById(R.id.tv_content);
				viewHolder.li_business_frame = (LinearLayout) v
						.findViewById(R.id.li_business_frame);
				viewHolder.iv_businessPhoto = (ImageView) v
						.findViewById(R.id.iv_businessPhoto);
				viewHolder.tv_businessContent = (TextView) v
						.findViewById(R.id.tv_businessContent);
				viewHolder.li_image_frame = (LinearLayout) v
						.findViewById(R.id.li_image_frame);
				viewHolder.tv_time = (TextView) v.findViewById(R.id.tv_time);

				viewHolder.tv_delete = (TextView) v
						.findViewById(R.id.tv_delete);
				viewHolder.iv_More = (ImageView) v.findViewById(R.id.iv_More);

				viewHolder.li_memo_frame = (LinearLayout) v
						.findViewById(R.id.li_memo_frame);

				viewHolder.hzList = (HorizontalScrollView) v
						.findViewById(R.id.hzList);
				viewHolder.lytZan = (LinearLayout) v.findViewById(R.id.lytZan);

				viewHolder.lytComment = (LinearLayout) v
						.findViewById(R.id.lytComment);

				viewHolder.lytLineZanCom = (LinearLayout) v
						.findViewById(R.id.lytLineZanCom);

				v.setTag(viewHolder);
			} else {
				viewHolder = (TalkViewHolder) v.getTag();
			}

			// Reads arrayTalkList directly, which is the same list the constructor received.
			final TalkItem item = (TalkItem) arrayTalkList.get(position);
			if (item != null) {
				viewHolder.tv_userName.setVisibility(View.INVISIBLE);

				String strDay = "", strMonth = "";
				boolean flag = false;
				SimpleDateFormat myFormatter = new SimpleDateFormat(
						"yyyy-MM-dd");
				// Posts less than three days old show a relative-day label in tvTalkDate. Older
				// ones show the day and month separately in tvTalkDay and tvTalkMonth.
				long d = MyUtil.getDaysBetween(item.talkRegTime,
						myFormatter.format(new Date()));
				if (d < 1) {
					strDay = "今 天";
				} else if ((d >= 1) && (d < 2)) {
					strDay = "昨 天";
				} else if ((d >= 2) && (d < 3)) {
					strDay = "前 天";
				} else {
					flag = true;
					SimpleDateFormat sdf = new SimpleDateFormat("dd");
					strDay = sdf.format(MyUtil.getDateFromString(item.talkRegTime));
					SimpleDateFormat sdf1 = new SimpleDateFormat("MM月");
					strMonth = sdf1.format(MyUtil.getDateFromString(item.talkRegTime));
				}

				if (flag == false) {
					viewHolder.tvTalkDate.setVisibility(View.VISIBLE);
					viewHolder.tvTalkDay.setVisibility(View.GONE);
					viewHolder.tvTalkMonth.setVisibility(View.GONE);
					viewHolder.tvTalkDate.setText(strDay);
				} else if (flag == true) {
					viewHolder.tvTalkDate.setVisibility(View.GONE);
					viewHolder.tvTalkDay.setVisibility(View.VISIBLE);
					viewHolder.tvTalkMonth.setVisibility(View.VISIBLE);
					viewHolder.tvTalkDay.setText(strDay);
					viewHolder.tvTalkMonth.setText(strMonth);
				}

				String url;
				// 图、文 圈
				if (item.talkType.equals("0")) {
					viewHolder.tv_content.setText(item.talkContent);
					viewHolder.li_business_frame.setVisibility(View.GONE);
					viewHolder.li_image_frame.setVisibility(View.VISIBLE);
					viewHolder.li_image_frame.removeAllViews();

					// 说 图片
					if (item.arrayImage != null && item.arrayImage.size() > 0) {
						// Builds ceil(n/3) rows of three slots, where slot k of row i shows image
						// i*3+k or is hidden. With 5 images there are two rows, and the last slot
						// (index 5) is hidden.
						int listCount = (int) Math
								.ceil((item.arrayImage.size() / 3.0));
						for (int i = 0; i < listCount; i++) {
							LayoutInflater vi = (LayoutInflater) mContext
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View imageListView = vi.inflate(
									R.layout.list_talk_images, null);
							LinearLayout midbody = (LinearLayout) imageListView
									.findViewById(R.id.secMiddleBody);
							midbody.setLayoutParams(params);
							viewHolder.li_image_frame.addView(imageListView);

							ImageView ivTalkImg0 = (ImageView) imageListView
									.findViewById(R.id.ivTalkImg0);
							if (i * 3 >= item.arrayImage.size()) {
								ivTalkImg0.setVisibility(View.GONE);
							} else {
								ivTalkImg0.setVisibility(View.VISIBLE);
								// The tag "position,index" is the string that startImageActivity
								// parses.
								ivTalkImg0.setTag(Integer.toString(position)
										+ ","
										+ Integer.toString(i * 3));
								ivTalkImg0
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												String posIdStr = (String) v
														.getTag();
												startImageActivity(posIdStr);

											}
										});
								url = item.arrayImage.get(i * 3);
								imageLoader.displayImage(url, ivTalkImg0,
										optionsNone1);
							}

							ImageView ivTalkImg1 = (ImageView) imageListView
									.findViewById(R.id.ivTalkImg1);
							if (i * 3 + 1 >= item.arrayImage.size()) {
								ivTalkImg1.setVisibility(View.GONE);
							} else {
								ivTalkImg1.setVisibility(View.VISIBLE);
								ivTalkImg1.setTag(Integer.toString(position)
										+ ","
										+ Integer.toString(i * 3 + 1));
								ivTalkImg1
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												String posIdStr = (String) v
														.getTag();
												startImageActivity(posIdStr);

											}
										});
								url = item.arrayImage.get(i * 3 + 1);
								imageLoader.displayImage(url, ivTalkImg1,
										optionsNone1);
							}

							ImageView ivTalkImg2 = (ImageView) imageListView
									.findViewById(R.id.ivTalkImg2);
							if (i * 3 + 2 >= item.arrayImage.size()) {
								ivTalkImg2.setVisibility(View.GONE);
							} else {
								ivTalkImg2.setVisibility(View.VISIBLE);
								ivTalkImg2.setTag(Integer.toString(position)
										+ ","
										+ Integer.toString(i * 3 + 2));
								ivTalkImg2
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												String posIdStr = (String) v
														.getTag();
												startImageActivity(posIdStr);

											}
										});
								url = item.arrayImage.get(i * 3 + 2);
								imageLoader.displayImage(url, ivTalkImg2,
										optionsNone1);
							}
						}
					}
				} else if (item.talkType.equals("1") || item.talkType.equals("2")) {
					if (item.talkType.equals("1"))
						viewHolder.tv_content.setText("发送给好友了一个链接");
					else if (item.talkType.equals("2"))
						viewHolder.tv_content.setText("分享到职友圈了一个链接");
					viewHolder.tv_delete.setVisibility(View.GONE);
					viewHolder.li_business_frame.setVisibility(View.VISIBLE);
					viewHolder.li_business_frame.setTag(Integer
							.toString(position));
					viewHolder.li_business_frame
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Records the tapped row from the card's tag before the web
									// screen opens.
									sel_talk_position = MyUtil.getIntFromString((String) v.getTag());
									// 医生的主页面
									Intent intent = new Intent(
											SQActivityIndividualShuo.this,
											SQActivityWebBrowser.class);
									intent.putExtra("openType", "DOCTOR_INTRO");
									intent.putExtra("doctorIdx",
											arrayTalkList.get(sel_talk_position).other);
									startActivity(intent);
								}
							});

					viewHolder.li_image_frame.setVisibility(View.GONE);
					viewHolder.tv_businessContent.setText(item.talkContent);

					url = item.talkSpecStr + myglobal.timeDoctorString;
					imageLoader.displayImage(url, viewHolder.iv_businessPhoto,
							optionsPortrait);
				}

				// Only the signed-in user's own posts get a delete action. Tapping it records the
				// row and opens the delete confirmation.
				if (item.getPersonIdx().equals(myglobal.user.getActiveCount())) {
					viewHolder.tv_delete.setVisibility(View.VISIBLE);
					viewHolder.tv_delete.setTag(Integer.toString(position));
					viewHolder.tv_delete
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									sel_talk_position = MyUtil.getIntFromString((String) v.getTag());
									mDlgState = DLG_TYPE_LUNTI_DELETE;
									show_DialogBox("提示", "确定删除吗？", "");

								}

							});
				} else {
					viewHolder.tv_delete.setVisibility(View.GONE);
				}

				String d_str = MyUtil.setDateStyleDH(item.talkRegTime);
				viewHolder.tv_time.setText(d_str);

				// onClickLtn reads this tag to learn which post opened the popup.
				viewHolder.iv_More.setTag("function" + Integer.toString(position));
				viewHolder.iv_More.setOnClickListener(onClickLtn);

				// 赞和评论

				viewHolder.li_memo_frame.setVisibility(View.GONE);
				// All like and comment areas are reset first, so a recycled row keeps none of the
				// previous post's children.
				viewHolder.lytLineZanCom.setVisibility(View.GONE);
				viewHolder.hzList.setVisibility(View.GONE);
				viewHolder.lytZan.removeAllViews();
				viewHolder.lytZan.setVisibility(View.GONE);
				viewHolder.lytComment.removeAllViews();
				viewHolder.lytComment.setVisibility(View.GONE);
				if (item.arrayPraise.size() > 0 || item.arrayComment.size() > 0) {
					viewHolder.li_memo_frame.setVisibility(View.VISIBLE);
					// The first child is a like icon. It is followed by one avatar per entry in
					// arrayPraise, each built from the user index with the same group-of-1000 path
					// used elsewhere.
					if (item.arrayPraise.size() > 0) {
						viewHolder.hzList.setVisibility(View.VISIBLE);
						viewHolder.lytZan.setVisibility(View.VISIBLE);
						LayoutInflater vi = (LayoutInflater) mContext
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View imageListView = vi.inflate(
								R.layout.list_pyq_photo, null);
						viewHolder.lytZan.addView(imageListView);
						ImageView ivPhoto = (ImageView) imageListView
								.findViewById(R.id.ivPhoto);
						ivPhoto.setImageResource(R.drawable.icon_zan);
						for (int k = 0; k < item.arrayPraise.size(); k++) {
							int ID = Integer.valueOf(item.arrayPraise.get(k));
							int GroupID = ID / 1000;
							url = ALIYUN_MYPHOTO_PREFIX + "group" + GroupID
									+ "/user" + ID + "/photo.png" + "@80h";

							vi = (LayoutInflater) mContext
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							imageListView = vi.inflate(R.layout.list_pyq_photo,
									null);
							viewHolder.lytZan.addView(imageListView);
							ImageView ivPhoto1 = (ImageView) imageListView
									.findViewById(R.id.ivPhoto);
							imageLoader.displayImage(url, ivPhoto1,
									optionsPortrait);
						}
					}
					if (item.arrayComment.size() > 0) {
						// The divider appears only when both likes and comments are present.
						if (item.arrayPraise.size() > 0) {
							viewHolder.lytLineZanCom.setVisibility(View.VISIBLE);
						} else {
							viewHolder.lytLineZanCom.setVisibility(View.GONE);
						}

						viewHolder.lytComment.setVisibility(View.VISIBLE);
						for (int h = 0; h < item.arrayComment.size(); h++) {
							LayoutInflater vi = (LayoutInflater) mContext
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View commView = vi.inflate(
									R.layout.list_pyq_comment, null);
							viewHolder.lytComment.addView(commView);
							TextView tvComm = (TextView) commView
									.findViewById(R.id.tvComment);
							SpannableStringBuilder content;
							String name = item.arrayComment.get(h)
									.getUserName();
							// A parentIdx of "0" or "" marks a top-level comment, shown as
							// "name:content"; anything else is a reply. Names are coloured with
							// spans whose offsets are counted on the raw string.
							if (item.arrayComment.get(h).getParentIdx()
									.equals("0")
									|| item.arrayComment.get(h).getParentIdx()
											.equals("")) {
								content = myglobal.GetSendText(mContext, name
										+ ":"
										+ item.arrayComment.get(h)
												.getCommContent());
								content.setSpan(new ForegroundColorSpan(
										Color.parseColor("#1c939e")), 0, name
										.length(),
										Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								tvComm.setText(content);
							} else {
								String name1 = item.arrayComment.get(h)
										.getParentUserName();
								content = myglobal.GetSendText(mContext, name
										+ "回复" + name1 + ":"
										+ item.arrayComment.get(h)
												.getCommContent());
								content.setSpan(new ForegroundColorSpan(
										Color.parseColor("#1c939e")), 0, name
										.length(),
										Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								// The second span covers the parent name after the two-character
								// word between the names. With names "Al" and "Bo", the spans run
								// from 0 to 2 and from 4 to 6.
								int len = name.length() + "回复".length();
								content.setSpan(new ForegroundColorSpan(
										Color.parseColor("#1c939e")), len, len
										+ name1.length(),
										Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

								tvComm.setText(content);

							}
							// Captured as final so the click listener can use it.
							final int hh = h;
							commView.findViewById(R.id.lytCommentClick)
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											// Tapping one's own comment asks to delete it. Tapping
											// anyone else's opens the input bar in reply mode for
											// that comment.
											if (item.arrayComment.get(hh)
													.getUserIdx()
													.equals(myglobal.user.getActiveCount())) {
												sel_talk_position = position;
												sel_comm_position = hh;
												mDlgState = DLG_TYPE_COMMENT_DELETE;
												show_DialogBox("提示", "确定删除吗？", "");
											} else {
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
	 * Keeps arrayTalkList in step with broadcasts from this and other screens, matching posts by
	 * talkIdx. Each branch changes only in-memory items, except the comment delete, which also
	 * deletes the stored row.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			if (intent.getAction() == null)
				return;
			if (intent.getAction().equals("com.yisheng.new.pengyouquan.item.insert")) {
				// New posts arrive through myglobal.arrayTalk1, and only those written by
				// memberIdx are prepended. The toast and vibration are skipped when the first of
				// them belongs to the signed-in user.
				if (myglobal.arrayTalk1.size() <= 0)
					return;
				ArrayList<TalkItem> memberTalks = new ArrayList<TalkItem>();
				for (TalkItem t : myglobal.arrayTalk1)
					if (memberIdx.equals(t.getPersonIdx()))
						memberTalks.add(t);
				if (memberTalks.size() <= 0)
					return;

				if (memberTalks.get(0).getPersonIdx()
						.equals(myglobal.user.getActiveCount()) == false) {
					Toast.makeText(mContext, "好友的新一个说到了",
							Toast.LENGTH_SHORT).show();
					Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					long[] pattern = { 0, 200, 300, 500 }; // 停止 开启 停止 开启
					vibe.vibrate(pattern, -1);
				}
				arrayTalkList.addAll(0, memberTalks);
				adapter.notifyDataSetChanged();
			}

			else if (intent.getAction().equals(
					"com.yisheng.zan.changed.pengyouquan")) {
				String sel_talkIdx = intent.getStringExtra("talkFriendIdx");
				String isRating = intent.getStringExtra("flag");
				String userID = intent.getStringExtra("userIdx");
				// Talk index, flag and user are all required. Flag "1" adds the user to the post's
				// likes and any other value removes them; the like state changes only when the
				// user is the signed-in one.
				if (userID == null || userID.equals(""))
					return;
				if (sel_talkIdx == null || sel_talkIdx.equals("")
						|| isRating == null || isRating.equals(""))
					return;

				if (isRating.equals("1")) {
					for (int i = 0; i < arrayTalkList.size(); i++) {
						if (arrayTalkList.get(i).getTalkIdx()
								.equals(sel_talkIdx)) {
							arrayTalkList.get(i).setIZan(userID);
							if (userID.equals(myglobal.user.getActiveCount()))
								arrayTalkList.get(i).setZanState(true);
						}
					}
				} else {
					for (int i = 0; i < arrayTalkList.size(); i++) {
						if (arrayTalkList.get(i).getTalkIdx()
								.equals(sel_talkIdx)) {
							arrayTalkList.get(i).removeIZan(userID);
							if (userID.equals(myglobal.user.getActiveCount()))
								arrayTalkList.get(i).setZanState(false);
						}
					}
				}
				adapter.notifyDataSetChanged();

			} else if (intent.getAction().equals(
					"com.yisheng.new.comment.pengyouquan")) {
				String sel_talkIdx = intent.getStringExtra("talkFriendIdx");
				String content = intent.getStringExtra("content");
				String comUserName = intent.getStringExtra("name");
				String comIdx = intent.getStringExtra("commIdx");
				String comUserIdx = intent.getStringExtra("userIdx");

				String INeedNot = (intent.getStringExtra("INeedNot") == null) ? ""
						: intent.getStringExtra("INeedNot");

				// All extras must be present. A broadcast with INeedNot YES is ignored, because
				// its sender has already added the comment.
				if (sel_talkIdx == null || content == null
						|| comUserName == null || comIdx == null
						|| comUserIdx == null || INeedNot.equals("YES"))
					return;
				for (int i = 0; i < arrayTalkList.size(); i++) {
					if (arrayTalkList.get(i).getTalkIdx().equals(sel_talkIdx)) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						ItemPYQComment tmp = new ItemPYQComment();
						tmp.setCommContent(content);
						tmp.setCommIdx(comIdx);
						tmp.setCommTime(sdf.format(new Date()));
						tmp.setParentIdx("0");
						tmp.setParentUserIdx("");
						tmp.setParentUserName("");
						tmp.setUserIdx(comUserIdx);
						tmp.setUserName(comUserName);
						arrayTalkList.get(i).arrayComment.add(ItemPYQComment
								.copyData(tmp));
						adapter.notifyDataSetChanged();
						break;
					}
				}
			} else if (intent.getAction().equals(
					"com.yisheng.del.pinglun.pengyouquan")) {

				String sel_talkIdx = intent.getStringExtra("sel_talkIdx");
				String commIdx = intent.getStringExtra("commIdx");
				if (sel_talkIdx == null || commIdx == null)
					return;
				
				for (int i = 0; i < arrayTalkList.size(); i++) {
					if (arrayTalkList.get(i).getTalkIdx().equals(sel_talkIdx)) {
						for(int j = 0; j < arrayTalkList.get(i).arrayComment.size(); j++)
							if(arrayTalkList.get(i).arrayComment.get(j).getCommIdx().equals(commIdx))
							{
								arrayTalkList.get(i).arrayComment.remove(j);
								adapter.notifyDataSetChanged();
								// The delete uses bound arguments for the user, post and comment
								// indices.
								myglobal.dbAdp.execRawQuery("DELETE FROM tb_pengyouquan_comment WHERE fd_myIdx=? AND fd_talkIdx=? AND fd_commIdx=?",
										new Object[] { myglobal.user.getActiveCount(), arrayTalkList.get(i).getTalkIdx(), commIdx });
							}
					}
				}

			} else if (intent.getAction()
					.equals("com.yisheng.delete.pengyouquan.item")) {
				// Drops posts whose talkIdx matches the extra.
				String talkFriendIdx = intent.getStringExtra("talkFriendIdx");
				for (int i = 0; i < arrayTalkList.size(); i++) {
					if (arrayTalkList.get(i).getTalkIdx()
							.equals(talkFriendIdx)) {
						arrayTalkList.remove(i);
						adapter.notifyDataSetChanged();
					}
				}
			} else if (intent.getAction().equals(
					"com.yisheng.new.huifu.pengyouquan")) {
				String talkID = intent.getStringExtra("talkFriendIdx");
				String INeedNot = (intent.getStringExtra("INeedNot") == null) ? ""
						: intent.getStringExtra("INeedNot");
				// The reply itself is not in the Intent. It is copied from myglobal.tmpPYQItem,
				// which setNewReply fills before broadcasting.
				if (talkID == null || talkID.equals("") || INeedNot.equals("YES") || myglobal.tmpPYQItem == null)
					return;
				for (int i = 0; i < arrayTalkList.size(); i++) {
					if (arrayTalkList.get(i).getTalkIdx().equals(talkID)) {
						ItemPYQComment tmp = ItemPYQComment
								.copyData(myglobal.tmpPYQItem);
						arrayTalkList.get(i).arrayComment.add(tmp);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * Holds a row's views and is stored as the row's tag, so recycled rows skip findViewById.
	 */
	public class TalkViewHolder {
		TextView tvTalkDate, tvTalkDay, tvTalkMonth, tv_userName, tv_content;

		LinearLayout li_business_frame;
		ImageView iv_businessPhoto;
		TextView tv_businessContent;

		LinearLayout li_image_frame;

		TextView tv_time, tv_delete;
		ImageView iv_More;

		LinearLayout li_memo_frame;

		HorizontalScrollView hzList;
		LinearLayout lytZan, lytComment, lytLineZanCom;
	}

}
