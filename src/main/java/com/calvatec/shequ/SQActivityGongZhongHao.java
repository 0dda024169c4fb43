/*
 * Runs a one-to-one chat screen with the peer whose doctorIdx arrives in the launching intent. It
 * keeps the conversation in the local tb_gongzhonghao table and syncs it with the server through
 * numbered posts (121 to 124), whose replies all arrive in handler. Received messages are fetched,
 * stored with fd_flag '1' and appended. Outgoing text, pictures and voice are appended to
 * arrayMessage at once and written with fd_flag '0' only after the server answers "1". The
 * inherited thread flag acts as a busy lock: it is set before each send or recording and cleared
 * on any server reply. record_handler drives the press-to-talk overlay as a small timed state
 * machine.
 */
package com.calvatec.shequ;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvatec.shequ.adapter.MyListAdapterGongZhongHao;
import com.calvatec.shequ.items.ItemGongZhongMessage;
import com.calvatec.xkanjkan.ActionSheetActivity;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.star.item.ActionItem;
import com.selrivo.JImageUtil;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;
import com.selrivo.util.Util;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;
import com.selrivo.crop.ImageUtil;
import com.selrivo.view.InternalStorageContentProvider;
import org.selrivo.emo.MyEmoticonPallete;
import org.selrivo.voice.RecMicToMp3;
import org.selrivo.widget.ChatEditText;

/***************
 * 公众号
 */
public class SQActivityGongZhongHao extends MyBaseActivity implements
		View.OnClickListener {
	/**
	 * Codes written to the fd_fileType column and the fileType request field. When a
	 * MSG_TYPE_PRESENT row is loaded, its fd_msgContent is also parsed as a JSON array.
	 */
	public static final long MSG_TYPE_TEXT = 0;
	public static final long MSG_TYPE_AUDIO = 1;
	public static final long MSG_TYPE_PICTURE = 2;
	public static final long MSG_TYPE_PRESENT = 5;

	PullToRefreshListView lvList;
	ListView actualListView;

	MyListAdapterGongZhongHao adapter = null;

	ChatEditText etContent;
	Button btnSend;

	/**
	 * True while the text field is shown and false while the press-to-talk button is shown;
	 * clicking chatting_mode_btn flips it.
	 */
	boolean keyboard_mode = true;

	LinearLayout lytRecording, chatting_bottom_panel, emot_pan_layout;
	ImageView ivMic, ivAmp, ivCancel;
	Button chatting_mode_btn, chatting_attach_btn, voice_record_bt;
	TextView tvText;

	/**
	 * Emoticon codes taken from myglobal.emoticons in initWidgets; SetBackText compares the last
	 * four characters of the input against them.
	 */
	String[] emotAry = null;

	private RecMicToMp3 mRecMicToMp3 = null;

	/**
	 * Seven amplitude images, indexed 0 to 6 by displayRecodingStatus and applied in
	 * record_handler.
	 */
	int[] ampResId = { R.drawable.amp1, R.drawable.amp2, R.drawable.amp3,
			R.drawable.amp4, R.drawable.amp5, R.drawable.amp6, R.drawable.amp7 };

	/**
	 * Recording paths are built as cache_path + "chatting/" + VOICEFILE + current millis +
	 * VOICEEXT.
	 */
	String VOICEFILE = "voice_record";
	String tempVoiceFileName = "";
	String VOICEEXT = ".mp3";

	Timer timer;
	/**
	 * TIMER_INTERVAL is the period in ms of the amplitude refresh loop; CLOSE_DELAY is the wait in
	 * ms before a recording is stopped, or before a cancelled one is closed.
	 */
	final public long TIMER_INTERVAL = 150;
	final public long CLOSE_DELAY = 1000;

	/**
	 * Message codes for record_handler. They stay well above 0 to 6, which the same handler takes
	 * as amplitude image indices.
	 */
	final public int START_RECORD = 2000;
	final public int DRAW_AMP = 2001;
	final public int CANCEL_RECORD = 2002;
	final public int CLOSE_RECORD = 2003;
	/**
	 * True from the start of a recording until cancel or close. It keeps the START_RECORD loop
	 * rescheduling and gates the finger-release branch of the touch listener.
	 */
	private boolean isOn = false;

	private String voice_length = "";

	/**
	 * Camera output file, created once by createNewSrcFile and reused for every photo.
	 */
	private File mSrcFile = null;
	private File mDestFile = null;

	/**
	 * Set on finger release. True means the recording is measured and sent after close; false
	 * means it is dropped and the busy flag is released.
	 */
	private boolean bRec = false;

	/**
	 * Read from the intent; it keys every query, insert, server request and the receiver's filter.
	 */
	public String doctorIdx = "", doctorName = "";
	/**
	 * Shared with the adapter and kept oldest first. Sends append at the end; paging inserts older
	 * rows at the front.
	 */
	ArrayList<ItemGongZhongMessage> arrayMessage = new ArrayList<ItemGongZhongMessage>();

	@Override
	protected void onResume() {
		super.onResume();
		// Stores "1" under this key while the screen is in the foreground; onPause stores ""
		// again.
		myglobal.saveHistory("isGongZhongHaoAlived", "1");
	}

	@Override
	protected void onPause() {
		super.onPause();
		myglobal.saveHistory("isGongZhongHaoAlived", "");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or the no-title feature cannot be applied.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_doctor_chatting);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		findViewById(R.id.incHeader).setVisibility(View.GONE);

		doctorIdx = getIntent().getStringExtra("doctorIdx");
		doctorName = getIntent().getStringExtra("doctorName");

		myglobal.saveHistory("doctorIdxGongZhongHao", doctorIdx);

		// Order matters here. initWidgets finds etContent and the buttons that later steps use.
		// pulltoRefreshEventProcessing creates adapter and actualListView, which
		// scrollMyListViewToBottom and getChattingListData need.
		initWidgets();
		processVoiceRecording();
		etContentTextChange();
		pulltoRefreshEventProcessing();

		createNewSrcFile();

		scrollMyListViewToBottom();

		// One action asks for a refetch when a new message for a peer arrives, the other closes
		// the screen; the receiver is unregistered in onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.chatting.receive.gongzhonghao");
		myIntentFilter.addAction("com.yisheng.chatting.gongzhonghao.finish");

		chatReceiver = new MyBroadcastReceiver();
		registerReceiver(chatReceiver, myIntentFilter);

		// SoundPool with up to 10 streams; loaded becomes true once R.raw.alrim has finished
		// loading.
		sound_pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		sound_pool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						loaded = true;
					}
				});
		sound_pool.load(this, R.raw.alrim, 1);

		// Local history is shown first, then getMessagesWith asks the server for new messages.
		getChattingListData();

		// Configures the inherited sampleBucket with a bucket name, a host and private access
		// control.
		sampleBucket = new OSSBucket("publicchattingbucket");
		sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
		sampleBucket.setBucketACL(AccessControlList.PRIVATE);

		getMessagesWith();
	}

	/**
	 * Builds the page query with both ids quoted through escapeSqlLiteral, while oldest_fd_id is
	 * passed as a bound argument. page_no 0 is the first load and needs no fd_id bound.
	 */
	private void getChattingListData() {
		// Pages run newest first. Each page returns the VIEW_COUNT rows just older than the
		// oldest fd_id already loaded.
		String sqlstr = "select * from tb_gongzhonghao where fd_doctorIdx='"
				+ escapeSqlLiteral(doctorIdx) + "' and fd_myIdx='"
				+ escapeSqlLiteral(myglobal.user.getActiveCount()) + "'"
				+ (page_no > 0 ? " and fd_id < ?" : "") + " order by fd_id DESC limit "
				+ String.valueOf(VIEW_COUNT);
		Cursor cursor = myglobal.dbAdp.execQuery(sqlstr,
				page_no > 0 ? new String[] { String.valueOf(oldest_fd_id) } : null);

		// A null or empty page leaves arrayMessage as it is. When cursor is null, close throws and
		// the empty catch absorbs it, and page_no keeps its incremented value.
		if (cursor == null || cursor.getCount() == 0) {
			try {
				cursor.close();
			} catch (Exception e) {
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			return;
		}

		// Only the first page replaces the list; later pages prepend to it.
		if (page_no == 0) {
			arrayMessage.clear();
			scrollMyListViewToBottom();
		}

		// Rows arrive in descending order and each is inserted at index 0, so the list ends oldest
		// first and oldest_fd_id holds the smallest fd_id read. Example: a first page of fd_id
		// 30..21 gives a list of 21..30 and oldest_fd_id 21. The next pull asks for fd_id < 21 and
		// prepends 20..11.
		while (cursor.moveToNext()) {
			ItemGongZhongMessage item = new ItemGongZhongMessage();
			oldest_fd_id = cursor.getLong(cursor.getColumnIndex("fd_id"));
			// fd_flag "0" marks rows this user sent (inserted in cases 122 to 124) and "1" marks
			// received rows (inserted in case 121).
			if (cursor.getString(cursor.getColumnIndex("fd_flag")).equals("0")) {
				item.setMine(true);
			} else {
				item.setMine(false);
			}
			// Long.valueOf throws on a non-numeric fd_fileType, and nothing here catches it.
			long file_type = Long.valueOf(cursor.getString(cursor
					.getColumnIndex("fd_fileType")));
			item.setFileType(file_type);
			item.setMsgContent(cursor.getString(cursor
					.getColumnIndex("fd_msgContent")));
			item.setMsgDate(Long.valueOf(cursor.getString(cursor
					.getColumnIndex("fd_msgDate"))));
			item.setSecond(cursor.getString(cursor.getColumnIndex("fd_extra")));

			// For present rows, fd_msgContent holds a JSON array, which is kept beside the raw
			// text.
			if (file_type == MSG_TYPE_PRESENT)
				item.setPresentArray((JSONArray) JSONValue.parse(cursor
						.getString(cursor.getColumnIndex("fd_msgContent"))));

			arrayMessage.add(0, item);
		}
		cursor.close();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Doubles each single quote so the value stays inside one SQL string literal; for example it's
	 * becomes it''s. A null value becomes the text "null".
	 */
	private static String escapeSqlLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	boolean loaded = false;
	private SoundPool sound_pool = null;

	/**
	 * Posts request 121. Case 121 of handler then reads the items placed in myglobal.arrayGZMsg,
	 * stores them and appends them.
	 */
	private void getMessagesWith() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		params.put("doctorIdx", doctorIdx);

		// installId is the saved getuiCID history value, sent with every request here.
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		con.post(mContext, 121, params, handler);
	}

	/**
	 * Only swaps visibility, because the send button and the mode button take turns in the same
	 * place.
	 */
	private void setSendButtonEnabled(boolean enabled) {
		if (enabled) {
			btnSend.setVisibility(View.VISIBLE);
			chatting_mode_btn.setVisibility(View.GONE);
		} else {
			btnSend.setVisibility(View.GONE);
			chatting_mode_btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Three modes: START_RECORD opens the overlay and starts recording, CANCEL_RECORD shows the
	 * cancel hint, and any other value is treated as close.
	 */
	private void changeVoiceHintState(int mode) {
		if (mode == START_RECORD) {
			lytRecording.setVisibility(View.VISIBLE);
			ivMic.setVisibility(View.VISIBLE);
			ivAmp.setVisibility(View.VISIBLE);
			ivCancel.setVisibility(View.GONE);
			tvText.setBackgroundResource(0);

			// Example: a start at millis 1700000000000 records to cache_path +
			// "chatting/voice_record1700000000000.mp3".
			tempVoiceFileName = MyGlobal.cache_path + "chatting/" + VOICEFILE
					+ String.format("%d", System.currentTimeMillis())
					+ VOICEEXT;

			mRecMicToMp3 = new RecMicToMp3(tempVoiceFileName, 8000);

			// Recorder errors come through their own Handler, so codes 2 to 8 never reach
			// record_handler, where 2 to 6 mean amplitude images. Each error shows a toast and
			// then requests a close.
			mRecMicToMp3.setHandle(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// recorder error codes
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
						Toast.makeText(mContext, "不能录音！", Toast.LENGTH_SHORT)
								.show();

						Message m = Message.obtain();
						m.what = CLOSE_RECORD;
						record_handler.sendMessage(m);

						break;
					}
				}

			});
			// isOn is set right after the recorder starts, so the START_RECORD message the touch
			// listener posts 150 ms later finds it true.
			mRecMicToMp3.start();
			isOn = true;
		} else if (mode == CANCEL_RECORD) {
			// Cancel stops the recorder at once; the close step follows CLOSE_DELAY later through
			// record_handler.
			isOn = false;
			lytRecording.setVisibility(View.VISIBLE);
			ivMic.setVisibility(View.GONE);
			ivAmp.setVisibility(View.GONE);
			ivCancel.setVisibility(View.VISIBLE);
			tvText.setBackgroundResource(R.drawable.rcd_cancel_bg);
			if (mRecMicToMp3 != null && mRecMicToMp3.isRecording()) {
				mRecMicToMp3.stop();
			}
		} else {
			// Close hides the overlay at once but waits CLOSE_DELAY before stopping and sending.
			isOn = false;
			lytRecording.setVisibility(View.GONE);

			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mRecMicToMp3 != null && mRecMicToMp3.isRecording()) {
						mRecMicToMp3.stop();
					}
					// On the send path the busy flag stays set until handler receives reply 124.
					// Without a send, the flag has to be released here, or no further send or
					// recording could start.
					if (bRec) {
						voice_length = setMediaDuration(tempVoiceFileName);
						sendChatVoice(tempVoiceFileName, voice_length);
					} else {
						setThread_flag(false);
					}
				}
			}, CLOSE_DELAY);
		}
	}

	/**
	 * Runs the recording UI on the main thread: a self-rescheduling START_RECORD loop, cancel and
	 * close transitions, and amplitude image updates 0 to 6.
	 */
	private Handler record_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Re-posts itself every TIMER_INTERVAL ms while isOn is true; setting isOn false ends
			// the loop after at most one more tick.
			case START_RECORD:
				if (isOn) {
					displayRecodingStatus();
					Message m = Message.obtain();
					m.what = START_RECORD;
					record_handler.sendMessageDelayed(m, TIMER_INTERVAL);
				}
				break;
			// Cancel leads to close 1000 ms later, and close waits another 1000 ms with bRec
			// false. The busy flag therefore clears about 2 s after a cancelled release.
			case CANCEL_RECORD:
				changeVoiceHintState(CANCEL_RECORD);
				Message m = Message.obtain();
				m.what = CLOSE_RECORD;
				record_handler.sendMessageDelayed(m, CLOSE_DELAY);
				break;
			case CLOSE_RECORD:
				changeVoiceHintState(CLOSE_RECORD);
				break;

			// Values 0 to 6 come from displayRecodingStatus and pick the matching amplitude image.
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				ivAmp.setImageResource(ampResId[msg.what]);
				break;
			}
		}
	};

	private void displayRecodingStatus() {
		// Maps the recorder amplitude to one of seven steps. Example: 3000 falls in 2500..3999 and
		// gives index 3 (amp4); anything at or above 8000 gives 6.
		double dB = mRecMicToMp3.getAmplitude();
		int index = 0;
		if (dB < 150)
			index = 0;
		else if (dB < 1000)
			index = 1;
		else if (dB < 2500)
			index = 2;
		else if (dB < 4000)
			index = 3;
		else if (dB < 6000)
			index = 4;
		else if (dB < 8000)
			index = 5;
		else
			index = 6;
		Message m = Message.obtain();
		m.what = index;
		// The image update is posted with the same 150 ms delay, so it trails the reading by one
		// tick.
		record_handler.sendMessageDelayed(m, TIMER_INTERVAL);
	}

	@Override
	protected void onDestroy() {
		// Clearing isOn stops the START_RECORD loop from rescheduling after the screen is gone.
		isOn = false;
		synchronized (arrayMessage) {
			arrayMessage.clear();
		}

		if (adapter != null) {
			adapter.doFinish();
		}
		if (mRecMicToMp3 != null && mRecMicToMp3.isRecording()) {
			mRecMicToMp3.stop();
		}
		if (sound_pool != null) {
			sound_pool.release();
		}
		// Pairs with registerReceiver in onCreate; the receiver must be unregistered exactly once.
		unregisterReceiver(chatReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the enlarged picture resets its image and hides it.
		case R.id.ivBigPic:
			((MyBaseActivity) mContext).imageLoader.displayImage("",
					(ImageView) findViewById(R.id.ivBigPic),
					((MyBaseActivity) mContext).optionsNone1);
			findViewById(R.id.ivBigPic).setVisibility(View.GONE);
			break;
		case R.id.btnBack:

			finish();

			break;
		// Shows the emoticon panel in place of the soft keyboard and returns to text mode.
		case R.id.btnEmoji: {
			keyboard_mode = true;
			chatting_mode_btn.setBackgroundResource(R.drawable.selector_chat_voice);
			etContent.setVisibility(View.VISIBLE);
			voice_record_bt.setVisibility(View.GONE);

			InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			chatting_bottom_panel.setVisibility(View.VISIBLE);

			scrollMyListViewToBottom();
			break;
		}
		case R.id.chatting_attach_btn:
			// Busy: the early return also skips the tag handling after the switch.
			if (getThread_flag()) {
				return;
			}
			getPhotoFromCameraOrAlbum();

			keyboard_mode = true;
			chatting_mode_btn.setBackgroundResource(R.drawable.selector_chat_voice);
			etContent.setVisibility(View.VISIBLE);
			voice_record_bt.setVisibility(View.GONE);
			chatting_bottom_panel.setVisibility(View.GONE);

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			break;
		// Toggles between press-to-talk and text input, hiding the keyboard when voice mode opens.
		case R.id.chatting_mode_btn:
			if (keyboard_mode == true) {
				InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow(etContent.getWindowToken(),
						0);
				keyboard_mode = false;

				chatting_mode_btn.setBackgroundResource(R.drawable.selector_chat_text);
				chatting_bottom_panel.setVisibility(View.GONE);
				btnSend.setVisibility(View.GONE);
				etContent.setVisibility(View.GONE);
				voice_record_bt.setVisibility(View.VISIBLE);
				chatting_attach_btn.setVisibility(View.VISIBLE);

			} else {
				keyboard_mode = true;
				chatting_mode_btn.setBackgroundResource(R.drawable.selector_chat_voice);
				etContent.setVisibility(View.VISIBLE);
				voice_record_bt.setVisibility(View.GONE);
				// When returning to text mode, the send button or the attach button is shown
				// according to the current text; whitespace-only text counts as empty here.
				if (etContent.getText().toString().trim().equals("")) {
					btnSend.setVisibility(View.GONE);
					chatting_attach_btn.setVisibility(View.VISIBLE);
				} else {
					btnSend.setVisibility(View.VISIBLE);
					chatting_attach_btn.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.btnSend:
			// Busy lock against double sends; handler clears it when reply 122 arrives.
			if (getThread_flag()) {
				return;
			}
			setThread_flag(true);

			InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

			sendChatMessage(etContent.getText().toString());
			break;
		}
		// Runs for any clicked view that carries a tag, such as emoticon keys. The tag "emdt"
		// deletes; any other tag is appended as emoticon text.
		if (v.getTag() != null) {
			String sss = v.getTag().toString();

			String sourceText = etContent.getText().toString();

			SpannableStringBuilder sb = null;
			if (sss.equals("emdt")) { // emot delete
				// SetBackText needs at least one character, and this check guarantees it.
				if (sourceText.length() > 0) {
					sss = SetBackText(sourceText);
					sb = myglobal.GetSendText(mContext, sss);
					etContent.setText(sb);
					etContent.setSelection(sb.length());
				}
			} else {
				sb = myglobal.GetSendText(mContext, sss);
				etContent.append(sb);
				// Places the cursor at the end: the old length plus the appended span.
				etContent.setSelection(sourceText.length() + sb.length());
			}
		}
	}

	/**
	 * The selection is set 400 ms later on the list's queue, after the notifyDataSetChanged calls
	 * that usually precede this. Selecting getCount() brings the last row into view.
	 */
	private void scrollMyListViewToBottom() {
		actualListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				actualListView.setSelection(adapter.getCount());
			}
		}, 400);
	}

	/**
	 * Removes the last four characters if they equal an emoticon code, otherwise one character.
	 * Example: "ab" followed by a four-character code leaves "ab"; "abc" leaves "ab". Empty text
	 * would make substring throw.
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
		if (flg == false) {
			text = text.substring(0, text.length() - 1);
		}
		return text;
	}

	/**
	 * Opens the action sheet with item ids 1000 (camera) and 1001 (gallery); the choice comes back
	 * as request 421.
	 */
	public void getPhotoFromCameraOrAlbum() {
		removeFoucus();
		Intent it = new Intent(this, ActionSheetActivity.class);
		ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
		actionList.add(new ActionItem(1000, "拍  照", 0));
		actionList.add(new ActionItem(1001, "选择本地图片", 1));
		it.putParcelableArrayListExtra("actionList", actionList);
		it.putExtra("actionList", actionList);
		startActivityForResult(it, 421);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK are ignored for all three requests.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Copies the picked image into cache_path/chatting/<millis>.png and sends that copy.
			case REQUEST_CODE_GALLERY:
				try {

					String fileName = String.valueOf(System
							.currentTimeMillis()) + ".png";

					createNewPictureDestFile(fileName);

					InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
					ImageUtil.copyToFile(inputStream,
							MyGlobal.cache_path + "chatting/" + fileName);

					// Busy until handler receives reply 123.
					setThread_flag(true);
					sendChatPicture(MyGlobal.cache_path + "chatting/"
							+ fileName);

				} catch (Exception e) {
					Log.e(TAG, "Error while creating temp file", e);
				}
				break;
			// The camera wrote to mSrcFile; the photo is rotated upright if its EXIF degree is
			// nonzero, otherwise copied as is.
			case REQUEST_CODE_TAKE_PICTURE:

				try {

					String fileName = String.valueOf(System
							.currentTimeMillis()) + ".png";

					createNewPictureDestFile(fileName);

					int degree = JImageUtil
							.getBitmapDegree(mSrcFile.getPath());
					if (degree != 0) {
						Bitmap mBitmap = JImageUtil.rotateBitmap(mSrcFile
								.getPath());
						Util.saveBitmap2file(mBitmap, MyGlobal.cache_path
								+ "chatting/" + fileName);
					} else {
						Util.copy(mSrcFile.getPath(), MyGlobal.cache_path
								+ "chatting/" + fileName);
					}

					setThread_flag(true);
					sendChatPicture(MyGlobal.cache_path + "chatting/"
							+ fileName);

				} catch (Exception e) {
					Log.e(TAG, "Error while creating temp file", e);
					Toast.makeText(mContext, "上传失败！", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// Routes the action sheet choice; any other value does nothing.
			case 421:
				int selected = data.getIntExtra("selected", 0);

				if (selected == 1000) {
					takePicture();
				} else if (selected == 1001) {
					openGallery();
				}

				break;
			}
		}
	}

	public void removeFoucus() {
		etContent.clearFocus();
	}

	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;

	public static final String TAG = "wodeActivity";

	/**
	 * Creates the file only on the first call, on external storage when it is mounted and in the
	 * app files directory otherwise.
	 */
	public void createNewSrcFile() {
		if (mSrcFile == null) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mSrcFile = new File(Environment.getExternalStorageDirectory(),
						"yisheng_temp.jpg");
			} else {
				mSrcFile = new File(getFilesDir(), "yisheng_temp.jpg");
			}
		}
	}

	public void createNewPictureDestFile(String filePath) {
		mDestFile = new File(MyGlobal.cache_path + "temp", filePath);
	}

	/**
	 * Picks the output Uri with the same mounted test as createNewSrcFile, so the camera writes
	 * where mSrcFile points or to the internal content provider.
	 */
	private void takePicture() {
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			createNewSrcFile();
			String state = Environment.getExternalStorageState();
			Uri mImageCaptureUri;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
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
	 * Shows the text at once as one of the user's own messages. It is written to the table only
	 * when reply 122 returns "1", using sendMessage.
	 */
	private void sendChatMessage(String message) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Kept for the insert in case 122; the busy lock prevents a second send from overwriting
		// it before the reply arrives.
		sendMessage = message;

		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		params.put("doctorIdx", doctorIdx);
		params.put("msgContent", message);
		params.put("fileType", String.valueOf(MSG_TYPE_TEXT));
		params.put("extra", "");

		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		con.post(mContext, 122, params, handler);

		ItemGongZhongMessage item = new ItemGongZhongMessage();
		item.setFileType(MSG_TYPE_TEXT);
		item.setMine(true);
		item.setMsgContent(message);
		item.setMsgDate(System.currentTimeMillis());
		synchronized (arrayMessage) {
			arrayMessage.add(item);
		}

		etContent.setText("");

		adapter.notifyDataSetChanged();
		scrollMyListViewToBottom();
	}

	String picturePath;
	ItemGongZhongMessage uploadingItem;

	/**
	 * Compresses the file, hands it to the inherited doUploadFile and shows it at once with an
	 * uploading marker.
	 */
	private void sendChatPicture(String path) {
		Util.compressImage(new File(path), 100);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		picturePath = path;

		try {
			// Remote path example: getActiveCount() "12345" gives group12/user12345/<millis>.png.
			// A non-numeric value throws and is caught, and the bubble is still added.
			int myID = Integer.valueOf(myglobal.user.getActiveCount());
			int myGroupID = myID / 1000;
			String aliyunPath = "group" + myGroupID + "/user" + myID + "/"
					+ System.currentTimeMillis() + ".png";
			doUploadFile(path, aliyunPath, "image/png", "CHAT_PIC");
		} catch (Exception e) {
			e.printStackTrace();
		}

		ItemGongZhongMessage item = new ItemGongZhongMessage();
		item.setFileType(MSG_TYPE_PICTURE);
		item.setMine(true);
		item.setMsgContent(path);
		item.setMsgDate(System.currentTimeMillis());
		// Cleared only by a reply 123 of "1"; uploadingItem refers only to the latest picture.
		item.setBeingUpload(true);
		uploadingItem = item;
		synchronized (arrayMessage) {
			arrayMessage.add(item);
		}

		etContent.setText("");

		adapter.notifyDataSetChanged();
		scrollMyListViewToBottom();
	}

	@Override
	public void sendChattingContent(String path) {
		String imageRate = "1";
		try {
			int[] aa = MyUtil.getImageFileSize(path);
			if (aa[0] > 0) {
				// The ratio is aa[1] divided by aa[0]; for example 600 and 800 give "0.750000". It
				// stays "1" when aa[0] is 0 or reading the size throws.
				imageRate = String.format("%f", (double) aa[1] / aa[0]);
			}
		} catch (Exception e) {
		}
		Log.w("<HTTP>", String.format("imageRate----->%s\n", imageRate));

		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		params.put("doctorIdx", doctorIdx);
		params.put("msgContent", aliyunUrl);
		params.put("fileType", String.valueOf(MSG_TYPE_PICTURE));
		params.put("extra", imageRate);

		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		con.post(mContext, 123, params, handler);
	}

	String sendMessage;
	String voicePath, voiceLength;

	/**
	 * Uploads the recording, posts request 124 and shows the voice bubble with its length in
	 * seconds.
	 */
	private void sendChatVoice(String path, String length) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		voicePath = path;

		try {
			int myID = Integer.valueOf(myglobal.user.getActiveCount());
			int myGroupID = myID / 1000;
			String aliyunPath = "group" + myGroupID + "/user" + myID + "/"
					+ System.currentTimeMillis() + ".mp3";
			doUploadFile(path, aliyunPath, "audio/x-mpeg", "CHAT_VOICE");
		} catch (Exception e) {
			e.printStackTrace();
		}

		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		params.put("doctorIdx", doctorIdx);
		params.put("msgContent", aliyunUrl);
		params.put("fileType", String.valueOf(MSG_TYPE_AUDIO));
		params.put("extra", length);

		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		// The post follows straight after doUploadFile returns and sends aliyunUrl as it stands at
		// that moment.
		con.post(SQActivityGongZhongHao.this, 124, params, handler);

		ItemGongZhongMessage item = new ItemGongZhongMessage();
		item.setFileType(MSG_TYPE_AUDIO);
		item.setMine(true);
		item.setMsgContent(path);
		item.setSecond(length);
		item.setMsgDate(System.currentTimeMillis());
		synchronized (arrayMessage) {
			arrayMessage.add(item);
		}

		etContent.setText("");

		adapter.notifyDataSetChanged();
		scrollMyListViewToBottom();
	}

	/**
	 * Every reply first releases the busy flag. The type selects the request, and state 1000 means
	 * status_API holds the server code, which is read and reset to "".
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			setThread_flag(false);
			switch (type) {
			case 121:
				isNetCall = false;
				lvList.onRefreshComplete();
				// States 1001 and 1002 only end the refresh; the list is left unchanged.
				if (state == 1001) {
					refresh_start = false;
				} else if (state == 1002) {
					refresh_start = false;
				} else if (state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";

					// "-7" shows a toast, broadcasts the other-user-logged-in action and closes
					// the screen.
					if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent(
								"com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);

						finish();
					} else {
						// Each fetched item is marked as received, stored with fd_flag '1' and
						// appended. For audio items the length is saved in fd_extra.
						for (int i = 0; i < myglobal.arrayGZMsg.size(); i++) {
							ItemGongZhongMessage item = myglobal.arrayGZMsg
									.get(i);
							item.setMine(false);
							String voice_len = "";
							if (item.getFileType() == MSG_TYPE_AUDIO)
								voice_len = item.getSecond();

							String msg_content = item.getMsgContent();

							// single quotes are doubled so message text cannot break the SQL literal
							String sqlstr = "INSERT INTO tb_gongzhonghao (fd_flag,fd_msgContent,fd_msgDate,fd_fileType,fd_extra,fd_doctorIdx,fd_myIdx) VALUES ('1','"
									+ String.valueOf(msg_content).replace("'", "''")
									+ "','"
									+ item.getMsgDate()
									+ "','"
									+ item.getFileType()
									+ "','"
									+ escapeSqlLiteral(voice_len)
									+ "','"
									+ escapeSqlLiteral(doctorIdx)
									+ "','"
									+ escapeSqlLiteral(myglobal.user.getActiveCount()) + "')";
							myglobal.dbAdp.execRawQuery(sqlstr);

							arrayMessage.add(item);
						}
						// Emptied so that the next fetch does not add the same items again.
						myglobal.arrayGZMsg.clear();

						adapter.notifyDataSetChanged();

						// The view jumps to the bottom only before any older page has been pulled.
						if (page_no == 0) {
							scrollMyListViewToBottom();
						}
					}
				}
				break;
			case 122:
				setThread_flag(false);
				if (state == 1001) {
				} else if (state == 1002) {
				} else if (state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					// Other codes except "-7" leave the shown text bubble unsaved.
					if (retVal.equals("1")) {

						adapter.notifyDataSetChanged();

						// single quotes are doubled so message text cannot break the SQL literal
						String sqlstr = "INSERT INTO tb_gongzhonghao (fd_flag,fd_msgContent,fd_msgDate,fd_fileType,fd_extra,fd_doctorIdx,fd_myIdx) VALUES ('0','"
								+ String.valueOf(sendMessage).replace("'", "''")
								+ "','"
								+ System.currentTimeMillis()
								+ "','"
								+ MSG_TYPE_TEXT
								+ "','"
								+ ""
								+ "','"
								+ escapeSqlLiteral(doctorIdx)
								+ "','"
								+ escapeSqlLiteral(myglobal.user.getActiveCount()) + "')";
						myglobal.dbAdp.execRawQuery(sqlstr);
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent(
								"com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);

						finish();
					}
				}
				break;
			case 123:
				setThread_flag(false);
				if (state == 1001) {
				} else if (state == 1002) {
				} else if (state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) {

						// Saves the local picture path rather than the remote one.
						String sqlstr = "INSERT INTO tb_gongzhonghao (fd_flag,fd_msgContent,fd_msgDate,fd_fileType,fd_extra,fd_doctorIdx,fd_myIdx) VALUES ('0','"
								+ escapeSqlLiteral(picturePath)
								+ "','"
								+ System.currentTimeMillis()
								+ "','"
								+ MSG_TYPE_PICTURE
								+ "','"
								+ ""
								+ "','"
								+ escapeSqlLiteral(doctorIdx)
								+ "','"
								+ escapeSqlLiteral(myglobal.user.getActiveCount()) + "')";
						myglobal.dbAdp.execRawQuery(sqlstr);

						// Clears the upload marker on the picture item that sendChatPicture
						// appended.
						uploadingItem.setBeingUpload(
								false);

						adapter.notifyDataSetChanged();

						scrollMyListViewToBottom();
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent(
								"com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);

						finish();
					} else {
						// Failure keeps the bubble with its uploading marker still set.
						Toast.makeText(mContext, "上传失败！", Toast.LENGTH_SHORT)
								.show();

						setThread_flag(false);
					}
				}
				break;
			case 124:
				setThread_flag(false);
				if (state == 1001) {
				} else if (state == 1002) {
				} else if (state == 1000) {
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) {

						// Saves the local recording path and voice_length, the same value
						// sendChatVoice received.
						String sqlstr = "INSERT INTO tb_gongzhonghao (fd_flag,fd_msgContent,fd_msgDate,fd_fileType,fd_extra,fd_doctorIdx,fd_myIdx) VALUES ('0','"
								+ escapeSqlLiteral(voicePath)
								+ "','"
								+ System.currentTimeMillis()
								+ "','"
								+ MSG_TYPE_AUDIO
								+ "','"
								+ escapeSqlLiteral(voice_length)
								+ "','"
								+ escapeSqlLiteral(doctorIdx)
								+ "','"
								+ escapeSqlLiteral(myglobal.user.getActiveCount()) + "')";
						myglobal.dbAdp.execRawQuery(sqlstr);

						adapter.notifyDataSetChanged();

						scrollMyListViewToBottom();
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent(
								"com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);

						finish();
					} else {
						Toast.makeText(mContext, "上传失败！", Toast.LENGTH_SHORT)
								.show();

						setThread_flag(false);
					}
				}
				break;
			}
		}
	};

	/**
	 * Finds the header, input and recording views, hooks up the click listeners and builds the
	 * emoticon palette.
	 */
	private void initWidgets() {
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(doctorName);
		findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);

		etContent = (ChatEditText) findViewById(R.id.etContent);
		etContent.setHandler(handler);

		emotAry = myglobal.emoticons;

		chatting_mode_btn = (Button) findViewById(R.id.chatting_mode_btn);
		chatting_mode_btn.setOnClickListener(this);

		chatting_attach_btn = (Button) findViewById(R.id.chatting_attach_btn);
		chatting_attach_btn.setOnClickListener(this);

		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		// Starts with the mode button visible, since the text field is empty.
		setSendButtonEnabled(false);

		lytRecording = (LinearLayout) findViewById(R.id.lyt_recording);
		ivMic = (ImageView) findViewById(R.id.ivMic);
		ivAmp = (ImageView) findViewById(R.id.ivAmp);
		ivCancel = (ImageView) findViewById(R.id.ivCancel);
		tvText = (TextView) findViewById(R.id.tvText);

		findViewById(R.id.ivBigPic).setOnClickListener(this);

		chatting_bottom_panel = (LinearLayout) findViewById(R.id.chatting_bottom_panel);
		emot_pan_layout = (LinearLayout) findViewById(R.id.emot_pan_layout);

		Button btn = (Button) findViewById(R.id.btnEmoji);
		btn.setOnClickListener(this);
		// The palette fills emot_pan_layout at full screen width and half that height.
		MyEmoticonPallete pal = new MyEmoticonPallete(this, emot_pan_layout,
				myglobal.emoticons);
		pal.setPaneSize(MyGlobal.SCR_WIDTH, MyGlobal.SCR_WIDTH / 2);
		pal.initEmoticon();
	}

	/**
	 * Press-to-talk: press starts recording if not busy; release cancels when above the button and
	 * closes otherwise.
	 */
	private void processVoiceRecording() {
		voice_record_bt = (Button) findViewById(R.id.voice_record_bt);
		voice_record_bt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The busy flag blocks a new recording while a send or an earlier recording is
				// pending.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!getThread_flag()) {
						setThread_flag(true);
						changeVoiceHintState(START_RECORD);
						Message m = Message.obtain();
						m.what = START_RECORD;
						record_handler.sendMessageDelayed(m, TIMER_INTERVAL);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP && isOn) {
					// releasing above the button cancels the recording
					Message m = Message.obtain();
					if (event.getY() < 0) {
						m.what = CANCEL_RECORD;
						// getY is relative to the button, so a negative value means the finger was
						// released above its top edge.
						bRec = false;
					} else {
						m.what = CLOSE_RECORD;
						bRec = true;
					}
					record_handler.sendMessage(m);
				}
				// Returning false leaves the button's own touch handling in place.
				return false;
			}
		});
	}

	/**
	 * Tapping the input hides the panel and scrolls down; any text change picks send or the mode
	 * button.
	 */
	private void etContentTextChange() {
		etContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chatting_bottom_panel.setVisibility(View.GONE);

				scrollMyListViewToBottom();

				return false;
			}
		});
		etContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty text, even only spaces, shows the send button.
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
	}

	/**
	 * page_no counts pulls, VIEW_COUNT is the page size and oldest_fd_id is the paging bound set
	 * by getChattingListData.
	 */
	int page_no = 0;
	final int VIEW_COUNT = 10;
	long oldest_fd_id = 0;

	boolean refresh_start = false;
	boolean isNetCall = false;

	private void pulltoRefreshEventProcessing() {
		lvList = (PullToRefreshListView) findViewById(R.id.lvList);
		actualListView = lvList.getRefreshableView();

		lvList.setScrollingWhileRefreshingEnabled(true);

		adapter = new MyListAdapterGongZhongHao(SQActivityGongZhongHao.this,
				arrayMessage, doctorIdx);
		actualListView.setAdapter(adapter);

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos is shifted down by one before the range check, so pos 1 maps to arrayMessage
				// index 0.
				int i = pos - 1;
				if (i < arrayMessage.size() && i >= 0) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

					keyboard_mode = true;
					chatting_mode_btn
							.setBackgroundResource(R.drawable.selector_chat_voice);
					chatting_bottom_panel.setVisibility(View.GONE);
					etContent.setVisibility(View.VISIBLE);
					voice_record_bt.setVisibility(View.GONE);
				}
			}
		});

		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each pull loads the next older page from the local table; the server is not
				// asked here.
				page_no++;
				getChattingListData();
				MyUtil.postRefreshComplete(lvList);
			}
		});
	}

	/**
	 * Rounds the duration up to whole seconds: 2300 ms gives "3" and 0 gives "0". Any failure,
	 * such as create returning null, gives "".
	 */
	private String setMediaDuration(String url) {
		String s = "";
		try {
			MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(url));
			int duration = mp.getDuration();
			mp.release();

			s = Integer.toString((duration + 999) / 1000);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Handles the two actions registered in onCreate; a null intent or action is ignored.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null) {
				return;
			}

			if (intent.getAction().equals("com.yisheng.chatting.receive.gongzhonghao")) {
				String _doctorIdx;
				// A missing doctorIdx extra becomes "" so the comparison below cannot be made with
				// null.
				if (intent.getStringExtra("doctorIdx") == null) {
					_doctorIdx = "";
				} else {
					_doctorIdx = intent.getStringExtra("doctorIdx");
				}
				// Only messages for the peer open here trigger a refetch and vibration.
				if (doctorIdx.equals(_doctorIdx)) {
					getMessagesWith();

					Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					// Pattern: wait 0 ms, vibrate 200 ms, pause 300 ms, vibrate 500 ms; -1 plays
					// it once.
					long[] pattern = { 0, 200, 300, 500 };
					vibe.vibrate(pattern, -1);

				}
			} else if (intent.getAction().equals("com.yisheng.chatting.gongzhonghao.finish")) {
				finish();
			}
		}
	}

	MyBroadcastReceiver chatReceiver;
}
