package com.calvatec.xkanjkan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selrivo.MyGlobal;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.selrivo.weixinzhifu.WXPayActivity;

/**
 * WeChat pay's result screen: the WeChat app opens it with the result of a payment that
 * WXPayActivity handed over. Only errCode 0 is a payment: then the
 * "com.yisheng.weixin.zhifu.completed" broadcast goes out with "whyZhifu" (the screen that asked,
 * MyGlobal.whyZhifu); otherwise the screen says that the payment failed. Either way it closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WXPayActivity.APP_ID);
		if (!api.handleIntent(getIntent(), this)) finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0) {
			Intent intent = new Intent("com.yisheng.weixin.zhifu.completed");
			intent.putExtra("whyZhifu", ((MyGlobal) getApplicationContext()).whyZhifu);
			sendBroadcast(intent);
		} else {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
