/*
 * Processes a message from the phone-binding screen's background work. It always dismisses and
 * clears the activity's progress dialog and resets its thread flag. For type 37, it toasts an
 * error unless state is 1000 and status_Flag is set. On that success path it saves the trimmed
 * phone field to the global user, stores login kind "4", sets ISBINGDING and finishes the
 * activity.
 */
package com.calvatec.xkanjkan;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.selrivo.MyGlobal;
import com.selrivo.UserItem;

public class ActivityBindingPhone$5 extends Handler {

    final ActivityBindingPhone activity;

    public ActivityBindingPhone$5(ActivityBindingPhone this$0) {
        this.activity = this$0;
    }

    @Override
    public void handleMessage(Message msg) {
        int type = msg.getData().getInt("type");
        int state = msg.getData().getInt("state");
        msg.getData().getString("content");
        // Guards against a second message arriving after an earlier one already nulled the dialog.
        if (this.activity.prog != null) {
            this.activity.prog.dismiss();
        }
        this.activity.prog = null;
        // Reset before the switch, so unrecognised types also release the flag.
        this.activity.setThread_flag(false);
        switch (type) {
            // phone binding result
            case 37:
                if (state != 1000) {
                    Toast.makeText(this.activity.mContext, "网络出错了需要被抢救", Toast.LENGTH_LONG).show();
                    return;
                } else if (this.activity.myglobal.status_Flag) {
                    // The number is re-read from the input field when the reply arrives, not taken
                    // from the message.
                    this.activity.myglobal.user.setUserPhone(((EditText) this.activity.findViewById(R.id.phone_num)).getText().toString().trim());
                    UserItem.saveHistory("pref_key_login_kind", "4");
                    Toast.makeText(this.activity.mContext, "绑定成功", Toast.LENGTH_SHORT).show();
                    MyGlobal.ISBINGDING = true;
                    this.activity.finish();
                    return;
                } else {
                    Toast.makeText(this.activity.mContext, "绑定失败", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
