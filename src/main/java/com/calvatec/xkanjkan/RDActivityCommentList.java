/*
 * Shows one discussion topic with its paged list of comments and their nested replies, and lets
 * the user post a comment or a reply. onCreate registers a broadcast receiver and requests page 0;
 * each server result comes back through the handler, which reads shared values on myglobal
 * (status_API, arrayComment, talk1, commIdx, newTime) and fills the list. The topic itself is
 * shown in a list header plus a placeholder row at index 0, and comments follow it. Local changes
 * are announced by broadcasts so that other screens, and this one's own receiver, can update their
 * copies.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.star.item.FileInfo;
import com.star.item.GuanzuDoctorTalkItem;
import com.star.item.ItemComment;
import com.star.item.ItemCommentReply;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyEmoticonPallete;
import com.selrivo.util.MyUtil;
import org.selrivo.widget.ChatEditText;

import java.util.ArrayList;

public class RDActivityCommentList extends MyBaseActivity implements
		View.OnClickListener {

	public static final String TAG = "RDActivityCommentList";

	private PullToRefreshListView lvList;
	private ListView actualListView;
	View header;

	private LinearLayout incCommentBar;
	private LinearLayout incZanBar;
	private TextView btnSend;
	private ChatEditText etContent;

	/**
	 * Topic id taken from the launching intent; it is sent with every request, filters incoming
	 * broadcasts and keys the local forum delete.
	 */
	String talkIdx = "";

	/**
	 * Chooses the request that sendMemo issues: true posts a new comment (type 64), false posts a
	 * reply to selCommIdx (type 63).
	 */
	boolean isPinglun = true;

	/**
	 * Comment id that a reply will attach to; it is set when the reply icon on a comment row is
	 * tapped.
	 */
	String selCommIdx = "";

	// 是否是删除此讨论
	final int DEL_THIS_TALK = 1;
	final int DEL_THIS_COMMENT = 2;
	final int DEL_THIS_REPLY = 3;
	/**
	 * Records which delete the confirmation dialog was opened for; delPos, delComPos and
	 * delReplyPos hold the matching list positions.
	 */
	int dlgType = 0;// 0--未定义，1--删除本条微知说，2--删除本楼微知说，3--删除本条回复

	private MyBaseDialog dlgBox = null;
	String my_ID = "";

	/**
	 * Position in arrayComment of the comment chosen by long-press, or -1 when the long-pressed
	 * comment belongs to someone else.
	 */
	int delPos = -1;
	int delComPos = -1;
	int delReplyPos = -1;

	private MyBroadcastReceiver myReceiver;

	boolean isZan = false;
	boolean isFavor = false;

	final int VIEW_COUNT = 10;

	/**
	 * Copy of the loaded topic; broadcasts are matched against its id, and reply rows compare
	 * against its writer to show the owner badge.
	 */
	GuanzuDoctorTalkItem talkItem = new GuanzuDoctorTalkItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sq_activity_luntan);

		// finish() only schedules closing, so execution continues into getStringExtra below.
		if (getIntent() == null)
			finish();

		talkIdx = getIntent().getStringExtra("talkIdx");

		// Stores the topic id in saved history under a fixed key, so code that reads that key can
		// find the topic last opened.
		myglobal.saveHistory("talkIdxCommList", talkIdx);

		my_ID = myglobal.user.getUserIdx();

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// *** BroadcastReceiver 설정 ***
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.otheruser_logined");
		myIntentFilter.addAction("com.yisheng.zan.changed.guanzhu.luntan");
		myIntentFilter.addAction("com.yisheng.new.huifu.luntan");
		myIntentFilter.addAction("com.yisheng.delete.huifu.luntan");

		myReceiver = new MyBroadcastReceiver();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(myReceiver, myIntentFilter);
		// ********************************

		initHeader();
		initView();

		InitListView();

		loadServerData();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set to "1" while in the foreground and cleared in onPause, so the saved value tells
		// whether this screen is visible.
		myglobal.saveHistory("isRondanCommentListAlived", "1");
	}

	@Override
	protected void onPause() {
		super.onPause();

		myglobal.saveHistory("isRondanCommentListAlived", "");
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	private void initHeader() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		TextView tvTitleKSW = (TextView) findViewById(R.id.tvTitle);
		tvTitleKSW.setText("评论");
		tvTitleKSW.setPadding(55, 0, 0, 0);
		findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);

		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.ivOption)).setBackgroundColor(getResources().getColor(R.color.transparent));
		findViewById(R.id.btnOption).setOnClickListener(this);
	}

	private LinearLayout chatting_bottom_panel;
	private LinearLayout emot_pan_layout;

	private void initView() {
		findViewById(R.id.lytBottomBar).setVisibility(View.VISIBLE);

		incCommentBar = (LinearLayout) findViewById(R.id.incCommentBar);
		incCommentBar.setVisibility(View.GONE);

		incZanBar = (LinearLayout) findViewById(R.id.incZanBar);
		incZanBar.setVisibility(View.VISIBLE);

		findViewById(R.id.tvComment).setOnClickListener(this);

		etContent = (ChatEditText) findViewById(R.id.etContent);
		etContent.setHandler(handler);
		// Tapping the text field hides the emoticon panel so the keyboard and the panel do not
		// both show; returning false lets the field still handle the touch.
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
				// Send is enabled only while the field holds at least one character.
				if (etContent.getText().length() == 0) {
					setSendButtonEnabled(false);
				} else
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

		ImageView btn = (ImageView) findViewById(R.id.btnEmoji);
		btn.setOnClickListener(this);

		// Keeps the emoticon code list so SetBackText can recognise a trailing code when deleting.
		emotAry = myglobal.emoticons;
		MyEmoticonPallete pal = new MyEmoticonPallete(this, emot_pan_layout,
				myglobal.emoticons);
		// The panel is as wide as the screen and half as tall, e.g. 720 by 360 on a 720-pixel-wide
		// screen.
		pal.setPaneSize(MyGlobal.SCR_WIDTH, MyGlobal.SCR_WIDTH / 2);
		pal.initEmoticon();

		btnSend = ((TextView) this.findViewById(R.id.btnSend));
		btnSend.setOnClickListener(this);
		setSendButtonEnabled(false);

	}

	private ZhishuoListAdapter adapter = null;
	/**
	 * Text of the last message sent; setNewMemo and saveNewReplyToDB read it when the server reply
	 * arrives, because the field is cleared right after sending.
	 */
	private String memoContent = "";

	/**
	 * Page index sent to the server; 0 rebuilds the list and header, and each pull-up adds one.
	 */
	int page_no = 0;
	private String[] emotAry = null;

	/**
	 * Rows shown by the adapter; index 0 is the placeholder added by loadHeaderData, and loaded
	 * comments follow it.
	 */
	private ArrayList<ItemComment> arrayComment = new ArrayList<ItemComment>();

	private void InitListView() {
		lvList = (PullToRefreshListView) findViewById(R.id.lvList);
		// Only pulling up is enabled, which loads the next page; onPullDownToRefresh is left
		// empty.
		lvList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

		actualListView = lvList.getRefreshableView();

		actualListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Touching the list while the input bar is open closes the keyboard and swaps back
				// to the lower bar; returning false keeps scrolling working.
				if (incCommentBar.getVisibility() == View.VISIBLE)
					hideSendFrame();
				return false;
			}
		});

		lvList.setScrollingWhileRefreshingEnabled(true);

		adapter = new ZhishuoListAdapter(arrayComment);

		actualListView.setAdapter(adapter);

		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number is advanced before the request, so the handler's page_no == 0
				// branch runs only for the first load.
				page_no++;

				loadServerData();

				MyUtil.postRefreshComplete(lvList);
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
	}

	/**
	 * Fills the topic header with writer, date, title, body, praise count and images, then inserts
	 * a placeholder row at index 0 whose user id "-100" tells getView to hide it. The delete icon
	 * is shown only when the topic's writer id equals the current session id, and tapping it opens
	 * a confirmation dialog with dlgType set to DEL_THIS_TALK.
	 */
	private void loadHeaderData(View v, GuanzuDoctorTalkItem it) {
		imageLoader.displayImage("",
				(ImageView) v.findViewById(R.id.ivPhoto),
				optionsPortrait);

		((TextView) v.findViewById(R.id.tvName)).setText(it.getWriterName());
		((TextView) v.findViewById(R.id.tvDate)).setText(MyUtil
				.getDate(it.get_time()));
		((TextView) v.findViewById(R.id.tvTitle11)).setText(it.getTitle());
		((TextView) v.findViewById(R.id.tvContent)).setText(it.getContent());

		if (String.valueOf(it.getWriterIdx()).equals(
				myglobal.user.getSessionId()))
			findViewById(R.id.isDelet).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.isDelet).setVisibility(View.GONE);

		findViewById(R.id.isDelet).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlgType = DEL_THIS_TALK;
				showDialog("提示", "您想删除这个主题吗？");
			}
		});

		// With zero or a negative praise count, the praise area and its divider are hidden;
		// otherwise the count is printed.
		if (it.getPraiseCount() <= 0) {
			v.findViewById(R.id.lytZanArea).setVisibility(View.GONE);
			v.findViewById(R.id.ivZanLine).setVisibility(View.GONE);
		} else {
			((TextView) v.findViewById(R.id.tvZan)).setText(it
					.getPraiseCount() + "人赞过");
		}

		if (it.arrayImage != null && it.arrayImage.size() > 0) {
			int imgHeight = MyGlobal.SCR_WIDTH - 30 - 10 - 10;
			int imgWidth = MyGlobal.SCR_WIDTH - 30 - 10 - 10 - 40;

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					imgWidth, imgHeight);

			// Each image gets its own inflated view, and each click handler holds a copy of the
			// full URL list plus its own index, so the gallery opens on the tapped image.
			final int listCount = it.arrayImage.size();
			for (int i = 0; i < listCount; i++) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View imageListView = vi.inflate(R.layout.luntan_image, null);
				LinearLayout layout = (LinearLayout) imageListView
						.findViewById(R.id.secMiddleBody);
				ImageView ivTalkImg = (ImageView) imageListView
						.findViewById(R.id.ivTalkImg0);
				final String url = it.arrayImage.get(i);
				imageLoader.displayImage(url, ivTalkImg, optionsNone2);
				final ArrayList<String> imageList = new ArrayList<String>();
				imageList.addAll(it.arrayImage);
				final int p = i;
				ivTalkImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startImageActivity(imageList, String.valueOf(p));
					}
				});

				((LinearLayout) v.findViewById(R.id.li_image_frame))
						.addView(imageListView);

			}
		}

		// The placeholder keeps list position 0 for the header; getView hides any row whose user
		// id is "-100".
		ItemComment tmp = new ItemComment();
		tmp.setUserIdx("-100");
		arrayComment.add(0, tmp);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Wraps each URL in a FileInfo and opens the gallery with the chosen index as a string and
	 * type "URL"; any exception is printed and no screen opens.
	 */
	private void startImageActivity(ArrayList<String> imageList, String posStr) {
		try {
			ArrayList<FileInfo> arrFileInfos = new ArrayList<FileInfo>();

			arrFileInfos.clear();
			for (int i = 0; i < imageList.size(); i++) {
				FileInfo info = new FileInfo();
				info.fileUrl = imageList.get(i);
				arrFileInfos.add(info);
			}

			Intent it = new Intent(mContext, ActivityGallery.class);
			it.putParcelableArrayListExtra("files", arrFileInfos);
			it.putExtra("select", posStr);
			it.putExtra("type", "URL");
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the results of every request sent with this handler; the integer "type" says which
	 * request finished and "state" its network outcome.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			final int state = msg.getData().getInt("state");

			// The wait dialog is closed 200 ms later rather than at once; the send lock and the
			// pull-to-refresh spinner are released for every message type.
			new android.os.Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (waitDlg != null) {
						waitDlg.dismiss();
					}
				}
			}, 200);

			setThread_flag(false);
			lvList.onRefreshComplete();

			switch (type) {
			case 62:

				// For types 62 and 63, state 1001 shows a network error toast, 1002 is ignored
				// silently, and any value other than 1000 stops processing.
				if (state == 1001) {
					Toast.makeText(mContext, "网络错误请检查网络设置。",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (state == 1002) {
					return;
				}

				if (state != 1000)
					return;

				String retVal = myglobal.status_API;
				// status_API is shared, so it is cleared right after reading to keep a later
				// response from seeing a stale code.
				myglobal.status_API = "";

				if (retVal.equals("1")) {
					// On the first page the list is cleared and the header is rebuilt from
					// myglobal.talk1 before the comments are appended.
					if (page_no == 0) {
						arrayComment.clear();

						talkItem = GuanzuDoctorTalkItem
								.copyData(myglobal.talk1);

						header = getLayoutInflater().inflate(
								R.layout.luntan_comment_header, null);
						loadHeaderData(header, talkItem);
						actualListView.addHeaderView(header);
					}

					addToArray();

				} else if (retVal.equals("-3")) {
					Toast.makeText(mContext, "该论题已删除了。", Toast.LENGTH_LONG)
							.show();
					finish();

				} else if (retVal.equals("-7")) {
					// On code "-7" this screen broadcasts the other-login action, which its own
					// receiver also gets and answers with autoLogOut.
					Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent("com.yisheng.otheruser_logined");
					mContext.sendBroadcast(intent);
					finish();
				}

				break;
			case 64:
				// A new comment succeeded when the shared status flag is set; it is then added
				// locally by setNewMemo.
				if (myglobal.status_Flag) {

					Toast.makeText(mContext, "发送成功", Toast.LENGTH_SHORT).show();

					setNewMemo();

				}

				break;
			case 63:
				if (state == 1001) {
					Toast.makeText(mContext, "网络错误请检查网络设置。",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (state == 1002) {
					return;
				}

				if (state != 1000)
					return;

				String retVal3 = myglobal.status_API;
				myglobal.status_API = "";

				if (retVal3.equals("1")) {

					// A successful reply is not added here directly: saveNewReplyToDB broadcasts
					// it and the receiver's addNewHuifu inserts it.
					saveNewReplyToDB();

				} else if (retVal3.equals("-3")) {
					Toast.makeText(mContext, "该评论已删除了", Toast.LENGTH_SHORT).show();

				} else if (retVal3.equals("-4")) {
					Toast.makeText(mContext, "该论题已删除了", Toast.LENGTH_SHORT)
							.show();
					// Code "-4" means the topic is gone on the server, so its local forum row is
					// deleted before closing.
					deleteThisLunti();
					finish();

				} else if (retVal3.equals("-7")) {
					Intent intent = new Intent("com.yisheng.otheruser_logined");
					mContext.sendBroadcast(intent);
					finish();
				}
				break;
			case 13:
				if (myglobal.status_Flag) {

					// After a topic delete succeeds, the local row is removed, other screens are
					// told, and the activity closes.
					deleteThisTalk();

					broadCastDelete();

					Toast.makeText(mContext, "删除成功.", Toast.LENGTH_SHORT)
							.show();

					finish();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Requests one page of comments for the topic as type 62; the install id comes from saved
	 * history under "getuiCID".
	 */
	private void loadServerData() {
		MyHttpConnection con = new MyHttpConnection();

		RequestParams params = new RequestParams();

		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);

		params.put("talkIdx", talkIdx);
		params.put("page", String.valueOf(page_no));
		params.put("userIdx", my_ID);

		con.post(mContext, 62, params, handler);

		if (waitDlg != null) {
			waitDlg.show();
		}
	}

	/**
	 * Posts str as a new comment, or as a reply when isPinglun is false; both requests carry user,
	 * install and topic ids, and a reply adds commIdx.
	 */
	private void sendMemo(String str) {
		MyHttpConnection con = new MyHttpConnection();

		RequestParams params = new RequestParams();
		params.put("userIdx", my_ID);

		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);

		params.put("talkIdx", talkIdx);
		params.put("content", str);

		if (isPinglun)
			con.post(mContext, 64, params, handler);
		else {
			params.put("commIdx", selCommIdx);
			con.post(mContext, 63, params,
					handler);
		}

	}

	/**
	 * Appends the page left in myglobal.arrayComment, reports the new total and clears the shared
	 * list so it is not added twice; an empty or null page changes nothing.
	 */
	private void addToArray() {

		if (myglobal.arrayComment != null && myglobal.arrayComment.size() > 0) {
			arrayComment.addAll(myglobal.arrayComment);

			updateCommentCount();

			adapter.notifyDataSetChanged();
			myglobal.arrayComment.clear();

		}
	}

	/**
	 * Counts every row plus its replies, starting at -1 so that one row is not counted. For
	 * example, rows with 0, 2 and 1 replies give -1 + 3 + 3 = 5. The total is broadcast with the
	 * topic id.
	 */
	private void updateCommentCount() {
		long totalCommCount = -1L;
		for (int i = 0; i < arrayComment.size(); i++) {
			totalCommCount += 1;
			totalCommCount += arrayComment.get(i).arrayReply.size();
		}

		Intent intent = new Intent("com.yisheng.update.comm.count.luntan");
		intent.putExtra("talkIdx", talkIdx);
		intent.putExtra("newCount", totalCommCount);
		sendBroadcast(intent);
	}

	/**
	 * Builds the new comment from the sent text and the id, time and floor level the server left
	 * on myglobal, adds it at index 0 and announces it by broadcast.
	 */
	private void setNewMemo() {

		ItemComment newComment = new ItemComment();
		newComment.setCommContent(memoContent);
		newComment.setCommIdx(myglobal.commIdx);
		newComment.setCommTime(myglobal.newTime);
		newComment.setLevel(myglobal.newLevel);
		newComment.setTalkCarefulIdx(talkIdx);

		newComment.setUserIdx(myglobal.user.getSessionId());
		newComment.setUserName(myglobal.user.getUserName());
		newComment.setUserSex(String.valueOf(myglobal.user.getUserSex()));

		// update UI
		arrayComment.add(0, newComment);
		adapter.notifyDataSetChanged();

		// add comment broadcast

		Intent intent = new Intent("com.yisheng.new.comment.add.guanzhu.luntan");
		intent.putExtra("talkIdx", talkIdx);
		intent.putExtra("commIdx", myglobal.commIdx);
		// Broadcasts from this screen carry "INeedNot"="YES" as an extra.
		intent.putExtra("INeedNot", "YES");
		sendBroadcast(intent);

	}

	private void saveNewReplyToDB() {

		ItemCommentReply newReply = new ItemCommentReply();
		newReply.setCommContent(memoContent);
		newReply.setCommIdx(selCommIdx);
		newReply.setCommTime(myglobal.newTime);
		newReply.setReplyIdx(myglobal.commIdx);

		newReply.setUserIdx(myglobal.user.getSessionId());
		newReply.setUserName(myglobal.user.getUserName());

		// send huifu added broadcast
		Intent intent = new Intent("com.yisheng.new.huifu.luntan");
		intent.putExtra("talkIdx", talkIdx);
		intent.putExtra("commIdx", selCommIdx);

		// The reply is left on myglobal.tmpReplyItem before the broadcast goes out, since the
		// broadcast carries only the two ids and addNewHuifu copies the reply from there.
		myglobal.tmpReplyItem = ItemCommentReply.copyData(newReply);

		sendBroadcast(intent);
	}

	private void deleteThisLunti() {
		String sqlStr = buildForumDeleteSql();
		if (sqlStr == null)
			return;

		myglobal.dbAdp.execRawQuery(sqlStr);
	}

	/**
	 * Returns null when talkIdx is null or not a whole number after trimming; e.g. " 42 " parses
	 * to 42. The session id is quoted with sqlEscapeString, and the numeric id is written
	 * unquoted.
	 */
	private String buildForumDeleteSql() {
		if (talkIdx == null)
			return null;
		long forumIdx;
		try {
			forumIdx = Long.parseLong(talkIdx.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		return "DELETE FROM " + "tb_forum WHERE" + " fd_myIdx="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(myglobal.user.getSessionId()))
				+ " AND fd_forumIdx=" + forumIdx;
	}

	private void setSendButtonEnabled(boolean enabled) {
		if (enabled) {
			btnSend.setEnabled(true);
			btnSend.setTextColor(Color.BLACK);
		} else {
			btnSend.setEnabled(false);
			btnSend.setTextColor(Color.GRAY);
		}
	}

	/**
	 * Hides the keyboard if any view has focus, clears the field's focus and swaps the input bar
	 * back for the lower bar.
	 */
	private void hideSendFrame() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm;
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

		}
		// keyboard hide.

		etContent.clearFocus();

		incCommentBar.setVisibility(View.GONE);
		incZanBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes the reply at delComPos/delReplyPos and broadcasts the delete action without a
	 * replyIdx, so this screen's own receiver returns before deleteHuifu for it.
	 */
	private void deleteThisReply() {

		arrayComment.get(delComPos).arrayReply.remove(delReplyPos);

		adapter.notifyDataSetChanged();

		Intent intent = new Intent("com.yisheng.delete.huifu.luntan");
		intent.putExtra("talkIdx", talkIdx);
		sendBroadcast(intent);
	}

	/**
	 * Removes the first comment whose id matches and broadcasts its size as the comment plus its
	 * replies; e.g. 3 replies give a removeCount of 4. With no match, nothing is broadcast.
	 */
	private void deleteComment(String comIdx) {
		for (int i = 0; i < arrayComment.size(); i++) {
			if (arrayComment.get(i).getCommIdx().equals(comIdx)) {

				int comReplyCount = arrayComment.get(i).arrayReply.size() + 1;
				// add comment removed broadcast

				Intent intent = new Intent(
						"com.yisheng.delete.comment.luntan.lunti");
				intent.putExtra("talkIdx", talkIdx);
				intent.putExtra("removeCount", comReplyCount);
				intent.putExtra("INeedNot", "YES");
				sendBroadcast(intent);

				arrayComment.remove(i);

				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Inserts a copy of myglobal.tmpReplyItem at the top of the matching comment's replies; only
	 * the first match is changed.
	 */
	private void addNewHuifu(String commIdx) {

		for (int i = 0; i < arrayComment.size(); i++) {
			if (arrayComment.get(i).getCommIdx().equals(commIdx)) {
				ItemCommentReply tmp = ItemCommentReply
						.copyData(myglobal.tmpReplyItem);
				arrayComment.get(i).arrayReply.add(0, tmp);
				adapter.notifyDataSetChanged();
				break;
			}
		}

	}

	/**
	 * Removes the reply with replyIdx under comment commIdx and returns right away; if either id
	 * is not found, the list is left unchanged.
	 */
	private void deleteHuifu(String commIdx, String replyIdx) {

		for (int i = 0; i < arrayComment.size(); i++) {
			if (arrayComment.get(i).getCommIdx().equals(commIdx)) {
				for (int k = 0; k < arrayComment.get(i).arrayReply.size(); k++) {
					if (arrayComment.get(i).arrayReply.get(k).getReplyIdx()
							.equals(replyIdx)) {
						arrayComment.get(i).arrayReply.remove(k);
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}

	}

	private void broadCastDelete() {

		Intent intent = new Intent("com.yisheng.delete.luntan.lunti");
		intent.putExtra("talkIdx", talkIdx);
		intent.putExtra("INeedNot", "YES");
		sendBroadcast(intent);
	}

	private void deleteThisTalk() {
		String sqlStr = buildForumDeleteSql();
		if (sqlStr == null)
			return;

		myglobal.dbAdp.execRawQuery(sqlStr);
	}

	@Override
	public void onClick(View v) {
		// The connection, params and install id set up here are not used by any case below.
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();

		String getuiCID = myglobal.readHistory("getuiCID");

		Intent intent;

		switch (v.getId()) {
		case R.id.btnSend:
			// The thread flag blocks a second send until the handler clears it when the response
			// arrives.
			if (getThread_flag()) {
				return;
			}

			setThread_flag(true);

			chatting_bottom_panel.setVisibility(View.GONE);

			sendMemo(etContent.getText().toString());

			// The text is read again after sendMemo so the handler can rebuild the item once the
			// field has been cleared.
			memoContent = etContent.getText().toString();
			etContent.setText("");

			hideSendFrame();
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnEmoji:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

			chatting_bottom_panel.setVisibility(View.VISIBLE);
			emot_pan_layout.setVisibility(View.VISIBLE);

			break;
		case R.id.btn_confirm_ok: // 확인
			dlgBox.dismiss();
			break;

		case R.id.btn_confirm_no: // 취소
			dlgBox.dismiss();
			break;
		case R.id.tvComment:
			// Commenting needs a bound phone number of exactly 11 characters; otherwise the
			// phone-binding screen opens.
			if (myglobal.user.getUserPhone().length() != 11) {
				intent = new Intent(mContext, ActivityBindingPhone.class);
				startActivity(intent);
				break;
			}

			isPinglun = true;
			
			incZanBar.setVisibility(View.GONE);
			incCommentBar.setVisibility(View.VISIBLE);
			etContent.requestFocus();
			// The keyboard is shown 200 ms after focus is requested, not at once.
			etContent.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.showSoftInput(etContent, 0);
				}
			}, 200);
			break;
		default:
			break;
		}

		// Emoticon Sending
		if (v.getTag() != null) {
			String sss = v.getTag().toString();
			SpannableStringBuilder sb;
			String sourceText = etContent.getText().toString();

			if (sss.equals("emdt")) {
				if (sourceText.length() > 0) {
					sss = SetBackText(sourceText);
					sb = myglobal.GetSendText(mContext, sss);
					etContent.setText(sb);
					etContent.setSelection(sb.length());
				}
			} else {
				sb = myglobal.GetSendText(mContext, sss);
				etContent.append(sb);
				// The cursor goes after the appended text, at the old length plus the added
				// length.
				etContent.setSelection(sourceText.length() + sb.length());
			}
		}
	}

	/**
	 * Deletes one unit from the end: if the last four characters equal an emoticon code they are
	 * removed together, otherwise only the last character is. E.g. "hello" with no matching code
	 * gives "hell". The caller passes only non-empty text.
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

		return flg ? text : text.substring(0, text.length() - 1);
	}

	/**
	 * Each call creates a new dialog and keeps it in dlgBox; the activity handles both of its
	 * buttons in onClick.
	 */
	private void showDialog(String title, String content) {
		dlgBox = new MyBaseDialog(this, R.style.Theme_Transparent,
				"dlgConfirm", title, content, this, this);
		dlgBox.show();
	}

	/**
	 * Caches the row's child views so a recycled row is not searched again.
	 */
	public class TalkViewHolder {
		ImageView ivPhoto = null;
		TextView tvName = null;

		ImageView tvReply = null;
		TextView tvLevel = null;
		TextView tvDate = null;
		TextView tvContent = null;

		LinearLayout lytReply = null;
		LinearLayout lytReplyItems = null;
		LinearLayout li_Frame = null;
	}

	/**
	 * Adapter over arrayComment; getView reads arrayComment directly, not the list passed to the
	 * constructor.
	 */
	public class ZhishuoListAdapter extends BaseAdapter {
		private ArrayList<?> arrListItem = null;

		public ZhishuoListAdapter(ArrayList<?> arrItem) {
			arrListItem = arrItem;
		}

		public int getCount() {
			return arrListItem.size();
		}

		public Object getItem(int position) {
			return arrListItem.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			final TalkViewHolder viewHolder;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_comment, null);

				viewHolder = new TalkViewHolder();

				viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto); // 头像
				viewHolder.tvName = (TextView) v.findViewById(R.id.tvName); // 名称

				viewHolder.tvReply =(ImageView) v.findViewById(R.id.tvReply);
				viewHolder.tvLevel = (TextView) v.findViewById(R.id.tvLevel); // 楼层
				viewHolder.tvDate = (TextView) v.findViewById(R.id.tvDate); // 时间

				viewHolder.tvContent = (TextView) v
						.findViewById(R.id.tvContent); // 内容
				viewHolder.lytReply = (LinearLayout) v
						.findViewById(R.id.lytReply);// 回复列表布局
				viewHolder.lytReplyItems = (LinearLayout) v
						.findViewById(R.id.lytReplyItems);// 回复列表
				viewHolder.li_Frame = (LinearLayout) v
						.findViewById(R.id.li_Frame);

				v.setTag(viewHolder);
			} else {
				viewHolder = (TalkViewHolder) v.getTag();
			}

			ItemComment item = arrayComment.get(position);

			if (item != null) {

				// The placeholder row collapses its frame entirely, leaving the list header as the
				// only view of the topic.
				if (item.getUserIdx().equals("-100")) {
					viewHolder.li_Frame.setVisibility(View.GONE);

				} else {
					viewHolder.li_Frame.setVisibility(View.VISIBLE);
					// The position is kept as a string tag so the long-press handler, shared by
					// recycled rows, knows which comment it was pressed on.
					viewHolder.li_Frame.setTag(Integer.toString(position));

					viewHolder.li_Frame
							.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {

									// Only the current user's own comments open the delete dialog;
									// for others delPos is reset to -1.
									delPos = MyUtil.getIntFromString((String) v
											.getTag());

									if (arrayComment.get(delPos).getUserIdx()
											.equals(myglobal.user.getSessionId())) {
										dlgType = DEL_THIS_COMMENT;
										showDialog("提示", "您想删除这个评论吗？");
									} else
										delPos = -1;

									return false;
								}
							});

					String url = "";

					imageLoader.displayImage(url, viewHolder.ivPhoto,
							optionsPortrait);

					viewHolder.tvName.setText(item.getUserName());

					viewHolder.tvReply.setTag(Integer.toString(position));
					viewHolder.tvReply.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (myglobal.user.getUserPhone().length() != 11) {
								Intent intent = new Intent(mContext, ActivityBindingPhone.class);
								startActivity(intent);
							} else {
								// The row position tag gives the comment id that the reply will be
								// posted under.
								int posId = MyUtil.getIntFromString((String) v.getTag());
								selCommIdx = arrayComment
										.get(posId).getCommIdx();

								isPinglun = false;
								
								incZanBar.setVisibility(View.GONE);
								incCommentBar.setVisibility(View.VISIBLE);
								etContent.requestFocus();
								etContent.postDelayed(new Runnable() {
									@Override
									public void run() {
										InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										keyboard.showSoftInput(etContent, 0);
									}
								}, 200);
							}
						}
					});

					viewHolder.tvLevel.setText("第" + item.getLevel() + "楼");
					viewHolder.tvDate.setText(item.getCommTime());
					// Add Content Item from text
					viewHolder.tvContent.setText(myglobal.GetSendText(mContext,
							item.getCommContent()));

					// The reply area starts hidden and opens only when replies exist; its children
					// are removed first, so a recycled row does not keep the last row's replies.
					viewHolder.lytReply.setVisibility(View.GONE);
					// 回复列表
					if (item.arrayReply != null
							&& item.arrayReply.size() > 0) {

						viewHolder.lytReply.setVisibility(View.VISIBLE);
						viewHolder.lytReplyItems.removeAllViews();

						for (int k = 0; k < item.arrayReply.size(); k++) {

							LayoutInflater vi = (LayoutInflater) mContext
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View replyView = vi.inflate(
									R.layout.item_comment_reply, null);
							viewHolder.lytReplyItems.addView(replyView);

							String name = item.arrayReply.get(k)
									.getUserName();
							// Add Content Item from text
							SpannableStringBuilder content= myglobal.GetSendText(mContext,item.arrayReply.get(k).getCommContent());
							String dateTime = item.arrayReply.get(k)
									.getCommTime();

							((TextView) replyView.findViewById(R.id.tvName))
									.setText(name);
							((TextView) replyView.findViewById(R.id.tvDate))
									.setText(dateTime);
							((TextView) replyView.findViewById(R.id.tvContent))
									.setText(content);

							// 是否是楼主
							boolean isSameUserType=item.arrayReply.get(k).getUserFlag().equals(String.valueOf(talkItem.getWriterFlag()));
							// The owner badge needs both the user flag and the user id of the
							// reply to match the topic writer's.
							boolean isSameUserID=item.arrayReply.get(k).getUserIdx().equals(String.valueOf(talkItem.getWriterIdx()));
							if (isSameUserType&& isSameUserID)
								replyView.findViewById(R.id.ivMaster).setVisibility(View.VISIBLE);
							else
								replyView.findViewById(R.id.ivMaster).setVisibility(View.GONE);

							if (item.arrayReply.get(k).getUserIdx()
									.equals(myglobal.user.getSessionId()))
								replyView.findViewById(R.id.ivDelete)
										.setVisibility(View.VISIBLE);
							else
								replyView.findViewById(R.id.ivDelete)
										.setVisibility(View.GONE);

							// Final copies of the comment and reply positions for the delete
							// handler, since position and k change.
							final int del_Com_Pos = position;
							final int del_Rep_Pos = k;

							replyView.findViewById(R.id.ivDelete)
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											delComPos = del_Com_Pos;
											delReplyPos = del_Rep_Pos;
											dlgType = DEL_THIS_REPLY;
											showDialog("提示", "确认删除？");
										}
									});
						}
					}
				}
			}

			return v;
		}
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The action checks run one after another; an intent matches at most one of them.
			if (intent == null || intent.getAction() == null)
				return;

			if (intent.getAction().equals("com.yisheng.otheruser_logined")) {
				autoLogOut();
				finish();
			}

			if (intent.getAction()
					.equals("com.yisheng.zan.changed.guanzhu.luntan")) {
				String talkIdx = intent.getStringExtra("talkIdx");
				String zanCount = intent.getStringExtra("praiseCount");

				// Broadcasts for other topics are ignored; this needs talkItem to be loaded, and
				// the talkIdx extra must be present, since equals is called on it.
				boolean isCrntTalk = talkIdx.equals(String.valueOf(talkItem
						.getTalkCarefulIdx()));
				if (!isCrntTalk)
					return;

				// The count comes as a string and is parsed; it updates the header inflated on
				// page 0.
				int praiseCount = Integer.valueOf(zanCount);

				if (praiseCount > 0) {
					header.findViewById(R.id.lytZanArea).setVisibility(
							View.VISIBLE);
					header.findViewById(R.id.ivZanLine).setVisibility(
							View.VISIBLE);
					((TextView) header.findViewById(R.id.tvZan))
							.setText(String.valueOf(praiseCount) + "人赞过");
				} else {
					header.findViewById(R.id.lytZanArea).setVisibility(
							View.GONE);
					header.findViewById(R.id.ivZanLine).setVisibility(
							View.GONE);
				}
			}

			if (intent.getAction().equals(
					"com.yisheng.new.huifu.luntan")) {
				String talkIdx = intent.getStringExtra("talkIdx");
				String commIdx = intent.getStringExtra("commIdx");

				boolean isCrntTalk = talkIdx.equals(String.valueOf(talkItem
						.getTalkCarefulIdx()));
				if (!isCrntTalk)
					return;

				addNewHuifu(commIdx);
			}

			if (intent.getAction().equals(
					"com.yisheng.delete.huifu.luntan")) {
				String talkIdx = intent.getStringExtra("talkIdx");
				String commIdx = intent.getStringExtra("commIdx");
				String replyIdx = intent.getStringExtra("replyIdx");
				// A delete without a replyIdx is skipped, so only broadcasts that name a reply are
				// applied.
				if (replyIdx == null)
					return;

				boolean isCrntTalk = talkIdx.equals(String.valueOf(talkItem
						.getTalkCarefulIdx()));
				if (!isCrntTalk)
					return;

				deleteHuifu(commIdx, replyIdx);
			}
		}
	}
}
