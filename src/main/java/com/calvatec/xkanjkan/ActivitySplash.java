/*
 * Splash screen that shows a cached or bundled splash image, clears several saved chat flags and
 * decides where to go next. With a saved login kind it logs in again by phone (request 1) or by
 * third-party openid (request 2), and the handler opens the main tabs once any reply arrives. With
 * no saved kind, a worker thread waits one second and opens the welcome screen on first install,
 * or the main tabs otherwise. A receiver registered in onCreate and unregistered in onDestroy
 * relaunches this screen on the restart action, and a reply of type 4 downloads a new splash image
 * for the next launch.
 */
package com.calvatec.xkanjkan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.UserItem;
import com.selrivo.util.MyUtil;
import com.selrivo.util.Util;

import java.io.File;
import java.util.UUID;

/**
 * 文 件 名: ActivitySplash.java
 * 文件描述：欢迎界面
 */
public class ActivitySplash extends MyBaseActivity {
    private MyGlobal myglobal = null;
    /**
     * Empty means no first-install record exists; the unknown-user path uses it to choose the
     * welcome screen.
     */
    private String appFirstInstalled = "";
    private String getuiCID = "";
    DisplayImageOptions splashOp;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        myglobal = (MyGlobal) this.getApplicationContext();
        // Read before initIntent, whose one-second thread checks it.
        appFirstInstalled = myglobal.readHistory("appFirstInstalled");
        initWidget();
        canAPI();
        myglobal.saveHistory("yisheng_app_alive", "1");
        initIntent();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.calvatec.xkjk.restart");
        chatReceiver = new MyBroadcastReceiver();
        // Registered here and released in onDestroy; the action string has to match the broadcast
        // sender.
        this.registerReceiver(chatReceiver, myIntentFilter);

        try{
            // ShareSDK is initialised only while INIT_SUCCESS is false; a RuntimeException sets it
            // back to false so a later launch tries again.
            if (!MyGlobal.INIT_SUCCESS) ShareSDK.initSDK(this);
        }catch (RuntimeException e){
            MyGlobal.INIT_SUCCESS = false;
            Log.e("RuntimeException","ShareSDK: ");
        }
    }

    private void initIntent(){
        String beforeLoginType = UserItem.readHistory("pref_key_login_kind");//用户类型
        String kind = "";
        String openId = "";
        // Kind "4" logs in by phone; "1", "2" and "3" log in with the saved openid; any other
        // non-empty value posts request 2 with an empty type and openid.
        if (!beforeLoginType.trim().equals("")) {
            if (beforeLoginType.equals("4")) {//手机
                String phone = UserItem.readHistory("pref_key_user_phone");
                MyHttpConnection con = new MyHttpConnection();
                RequestParams params = new RequestParams();
                params.put("phone", phone);
                params.put(MyGlobal.INSTALLID, myglobal.readHistory("getuiCID"));
                // The phone and install ID are copied into the global user before the reply
                // arrives.
                if (!"".equals(phone)) myglobal.user.setUserPhone(phone);
                if (!"".equals(myglobal.readHistory("getuiCID"))) myglobal.user.setInstallId(myglobal.readHistory("getuiCID"));
                con.post(this, 1, params, mHandler);
            } else {
                if (beforeLoginType.equals("2")) {
                    kind = "2";
                    openId = UserItem.readHistory("pref_key_user_openid");
                }else if (beforeLoginType.equals("1")) {
                    kind = "1";
                    openId = UserItem.readHistory("pref_key_user_openid");
                }else if (beforeLoginType.equals("3")) {
                    kind = "3";
                    openId = UserItem.readHistory("pref_key_user_openid");
                }
                String name = UserItem.readHistory("pref_key_user_third_name");
                String installId = myglobal.readHistory("getuiCID");
                MyHttpConnection con = new MyHttpConnection();
                RequestParams params = new RequestParams();
                params.put("type", kind);
                params.put("openid", openId);
                params.put("installId", installId);
                params.put("name", name);
                params.put("osskey","");
                con.post(this,2, params, mHandler);
            }
        }else{    //未知用户
            // Unknown user: sleeps one second off the main thread, then starts the next screen and
            // finishes this one from that thread.
            new Thread(){
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // An empty value means first launch after install, which goes to the welcome
                    // screen.
                    if (appFirstInstalled.equals("")) {  //安装后第一次启动
                        Intent intent = new Intent(ActivitySplash.this, ActivityWelcome.class);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(ActivitySplash.this, ActivityMainTabs.class);
                        startActivity(intent);
                    }
                    finish();
                    super.run();
                }
            }.start();
        }

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            switch (type) {
                case 1:
                case 2:
                    // Replies to both requests end in jumpIntent; only state 1000 with status_Flag
                    // delays the jump by one second, and every other outcome jumps at once and
                    // also calls loadUserInfo.
                    if (state == 1000) {
                        if (myglobal.status_Flag) {
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    jumpIntent();
                                    super.run();
                                }
                            }.start();
                        } else {
                            jumpIntent();
                            MyUtil.loadUserInfo(mContext);
                        }
                    } else {
                        jumpIntent();
                       MyUtil.loadUserInfo(mContext);
                    }
                    break;
                case 4:
                    String splashURL = myglobal.itemSplsh.getSplashUrl();
                    if(!splashURL.equals("") && splashURL.startsWith("http://")) {
                        // The splash folder is cleared first and the new random file name saved,
                        // so initWidget picks up the image on the next launch once the file
                        // exists.
                        String fileName = UUID.randomUUID().toString() + ".png";
                        String path = MyGlobal.cache_path + "splash/" + fileName;
                        File filePath = new File(MyGlobal.cache_path + "splash");
                        Util.clearApplicationCache(filePath);
                        MyBaseActivity.downloadNewFun(splashURL, "/splash/", path, null, mContext);
                        myglobal.saveHistory("splashURL", path);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(chatReceiver);
    }

    private void initWidget() {
        setContentView(R.layout.splash);
        // These chat-state keys are reset to "" on every launch.
        myglobal.saveHistory("isChattingAlived", "");
        myglobal.saveHistory("isQuestionChattingAlived", "");
        myglobal.saveHistory("wenidxChatting", "");
        myglobal.saveHistory("adviceChatting", "");
        String splashPath = myglobal.readHistory("splashURL");
        getuiCID = myglobal.readHistory("getuiCID");
        File splashFile = new File(splashPath);
        // The cached image is used only if its saved path is non-empty and the file exists;
        // otherwise the bundled drawable is shown.
        if (!splashPath.equals("") && splashFile.exists()) {
            imageLoader.displayImage(Uri.fromFile(new File(splashPath)).toString(), (ImageView) findViewById(R.id.ivSplash), ((ActivitySplash) mContext).splashOp);
        } else {
            ((ImageView) findViewById(R.id.ivSplash)).setBackgroundResource(R.drawable.splash);
        }
    }

    private void canAPI() {
        new MyHttpConnection();
    }

    public void getIntent(Intent intent) {

    }

    /**
     * Always goes to the main tabs and finishes the splash, so back does not return here.
     */
    private void jumpIntent(){
        Intent it = new Intent();
        it.setClass(this, ActivityMainTabs.class);
        startActivity(it);
        finish();
    }

    private MyBroadcastReceiver chatReceiver;
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that may
            // not be an activity, as a receiver's context can be.
            Intent intent1 = new Intent(context, ActivitySplash.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }
    }

}
