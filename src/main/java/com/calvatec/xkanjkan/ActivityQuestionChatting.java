/*
 * Runs one chat screen where the user sends text, emoticons, photos and hold-to-talk voice clips,
 * and reads them in a pull-to-refresh list backed by a local table. History loads from that table
 * ten rows at a time, newest first. New messages are fetched by posting request type 44 at
 * start-up and whenever the receive broadcast arrives. Every HTTP reply, types 44 to 47, comes
 * back to the shared handler, which updates arrayMessage, refreshes the adapter and stores items
 * in the database. A busy flag from getThread_flag/setThread_flag is set before a send or a
 * recording starts and cleared when a reply or a discarded recording ends it; send, attach and
 * record return early while it is set. Recording runs as a message loop on record_handler.
 */
package com.calvatec.xkanjkan;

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
import com.loopj.android.http.RequestParams;
import com.star.adapter.MyListAdapter2;
import com.star.item.ActionItem;
import com.star.item.ItemMessage;
import com.selrivo.JImageUtil;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;
import com.selrivo.util.Util;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;

import com.selrivo.crop.ImageUtil;
import com.selrivo.view.InternalStorageContentProvider;
import org.selrivo.emo.MyEmoticonPallete;
import org.selrivo.voice.RecMicToMp3;
import org.selrivo.widget.ChatEditText;

public class ActivityQuestionChatting extends MyBaseActivity implements View.OnClickListener {

	
	/**
	 * Copy of the most recently sent item. Each send method replaces it, and the type 45, 46 and
	 * 47 replies insert it into the local table when the server answers "1", so it must always
	 * hold the item whose reply is pending.
	 */
	ItemMessage tmpMsg = new ItemMessage();
	/**
	 * Image item still marked as uploading; a successful type 46 reply clears its mark.
	 */
	ItemMessage uploadingMsg = null;
	
	
	Button btnSend;
	
	PullToRefreshListView lvList;
	ListView actualListView;
	MyListAdapter2 adapter = null;
	ChatEditText etContent;
	
	ImageView chatting_mode_btn, chatting_attach_btn;
	/**
	 * True while the text box is shown; false while the hold-to-talk button replaces it.
	 */
	boolean keyboard_mode = true;
    Button voice_record_bt;
    LinearLayout chatting_bottom_panel, emot_pan_layout;
    /**
     * Emoticon codes from myglobal; SetBackText compares the last four characters of the input
     * against these entries to delete an emoticon as one unit.
     */
    String[] emotAry = null;

    ImageView ivMic, ivAmp, ivCancel;
    TextView tvText;
    
    private RecMicToMp3 mRecMicToMp3 = null; //录音
    
    LinearLayout lytRecording = null;
    
    /**
     * Delay in ms before the first amplitude poll, between polls, and before each level image
     * update.
     */
    public final long TIMER_INTERVAL = 150;
	/**
	 * Time in ms the cancel hint stays visible before CLOSE_RECORD hides it.
	 */
	public final long CLOSE_DELAY = 1000;
	  
	/**
	 * record_handler also receives amplitude levels 0 to 6 as message codes, so these codes must
	 * stay outside that range.
	 */
	public final int START_RECORD = 2000;
	public final int DRAW_AMP = 2001;
	public final int CANCEL_RECORD = 2002;
	public final int CLOSE_RECORD = 2003;
	
	/**
	 * Seven images indexed by the level 0 to 6 that displayRecodingStatus computes.
	 */
	int[] ampResId={ R.drawable.amp1, R.drawable.amp2, R.drawable.amp3, R.drawable.amp4, R.drawable.amp5, R.drawable.amp6, R.drawable.amp7};
  
    Timer timer;
    /**
     * True only while a recording is active. The START_RECORD poll reschedules itself only while
     * this is set, and ACTION_UP is ignored when it is clear.
     */
    private boolean isOn = false; 
	  
	/**
	 * Parts of the voice file name. START_RECORD joins them as cache_path + "chatting/" +
	 * "voice_record" + current millis + ".mp3", so each recording gets a new file.
	 */
	String VOICEFILE = "voice_record";
	String tempVoiceFileName = "";
	String VOICEEXT = ".mp3";
	
	public static final String TEMP_PICTURE_FILE_NAME = "chat_pic";
    public static final String TEMP_PICTURE_FILE_EXT = ".jpg";
    
    /**
     * Request codes for the camera, gallery and crop results; the action sheet uses 421 instead.
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    
    /**
     * Camera output target, created once by createNewSrcFile and read back in the camera result.
     */
    private File mSrcFile = null;
    private File mDestFile = null;
    
	/**
	 * Set when the record button is released. True means the clip is kept and uploaded when the
	 * recorder closes; false means it is dropped and the busy flag is cleared.
	 */
	private boolean bRec = false;
	/**
	 * Paging state. Page 0 loads the newest rows; each pull increments page_no and loads rows with
	 * fd_id below oldestId, the smallest id read so far.
	 */
	int page_no = 0;
	long oldestId = 0;
	final int VIEW_COUNT = 10;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	MyBroadcastReceiver chatReceiver;
	
	/**
	 * Stores "1" under the alive key while the screen is in the foreground; onPause, onStop and
	 * onDestroy reset it to an empty string.
	 */
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	myglobal.saveHistory("isQuestionChattingAlived", "1");
    	
    }
	
	@Override
    protected void onPause() {
    	super.onPause();
    	
    	myglobal.saveHistory("isQuestionChattingAlived", "");
    	
    }
    
    /**
     * Order matters here. initWidgets must run before the touch and text listeners are attached.
     * pulltoRefreshEventProcessing creates actualListView and the adapter, which
     * scrollMyListViewToBottom and getChattingListData both use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chatting);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        initWidgets();
        
	    processVoiceRecording();
	    
	    etContentTextChange();
        
        pulltoRefreshEventProcessing();
        
        createNewSrcFile();
        
        scrollMyListViewToBottom();
        
        // The receive action triggers a fetch and a vibration; the finish action closes the
        // screen.
        IntentFilter myIntentFilter = new IntentFilter();
    	myIntentFilter.addAction("com.yisheng.wenda.chatting.receive");
    	myIntentFilter.addAction("com.yisheng.wenda.chatting.finish");
    	
    	chatReceiver = new MyBroadcastReceiver();
    	registerReceiver(chatReceiver, myIntentFilter);
    	
    	//声音
    	sound_pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    	sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				
			}
    	});
    	sound_pool.load(this, R.raw.alrim, 1);
        
    	// Configures the object-storage bucket with private access before any upload can run.
    	sampleBucket = new OSSBucket("chattingbucket");
		sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
		sampleBucket.setBucketACL(AccessControlList.PRIVATE);
    	
    	// Local history is shown first, then the server is asked for new messages.
    	getChattingListData();
    	
    	getMessagesWith();
    	
    }
    
    private SoundPool  sound_pool;
    
    /**
     * Builds a query for the current user's rows, newest first, limited to VIEW_COUNT. After page
     * 0 it adds an fd_id bound. Rows are read in descending order and each is inserted at index 0,
     * so the list ends oldest to newest. For example, rows 50, 49, 48 become [48, 49, 50]. A later
     * page with 47 and 46 is placed above them as [46, 47, 48, 49, 50].
     */
    private void getChattingListData(){
    	String sqlstr = "select * from tb_wenda_chatting where fd_myIdx='" + String.valueOf(myglobal.user.getActiveCount()) + "'" + (page_no > 0 ? " and fd_id < ?" : "") + " order by fd_id DESC limit " + String.valueOf(VIEW_COUNT); 
        Cursor cursor = myglobal.dbAdp.execQuery(sqlstr, page_no > 0 ? new String[] { String.valueOf(oldestId) } : null);
        // An empty result leaves the list unchanged and only refreshes the adapter, even though
        // page_no has already been increased.
        if(cursor==null || cursor.getCount()==0){
        	try {
        		cursor.close();
			} catch (Exception e2) {
			}
        	if(adapter != null) 
            	adapter.notifyDataSetChanged();
        } else{
        	// Only the first page replaces the list; later pages are added to what is already
        	// loaded.
        	if(page_no == 0){
        		arrayMessage.clear();
            	scrollMyListViewToBottom();
        	}
        	
        	while (cursor.moveToNext()) {
        		ItemMessage item = new  ItemMessage(); 
        		
    			// Because rows arrive in descending order, the last row read has the smallest id;
    			// with 50 down to 41, oldestId ends at 41 and the next page asks for fd_id < 41.
    			oldestId = cursor.getLong(cursor.getColumnIndex("fd_id"));
    			item.setPropertyWithSQL(cursor);
    			arrayMessage.add(0, item);
    		}
            cursor.close();
            if(adapter != null) 
            	adapter.notifyDataSetChanged();
        }
        
    }
    
    /**
     * Posts request type 44 with the user index and the stored install id; the reply is handled by
     * case 44 of handler. Exceptions here are swallowed, so a failed post leaves the list as it
     * is.
     */
    private void getMessagesWith() {
    	try {
			MyHttpConnection con = new MyHttpConnection();
	        RequestParams params = new RequestParams();
	        params.put("userIdx", myglobal.user.getUserIdx());
	        String getuiCID = myglobal.readHistory("getuiCID");
	        params.put("installId", getuiCID);
	      
	        con.post(mContext, 44, params, handler);
        } catch (Exception e) { 
        	
		}
	}

	/**
	 * The send button and the mode button share one slot in the layout; exactly one of them is
	 * visible.
	 */
	private void setSendButtonEnabled(boolean en){
    	if(en){
    		btnSend.setVisibility(View.VISIBLE);
    		chatting_mode_btn.setVisibility(View.GONE);
    	} else{
    		btnSend.setVisibility(View.GONE);
    		chatting_mode_btn.setVisibility(View.VISIBLE);
    	}
    }
	
	/**
	 * Handles START_RECORD, CANCEL_RECORD and every other state, which acts as close. Start shows
	 * the microphone overlay and starts a new recorder. Cancel shows the cancel hint and stops at
	 * once. Close hides the overlay and finishes one second later.
	 */
	private void changeVoiceHintState(int state) {
        	
		if(state == START_RECORD) {
			lytRecording.setVisibility(View.VISIBLE);
        	ivMic.setVisibility(View.VISIBLE);
        	ivAmp.setVisibility(View.VISIBLE);
        	ivCancel.setVisibility(View.GONE);
        	tvText.setBackgroundResource(0);
        	
        	tempVoiceFileName = MyGlobal.cache_path + "chatting/" + VOICEFILE + String.format("%d", System.currentTimeMillis()) + VOICEEXT;
            mRecMicToMp3 = new RecMicToMp3(tempVoiceFileName, 8000);
            mRecMicToMp3.setHandle(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // recorder failures
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:{
                            // For recorder failure codes 2 to 8, bRec is cleared before
                            // CLOSE_RECORD is sent, so the close path discards the clip and
                            // releases the busy flag instead of uploading.
                            Toast.makeText(mContext, "不能录音！", Toast.LENGTH_SHORT).show();
                            bRec = false;
                            Message message = Message.obtain();
                	        message.what = CLOSE_RECORD;
                	        record_handler.sendMessage(message);
                            break;
                        }    
                    }
                }
            });
            mRecMicToMp3.start(); 

            isOn = true;
        	
        } else if(state == CANCEL_RECORD) {
        	// isOn is cleared first, so the pending START_RECORD poll does not reschedule itself.
        	isOn = false;
        	
        	lytRecording.setVisibility(View.VISIBLE);
        	ivMic.setVisibility(View.GONE);
        	ivAmp.setVisibility(View.GONE);
        	ivCancel.setVisibility(View.VISIBLE);
        	tvText.setBackgroundResource(R.drawable.rcd_cancel_bg);
        	
        	if(mRecMicToMp3 != null && mRecMicToMp3.isRecording())
    			mRecMicToMp3.stop();
        	
        } else {
        	// The close state also ends polling. The stop and the upload decision run in a
        	// Runnable posted one second later.
        	isOn = false;
        	
        	lytRecording.setVisibility(View.GONE);
        	
        	new Handler().postDelayed(new Runnable() {
        		public void run() {
        			if(mRecMicToMp3 != null && mRecMicToMp3.isRecording())
            			mRecMicToMp3.stop();
        			
        			// A kept clip gets its duration in whole seconds and is sent. A dropped clip
        			// sends nothing, so no reply will arrive; the busy flag is cleared here
        			// instead.
        			if(bRec){
        				String voice_length = setMediaDuration(tempVoiceFileName);
               		 	sendChatVoice(tempVoiceFileName, voice_length);
        			} else
        				setThread_flag(false);
        			
	        	}
	        }, 1000);
		}
           
    }
	
	/**
	 * Maps the recorder's amplitude to a level from 0 to 6 using the thresholds 150, 1000, 2500,
	 * 4000, 6000 and 8000. For example, 3000 is not below 2500 but is below 4000, so it maps to 3.
	 * The initial DRAW_AMP value is always overwritten. The level is sent to record_handler after
	 * TIMER_INTERVAL as the message code, and record_handler shows the matching image.
	 */
	private void displayRecodingStatus(){
		double strength = mRecMicToMp3.getAmplitude();
            
         int idx = DRAW_AMP;
	        if (strength < 150)
	        {
	        	idx = 0;
	        }   
	        else if (strength<1000)
	        {
	        	idx = 1;
	        } 
	        else if (strength<2500)
	      	{
	         	idx = 2;
	        } 
	        else if (strength<4000)
	        {
	         	idx = 3;
	        } 
	        else if (strength<6000)
	        {
	         	idx = 4;
	        } 
	        else if (strength<8000)
	        {
	         	idx = 5;
	        } 
	        else 
	        {
	         	idx = 6;
	        }
	        
	        Message message = Message.obtain();
	        message.what = idx;
	        record_handler.sendMessageDelayed(message, TIMER_INTERVAL);
		
	}
    /**
     * Ends polling, clears the shared list under its lock, lets the adapter finish, stops any live
     * recording and releases the receiver and the sound pool before the base teardown.
     */
    @Override
    protected void onDestroy() 
    {	
    	isOn = false;
    	
    	synchronized (arrayMessage) {
			arrayMessage.clear();			
		}
    	
    	if(adapter != null) adapter.doFinish();
    	if(mRecMicToMp3 !=null && mRecMicToMp3.isRecording())
    		mRecMicToMp3.stop();
    	
    	unregisterReceiver(chatReceiver);
    	
    	if(sound_pool != null) sound_pool.release();
    	
    	myglobal.saveHistory("isQuestionChattingAlived", "");
    	
    	super.onDestroy();
    	
    }
    
    @Override
    protected void onStop() {
    	myglobal.saveHistory("isQuestionChattingAlived", "");
    	
    	super.onStop();
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            // Hides the enlarged picture view and loads an empty source into it.
            case R.id.ivBigPic:
				((MyBaseActivity) mContext).imageLoader.displayImage("", ((ImageView)findViewById(R.id.ivBigPic)), ((MyBaseActivity) mContext).optionsNone1);
				findViewById(R.id.ivBigPic).setVisibility(View.GONE);
                break;
            
            case R.id.btnBack:
            	finish();
            	break;  
            
            // Switches to text mode, hides the soft keyboard and shows the bottom emoticon panel.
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
            	
            // Ignored while a send or recording is busy. Otherwise it opens the camera/album
            // action sheet and resets the input to text mode with the panel and keyboard hidden.
            case R.id.chatting_attach_btn:
            	
            	if(getThread_flag()) return;
            	
            	getPhotoFromCameraOrAlbum();
            	  	
            	keyboard_mode = true;
            	chatting_mode_btn.setBackgroundResource(R.drawable.selector_chat_voice);
            	etContent.setVisibility(View.VISIBLE);
            	voice_record_bt.setVisibility(View.GONE);
            	
            	chatting_bottom_panel.setVisibility(View.GONE);
            	
            	imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
            	
            	break;
            	
            // Toggles between voice mode and text mode. Entering voice mode hides the keyboard,
            // panel, text box and send button.
            case R.id.chatting_mode_btn:
                
	        	if (keyboard_mode) {
	        		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
					
					// When returning to text mode, non-blank text brings back the send button;
					// blank text shows the attach button.
					if(etContent.getText().toString().trim().equals("")){
	        			btnSend.setVisibility(View.GONE);	
	        			chatting_attach_btn.setVisibility(View.VISIBLE);
	        		} else{
	        			btnSend.setVisibility(View.VISIBLE);	
	        			chatting_attach_btn.setVisibility(View.GONE);
	        		}
					
				}
	        	break;
	        	
            case R.id.btnSend:
           	 
           	 // The busy flag set here is cleared by the type 45 reply in handler.
           	 if(getThread_flag()) return;
           	 
           	 setThread_flag(true);
           	 
           	 imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
           	 imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
           	 
           	 sendChatMessage(etContent.getText().toString());
           	 
           	 break;	
            	
        }
        
        //表情处理
        if(v.getTag() != null){
        	// Emoticon buttons carry their code as a tag. The "emdt" tag deletes backwards through
        	// SetBackText; any other tag is converted by GetSendText and appended.
        	String sss = v.getTag().toString();
        	
        	String sourceText = etContent.getText().toString();
        	
        	SpannableStringBuilder sb;
        	if(sss.equals("emdt")){
        		
        		// Deleting from an empty box does nothing, so SetBackText never receives an empty
        		// string from here.
        		if ( sourceText.length() > 0){
        			sss = SetBackText(sourceText);
        			sb = myglobal.GetSendText(mContext, sss);
        			etContent.setText(sb);
                    etContent.setSelection(sb.length());
        		}
        	}
        	else{    	
        		sb = myglobal.GetSendText(mContext, sss );
        		etContent.append(sb);
                // The cursor is placed after the appended emoticon: the old text length plus the
                // appended length.
                etContent.setSelection(sourceText.length() + sb.length());
        	}
        }
        
    }
    
    /**
     * Posts the scroll 400 ms later on the list's queue. It needs the adapter to exist and selects
     * position adapter.getCount(), the end of the list.
     */
    private void scrollMyListViewToBottom() {
    	actualListView.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			actualListView.setSelection(adapter.getCount());
    		}
    	}, 400);
    }
    
    @SuppressWarnings("deprecation")
	public String SetBackText(String input){
    	String s = input;
    	if(s.length() >= 4){
    		String tmpEmot = s.substring(s.length() - 4);
    		
        	boolean flg = false;
        	
        	for(int i=0; i<emotAry.length; i++){
        		if( emotAry[i].equals(tmpEmot) ){
        			s = s.substring(0, s.length() - 4);
        			flg = true;
        			break;
        		}
        	}
        	
        	if(flg == false){
    	    	s = s.substring(0, s.length() - 1);
        	}
    	} else{
    		s = s.substring(0, s.length() - 1);
    	}
    	 	
    	return s;
    	
    }
    
    
    /**
     * Runs the recording loop. CANCEL_RECORD shows the cancel hint and schedules CLOSE_RECORD.
     * START_RECORD polls while isOn is set. Codes 0 to 6 swap the amplitude image.
     */
    private Handler record_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
	            case CANCEL_RECORD:
	            {
	            	// The cancel hint stays visible for CLOSE_DELAY, then CLOSE_RECORD hides the
	            	// overlay and clears the busy flag because bRec is false.
	            	changeVoiceHintState(CANCEL_RECORD);
	            	Message message = Message.obtain();
                	message.what = CLOSE_RECORD;
                	record_handler.sendMessageDelayed(message, CLOSE_DELAY);
	                break;
	            }
	            case CLOSE_RECORD:
	            {
	            	changeVoiceHintState(CLOSE_RECORD);
	                break;
	            }
            	case START_RECORD:
                {
                	// Each poll schedules a level message through displayRecodingStatus and then
                	// schedules the next poll. The loop stops at the first poll after isOn is
                	// cleared.
                	if(isOn) {
                		displayRecodingStatus();
                		Message message = Message.obtain();
                        message.what = START_RECORD;
                        record_handler.sendMessageDelayed(message, TIMER_INTERVAL);
                	}
                	
                    break;
                }
	            // amplitude levels
	            case 0:
	            case 1:
	            case 2:
	            case 3:
	            case 4:
	            case 5:
	            case 6:
	            {
	            	// msg.what is the level 0 to 6 and is used directly as the index into
	            	// ampResId.
	            	ivAmp.setImageResource(ampResId[msg.what]);
                    
	                break;
	            }
            }
        }
    };
    
    /**
     * Shared by every HTTP reply and handed to etContent. Each message carries type, state and
     * content in its bundle. The progress dialog is dismissed and the busy flag cleared for every
     * message before the switch. For each type, only state 1000 processes a result.
     */
    public Handler handler = new Handler()
    {
        @SuppressWarnings("deprecation")
		@Override
        public void handleMessage(Message msg)
        {
        	int type = msg.getData().getInt("type");
        	int state = msg.getData().getInt("state");
        	String json = msg.getData().getString("content");
        	
        	if(prog != null) prog.dismiss();
        	prog = null;
        	
        	 setThread_flag(false);
        	 
           switch(type){
        	
                case 44:
                	setThread_flag(false);
                	
               	 	// State 1001 shows a network error toast; 1002 is ignored.
               	 	if(state == 1001){
               	 		Toast.makeText(mContext, "网络错误请检查网络设置！", Toast.LENGTH_SHORT).show();
               	 	}else if(state == 1002){
               	 		
               	 	}else if(state == 1000){
            	 		// Each pending item in myglobal.arrayMessageItem gets a sender photo URL,
            	 		// has any voice or image content redirected to a local file, and is stored
            	 		// and appended. The shared list is then cleared so a later fetch does not
            	 		// add the same items again.
            	 		for(int i=0; i<myglobal.arrayMessageItem.size(); i++){	
							ItemMessage item = myglobal.arrayMessageItem.get(i);
							
							long ID = item.getDoctorIdx();
							// The storage folder is grouped by id divided by 1000; for example,
							// 12345 goes to group12/doctor12345.
							long GroupID = (int) ID / 1000;
							String url = ALIYUN_MYPHOTO_PREFIX + "group" + GroupID + "/doctor" + ID
						    		  + "/photo.png" + "@80h";
							
		            		url += myglobal.timeDoctorString;
							item.setDoctorPhoto(url);
	            			
	            			if(item.getFileType() == 1){ //Voice
	            				// The current millis plus the loop index keep names distinct
	            				// within one batch, for example "<millis>_0.mp3" and
	            				// "<millis>_1.mp3".
	            				String fileName = String.valueOf(System.currentTimeMillis()) + "_" + i + ".mp3"; 
	            				String msg_content = MyGlobal.cache_path + "chatting/" + fileName;
		            			 
		            			fileDownload(item.getMsgContent(), msg_content, null);
		            			
		            			// The content is pointed at the local path in the same pass that
		            			// starts the download.
		            			item.setMsgContent(msg_content);
	            			}
	            			else if(item.getFileType() == 2){ // Image
	            				String fileName = String.valueOf(System.currentTimeMillis()) + "_" + i + ".png"; 
	            				
		            			String msg_content = MyGlobal.cache_path + "chatting/" + fileName;
		            			 
		            			fileDownload(item.getMsgContent(), msg_content, null);
		            			
		            			item.setMsgContent(msg_content);
	            			}
	            			
	            			// Flag 1 marks a received item; the send methods use flag 0.
	            			item.setFlag(1);
	            			String sqlstr = item.getInsertItemSQL_1();
	            			try{
		            			myglobal.dbAdp.execRawQuery(sqlstr);
	            			} catch(Exception e){
	            				
	            			}
	            			
							arrayMessage.add(item);
            	 		}
            	 		
            	 		myglobal.arrayMessageItem.clear();
            	 		
            	 		adapter.notifyDataSetChanged();
            	 		
            	 		scrollMyListViewToBottom();
            	 	} 
        	 		
               	 break;
               	 
                // Text send reply. The API status is read from myglobal and reset, so a later
                // reply never sees a stale value. "1" stores tmpMsg locally, "-3" shows a toast
                // and hides the input footer, and "-7" logs out and closes the screen.
                case 45:
                	
                	setThread_flag(false);
               	 	
               	 	if(state == 1001){
               	 	}
               	 	else if(state == 1002){
               	 	}
               	 	else if(state == 1000){
               	 		String retVal = myglobal.status_API;
                        myglobal.status_API = "";
                        if(retVal.equals("1")){
                        	adapter.notifyDataSetChanged();
                        	
                        	try{
	                        	String sqlstr = tmpMsg.getInsertItemSQL_1();
		            			myglobal.dbAdp.execRawQuery( sqlstr );
                        	} catch(Exception e){
                        		
                        	}
                        	
                        }else if(retVal.equals("-3")){
                        	Toast.makeText(mContext, "现在在线的医生一个也没有。", Toast.LENGTH_SHORT).show();
                        	findViewById(R.id.incFooter).setVisibility(View.GONE);
                        }else if(retVal.equals("-7")){
                        	autoLogOut();
                        	finish();
                        }
               	 	}

               	 break;
               	 
                // Picture send reply. Unlike case 45, any status other than "1", "-3" or "-7"
                // shows an upload-failed toast and returns before the uploading mark is cleared.
                case 46:
               	
                	setThread_flag(false);
                	
               	 	if(state == 1001){
               	 	}
               	 	else if(state == 1002){
               	 	}
               	 	else if(state == 1000){
                        String retVal = myglobal.status_API;
                        myglobal.status_API = "";
                        
                        // Only "1" stores tmpMsg. After "1" or "-3", execution falls through to
                        // clear the uploading mark and refresh the list.
                        if(retVal.equals("1")){
                        	try{
	                        	String sqlstr = tmpMsg.getInsertItemSQL_1();
		            			myglobal.dbAdp.execRawQuery( sqlstr );
                        	} catch(Exception e){
                        		
                        	}
                        	
                        }else if(retVal.equals("-3")){
                        	Toast.makeText(mContext, "现在在线的医生一个也没有。", Toast.LENGTH_SHORT).show();
                        	findViewById(R.id.incFooter).setVisibility(View.GONE);
                        }else if(retVal.equals("-7")){
                        	autoLogOut();
                        	finish();
                        	return;
                        }else{
                        	Toast.makeText(mContext, "上传失败！", Toast.LENGTH_SHORT).show();
                        	setThread_flag(false);
                        	return;	
                        	}

                        if(uploadingMsg != null) uploadingMsg.setBeingUpload(false);
            			
                        adapter.notifyDataSetChanged();
                        
                        scrollMyListViewToBottom();

               	 	}
               	 	
               	 break;
               	 
                // Voice send reply, handled like case 46 but without an uploading mark.
                case 47:
                	setThread_flag(false);
               	 	if(state == 1001){
               	 		
               	 	}
               	 	else if(state == 1002){
               	 		
               	 	}
               	 	else if(state == 1000){
                        String retVal = myglobal.status_API;
                        myglobal.status_API = "";
                        if(retVal.equals("1")){
                        	try{
	                        	String sqlstr = tmpMsg.getInsertItemSQL_1();
		            			myglobal.dbAdp.execRawQuery( sqlstr );
                        	} catch(Exception e){
                        		
                        	}
                        	
                        }else if(retVal.equals("-3")){
                        	Toast.makeText(mContext, "现在在线的医生一个也没有。", Toast.LENGTH_SHORT).show();
                        	findViewById(R.id.incFooter).setVisibility(View.GONE);
                        }else if(retVal.equals("-7")){
                        	autoLogOut();
                        	finish();
                        	return;
                        }else{
                        	Toast.makeText(mContext, "上传失败！", Toast.LENGTH_SHORT).show();
                        	setThread_flag(false);
                        	return;	
                        }
                        
                        adapter.notifyDataSetChanged();
                        
                        scrollMyListViewToBottom();
               	 		
               	 	}

               	 break;
           }
           
           
      }        
    };
    
    /**
     * Listens for the two chat actions registered in onCreate. The receive action fetches new
     * messages and vibrates; the finish action closes this screen.
     */
    @SuppressWarnings("deprecation")
	public class MyBroadcastReceiver extends BroadcastReceiver { 
	   	 
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null || intent.getAction() == null) return;
			 	
			if(intent.getAction().equals("com.yisheng.wenda.chatting.receive")){
				
				getMessagesWith();
				
				// The pattern is 0 ms off, 200 ms on, 300 ms off, 500 ms on, and -1 plays it once
				// without repeating.
				Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
     	 	  	long[] vibrate_param = new long[4];
     	        vibrate_param[1]=200;
     	        vibrate_param[2]=300;
     	        vibrate_param[3]=500;
     	        vibe.vibrate(vibrate_param,-1);
     	        
			} else if(intent.getAction().equals("com.yisheng.wenda.chatting.finish")){
				finish();
			}
			
			
		}   
	}
	
	/**
	 * Opens the action sheet with two choices, id 1000 for the camera and 1001 for the album. The
	 * result returns under request code 421.
	 */
	public void getPhotoFromCameraOrAlbum(){
		removeFoucus();
		Intent it =  new Intent(this, ActionSheetActivity.class);
		ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
		actionList.add(new ActionItem(1000, "拍  照", 0));
		actionList.add(new ActionItem(1001, "选择本地图片", 1));
		it.putParcelableArrayListExtra("actionList", actionList);
		it.putExtra("actionList", actionList);
		startActivityForResult(it, 421);
		
	}
	
	/**
	 * Only RESULT_OK results are handled. A cancelled pick never sets the busy flag, so nothing is
	 * left waiting.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (resultCode == RESULT_OK) {
	 		
	    	switch (requestCode) {
            case 421:
            	// The action sheet returns the chosen item's id as "selected"; any other value
            	// does nothing.
            	int selected = data.getIntExtra("selected", 0);
            	if( selected == 1000 )
            		takePicture();
            	else if( selected == 1001 )
            		openGallery();
            	break;	
	    	// Copies the picked image into cache_path + "chatting/" + millis + ".png". The busy
	    	// flag is set only after the copy succeeds; on failure a toast is shown and the flag
	    	// stays clear.
	    	case REQUEST_CODE_GALLERY:
                
                try {
                    
                    String fileName = String.valueOf(System.currentTimeMillis()) + ".png"; 
                    createNewPictureDestFile(fileName);
                    
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                   
                    ImageUtil.copyToFile(inputStream, MyGlobal.cache_path + "chatting/" + fileName);
                        
                    setThread_flag(true);
					
                    sendChatPicture( MyGlobal.cache_path + "chatting/" + fileName );
  
                } catch (Exception e) {
                    Toast.makeText(mContext, "上传失败！", Toast.LENGTH_SHORT).show();
                    
                }

                break;
                
            case REQUEST_CODE_TAKE_PICTURE:
                
                try {
                    
                    String fileName = String.valueOf(System.currentTimeMillis()) + ".png"; 
                    createNewPictureDestFile(fileName);
                    
	                // The camera wrote to mSrcFile. If the reported rotation is non-zero, a
	                // rotated bitmap is saved; otherwise the file is copied unchanged.
	                int degree = JImageUtil.getBitmapDegree(mSrcFile.getPath());
	        		if(degree != 0) {
	        			Bitmap mBitmap =  JImageUtil.rotateBitmap(mSrcFile.getPath());										
	        			Util.saveBitmap2file(mBitmap, MyGlobal.cache_path + "chatting/" + fileName);
	        		} else{
	        			Util.copy(mSrcFile.getPath(),  MyGlobal.cache_path + "chatting/" + fileName);
	        		}
                    
                    setThread_flag(true);
                    
	                sendChatPicture( MyGlobal.cache_path + "chatting/" + fileName );
                    
                } catch (Exception e){
                	Toast.makeText(mContext, "上传失败！", Toast.LENGTH_SHORT).show();
                	
                }
                

                break;
            case REQUEST_CODE_CROP_IMAGE:
                // The cropped image path arrives as an extra; a missing path is ignored.
                String path = data.getStringExtra("image-path");
                
                if(path != null){
                	setThread_flag(true);
                
              		 sendChatPicture(path);
                }
                
                break;
	    	}
	    } 
	}
	
	public void removeFoucus(){
        etContent.clearFocus();
        
  }
	
	/**
	 * Creates the camera file only once: on external storage when it is mounted, otherwise in the
	 * app's files directory.
	 */
	public void createNewSrcFile() {
        if (mSrcFile == null) {
            
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                mSrcFile = new File(Environment.getExternalStorageDirectory(), "yisheng_temp.jpg");
            } else {
                // Load another directory, probably local memory
                mSrcFile = new File(getFilesDir(), "yisheng_temp.jpg");
            }
        }
    }
    
    /**
     * Sets mDestFile under cache_path + "temp" with the given name.
     */
    public void createNewPictureDestFile(String filePath) {
        
    	mDestFile = new File(MyGlobal.cache_path + "temp" , filePath);
    }
    
    
    /**
     * When storage is not mounted, the camera writes through the internal content provider instead
     * of a file URI. If no camera app exists, the exception is swallowed and nothing opens.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri mImageCaptureUri = null;
        try {
            createNewSrcFile();
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                mImageCaptureUri = Uri.fromFile(mSrcFile);
            } else {
                // Load another directory, probably local memory
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            
        }
    }
    
    /**
     * Picks any image type; the result returns under REQUEST_CODE_GALLERY.
     */
    void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

	/**
	 * Posts the text as request type 45 with file type 0. It then adds the item to the list at
	 * once, without waiting for the reply. The previous tmpMsg is recycled and replaced by a copy,
	 * so the reply handler stores this message. The input box is cleared afterwards.
	 */
	private void sendChatMessage(final String msg) {
		MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put("userIdx", myglobal.user.getUserIdx());
        String getuiCID = myglobal.readHistory("getuiCID");
        params.put("installId", getuiCID);
        params.put("content", msg);
        params.put("fileType", String.valueOf(0));
        params.put("extra", "");
        
	    con.post(this, 45, params, handler);
        
        try {
			ItemMessage item = new ItemMessage();
			
			item.setUserIdx( Long.valueOf( myglobal.user.getActiveCount() ) );
			item.setFileType(0);  //Text
			item.setFlag(0);
			item.setMsgContent(msg);
			item.setExtra("");
			item.setMsgDate( System.currentTimeMillis() );
	        
			tmpMsg.recycle();
	        tmpMsg = ItemMessage.copyData(item);
	        
	        synchronized (arrayMessage) {
	        	arrayMessage.add( item );
			}
	        
			etContent.setText("");
			
	        adapter.notifyDataSetChanged();
	        
	        scrollMyListViewToBottom();
	        
        } catch (Exception e) {

		}
        
       
	}
	
	/**
	 * Compresses the file in place and starts its upload to a per-user folder: group, then user
	 * id, then millis + ".png". It then shows the item marked as uploading. This method posts
	 * nothing to the chat server; type 46 is posted by sendChattingContent.
	 */
	private void sendChatPicture(String path) {
		
		Util.compressImage( new File( path ), 100 );
		
		try {
			
			long myID = Long.valueOf( myglobal.user.getActiveCount() );
			// The group is the id divided by 1000; for example, 2500 goes to group2.
			long myGroupID = (int)myID / 1000;
			
			String aliyunPath = "group" + String.valueOf(myGroupID) + "/user" + myID + "/" + System.currentTimeMillis() + ".png";
			doUploadFile( path, aliyunPath, "image/png", "CHAT_PIC" );
        } catch (Exception e) {
        	 e.printStackTrace();
		}
		
       try {
			ItemMessage item = new ItemMessage();
			
			item.setUserIdx( Long.valueOf( myglobal.user.getActiveCount() ) );
			item.setFileType(2); //Image
			item.setFlag(0);
			item.setMsgContent(path);
			item.setExtra("");  
			item.setMsgDate( System.currentTimeMillis() );
			item.setBeingUpload(true);
			uploadingMsg = item;
	        
			tmpMsg.recycle();
	        tmpMsg = ItemMessage.copyData(item);
	        
	        synchronized (arrayMessage) {
	        	arrayMessage.add( item );
			}
	       
	        adapter.notifyDataSetChanged();
	        
	        scrollMyListViewToBottom();
	        
        } catch (Exception e) {

		}
        
	}
	
	/**
	 * Posts the uploaded picture as request type 46 with aliyunUrl as content. The extra is the
	 * ratio aa[1]/aa[0] from MyUtil.getImageFileSize, formatted with %f; for example, 800 and 600
	 * give "0.750000". The extra stays "1" when the first value is 0 or the size read fails.
	 */
	@Override
	public void sendChattingContent(String path){
        
		String imageRate = "1";
        
		try {
			int[] aa = MyUtil.getImageFileSize(path);
			if(aa[0] > 0)
				imageRate = String.format("%f", (double)aa[1]/aa[0]); 
        } catch (Exception e) {
        
		}
		
		Log.w("<HTTP>", String.format("imageRate----->%s\n", imageRate));
		
		MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put("userIdx", myglobal.user.getUserIdx());
        String getuiCID = myglobal.readHistory("getuiCID");
        params.put("installId", getuiCID);
        params.put("content", aliyunUrl);
        params.put("fileType", String.valueOf(2));
        params.put("extra", imageRate);
        
	    con.post(this, 46, params, handler);
        
	}
	
	/**
	 * Starts the clip upload, then immediately posts request type 47 with aliyunUrl and the
	 * duration in seconds. Finally it adds the clip to the list from its local path, like the
	 * other send methods.
	 */
	private void sendChatVoice(String path, String length) {
		
		try {
			
			long myID = Long.valueOf( myglobal.user.getActiveCount() );
			long myGroupID = (int)myID / 1000;
			
			String aliyunPath = "group" + String.valueOf(myGroupID) + "/user" + myID + "/" + System.currentTimeMillis() + ".mp3";
			
			doUploadFile( path, aliyunPath, "audio/x-mpeg", "CHAT_VOICE" );
        } catch (Exception e) {
        	 e.printStackTrace();
		}
		
		MyHttpConnection con = new MyHttpConnection();
        RequestParams params = new RequestParams();
        params.put("userIdx", myglobal.user.getUserIdx());
        String getuiCID = myglobal.readHistory("getuiCID");
        params.put("installId", getuiCID);
        params.put("content", aliyunUrl);
        params.put("fileType", String.valueOf(1));  //Voice
        params.put("extra", length);
        
	    con.post(this, 47, params, handler);
       
       try {
			ItemMessage item = new ItemMessage();
			
			item.setUserIdx( Long.valueOf( myglobal.user.getActiveCount() ) );
			item.setFileType(1); //Voice
			item.setFlag(0);
			item.setMsgContent(path);
			item.setExtra(length);  
			item.setMsgDate( System.currentTimeMillis() );
	        
			tmpMsg.recycle();
	        tmpMsg = ItemMessage.copyData(item);
	        
	        synchronized (arrayMessage) {
	        	arrayMessage.add( item );
			}
	        
	        etContent.setText("");
	        adapter.notifyDataSetChanged();
	        
	        scrollMyListViewToBottom();
	        
        } catch (Exception e) {

		}
        
	}
	
    /**
     * Binds the header, input and recording-overlay views. It gives etContent the shared handler
     * and starts with the send button hidden. It builds the emoticon palette at screen width by
     * half the screen width.
     */
    private void initWidgets() {
    	
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tvTitle)).setText("养生问答聊天");
		findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
        
			
		etContent = (ChatEditText) findViewById(R.id.etContent);
		etContent.setHandler(handler);
		
		emotAry = myglobal.emoticons;
	       
		chatting_mode_btn = (ImageView)findViewById(R.id.chatting_mode_btn);
		chatting_mode_btn.setOnClickListener(this);   
        
		chatting_attach_btn = (ImageView)findViewById(R.id.chatting_attach_btn);
		chatting_attach_btn.setOnClickListener(this);
		
		btnSend = (Button) findViewById(R.id.btnSend);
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
        Button btn = (Button) findViewById(R.id.btnEmoji);
        
        btn.setOnClickListener(this);
        
        MyEmoticonPallete pal = new  MyEmoticonPallete( this, emot_pan_layout, myglobal.emoticons );
        pal.setPaneSize( myglobal.SCR_WIDTH, myglobal.SCR_WIDTH / 2 );
        pal.initEmoticon();
        
    }
    
    /**
     * Hold-to-talk. ACTION_DOWN is ignored while busy; otherwise it sets the busy flag, starts
     * recording and schedules the first poll. ACTION_UP is ignored unless a recording is on.
     * Releasing above the button's top edge cancels the clip; releasing elsewhere keeps it.
     * Returning false leaves the touch to the button's default handling.
     */
    private void processVoiceRecording() {
    	
    	voice_record_bt = (Button)findViewById(R.id.voice_record_bt);
	    voice_record_bt.setOnTouchListener(new View.OnTouchListener() {
	    	 
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	 
	            	 if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            		 if(getThread_flag()) return false;
	            		 
	            		 setThread_flag(true);
	            		 
	            		 changeVoiceHintState(START_RECORD);
	            		 
	            		 Message message = Message.obtain();
	            		 message.what = START_RECORD;
	            		 record_handler.sendMessageDelayed(message, TIMER_INTERVAL);
	            		 
	            	 } else if (event.getAction() == MotionEvent.ACTION_UP) {
	            		 if(!isOn) return false;
	            		 
	            		 Message message = Message.obtain();
	            		 
	            		 // releasing above the button cancels the recording
	            		 if (event.getY() < 0)
	     	        	{
	     	        		message.what = CANCEL_RECORD;
	     	        		bRec = false;
	     	        	} else {
	     	        		message.what = CLOSE_RECORD;
	     	        		bRec = true;
	     	        	}
	            		 	
	            		 record_handler.sendMessage(message); 
	            		 
	            	 }
	            	 return false;
	         }
	    });
    }
    
    private void etContentTextChange(){
    	etContent.setOnTouchListener(new View.OnTouchListener() {
    		@Override
            public boolean onTouch(View view, MotionEvent event) {
    			
    			// Touching the text box hides the emoticon panel; false lets the box take focus as
    			// usual.
    			chatting_bottom_panel.setVisibility(View.GONE);
       	     	scrollMyListViewToBottom();
               
               return false;
            }
    	});
    	etContent.addTextChangedListener(new TextWatcher() {
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	// Unlike the mode toggle, this check does not trim, so text made only of spaces
	        	// still shows the send button.
	        	if(etContent.getText().length() == 0){
	        		setSendButtonEnabled(false);
	        	} else{
	        		setSendButtonEnabled(true);
	        	}
	        }
		  
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void afterTextChanged(Editable s) {

	        }
    	});		  
    }
    
    /**
     * Backing list shared with the adapter. Every change must be followed by notifyDataSetChanged;
     * the send methods and onDestroy change it under its own lock.
     */
    ArrayList<ItemMessage> arrayMessage = new ArrayList<ItemMessage>();
    
    @Override
    public void onBackPressed() {
    	 
    	 // The first back press only hides the emoticon panel; the next one leaves the screen.
    	 if(chatting_bottom_panel.getVisibility() == View.VISIBLE){
    		 chatting_bottom_panel.setVisibility(View.GONE);
    	 }
    	 else 
    		 super.onBackPressed();
    	 
    }
    
    private void pulltoRefreshEventProcessing() {
    	lvList = (PullToRefreshListView) findViewById(R.id.lvList);
    	actualListView = lvList.getRefreshableView();
    	lvList.setScrollingWhileRefreshingEnabled(true);
    	adapter = new MyListAdapter2(this, arrayMessage);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int pos, long arg3) {
                
            	// List positions are offset by one, so position 1 maps to item 0. Out-of-range
            	// positions are ignored. A valid tap only resets the input to text mode.
            	int i = pos - 1;
	        	
	        	if(i >= arrayMessage.size() || i < 0) return;
            	
	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
    			
    		 	// Each pull loads the next older page from the local table. Loading runs on the
    		 	// spot, so completion is posted right after.
    		 	page_no ++;
    		 	
    		 	getChattingListData();
    		 
    		 	MyUtil.postRefreshComplete(lvList);
    		 
    		}
    	});
    		
    }
    
    
    /**
     * Returns the clip length in whole seconds, rounded up: 1500 ms gives (1500 + 999) / 1000 = 2,
     * and 1000 ms gives 1. Any failure, including a player that cannot be created, returns an
     * empty string.
     */
    private String setMediaDuration(String path)
	{
		String time = "";
		try {
			MediaPlayer mp = MediaPlayer.create(mContext,Uri.parse(path)); 
			int duration = mp.getDuration();
			mp.release();
			// round up to whole seconds
			duration = (duration + 999) / 1000;
			time = Integer.toString(duration);
		} catch (Exception e) {
		 	
		}
		return time;
	}
    
}
