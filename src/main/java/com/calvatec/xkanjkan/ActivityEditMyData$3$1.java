/*
 * Runnable that closes the activity's wait dialog, reached through the enclosing
 * ActivityEditMyData$3 instance.
 */
package com.calvatec.xkanjkan;

public class ActivityEditMyData$3$1 implements Runnable {
    public static final long serialVersionUID = 0L;
    private final ActivityEditMyData$3 owner;

    public ActivityEditMyData$3$1(ActivityEditMyData$3 owner) {
        this.owner = owner;
    }

    @Override
    public void run(){
        // Skip dismissal when no wait dialog exists.
        if(owner.this$0.waitDlg != null){
            owner.this$0.waitDlg.dismiss();
        }

    }
}
