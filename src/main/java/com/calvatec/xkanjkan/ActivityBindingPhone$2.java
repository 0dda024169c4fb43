/*
 * Listens for verification codes that the SMS SDK reads automatically, then hops to the activity's
 * UI thread, where ActivityBindingPhone$2$1 runs.
 */
package com.calvatec.xkanjkan;

import cn.smssdk.SMSSDK;

import com.android.tools.fd.runtime.IncrementalChange;

public class ActivityBindingPhone$2 implements SMSSDK.VerifyCodeReadListener {

    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0;
    public final ActivityBindingPhone this$0;

    public ActivityBindingPhone$2(ActivityBindingPhone this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onReadVerifyCode(String smScode) {
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("onReadVerifyCode.(Ljava/lang/String;)V", new Object[]{this, smScode});
        } else {
            // The code that was read is not passed to the runnable, so it is dropped on this path.
            this.this$0.runOnUiThread(new ActivityBindingPhone$2$1(this));
        }
    }
}
