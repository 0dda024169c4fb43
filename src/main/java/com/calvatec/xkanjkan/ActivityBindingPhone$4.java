/*
 * A timer task that posts a what 1 message to the activity's mHandler on every run, so each timer
 * tick becomes one countdown step handled there.
 */
package com.calvatec.xkanjkan;

import android.os.Message;

import java.util.TimerTask;

public class ActivityBindingPhone$4 extends TimerTask {

    public final ActivityBindingPhone activity;

    public ActivityBindingPhone$4(final ActivityBindingPhone activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final Message message = new Message();
        message.what = 1;
        this.activity.mHandler.sendMessage(message);
    }
}
