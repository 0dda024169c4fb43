/*
 * Handles messages posted to the activity. It reads the int values "type" and "state" from the
 * message bundle and clears the activity's thread flag. For types 1111 and 1112 it may start the
 * upload. For type 31 it either returns the entered description and image list to the caller and
 * closes the activity, or shows a toast.
 */
package com.calvatec.xkanjkan;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class ActivityIllImporC$4 extends Handler {
    public static final long serialVersionUID = 0L;
    public final ActivityIllImporC activity;

    public ActivityIllImporC$4(ActivityIllImporC activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int z, mycontent;
        // getInt returns 0 for a missing key, so a bare message matches no case but still clears
        // the flag.
        z = msg.getData().getInt("type");
        mycontent = msg.getData().getInt("state");
        new Handler().postDelayed(new Runnable() {
            public void run() {
            }
        }, 200L);
        // This runs before the switch, so it happens for every type, including unknown ones.
        activity.setThread_flag(false);
        switch (z) {
            case 1111:
            case 1112:
                if (1 == mycontent) {
                    activity.imporcUpload();
                }
                break;
            case 31:
                if (mycontent == 1000) {
                    // A state of 1000 alone is not enough; the shared global status flag must also
                    // be set.
                    if (activity.myglobal.status_Flag) {
                        activity.Toa("\u4fdd\u5b58\u6210\u529f", 1);
                        Intent intent = new Intent();
                        // The caller receives the trimmed text from the contact field and the
                        // activity's image URL list.
                        intent.putExtra("resultDesc", activity.edt_jobContact.getText().toString().trim());
                        intent.putStringArrayListExtra("imgArray", activity.mImgUrlArray);
                        activity.setResult(ActivityIllImporC.RESULT_OK, intent);
                        //关闭掉这个Activity
                        activity.finish();
                    } else {
                        activity.Toa("\u63d0\u4ea4\u5931\u8d25 \u8bf7\u91cd\u8bd5", 1);
                    }
                } else {
                    activity.Toa("\u7f51\u7edc\u51fa\u9519\u4e86\u9700\u8981\u88ab\u62a2\u6551", 1);
                }
                break;
            default:
                break;
        }
    }
}
