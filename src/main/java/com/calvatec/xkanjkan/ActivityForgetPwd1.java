/*
 * First step of password recovery: the user requests an SMS verification code for an 11-character
 * phone number through SMSSDK, then submits the typed code. Requesting a code disables the code
 * button and starts a one-second Timer, whose ticks pass through handler to count 90 seconds down
 * on the main thread. A code can be submitted only while serialTimeOut is false during that
 * window. SMSSDK reports both requests to the event handler registered in InitSMSSDK. A successful
 * submission stores the phone in myglobal.tmp_Phone, opens ActivityForgetPwd2 and closes this
 * screen, and onDestroy undoes the timer, pending ticks and SDK registrations.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import com.selrivo.sms.SMSReceiver;

public class ActivityForgetPwd1 extends MyBaseActivity implements View.OnClickListener {
	
	//验证码相关
	private EventHandler eventHandler;
	/**
	 * Set only after the SDK handler and SMS receiver are registered, so onDestroy unregisters
	 * only what was registered.
	 */
	private boolean ready;
	private BroadcastReceiver smsReceiver;
	
	Timer timer;
	/** Phone number sent with the last code submission. */
	private String submittedPhone;
	/**
	 * Ticks since the last code request; the button shows 90 minus this value.
	 */
	int counter = 0;
	/**
	 * Starts true so no code can be submitted before one has been requested.
	 */
	boolean serialTimeOut = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_pwd1);
		initMyHeader();
		initEventhandler();
		InitSMSSDK();
	}
	
	private void initMyHeader() {
		((TextView)findViewById(R.id.tvTitle)).setText("找回密码");    //获取自定义标题   
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);  
	}
	
	private void initEventhandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.tvSerial).setOnClickListener(this);
		findViewById(R.id.btnLogin).setOnClickListener(this);
	}
	
	private void InitSMSSDK() {
		//SMSSDK 启动
		eventHandler = new EventHandler() {
			@Override
			public void afterEvent(final int event, final int result, final Object data) {
				// 短信验证事件回调
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result == SMSSDK.RESULT_COMPLETE) {
							if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE)  {//  SMSSDK.EVENT_GET_VERIFICATION_CODE为获取验证码
								Toast.makeText(ActivityForgetPwd1.this, "验证码发送成功。", Toast.LENGTH_SHORT).show();
							} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {  // SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE为提交验证码
								// 隐藏键盘
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						        //隐藏软键盘  
						        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						        // 取用户输入的手机号 
								myglobal.tmp_Phone = submittedPhone;
								Intent intent = new Intent(ActivityForgetPwd1.this, ActivityForgetPwd2.class);
								startActivity(intent);
								finish();
							}
						} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
							Toast.makeText(ActivityForgetPwd1.this, "手机验证失败", Toast.LENGTH_SHORT).show();
						} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE && data != null && data instanceof UserInterruptException) {
							Toast.makeText(mContext, "EVENT_GET_VERIFICATION_CODE Error", Toast.LENGTH_SHORT).show();   
						} else {
                            // Any other failure: data is treated as a Throwable whose message is
                            // parsed as JSON. A failed cast or parse is caught, and the generic
                            // network toast shows either way.
                            try {
                                ((Throwable) data).printStackTrace();
                                Throwable throwable = (Throwable) data;
                             
                                JSONObject object = new JSONObject(throwable.getMessage());
                                object.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(mContext, "网络异常，请稍后重试" , Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
		SMSSDK.registerEventHandler(eventHandler); //注册短信回调
		smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {
			@Override
			public void onReadVerifyCode(final String verifyCode) {
				// 读取到短信验证码后不做处理
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		});
		// Listens for incoming SMS, but the read-code listener does nothing, so the code must be
		// typed by hand.
		mContext.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		ready = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
		case R.id.btnLogin:
			finish();
			break;
		case R.id.tvSerial:
			// Restarts the countdown from 90 on every request.
			counter = 0;
			String phone_num = ((EditText)findViewById(R.id.etPhone)).getText().toString().trim();
			if (phone_num.equals("")) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (phone_num.length() !=11) {
				Toast.makeText(this, "手机号码应为11位数字", Toast.LENGTH_SHORT).show();
			} else {
				//前面2个参数分别对应的是国家和手机号
				SMSSDK.getVerificationCode(Country_Code, phone_num);
				// Opens the window in which verifyPhonePwdSerial accepts a submission.
				serialTimeOut = false;
				findViewById(R.id.tvSerial).setEnabled(false);
		        // Timer(true) runs on a daemon background thread, so each tick only posts message
		        // 1 and the handler updates the button on the main thread.
		        timer = new Timer(true);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}, 1000, 1000);
			}
			break;
		case R.id.btn_register:
			//注册
			boolean isTrue = verifyPhonePwdSerial();
			if (isTrue) {
				// 提交结果在 SMSSDK.registerEventHandler 注册的回调中处理
				submittedPhone = ((EditText)findViewById(R.id.etPhone)).getText().toString().trim();
				SMSSDK.submitVerificationCode(Country_Code, submittedPhone, 
						((EditText)findViewById(R.id.etSerial)).getText().toString().trim());
			}
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Counter 0 shows "90秒" and counter 89 shows "1秒". The tick at counter 90 ends the
				// countdown, about 91 seconds after the request.
				if(counter < 90) {
					((TextView)findViewById(R.id.tvSerial)).setText(Integer.toString(90-counter) + "秒");
					counter ++;
				} else {
					serialTimeOut = true;
					timer.cancel();
					((TextView)findViewById(R.id.tvSerial)).setText("获取验证码");
					findViewById(R.id.tvSerial).setEnabled(true);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	private boolean verifyPhonePwdSerial() {
		boolean retVal = true;
		if (((EditText)findViewById(R.id.etPhone)).getText().toString().trim().equals("")) {
			Toast.makeText(this, "请正确输入手机号", Toast.LENGTH_SHORT).show();
			retVal = false;
		} else if (((EditText)findViewById(R.id.etPhone)).getText().toString().trim().length() !=11) {
			Toast.makeText(this, "手机号码应为11位数字", Toast.LENGTH_SHORT).show();
			retVal = false;
		} else if (((EditText)findViewById(R.id.etSerial)).getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			retVal = false;
		} else if (serialTimeOut) {
			Toast.makeText(this, "请再获取验证码", Toast.LENGTH_SHORT).show();
			retVal = false;
		}
		return retVal;
	}
	
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// Drops a tick that was already queued, so handleMessage cannot touch views after
		// destruction.
		handler.removeMessages(1);
		// ready guards against unregistering a receiver and handler that InitSMSSDK never
		// registered.
		if (ready) {
			SMSSDK.unregisterAllEventHandler();
			mContext.unregisterReceiver(smsReceiver);
		}
		super.onDestroy();
	}


}
