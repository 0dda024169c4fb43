/*
 * Receives SMS SDK event callbacks, which may arrive off the main thread, and forwards the event
 * and result codes to ActivityBindingPhone$1$1 on the activity's UI thread so it can touch views.
 */
package com.calvatec.xkanjkan;

import cn.smssdk.EventHandler;

import com.android.tools.fd.runtime.IncrementalChange;

public class ActivityBindingPhone$1 extends EventHandler {

    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0;
    public final ActivityBindingPhone this$0;

    public ActivityBindingPhone$1(ActivityBindingPhone this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void afterEvent(int event, int result, Object data) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("afterEvent.(IILjava/lang/Object;)V", new Object[]{this, new Integer(event), new Integer(result), data});
        } else {
            // The constructor takes result before event.
            this.this$0.runOnUiThread(new ActivityBindingPhone$1$1(this, result, event));
        }
    }
}
