/*
 * Lets a user set a new password for the phone number already held in myglobal.tmp_Phone. A click
 * on btn_register checks the two password fields, then posts the phone, the trimmed password and
 * the stored "getuiCID" value as request 48 through MyHttpConnection. The reply arrives in
 * myhandler, which reads myglobal.status_API and shows one of three toasts; only the success case
 * closes the screen.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.MyHttpConnection;

public class ActivityForgetPwd2 extends MyBaseActivity implements View.OnClickListener {

	@SuppressLint("HandlerLeak")
	public Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("content");
			if(prog != null) {
				prog.dismiss();
			}
			prog = null;
			// The progress dialog and the thread flag are reset for every reply before the type is
			// checked, so a failed call still releases the screen.
			setThread_flag(false);
			switch(type) {
			case 48:
				// 1000 = success; 1001 / 1002 = failure / error, nothing to do
				if(state == 1000) {
					String retVal = myglobal.status_API;
					// The shared status is emptied right after it is read, so a later reply does
					// not see this value.
					myglobal.status_API = "";
					if(retVal.equals("1")) {
						Toast.makeText(mContext, "找回密码成功！您的新密码是" + ((EditText)findViewById(R.id.etPwd)).getText(), Toast.LENGTH_LONG).show();
						finish();
					} else if(retVal.equals("-3")) {
						Toast.makeText(mContext, "您还未注册，请先注册。", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "找回密码失败！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_pwd2);
		
		initMyHeader();
		initEventhandler();
	}

	private void initMyHeader() {
		((TextView)findViewById(R.id.tvTitle)).setText("找回密码");
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}

	private void initEventhandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
		case R.id.btnLogin:
			finish();
		    break;
		case R.id.btn_register:
			// A request goes out only when the validator passes; on failure it has already shown
			// its own toast.
			boolean isTrue = verifyPhonePwdSerial();
			if(isTrue) {
			    String getuiCID = myglobal.readHistory("getuiCID");
			    MyHttpConnection con = new MyHttpConnection();
			    RequestParams params = new RequestParams();
			    params.put("phone", myglobal.tmp_Phone);
			    params.put("pass", ((EditText)findViewById(R.id.etPwd)).getText().toString().trim());
			    params.put("installId", getuiCID);
			    con.post(this, 48, params, myhandler);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in this order: new password empty, repeat empty, then mismatch. The first failing
	 * check shows its toast and the rest are skipped. Both fields are trimmed first, so "abc " and
	 * "abc" count as equal.
	 */
	private boolean verifyPhonePwdSerial() {
		boolean return_val = true;
		String pass = ((EditText)findViewById(R.id.etPwd)).getText().toString().trim() ;
		String repass = ((EditText)findViewById(R.id.etRePwd)).getText().toString().trim() ;
		if(pass.equals("")) {
			Toast.makeText(ActivityForgetPwd2.this, "请输入新的密码", Toast.LENGTH_SHORT).show();
			return_val = false;
		} else if(repass.equals("")) {
			Toast.makeText(ActivityForgetPwd2.this, "请输入重复密码", Toast.LENGTH_SHORT).show();
			return_val = false;
		} else if(!repass.equals(pass)){
			Toast.makeText(ActivityForgetPwd2.this, "请再确认新的密码", Toast.LENGTH_SHORT).show();
			return_val = false;
		}
		
		return return_val;
	}
}
