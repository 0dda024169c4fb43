/*
 * Routes background replies to whichever of two screens built this handler. Each reply's data
 * bundle carries an int "type", an int "state" (1000 is the success case) and a "content" string.
 * The screen's wait dialog is dismissed 200 ms after any reply. A type-25 reply then merges
 * fetched test results into the result screen, and a type-31 reply closes the judge screen after a
 * successful save.
 */
package com.calvatec.xkanjkan;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class ResultHandler extends Handler{
	public static final long serialVersionUID = 0;
	/**
	 * Exactly one of these two is non-null, depending on the constructor used, and handleMessage
	 * picks its path from that.
	 */
	private final ActivityCePifuResult activity;
	private final ActivityIilljudge judgeActivity;
	public ResultHandler(ActivityCePifuResult activity){
		this.activity = activity;
		this.judgeActivity = null;
	}

	public ResultHandler(ActivityIilljudge activity) {
		this.activity = null;
		this.judgeActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// A judge-screen handler returns here, so the null result-screen field is never
		// dereferenced.
		if (judgeActivity != null) {
			handleJudgeMessage(msg);
			return;
		}
		super.handleMessage(msg);
		int type = msg.getData().getInt("type");
		int state = msg.getData().getInt("state");
		msg.getData().getString("content");
		// Close the wait dialog shortly after any response arrives
		new Handler().postDelayed(new Runnable() {public void run() {
			if (activity.waitDlgWait != null){
				activity.waitDlgWait.dismiss();
			}
		}}, 200);
		switch (type) {
			case 25:
				activity.findViewById(R.id.testLayout).setVisibility(View.VISIBLE);
				if (state == 1000){
					// Staged results are appended and then cleared from the shared global list, so
					// a later reply cannot add them twice before initData redraws.
					if (activity.myglobal.itemTestResult != null){
						activity.itemTestResults.addAll(activity.myglobal.itemTestResult);
						activity.myglobal.itemTestResult.clear();
						activity.initData();
					}
				}else {
					activity.Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
				}
				break;
		}
	}

    private void handleJudgeMessage(Message msg) {
        final ActivityIilljudge activity = this.judgeActivity;
        int type = msg.getData().getInt("type");
        int state = msg.getData().getInt("state");
        String content = msg.getData().getString("content");
        // close the wait dialog shortly after the reply arrives
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                if (activity.waitDlg != null) {
                    activity.waitDlg.dismiss();
                    return;
                }
            }
        }, 200);

        // Cleared for every reply, including types the switch ignores.
        activity.setThread_flag(false);
        switch (type) {
            case 31:
                if (state != 1000) {
                    activity.Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
                    break;
                } else if (((ActivityIilljudge) activity).myglobal.status_Flag) {
                    activity.Toa("保存成功", Toast.LENGTH_LONG);
                    Intent intent = new Intent();
                    // The caller receives the trimmed text under "resultDesc", with -1 being
                    // Activity.RESULT_OK.
                    intent.putExtra("resultDesc", ActivityIilljudge.access$000(activity).getText().toString().trim());
                    activity.setResult(-1, intent);
                    activity.finish();
                    break;
                } else {
                    activity.Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
                    break;
                }
            default:
                return;
        }
    }
}
