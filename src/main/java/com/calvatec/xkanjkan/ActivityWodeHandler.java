/*
 * Reacts to any message, whatever its contents, by storing the activity's current path as the user
 * photo and showing that file in the photo view. It then posts a task that lays a blurred copy of
 * the photo behind the login layout.
 */
package com.calvatec.xkanjkan;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.graphics.drawable.BitmapDrawable;
import android.annotation.TargetApi;
import android.widget.ImageView;

import com.android.tools.fd.runtime.IncrementalChange;
import com.selrivo.MyGlobal;
import com.selrivo.view.RSBlur;

import java.io.File;

public class ActivityWodeHandler extends Handler{
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;

    private final ActivityWode activity;
    public ActivityWodeHandler(ActivityWode activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // When $change is set, the message is handed to it and none of the photo steps below run.
        if ($change != null) {
            $change.access$dispatch("handleMessage.(Landroid/os/Message;)V", this, msg);
        } else {
            super.handleMessage(msg);
            activity.myglobal.user.setUserPhoto(activity.path);
            // The stored path becomes a file Uri string for the loader; mContext must be an
            // ActivityWode or the cast throws.
            activity.imageLoader.displayImage(Uri.fromFile(new File(activity.myglobal.user.getUserPhoto()))
                            .toString(), (ImageView) activity.findViewById(R.id.userPhoto),
                    ((ActivityWode) activity.mContext).optionsPortrait);

            // A zero delay still runs the blur later, after this message returns, on the returned
            // handler's looper.
            ActivityWode.getHandler(activity).postDelayed(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    if ($change != null) {
                        $change.access$dispatch("run.()V", this);
                    } else if (!"".equals(activity.myglobal.user.getUserPhoto())) {
                        // Use a blurred copy of the user's photo as the login area background
                        activity.blur = RSBlur.blur(activity.mContext, MyBaseActivity.readBitmapAutoSize(activity.myglobal.user.getUserPhoto(), MyGlobal.WIDTH, MyGlobal.HEIGHT), 20);

                        activity.bitmapDrawable = new BitmapDrawable(activity.mContext.getResources(), activity.blur);
                        // View.setBackground needs API 16, hence the TargetApi mark on run.
                        activity.findViewById(R.id.lytLogin).setBackground(activity.bitmapDrawable);
                    }else {
                        // With an empty photo path nothing is drawn; the task only pauses its
                        // thread for one second.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 0);
        }
    }
}
