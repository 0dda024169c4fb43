/*
 * Handles messages posted to the ActivityWode handler, reading the integer "type" and "state"
 * values from the message bundle and updating the profile screen from fields in activity.myglobal.
 * Type 5 refreshes the sign-in button, type 6 applies a sign-in result, and type 8 passes version
 * data to checkVersion. Types 6 and 8 read myglobal.status_API and reset it to an empty string, so
 * each result is handled once. A state other than 1000 changes nothing.
 */
package com.calvatec.xkanjkan;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivo.util.MyUtil;

public class ActivityWode$2 extends Handler {
    /**
     * Activity whose views and shared myglobal state the branches read and update.
     */
    private final ActivityWode activity;

    public ActivityWode$2(ActivityWode activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Bundle.getInt returns 0 for a missing key, so a message without "type" falls through to
        // the default branch and is ignored.
        int dataType = msg.getData().getInt("type");
        int dataState = msg.getData().getInt("state");
        switch (dataType) {
            case 5:
                // The label and background are set only when status_Flag is true; ISSIGN then
                // picks the signed-in text or the plain sign-in text.
                if (dataState == 1000 && this.activity.myglobal.status_Flag) {
                    if (this.activity.myglobal.ISSIGN) {
                        ((TextView) this.activity.findViewById(R.id.tvQiandao)).setText("已签到");
                        this.activity.findViewById(R.id.tvQiandao).setBackgroundResource(R.drawable.wode_signin_bg_nomrl);
                        return;
                    }
                    ((TextView) this.activity.findViewById(R.id.tvQiandao)).setText("签到");
                    this.activity.findViewById(R.id.tvQiandao).setBackgroundResource(R.drawable.wode_signin_bg);
                    return;
                }
                return;
            case 6:
                if (dataState != 1001 && dataState == 1000) {
                    String status = this.activity.myglobal.status_API;
                    // The result is cleared before it is compared, so a later message of this type
                    // does not act on the same status again.
                    this.activity.myglobal.status_API = "";
                    if (status.equals("1") || status.equals("-3")) {
                        ((TextView) this.activity.findViewById(R.id.tvQiandao)).setText("已签到");
                        // The same userIntegral string is parsed to an int for the user object and
                        // shown unparsed in tvMoneys and the toast.
                        this.activity.myglobal.user.setIntegration(MyUtil.getIntFromString(this.activity.myglobal.userIntegral));
                        ((TextView) this.activity.findViewById(R.id.tvMoneys)).setText(String.valueOf(this.activity.myglobal.userIntegral));
                        this.activity.findViewById(R.id.tvQiandao).setBackgroundResource(R.drawable.wode_signin_bg);
                        Toast.makeText(this.activity, "签到成功。您的积分是" + this.activity.myglobal.userIntegral, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (status.equals("-7")) {
                        this.activity.autoLogOut();
                        this.activity.initView();
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 8:
                if (dataState != 1001 && dataState == 1000) {
                    String status = this.activity.myglobal.status_API;               //得到返回值，定义一个变量
                    this.activity.myglobal.status_API = "";                             //返回值归空
                    if (status.equals("1")) {
                        // apkVersion and apkPath are stored on the activity before checkVersion
                        // runs.
                        this.activity.newVersionNum = this.activity.myglobal.apkVersion;
                        this.activity.newVersionPath = this.activity.myglobal.apkPath;
                        this.activity.checkVersion();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
