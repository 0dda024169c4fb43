/*
 * Takes the user's symptom text and posts it through MyHttpConnection as request 54, together with
 * the user, wenIdx, doctorIdx and the stored getuiCID install id. The reply reaches myhandler,
 * which acts only on state 1000. There a status of "1" stores the text in myglobal and opens
 * ActivityChatting for the doctor and service, "-7" logs out, and any other value shows a toast.
 * The option button saves tab 1000 and broadcasts the finish action, which this screen's own
 * receiver also listens for.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.MyHttpConnection;

public class ActivityJungshangInput extends MyBaseActivity {
	MyBroadcastReceiver cloaseReceiver;
	/**
	 * Holds the text from the last accepted submit; the handler copies it into myglobal only after
	 * the server reports success.
	 */
	String myJungShang = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jungshang_input);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.goto.home.page.finish");
		cloaseReceiver = new MyBroadcastReceiver();
		// Registered here and removed in onDestroy, so the screen closes whenever the finish
		// action is broadcast, including from its own option button.
		registerReceiver(cloaseReceiver, myIntentFilter);

		// ////////////////////////////
		// Init
		// ////////////////////////////

		initHeader();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(cloaseReceiver);
		super.onDestroy();
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				if (intent.getAction().equals("com.yisheng.goto.home.page.finish")) {
					finish();
				}
			}
		}
	}

	private void initHeader() {
		((TextView) findViewById(R.id.tvTitle)).setText("我的症状");
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOption).setOnClickListener(this);
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.ivOption)).setBackgroundResource(R.drawable.goto_home);

		findViewById(R.id.btnOKOK).setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	public Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("content");

			// The busy flag is cleared for every reply, before type and state are checked, so
			// failed or unknown replies release it too.
			ActivityJungshangInput.this.setThread_flag(false);
			switch (type) {
			case 54:
				if (state == 1001) {
				} else if (state == 1002) {
				} else if (state == 1000) {
					// The outcome is taken from myglobal.status_API, not from the message bundle.
					if (myglobal.status_API.equals("1")) {
						myglobal.myJungShang = myJungShang;
						Intent intent = new Intent(ActivityJungshangInput.this, ActivityChatting.class);
						// Both ids are kept as strings; a non-numeric value makes Long.parseLong
						// throw NumberFormatException here.
						intent.putExtra("doctorIdx", Long.parseLong(myglobal.doctorIdx));
						intent.putExtra("serviceIdx", Long.parseLong(myglobal.wenIdx));
						startActivity(intent);
						finish();
					} else if (myglobal.status_API.equals("-7")) {
						autoLogOut();
						finish();
					} else {
						Toast.makeText(mContext, "症状输入错误", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOption:
			myglobal.saveHistory("main_tab_index", "1000");
			Intent intent2 = new Intent("com.yisheng.goto.home.page.finish");
			mContext.sendBroadcast(intent2);

			finish();
			break;
		case R.id.btnOKOK:
			myJungShang = ((EditText) findViewById(R.id.etMyJungShang)).getText().toString();

			// Only empty or whitespace-only input is rejected; the untrimmed text is what gets
			// sent as diag.
			if (myJungShang.trim().equals("")) {
				Toast.makeText(mContext, "请输入您的症状内容。", Toast.LENGTH_SHORT).show();
				return;
			}

			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("userIdx", myglobal.user.getUserIdx());
			params.put("wenIdx", myglobal.wenIdx);
			params.put("doctorIdx", myglobal.doctorIdx);
			params.put("diag", myJungShang);

			String getuiCID = myglobal.readHistory("getuiCID");
			params.put("installId", getuiCID);

			// The reply comes back through myhandler tagged as type 54, the only type it acts on.
			con.post(mContext, 54, params, myhandler);
		}
	}

}
