/*
 * Runs a one-to-one chat screen with the friend named by the "friendIdx" intent extra. It supports
 * text, emoticons, pictures and hold-to-talk voice messages. History is read from the local
 * tb_friend_chatting table ten rows at a time, and each pull-down prepends the next older page;
 * new messages are fetched from the server on start and whenever a push broadcast for this friend
 * arrives. Each request is posted through MyHttpConnection with a type (112 fetch, 113 text, 114
 * picture, 115 voice), and its reply reaches handler, which reads the result from
 * myglobal.status_API and stores a sent message only on success. arrayMessage is the list shared
 * with the adapter: sends append to it before the server replies, and the base-class thread flag
 * keeps a second send or recording from starting until handler or a discarded recording releases
 * it.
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
import android.database.DatabaseUtils;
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
import com.calvatec.shequ.adapter.SQAdapterFriendChatting;
import com.calvatec.shequ.items.ItemFriendMessage;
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
import java.util.Date;
import java.util.Timer;

import com.selrivo.crop.ImageUtil;
import com.selrivo.view.InternalStorageContentProvider;
import org.selrivo.emo.MyEmoticonPallete;
import org.selrivo.voice.RecMicToMp3;
import org.selrivo.widget.ChatEditText;

/**
 * Serves as the click listener for the back, emoji, attach, mode, send and big-picture views, and
 * for any clicked view whose tag carries emoticon text.
 */
public class SQActivityFriendChatting extends MyBaseActivity implements View.OnClickListener {
	/**
	 * These match the fileType literals sent to the server and stored in fd_fileType: "0" text,
	 * "1" voice, "2" picture.
	 */
	public static final String MSG_TYPE_AUDIO = "1";
	public static final String MSG_TYPE_PICTURE = "2";
	public static final String MSG_TYPE_TEXT = "0";

	PullToRefreshListView lvList;
	Button btnSend;
	ChatEditText etContent;
	ListView actualListView;
	SQAdapterFriendChatting adapter = null;
	
	TextView tvText;
	/**
	 * True while the text box is shown; false while the hold-to-talk button takes its place.
	 */
	boolean keyboard_mode = true;
	String[] emotAry = null;
	private RecMicToMp3 mRecMicToMp3 = null;
	LinearLayout lytRecording = null;
	ImageView ivAmp, ivMic, ivCancel;
	ImageView iv_back;
	/**
	 * Amplitude images indexed by the level 0 to 6 that displayRecodingStatus computes.
	 */
	int[] ampResId = {
		R.drawable.amp1, R.drawable.amp2, R.drawable.amp3,
		R.drawable.amp4, R.drawable.amp5, R.drawable.amp6,
		R.drawable.amp7
	};
	
	Timer timer;
	/**
	 * Delay in milliseconds between amplitude polls while recording.
	 */
	public final long TIMER_INTERVAL = 150;
	/**
	 * Pause before the overlay closes after a cancel, and before a finished recording is stopped
	 * and sent.
	 */
	public final long CLOSE_DELAY = 1000;
	
	// 1. 录音相关变量
	public final int START_RECORD = 2000, 
					 DRAW_AMP = START_RECORD + 1,
					 CANCEL_RECORD = START_RECORD + 2,
					 CLOSE_RECORD = START_RECORD + 3;
	/**
	 * Each recording file is named from this prefix, the current millisecond time and VOICEEXT,
	 * e.g. voice_record<millis>.mp3 under the chatting cache folder.
	 */
	String VOICEFILE = "voice_record";
	String tempVoiceFileName = "";
	String VOICEEXT = ".mp3";
	Button voice_record_bt;
	LinearLayout chatting_bottom_panel, emot_pan_layout;
	ImageView chatting_mode_btn, chatting_attach_btn;
	
	/**
	 * True from the start of a recording until it is cancelled or closed; the START_RECORD poll
	 * stops once it is false, and ACTION_UP is ignored unless it is true.
	 */
	private boolean isOn = false;
	/**
	 * Whole seconds of the last recording as text, sent as the extra of request 115 and stored in
	 * fd_second on success.
	 */
	private String voice_length = "";
	// 松开按钮时是否发送录音
	private boolean bRec = false;
	
	/**
	 * 设置按钮状态
	 * @param enabled
	 */
	private void setSendButtonEnabled(boolean enabled) {
		// Only one of the send button and the mode button is visible at a time, so they share one
		// slot in the bottom bar.
		if (enabled) {
			btnSend.setVisibility(View.VISIBLE);
			chatting_mode_btn.setVisibility(View.GONE);
		} else {
			btnSend.setVisibility(View.GONE);
			chatting_mode_btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 修改语音录入对话框样式
	 * @param state
	 */
	private void changeVoiceHintState(int state) {
		// Shows the microphone and level images, then starts a new recorder on a fresh file.
		if (state == START_RECORD) {
			lytRecording.setVisibility(View.VISIBLE);
			ivMic.setVisibility(View.VISIBLE);
			ivAmp.setVisibility(View.VISIBLE);
			ivCancel.setVisibility(View.GONE);
			tvText.setBackgroundResource(0);
			
			// 3.插入新的录音
			tempVoiceFileName = MyGlobal.cache_path + "chatting/" + VOICEFILE + 
							    String.format("%d", System.currentTimeMillis()) + VOICEEXT; 
			// The millisecond time gives each recording its own file name; 8000 is passed as the
			// recorder's second argument.
			mRecMicToMp3 = new RecMicToMp3(tempVoiceFileName, 8000);
			// Recorder messages 2 to 8 are treated as failures: the user is told recording is not
			// possible, and CLOSE_RECORD through record_handler tears the overlay down.
			mRecMicToMp3.setHandle(new Handler() {
				public void handleMessage(Message msg) {
					switch(msg.what) {
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
						Toast.makeText(mContext, "不能录音！", Toast.LENGTH_SHORT).show();
						Message message = Message.obtain();
						message.what = CLOSE_RECORD;
						record_handler.sendMessage(message);
						break;
					}
				}
			});
			mRecMicToMp3.start();
			// Setting isOn only after start() means the poll loop and the release handler act only
			// on a recorder that was started.
			isOn = true;
		} else if (state == CANCEL_RECORD) {
			// Cancel shows the cancel image and stops the recorder at once; record_handler then
			// sends CLOSE_RECORD after CLOSE_DELAY to hide the overlay.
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
			// Close hides the overlay at once but stops the recorder only after CLOSE_DELAY, so
			// recording runs on for that second. bRec then decides whether the file is measured
			// and sent, or dropped. When dropped, the thread flag is released here; after a send,
			// the 115 reply releases it.
			isOn = false;
			lytRecording.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mRecMicToMp3 != null && mRecMicToMp3.isRecording()) {
						mRecMicToMp3.stop();
					}
					if (bRec) {
						voice_length = setMediaDuration(tempVoiceFileName);
						sendChatVoice(tempVoiceFileName, voice_length);
					} else  {
						setThread_flag(false);
					}
				}
			}, CLOSE_DELAY);
		}
	}
	
	/**
	 * 语音过程显示
	 */
	private void displayRecodingStatus() {
		// Maps the amplitude to a level through fixed thresholds, e.g. 3000 is at least 2500 and
		// below 4000, so level 3 shows amp4. The level is delivered to record_handler after
		// TIMER_INTERVAL, which sets the image.
		double strength = mRecMicToMp3.getAmplitude();
		int what;
		if (strength < 150)
			what = 0;
		else if (strength < 1000)
			what = 1;
		else if (strength < 2500)
			what = 2;
		else if (strength < 4000)
			what = 3;
		else if (strength < 6000)
			what = 4;
		else if (strength < 8000)
			what = 5;
		else
			what = 6;

		Message message = Message.obtain();
		message.what = what;
		record_handler.sendMessageDelayed(message, TIMER_INTERVAL);
	}

	/**
	 * 语音录入消息处理器
	 */
	private Handler record_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// START_RECORD posts itself again every TIMER_INTERVAL while isOn, and each tick also
			// queues a level message. The codes 2000 to 2003 stay clear of the levels 0 to 6, so
			// both kinds share one switch.
			switch(msg.what) {
			case START_RECORD:
				if (isOn == false)
					break;
				displayRecodingStatus();
				Message message = Message.obtain();
				message.what = START_RECORD;
				record_handler.sendMessageDelayed(message, TIMER_INTERVAL);
				break;
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				// Level messages queued just before a recording ended can still arrive; they only
				// change the image.
				ivAmp.setImageResource(ampResId[msg.what]);
				break;
			case CANCEL_RECORD:
				changeVoiceHintState(CANCEL_RECORD);
				// 延时
				Message message1 = Message.obtain();
				message1.what = CLOSE_RECORD;
				// The delayed close gives the cancel image CLOSE_DELAY on screen before the
				// overlay hides.
				record_handler.sendMessageDelayed(message1, CLOSE_DELAY);
				break;
			case CLOSE_RECORD:
				changeVoiceHintState(CLOSE_RECORD);
				break;
			default:
				break;
			}
		}
	};
	// 1. 录音相关变量 end
	
	// 2. 发送消息
	// 用户输入内容
	String sendMessage;
	// 语音文件
	String voicePath;
	// 图片
	String picturePath; 
	ItemFriendMessage uploadingItem;
	
	/**
	 * Receives the reply of every request posted from this screen, and is also handed to etContent
	 * in initWidgets. The request type and result state come in the message's data bundle.
	 */
	public Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			
			// The progress dialog is dismissed and the thread flag released before the type is
			// examined, so any reply, success or failure, lets the user send again.
			if (prog != null) {
				prog.dismiss();
			}
			prog = null;
			setThread_flag(false);
			
			String retVal = "";
			
			switch (type) {
			case 112: // 取朋友间聊天信息
				setThread_flag(false);
				
				// State 1001 is reported as a network error and 1002 is ignored. Only 1000 carries
				// a result in myglobal.status_API, which is cleared after reading so a later reply
				// cannot see it.
				if (state == 1001) {
					Toast.makeText(mContext, "网络错误请检查网络设置！", Toast.LENGTH_SHORT).show();
				} else if (state == 1002) {
				} else if (state == 1000) {
					retVal = myglobal.status_API;
					myglobal.status_API = "";
					
					// -7 broadcasts com.yisheng.otheruser_logined and closes this screen before
					// any message is handled.
					if (retVal.equals("-7")) {
						// 对方已登录了，该账号被踢下线
						Toast.makeText(mContext, "您的帐号被别的用户用", 
							Toast.LENGTH_LONG).show();
						// 通知退出本帐号页面
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						finish();
						break;
					}
					
					String friendPhoto, voice_len, msg_content;
					ItemFriendMessage item;
					int ID, GroupID;
					// Walks arrayFriendMsg from its last element to its first. Each message gets a
					// photo URL from its sender index, e.g. friendIdx 12345 gives group 12 and
					// group12/user12345/photo.png@80h plus timeUserString. The message is stored
					// with fd_flag '1' and the current time, then appended. A friendIdx that is
					// not numeric throws NumberFormatException here.
					for (int i = myglobal.arrayFriendMsg.size() - 1; i >= 0; i--) {
						item = myglobal.arrayFriendMsg.get(i);
						
						ID = Integer.valueOf(item.getFriendIdx());
						GroupID = ID / 1000;
						String url = ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID) + "/user" + ID + "/photo.png" + "@80h";
						friendPhoto = url + myglobal.timeUserString;
						item.setFriendPhoto(friendPhoto);
						
						voice_len = "";
						if (item.getFileType().equals("1")) {
							voice_len = item.getSecond();
						}
						msg_content = item.getMsgContent();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						
						String sqlstr = "INSERT INTO tb_friend_chatting " +
								 "(fd_myIdx,fd_flag,fd_msgContent,fd_msgDate,fd_fileType,fd_second,fd_friendIdx,fd_friendPhoto) " +
							     "VALUES (" + 
								 sqlLiteral(myglobal.user.getActiveCount()) + ",'1'," + sqlLiteral(msg_content) + "," + 
								 sqlLiteral(sdf.format(new Date())) + "," +
								 sqlLiteral(item.getFileType()) + "," + sqlLiteral(voice_len) + "," + sqlLiteral(item.getFriendIdx()) + "," + sqlLiteral(friendPhoto) + ")";
						myglobal.dbAdp.execRawQuery(sqlstr);

						arrayMessage.add(item);
					}
					// Clearing the global list keeps the same messages from being inserted again
					// on the next 112 reply.
					myglobal.arrayFriendMsg.clear();
					adapter.notifyDataSetChanged();
					scrollMyListViewToBottom();
				}
				break;
			case 113: // 发送聊天文字内容
				setThread_flag(false);
				if (state == 1001) {
				} else if (state == 1002) {
				} else if (state == 1000) {
					retVal = myglobal.status_API;
					myglobal.status_API = "";
					// On "1", the item already appended by sendChatMessage stays, and the text
					// kept in sendMessage is stored with fd_flag '0' and fileType '0'. Other
					// results that are not -3 or -7 leave the item on screen without storing it.
					if (retVal.equals("1")) {
						adapter.notifyDataSetChanged();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// 不要忘记一定执行，否则不会有内容出现
						String sqlstr = "INSERT INTO tb_friend_chatting " +
								 "(fd_myIdx,fd_flag,fd_msgContent,fd_msgDate,fd_fileType,fd_second,fd_friendIdx,fd_friendPhoto) " +
							     "VALUES (" + 
								 sqlLiteral(myglobal.user.getActiveCount()) + ",'0'," + sqlLiteral(sendMessage) + "," + 
								 sqlLiteral(sdf.format(new Date())) + ",'0',''," + sqlLiteral(friendIdx) + ",'')";
						myglobal.dbAdp.execRawQuery(sqlstr);
					} else if (retVal.equals("-3")) {
						// 您已不是他的朋友。
						Toast.makeText(mContext, "他不是您的好友。", Toast.LENGTH_SHORT).show();
						finish();
					} else if (retVal.equals("-7")) {
						// 对方已登录了，该账号被踢下线
						Toast.makeText(mContext, "您的帐号被别的用户用", 
							Toast.LENGTH_LONG).show();
						// 通知退出本帐号页面
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						finish();
					}
				}
				break;
			case 114: // 发送聊天图片内容
				setThread_flag(false);
				if (state == 1001) {
				} else if (state == 1002) {
				} else if (state == 1000) {
					retVal = myglobal.status_API;
					myglobal.status_API = "";
					// The local picture path from picturePath is stored as the content, not the
					// uploaded URL.
					if (retVal.equals("1")) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// 不要忘记一定执行，否则不会有内容出现
						String sqlstr = "INSERT INTO tb_friend_chatting " +
								 "(fd_myIdx,fd_flag,fd_msgContent,fd_msgDate,fd_fileType,fd_second,fd_friendIdx,fd_friendPhoto) " +
							     "VALUES (" + 
								 sqlLiteral(myglobal.user.getActiveCount()) + ",'0'," + sqlLiteral(picturePath) + "," + 
								 sqlLiteral(sdf.format(new Date())) + ",'2',''," + sqlLiteral(friendIdx) + ",'')";
						myglobal.dbAdp.execRawQuery(sqlstr);
					} else if (retVal.equals("-3")) {
						// 您已不是他的朋友。
						Toast.makeText(mContext, "他不是您的好友。", Toast.LENGTH_SHORT).show();
						finish();
					} else if (retVal.equals("-7")) {
						// 对方已登录了，该账号被踢下线
						Toast.makeText(mContext, "您的帐号被别的用户用", 
							Toast.LENGTH_LONG).show();
						// 通知退出本帐号页面
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						finish();
						break;
					} else {
						// Any other result returns before the uploading mark is cleared, so the
						// picture item keeps showing as uploading.
						Toast.makeText(mContext, "上传失败！", 
							Toast.LENGTH_SHORT).show();
						setThread_flag(false);
						return;
					}
					
					// Ends the uploading state of the picture item appended by sendChatPicture.
					try {
						// Exceptions here are swallowed, e.g. when no picture item was recorded in
						// uploadingItem.
						uploadingItem.setBeingUpload(false);
						adapter.notifyDataSetChanged();
						scrollMyListViewToBottom();
					} catch (Exception ex) {};
				}
				break;
			case 115: // 发送聊天语音内容
				setThread_flag(false);
				if (state == 1001) {
				} else if (state == 1002) {
				} else if (state == 1000) {
					retVal = myglobal.status_API;
					myglobal.status_API = "";
					// A successful voice send stores the local file path from voicePath and its
					// length from voice_length.
					if (retVal.equals("1")) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// 不要忘记一定执行，否则不会有内容出现
						String sqlstr = "INSERT INTO tb_friend_chatting " +
								 "(fd_myIdx,fd_flag,fd_msgContent,fd_msgDate,fd_fileType,fd_second,fd_friendIdx,fd_friendPhoto) " +
							     "VALUES (" + 
								 sqlLiteral(myglobal.user.getActiveCount()) + ",'0'," + sqlLiteral(voicePath) + "," + 
								 sqlLiteral(sdf.format(new Date())) + ",'1'," + sqlLiteral(voice_length) + "," + sqlLiteral(friendIdx) + ",'')";
						myglobal.dbAdp.execRawQuery(sqlstr);
					} else if (retVal.equals("-3")) {
						// 您已不是他的朋友。
						Toast.makeText(mContext, "他不是您的好友。", Toast.LENGTH_SHORT).show();
						finish();
					} else if (retVal.equals("-7")) {
						// 对方已登录了，该账号被踢下线
						Toast.makeText(mContext, "您的帐号被别的用户用", 
							Toast.LENGTH_LONG).show();
						// 通知退出本帐号页面
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						finish();
						break;
					} else {
						Toast.makeText(mContext, "上传失败！", 
							Toast.LENGTH_SHORT).show();
						setThread_flag(false);
						return;
					}
					// Reached only on "1", since the failure branches break or return first.
					adapter.notifyDataSetChanged();
					scrollMyListViewToBottom();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	    // While the screen is in front, the saved history value isFriendChattingAlived is "1" and
	    // friendIdxChatting names the open chat; onPause blanks the first.
	    myglobal.saveHistory("isFriendChattingAlived", "1");
	    myglobal.saveHistory("friendIdxChatting", friendIdx);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		myglobal.saveHistory("isFriendChattingAlived", "");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//显示布局
		setContentView(R.layout.activity_chatting);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		findViewById(R.id.incDoctor).setVisibility(View.GONE);
		// Order matters: initWidgets binds etContent and the bottom-bar views used by the later
		// listeners. pulltoRefreshEventProcessing creates actualListView and adapter before
		// scrollMyListViewToBottom and getChattingListData use them.
		initWidgets();
		processVoiceRecording();
		etContentTextChange();
		pulltoRefreshEventProcessing();
		
		// Prepares mSrcFile, the file the camera writes into.
		createNewSrcFile();
		scrollMyListViewToBottom();
		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.chatting.receive.friend");
		myIntentFilter.addAction("com.yisheng.chatting.friend.finish");
		chatReceiver = new MyBroadcastReceiver();
		// Registered here and unregistered in onDestroy.
		registerReceiver(chatReceiver, myIntentFilter);
		
		sound_pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		// loaded becomes true once the ringtone sample finishes loading.
		sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				loaded = true;
			}
		});
		// 聊天铃声
		sound_pool.load(this, R.raw.alrim, 1);
		
		// A missing extra becomes "", so the comparisons in the receiver never meet a null.
		// friendIdx must be set before the history query and the server fetch below.
		friendIdx = (getIntent().getStringExtra("friendIdx") == null) ? "" : 
						getIntent().getStringExtra("friendIdx");
	    myglobal.saveHistory("friendIdxChatting", friendIdx);
	    
	    // Local history is shown first, then the server is asked for new messages from this
	    // friend.
	    getChattingListData();
	    getMessagesWith(friendIdx);
	    
	    // Assigns the base-class bucket with a private access control list.
	    sampleBucket = new OSSBucket("friendchattingbucket");
	    sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
	    sampleBucket.setBucketACL(AccessControlList.PRIVATE);
	}
	
	/**
	 * 0 means the first page: newest rows, list cleared. Any higher value only switches the query
	 * to rows older than oldestId.
	 */
	int page_no = 0;
	/**
	 * Smallest fd_id loaded so far, the boundary for the next older page.
	 */
	long oldestId = 0;
	final int VIEW_COUNT = 10;
	boolean refresh_start = false, isNetCall = false;
	String friendIdx = "";
	/**
	 * Shared with the adapter in display order, oldest first; sends add to it inside synchronized
	 * blocks, and onDestroy clears it the same way.
	 */
	ArrayList<ItemFriendMessage> arrayMessage = new ArrayList<ItemFriendMessage>();
	
	/**
	 * Selects at most VIEW_COUNT rows for this user and friend in descending fd_id order and
	 * inserts each at index 0, so the list reads oldest to newest. For example, rows 50 down to 41
	 * leave oldestId at 41, and the next pull adds 40 down to 31 above them.
	 */
	private void getChattingListData() {
		String sqlstr;
		
		//DESC从大到小,ASC从小到大
		sqlstr = "select * from tb_friend_chatting where fd_myIdx=" +
				sqlLiteral(myglobal.user.getActiveCount()) + " and fd_friendIdx=" + sqlLiteral(friendIdx) +
			    (page_no > 0 ? " and fd_id < ?" : "") + " order by fd_id DESC limit "
				+ String.valueOf(VIEW_COUNT);
		
		// oldestId is bound only when the "fd_id < ?" condition is in the SQL, so the placeholders
		// and arguments always match.
		Cursor cursor = myglobal.dbAdp.execQuery(sqlstr, page_no > 0 ? new String[] { String.valueOf(oldestId) } : null);
		
		// No cursor or no rows leaves arrayMessage and oldestId unchanged, so pulling past the
		// oldest message only refreshes the adapter.
		if (cursor == null || cursor.getCount() == 0) {
			try {
				cursor.close();
			} catch (Exception ex) {};
			if (adapter != null)
				adapter.notifyDataSetChanged();
			return;
		}
		
		// The first page replaces whatever the list held.
		if (page_no == 0) {
			arrayMessage.clear();
			scrollMyListViewToBottom();
		}
		
		String tmpTime = myglobal.timeUserString;
		ItemFriendMessage item;
		
		while (cursor.moveToNext()) {
			item = new ItemFriendMessage();
			
			// Overwritten for each row; with descending order it ends at the batch's smallest id.
			oldestId = cursor.getLong(cursor.getColumnIndex("fd_id"));
			item.setFriendIdx(cursor.getString(cursor.getColumnIndex("fd_friendIdx")));
			// A friendIdx that is not numeric throws NumberFormatException here.
			int ID = Integer.valueOf(item.getFriendIdx());
			int GroupID = ID / 1000;
			String url = ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID) + "/user" + ID + "/photo.png" + "@80h";
			item.setFriendPhoto(url + tmpTime);
			
			item.setFileType(cursor.getString(cursor.getColumnIndex("fd_fileType")));
			item.setMsgContent(cursor.getString(cursor.getColumnIndex("fd_msgContent")));
			
			item.setMsgDate(cursor.getString(cursor.getColumnIndex("fd_msgDate")));
			item.setSecond(cursor.getString(cursor.getColumnIndex("fd_second")));
			item.setMyIdx(myglobal.user.getActiveCount());
			item.setFlag(cursor.getString(cursor.getColumnIndex("fd_flag")));
			
			arrayMessage.add(0, item);
		}
		cursor.close();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * Quotes a value for inline SQL with DatabaseUtils.sqlEscapeString: it wraps the text in
	 * single quotes and doubles inner quotes, e.g. O'Neil becomes 'O''Neil'. String.valueOf turns
	 * null into the text null first.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Posts request 112 for messages sent by friendID. Case 112 in handler then reads them from
	 * myglobal.arrayFriendMsg. Exceptions while building or posting the request are swallowed.
	 */
	private void getMessagesWith(String friendID) {
		try {
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			
			params.put("userIdx", myglobal.user.getUserIdx());
			String getuiCID = myglobal.readHistory("getuiCID");
			params.put("installId", getuiCID);
			
			params.put("senderIdx", friendID); 
			con.post(this, 112, params, handler);	
		} catch (Exception e) {}
	}
	
	MyBroadcastReceiver chatReceiver;
    
    public class MyBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
			// Broadcasts without an action are ignored.
			if (intent == null || intent.getAction() == null)
				return;
			// com.yisheng.chatting.receive.friend
			if (intent.getAction().equals("com.yisheng.chatting.receive.friend")) {
				String friendIdxPush = (intent.getStringExtra("friendIdx") == null) ? "" : 
					intent.getStringExtra("friendIdx");
				// Pushes for other friends are ignored. For this friend the server is queried
				// again and the phone vibrates with no delay, 200 ms on, 300 ms off and 500 ms on;
				// -1 means no repeat.
				if (friendIdx.equals(friendIdxPush)) {
					getMessagesWith(friendIdx);
					
					//使手机震动 
					Vibrator vibe = (Vibrator) SQActivityFriendChatting.this.getSystemService(Context.VIBRATOR_SERVICE);
					long [] pattern = {0,200,300,500};
					vibe.vibrate(pattern,-1);
				}					
			} else if (intent.getAction().equals("com.yisheng.chatting.friend.finish")) {
				String s = (intent.getStringExtra("friendIdx") == null) ? "" : 
					intent.getStringExtra("friendIdx");
				// Only a finish broadcast naming this friend closes the screen.
				if (friendIdx.equals(s)) {
					finish();
				}
			}
        }
    }

	/**
	 * 置聊天区滚动到最后
	 */
	private void scrollMyListViewToBottom() {
		// Posted 400 ms later so the list has laid out the latest adapter change. Selecting the
		// position equal to adapter.getCount() brings the end of the list into view.
		actualListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				actualListView.setSelection(adapter.getCount());
			}
		}, 400);
	}	

	private SoundPool sound_pool;
	boolean loaded = false;
	/**
	 * onActivityResult matches these as the literals 1, 2 and 3, and uses 421 for the action
	 * sheet.
	 */
	public static final int REQUEST_CODE_GALLERY      = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;
	
	public static final String TEMP_PICTURE_FILE_NAME = "chat_pic";
    public static final String TEMP_PICTURE_FILE_EXT = ".jpg";
    public static final String TAG = "wodeActivity";
    
    /**
     * Camera output target, created lazily by createNewSrcFile and reused for every capture.
     */
    private File mSrcFile;  /* 用于新建原始图片文件 */
    private File mDestFile; /* 用于新建缓存图片文件 */
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Loading an empty URI into the big picture view clears the image before the view is
		// hidden.
		case R.id.ivBigPic:
			((MyBaseActivity) mContext).imageLoader.displayImage(
					"", (ImageView)findViewById(R.id.ivBigPic),
					((MyBaseActivity) mContext).optionsNone1);
			findViewById(R.id.ivBigPic).setVisibility(View.GONE);
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnEmoji:
			// Opens the emoji panel in text mode and hides the soft keyboard so the panel takes
			// its place.
			keyboard_mode = true;
			chatting_mode_btn.setBackgroundResource(R.drawable.selector_chat_voice);
			etContent.setVisibility(View.VISIBLE);
			voice_record_bt.setVisibility(View.GONE);

			InputMethodManager imm =(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);    
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			
			chatting_bottom_panel.setVisibility(View.VISIBLE);
			scrollMyListViewToBottom();
			break;
		case R.id.chatting_attach_btn:
			// Ignored while a send or recording holds the thread flag.
			if (getThread_flag())
				return;
			
			getPhotoFromCameraOrAlbum();
			
			keyboard_mode = true;
			chatting_mode_btn.setBackgroundResource(R.drawable.selector_chat_voice);
			etContent.setVisibility(View.VISIBLE);
			voice_record_bt.setVisibility(View.GONE);

			chatting_bottom_panel.setVisibility(View.GONE);
			imm =(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);    
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			break;
		case R.id.chatting_mode_btn:
			// Switching to voice hides the keyboard, emoji panel, text box and send button.
			// Switching back shows the send button only when the box holds non-blank text,
			// otherwise the attach button.
			if (keyboard_mode) {
				imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				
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
			if (getThread_flag())
				return;
			// The flag set here is cleared when the 113 reply reaches handler, so a second tap
			// before then is ignored.
			setThread_flag(true);
			
			imm =(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);    
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			// 发送消息
			sendChatMessage(etContent.getText().toString());
			break;
		}
		
		// Runs after the switch for any view with a tag. The tag "emdt" deletes one emoticon or
		// character from the end of the box. Any other tag is appended as emoticon text through
		// myglobal.GetSendText, and the cursor moves to the end.
		if (v.getTag() != null) {
			String sss = v.getTag().toString();
			String sourceText = etContent.getText().toString();
			
			if (sss.equals("emdt")) {
				if (sourceText.length() > 0) {
					sss = SetBackText(sourceText);
					SpannableStringBuilder sb = myglobal.GetSendText(mContext, sss);
					etContent.setText(sb);
					etContent.setSelection(sb.length());
				}
			} else {
				SpannableStringBuilder sb = myglobal.GetSendText(mContext, sss);
				etContent.append(sb);
				// The new cursor position adds the old text length to the length of the appended
				// span.
				etContent.setSelection(sourceText.length() + sb.length());
			}
		}
	}
	
	/**
	 * If the last four characters equal an entry of emotAry, removes them, otherwise only the last
	 * character; e.g. "ab" followed by a four-character code gives "ab". The caller passes only
	 * non-empty text, since an empty string would make substring throw.
	 */
	public String SetBackText(String text) {
		String temp;
		boolean flg = false;
		if (text.length() >= 4) {
			temp = text.substring(text.length() - 4);
			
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
	 * Ids 1000 and 1001 come back as the "selected" extra of request 421 and choose camera or
	 * gallery in onActivityResult.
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
		// Only RESULT_OK is handled, so a cancelled picker or camera does nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 421: {
				int selected = data.getIntExtra("selected", 0);
				if (selected == 1000) {
					// 打开相机 -- 拍照
					takePicture();
				} else if (selected == 1001)  { 
					// 打开相册
					openGallery();
			    }	
				break;
			}
			// The camera wrote to mSrcFile. It is copied into the chatting cache under the current
			// millisecond time, first rotated upright when JImageUtil reports a nonzero degree,
			// and that copy is sent.
			case 2: { // 打开相机 -- 拍照
				try {
					String fileName = System.currentTimeMillis() + ".png";
					this.createNewPictureDestFile(fileName);
					int degree = JImageUtil.getBitmapDegree(mSrcFile.getPath());
					Bitmap mBitmap;
						 					
					/**
					 * 把图片旋转为正的方向
					 */
					if (degree != 0) {
						mBitmap = JImageUtil.rotateBitmap(mSrcFile.getPath());
						Util.saveBitmap2file(mBitmap, MyGlobal.cache_path + "chatting/" + fileName);
					} else {
						Util.copy(mSrcFile.getPath(), MyGlobal.cache_path + "chatting/" + fileName);
					}
					// The flag is taken before sending and released when the 114 reply reaches
					// handler.
					setThread_flag(true);	
					sendChatPicture(MyGlobal.cache_path + "chatting/" + fileName);
				} catch (Exception ex) {
					Log.e(TAG, "Error while creating temp file", ex);
					Toast.makeText(mContext, "上传失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 3: { // 裁剪完成
				// The cropped image's path arrives in the "image-path" extra; a null path is
				// ignored.
				String path = data.getStringExtra("image-path");
				if (path != null) {
					setThread_flag(true);	
					sendChatPicture(path);
				}
				break;
			}
			case 1: { // 选择图片
				// The picked content is copied by stream into the chatting cache, so the upload
				// reads a local file; failures are only logged.
				try {
					String fileName = System.currentTimeMillis() + ".png";
					this.createNewPictureDestFile(fileName);
					InputStream inputStream = this.getContentResolver().openInputStream(data.getData());
					// 把图片复制到应用文件夹
					ImageUtil.copyToFile(inputStream, MyGlobal.cache_path + "chatting/" + fileName);
					
					setThread_flag(true);	
					sendChatPicture(MyGlobal.cache_path + "chatting/" + fileName);
				} catch (Exception e) {
					Log.e(TAG, "Error while creating temp file", e);			
				}
				break;
			}
			}
		}
	}
	
	public void removeFoucus() {
		etContent.clearFocus();
	}

    public void createNewSrcFile() {
        // Created once: on external storage when mounted, otherwise in the app's files folder,
        // always named yisheng_temp.jpg, so each capture overwrites the last.
        if (mSrcFile == null) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
        	    mSrcFile = new File(Environment.getExternalStorageDirectory(), 
    					"yisheng_temp" + TEMP_PICTURE_FILE_EXT);
            } else {
        	    mSrcFile = new File(getFilesDir(), 
    					"yisheng_temp" + TEMP_PICTURE_FILE_EXT);
            }
        }
    }
	
    public void createNewPictureDestFile(String filePath) {
        // Only builds the File object under the cache temp folder; nothing is written to disk
        // here.
        mDestFile = new File(MyGlobal.cache_path + "temp", filePath);
    }
    
    private void takePicture () {
		// Asks a camera app to write the photo to mSrcFile, or to
		// InternalStorageContentProvider.CONTENT_URI when no external storage is mounted. The
		// result returns as request 2; with no camera app the error is only logged.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			createNewSrcFile();
            String state = Environment.getExternalStorageState();
            Uri mImageCaptureUri;
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mSrcFile);
            } else {
                // 无外部存储时通过内部存储的ContentProvider接收拍照结果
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
        // The result returns as request 1 with the chosen image's URI in data.getData().
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

	/**
	 * Posts the text as request 113, then appends it to the list at once with flag "0" and the
	 * current time. The database row is written only when the reply reports "1", using the text
	 * kept in sendMessage.
	 */
	private void sendChatMessage(String message) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ItemFriendMessage item;
		
		// 发信息 
		sendMessage = message;
		MyHttpConnection con = new MyHttpConnection();
		
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		params.put("recverIdx", friendIdx);
		params.put("msgContent", message);
		params.put("fileType", "0"); // 文件 类别（0-文本 1-语音 2-图片）
		params.put("extra", "");
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		con.post(this, 113, params, handler);
		
    	item = new ItemFriendMessage();
    	item.setFriendIdx(friendIdx);
    	item.setFileType("0");
    	item.setFlag("0");
    	item.setMsgContent(message);
    	item.setMsgDate(sdf.format(new Date()));
    	item.setMyIdx(myglobal.user.getActiveCount());
    	synchronized (arrayMessage) {
        	arrayMessage.add(item);
		}
    	
    	etContent.setText("");
    	adapter.notifyDataSetChanged();
    	scrollMyListViewToBottom();
	}
	
	/**
	 * Starts the upload of the local file to a path under the current user, e.g. active count 2500
	 * gives group2/user2500/<millis>.png. Then appends a local item marked as uploading and keeps
	 * it in uploadingItem so the 114 reply can clear the mark; only the latest picture is kept
	 * there. Request 114 itself is posted by sendChattingContent.
	 */
	private void sendChatPicture(String path) {
		Util.compressImage(new File(path), 100);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ItemFriendMessage item;
		
		// Kept for the database insert made when the 114 reply succeeds.
		picturePath = path;		
		try{
			// A non-numeric active count throws here; the exception is printed and the local item
			// is still appended.
			int myID = Integer.valueOf(myglobal.user.getActiveCount());
			int myGroupID = myID / 1000;
			String aliyunPath = "group" + String.valueOf(myGroupID) + 
								"/user" + myID + "/" + System.currentTimeMillis() + ".png";
			doUploadFile(path, aliyunPath, "image/png", "CHAT_PIC");
		}catch(Exception e){
			e.printStackTrace();
		}

    	item = new ItemFriendMessage();
    	item.setFriendIdx(friendIdx);
    	item.setFileType("2");
    	item.setFlag("0");
    	item.setMsgContent(path);
    	item.setMsgDate(sdf.format(new Date()));
    	item.setMyIdx(myglobal.user.getActiveCount());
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
			int aa[] = MyUtil.getImageFileSize(path);
			if (aa[0] > 0) {
				imageRate = String.format("%f", ((double)aa[1] / (double)aa[0]));
			}
		} catch (Exception ex) {};		
		Log.w("<HTTP>", String.format("imageRate----->%s\n", imageRate));
		
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		
		params.put("userIdx", myglobal.user.getUserIdx());
		params.put("recverIdx", friendIdx);
		params.put("msgContent", aliyunUrl);
		params.put("fileType", "2"); // 文件 类别（0-文本 1-语音 2-图片）
		params.put("extra", imageRate);
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		con.post(this, 114, params, handler);
	}

	/**
	 * Uploads the recording to group/user/<millis>.mp3 as pictures are uploaded, then posts
	 * request 115 straight away with aliyunUrl as content and the length in seconds as extra.
	 * Finally appends a local item holding the file path and length.
	 */
	private void sendChatVoice(String path, String length) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ItemFriendMessage item;
		
		// Kept for the database insert made when the 115 reply succeeds.
		voicePath = path;
		
		try{
			int myID = Integer.valueOf(myglobal.user.getActiveCount());
			int myGroupID = myID / 1000;
			String aliyunPath = "group" + String.valueOf(myGroupID) + 
								"/user" + myID + "/" + System.currentTimeMillis() + ".mp3";
			doUploadFile(path, aliyunPath, "audio/x-mpeg", "CHAT_VOICE");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		
		params.put("userIdx", myglobal.user.getUserIdx());
		params.put("recverIdx", friendIdx);
		params.put("msgContent", aliyunUrl);
		params.put("fileType", "1"); // 文件 类别（0-文本 1-语音 2-图片）
		params.put("extra", length);
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		
		con.post(this, 115, params, handler);

    	item = new ItemFriendMessage();
    	item.setFriendIdx(friendIdx);
    	item.setFileType("1");
    	item.setFlag("0");
    	item.setMsgContent(path);
    	item.setSecond(length);
    	item.setMsgDate(sdf.format(new Date()));
    	item.setMyIdx(myglobal.user.getActiveCount());
    	synchronized (arrayMessage) {
        	arrayMessage.add(item);
		}
    	
    	etContent.setText("");
    	adapter.notifyDataSetChanged();
    	scrollMyListViewToBottom();
	}
	
	/**
	 * 初始化界面
	 */
	private void initWidgets() {
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.tvTitle)).setText("聊天");
		findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
		
		etContent = (ChatEditText)findViewById(R.id.etContent);
		// etContent gets the same handler that processes the server replies.
		etContent.setHandler(handler);
		//获取表情数组
		emotAry = myglobal.emoticons;
		//切换录音与键盘输入
		chatting_mode_btn = (ImageView)findViewById(R.id.chatting_mode_btn);
		chatting_mode_btn.setOnClickListener(this);
		//拍照
		chatting_attach_btn = (ImageView)findViewById(R.id.chatting_attach_btn);
		chatting_attach_btn.setOnClickListener(this);
		
		btnSend = (Button)findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		// Starts with the mode button in the shared slot, since the box is empty.
		setSendButtonEnabled(false);
		
		lytRecording = (LinearLayout)findViewById(R.id.lyt_recording);
		ivMic =(ImageView)findViewById(R.id.ivMic);
		ivAmp =(ImageView)findViewById(R.id.ivAmp);
		ivCancel = (ImageView)findViewById(R.id.ivCancel);
		tvText = (TextView)findViewById(R.id.tvText);
		
		findViewById(R.id.ivBigPic).setOnClickListener(this);

		chatting_bottom_panel = (LinearLayout)findViewById(R.id.chatting_bottom_panel);
		emot_pan_layout = (LinearLayout)findViewById(R.id.emot_pan_layout);
		
		Button btn = (Button)findViewById(R.id.btnEmoji);
		btn.setOnClickListener(this);
		
		// The palette fills emot_pan_layout at full screen width and half that height, using the
		// same emoticon list that emotAry holds for deletion.
		MyEmoticonPallete pal = new MyEmoticonPallete(this, emot_pan_layout, myglobal.emoticons);
		pal.setPaneSize(MyGlobal.SCR_WIDTH, MyGlobal.SCR_WIDTH / 2);
		pal.initEmoticon();
	}
	
	/**
	 * 按住录音
	 */
	private void processVoiceRecording() {
		voice_record_bt = (Button) findViewById(R.id.voice_record_bt);
		voice_record_bt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press starts a recording only while the thread flag is free, and takes the
				// flag. The flag is released when the recording is dropped, or when the 115 reply
				// arrives.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!getThread_flag()) {
						setThread_flag(true);
						changeVoiceHintState(START_RECORD);
						// 发送消息
						Message message = Message.obtain();
						message.what = START_RECORD;
						record_handler.sendMessageDelayed(message, TIMER_INTERVAL);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP && isOn) {
					Message message = Message.obtain();
					if (event.getY() < 0) {
						message.what = CANCEL_RECORD;
						bRec = false;
					} else {
						message.what = CLOSE_RECORD;
						bRec = true;
					}
					record_handler.sendMessage(message);
				}
				// Returning false leaves the event to the button's own handling.
				return false;
			}
		});
	}
	
	/**
	 * 检查输入框输入状态
	 */
	private void etContentTextChange() {
		etContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the box hides the emoji panel so the keyboard can take its place.
				chatting_bottom_panel.setVisibility(View.GONE);
    			scrollMyListViewToBottom();
				return false;
			}
		});
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button appears as soon as the box holds any character, and the mode
				// button returns when it is emptied.
				if (etContent.getText().length() == 0)
					setSendButtonEnabled(false);
				else
					setSendButtonEnabled(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}	
		});
	}
	
	/**
	 * 处理下拉事件
	 */
	private void pulltoRefreshEventProcessing() {
		lvList = (PullToRefreshListView) findViewById(R.id.lvList);
		actualListView = lvList.getRefreshableView();
		lvList.setScrollingWhileRefreshingEnabled(true);
		// The adapter is given arrayMessage itself, so changes to that list appear after
		// notifyDataSetChanged.
		adapter = new SQAdapterFriendChatting(this, arrayMessage);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Positions are shifted by one so position 1 maps to arrayMessage index 0;
				// out-of-range taps are ignored. A tap only returns the input area to text mode.
				int i = pos - 1;
				if (i >= arrayMessage.size() || i < 0)
					return;
				InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);    
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				keyboard_mode = true;
				chatting_mode_btn.setBackgroundResource(R.drawable.selector_chat_voice);
				chatting_bottom_panel.setVisibility(View.GONE);
				etContent.setVisibility(View.VISIBLE);
				voice_record_bt.setVisibility(View.GONE);
			}
		});
		lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Any page_no above 0 makes getChattingListData load the rows older than oldestId.
				page_no ++;
				getChattingListData();
	            MyUtil.postRefreshComplete(lvList);
			}
		});
	}
	
	/**
	 * 获取声音文件的时常
	 */
	private String setMediaDuration(String url) {
		// Rounds the duration up to whole seconds: 2300 ms gives (2300 + 999) / 1000 = 3, and
		// exactly 2000 ms gives 2. Any failure, including MediaPlayer.create returning null,
		// leaves an empty string.
		String s = "";
		try {
			MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(url));
			int duration = mp.getDuration();
			mp.release();
			s = Integer.toString((duration + 999) / 1000);
		} catch (Exception ex) {}
		return s;
	}
	
	@Override
	protected void onDestroy() {
		// Clearing isOn ends the START_RECORD poll loop. A running recording is stopped, the
		// receiver registered in onCreate is unregistered, and the sound pool is released.
		isOn = false;
		synchronized(arrayMessage) {
			arrayMessage.clear();
		}
		if (adapter != null)
			adapter.doFinish();
		if (mRecMicToMp3 != null && mRecMicToMp3.isRecording()) {
			mRecMicToMp3.stop();
		}
		unregisterReceiver(chatReceiver);
		if (sound_pool != null) {
			sound_pool.release();
			sound_pool = null;
		}
		super.onDestroy();
	}
}
