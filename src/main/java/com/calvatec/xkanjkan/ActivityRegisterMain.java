/*
 * Drives a sign-up screen with two routes. By phone, a code-1 request checks the number, a "0"
 * reply makes SMSSDK text a verification code and starts a 90-tick countdown, and submitting the
 * form hands the code to SMSSDK, whose success callback posts a code-2 request. By third party, a
 * tapped icon authorizes a ShareSDK platform whose user-info callback reaches handleMessage
 * through handler and posts a code-3 request. myhandler receives the replies, reads and clears
 * myglobal.status_API, and on success saves the login through UserItem and finishes.
 * type_register, openId and name carry state between these steps.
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
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;

import com.loopj.android.http.RequestParams;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.UserItem;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import com.selrivo.sms.SMSReceiver;

public class ActivityRegisterMain extends MyBaseActivity implements
	View.OnClickListener, Handler.Callback, PlatformActionListener {

	MyGlobal myGlobal = null;

	/**
	 * Set by the tapped register or platform button before any async work starts, then read by
	 * handleMessage and by myhandler case 3 to pick a branch, so it must be assigned before
	 * authorize or submitVerificationCode runs.
	 */
	int type_register = TYPE_DEFAULT;
	
	// 验证码
	private EventHandler eventHandler;
	/**
	 * Becomes true only after InitSMSSDK has registered both the SMSSDK handler and smsReceiver;
	 * onDestroy unregisters them only when it is set.
	 */
	private boolean ready;
	private BroadcastReceiver smsReceiver;
	
	/**
	 * Created anew for each accepted code request; counter counts its one-second ticks.
	 */
	Timer timer = null;
	int counter = 0;
	/**
	 * Starts true, so registration is refused until a code has been requested and accepted; it is
	 * set false when the countdown starts and true again when it ends.
	 */
	boolean serialTimeOut = true;
	boolean pwdShow = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 取消标题显示
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_register_main);

		myGlobal = (MyGlobal) getApplicationContext();
		
		// Clears the busy flag that guards the code-2 post in the SMS submit callback; myhandler
		// also clears it whenever a reply arrives.
		this.setThread_flag(false);
		// 顶部标题初始化
		initMyHeader();
		// 事件绑定
		initEventhandler();
		// 初始化文字样式
		initTextStyle();
		// 初始化验证码SDK
		InitSMSSDK();

		// Built on the main thread during onCreate, so messages sent from the ShareSDK callbacks
		// are handled by handleMessage on that thread.
		handler = new Handler(this);
		
	}

	
	/**
	 * 初始化文字样式
	 */
	private void initTextStyle() {
		
		String tmpstr = "<font color='#008cd7'><u>服务条款</u></font>";
		((TextView)findViewById(R.id.tvRule1)).setText(Html.fromHtml(tmpstr));
		tmpstr = "<font color='#008cd7'><u>隐私政策</u></font>";
		((TextView)findViewById(R.id.tvRule2)).setText(Html.fromHtml(tmpstr));
		
	}

	/**
	 * 顶部标题初始化
	 */
	private void initMyHeader() {

		// 顶部标题初始化
		((TextView) findViewById(R.id.tvTitle)).setText("注册");
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);

	}
	
	private void initEventhandler() {

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.tvRule1).setOnClickListener(this);
		findViewById(R.id.tvRule2).setOnClickListener(this);
		
		findViewById(R.id.tvSerial).setOnClickListener(this);
		findViewById(R.id.ivDelete).setOnClickListener(this);
		findViewById(R.id.ivShow).setOnClickListener(this);

		findViewById(R.id.ivQq).setOnClickListener(this);
		findViewById(R.id.ivWeixin).setOnClickListener(this);
		findViewById(R.id.ivSinna).setOnClickListener(this);

	}

	/**
	 * 初始化验证码SDK
	 */
	private void InitSMSSDK() {

		eventHandler = new EventHandler() {
			public void afterEvent(final int event, final int result,
					final Object data) {

				// runOnUiThread moves each result onto the UI thread, which the toasts and
				// findViewById calls below need.
				runOnUiThread(new Runnable() {
					public void run() {
						// 提示
						if (result == SMSSDK.RESULT_COMPLETE) {
							if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {

								Toast.makeText(ActivityRegisterMain.this,
										"验证码发送成功。", Toast.LENGTH_SHORT)
										.show();

							} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {

								// 隐藏软键盘
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(), 0);

								// Stops a second code-2 registration from being posted while one
								// is outstanding: the flag is set here and cleared by myhandler
								// when the reply comes back.
								if (!getThread_flag()) {

									setThread_flag(true);
									
									MyHttpConnection con = new MyHttpConnection();
		
									RequestParams params = new RequestParams();
									params.put("userPhone", ((EditText) findViewById(R.id.etPhone))
											.getText().toString().trim());
									params.put("userPass", ((EditText) findViewById(R.id.etPwd))
											.getText().toString().trim());
									// installId is whatever myglobal has stored under "getuiCID".
									String getuiCID = myglobal.readHistory("getuiCID");
									params.put("installId", getuiCID);

									con.post(ActivityRegisterMain.this, 2, params, myhandler);

								}
							}

						} else {

							if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
								Toast.makeText(ActivityRegisterMain.this,
										"手机验证失败", Toast.LENGTH_SHORT).show();
							} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE
									&& data != null
									&& data instanceof UserInterruptException) {
								Toast.makeText(mContext, "获取验证码失败",
										Toast.LENGTH_SHORT).show();
							} else {
								// Stays empty if data is not a Throwable whose message parses as
								// JSON; the cast or parse exception is caught and the report is
								// still sent. For example, a message of "timeout" throws
								// JSONException and errorCode goes out as "".
								String error_code = "";
								try {
									((Throwable) data).printStackTrace();
									Throwable throwable = (Throwable) data;

									JSONObject object = new JSONObject(
											throwable.getMessage());
									error_code = object.toString();
								} catch (Exception e) {
									e.printStackTrace();
								}
								Toast.makeText(mContext, "网络异常，请稍后重试",
										Toast.LENGTH_SHORT).show();
								
								// 上报
								MyHttpConnection con = new MyHttpConnection();
								RequestParams params = new RequestParams();
								params.put("userIdx", myglobal.user.getUserIdx());
								params.put(
										"phoneNum",
										((EditText) findViewById(R.id.etPhone))
												.getText().toString().trim());
								params.put("errorCode", error_code);
								// myhandler has no case for type 6, so the reply to this report
								// only clears the busy flag.
								con.post(ActivityRegisterMain.this, 6,
										params, myhandler);
							}
						}
					}
				});

			}
		};
		SMSSDK.registerEventHandler(eventHandler);

		smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {
			public void onReadVerifyCode(String verifyCode) {
				runOnUiThread(new Runnable() {
					public void run() {
					}

				});
			}
		});
		// Listens for the system SMS-received broadcast; onDestroy unregisters it only when ready
		// is true.
		mContext.registerReceiver(smsReceiver, new IntentFilter(
				SMS_RECEIVED_ACTION));

		ready = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			
		// btnBack has no break, so it falls through and both buttons just finish the activity.
		case R.id.btnLogin:
			finish();
			break;

		case R.id.tvRule1:
			
			// Both rule links open ActivityProtocol with no extras.
			Intent intent1 = new Intent(ActivityRegisterMain.this, ActivityProtocol.class);
			startActivity(intent1);
			
			break;
			
		case R.id.tvRule2:
			
			Intent intent2 = new Intent(ActivityRegisterMain.this, ActivityProtocol.class);
			startActivity(intent2);
			
			break;
			
		case R.id.tvSerial:
			
			// Reset here so the countdown started by the reply shows 90 again, even after an
			// earlier countdown ended at 90.
			counter = 0;
			
			// 获取验证码按钮
			String phone_num = ((EditText)findViewById(R.id.etPhone)).getText().toString().trim();

			if(phone_num.equals("")){
				Toast.makeText(ActivityRegisterMain.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			}
			else if(phone_num.length() != 11){
				Toast.makeText(ActivityRegisterMain.this, "手机号码应为11位数字", Toast.LENGTH_SHORT).show();
			}
			else{
				
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("phone", ((EditText) findViewById(R.id.etPhone))
						.getText().toString().trim());
				// The availability check comes first; the SMS is sent only when myhandler case 1
				// reads a "0" reply.
				con.post(this, 1, params, myhandler);
				
				
			}
			
			break;
			
		case R.id.ivDelete:

			// 清空输入内容
			((EditText) findViewById(R.id.etPhone)).setText("");
			
			break;

		case R.id.btn_register:

			// 注册按钮
			type_register = TYPE_PHONE;
			
			// 验证数据
			boolean isTrue = verifyPhonePwdSerial();

			// SMSSDK reports the outcome to afterEvent as EVENT_SUBMIT_VERIFICATION_CODE, and only
			// a complete result leads to the code-2 registration.
			if (isTrue) {
				// 提交验证
				SMSSDK.submitVerificationCode(Country_Code,
						((EditText) findViewById(R.id.etPhone)).getText()
								.toString().trim(), ((EditText) findViewById(
								R.id.etSerial)).getText().toString().trim());
			}

			break;

		case R.id.ivShow:
			
			// 是否显示密码
			pwdShow = !pwdShow;
			
			// Plain TYPE_CLASS_TEXT shows the characters, and the icon switches to the closed eye
			// while the password is visible.
			if(pwdShow){
				
				// 明文显示
				((EditText) findViewById(R.id.etPwd)).setInputType(InputType.TYPE_CLASS_TEXT);
				((ImageView) findViewById(R.id.ivShow)).setImageResource(R.drawable.icon_eye_close);
				
			}
			else{
				// 密文显示
				((EditText) findViewById(R.id.etPwd)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				((ImageView) findViewById(R.id.ivShow)).setImageResource(R.drawable.icon_eye_open);
			}

			break;

		case R.id.ivQq:

			// Each platform button records its type before authorize, because handleMessage and
			// myhandler case 3 branch on type_register.
			type_register = TYPE_QQ;
			
			// QQ登录
			Platform qzone = ShareSDK.getPlatform(ActivityRegisterMain.this,
					QZone.NAME);
			authorize(qzone);

			break;

		case R.id.ivWeixin:

			type_register = TYPE_WEIXIN;
			
			// 微信登录
			Platform wechat = ShareSDK.getPlatform(ActivityRegisterMain.this,
					Wechat.NAME);
			authorize(wechat);

			break;

		case R.id.ivSinna:

			type_register = TYPE_SINNA;
			
			// 微博登录
			Platform sina = ShareSDK.getPlatform(ActivityRegisterMain.this,
					SinaWeibo.NAME);
			authorize(sina);

			break;
		}
	}

	private Handler handler;

	@Override
	public void onCancel(Platform platform, int action) {

		// Only ACTION_USER_INFOR results, which showUser produces, are forwarded; other actions
		// are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}

	}
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// The platform goes first and the user-info map second, and handleMessage unpacks them
			// in that order.
			msg.obj = new Object[] { platform, res };
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {

		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}

		// The throwable is printed for every action, not only for user-info errors.
		t.printStackTrace();

	}

	/**
	 * These what codes belong to handler only and are separate from the type codes myhandler
	 * switches on.
	 */
	private static final int MSG_AUTH_CANCEL = 2;

	private static final int MSG_AUTH_ERROR = 3;

	private static final int MSG_AUTH_COMPLETE = 4;

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {

		case MSG_AUTH_CANCEL: {
			// 取消授权
			Toast.makeText(this, "授权操作已取消", Toast.LENGTH_SHORT).show();
		}
			break;

		case MSG_AUTH_ERROR: {
			// 授权失败
			Toast.makeText(this,
					"授权操作遇到错误，请阅读Logcat输出; \n 如微信登录，需要微信客户端",
					Toast.LENGTH_SHORT).show();
		}
			break;

		case MSG_AUTH_COMPLETE: {

			// 显示用户信息
			String kind = "";
			Object[] objs = (Object[]) msg.obj;

			Platform platform = (Platform) objs[0];
			@SuppressWarnings("unchecked")
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];

			switch (type_register) {
			case TYPE_DEFAULT:
				
				break;

			case TYPE_SINNA:
				
				kind = "1";
				// openId, photo and name are kept in fields because myhandler case 3 reads openId
				// and name later, when the reply arrives.
				PlatformDb platDB = platform.getDb();
				// 用户ID
				openId = platDB.getUserId();
				// 用户头像
				photo = platDB.getUserIcon();
				// 用户名称
				name = platDB.getUserName();

				// 注册
				MyHttpConnection con = new MyHttpConnection();

				RequestParams params = new RequestParams();
				// 第三方登录种类
				params.put("kind", kind);
				// 3方登陆ID
				params.put("openId", openId);
				// 用户名称
				params.put("userName", name);
				String getuiCID = myglobal.readHistory("getuiCID");
				params.put("installId", getuiCID);

				// The reply comes back to myhandler as type 3.
				con.post(this, 3, params, myhandler);
				break;
				
			case TYPE_QQ:
				kind = "3";
				platDB = platform.getDb();
				// 用户ID
				openId = platDB.getUserId();
				// 用户头像
				photo = platDB.getUserIcon();
				// 用户名称
				name = platDB.getUserName();

				// 注册
				con = new MyHttpConnection();

				params = new RequestParams();
				// 第三方登录种类
				params.put("kind", kind);
				// 3方登陆ID
				params.put("openId", openId);
				// 用户名称
				params.put("userName", name);
				getuiCID = myglobal.readHistory("getuiCID");
				params.put("installId", getuiCID);
				
				con.post(this, 3, params, myhandler);
				break;

			case TYPE_PHONE:
				
				
				
				break;
			}

		}
			break;
		}
		// Returning false makes Handler also call its own handleMessage, which does nothing for a
		// Handler built from a Callback.
		return false;
	}

	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	protected void onDestroy() {
		// timer is null if no code request was ever accepted.
		if (timer != null) {
			timer.cancel();
		}
		// Removing queued tick messages stops handlerTime from touching views after destroy, and
		// cancelling timer stops new ones.
		handlerTime.removeMessages(1);
		if (ready) {
			// 销毁回调监听接口
			SMSSDK.unregisterAllEventHandler();
			// 销毁短信监听
			mContext.unregisterReceiver(smsReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Checks run in order and only the first failure shows a toast. For example, with a valid
	 * phone and a password of "  ", trimming empties it, so the password toast shows and the code
	 * is not checked.
	 */
	private boolean verifyPhonePwdSerial() {

		boolean reVal = true;

		if (((EditText) findViewById(R.id.etPhone)).getText().toString().trim()
				.equals("")) {
			Toast.makeText(this, "请正确输入手机号", Toast.LENGTH_SHORT).show();
			reVal = false;
		} else if (((EditText) findViewById(R.id.etPhone)).getText().toString().trim().length() != 11) {
			Toast.makeText(this, "手机号码应为11位数字", Toast.LENGTH_SHORT).show();
			reVal = false;
		} else if (((EditText) findViewById(R.id.etPwd)).getText().toString().trim()
				.equals("")) {
			Toast.makeText(this, "请正确输入密码", Toast.LENGTH_SHORT).show();
			reVal = false;
		} else if (((EditText) findViewById(R.id.etSerial)).getText().toString()
				.trim().equals("")) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			reVal = false;
		} else if(serialTimeOut){
			Toast.makeText(this, "请再获取验证码", Toast.LENGTH_SHORT).show();
			reVal = false;
		}

		return reVal;
	}

	/**
	 * 第三方授权
	 * 
	 * @param plat
	 */
	private void authorize(Platform plat) {

		// A null platform is ignored, and nothing is sent.
		if (plat == null) {
			return;
		}

		plat.setPlatformActionListener(this);

		plat.SSOSetting(true);

		// Asks for the current account's info; the result returns as ACTION_USER_INFOR to
		// onComplete, onError or onCancel.
		plat.showUser(null);

	}

	 
	/**
	 * Created during field initialisation on the main thread, so tick messages sent from the
	 * Timer's background thread are handled here, where views may be changed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handlerTime = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				
			    // 获取验证码倒计时
				if(counter < 90){
					
					((TextView) findViewById(R.id.tvSerial)).setText(Integer.toString(90-counter) + "秒");
					counter ++;
					
				}
				else{

					// 完成倒计时
					serialTimeOut  = true;
					
					// Stops further ticks; counter stays at 90 until the next tvSerial click
					// resets it.
					timer.cancel();
					
					((TextView) findViewById(R.id.tvSerial)).setText("获取验证码");
					
					findViewById(R.id.tvSerial).setEnabled(true);
				}
				
				break;

			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Receives the MyHttpConnection replies. The bundle's type picks the case, and cases 1 to 3
	 * match the codes this activity passes to con.post; only state 1000 triggers any handling.
	 */
	@SuppressLint("HandlerLeak")
	public Handler myhandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// 获取type
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");

			// 解析msg
			String returnInfo = "";

			// Cleared on every reply, whatever the type or state, so a failed code-2 request still
			// allows the next submit to post.
			setThread_flag(false);

			switch (type) {

			case 1:

				// 获取验证码

				if (state == 1001) {

				} else if (state == 1002) {

				} else if (state == 1000) {

					// 获取返回值
					returnInfo = myglobal.status_API;

					// Cleared after reading so that a later reply cannot act on a stale value.
					myglobal.status_API = "";

					// "1" means the number is already registered and only shows a toast, "0" sends
					// the SMS, and any other value does nothing.
					if (returnInfo.equals("1")) {

						Toast.makeText(mContext, "这个手机号已注册了！", Toast.LENGTH_SHORT).show();
					} else if (returnInfo.equals("0")) {

						// 发送验证码短信
						SMSSDK.getVerificationCode(
								Country_Code,
								((EditText) findViewById(R.id.etPhone)).getText()
										.toString().trim());
						// 倒计时
						serialTimeOut = false;
						
						// Stays disabled until handlerTime finishes the countdown.
						findViewById(R.id.tvSerial).setEnabled(false);
						
						// A daemon timer whose task fires every 1000 ms after a first delay of
						// 1000 ms; the task only sends a message, because views must be changed on
						// the main thread.
						timer = new Timer(true); 
					    timer.schedule( 
					    new TimerTask() { 
					    	public void run() { 
					            Message message = new Message(); 
					            message.what = 1; 
					            handlerTime.sendMessage(message); 
					         } 
					        }, 
					    1000, 1000
					    );
						
					}

				}

				break;

			case 2:

				// 手机注册提交验证
				if (state == 1001) {

				} else if (state == 1002) {

				} else if (state == 1000) {

					// 获取返回值
					returnInfo = myglobal.status_API;

					myglobal.status_API = "";

					// On "1" the user name is set to the phone number, and login kind "4" is saved
					// to history along with the phone and password.
					if (returnInfo.equals("1")) {

						myglobal.user.setUserPhone(((EditText) findViewById(R.id.etPhone))
								.getText().toString().trim());
						myglobal.user.setUserPass(((EditText) findViewById(R.id.etPwd))
										.getText().toString().trim());
						myglobal.user.setUserName(((EditText) findViewById(R.id.etPhone))
								.getText().toString().trim());
						

						UserItem.saveHistory("pref_key_login_kind", "4");
						// 保存用户登陆信息
						UserItem.saveHistory("pref_key_user_phonenum",
								((EditText) findViewById(R.id.etPhone))
										.getText().toString().trim());
						UserItem.saveHistory("pref_key_user_passwd",
								((EditText) findViewById(R.id.etPwd)).getText()
										.toString().trim());

						// 注册成功 完成activity
						finish();

					} else if (returnInfo.equals("0")) {

						Toast.makeText(mContext, "该手机号已被使用！", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mContext, "注册失败！", Toast.LENGTH_SHORT)
								.show();
					}

				}

				break;

			case 3:

				// 第三方注册
				if (state == 1001) {

				} else if (state == 1002) {

				} else {

					if (state == 1000) {

						// 获取返回值
						returnInfo = myglobal.status_API;

						myglobal.status_API = "";

						if (returnInfo.equals("1")) {

							// The pending index and active count are copied into user and then
							// emptied.
							myglobal.user.setUserIdx(myglobal.tmpUserIdx);
							myglobal.tmpUserIdx = "";
							
							myglobal.user.setActiveCount(myglobal.tmpActiveCount);
							myglobal.tmpActiveCount = "";
							
							myglobal.user.setUserName(name);

							// 注册成功 重新赋值user并完成activity
							switch (type_register) {
							case TYPE_DEFAULT:
								
								break;

							case TYPE_QQ:
								
								UserItem.saveHistory("pref_key_login_kind", "3");
								UserItem.saveHistory("pref_key_user_openid3",
										openId);
								break;
								
							case TYPE_WEIXIN:
								
								UserItem.saveHistory("pref_key_login_kind", "2");
								UserItem.saveHistory("pref_key_user_openid2",
										openId);
								break;
								
							case TYPE_SINNA:
								
								UserItem.saveHistory("pref_key_login_kind", "1");
								UserItem.saveHistory("pref_key_user_openid1",
										openId);
								break;
								
							case TYPE_PHONE:
								
								break;
								
							}

							((ActivityRegisterMain) mContext).finish();

						} else if (returnInfo.equals("0")) {

							Toast.makeText(mContext, "已经注册！", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(mContext, "注册失败！", Toast.LENGTH_SHORT)
									.show();
						}

					}

					// Runs for any state other than 1001 and 1002, including 1000.
					myglobal.initStatusFlags();

				}

				break;
			case 4:
				break;
			}

			return;
		}
	};

	String openId;
	String photo;
	String name;

	/**
	 * The same numbers serve as the login-kind values that myhandler case 3 saves.
	 */
	static final int TYPE_DEFAULT = 0;
	static final int TYPE_SINNA = 1;
	static final int TYPE_WEIXIN = 2;
	static final int TYPE_QQ = 3;
	static final int TYPE_PHONE = 4;
	
	private static final int TYPE_PASSWORD = InputType.TYPE_CLASS_TEXT
			| InputType.TYPE_TEXT_VARIATION_PASSWORD;

	
}
