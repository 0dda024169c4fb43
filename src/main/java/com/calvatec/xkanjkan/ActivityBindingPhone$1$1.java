/*
 * Runs on the UI thread to act on the SMS callback's result and event codes captured at
 * construction. A result of -1 takes the success path: event 2 shows a "code sent" toast, and
 * event 3 hides the keyboard and posts the trimmed phone number with the session id. Any other
 * result shows a "too frequent, try later" toast.
 */
package com.calvatec.xkanjkan;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.tools.fd.runtime.IncrementalChange;
import com.loopj.android.http.RequestParams;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

public class ActivityBindingPhone$1$1 implements Runnable {

    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0;
    public final ActivityBindingPhone$1 this$1;
    public final int val$event;
    public final int val$result;

    public ActivityBindingPhone$1$1(ActivityBindingPhone$1 activityBindingPhone$1, int i, int i2) {
        this.this$1 = activityBindingPhone$1;
        this.val$result = i;
        this.val$event = i2;
    }

    @Override
    public void run() {
        // When an Instant Run patch is installed, the whole body goes to it and none of the
        // branches below run.
        IncrementalChange change = $change;
        if (change != null) {
            change._access$dispatch("run.()V", new Object[]{this});
        } else if (this.val$result == -1) {
            if (this.val$event == 2) {
                Toast.makeText(this.this$1.this$0, "验证码发送成功", Toast.LENGTH_SHORT).show();
            } else if (this.val$event == 3) {
                ((InputMethodManager) this.this$1.this$0.getSystemService("input_method")).hideSoftInputFromWindow(this.this$1.this$0.getCurrentFocus().getWindowToken(), 0);
                MyHttpConnection con = new MyHttpConnection();
                RequestParams param = new RequestParams();
                param.put("phone", ((EditText) this.this$1.this$0.findViewById(R.id.phone_num)).getText().toString().trim());
                param.put(MyGlobal.SESSIONID, ((ActivityBindingPhone) this.this$1.this$0).myglobal.user.getSessionId());
                // Sends request id 37 along with whatever access$000 returns for the activity.
                con.post(this.this$1.this$0, 37, param, ActivityBindingPhone.access$000(this.this$1.this$0));
            }
        } else if (this.val$event == 3) {
            Toast.makeText(this.this$1.this$0, "亲，由于您发送的验证码次数过于频繁，您当前的操作暂时无法继续，请稍后再试", Toast.LENGTH_SHORT).show();
        } else {
            // For failures on events other than 3, this also cancels the object from access$200
            // and re-enables tvSerial with its original label, so a new code can be requested.
            Toast.makeText(this.this$1.this$0.mContext, "亲，由于您发送的验证码次数过于频繁，您当前的操作暂时无法继续，请稍后再试", Toast.LENGTH_SHORT).show();
            ActivityBindingPhone.access$102(this.this$1.this$0, true);
            ActivityBindingPhone.access$200(this.this$1.this$0).cancel();
            this.this$1.this$0.setTextKs(R.id.tvSerial, "获取验证码");
            this.this$1.this$0.findViewById(R.id.tvSerial).setEnabled(true);
        }
    }
}
