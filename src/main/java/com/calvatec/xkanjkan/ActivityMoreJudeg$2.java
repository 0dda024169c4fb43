/*
 * Handles fetch results on a Handler: every message queues dismissal of the activity's wait
 * dialog, then for type 17 with state 1000 merges the shared evaluation list into the adapter's
 * list, or shows the no-judge view or an error toast.
 */
package com.calvatec.xkanjkan;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

public class ActivityMoreJudeg$2 extends Handler {
    public final ActivityMoreJudeg activity;

    public ActivityMoreJudeg$2(ActivityMoreJudeg activity) {
        super();
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int type, state = 0;
        type = msg.getData().getInt("type");
        state = msg.getData().getInt("state");
        msg.getData().getString("content");
        Handler h = new Handler();
        // Dismissal is posted rather than done inline, so it runs after this message is handled;
        // the null check covers no dialog having been shown.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.waitDlg != null)
                    activity.waitDlg.dismiss();
            }
        }, 0);
        switch (type) {
            case 17:
                if (state == 1000) {
                    if (activity.myglobal.status_Flag) {
                        // the first page replaces the list, later pages append to it
                        if (1 == activity.nNowPage)
                            activity.arrayDocatorInfo.clear();
                        activity.arrayDocatorInfo.addAll(activity.myglobal.arrayDoctorEvaluateInfo);
                        // Clearing the shared buffer keeps the next page's results from re-adding
                        // these entries.
                        activity.myglobal.arrayDoctorEvaluateInfo.clear();
                        activity.adapter.notifyDataSetChanged();
                    } else
                        activity.findViewById(R.id.serviceNoJudge).setVisibility(View.VISIBLE);
                } else
                    activity.Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
                break;
        }
    }
}
