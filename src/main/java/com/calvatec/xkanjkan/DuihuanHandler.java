/*
 * Handles result messages for an exchange page. It reads type, state and content from the message
 * bundle and clears the page's thread flag. Nothing more happens unless the state is 1000 and the
 * page's global status flag is true. Type 54 then rebuilds the view. Type 55 shows a toast,
 * deducts the held goods price from the user's integration, broadcasts an intent and closes the
 * page.
 */
package com.calvatec.xkanjkan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.tools.fd.runtime.IncrementalChange;

public class DuihuanHandler extends Handler {
    public static transient volatile IncrementalChange $change;
    
	public static final long serialVersionUID = 0L;
	public final ActivityDuihuanPage page;

    public DuihuanHandler(ActivityDuihuanPage page) {
        super();
        this.page = page;
    }
    
    
	@Override
	public void handleMessage(Message msg) {
        IncrementalChange change = $change;
        // When $change is set, the whole call is handed to it and none of the code below runs.
        if(change != null){
        change._access$dispatch("handleMessage.(Landroid/os/Message;)V", this, msg);
    } else {
		Bundle b = msg.getData();
		int iType = b.getInt("type");
		int iState = b.getInt("state");
		String strContent = b.getString("content");
		
		// This is cleared before the switch, so it happens for every message type, including
		// unknown ones.
		this.page.setThread_flag(false);
		
		switch (iType) {
		case 54:
			if (iState == 1000) {
				if (this.page.myglobal.status_Flag == true) {
					// 成功，刷新界面
					this.page.initView();
				}
			}
			
			break;
		
		case 55:
			if (iState == 1000) {
				if (this.page.myglobal.status_Flag == true) {
					Toast.makeText(this.page.mContext, "兑换成功", Toast.LENGTH_SHORT).show();
					
					// 将积分数减去
					try {
						// For example, an integration of "500" and a price of 120 give 380. A
						// non-numeric string throws, and the balance is left unchanged.
						long i = Long.valueOf(this.page.myglobal.user.getIntegration())
								- this.page.myglobal.tmpGoods.getGoodsPrice();
						this.page.myglobal.user.setIntegration(i);
					} catch (Exception e) {
						
					}
					
					// 通知兑换记录已新增
					Intent i = new Intent("com.yisheng.new.duihuan.created");
			        this.page.mContext.sendBroadcast(i);
					
					this.page.finish();
				}
			}
			
			break;
			
		default:
			break;
		}
    }
	}

}
