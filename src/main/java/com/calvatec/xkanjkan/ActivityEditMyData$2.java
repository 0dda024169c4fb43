/*
 * A Handler subclass bound to ActivityEditMyData whose handleMessage passes every message straight
 * to the base Handler.
 */
package com.calvatec.xkanjkan;

import android.os.Handler;
import android.os.Message;

public class ActivityEditMyData$2 extends Handler {
    public static final long serialVersionUID = 0L;
    private final ActivityEditMyData activity;

    public ActivityEditMyData$2(ActivityEditMyData activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
