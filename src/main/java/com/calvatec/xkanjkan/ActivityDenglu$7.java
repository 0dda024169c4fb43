/*
 * Advances a countdown shown by the activity each time a message with what 1 arrives. While the
 * activity's counter is below 60, the label shows the seconds left and the counter goes up by one.
 * At 60 it sets a flag, cancels the object returned by access$600 and calls access$700.
 */
package com.calvatec.xkanjkan;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ActivityDenglu$7 extends Handler {
    public final ActivityDenglu this$0;

    public ActivityDenglu$7(ActivityDenglu paramActivityDenglu) {
        this.this$0 = paramActivityDenglu;
    }

    // Counts down the 60 second wait before a new verification code can be requested
    @Override // android.os.Handler
    public void handleMessage(Message paramAnonymousMessage) {
        switch (paramAnonymousMessage.what) {
            case 1:
                try {
                    // With the counter at 58 the label reads 2秒 and the counter becomes 59. At 59
                    // it reads 1秒, and the next tick takes the path below.
                    if (ActivityDenglu.access$800(this$0) < 60) {
                        ActivityDenglu.access$900(this$0).setText(Integer.toString(60 - ActivityDenglu.access$800(this$0)) + "秒");
                        ActivityDenglu.access$808(this$0);
                        break;
                    }
                    ActivityDenglu.access$102(this$0, true);
                    ActivityDenglu.access$600(this$0).cancel();
                    ActivityDenglu.access$700(this$0);
                    break;
                }  catch (Exception e) {
                    // Any exception during the update runs access$1000 and then shows a long
                    // toast.
                    ActivityDenglu.access$1000(this$0);
                    this$0.Toa("验证码获取异常 请稍后重试", Toast.LENGTH_LONG);
                    break;
                }
            default:
                break;
        }
        super.handleMessage(paramAnonymousMessage);
    }
}
