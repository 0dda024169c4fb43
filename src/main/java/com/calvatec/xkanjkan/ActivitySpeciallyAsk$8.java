/*
 * Each message dismisses the activity's wait dialog; for types 41 to 43, a state other than 1000
 * goes to checkHttpState, otherwise the global doctor list, when set and flagged, replaces the
 * activity's list and is then cleared.
 */
package com.calvatec.xkanjkan;

import android.os.Handler;
import android.os.Message;

public class ActivitySpeciallyAsk$8 extends Handler {
	private final ActivitySpeciallyAsk activity;
	public ActivitySpeciallyAsk$8(ActivitySpeciallyAsk activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Bundle.getInt yields 0 for a missing key, so such a message falls to the default case.
		int type = msg.getData().getInt("type");
		int state = msg.getData().getInt("state");
		if (activity.waitDlg != null)
			activity.waitDlg.dismiss();
		switch (type) {
		default:
			break;
		case 41:
		case 42:
		case 43:
			if (state != 1000) {
				this.activity.checkHttpState(state);
			} else if (activity.myglobal.status_Flag) {
				if (activity.myglobal.arrayItemDoctor != null) {
					activity.itemDate.clear();
					activity.itemDate.addAll(activity.myglobal.arrayItemDoctor);
					activity.complteDate();
					activity.myglobal.arrayItemDoctor.clear();
				}
			}
			break;
		}
	}
}
