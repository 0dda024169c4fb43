/*
 * Handles a message by acting on the activity, choosing the action from the integer stored under
 * "type" in the message's data bundle.
 */
package com.calvatec.xkanjkan;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class MessageHandler extends Handler {
	private final SQActionSlideUpActivity activity;
	
	public MessageHandler(SQActionSlideUpActivity activity){
		this.activity = activity;
	}
	
	// 200 closes the activity; 201 returns the selection as the result and closes it
	@Override
	public void handleMessage(Message msg) {
		// A bundle without "type" yields 0, which matches no case, so the message is ignored.
		int opt = msg.getData().getInt("type");
		switch(opt){
		case 200:
			activity.finish();
			break;
		case 201:
			// The launching intent itself carries the result back to the caller.
			Intent it = activity.getIntent();
			it.putExtra("selected", activity.getSelected());
			activity.setResult(Activity.RESULT_OK, it);
			activity.finish();
			break;
		}
	}
}
