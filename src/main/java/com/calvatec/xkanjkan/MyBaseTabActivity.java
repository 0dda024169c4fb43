/*
 * Base tab host activity. On creation it keeps itself as the context and fetches the
 * application-wide MyGlobal. When MyGlobal.SCR_WIDTH is still 0 it runs the one-time cache path
 * and unit setup, and it reloads the saved user when none is in memory. It also builds a wait
 * dialog, which onDestroy dismisses before the activity goes away.
 */
package com.calvatec.xkanjkan;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;

import com.selrivo.MyGlobal;
import com.selrivo.util.MyUtil;
import com.star.dlg.TransQuestionDialog;

/**
 * Base of the tab host activities: shared state and the wait dialog.
 */
@SuppressWarnings("deprecation")
public class MyBaseTabActivity extends TabActivity {

	public MyGlobal myglobal = null;
	public Context mContext = null;
	public TransQuestionDialog waitDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		myglobal = (MyGlobal) getApplicationContext();

		if (MyGlobal.SCR_WIDTH == 0) {
			MyUtil.setCachePath(mContext);
			MyUtil.setupUnits(mContext);
		}
		if (myglobal.user == null || myglobal.user.getUserName() == null) {
			MyUtil.loadUserInfo(mContext);
		}

		waitDlg = new TransQuestionDialog(this, "waiting_box", "正在加载", null);
	}

	@Override
	protected void onDestroy() {
		if (waitDlg != null) waitDlg.dismiss();
		super.onDestroy();
	}
}
