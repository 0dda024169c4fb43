package com.calvatec.xkanjkan;

/**
 * Closes the login screen's "请稍等" dialog once a login reply has been handled.
 */
class DismissTask implements Runnable {

	private final LoginHandler handler;

	DismissTask(LoginHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		if (handler.activity.waitDlgWait != null) {
			handler.activity.waitDlgWait.dismiss();
		}
	}
}
