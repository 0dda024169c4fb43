/*
 * Lets the user change the password: on OK the three fields are read and checked, then request 19
 * is posted with the user index, both passwords and the stored install id. handler reads the reply
 * from myglobal.status_API, shows a success toast and closes, asks again for the current password,
 * or logs the user out.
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

public class ActivityPwdChange extends MyBaseActivity  implements View.OnClickListener {
	String oldPwd="";
	String newPwd="";
	String rePwd="";
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String txt = msg.getData().getString("content");

			// The progress dialog is dismissed and dropped before the reply is handled.
			if(prog != null) prog.dismiss();
			prog = null;
			setThread_flag(false);
			switch(type){
				case 19:
					// States 1001 and 1002 do nothing, so the screen stays open for another try.
					if(state == 1001 || state == 1002){
						;
					}else if(state == 1000){
						String retVal = myglobal.status_API;
						// The status is cleared after reading so a later reply cannot see this
						// value.
						myglobal.status_API = "";
						
						if(retVal.equals("1")){
							Toast.makeText(mContext, "修改密码成功！", Toast.LENGTH_SHORT).show();	
							finish();
						}else if(retVal.equals("-3")){
							Toast.makeText(mContext, "请正确输入当前密码", Toast.LENGTH_SHORT).show();	
						}else if(retVal.equals("-7")){	
							ActivityPwdChange.this.autoLogOut();
							ActivityPwdChange.this.finish();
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
		setContentView(R.layout.activity_pwd_change);
		initMyHeader();
		initEventhandler();
	}
	
	private void initMyHeader(){
		//header
		((TextView)findViewById(R.id.tvTitle)).setText("修改密码");		
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);	
	}
	
	private void initEventhandler(){
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOK).setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnOK:
				if(isValidateInput()){				
					// The install id is read from saved history under "getuiCID".
					String getuiCID=myglobal.readHistory("getuiCID");
					MyHttpConnection con = new MyHttpConnection();		
					RequestParams params = new RequestParams();
					params.put("userIdx", myglobal.user.getUserIdx());
					params.put("oldPass", oldPwd);
					params.put("newPass", newPwd);
					params.put("installId", getuiCID);
					con.post(this, 19, params, handler);
				}
				break;
			case R.id.btnBack:
				finish();
				break;
		}
	}
	
	/**
	 * Checks run in order and only the first failure shows a toast; the values are trimmed, so
	 * "abc " and "abc" count as matching new passwords.
	 */
	private boolean isValidateInput(){
		boolean result = true;
		oldPwd = ((EditText)findViewById(R.id.etOldPwd)).getText().toString().trim();		
		newPwd = ((EditText)findViewById(R.id.etNewPwd)).getText().toString().trim();
		rePwd = ((EditText)findViewById(R.id.etRePwd)).getText().toString().trim();
		
		if(oldPwd.equals("")){
			Toast.makeText(this, "请输入当前密码", Toast.LENGTH_SHORT).show();
			result =  false;
		}else if(newPwd.equals("")){
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			result =  false;
		}else if(rePwd.equals("")){
			Toast.makeText(this, "请再输入新密码", Toast.LENGTH_SHORT).show();
			result = false;
		}else if(!newPwd.equals(rePwd)){
			Toast.makeText(this, "请正确输入新密码", Toast.LENGTH_SHORT).show();
			result = false;
		}

		return result;
	}	
	
}
