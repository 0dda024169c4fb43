package com.calvatec.xkanjkan;

import com.android.tools.fd.runtime.IncrementalChange;

public class ActivityMainTabResetTask implements Runnable {
	public static transient volatile IncrementalChange $change;
	public static final long serialVersionUID = 0L;
	public final ActivityMainTabs activity;
	
	public ActivityMainTabResetTask(ActivityMainTabs activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if ($change != null) {
			$change._access$dispatch("run.()V", this);
		} else {
			// This only clears the back-press flag, and the static field is shared by every
			// ActivityMainTabs instance.
			ActivityMainTabs.isPressedBack = false;
		}
	}
}
