package com.calvatec.xkanjkan;

/** Closes the login screen's wait dialog; LoginHandler posts it 200 ms after a reply. */
class DismissTask implements Runnable {
	private final LoginHandler handler;

	DismissTask(LoginHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.activity.waitDlgWait.dismiss();
	}
}
