/*
 * Drives the phone-binding screen's verification-code countdown from messages with what 1. It
 * reads and advances the activity's timerCount, and once the count reaches 60 it cancels the
 * activity's timer, sets isSendSuccess and restores the colors, label and enabled state of
 * tvSerial.
 */
package com.calvatec.xkanjkan;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class ActivityBindingPhone$3 extends Handler {

    public final ActivityBindingPhone activity;

    public ActivityBindingPhone$3(final ActivityBindingPhone activity) {
        this.activity = activity;
    }

    // Counts the verification code countdown down once per tick and re-enables the button at the end
    public void handleMessage(final Message message) {
        switch (message.what) {
            case 1:
                // Each tick below 60 shows the remaining seconds and then advances the count, so a
                // count of 0 shows 60秒 and a count of 59 shows 1秒.
                if (this.activity.timerCount < 60) {
                    final TextView textView2 = (TextView) this.activity.findViewById(R.id.tvSerial);
                    final String s3 = Integer.toString(60 - this.activity.timerCount);
                    final String s5 = "秒";
                    final String s6 = String.valueOf(s3 + s5);
                    textView2.setText(s6);
                    final ActivityBindingPhone activity = this.activity;
                    final int timerCount = activity.timerCount + 1;
                    activity.timerCount = timerCount;
                    break;
                }
                this.activity.isSendSuccess = true;
                // Cancelling stops further ticks; without it the count would stay at 60 and this
                // reset would repeat on every tick.
                this.activity.timer.cancel();
                this.activity.findViewById(R.id.tvSerial).setBackgroundColor(this.activity.getResources().getColor(R.color.white));
                ((TextView) this.activity.findViewById(R.id.tvSerial)).setTextColor(this.activity.getResources().getColor(R.color.app_color_last));
                this.activity.setTextKs(R.id.tvSerial, "获取验证码");
                this.activity.findViewById(R.id.tvSerial).setEnabled(true);
                break;
            default:
                break;
        }
        super.handleMessage(message);
    }
}
