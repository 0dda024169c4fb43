/*
 * Binds a phone number to the signed-in user through SMS verification: requesting a code starts a
 * 60-second countdown on the request button, and submitting sends the phone and code to the SMS
 * SDK. SDK callbacks go through eventHandler to myhandler on the activity's thread, and a
 * confirmed code makes it post the phone and session id to the server. An incoming-SMS receiver
 * fills the code field automatically. serialTimeOut is shared by the countdown and the submit
 * check, so a code can be submitted only while its countdown is running.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.loopj.android.http.RequestParams;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.sms.SMSReceiver;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机号页面
 */
public class ActivityBindingPhone  extends MyBaseActivity implements View.OnClickListener{
	public static final long serialVersionUID = 0L;
	private EventHandler eventHandler;// 事件接收器
	private BroadcastReceiver smsReceiver;// 拦截短信
	/**
	 * Set only after the SDK handler and the SMS receiver are registered, so onDestroy unregisters
	 * them only when registration actually happened.
	 */
	private boolean ready;// 短信sdk就绪标志
	// --倒计时 判断是否可以重新获取验证码

	/**
	 * 发送短信错误提示
	 */
	public final String SMS_ERROR = "亲，由于您发送的验证码次数过于频繁，您当前的操作暂时无法继续，请稍后再试";

	/**
	 * Replaced by a new daemon Timer on each code request, because a cancelled Timer cannot
	 * schedule tasks again.
	 */
	Timer timer = new Timer();
	/**
	 * Seconds elapsed in the current countdown; the timer thread writes it and passes it to
	 * handler as msg.what.
	 */
	int counter = 0;
	/**
	 * False while a countdown runs; verifyPhonePwdSerial refuses submission whenever it is true.
	 */
	boolean serialTimeOut = true;// 可以重新获取验证码
	private String kind ="";//记录社交类型
	private String openId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bingding);

		initMyHeader();
		initEventhandler();
		InitSMSSDK();

	}

	private void initMyHeader() {
		String title = "绑定手机号码";
		((TextView) findViewById(R.id.tvTitle)).setText(title);
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化控件点击事件
	 */
	private void initEventhandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.tvSerial).setOnClickListener(this);
	}

	/**
	 * 短信SDK初始化
	 */
	private void InitSMSSDK() {
		eventHandler = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				// 转到主线程处理短信SDK回调
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				// myhandler was created on the activity's thread, so its handleMessage runs there
				// and can safely update views whatever thread calls afterEvent.
				myhandler.sendMessage(msg);
			}
		};

		SMSSDK.registerEventHandler(eventHandler);
		smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {
			@Override
			public void onReadVerifyCode(String code) {
				((EditText) findViewById(R.id.etSerial)).setText(code);
			}
		});
		// When an incoming SMS yields a verification code, the listener writes it into etSerial so
		// the user need not type it.
		mContext.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		ready = true;
	}

	// 倒计时处理，结束后恢复获取验证码按钮
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Example: the first tick sends 0 and shows 60s, the sixtieth sends 59 and shows 1s,
			// the next sends 60, so left is 0 and the button is restored.
			int left = 60 - msg.what;
			if (left > 0) {
				((TextView) findViewById(R.id.tvSerial)).setText(left + "s");
				return;
			}
			// Stops further ticks before restoring the button; setting serialTimeOut back to true
			// means a new code must be requested before submitting again.
			timer.cancel();
			findViewById(R.id.tvSerial).setEnabled(true);
			findViewById(R.id.tvSerial).setBackgroundColor(getResources().getColor(R.color.app_white));
			((TextView) findViewById(R.id.tvSerial)).setTextColor(getResources().getColor(
					R.color.app_color));
			serialTimeOut = true;
			((TextView) findViewById(R.id.tvSerial)).setText("获取验证码");
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSerial:// 获取验证码
		{
			counter = 0;
			String str =  ((EditText)findViewById(R.id.phone_num)).getText().toString().trim();
			if (str.equals("")) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (str.length() != 11) {
				Toast.makeText(this, "手机号码不对吧", Toast.LENGTH_SHORT).show();
			} else {
				findViewById(R.id.tvSerial).setBackgroundColor(getResources().getColor(R.color.app_color_last));
				((TextView) findViewById(R.id.tvSerial)).setTextColor(Color.WHITE);
				SMSSDK.getVerificationCode(Country_Code, str);// 发送短信
				serialTimeOut = false;
				findViewById(R.id.tvSerial).setEnabled(false);
				// Cancels any earlier countdown so that an old timer never keeps ticking alongside
				// the new one.
				timer.cancel();
				timer = new Timer(true);
				timer.schedule(new TimerTask() {
					public void run() {
						// Once counter reaches 60 it stops growing, so any later tick just repeats
						// the reset message.
						if (counter < 60) {
							handler.sendEmptyMessage(counter++);
						} else {
							handler.sendEmptyMessage(counter);
						}
					}
				}, 1000L, 1000L);
			}
		}
			break;

		case R.id.btn_register: {// 注册按钮
			// Only when all fields pass and the countdown is still running is the code sent to the
			// SDK; the outcome arrives later in myhandler.
			boolean isTrue = verifyPhonePwdSerial();
			if (isTrue) {
				SMSSDK.submitVerificationCode(Country_Code, ((EditText)findViewById(R.id.phone_num))
						.getText().toString().trim(),((EditText)findViewById(R.id.etSerial))
						.getText().toString().trim());// 提交短信
			}
		}
			break;
		case R.id.btnBack:// 返回按钮
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 手机短信验证
	 */
	private boolean verifyPhonePwdSerial() {
		if (((EditText)findViewById(R.id.phone_num)).getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return false;
		} else if (((EditText)findViewById(R.id.phone_num)).getText().toString().trim().length() != 11) {
			Toast.makeText(this, "手机号码不对吧", Toast.LENGTH_SHORT).show();
			return false;
		} else if (((EditText)findViewById(R.id.etSerial)).getText().toString().trim().equals("")) {
			Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
			return false;
		} else if (serialTimeOut) {
			Toast.makeText(this, "请再获取验证码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	};

	@Override
	public void onDestroy() {
		if (ready) {
			SMSSDK.unregisterAllEventHandler();
			mContext.unregisterReceiver(smsReceiver);
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int event = msg.arg1;
			int result = msg.arg2;
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码
					Toast.makeText(ActivityBindingPhone.this, "短信已发送", Toast.LENGTH_SHORT).show();
				} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 验证通过，绑定手机号（37）
					RequestParams param = new RequestParams();
					param.put("phone", ((EditText) findViewById(R.id.phone_num)).getText().toString().trim());
					param.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
					// The server call happens only after the SDK reports the submitted code as
					// correct.
					new MyHttpConnection().post(ActivityBindingPhone.this, 37, param, new ActivityBindingPhone$5(ActivityBindingPhone.this));
				}
			} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 验证码错误
				Toast.makeText(ActivityBindingPhone.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
			} else {// 短信发送错误
				Toast.makeText(ActivityBindingPhone.this, SMS_ERROR, Toast.LENGTH_SHORT).show();
				if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 结束倒计时，恢复获取验证码按钮
					timer.cancel();
					// Sending 60 makes handler compute left = 0 immediately, restoring the button
					// and serialTimeOut without waiting out the countdown.
					handler.sendEmptyMessage(60);
				}
			}
		};
	};
}
