/*
 * Drives a login screen with two routes: a phone number checked by an SMS code through SMSSDK, or
 * QQ zone, WeChat or Sina Weibo authorization through ShareSDK. For the SMS route, requesting a
 * code starts a one-second timer that posts to serialHandler for a 120-second countdown, and login
 * submits the code to SMSSDK, whose results go to the registered event handler. For the
 * third-party route, authorize asks the platform for the user's profile; SDK callbacks are
 * forwarded to handler, and handleMessage stores openId, name and a local picture path, then calls
 * fileDownload with a LoginHandler. myhandler carries the later steps: saving the picture, posting
 * the login in Con, calling getUserInfo, and finally storing the user in myglobal and preferences
 * and finishing. onResume closes the screen once myglobal holds a user with a non-empty name.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

import com.loopj.android.http.RequestParams;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.sms.SMSReceiver;
import com.selrivo.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Acts as the click listener for every button, as the Handler.Callback behind handler, and as the
 * ShareSDK listener whose callbacks are relayed through handler.
 */
public class ActivityDenglu extends MyBaseActivity implements View.OnClickListener, Handler.Callback, PlatformActionListener {
	public static final long	serialVersionUID	= 0;
	public final String			SMS_ERROR			= "亲，由于您发送的验证码次数过于频繁，您当前的操作暂时无法继续，请稍后再试";
	private EventHandler		eventHandler;
	private BroadcastReceiver	smsReceiver;
	private Handler				handler;
	/**
	 * Set only after the SMS handler and receiver are registered; onDestroy unregisters them only
	 * when this is true.
	 */
	private boolean				ready;
	private EditText			inputSMS;
	TextView					tvSerial;

	EditText phone;
	/**
	 * Replaced on each code request; counter counts the seconds that timer has ticked since then.
	 */
	Timer    timer   = new Timer();
	int      counter = 0;

	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	
	/**
	 * True means no code request is in progress; it starts true, so verifyPhonePwd refuses login
	 * until a code has been requested, and turns true again when the countdown ends.
	 */
	boolean serialTimeOut=true; 
	private final int TYPE_DEFAULT =0;
	private final int TYPE_SINNA = 2;
	private final int TYPE_WEIXIN = 1;
	private final int TYPE_QQ = 3;
	public final int TYPE_PHONE = 4;
	/**
	 * Sent as the "type" parameter in Con, using the values listed above onClick.
	 */
	int type_register = TYPE_DEFAULT;
	
	// 第3方登录数据  openId,name,头像上传oss地址并保存到手机上，写入数据库
	String openId;
	String name;
	/**
	 * Upload key for the picture; it stays empty until setUploadFileName stores a key, and Con
	 * sends it as "osskey".
	 */
	String imgUrls="";
	public boolean pwdShow = false;
	private String photo;
	String localPhotoPath = "";
	String fileName = "";
	/**
	 * Tracks whether the code field holds non-blank text after each edit.
	 */
	boolean loginStae = false;
	boolean foucsState = false;
	/**
	 * Holds the trimmed phone number captured when the phone field loses focus.
	 */
	String phones = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_denglu);
		initEventhandler();
		InitSMSSDK();
		// Built on the thread running onCreate, with this activity as callback, so ShareSDK
		// results posted from other threads are handled in handleMessage on that thread.
		handler = new Handler(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the code button on every resume before checking whether a logged-in user
		// already exists.
		reset();
		if(myglobal.user!=null && !myglobal.user.getUserName().equals("")){
			finish();
		}
	}

	private void initEventhandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tvSerial).setOnClickListener(this);
		findViewById(R.id.ivQq).setOnClickListener(this);
		findViewById(R.id.ivWeixin).setOnClickListener(this);
		findViewById(R.id.ivSinna).setOnClickListener(this);
		((TextView) findViewById(R.id.tvTitle)).setText("登录");
		inputSMS = (EditText) findViewById(R.id.etSerial);
		tvSerial = (TextView) findViewById(R.id.tvSerial);
		phone = (EditText) findViewById(R.id.etPhone);
		phone.requestFocus();
		inputSMS.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				loginStae = s.toString().trim().length() > 0;
			}
		});
		phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		inputSMS.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				foucsState = hasFocus;
			}
		});
		phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Captured only on focus loss, so this value can lag behind what the field
					// shows.
					phones = phone.getText().toString().trim();
				}
			}
		});
		findViewById(R.id.clickLayout).setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private void InitSMSSDK() {
		// This event handler receives SMSSDK's answers to getVerificationCode and
		// submitVerificationCode.
		eventHandler = new ActivityDenglu$5(this);
		SMSSDK.registerEventHandler(eventHandler); // 注册短信回调
		smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {
			@Override
			public void onReadVerifyCode(String verifyCode) {
			}
		});
		// Listens for incoming SMS broadcasts; the read-code listener passed above does nothing
		// with the code.
		mContext.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		ready = true;
	}

	/**
	 * Differs from reset only in the background drawable; it runs when the 120-second countdown
	 * ends.
	 */
	final void resetState() {
		findViewById(R.id.tvSerialLayout).setBackgroundResource(R.drawable.denglu_button_chag);
		tvSerial.setText("获取验证码");
		tvSerial.setTextColor(Color.WHITE);
		tvSerial.setEnabled(true);
	}

	final void reset() {
		findViewById(R.id.tvSerialLayout).setBackgroundResource(R.drawable.denglu_button);
		tvSerial.setText("获取验证码");
		tvSerial.setTextColor(Color.WHITE);
		tvSerial.setEnabled(true);
	}

	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}
		plat.setPlatformActionListener(this);
		// 授权并获取用户信息
		plat.removeAccount(true);
		plat.showUser(null);
	}

	// 种类 默认-0 微信-1 新浪微博-2 qq-3 手机-4
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvSerial :
				// Restarts the countdown from zero on each request.
				counter = 0;
				String phone_num = phone.getText().toString().trim();
				if (phone_num.equals("")) {
					Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				} else if (phone_num.length() != 11) {
					Toast.makeText(this, "手机号码应为11位数字", Toast.LENGTH_SHORT).show();
				} else {
					SMSSDK.getVerificationCode(Country_Code, phone_num);
					// Opens the window in which verifyPhonePwd accepts a login.
					serialTimeOut = false;
					tvSerial.setEnabled(false);
					findViewById(R.id.tvSerialLayout).setBackgroundResource(R.drawable.denglu_button);
					tvSerial.setTextColor(Color.WHITE);
					try {
						// Stops any earlier countdown; a cancelled Timer cannot be rescheduled, so
						// a new daemon Timer is made.
						timer.cancel();
						timer = new Timer(true);
						// First tick after 1 s, then every 1 s. Ticks 1 to 119 send 0 (tick 5
						// shows "115秒"); tick 120 cancels the timer and sends 1.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								counter++;
								if (counter >= 120) {
									timer.cancel();
									serialHandler.sendEmptyMessage(1);
								} else {
									serialHandler.sendEmptyMessage(0);
								}
							}
						}, 1000, 1000);
					} catch (Exception e) {
						Toa("验证码获取异常 请稍后重试", Toast.LENGTH_LONG);
					}
				}
				break;
			case R.id.clickLayout:
				// 隐藏软键盘
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(v.getWindowToken(), 0);
				break;
			case R.id.btn_login :
				boolean isTrue = verifyPhonePwd();
				if (isTrue) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					// Hides the keyboard, then submits phone and code; the result arrives in the
					// SMSSDK event handler, not here.
					SMSSDK.submitVerificationCode(Country_Code, ((EditText) findViewById(R.id.etPhone)).getText().toString().trim(), ((EditText) findViewById(R.id.etSerial)).getText().toString().trim());
				}
				break;
			case R.id.ivQq :
				// The dialog stays up through the whole third-party chain; myhandler hides it on
				// each failure path and before finishing on success.
				if(waitDlgWait!=null)
					waitDlgWait.show();
				type_register = TYPE_QQ;
				Platform qzone = ShareSDK.getPlatform(QZone.NAME);
				authorize(qzone);
				break;
			case R.id.ivWeixin :
				if(waitDlgWait!=null)
					waitDlgWait.show();
				type_register = TYPE_WEIXIN;
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				authorize(wechat);
				break;
			case R.id.ivSinna :
				if(waitDlgWait!=null)
					waitDlgWait.show();
				type_register = TYPE_SINNA;
				Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
				authorize(sina);
				break;
			case R.id.btnBack :
				finish();
				break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler serialHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 :
					// reset re-enables the button, so it is disabled again right after.
					reset();
					tvSerial.setEnabled(false);
					tvSerial.setText(String.valueOf(120 - counter) + "秒");
					break;
				case 1 :
					resetState();
					serialTimeOut = true;
					break;
				case 2 :
					inputSMS.setText("");
					break;
			}
		}
	};

	/**
	 * Steps of the third-party login: 1 saves a bitmap and calls Con, 2 reads the login response,
	 * 3 stores the fetched user, 4 writes downloaded picture bytes and calls getUserInfo.
	 */
	Handler myhandler = new Handler() {
		public void handleMessage(Message msg2) {
			switch (msg2.what) {
			case 1:
				Bitmap bm = (Bitmap) msg2.obj;
				if(bm != null)
				{
					Util.saveBmp(new File(localPhotoPath),bm);
					Con();
				}
				break;
			case 2:
				MyHttpResponse response = (MyHttpResponse)msg2.obj;
				if(response.isSuceess())
				{
						try
						{
							JSONObject obj = new JSONObject(response.getResult());
							int code = obj.getInt("code");
							// Both 0 and 1 are treated as a successful login and lead to fetching
							// user info.
							if(code == 0|| code == 1)
							{
								getUserInfo(fileName,myhandler);
							}else
							{
								waitDlgWait.hide();
								Toa("登录失败 请稍后重试", Toast.LENGTH_SHORT);
							}
						} catch (JSONException e)
						{
							waitDlgWait.hide();
							Toa("登录失败 请稍后重试", Toast.LENGTH_SHORT);
						}
				}else
				{
					waitDlgWait.hide();
					Toa("登录失败 请稍后重试", Toast.LENGTH_SHORT);
				}
				break;
			case 3:
				  MyHttpResponse res2 = (MyHttpResponse)msg2.obj;
				  if(res2.isSuceess())
				  {
					  JSONObject obj;
					try {
						obj = new JSONObject(res2.getResult());
						int code2 = obj.getInt("code");
						String msg = obj.getString("msg");
						if(code2 == 0)
						{
							// The bundle fields are the ones getUserInfo attaches to its what=3
							// message.
							MyUser user = new MyUser(msg2.getData().getString("ID"),msg2.getData().getString("path"),msg2.getData().getString("nickName"));
							myglobal.user = user;
							myglobal.user.setIsActive(1);
							myglobal.writePreference(SharedPreferenceKeys.SP_USER_NAME, msg2.getData().getString("nickName"));
							myglobal.writePreference(SharedPreferenceKeys.SP_USER_ISACTIVE, "1");
							myglobal.writePreference(SharedPreferenceKeys.SP_USER_ID, msg2.getData().getString("ID"));
							myglobal.writePreference(SharedPreferenceKeys.SP_USER_MYID,msg2.getData().getString("myID"));
							myglobal.writePreference(SharedPreferenceKeys.SP_USER_SEX, "-1");
							myglobal.writePreference(SharedPreferenceKeys.SP_MOBILE_NO, "");
							myglobal.dbUtil.savePreference(SharedPreferenceKeys.SP_USER_URL, imgUrls);
							// The same key is written twice: the database gets the remote picture
							// URL, and the preference gets the local cached file path.
							myglobal.dbUtil.savePreference(SharedPreferenceKeys.SP_USER_PATH, ossUrl+ossEndPoint+"/"+ossbucketName+"/"+imgUrls);
							myglobal.writePreference(SharedPreferenceKeys.SP_USER_PATH, MyGlobal.cache_path+"database/"+fileName);
							//运行一次登录插入联系人操作
							if(myglobal.isAutologs)
							{
								MyUserHelper helper = new MyUserHelper(myglobal.user,ActivityDenglu.this);
								helper.getDataFromIntranet();
							}
							waitDlgWait.hide();
							finish();
						}else
						{
							waitDlgWait.hide();
							Toa("验证失败"+"-->"+msg, Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						waitDlgWait.hide();
						Toa("登录失败 请稍后重试", Toast.LENGTH_SHORT);
					}
				  }else
				  {
					waitDlgWait.hide();
					Toa("登录失败 请稍后重试", Toast.LENGTH_SHORT);
				  }
				break;
				case 4:
					byte[] data = (byte[])msg2.obj;
					// When the path is a URL, no file is written, but login still continues
					// without the picture.
					if(localPhotoPath.startsWith("http"))
					{
						Toa("头像保存失败", Toast.LENGTH_SHORT);
						getUserInfo(fileName,myhandler);
					}else
					{
						byte[] result = null;
						try {
							// If compressing or writing fails, login still continues, and the
							// return stops getUserInfo from running a second time.
							result = CompressPic.handle(data, 80, null,true);
							Util.saveFile(new File(localPhotoPath) ,result);
						} catch (IOException e) {
							getUserInfo(fileName,myhandler);
							return;
						}
						getUserInfo(fileName,myhandler);
					}
					break;
			}
		}
	};
	
	// 第3方头像的 OSS 地址: ossUrl + ossEndPoint + "/" + ossbucketName + "/" + key（同 getBucketUrl(BUCKET_NAME)）
	String ossUrl = System.getProperty("app.oss") != null ? "" : "http://";
	String ossEndPoint = System.getProperty("app.oss", "oss-cn-hangzhou.aliyuncs.com");
	String ossbucketName = BUCKET_NAME;

	// 登录后取用户信息（请求9），以 what=3 交给 handler：MyHttpResponse（code 0 成功，msg）和 ID/path/nickName/myID
	void getUserInfo(final String fileName, final Handler handler) {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
		params.put(MyGlobal.INSTALLID, myglobal.readHistory("getuiCID"));
		con.get(this, 9, params, new Handler() {
			public void handleMessage(Message msg) {
				boolean ok = msg.getData().getInt("state") == 1000;
				JSONObject result = new JSONObject();
				try {
					result.put("code", ok && myglobal.status_Flag ? 0 : 1);
					result.put("msg", myglobal.status_API);
				} catch (JSONException e) {
				}
				// Bundle values are read from myglobal.user when the reply arrives, not when the
				// request was sent.
				Message m = handler.obtainMessage(3, new MyHttpResponse(ok, result.toString()));
				Bundle data = new Bundle();
				data.putString("ID", myglobal.user.getUserIdx());
				data.putString("path", MyGlobal.cache_path + "database/" + fileName);
				data.putString("nickName", myglobal.user.getUserName());
				data.putString("myID", myglobal.user.getActiveCount());
				m.setData(data);
				handler.sendMessage(m);
			}
		});
	}

	/**
	 * Posts request 2 with the stored third-party fields and the picture key; LoginHandler handles
	 * the reply.
	 */
	final void Con()
	{
		 String installId =  myglobal.readHistory("getuiCID");
		 MyHttpConnection con = new MyHttpConnection();
		 RequestParams params = new RequestParams();
		   params.put("type", String.valueOf(type_register));
		   params.put("openid", openId);
		   params.put("installId",installId);
		   params.put("name", name);
		   params.put("osskey", imgUrls);
		   con.post(this, 2, params, new LoginHandler(this));
	}

	// LoginHandler 读取的第3方登录数据；下载的头像（localPhotoPath）以 imgUrls 为 key 上传到 OSS 后再登录
	String getThirdPartyName() { return name; }
	int getThirdPartyLoginKind() { return type_register; }
	String getThirdPartyOpenId() { return openId; }
	void setUploadFileName(String key) { imgUrls = key; }
	String getUploadFileName() { return imgUrls; }
	String getUploadSuffix() { return ".png"; }
	String getUploadFilePath() { return localPhotoPath; }
	/**
	 * Once the upload finishes, the login is posted, so the server receives the uploaded key in
	 * "osskey".
	 */
	void handleUploadResult() { Con(); }

	/**
	 * Checks run in order: empty phone, length other than 11, empty code, then an expired or
	 * missing code window. The first failure shows its toast and returns false.
	 */
	private boolean verifyPhonePwd() {
		if (((EditText) findViewById(R.id.etPhone)).getText().toString().trim().equals("")) {
			Toast.makeText(this, "请正确输入手机号", Toast.LENGTH_SHORT).show();
			return false;
		} else if (((EditText) findViewById(R.id.etPhone)).getText().toString().trim().length() != 11) {
			Toast.makeText(this, "手机号码应为11位数字", Toast.LENGTH_SHORT).show();
			return false;
		}else if (((EditText) findViewById(R.id.etSerial)).getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return false;
		}else if(serialTimeOut)
		{
			Toast.makeText(this, "请再获取验证码", Toast.LENGTH_SHORT).show();
			return false;
		}else
		{
			return true;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_AUTH_CANCEL :
				// 取消授权
				new Handler().postDelayed(new ActivityDenglu$10(this), 200);
				Toast.makeText(this, "授权操作已取消", Toast.LENGTH_SHORT).show();
				break;
			case MSG_AUTH_ERROR :
				new Handler().postDelayed(new ActivityDenglu$11(this), 200);
				Toast.makeText(this, "授权操作遇到错误，请阅读Logcat输出; \n 如微信登录，需要微信客户端", Toast.LENGTH_SHORT).show();
				break;
			case MSG_AUTH_COMPLETE :
				// 成功得到授权和用户信息，可在此获取信息并进行登录或注册操作
				Object[] objs = (Object[]) (Object[]) msg.obj;
				Platform platform = (Platform) objs[0];
				// 获得当前第三方平台的用户信息
				PlatformDb platDB = platform.getDb();
				// 第三方登录的用户头像的URL
				openId = platDB.getUserId();
				photo = platDB.getUserIcon(); //临时图片-->转移一份存储
				name = platDB.getUserName();
				// A random file name per login, so each picture goes to a new file under the cache
				// "database" folder.
				fileName = UUID.randomUUID().toString() + ".png";
				localPhotoPath = MyGlobal.cache_path+"database/"+fileName;
				// Runs before fileDownload, so whatever it clears cannot remove the picture about
				// to be written.
				Util.clearApplicationCache(new File(MyGlobal.cache_path +"database"));
				fileDownload(photo,localPhotoPath,new LoginHandler(this));
				break;
		}
		// Returning false leaves the message open to the handler's own handling.
		return false;
	}
	
	private static final int TYPE_PASSWORD = 129;
	@Override  
    public void onCancel(Platform platform, int action) {  
        // Only results of the showUser request are relayed; other actions are ignored.
        if(action == Platform.ACTION_USER_INFOR)  
        {  
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);  
        }  
    }  
  
    @Override  
    public void onComplete(Platform platform, int action,  
            HashMap<String, Object> res) {  
        if(action == Platform.ACTION_USER_INFOR)  
        {
            // Platform and profile map travel together to the main thread, which reads the
            // platform's stored user data.
            Message msg = new Message();  
            msg.what = MSG_AUTH_COMPLETE;  
            msg.obj = new Object[] {platform, res};  
            handler.sendMessage(msg);  
        }  
    }  
  
    @Override  
    public void onError(Platform platform, int action, Throwable t) {  
        if(action == Platform.ACTION_USER_INFOR)  
        {  
            handler.sendEmptyMessage(MSG_AUTH_ERROR);  
        }  
        t.printStackTrace();  
    } 
  
	@Override
	public void onDestroy() {
		// Stops the countdown so no tick posts to serialHandler after the activity is gone, then
		// unregisters the SMS hooks only if InitSMSSDK finished.
		timer.cancel();
		if (ready) {
			SMSSDK.unregisterAllEventHandler();
			mContext.unregisterReceiver(smsReceiver);
		}
		super.onDestroy();
	}
}
