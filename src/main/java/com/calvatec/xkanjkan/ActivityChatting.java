/*
 * Runs one chat conversation between the signed-in user and a doctor, either under a service
 * (serviceIdx non-zero) or under an advice thread keyed by the static adviceIdx. History is paged
 * out of a local database ten rows at a time into arrayMessage, which the list adapter renders.
 * Incoming rows from server replies and chat broadcasts are written to the database and then added
 * to the list. Outgoing text, voice and pictures are shown at once, posted to the server, and
 * copied into tmpMsg so the reply handler can store either the server's echo or, on failure, the
 * local copy. The thread flag (getThread_flag/setThread_flag) keeps sends one at a time: a send
 * sets it and the reply handler clears it, while voice capture is driven by touch events and
 * record_handler messages.
 */
package com.calvatec.xkanjkan;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.star.adapter.MyListAdapter;
import com.star.item.ItemMessage;
import com.star.item.ItemServiceIntro;
import com.selrivo.JImageUtil;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.crop.ImageUtil;
import com.selrivo.util.MyEmoticonPallete;
import com.selrivo.util.MyUtil;
import com.selrivo.util.Util;
import com.selrivo.view.InternalStorageContentProvider;
import com.selrivo.view.MyPopView;
import org.selrivo.widget.ChatEditText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Acts as the click listener for the views wired in initWidgets; onClick also handles views
 * carrying a tag as emoticon keys.
 */
public class ActivityChatting extends MyBaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_GALLERY = 0x1;
    private static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    private static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    /**
     * Static string mirror of serviceIdx, set in onCreate; being static it is shared by all
     * instances and keeps its value after the activity ends.
     */
    public static String SERVICEIDX = "";
    /**
     * Static advice-thread id, where zero means not yet known; case 84 of the handler then derives
     * it from doctorIdx. Unlike serviceIdx it is not reset in onDestroy, so it carries over to the
     * next chat screen.
     */
    public static long adviceIdx = 0;
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_AUDIO = 1;
    public static final int MSG_TYPE_PICTURE = 2;
    public static final int MSG_TYPE_RESULT = 4;
    public static final int RAW = 1;
    public static final int MP3 = 2;

    public static final String TEMP_PICTURE_FILE_NAME = "chat_pic";
    public static final String TEMP_PICTURE_FILE_EXT = ".jpg";

    /**
     * Copy of the most recently sent message. The handler reuses its extra (the voice length) when
     * storing the server's echo, and stores the copy itself when the send fails; each send
     * recycles the old copy before replacing it.
     */
    private ItemMessage tmpMsg = new ItemMessage();
    /**
     * Last picture row added by sendChatPicture; its being-uploaded mark is cleared through this
     * reference by setRest and by the success branches of the send replies.
     */
    private ItemMessage uploadingItem = null;

    /**
     * Fixed doctor-side text shown as the only row when an advice thread has no stored history.
     */
    String adviceStr = "您好，很高兴为您服务。请问您有什么需要帮助的吗？";
    /**
     * Fixed doctor-side text shown as the only row when a service thread has no stored history.
     */
    String serviceStr = "您的问题已经收到，医生正在为您解答，请耐心等待回复";

    public String doctorIdx = "";
    public long serviceIdx = 0;

    private MyBroadcastReceiver chatReceiver;
    private ItemServiceIntro itemServiceIntro = new ItemServiceIntro();
    private ArrayList<ItemMessage> arrayMessage = new ArrayList<>();

    private PullToRefreshListView lvList;
    private ListView actualListView;
    private ChatEditText etContent;
    private TextView btnSend;
    private MyPopView morePopWindow;
    private LinearLayout lytRecording = null;
    private ImageView ivMic, ivAmp, ivCancel;
    private TextView tvText;

    private boolean keyboard_mode = true;
    /**
     * Prefixes joined with an id to form the chat key stored with each row: advice id 7 gives
     * "107", service id 7 gives "117".
     */
    String advicesDo = "10";//默认值 健康方案
    String serviceDo = "11";//默认值 问医生
    /**
     * Prefix for the first argument of saveChattingId in the advice-message reply branch.
     */
    String serviceFlag = "serviiceId_";
    String advicesFlag = "advicesId_";
    private MyListAdapter adapter = null;

    /**
     * Pull-to-refresh page counter; 0 is the newest page, which replaces the list instead of
     * extending it.
     */
    private int page_no = 0;
    /**
     * Smallest fd_id loaded so far; each later page fetches only rows below it.
     */
    private long oldestId = 0;
    /**
     * Emoticon codes from the global table; SetBackText matches the last four characters of the
     * input against them.
     */
    private String[] emotAry = null;

    private ImageView chatting_mode_btn;
    private ImageView chatting_attach_btn;
    private LinearLayout chatting_bottom_panel;

    private LinearLayout emot_pan_layout;

    private LinearLayout contentLayout;

    //语音
    private SoundPool sound_pool;
    private MP3Recorder mRecorder;
    private TextView voice_record_bt;

    private final int VIEW_COUNT = 10;

    /**
     * Seven amplitude images indexed by the volume level 0 to 6 computed in displayRecodingStatus.
     */
    private int[] ampResId = new int[]{
            R.drawable.amp1,
            R.drawable.amp2,
            R.drawable.amp3,
            R.drawable.amp4,
            R.drawable.amp5,
            R.drawable.amp6,
            R.drawable.amp7
    };

    /**
     * Volume polling period, in milliseconds, for the recording overlay.
     */
    private final long TIMER_INTERVAL = 150;
    private final long CLOSE_DELAY = 1000;

    /**
     * Message codes for record_handler. The handler also uses the literals 2000 and 2003 for
     * START_RECORD and CLOSE_RECORD, and codes 0 to 6 carry amplitude levels, so these codes must
     * stay outside 0 to 6.
     */
    private final int START_RECORD = 2000;
    public final int DRAW_AMP = 2001;
    private final int CANCEL_RECORD = 2002;
    private final int CLOSE_RECORD = 2003;

    /**
     * True only while a recorder has started. It keeps the 2000 polling loop alive, and is cleared
     * on cancel, close, touch cancel and destroy.
     */
    private boolean isOn = false;

    /**
     * Path of the file being recorded, named with a fresh UUID each time recording starts so
     * earlier voice files are not overwritten.
     */
    private String tempVoiceFileName = "";
    private String VOICEFILE = "voice_record";
    private String VOICEEXT = ".mp3";
    /**
     * Set on finger release: true sends the finished recording, false (released above the button)
     * discards it.
     */
    private boolean bRec = false;

    /**
     * Camera output file, created once and reused for every capture; it lives on external storage
     * when mounted, otherwise in app-private files.
     */
    private File mSrcFile = null;
    private File mDestFile = null;

    private boolean isRec = false;
    private boolean isTouch = false;

    /**
     * Drives the recording overlay on the main thread. Message 2000 samples the volume and
     * reschedules itself every TIMER_INTERVAL while isOn; 0 to 6 swap the amplitude image;
     * CANCEL_RECORD shows the cancel hint and schedules 2003 a second later; 2003 closes the
     * recording.
     */
    private Handler record_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000: {
                    // The loop ends as soon as isOn is false, so nothing is rescheduled after a
                    // cancel or close.
                    if (isOn) {
                        displayRecodingStatus();

                        Message message = Message.obtain();
                        message.what = 2000;
                        record_handler.sendMessageDelayed(message, TIMER_INTERVAL);
                    }
                }
                break;

                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6: {
                    // msg.what is used directly as the array index, which holds because
                    // displayRecodingStatus only produces 0 to 6.
                    ivAmp.setImageResource(ampResId[msg.what]);
                }
                break;

                case CANCEL_RECORD: {
                    changeVoiceHintState(CANCEL_RECORD);

                    Message message = Message.obtain();
                    message.what = 2003;
                    // The cancel hint stays up for one second before the close state hides it;
                    // bRec is false on this path, so the close step discards the file.
                    record_handler.sendMessageDelayed(message, 1000);
                }
                break;

                case 2003: {
                    changeVoiceHintState(2003);
                }
                break;
            }
        }
    };

    /**
     * Set when any activity result comes back with RESULT_OK, so the onResume that follows skips
     * refreshing the history; cleared in onPause and onStop.
     */
    private boolean result = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);

        // A missing extra gives 0, which becomes "0", so the check below catches both a missing
        // and a zero doctor id.
        doctorIdx = String.valueOf(getIntent().getExtras().getLong("doctorIdx", 0));
        serviceIdx = getIntent().getExtras().getLong("serviceIdx", 0);
        myglobal.saveHistory("wenidxChatting", String.valueOf(serviceIdx));

        // finish() only schedules closing; the rest of onCreate still runs with doctor id "0".
        if ("".equals(doctorIdx) || "0".equals(doctorIdx)) {
            finish();
        }

        SERVICEIDX = String.valueOf(serviceIdx);

        // 初始化广播接收器
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.yisheng.tizhi.chatting.receive");
        myIntentFilter.addAction("com.yisheng.tizhi.chatting.finish");
        chatReceiver = new MyBroadcastReceiver();
        // Paired with unregisterReceiver in onDestroy. The receive action adds incoming messages,
        // and the finish action closes the screen.
        registerReceiver(chatReceiver, myIntentFilter);

        // 初始化声音池
        sound_pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

            }
        });
        sound_pool.load(this, R.raw.alrim, 1);

        initWidgets();
        processVoiceRecording();
        etContentTextChange();

        pulltoRefreshEventProcessing();

        //获取监控和健康方案列表
        if (0 != serviceIdx) {
            getChattingListData();
            myglobal.saveHistory("adviceChatting", "");
        } else {
            getChattingListDataForAdvice();
        }

        // The reply (case 15) fills itemServiceIntro and then requests messages newer than the
        // last stored one, so unread messages are fetched only after the doctor's photo and id are
        // known.
        getDoctorInfo();

        createNewSrcFile();
        scrollMyListViewToBottom();

        // Marks the screen alive so the first onResume after creation skips its own refresh, since
        // getDoctorInfo already starts one.
        myglobal.saveHistory("isChattingAlived", "1");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Either a user name or a session id is enough to stay; with neither, the screen closes.
        if (!TextUtils.isEmpty(myglobal.user.getUserName()) || !TextUtils.isEmpty(myglobal.user.getSessionId())) {
            // Skips the refresh when returning with a RESULT_OK activity result, such as a picked
            // or captured picture that onActivityResult has already sent.
            if (!result) {
                String isAlive = myglobal.readHistory("isChattingAlived");
                // The flag is empty only after onPause, onStop or onDestroy, so this branch runs
                // when the user comes back to an existing screen and not on first start.
                if ("".equals(isAlive)) {
                    //聊天返回时，更新聊天记录
                    if (0 != serviceIdx) {
                        // Asks the server for messages newer than the newest stored row, or from
                        // seven days ago if none is stored.
                        String getMessageDate = getMessageDate(MyUtil.getSqlStr("tb_chatting", myglobal.user.getUserIdx(), String.valueOf(itemServiceIntro.getDoctorIdx())));
                        getMessagesWith(String.valueOf(serviceIdx), getMessageDate);
                    } else {
                        String getMessageDate = getMessageDate(MyUtil.getSqlStr("tb_chatting_a", myglobal.user.getUserIdx(), String.valueOf(itemServiceIntro.getDoctorIdx())));
                        getMessagesWithTalk(getMessageDate);
                    }

                    //聊天返回时，取消推送
                    if (itemServiceIntro.getDoctorIdx() == NotifyActionActivity.doctorIdxs) {
                        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancel("想看就看", 21);
                    }
                }
            }

            myglobal.saveHistory("isChattingAlived", "1");
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onStop both reset the return marker and the alive flag, so the next onResume
        // treats the screen as a return.
        result = false;
        myglobal.saveHistory("isChattingAlived", "");
    }

    @Override
    protected void onDestroy() {
        isOn = false;
        result = false;
        // Clears under the same lock the send paths use when adding rows.
        synchronized (arrayMessage) {
            arrayMessage.clear();
        }
        if (adapter != null) {
            adapter.doFinish();
        }
        // Stops an in-progress recording so the recorder does not keep writing after the screen is
        // gone.
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.stop();
            mRecorder = null;
        }
        unregisterReceiver(chatReceiver);
        sound_pool.release();
        serviceIdx = 0;
        myglobal.saveHistory("isChattingAlived", "");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        result = false;
        myglobal.saveHistory("isChattingAlived", "");
    }

    /**
     * Press-and-hold recording on the voice button. Down starts a recording unless a send is in
     * flight; up inside the button finishes and sends; up above its top edge cancels; a system
     * cancel stops without sending.
     */
    private void processVoiceRecording() {
        voice_record_bt = (TextView) findViewById(R.id.voice_record_bt);
        voice_record_bt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouch = true;
                    isRec = true;
                    // Returning false from ACTION_DOWN makes Android stop delivering the rest of
                    // this gesture to the listener, so no up event closes a recording that never
                    // started.
                    if (getThread_flag()) return false;
                    // Holds the send lock for the whole recording. It is released by the handler's
                    // reply after the voice is sent, or by the close step when the recording is
                    // discarded.
                    setThread_flag(true);
                    changeVoiceHintState(START_RECORD);

                    Message message = Message.obtain();
                    message.what = 2000;
                    record_handler.sendMessageDelayed(message, TIMER_INTERVAL);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isTouch = false;
                    isRec = false;

                    Message message = Message.obtain();
                    // Y is relative to the button, so a negative value means the finger was
                    // released above it.
                    if (event.getY() < 0) {
                        message.what = CANCEL_RECORD;
                        bRec = false;
                    } else {
                        message.what = 2003;
                        bRec = true;
                    }
                    record_handler.sendMessage(message);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A system cancel stops the recorder and releases the lock directly; no close
                    // message is posted, so nothing is sent.
                    lytRecording.setVisibility(View.GONE);
                    isOn = false;
                    if (mRecorder != null && mRecorder.isRecording()) {
                        mRecorder.stop();
                    }
                    setThread_flag(false);
                }

                return true;
            }
        });
    }

    /**
     * Applies one overlay state. START_RECORD shows the mic and amplitude, opens a new UUID-named
     * MP3 file and starts recording. CANCEL_RECORD shows the cancel image and stops. Any other
     * state (CLOSE_RECORD) stops, hides the overlay, and one second later either sends the file or
     * only releases the send lock, depending on bRec.
     */
    private void changeVoiceHintState(int state) {
        if (state == START_RECORD) {
            lytRecording.setVisibility(View.VISIBLE);
            ivMic.setVisibility(View.VISIBLE);
            ivAmp.setVisibility(View.VISIBLE);
            ivCancel.setVisibility(View.GONE);
            tvText.setBackgroundColor(Color.TRANSPARENT);
            tempVoiceFileName = MyGlobal.cache_path + "chatting/" + VOICEFILE + UUID.randomUUID().toString() + VOICEEXT;
            mRecorder = new MP3Recorder(new File(tempVoiceFileName));
            try {
                mRecorder.start();
                // isOn is set only after start succeeds, so a failed start never runs the volume
                // loop.
                isOn = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (state == CANCEL_RECORD) {
            isOn = false;
            lytRecording.setVisibility(View.VISIBLE);
            ivMic.setVisibility(View.GONE);
            ivAmp.setVisibility(View.GONE);
            ivCancel.setVisibility(View.VISIBLE);
            tvText.setBackgroundResource(R.drawable.rcd_cancel_bg);
            if (mRecorder != null && mRecorder.isRecording()) {
                mRecorder.stop();
            }
        } else {
            mRecorder.stop();
            isOn = false;
            lytRecording.setVisibility(View.GONE);

            // The send runs one second after the stop; the recorder is checked once more and
            // stopped if still running before the duration is read.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRecorder != null && mRecorder.isRecording()) {
                        mRecorder.stop();
                    }
                    if (bRec) {
                        String voice_length = setMediaDuration(tempVoiceFileName);
                        sendChatVoice(tempVoiceFileName, voice_length);
                    } else {
                        setThread_flag(false);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Maps the recorder's current volume to a level 0 to 6 and posts it after TIMER_INTERVAL. For
     * example, a volume of 1300 is at least 1200 but below 1400, giving level 2 and image amp3;
     * any volume of 2500 or more shows the top image.
     */
    private void displayRecodingStatus() {
        double strength = mRecorder.getRealVolume();

        int what;
        if (strength < 1100)
            what = 0;
        else if (strength < 1200)
            what = 1;
        else if (strength < 1400)
            what = 2;
        else if (strength < 1800)
            what = 3;
        else if (strength < 2200)
            what = 4;
        else if (strength < 2500)
            what = 5;
        else
            what = 6;

        Message message = Message.obtain();
        message.what = what;
        record_handler.sendMessageDelayed(message, TIMER_INTERVAL);
    }

    /**
     * Sends a recorded voice file. It uploads the file under userIdx/UUID.mp3, posts the bucket
     * URL prefix plus that key as a contentType 1 message, and shows a local row that plays from
     * the local path with the length in seconds as its extra.
     */
    private void sendChatVoice(String path, String length) {
        try {
            //upload voice to the oss
            String voice_filename = myglobal.user.getUserIdx() + "/" + UUID.randomUUID().toString() + ".mp3";
            // The message post below is issued right after doUploadFile returns and carries the
            // object key chosen here.
            doUploadFile(BUCKET_CHATBUCKET, voice_filename, path, "CHAT_MC", handler);

            //save voice message to the server
            MyHttpConnection con = new MyHttpConnection();
            RequestParams params = new RequestParams();
            params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
            params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
            params.put("doctorIdx", doctorIdx);
            params.put("message", CHATT_BUCKET_IMG + voice_filename);
            params.put("contentType", String.valueOf(1));
            // Service threads post with code 22 and advice threads with 85, the same values the
            // handler's cases 22 and 85 branch on.
            if (0 != serviceIdx) {
                params.put("serviceIdx", String.valueOf(serviceIdx));
                con.post(this, 22, params, handler);
            } else {
                params.put("adviceIdx", String.valueOf(adviceIdx));
                con.post(this, 85, params, handler);
            }

            ItemMessage item = new ItemMessage();
            item.setDoctorIdx(Long.valueOf(doctorIdx));
            item.setFileType(1);
            item.setFlag(0);
            item.setMsgContent(path);
            item.setExtra(length);
            item.setMsgDate(System.currentTimeMillis());

            //save last local chatting content
            tmpMsg.recycle();
            tmpMsg = ItemMessage.copyData(item);

            //update list view
            synchronized (arrayMessage) {
                arrayMessage.add(item);
            }

            etContent.setText("");
            adapter.notifyDataSetChanged();
            scrollMyListViewToBottom();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the length in whole seconds, rounded up, as text: 1500 ms gives (1500+999)/1000 = 2,
     * 2000 ms gives 2 and 2001 ms gives 3. Any failure, including a file MediaPlayer cannot open,
     * yields an empty string.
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
     * Binds the input area and overlay views. The send button starts hidden because the text field
     * starts empty.
     */
    private void initWidgets() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.hideLayout).setOnClickListener(this);
        etContent = (ChatEditText) findViewById(R.id.etContent);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        etContent.setHandler(handler);
        emotAry = myglobal.emoticons;

        chatting_mode_btn = (ImageView) findViewById(R.id.chatting_mode_btn);
        chatting_mode_btn.setImageResource(R.drawable.chat_voice_btns);
        findViewById(R.id.chatting_mode_btnLayout).setOnClickListener(this);

        chatting_attach_btn = (ImageView) findViewById(R.id.chatting_attach_btn);
        chatting_attach_btn.setOnClickListener(this);

        btnSend = (TextView) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        setSendButtonEnabled(false);

        lytRecording = (LinearLayout) findViewById(R.id.lyt_recording);
        ivMic = (ImageView) findViewById(R.id.ivMic);
        ivAmp = (ImageView) findViewById(R.id.ivAmp);
        ivCancel = (ImageView) findViewById(R.id.ivCancel);
        tvText = (TextView) findViewById(R.id.tvText);

        findViewById(R.id.ivBigPic).setOnClickListener(this);

        chatting_bottom_panel = (LinearLayout) findViewById(R.id.chatting_bottom_panel);

        emot_pan_layout = (LinearLayout) findViewById(R.id.emot_pan_layout);
        findViewById(R.id.btnEmoji).setOnClickListener(this);
        MyEmoticonPallete pal = new MyEmoticonPallete(this, emot_pan_layout, myglobal.emoticons);
        // The emoticon pane is the screen width wide and half the screen width tall.
        pal.setPaneSize(MyGlobal.SCR_WIDTH, MyGlobal.SCR_WIDTH / 2);
        pal.initEmoticon();
    }

    /**
     * Builds the list and its adapter over arrayMessage; this must run before any history load or
     * scroll, because both use adapter and actualListView.
     */
    private void pulltoRefreshEventProcessing() {
        lvList = (PullToRefreshListView) findViewById(R.id.lvList);
        lvList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//键盘隐藏
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        actualListView = lvList.getRefreshableView();
        // Allows scrolling while older pages load.
        lvList.setScrollingWhileRefreshingEnabled(true);

        adapter = new MyListAdapter(this, arrayMessage);
        actualListView.setAdapter(adapter);

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Positions reported by the list are one ahead of arrayMessage indices, so the
                // value is shifted down and range-checked; taps on any other row are ignored.
                int position = pos - 1;
                if (position < arrayMessage.size() && position >= 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

                    keyboard_mode = true;
                    chatting_mode_btn.setImageResource(R.drawable.chat_voice_btns);

                    chatting_bottom_panel.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    voice_record_bt.setVisibility(View.GONE);
                }
            }
        });

        // Each pull loads the next ten older rows above the current ones, then ends the refresh
        // indicator.
        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page_no++;

                if (0 != serviceIdx) {
                    getChattingListData();
                } else {
                    getChattingListDataForAdvice();
                }

                MyUtil.postRefreshComplete(lvList);
            }
        });
    }

    private void etContentTextChange() {
        // Touching the field hides the emoticon panel and scrolls to the newest message; returning
        // false lets the field still handle the touch.
        etContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatting_bottom_panel.setVisibility(View.GONE);
                scrollMyListViewToBottom();
                return false;
            }
        });

        etContent.addTextChangedListener(new TextWatcher() {
            // Keeps the send button visible exactly while the field has text; setSendButtonEnabled
            // hides the voice-mode toggle at the same time.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etContent.getText().length() == 0) setSendButtonEnabled(false);
                else setSendButtonEnabled(true);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        });

        // Any focus change, gained or lost, clears the hint and hides chatting_img.
        etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                etContent.setHint("");
                findViewById(R.id.chatting_img).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads one page of service-thread history: at most ten rows, newest first, each inserted at
     * the front so the list ends oldest to newest. For example, rows 50 down to 41 end up as
     * 41..50 and oldestId becomes 41, so the next page asks for fd_id < 41. Page 0 clears the list
     * first.
     */
    private void getChattingListData() {
        String select = serviceDo + String.valueOf(serviceIdx);
        Cursor cursor;
        String sqlstr;

        // The chat key is serviceDo followed by serviceIdx; oldestId is bound as a parameter only
        // on later pages.
        sqlstr = "select * from tb_chatting where fd_buyIdx='" + select
                + "'" + (page_no > 0 ? " and fd_id < ?" : "") + " order by fd_id DESC limit "
                + String.valueOf(10);

        cursor = this.myglobal.dbAdp.execQuery(sqlstr, page_no > 0 ? new String[] { String.valueOf(oldestId) } : null);
        if (cursor == null || cursor.getCount() == 0) {
            // A null cursor makes close throw, and the empty catch lets both null and empty
            // results fall through to the same branch.
            try {
                cursor.close();
            } catch (Exception e) {
            }

            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }

            // The placeholder is added only when nothing is shown yet, so an empty older page
            // leaves the list untouched.
            if (arrayMessage.size() < 1) {
                ItemMessage itemMessage = new ItemMessage();
                itemMessage.setMsgContent(serviceStr);
                itemMessage.setMsgDate(System.currentTimeMillis());
                // Flag 1 marks the row as coming from the doctor; sent rows use 0.
                itemMessage.setFlag(1);
                // Falls back to the global default picture when the doctor profile is an empty
                // string.
                if (!"".equals(itemServiceIntro.getDoctorProfile())) {
                    itemMessage.setDoctorPhoto(itemServiceIntro.getDoctorProfile());
                } else {
                    itemMessage.setDoctorPhoto(MyGlobal.doctorImg);
                }
                arrayMessage.add(itemMessage);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        if (page_no == 0) {
            arrayMessage.clear();
            scrollMyListViewToBottom();
        }

        while (cursor.moveToNext()) {
            ItemMessage item = new ItemMessage();
            oldestId = cursor.getLong(cursor.getColumnIndex("fd_id"));
            item.setPropertyWithSQL(cursor);
            arrayMessage.add(0, item);
        }
        cursor.close();

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same paging as getChattingListData, but over tb_chatting_a. Rows are selected by the user's
     * and the doctor's ids instead of a chat key, and the placeholder uses the advice text.
     */
    private void  getChattingListDataForAdvice() {
        String s = advicesDo + String.valueOf(adviceIdx);
        Cursor cursor;
        String sqlstr;

        sqlstr = "select * from tb_chatting_a where fd_myIdx = " + myglobal.user.getUserIdx() + " and " + " fd_otherIdx = " + doctorIdx + (page_no > 0 ? " and fd_id < ?" : "") + " order by fd_id DESC limit " + String.valueOf(10);

        cursor = this.myglobal.dbAdp.execQuery(sqlstr, page_no > 0 ? new String[] { String.valueOf(oldestId) } : null);
        if (cursor == null || cursor.getCount() == 0) {

            try {
                cursor.close();
            } catch (Exception e) {
            }

            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }

            if (arrayMessage.size() < 1) {
                ItemMessage itemMessage = new ItemMessage();
                itemMessage.setMsgContent(adviceStr);
                itemMessage.setMsgDate(System.currentTimeMillis());
                itemMessage.setFlag(1);
                if (!"".equals(itemServiceIntro.getDoctorProfile())) {
                    itemMessage.setDoctorPhoto(itemServiceIntro.getDoctorProfile());
                } else {
                    itemMessage.setDoctorPhoto(MyGlobal.doctorImg);
                }
                arrayMessage.add(itemMessage);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        if (page_no == 0) {
            arrayMessage.clear();
            scrollMyListViewToBottom();
        }

        while (cursor.moveToNext()) {
            ItemMessage item = new ItemMessage();
            oldestId = cursor.getLong(cursor.getColumnIndex("fd_id"));
            item.setPropertyWithSQL(cursor);
            arrayMessage.add(0, item);
        }
        cursor.close();

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the camera output file once per activity; the later call from takePicture does
     * nothing once it exists.
     */
    private void createNewSrcFile() {
        if (mSrcFile == null) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mSrcFile = new File(Environment.getExternalStorageDirectory(), "yisheng_temp.jpg");
            } else {
                mSrcFile = new File(getFilesDir(), "yisheng_temp.jpg");
            }
        }
    }

    /**
     * Requests advice-thread messages from this doctor after lastDate; the reply is handled in
     * case 84 of the handler.
     */
    private void getMessagesWithTalk(String data) {
        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
        params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
        params.put("doctorIdx", doctorIdx);
        params.put("lastDate", data);

        con.get(mContext, 84, params, handler);
    }

    /**
     * Requests service-thread messages after lastDate; the reply is handled in case 20 of the
     * handler.
     */
    private void getMessagesWith(String serviceIdx, String data) {//获取和某个医生的聊天信息
        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
        params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
        params.put("serviceIdx", serviceIdx);
        params.put("doctorIdx", doctorIdx);
        params.put("lastDate", data);

        con.get(mContext, 20, params, handler);
    }

    /**
     * The reply is handled in case 15, which also starts the unread-message fetch.
     */
    private void getDoctorInfo() {
        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
        params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
        params.put("doctorIdx", doctorIdx);
        con.get(mContext, 15, params, handler);
    }

    /**
     * Points a received audio or picture item at a new UUID-named file in the chat cache, and
     * starts downloading its remote content there with no completion handler. The item's content
     * is replaced without waiting for the download.
     */
    private void setContent(ItemMessage itemMessage, String flag) {
        String fileName = UUID.randomUUID().toString() + flag;
        String msg_content = MyGlobal.cache_path + "chatting/" + fileName;
        fileDownload(itemMessage.getMsgContent(), msg_content, null);
        itemMessage.setMsgContent(msg_content);
    }

    /**
     * Formats the moment seven days before now in GMT+08:00 with the shared ftDate. Setting DATE
     * below 1 rolls back into the previous month, so the 3rd of a month gives a date late in the
     * month before.
     */
    private String getNullDateTime() {
        Calendar calendar = new GregorianCalendar();
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        calendar.setTime(date);

        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 7);
        // The zone is set on each use because ftDate is shared, so both date helpers format in
        // GMT+08:00.
        ftDate.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return ftDate.format(calendar.getTime());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returned result first closes the camera or album popup.
        if (morePopWindow != null && morePopWindow.isShowing()) {
            morePopWindow.dismisss();
        }

        if (resultCode == RESULT_OK) {
            // Tells the onResume that runs next not to refresh history.
            result = true;
            switch (requestCode) {
                case REQUEST_CODE_GALLERY: {
                    try {
                        // Each picked or captured image is saved under a millisecond-stamped name
                        // in the chat cache before it is sent.
                        String fileName = System.currentTimeMillis() + ".png";
                        createNewPictureDestFile(fileName);

                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        ImageUtil.copyToFile(inputStream, MyGlobal.cache_path + "chatting/" + fileName);

                        // The send lock is set here because sendChatPicture does not set it; the
                        // upload reply clears it.
                        setThread_flag(true);
                        sendChatPicture(MyGlobal.cache_path + "chatting/" + fileName);
                    } catch (Exception e) {
                        Log.e("chatting_take gallery ", "Error");
                    }
                }
                break;

                case REQUEST_CODE_TAKE_PICTURE: {
                    try {
                        String fileName = System.currentTimeMillis() + ".png";
                        createNewPictureDestFile(fileName);

                        // When the camera wrote the file, it is rotated upright and saved;
                        // otherwise the source path is copied as is.
                        if (new File(mSrcFile.getPath()).exists()) {
                            Bitmap mBitmap = JImageUtil.rotateBitmap(mSrcFile.getPath());
                            Util.saveBitmap2file(mBitmap, MyGlobal.cache_path + "chatting/" + fileName);
                        } else {
                            Util.copy(mSrcFile.getPath(), MyGlobal.cache_path + "chatting/" + fileName);
                        }

                        setThread_flag(true);
                        sendChatPicture(MyGlobal.cache_path + "chatting/" + fileName);
                    } catch (Exception e) {
                        Log.e("chatting_take pic ", "Error");
                    }
                }
                break;

                case REQUEST_CODE_CROP_IMAGE: {
                    // A crop result without an image-path extra is ignored.
                    String path = data.getStringExtra("image-path");
                    if (path == null) {
                        return;
                    }
                    setThread_flag(true);
                    sendChatPicture(path);
                }
                break;
            }
        }
    }

    private void createNewPictureDestFile(String filePath) {
        mDestFile = new File(MyGlobal.cache_path + "temp", filePath);
    }

    /**
     * Asks a camera app to write into mSrcFile, as a file URI when external storage is mounted and
     * otherwise as the app's content provider URI. If no camera app exists, the request is
     * silently dropped.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri;
            createNewSrcFile();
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
            //No Activity found to handle Intent
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSend: {
                // Text sends are refused while another send or upload holds the lock; the handler
                // releases it on the next reply.
                if (!getThread_flag()) {
                    setThread_flag(true);
                    sendChatMessage(etContent.getText().toString().trim());
                } else {
                    return;
                }
            }
            break;

            case R.id.ivBigPic: {
                ((MyBaseActivity) mContext).imageLoader.displayImage("", (ImageView) findViewById(R.id.ivBigPic), ((MyBaseActivity) mContext).optionsNone1);
                findViewById(R.id.ivBigPic).setVisibility(View.GONE);
            }
            break;

            case R.id.btnBack: {
                finish();
            }
            break;

            case R.id.btnEmoji: {
                // Emoji opens the bottom panel in keyboard mode with the soft keyboard hidden, so
                // the two are never shown together.
                keyboard_mode = true;
                chatting_mode_btn.setImageResource(R.drawable.chat_voice_btns);

                contentLayout.setVisibility(View.VISIBLE);
                voice_record_bt.setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

                chatting_bottom_panel.setVisibility(View.VISIBLE);
                scrollMyListViewToBottom();
            }
            break;

            case R.id.chatting_attach_btn: {
                // Attachment is blocked while a send is in flight; otherwise it opens the picker
                // popup and resets the input to keyboard mode with the panel closed.
                if (!getThread_flag()) {
                    getPhotoFromCameraOrAlbum();

                    keyboard_mode = true;
                    chatting_mode_btn.setImageResource(R.drawable.chat_voice_btns);

                    contentLayout.setVisibility(View.VISIBLE);
                    voice_record_bt.setVisibility(View.GONE);

                    chatting_bottom_panel.setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                } else {
                    return;
                }
            }
            break;

            case R.id.chatting_mode_btnLayout: {
                // Switches between voice mode, where the hold-to-talk button replaces the text
                // field, and keyboard mode. When returning to the keyboard, send or attach is
                // shown depending on whether the field holds non-blank text.
                if (keyboard_mode) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                    keyboard_mode = false;
                    chatting_mode_btn.setImageResource(R.drawable.selector_chat_text);

                    chatting_bottom_panel.setVisibility(View.GONE);

                    btnSend.setVisibility(View.GONE);

                    contentLayout.setVisibility(View.GONE);
                    voice_record_bt.setVisibility(View.VISIBLE);
                    chatting_attach_btn.setVisibility(View.VISIBLE);
                } else {
                    keyboard_mode = true;
                    chatting_mode_btn.setImageResource(R.drawable.chat_voice_btns);

                    contentLayout.setVisibility(View.VISIBLE);
                    voice_record_bt.setVisibility(View.GONE);

                    String sss = etContent.getText().toString().trim();
                    if (sss.equals("")) {
                        btnSend.setVisibility(View.GONE);
                        chatting_attach_btn.setVisibility(View.VISIBLE);
                    } else {
                        btnSend.setVisibility(View.VISIBLE);
                        chatting_attach_btn.setVisibility(View.GONE);
                    }
                }
            }
            break;

            case R.id.pictLayout:
                openGallery();
                break;

            case R.id.camrLayout: {
                takePicture();
            }
            break;

            default:
                break;
        }

        if (v.getTag() != null) {
            String sss = v.getTag().toString();
            String sourceText = etContent.getText().toString();
            SpannableStringBuilder sb;
            // "emdt" acts as backspace: SetBackText removes one emoticon or one character, and the
            // remainder is re-rendered with emoticon images. Nothing happens on an empty field.
            if (sss.equals("emdt")) {
                if (sourceText.length() > 0) {
                    sss = SetBackText(sourceText);
                    sb = myglobal.GetSendText(mContext, sss);
                    etContent.setText(sb);
                    etContent.setSelection(sb.length());
                }
            } else {
                // The cursor goes after the appended text, at the length before appending plus the
                // appended span's length.
                sb = myglobal.GetSendText(mContext, sss);
                etContent.append(sb);
                etContent.setSelection(sourceText.length() + sb.length());
            }
        }
    }

    /**
     * Removes the last emoticon code if the text ends in one of the four-character codes in
     * emotAry, otherwise the last character. For example, "ab" followed by a four-character code
     * gives "ab", and "abc" gives "ab". Callers must pass non-empty text.
     */
    private String SetBackText(String text) {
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
        if (!flg) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /******* 消息发送 图片发送*********/

    private void sendChatMessage(String message) {
        // Posts a text message (contentType 0) to the thread's endpoint and shows it at once as a
        // sent row. The lock set by onClick stays until the handler sees the reply.
        try {
            MyHttpConnection con = new MyHttpConnection();
            RequestParams params = new RequestParams();
            params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
            params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
            params.put("doctorIdx", doctorIdx);
            params.put("message", message);
            params.put("contentType", String.valueOf(0));
            if (0 != serviceIdx) {
                params.put("serviceIdx", String.valueOf(serviceIdx));
                con.post(this, 22, params, handler);
            } else {
                params.put("adviceIdx", String.valueOf(adviceIdx));
                con.post(this, 85, params, handler);
            }

            ItemMessage item = new ItemMessage();
            // The doctor id here comes from the loaded doctor details, while voice and picture
            // rows use the id passed in the intent.
            item.setDoctorIdx(Long.valueOf(itemServiceIntro.getDoctorIdx()));
            item.setFileType(0);
            item.setFlag(0);
            item.setMsgContent(message);
            item.setExtra("");
            item.setMsgDate(System.currentTimeMillis());

            //save last local chatting content
            tmpMsg.recycle();
            tmpMsg = ItemMessage.copyData(item);

            //update list view
            synchronized (arrayMessage) {
                arrayMessage.add(item);
            }

            etContent.setText("");
            adapter.notifyDataSetChanged();
            scrollMyListViewToBottom();
        } catch (Exception e) {
            Log.e("sendChatting", "error");
        }
    }

    /**
     * Compresses the image in place, starts its upload under userIdx/UUID.png, and shows it as an
     * uploading row. The chat message itself is posted later by sendChattingContent, from case
     * 1111 of the handler, with the uploaded object key.
     */
    private void sendChatPicture(String path) {
        try {
            Util.compressImage(new File(path), 100, 2);
        } catch (OutOfMemoryError e) {
            Log.e("OutOfMemoryError", "Error");
        }
        try {
            //upload picture to the oss
            String aliyun_path = myglobal.user.getUserIdx() + "/" + UUID.randomUUID().toString() + ".png";
            doUploadFile(BUCKET_CHATBUCKET, aliyun_path, path, "CHAT_PIC", handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ItemMessage item = new ItemMessage();
        item.setDoctorIdx(Long.valueOf(doctorIdx));
        item.setFileType(2);
        item.setFlag(0);
        item.setMsgContent(path);
        item.setExtra("");
        item.setMsgDate(System.currentTimeMillis());
        // Marks the row as uploading until setRest or a send reply clears it through
        // uploadingItem.
        item.setBeingUpload(true);
        uploadingItem = item;

        //save last local chatting content
        tmpMsg.recycle();
        tmpMsg = ItemMessage.copyData(item);

        //update list view
        synchronized (arrayMessage) {
            arrayMessage.add(item);
        }

        adapter.notifyDataSetChanged();
        scrollMyListViewToBottom();
    }

    /**
     * Posts an uploaded picture as a contentType 2 message whose text is the bucket URL prefix
     * plus the object key; called from case 1111 of the handler.
     */
    public void sendChattingContent(String filename) {
        MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
        params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
        params.put("doctorIdx", doctorIdx);
        params.put("message", CHATT_BUCKET_IMG + filename);
        params.put("contentType", String.valueOf(2));
        if (0 != serviceIdx) {
            params.put("serviceIdx", String.valueOf(serviceIdx));
            con.post(this, 22, params, handler);
        } else {
            params.put("adviceIdx", String.valueOf(adviceIdx));
            con.post(this, 85, params, handler);
        }
    }

    /**
     * Dims the window to 70% while the camera and album popup is open, and restores full opacity
     * when it is dismissed. A second tap while the popup is showing does nothing.
     */
    private void getPhotoFromCameraOrAlbum() {
        removeFoucus();

        if (morePopWindow == null || !morePopWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            morePopWindow = new MyPopView(this, false, R.layout.down_pop, handler, null);
            morePopWindow.showPopupWindow(findViewById(R.id.btnSend), "", "", Gravity.BOTTOM);
            morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
        }
    }

    /**
     * Scrolls after 400 ms so the list has laid out rows added just before; selecting
     * adapter.getCount() moves to the end of the list.
     */
    private void scrollMyListViewToBottom() {
        actualListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                actualListView.setSelection(adapter.getCount());
            }
        }, 400);
    }

    private void removeFoucus() {
        etContent.clearFocus();
    }

    /**
     * The send button and the voice-mode toggle are shown alternately, never together.
     */
    private void setSendButtonEnabled(boolean enabled) {
        if (enabled) {
            btnSend.setVisibility(View.VISIBLE);
            chatting_mode_btn.setVisibility(View.GONE);
            findViewById(R.id.chatting_mode_btnLayout).setVisibility(View.GONE);
        } else {
            btnSend.setVisibility(View.GONE);
            chatting_mode_btn.setVisibility(View.VISIBLE);
            findViewById(R.id.chatting_mode_btnLayout).setVisibility(View.VISIBLE);
        }
    }

    // Returns the date of the latest stored message, or a date seven days back when none is stored
    private String getMessageDate(String sql) {
        // The list is filled by inserting at the front, so its last element is the cursor's first
        // row, and only that row's date is used.
        Cursor cursor = myglobal.dbAdp.execQuery(sql);
        String data;
        if (cursor != null && cursor.getCount() != 0) {
            ArrayList<ItemMessage> arrayMessages = new ArrayList<>();
            while (cursor.moveToNext()) {
                ItemMessage item = new ItemMessage();
                item.setPropertyWithSQL(cursor);
                arrayMessages.add(0, item);
            }
            cursor.close();
            ftDate.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            data = ftDate.format(Long.valueOf(arrayMessages.get(arrayMessages.size() - 1).getMsgDate()));
        } else {
            if (cursor != null) cursor.close();
            data = getNullDateTime();
        }
        return data;
    }

    /**
     * Handles the chat broadcasts registered in onCreate: a received message is stored and shown,
     * and a finish broadcast closes the screen with a toast.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            if (intent.getAction().equals("com.yisheng.tizhi.chatting.receive")) {
                // This local serviceIdx comes from the broadcast and shadows the field, so the
                // branch and table key below follow the sender's value, not this screen's.
                long serviceIdx = intent.getLongExtra("serviceIdx", 0);
                ItemMessage itemMessage = (ItemMessage) intent.getExtras().get("data");
                String sqlstr;
                // Incoming rows get flag 1 and this doctor's photo; audio and picture rows are
                // switched to a local cache file that is being downloaded.
                itemMessage.setFlag(1);
                itemMessage.setDoctorPhoto(itemServiceIntro.getDoctorProfile());
                if (itemMessage.getFileType() == MSG_TYPE_AUDIO) {
                    setContent(itemMessage, ".mp3");
                } else if (itemMessage.getFileType() == MSG_TYPE_PICTURE) {
                    setContent(itemMessage, ".png");
                }

                if (0 == serviceIdx) {
                    sqlstr = itemMessage.getInsertItemSQLForAdvice(advicesDo + String.valueOf(adviceIdx));
                } else {
                    sqlstr = itemMessage.getInsertItemSQL(serviceDo + String.valueOf(serviceIdx));
                }
                // A failed insert is only logged; the message is still shown.
                try {
                    myglobal.dbAdp.execRawQuery(sqlstr);
                } catch (Exception e) {
                    Log.e("save_chatting", "Error");
                }
                arrayMessage.add(itemMessage);

                adapter.notifyDataSetChanged();

                scrollMyListViewToBottom();

                Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // Starts at once, vibrates 200 ms, pauses 300 ms, then vibrates 500 ms; -1 plays
                // the pattern once.
                long[] vibrate = {0, 200, 300, 500};
                vibe.vibrate(vibrate, -1);
            } else if (intent.getAction().equals("com.yisheng.tizhi.chatting.finish")) {
                Toa("当前问诊结束", Toast.LENGTH_LONG);
                finish();
            }
        }
    }

    /**
     * Clears the uploading mark on the last picture, and refreshes and scrolls the list when the
     * last row is text, audio or picture. Other types, such as MSG_TYPE_RESULT, get no refresh
     * here.
     */
    private void setRest() {
        try {
            if (uploadingItem != null) {
                uploadingItem.setBeingUpload(false);
            }
            if (arrayMessage.get(arrayMessage.size() - 1).getFileType() == MSG_TYPE_PICTURE) {
                adapter.notifyDataSetChanged();
                scrollMyListViewToBottom();
            }

            if (arrayMessage.get(arrayMessage.size() - 1).getFileType() == MSG_TYPE_AUDIO) {
                adapter.notifyDataSetChanged();
                scrollMyListViewToBottom();
            }

            if (arrayMessage.get(arrayMessage.size() - 1).getFileType() == MSG_TYPE_TEXT) {
                adapter.notifyDataSetChanged();
                scrollMyListViewToBottom();
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("ArrayIndexOutOfBoundsException", "img Error");
        }
    }

    /**
     * Shows the doctor's name as the title once doctor details arrive.
     */
    private void initDoctorInfo() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(itemServiceIntro.getDoctorName());
        tvTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        }

        // Events go to the window first, and reach onTouchEvent only when nothing in the window
        // consumed them.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    /**
     * Receives server and upload replies as bundles carrying type, state, content and objectKey.
     * State 1000 is the branch each case treats as success; other states show an error toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String content = msg.getData().getString("content");
            String objectKey = msg.getData().getString("objectKey");
            // Every reply releases the send lock before dispatch, whatever its type, so any single
            // reply re-enables sending.
            setThread_flag(false);
            switch (type) {
                case 20: // unread service messages
                    setThread_flag(false);
                    if (state == 1000) {
                        if ("getNotReadRecord".equals(content)) {
                            // Stores and shows each unread service message collected in the global
                            // list; an item is shown only if its insert succeeded. The global list
                            // is cleared afterwards so the same messages are not stored twice.
                            for (int i = 0; i < myglobal.arrayMessageItem.size(); i++) {
                                ItemMessage item = myglobal.arrayMessageItem.get(i);
                                item.setDoctorPhoto(itemServiceIntro.getDoctorProfile());
                                if (item.getFileType() == MSG_TYPE_AUDIO) {
                                    setContent(item, ".mp3");
                                } else if (item.getFileType() == MSG_TYPE_PICTURE) {
                                    setContent(item, ".png");
                                }
                                item.setFlag(1);
                                String sqlstr = item.getInsertItemSQL(serviceDo + String.valueOf(serviceIdx));
                                myglobal.saveChattingId("", "");
                                try {
                                    myglobal.dbAdp.execRawQuery(sqlstr);
                                    arrayMessage.add(item);
                                } catch (Exception e) {
                                }
                            }
                            myglobal.arrayMessageItem.clear();
                            adapter.notifyDataSetChanged();
                            scrollMyListViewToBottom();
                        }
                    } else {
                        Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
                    }
                    break;
                case 15: // doctor detail
                    if (state == 1000) {
                        if ("getDoctorDetail".equals(content)) {
                            itemServiceIntro.recycle();
                            // Copies the global doctor details, then recycles the global copy so
                            // the next request starts empty.
                            itemServiceIntro.copyData(myglobal.itemServiceIntro);
                            initDoctorInfo();
                            myglobal.itemServiceIntro.recycle();
                        }
                    } else {
                        Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
                    }
                    // Runs on success and failure alike, so unread messages are still requested
                    // when doctor details fail.
                    String sql;
                    if (0 != serviceIdx) {
                        sql = getMessageDate(MyUtil.getSqlStr("tb_chatting", myglobal.user.getUserIdx(), String.valueOf(itemServiceIntro.getDoctorIdx())));
                        getMessagesWith(String.valueOf(serviceIdx), sql);
                    } else {
                        sql = getMessageDate(MyUtil.getSqlStr("tb_chatting_a", myglobal.user.getUserIdx(), String.valueOf(itemServiceIntro.getDoctorIdx())));
                        getMessagesWithTalk(sql);
                    }
                    break;

                case 22: // service message sent
                    if (state == 1000) {
                        if (uploadingItem != null) {
                            uploadingItem.setBeingUpload(false);
                        }
                        if (!"".equals(myglobal.symptom)) {
                            myglobal.symptom = "";
                        }
                        if (!"".equals(MyGlobal.chattingErrorMsg)) {
                            Toa(MyGlobal.chattingErrorMsg, Toast.LENGTH_LONG);
                        }
                        try {
                            // On success, the server's echo of the sent message is stored with
                            // tmpMsg's extra carried over, so voice rows keep their length.
                            ItemMessage item = ItemMessage.copyData(myglobal.sendBackMessage);
                            item.setExtra(tmpMsg.getExtra());
                            String sqlstr = item.getInsertItemSQL(serviceDo + String.valueOf(serviceIdx));
                            myglobal.dbAdp.execRawQuery(sqlstr);
                        } catch (Exception e) {
                            Log.e("save_chatting", "Error");
                        }
                    } else {
                        //返回错误处理
                        try {
                            // On failure, the local copy is stored instead, so the sent message is
                            // still in the history after a reload.
                            String sqlstr = tmpMsg.getInsertItemSQL(serviceDo + String.valueOf(serviceIdx));
                            myglobal.dbAdp.execRawQuery(sqlstr);
                        } catch (Exception e) {
                            Log.e("save_chatting", "Error");
                        }

                        setRest();
                        Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
                    }
                    break;

                case 84: // unread advice messages
                    if (state == 1000) {
                        if ("getNotReadAdviceRecord".equals(content)) {
                            // Long.decode reads the decimal doctor id, so "25" gives 25; this
                            // becomes the advice id when none is set.
                            if (0 == adviceIdx) {
                                adviceIdx = Long.decode(doctorIdx);
                            }
                            myglobal.saveHistory("adviceChatting", String.valueOf(adviceIdx));
                            myglobal.saveHistory("wenidxChatting", "");
                            // Same storage loop as case 20, but into the advice table under the
                            // advice key; each item also records the chat ids through
                            // saveChattingId.
                            for (int i = 0; i < myglobal.arrayMessageNotItem.size(); i++) {
                                ItemMessage item = myglobal.arrayMessageNotItem.get(i);
                                item.setDoctorPhoto(itemServiceIntro.getDoctorProfile());
                                if (item.getFileType() == MSG_TYPE_AUDIO) {
                                    setContent(item, ".mp3");
                                } else if (item.getFileType() == MSG_TYPE_PICTURE) {
                                    setContent(item, ".png");
                                }
                                item.setFlag(1);
                                String sqlstr = item.getInsertItemSQLForAdvice(advicesDo + String.valueOf(adviceIdx));
                                myglobal.saveChattingId(serviceFlag + itemServiceIntro.getDoctorIdx(),
                                        advicesDo + String.valueOf(adviceIdx));
                                try {
                                    myglobal.dbAdp.execRawQuery(sqlstr);
                                    arrayMessage.add(item);
                                } catch (Exception e) {
                                }
                            }
                            myglobal.arrayMessageNotItem.clear();
                            adapter.notifyDataSetChanged();
                            scrollMyListViewToBottom();
                        }
                    } else {
                        Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
                    }
                    break;

                case 85: // advice message sent
                    if (state == 1000) {
                        try {
                            if (uploadingItem != null) {
                                uploadingItem.setBeingUpload(false);
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Log.e("ArrayIndexOutOfBoundsException", "chatting");
                        }
                        if ("adviceSendMessage".equals(content)) {
                            if (!"".equals(MyGlobal.chattingErrorMsg)) {
                                Toa(MyGlobal.chattingErrorMsg, Toast.LENGTH_LONG);
                            }
                            try {
                                // Advice rows are stored only once adviceIdx is known; while it is
                                // 0, the echo is not stored locally.
                                if (0 != adviceIdx) {
                                    ItemMessage item = ItemMessage.copyData(myglobal.sendBackMessage);
                                    item.setExtra(tmpMsg.getExtra());
                                    String sqlstr = item.getInsertItemSQLForAdvice(advicesDo + String.valueOf(adviceIdx));
                                    myglobal.dbAdp.execRawQuery(sqlstr);
                                }
                            } catch (Exception e) {
                                Log.e("save_chatting_data", "Error");
                            }
                        }
                    } else {
                        //返回错误处理
                        if (0 != adviceIdx) {
                            String sqlstr = tmpMsg.getInsertItemSQLForAdvice(advicesDo + String.valueOf(adviceIdx));
                            myglobal.dbAdp.execRawQuery(sqlstr);
                        }

                        setRest();
                        Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
                    }
                    break;

                // Refreshes the rows, then posts the objectKey from the bundle as a picture
                // message.
                case 1111:
                    setRest();
                    sendChattingContent(objectKey);
                    break;

                // Refreshes the rows without posting anything.
                case 1112:
                    setRest();
                    break;
            }
        }
    };
}
