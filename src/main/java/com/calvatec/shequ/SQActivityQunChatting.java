/*
 * Runs a group chat screen: it shows one group's stored messages from the local table
 * tb_qun_chatting a page at a time, fetches new messages from the server, and sends text, picture
 * and voice messages. Each network call goes through MyHttpConnection with a request code (134
 * fetch, 135 text, 136 picture, 137 voice), and its result comes back to handler, which clears the
 * shared busy flag, reads myglobal.status_API and writes rows into tb_qun_chatting when status_API
 * is "1" or, for 134, new messages arrive. arrayMessage is the list the adapter renders, so each
 * change to it is followed by notifyDataSetChanged. Voice recording is a touch-driven sequence of
 * messages on record_handler, and a broadcast receiver triggers refetches or closes the screen.
 */
package com.calvatec.shequ;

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
import com.calvatec.shequ.adapter.SQAdapterQunChatting;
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
 * Uses members it does not declare (myglobal, mContext, prog, sampleBucket, aliyunUrl,
 * doUploadFile, getThread_flag/setThread_flag), which it inherits from MyBaseActivity. The thread
 * flag works as a busy gate here: send, attach and record start run only while it is false, and
 * handler clears it on every response.
 */
public class SQActivityQunChatting extends MyBaseActivity implements View.OnClickListener {
    public static final String TAG = "wodeActivity";
    /**
     * Request codes for startActivityForResult; onActivityResult also handles the literal codes
     * 100 (group edit screen) and 421 (action sheet).
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;

    /**
     * Values for fileType, sent to the server and stored in fd_fileType; the picture and voice
     * paths write the literals "2" and "1", which match these constants.
     */
    public static final String MSG_TYPE_TEXT = "0";
    public static final String MSG_TYPE_AUDIO = "1";
    public static final String MSG_TYPE_PICTURE = "2";
    public static final String MSG_TYPE_RESULT = "4";

    public static final String TEMP_PICTURE_FILE_NAME = "chat_pic";
    public static final String TEMP_PICTURE_FILE_EXT = ".jpg";

    SQAdapterQunChatting adapter = null;

    /**
     * True while the text box is shown, false while the hold-to-talk button replaces it; each view
     * switch in onClick and the list click handler sets it.
     */
    boolean keyboard_mode = true;
    LinearLayout emot_pan_layout;
    LinearLayout chatting_bottom_panel;
    ChatEditText etContent;
    Button chatting_mode_btn;
    Button chatting_attach_btn;
    Button voice_record_bt;

    ListView actualListView;
    PullToRefreshListView lvList;
    Button btnSend;

    String[] emotAry = null;

    /**
     * Read from the launching intent; used in every local query, every request and to match the
     * finish broadcast.
     */
    String groupIdx;
    String groupName;

    MyBroadcastReceiver chatReceiver;

    private RecMicToMp3 mRecMicToMp3 = null;

    LinearLayout lytRecording = null;
    ImageView ivMic, ivAmp, ivCancel;
    TextView tvText;
    /**
     * Seven drawables indexed by the level 0–6 that displayRecodingStatus computes from the
     * microphone amplitude.
     */
    int[] ampResId = new int[]{R.drawable.amp1, R.drawable.amp2, R.drawable.amp3, R.drawable.amp4, R.drawable.amp5, R.drawable.amp6, R.drawable.amp7};

    Timer timer;

    /**
     * tempVoiceFileName is built from VOICEFILE, the current millisecond time and VOICEEXT, so
     * each recording gets a new file.
     */
    String VOICEFILE = "voice_record";
    String tempVoiceFileName = "";
    String VOICEEXT = ".mp3";

    /**
     * TIMER_INTERVAL is the amplitude polling period in ms; CLOSE_DELAY is the wait before a
     * recording is stopped and sent or dropped.
     */
    public final long TIMER_INTERVAL = 150;
    public final long CLOSE_DELAY = 1000L;
    /**
     * These message codes lie outside 0–6, so they cannot collide with the amplitude levels that
     * are posted to the same record_handler.
     */
    public final int START_RECORD = 2000;
    public final int DRAW_AMP = 2001;
    public final int CANCEL_RECORD = 2002;
    public final int CLOSE_RECORD = 2003;

    /**
     * True from START_RECORD until cancel or close; the polling loop and the finger-up handler
     * only act while it is set.
     */
    private boolean isOn = false;
    private String voice_length = "";
    private File mSrcFile = null;
    private File mDestFile = null;

    private SoundPool sound_pool;
    /**
     * Set on finger up: true means the recording is sent, false means it is dropped; it is read
     * only after CLOSE_DELAY in changeVoiceHintState.
     */
    private boolean bRec = false;
    boolean loaded = false;

    /**
     * page_no counts pull-to-refresh pages (0 = newest); oldestId holds the smallest fd_id loaded
     * so far and bounds the next page.
     */
    int page_no = 0;
    long oldestId = 0;
    final int VIEW_COUNT = 10;
    boolean refresh_start = false;
    boolean isNetCall = false;

    /**
     * The same list object is handed to SQAdapterQunChatting, so adding or removing here changes
     * what the list shows once the adapter is notified.
     */
    ArrayList<ItemFriendMessage> arrayMessage = new ArrayList<ItemFriendMessage>();

    /**
     * Writes "1" and this group's index to history while the screen is in front; onPause clears
     * the flag, so readers of these keys can tell whether this chat is showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        myglobal.saveHistory("isQunChattingAlived", "1");
        myglobal.saveHistory("qunIdxChatting", groupIdx);
    }

    @Override
    protected void onPause() {
        super.onPause();
        myglobal.saveHistory("isQunChattingAlived", "");
    }

    /**
     * Order matters: initWidgets finds the views that later steps use, and
     * pulltoRefreshEventProcessing creates adapter and actualListView before
     * scrollMyListViewToBottom and getChattingListData use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_group_chatting);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A missing groupIdx becomes "", and an empty groupName falls back to a fixed title.
        if (getIntent() != null) {
            groupIdx = (getIntent().getStringExtra("groupIdx") == null) ? "" : getIntent().getStringExtra("groupIdx");
            groupName = (getIntent().getStringExtra("groupName").equals("")) ? "群组聊天" : getIntent().getStringExtra("groupName");
        }

        // Stores the group index at creation as well, not only in onResume.
        myglobal.saveHistory("qunIdxChatting", groupIdx);

        initWidgets();
        processVoiceRecording();
        etContentTextChange();
        pulltoRefreshEventProcessing();

        // Fixes the camera output file once, so the file passed to the camera is the one read back
        // in onActivityResult.
        createNewSrcFile();
        scrollMyListViewToBottom();

        // Both actions are handled by MyBroadcastReceiver: one refetches messages, the other
        // closes this screen if its groupIdx matches; onDestroy unregisters it.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.yisheng.chatting.receive.qun");
        myIntentFilter.addAction("com.yisheng.chatting.qun.finish");
        // 注册广播
        chatReceiver = new MyBroadcastReceiver();
        registerReceiver(chatReceiver, myIntentFilter);

        // Up to 10 simultaneous streams on the music stream; loaded turns true when the load
        // callback fires.
        sound_pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });
        sound_pool.load(this, R.raw.alrim, 1);

        // Shows local history first (page_no is 0, so the newest page is loaded); getMessagesWith
        // then asks the server for new messages.
        getChattingListData();

        // Bucket used by the inherited upload code for chat pictures and voice files, with a
        // private access control list.
        sampleBucket = new OSSBucket("groupchattingbucket");
        sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
        sampleBucket.setBucketACL(AccessControlList.PRIVATE);

        getMessagesWith();
    }

    /**
     * Builds arrayMessage from the local table. Rows arrive newest first and each is inserted at
     * index 0, so the list ends up oldest first. Example: on page 0 ids 30..21 are read, oldestId
     * ends at 21 and the list is 21..30; the next page reads fd_id < 21, gets 20..11, and
     * inserting each at the front gives 11..30.
     */
    private void getChattingListData() {
        // Pages of VIEW_COUNT rows, newest first. Later pages take the rows older than the
        // oldest row already loaded.
        String sqlstr = "select * from tb_qun_chatting where fd_myIdx='" + escapeSql(myglobal.user.getActiveCount()) + "' and fd_groupIdx='" + escapeSql(groupIdx) + "'" + (page_no > 0 ? " and fd_id < ?" : "") + " order by fd_id DESC limit " + String.valueOf(VIEW_COUNT);
        // On later pages oldestId is passed as a bound parameter for the fd_id < ? placeholder;
        // page 0 passes no arguments.
        Cursor cursor = myglobal.dbAdp.execQuery(sqlstr, page_no > 0 ? new String[] { String.valueOf(oldestId) } : null);

        // With no rows the list is left as it is and only the adapter is refreshed, so pulling
        // past the oldest message changes nothing on screen.
        if (cursor == null || cursor.getCount() == 0) {
            try {
                cursor.close();
            } catch (Exception e) {

            }

            if (adapter != null)
                adapter.notifyDataSetChanged();

            return;
        }

        // Only the first page replaces the list; older pages are prepended to what is already
        // loaded.
        if (page_no == 0) {
            arrayMessage.clear();
            scrollMyListViewToBottom();
        }

        // This value is appended to every friend photo URL built below.
        String tmpTime = myglobal.timeUserString;

        while (cursor.moveToNext()) {
            ItemFriendMessage item = new ItemFriendMessage();

            // Overwritten on each row; because rows come in descending fd_id, the last one read is
            // the smallest id of this page.
            oldestId = cursor.getLong(cursor.getColumnIndex("fd_id"));
            item.setFileType(cursor.getString(cursor.getColumnIndex("fd_fileType")));
            item.setMsgContent(cursor.getString(cursor.getColumnIndex("fd_msgContent")));
            item.setMsgDate(cursor.getString(cursor.getColumnIndex("fd_msgDate")));
            item.setSecond(cursor.getString(cursor.getColumnIndex("fd_second")));
            item.setMyIdx(myglobal.user.getActiveCount());
            item.setFlag(cursor.getString(cursor.getColumnIndex("fd_flag")));

            // Rows with flag "1" are messages from other members and get a friend index and photo
            // URL; this screen stores its own messages with flag "0".
            if (cursor.getString(cursor.getColumnIndex("fd_flag")).equals("1")) {
                item.setFriendIdx(cursor.getString(cursor.getColumnIndex("fd_friendIdx")));

                int ID = Integer.valueOf(item.getFriendIdx());
                // Photos sit in folders of 1000 users: friend index 12345 gives GroupID 12 and the
                // path group12/user12345/photo.png@80h.
                int GroupID = ID / 1000;
                String url = MyBaseActivity.ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID) + "/user" + ID + "/photo.png" + "@80h";
                item.setFriendPhoto(url + tmpTime);
            }

            arrayMessage.add(0, item);
        }

        cursor.close();

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
    
    /**
     * Posts request 134 with the user, install id and group; the response is handled in handler
     * case 134, which reads the new messages from myglobal.arrayFriendMsg. Any exception while
     * building the request is swallowed.
     */
    private void getMessagesWith() {
        try {
            MyHttpConnection con = new MyHttpConnection();
            RequestParams params = new RequestParams();
            params.put("userIdx", myglobal.user.getUserIdx());
            String getuiCID = myglobal.readHistory("getuiCID");
            params.put("installId", getuiCID);
            params.put("groupIdx", groupIdx);

            con.post(SQActivityQunChatting.this, 134, params, handler);
        } catch (Exception e) {

        }
    }

    /**
     * Shows either the send button or the mode button; the text watcher calls it with true once
     * the box holds any text.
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
     * Drives the recording overlay for three cases: START_RECORD begins a new recording,
     * CANCEL_RECORD shows the cancel hint and stops recording, and any other code hides the
     * overlay and, after CLOSE_DELAY, stops the recorder and sends or drops the file.
     */
    private void changeVoiceHintState(int code) {
        if (code == START_RECORD) {
            lytRecording.setVisibility(View.VISIBLE);
            ivMic.setVisibility(View.VISIBLE);
            ivAmp.setVisibility(View.VISIBLE);
            ivCancel.setVisibility(View.GONE);
            tvText.setBackgroundResource(0);

            // Example path: MyGlobal.cache_path + "chatting/voice_record<millis>.mp3".
            tempVoiceFileName = MyGlobal.cache_path + "chatting/" + VOICEFILE + String.format("%d", System.currentTimeMillis()) + VOICEEXT;
            mRecMicToMp3 = new RecMicToMp3(tempVoiceFileName, 8000);

            // Recorder messages 2 to 8 show a toast and post CLOSE_RECORD; 0, 1 and other values
            // are ignored.
            mRecMicToMp3.setHandle(new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                        case 1:
                            break;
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
                        default:
                            break;
                    }
                }
            });

            // isOn is set after start, and the first START_RECORD poll posted by the touch
            // listener arrives TIMER_INTERVAL ms later.
            mRecMicToMp3.start();
            isOn = true;

        } else if (code == CANCEL_RECORD) {
            // Clearing isOn stops the polling loop before the recorder is stopped.
            isOn = false;
            lytRecording.setVisibility(View.VISIBLE);
            ivMic.setVisibility(View.GONE);
            ivAmp.setVisibility(View.GONE);
            ivCancel.setVisibility(View.VISIBLE);
            tvText.setBackgroundResource(R.drawable.rcd_cancel_bg);

            if (mRecMicToMp3 != null) {
                if (mRecMicToMp3.isRecording()) {
                    mRecMicToMp3.stop();
                }
            }
        } else {
            // The overlay is hidden at once, but stopping and sending wait CLOSE_DELAY (1000 ms).
            isOn = false;
            lytRecording.setVisibility(View.GONE);

            Handler myHandler = new Handler();
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRecMicToMp3 != null) {
                        if (mRecMicToMp3.isRecording()) {
                            mRecMicToMp3.stop();
                        }
                    }

                    // bRec keeps the value from the last finger-up; when it is false the busy flag
                    // is cleared here, because no send request will reach handler to clear it.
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
     * Handles recording steps and amplitude levels on the UI thread; the numeric cases 0–6 come
     * from displayRecodingStatus.
     */
    private Handler record_handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Polling loop: while isOn holds it requests an amplitude level and re-posts
                // itself every TIMER_INTERVAL (150 ms).
                case START_RECORD:
                    if (isOn) {
                        displayRecodingStatus();

                        Message message = Message.obtain();
                        message.what = START_RECORD;
                        record_handler.sendMessageDelayed(message, TIMER_INTERVAL);
                    }

                    break;
                // Shows the cancel hint, then closes CLOSE_DELAY later, so the hint stays visible
                // for about a second.
                case CANCEL_RECORD:
                    changeVoiceHintState(CANCEL_RECORD);

                    Message message = Message.obtain();
                    message.what = CLOSE_RECORD;
                    record_handler.sendMessageDelayed(message, CLOSE_DELAY);

                    break;
                case CLOSE_RECORD:
                    changeVoiceHintState(CLOSE_RECORD);

                    break;
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    // msg.what is the level from displayRecodingStatus and indexes ampResId
                    // directly.
                    ivAmp.setImageResource(ampResId[msg.what]);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps the recorder amplitude to a level 0–6 and posts it after TIMER_INTERVAL. Example:
     * amplitude 3000 is not below 2500 but is below 4000, so level 3 and drawable amp4 are shown.
     */
    private void displayRecodingStatus() {
        int what = 0;

        double strength = mRecMicToMp3.getAmplitude();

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
     * Stops polling first, empties the shared list, lets the adapter finish, stops any recording,
     * then unregisters the receiver and frees the sound pool before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        isOn = false;

        synchronized (arrayMessage) {
            arrayMessage.clear();
        }

        if (adapter != null)
            adapter.doFinish();

        if (mRecMicToMp3 != null)
            if (mRecMicToMp3.isRecording()) {
                mRecMicToMp3.stop();
            }

        unregisterReceiver(chatReceiver);

        sound_pool.release();

        super.onDestroy();
    }

    /**
     * First handles the buttons by id, then, for any clicked view that carries a tag, treats the
     * tag as emoticon input for the text box.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Hides the full-size picture view when it is tapped.
            case R.id.ivBigPic:
                ((MyBaseActivity) mContext).imageLoader.displayImage("", (ImageView)findViewById(R.id.ivBigPic), ((MyBaseActivity) mContext).optionsNone1);

                findViewById(R.id.ivBigPic).setVisibility(View.GONE);
                break;

            case R.id.btnBack:
                finish();
                break;

            // Opens the group edit screen with code 100; its "state" result is handled in
            // onActivityResult.
            case R.id.btnOption:
                Intent it = new Intent(this, SQActivityQunEdit.class);
                it.putExtra("groupIdx", groupIdx);
                startActivityForResult(it, 100);
                break;

            // Returns to text mode, hides the keyboard and shows the bottom panel, which uses the
            // same screen area.
            case R.id.btnEmoji:
                keyboard_mode = true;

                chatting_mode_btn.setBackgroundResource(R.drawable.selector_chat_voice);
                etContent.setVisibility(View.VISIBLE);
                voice_record_bt.setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

                chatting_bottom_panel.setVisibility(View.VISIBLE);

                scrollMyListViewToBottom();
                break;

            case R.id.chatting_attach_btn:
                // While a request or recording is in progress the click is ignored and the return
                // also skips the tag handling below.
                if (!getThread_flag()) {
                    getPhotoFromCameraOrAlbum();
                } else {
                    return;
                }

                keyboard_mode = true;

                chatting_mode_btn.setBackgroundResource(R.drawable.selector_chat_voice);
                etContent.setVisibility(View.VISIBLE);
                voice_record_bt.setVisibility(View.GONE);

                chatting_bottom_panel.setVisibility(View.GONE);

                InputMethodManager imm3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm3.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                break;

            // Toggles between typing and voice: voice mode hides keyboard, panel, text box and
            // send button; text mode brings the text box back and shows send or attach depending
            // on whether the box holds non-blank text.
            case R.id.chatting_mode_btn:
                if (keyboard_mode) {
                    InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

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

                // Sets the busy flag before sending so a second tap is ignored until handler
                // clears it on the 135 response.
                if (!getThread_flag()) {
                    setThread_flag(true);
                    InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

                    sendChatMessage(etContent.getText().toString());
                } else {
                    return;
                }
                break;
        }

        // Tag "emdt" works as backspace; any other tag is text that GetSendText turns into display
        // spans and that is appended at the end.
        if (v.getTag() != null) {
            String sss = v.getTag().toString();
            String sourceText = etContent.getText().toString();

            SpannableStringBuilder sb;

            if (sss.equals("emdt")) {
                // Backspace on an empty box does nothing; otherwise the shortened text is rebuilt
                // as spans and the cursor is put at its end.
                if (sourceText.length() > 0) {
                    sss = SetBackText(sourceText);
                    sb = myglobal.GetSendText(mContext, sss);
                    etContent.setText(sb);
                    etContent.setSelection(sb.length());
                }
            } else {
                sb = myglobal.GetSendText(mContext, sss);
                etContent.append(sb);
                // The old length plus the appended length puts the cursor right after the inserted
                // text.
                etContent.setSelection(sourceText.length() + sb.length());
            }
        }
    }

    /**
     * Runs 400 ms later and reads adapter.getCount() at that moment, so rows added just after the
     * call are included in the scroll.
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
     * Deletes one unit from the end of text: the last four characters when they equal an entry of
     * emotAry, otherwise one character. Example: "ab" followed by a four-character emotAry entry
     * becomes "ab"; "abc" becomes "ab". The caller only passes non-empty text.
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

        if (!flg)
            text = text.substring(0, text.length() - 1);

        return text;
    }

    /**
     * Clears focus from the text box and opens the action sheet with two choices, ids 1000
     * (camera) and 1001 (local picture); the pick returns with request code 421.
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

    /**
     * Every case below runs only when resultCode is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Copies the picked image into cache_path/chatting/<millis>.png, sets the busy flag
            // and sends that copy; failures are logged and nothing is sent.
            case REQUEST_CODE_GALLERY:
                try {
                    String fileName = System.currentTimeMillis() + ".png";
                    createNewPictureDestFile(fileName);

                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    ImageUtil.copyToFile(inputStream, MyGlobal.cache_path + "chatting/" + fileName);

                    setThread_flag(true);
                    this.sendChatPicture(MyGlobal.cache_path + "chatting/" + fileName);
                } catch (Exception e) {
                    Log.e(TAG, "Error while creating temp file", e);
                }

                break;

            // The group edit screen reports a "state": RENAME updates the title, LOGOUT and DELETE
            // close this chat.
            case 100:
                String state = data.getStringExtra("state");
                if (state != null) {
                    if (state.equals("RENAME")) {
                        String newName = data.getStringExtra("name");

                        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
                        tvTitle.setText(newName);
                    } else if (state.equals("LOGOUT")) {
                        finish();
                    } else if (state.equals("DELETE")) {
                        finish();
                    }
                }

                break;
            // Routes the action sheet choice: 1000 starts the camera, 1001 the gallery; a missing
            // extra gives 0 and does nothing.
            case 421:
                int selected = data.getIntExtra("selected", 0);

                if (selected == 1000) {
                    takePicture();
                } else if (selected == 1001) {
                    openGallery();
                }

                break;

            // Takes the camera output from mSrcFile, writes it into
            // cache_path/chatting/<millis>.png and sends it; on failure a toast is shown.
            case REQUEST_CODE_TAKE_PICTURE:
                try {
                    String fileName = System.currentTimeMillis() + ".png";
                    createNewPictureDestFile(fileName);

                    // A nonzero degree from getBitmapDegree makes the image be written out
                    // rotated; otherwise the file is copied as is.
                    int degree = JImageUtil.getBitmapDegree(mSrcFile.getPath());

                    if (degree != 0) {
                        Bitmap mBitmap = JImageUtil.rotateBitmap(mSrcFile.getPath());

                        Util.saveBitmap2file(mBitmap, MyGlobal.cache_path + "chatting/" + fileName);
                    } else {
                        Util.copy(mSrcFile.getPath(), MyGlobal.cache_path + "chatting/" + fileName);
                    }

                    setThread_flag(true);

                    this.sendChatPicture(MyGlobal.cache_path + "chatting/" + fileName);
                } catch (Exception e) {
                    Log.e(TAG, "Error while creating temp file", e);
                    Toast.makeText(mContext, "上传失败！", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    public void removeFoucus() {
        etContent.clearFocus();
    }

    /**
     * Created only once per activity: on external storage when it is mounted, otherwise in the
     * app's files directory; both use the same file name.
     */
    public void createNewSrcFile() {
        if (mSrcFile == null) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mSrcFile = new File(Environment.getExternalStorageDirectory(), "yisheng_temp.jpg");
            } else {
                mSrcFile = new File(getFilesDir(), "yisheng_temp.jpg");
            }
        }
    }

    public void createNewPictureDestFile(String filePath) {
        mDestFile = new File(MyGlobal.cache_path + "temp", filePath);
    }

    /**
     * Asks the camera app to write to mSrcFile, or to the internal content provider URI when
     * external storage is not mounted. If no camera activity exists the failure is only logged.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            createNewSrcFile();

            Uri mImageCaptureUri = null;

            String state = Environment.getExternalStorageState();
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

    /**
     * Any image type may be picked; the result returns with REQUEST_CODE_GALLERY.
     */
    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * Posts request 135 and shows the message at once with the current time, without waiting for
     * the server. The text is kept in sendMessage because handler writes it to the local table
     * only when status_API is "1".
     */
    private void sendChatMessage(String strMsg) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sendMessage = strMsg;

        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put("userIdx", myglobal.user.getUserIdx());
        params.put("groupIdx", groupIdx);
        params.put("msgContent", strMsg);
        params.put("fileType", MSG_TYPE_TEXT);
        params.put("extra", "");
        String getuiCID = myglobal.readHistory("getuiCID");
        params.put("installId", getuiCID);

        con.post(SQActivityQunChatting.this, 135, params, handler);

        ItemFriendMessage item = new ItemFriendMessage();
        item.setFileType(MSG_TYPE_TEXT);
        item.setFlag("0");
        item.setMsgContent(strMsg);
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
     * Compresses the file, uploads it under a per-user path, then shows it at once marked as
     * uploading; uploadingItem keeps that item so handler case 136 can clear the mark.
     */
    private void sendChatPicture(String strPicturePath) {
        File file = new File(strPicturePath);
        Util.compressImage(file, 100);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        picturePath = strPicturePath;

        try {
            int myID = Integer.valueOf(myglobal.user.getActiveCount());
            // Same 1000-user folder rule as photos: user 12345 uploads to
            // group12/user12345/<millis>.png.
            int myGroupID = myID / 1000;
            String aliyunPath = "group" + String.valueOf(myGroupID) + "/user" + myID + "/" + System.currentTimeMillis() + ".png";
            doUploadFile(strPicturePath, aliyunPath, "image/png", "CHAT_PIC");

        } catch (Exception e) {
            e.printStackTrace();
        }

        ItemFriendMessage item = new ItemFriendMessage();
        item.setFileType("2");
        item.setFlag("0");
        item.setMsgContent(strPicturePath);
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

    /**
     * Posts request 136 for a picture, with aliyunUrl as the content and the image ratio in extra.
     */
    @Override
    public void sendChattingContent(String content) {
        String imageRate = "1";

        try {
            int[] imageSize = MyUtil.getImageFileSize(content);

            // imageRate is the second element of getImageFileSize divided by the first, formatted
            // with %f; for {400, 300} it is "0.750000". It stays "1" when the first element is not
            // positive or the call throws.
            if (imageSize[0] > 0) {
                imageRate = String.format("%f", ((double)imageSize[1] / (double)imageSize[0]));
            }
        } catch (Exception e) {
        }

        Log.w("<HTTP>", String.format("imageRate----->%s\n", imageRate));

        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put("userIdx", myglobal.user.getUserIdx());
        params.put("groupIdx", groupIdx);
        params.put("msgContent", aliyunUrl);
        params.put("fileType", MSG_TYPE_PICTURE);
        params.put("extra", imageRate);
        String getuiCID = myglobal.readHistory("getuiCID");
        params.put("installId", getuiCID);

        con.post(SQActivityQunChatting.this, 136, params, handler);
    }

    /**
     * Uploads the recording under group<N>/user<id>/<millis>.mp3, posts request 137 with aliyunUrl
     * as content and the length in seconds as extra, and shows the message at once. voicePath is
     * kept for the local insert in handler case 137.
     */
    private void sendChatVoice(String voiceFile, String strLength) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        voicePath = voiceFile;

        try {
            int myID = Integer.valueOf(myglobal.user.getActiveCount());
            int myGroupID = myID / 1000;
            String aliyunPath = "group" + String.valueOf(myGroupID) + "/user" + myID + "/" + System.currentTimeMillis() + ".mp3";
            doUploadFile(voiceFile, aliyunPath, "audio/x-mpeg", "CHAT_VOICE");

        } catch (Exception e) {
            e.printStackTrace();
        }

        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put("userIdx", myglobal.user.getUserIdx());
        params.put("groupIdx", groupIdx);
        params.put("msgContent", aliyunUrl);
        params.put("fileType", MSG_TYPE_AUDIO);
        params.put("extra", strLength);
        String getuiCID = myglobal.readHistory("getuiCID");
        params.put("installId", getuiCID);

        con.post(SQActivityQunChatting.this, 137, params, handler);

        ItemFriendMessage item = new ItemFriendMessage();
        item.setFileType("1");
        item.setFlag("0");
        // The local item keeps the file path on the device, so playback does not depend on the
        // upload.
        item.setMsgContent(voiceFile);
        item.setSecond(strLength);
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
     * Values of the most recent send, read back by handler when the matching response arrives; a
     * newer send of the same kind overwrites them.
     */
    String picturePath;
    ItemFriendMessage uploadingItem = null;
    String voicePath;
    String voiceLength;
    String sendMessage;

    /**
     * Wires the title bar, input controls, recording overlay and emoticon palette; etContent and
     * emotAry must be set here before any click handler or SetBackText uses them.
     */
    private void initWidgets() {
        RelativeLayout btnBack =(RelativeLayout)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        findViewById(R.id.btnOption).setVisibility(View.VISIBLE);

        findViewById(R.id.tvOption).setVisibility(View.GONE);
        findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
        findViewById(R.id.btnOption).setOnClickListener(this);

        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(groupName);
        findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);

        etContent = (ChatEditText)findViewById(R.id.etContent);
        etContent.setHandler(handler);
        emotAry = myglobal.emoticons;

        chatting_mode_btn = (Button)findViewById(R.id.chatting_mode_btn);
        chatting_mode_btn.setOnClickListener(this);

        chatting_attach_btn = (Button)findViewById(R.id.chatting_attach_btn);
        chatting_attach_btn.setOnClickListener(this);

        btnSend = (Button)findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);

        // Starts with the mode button shown, since the text box is empty.
        setSendButtonEnabled(false);

        lytRecording = (LinearLayout)findViewById(R.id.lyt_recording);
        ivMic = (ImageView)findViewById(R.id.ivMic);
        ivAmp = (ImageView)findViewById(R.id.ivAmp);
        ivCancel = (ImageView)findViewById(R.id.ivCancel);
        tvText = (TextView)findViewById(R.id.tvText);

        findViewById(R.id.ivBigPic).setOnClickListener(this);

        chatting_bottom_panel = (LinearLayout)findViewById(R.id.chatting_bottom_panel);
        emot_pan_layout = (LinearLayout)findViewById(R.id.emot_pan_layout);

        Button btn = (Button)findViewById(R.id.btnEmoji);
        btn.setOnClickListener(this);

        // The palette fills emot_pan_layout with myglobal.emoticons at full screen width and half
        // that height.
        MyEmoticonPallete pal = new MyEmoticonPallete(this, emot_pan_layout, myglobal.emoticons);
        pal.setPaneSize(MyGlobal.SCR_WIDTH, MyGlobal.SCR_WIDTH / 2);
        pal.initEmoticon();
    }

    /**
     * Press starts a recording and its polling loop; release sends or cancels it.
     */
    private void processVoiceRecording() {
        voice_record_bt = (Button)findViewById(R.id.voice_record_bt);

        voice_record_bt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A press while busy is ignored, and isOn then stays false, so the matching
                    // release is ignored too.
                    if (!getThread_flag()) {
                        setThread_flag(true);
                        changeVoiceHintState(START_RECORD);
                        Message message = Message.obtain();
                        message.what = START_RECORD;
                        record_handler.sendMessageDelayed(message, TIMER_INTERVAL);
                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_UP && isOn) {
                    Message message = Message.obtain();

                    // A negative y means the finger was released above the top edge of the button,
                    // which cancels the recording.
                    if (event.getY() < 0) {
                        message.what = CANCEL_RECORD;
                        bRec = false;
                    } else {
                        message.what = CLOSE_RECORD;
                        bRec = true;
                    }

                    record_handler.sendMessage(message);
                }

                // Returning false leaves the event unconsumed, so the button still receives it
                // through its own touch handling.
                return false;
            }
        });
    }

    /**
     * Touching the text box hides the bottom panel and scrolls to the newest message; the text
     * watcher swaps send and mode buttons on every change.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character, including spaces, counts as content and shows the send button.
                if (etContent.getText().length() == 0) {
                    setSendButtonEnabled(false);
                } else {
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
    }

    /**
     * Creates the adapter over arrayMessage, closes the input panels on a row tap, and loads one
     * older page on each pull to refresh.
     */
    private void pulltoRefreshEventProcessing() {
        lvList = (PullToRefreshListView) findViewById(R.id.lvList);
        actualListView = lvList.getRefreshableView();
        lvList.setScrollingWhileRefreshingEnabled(true);

        adapter = new SQAdapterQunChatting(this, arrayMessage);
        actualListView.setAdapter(adapter);

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Tap positions are shifted by one, so position 1 is the first message; anything
                // outside arrayMessage is ignored.
                int i = pos - 1;

                if ((i >= arrayMessage.size()) || (i < 0)) {
                    return;
                }

                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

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
                // page_no grows on every pull, and getChattingListData uses oldestId to fetch the
                // next older rows.
                page_no++;
                getChattingListData();
                MyUtil.postRefreshComplete(lvList);
            }
        });
    }

    /**
     * Returns the length in whole seconds, rounded up: 2500 ms gives (2500 + 999) / 1000 = 3.
     * Returns "" when the file cannot be opened.
     */
    private String setMediaDuration(String strFile) {
        String strResult = "";
        try {
            MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(strFile));
            int duration = mp.getDuration();
            mp.release();
            strResult = Integer.toString(((duration + 999) / 1000));
        } catch (Exception e) {
        }
        return strResult;
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // Example: a's becomes a''s; null passes through, and string concatenation then writes it
        // as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reacts to new-message broadcasts by fetching from the server and vibrating, and to finish
     * broadcasts for this group by closing.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent != null) && (intent.getAction() != null)) {
                if (intent.getAction().equals("com.yisheng.chatting.receive.qun")) {
                    getMessagesWith();

                    Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // Pattern: wait 0 ms, vibrate 200, pause 300, vibrate 500; -1 plays it once
                    // without repeating.
                    long[] pattern = { 0, 200, 300, 500 }; // OFF/ON/OFF/ON...
                    vibe.vibrate(pattern, -1);
                } else if (intent.getAction().equals("com.yisheng.chatting.qun.finish")) {
                    String s = (intent.getStringExtra("groupIdx") == null) ? "" : intent.getStringExtra("groupIdx");

                    // Only the screen whose groupIdx matches the broadcast's closes; a missing
                    // extra becomes "" and matches only an empty groupIdx.
                    if (groupIdx.equals(s)) {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Receives every MyHttpConnection response. msg data carries "type" (the request code) and
     * "state"; the server's reply code is read from myglobal.status_API and reset to "" so a later
     * response does not reuse it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String retVal;
            Intent intent;

            // Any progress dialog is dismissed and the busy flag cleared before the type is
            // checked, so each response, whatever its state, re-enables sending.
            if (prog != null) {
                prog.dismiss();
            }

            prog = null;
            setThread_flag(false);

            switch (type) {

                // State 1001 shows a network-error toast; 1002 does nothing; 1000 processes the
                // fetched messages.
                case 134:
                    setThread_flag(false);
                    if (state == 1001) {
                        Toast.makeText(mContext, "网络错误请检查网络设置！", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (state == 1002) {

                    } else if (state == 1000) {
                        retVal = myglobal.status_API;
                        myglobal.status_API = "";

                        // "-7" tells the rest of the app by broadcast and closes this screen
                        // without storing anything.
                        if (retVal.equals("-7")) {
                            Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();

                            intent = new Intent("com.yisheng.otheruser_logined");
                            mContext.sendBroadcast(intent);

                            finish();
                        } else {
                            // Each fetched message gets its photo URL, is stored as a flag "1" row
                            // with the current time as its date, and is appended to the visible
                            // list.
                            for (int i = 0; i < myglobal.arrayFriendMsg.size(); i++) {
                                ItemFriendMessage item = myglobal.arrayFriendMsg.get(i);

                                int ID = Integer.valueOf(item.getFriendIdx());
                                int GroupID = ID / 1000;
                                String url = MyBaseActivity.ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf(GroupID) + "/user" + ID + "/photo.png" + "@80h";
                                url += myglobal.timeUserString;
                                item.setFriendPhoto(url);
                                String voice_len = "";

                                if (item.getFileType().equals("1"))
                                    voice_len = item.getSecond();

                                String msg_content = item.getMsgContent();

                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String sqlstr = "INSERT INTO tb_qun_chatting (fd_myIdx,fd_flag,fd_msgContent,fd_msgDate,fd_fileType,fd_second,fd_friendIdx,fd_friendPhoto,fd_groupIdx) "
                                        + "VALUES ('"
                                        + myglobal.user.getActiveCount() + "','"
                                        + "1','"
                                        + escapeSql(msg_content) + "','"
                                        + sdf.format(new Date()) + "','"
                                        + escapeSql(item.getFileType()) + "','"
                                        + escapeSql(voice_len) + "','"
                                        + escapeSql(item.getFriendIdx()) + "','"
                                        + escapeSql(url) + "','"
                                        + escapeSql(groupIdx) + "')";
                                myglobal.dbAdp.execRawQuery(sqlstr);

                                arrayMessage.add(item);
                            }

                            // Emptying the shared list after the loop keeps the same batch from
                            // being stored and shown twice on the next fetch.
                            myglobal.arrayFriendMsg.clear();

                            adapter.notifyDataSetChanged();

                            scrollMyListViewToBottom();
                        }
                        break;
                    }

                    break;

                // Text send result. The message is already on screen; on "1" it is also stored,
                // "-3" and "-7" close the screen, and other codes leave it shown but unstored.
                case 135:
                    setThread_flag(false);
                    if (state == 1001) {

                    } else if (state == 1002) {

                    } else if (state == 1000) {
                        retVal = myglobal.status_API;
                        myglobal.status_API = "";

                        if (retVal.equals("1")) {
                            adapter.notifyDataSetChanged();

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Stores the sent text as an own (flag "0") text row with empty
                            // second, friend and photo columns.
                            String sqlstr = "INSERT INTO tb_qun_chatting (fd_myIdx,fd_flag,fd_msgContent,fd_msgDate,fd_fileType,fd_second,fd_friendIdx,fd_friendPhoto,fd_groupIdx) "
                                    + "VALUES ('"
                                    + myglobal.user.getActiveCount() + "','"
                                    + "0','"
                                    + escapeSql(sendMessage) + "','"
                                    + sdf.format(new Date()) + "','"
                                    + "0','"
                                    + "','"
                                    + "','"
                                    + "','"
                                    + escapeSql(groupIdx) + "')";
                            myglobal.dbAdp.execRawQuery(sqlstr);


                        } else if (retVal.equals("-3")) {
                            Toast.makeText(mContext, "您不是这群组的成员。", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (retVal.equals("-7")) {
                            Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();

                            intent = new Intent("com.yisheng.otheruser_logined");
                            mContext.sendBroadcast(intent);

                            finish();
                        }
                        break;
                    }

                    break;

                // Picture send result. On "1" the row is stored and the uploading mark is cleared;
                // "-3" and "-7" close the screen; any other code shows a toast and returns,
                // leaving the item marked as uploading.
                case 136:
                    setThread_flag(false);
                    if (state == 1001) {

                    } else if (state == 1002) {

                    } else if (state == 1000) {
                        retVal = myglobal.status_API;
                        myglobal.status_API = "";

                        if (retVal.equals("1")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String sqlstr = "INSERT INTO tb_qun_chatting (fd_myIdx,fd_flag,fd_msgContent,fd_msgDate,fd_fileType,fd_second,fd_friendIdx,fd_friendPhoto,fd_groupIdx) "
                                    + "VALUES ('"
                                    + myglobal.user.getActiveCount() + "','"
                                    + "0','"
                                    + escapeSql(picturePath) + "','"
                                    + sdf.format(new Date()) + "','"
                                    + "2','"
                                    + "','"
                                    + "','"
                                    + "','"
                                    + escapeSql(groupIdx) + "')";
                            myglobal.dbAdp.execRawQuery(sqlstr);
                        } else if (retVal.equals("-3")) {
                            Toast.makeText(mContext, "您不是这群组的成员。", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (retVal.equals("-7")) {
                            Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();

                            intent = new Intent("com.yisheng.otheruser_logined");
                            mContext.sendBroadcast(intent);

                            finish();
                            break;
                        } else {
                            Toast.makeText(mContext, "上传失败！", Toast.LENGTH_SHORT).show();
                            setThread_flag(false);
                            return;
                        }

                        // Ends the uploading state of the picture item appended by
                        // sendChatPicture.
                        uploadingItem.setBeingUpload(false);
                        adapter.notifyDataSetChanged();

                        scrollMyListViewToBottom();
                        break;
                    }

                    break;

                // Voice send result, handled like the picture case but with no uploading mark to
                // clear; on "1" the row stores the local path and voice_length.
                case 137:
                    setThread_flag(false);
                    if (state == 1001) {

                    } else if (state == 1002) {

                    } else if (state == 1000) {
                        retVal = myglobal.status_API;
                        myglobal.status_API = "";

                        if (retVal.equals("1")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String sqlstr = "INSERT INTO tb_qun_chatting (fd_myIdx,fd_flag,fd_msgContent,fd_msgDate,fd_fileType,fd_second,fd_friendIdx,fd_friendPhoto,fd_groupIdx) "
                                    + "VALUES ('"
                                    + myglobal.user.getActiveCount() + "','"
                                    + "0','"
                                    + escapeSql(voicePath) + "','"
                                    + sdf.format(new Date()) + "','"
                                    + "1','"
                                    + escapeSql(voice_length) + "','"
                                    + "','"
                                    + "','"
                                    + escapeSql(groupIdx) + "')";
                            myglobal.dbAdp.execRawQuery(sqlstr);

                        } else if (retVal.equals("-3")) {
                            Toast.makeText(mContext, "您不是这群组的成员。", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (retVal.equals("-7")) {
                            Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();

                            intent = new Intent("com.yisheng.otheruser_logined");
                            mContext.sendBroadcast(intent);

                            finish();
                            break;
                        } else {
                            Toast.makeText(mContext, "上传失败！", Toast.LENGTH_SHORT).show();
                            setThread_flag(false);
                            return;
                        }

                        adapter.notifyDataSetChanged();

                        scrollMyListViewToBottom();
                        break;
                    }

                    break;
            }
        }
    };
}
