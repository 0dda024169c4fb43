/*
 * ActivityBindingPhone$2 posts this runnable to the UI thread after the SMS SDK reads a
 * verification code; it holds the listener but not the code itself.
 */
package com.calvatec.xkanjkan;

import com.android.tools.fd.runtime.IncrementalChange;

public class ActivityBindingPhone$2$1 implements Runnable {

    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0;
    public final ActivityBindingPhone$2 this$1;

    public ActivityBindingPhone$2$1(ActivityBindingPhone$2 activityBindingPhone$2) {
        this.this$1 = activityBindingPhone$2;
    }

    @Override
    public void run() {
        // Does nothing unless a hot-swapped implementation is installed
        IncrementalChange change = $change;
        if (change != null) {
            // The patch receives this instance as its only argument.
            change._access$dispatch("run.()V", new Object[]{this});
        }
    }
}
