/*
 * Reads an int type and state from each message's Bundle and clears the activity's thread flag;
 * then, for type 31, it either finishes the activity after a save or shows an error toast.
 */
package com.calvatec.xkanjkan;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.tools.fd.runtime.IncrementalChange;

/**
 * Handler - ActivityIllentrust - 数据交互
 * 
功能：说明
	在HandleMessage(msg)中，
		1、msg中拿到数据，msg.getData().getInt("state")，msg.getData().getInt("type")方法拿到的
		2、使用switch(type)判断是什么ID
 *
 */
public class ActivityIllentrustHandler extends Handler {
	public static transient volatile IncrementalChange $change;
	public static final long serialVersionUID = 0L;
	public final ActivityIllentrust activity;

	public ActivityIllentrustHandler(ActivityIllentrust activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if ($change != null) {
			$change._access$dispatch("handleMessage.(Landroid/os/Message;)V", this, msg);
		} else {
			int type = msg.getData().getInt("type");		// 数据交互类型
			int state = msg.getData().getInt("state");		// 数据交互状态
			msg.getData().getString("content");	// 返回数据（未使用）
			// Done for every message before the switch, so unknown types also reset the flag.
			activity.setThread_flag(false);
			switch (type) {				
				case 31:
					// State 1000 clears the field and finishes only if myglobal.status_Flag is
					// true, and otherwise does nothing; any other state shows the error.
					if (state == 1000) {
						if (activity.myglobal.status_Flag) {
							activity.et_money_out.setText("");
							activity.Toa("保存成功", Toast.LENGTH_LONG);
							activity.finish();
						}
					} else {
						activity.Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
					}
					break;
				default:
					break;
			}
		}
	}
}
