/*
 * Handles result messages for the add-address activity, clearing its thread flag and, on a type-59
 * message with state 1000 and the global status flag set, showing a short toast and closing the
 * activity.
 */
package com.calvatec.xkanjkan;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ActivityAddAddress$1 extends Handler
{

	private final ActivityAddAddress activity;

	public ActivityAddAddress$1(ActivityAddAddress activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message)
	{
		int type = message.getData().getInt("type");
		int state = message.getData().getInt("state");
		// The flag is cleared before the switch, so it is reset for every message type, including
		// unhandled ones.
		activity.setThread_flag(false);
		switch(type)
		{
		case 59:
			if(state == 1000 && ((ActivityAddAddress)activity).myglobal.status_Flag)
			{
				Toast.makeText(activity.mContext, "\u6DFB\u52A0\u6210\u529F", 0).show();
				activity.finish();
			}
			break;
		default:
			break;
		}
	}
}
