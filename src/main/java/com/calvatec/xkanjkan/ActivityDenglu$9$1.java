/*
 * Closes the activity's waiting dialog when run. The null check skips dismissal when no dialog has
 * been assigned.
 */
package com.calvatec.xkanjkan;

public class ActivityDenglu$9$1 implements Runnable {
    public final ActivityDenglu$9 this$1;

    public ActivityDenglu$9$1(ActivityDenglu$9 paramAnonymousActivityDenglu$9) {
        this.this$1 = paramAnonymousActivityDenglu$9;
    }

    @Override
    public void run() {
        if (this$1.this$0.waitDlgWait != null) {
            this$1.this$0.waitDlgWait.dismiss();
        }
    }
}
