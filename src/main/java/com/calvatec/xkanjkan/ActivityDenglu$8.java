/*
 * Each run posts a message with what 1 to the activity's handler, so the countdown update runs on
 * that handler's thread rather than the timer's.
 */
package com.calvatec.xkanjkan;

import android.os.Message;

import java.util.TimerTask;

public class ActivityDenglu$8 extends TimerTask {
    public final ActivityDenglu this$0;

    public ActivityDenglu$8(ActivityDenglu paramActivityDenglu) {
        this.this$0 = paramActivityDenglu;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 1;
        ActivityDenglu.access$1100(this$0).sendMessage(message);
    }
}
