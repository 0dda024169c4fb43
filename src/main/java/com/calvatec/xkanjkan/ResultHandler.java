package com.calvatec.xkanjkan;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class ResultHandler extends Handler{
	private final ActivityCePifuResult activity;
	public ResultHandler(ActivityCePifuResult activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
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
				// Only state 1000 merges results; any other state, including a missing key read as
				// 0, shows the toast.
				if (state == 1000){
					if (activity.myglobal.itemTestResult != null){
						activity.itemTestResult.addAll(activity.myglobal.itemTestResult);
						// Emptied after copying so a later type 25 message does not append the
						// same results again.
						activity.myglobal.itemTestResult.clear();
						activity.composeItemTestList();
					}
				}else {
					activity.Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
				}
				break;
		}
	}}
