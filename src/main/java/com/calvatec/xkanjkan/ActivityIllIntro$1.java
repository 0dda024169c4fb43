/*
 * Handles reply messages for the intro activity, reading an int "type" and "state" from each
 * message's data bundle. Every reply schedules the activity's wait dialog to close 200 ms later.
 * For type 30 it either copies the shared recipe from the activity's global object into the
 * activity's lists and redraws, or shows an error toast.
 */
package com.calvatec.xkanjkan;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ActivityIllIntro$1 extends Handler {
    /**
     * Activity whose fields and methods each reply updates.
     */
    private final ActivityIllIntro activity;

    public ActivityIllIntro$1(ActivityIllIntro activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int id = msg.getData().getInt("type");
        int key = msg.getData().getInt("state");
        msg.getData().getString("content");
        // Close the wait dialog shortly after any reply arrives
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.waitDlg != null) {
                    activity.waitDlg.dismiss();
                }
            }
        }, 200L);
        switch (id) {
            case 30:
                // Only state 1000 is handled as success; any other state for type 30 shows the
                // long error toast.
                if (key == 1000) {
                    // A success reply with no shared recipe does nothing beyond closing the
                    // dialog.
                    if (this.activity.myglobal.itemRecipe != null) {
                        // Steps run as copy, initData, fill the five lists, then initView, so the
                        // view is built after the lists are filled.
                        this.activity.itemRecipe.copyDate(this.activity.myglobal.itemRecipe);
                        this.activity.initData();
                        this.activity.arrayPrescription.addAll(this.activity.myglobal.itemRecipe.getItemPrescriptionList());
                        this.activity.examinationList.addAll(this.activity.myglobal.itemRecipe.getItemExaminationList());
                        this.activity.arrayProImag.addAll(this.activity.myglobal.itemRecipe.getPrescriptionImages());
                        this.activity.arrayCheckImag.addAll(this.activity.myglobal.itemRecipe.getExaminationImages());
                        this.activity.arrayImtorcImag.addAll(this.activity.myglobal.itemRecipe.getTreatDescImages());
                        this.activity.initView();
                        // recycle is called only after every read from the shared recipe above.
                        this.activity.myglobal.itemRecipe.recycle();
                    }
                } else {
                    this.activity.Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
                }
                break;
            // Other types only close the wait dialog.
            default:
                break;
        }
    }
}
