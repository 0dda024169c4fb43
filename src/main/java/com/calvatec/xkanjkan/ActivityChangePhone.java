/*
 * Lets the logged-in user replace their phone number by proving ownership of the new one with an
 * SMS code. The code is requested and checked through SMSSDK, which reports back asynchronously to
 * eventHandler. On a successful check, eventHandler posts the new number to the server as request
 * type 18, and myhandler applies the reply, updating myglobal.user on success. A one-second Timer
 * drives a countdown through handler, which re-enables the code button and sets serialTimeOut once
 * it runs out, and submission is refused while serialTimeOut is true. onDestroy stops the
 * countdown and undoes the SMSSDK and receiver registrations.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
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

import com.loopj.android.http.RequestParams;
import com.selrivo.MyHttpConnection;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import com.selrivo.sms.SMSReceiver;

public class ActivityChangePhone extends MyBaseActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_phone);
		initMyHeader();
		
		initEventhandler();// 事件处理编写
		initView();// 界面显示编写
		
		// Must run after setContentView because its callbacks read views; it registers the SMSSDK
		// handler and the SMS receiver and sets ready, which onDestroy checks before unregistering
		// them.
		InitSMSSDK();
	}
	
	private void initMyHeader()
	{
		((TextView)findViewById(R.id.tvTitle)).setText("修改手机号");
    	findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}
	
	private void initEventhandler()
	{
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.tvSerial).setOnClickListener(this);
	}

	/**
	 * Reads myglobal.user directly, so a user must already be loaded before this screen opens.
	 */
	private void initView()
	{
		((TextView)findViewById(R.id.tvOldPhone)).setText(myglobal.user.getUserPhone());
	}
	
	private EventHandler eventHandler;
	
	//验证码删选服务
	private BroadcastReceiver smsReceiver;  
	
	private void InitSMSSDK()
	{
	    // afterEvent can arrive off the main thread, so all work is passed to runOnUiThread, since
	    // it touches views and shows toasts.
	    eventHandler = new EventHandler() {
	    	public void afterEvent(final int event, final int result, final Object data)//事件之后会异步调用 
		    {
				runOnUiThread(new Runnable() 
				{
					public void run() 
				    {  
						if (result == SMSSDK.RESULT_COMPLETE)
			    		{
				        	if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE) 
				            {
				        		Toast.makeText(ActivityChangePhone.this, "验证码发送成功。", Toast.LENGTH_SHORT).show();
				            }  
				        	else if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE)
				            {
				        		//短信验证通过
				        		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				        		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				        		
				        		//发送验证成功的结果
	        					MyHttpConnection con = new MyHttpConnection();
	        					RequestParams params = new RequestParams();
	        					params.put("userIdx", myglobal.user.getUserIdx());
	        					// The number is read from etPhone again when the result arrives,
	        					// not captured when the code was submitted.
	        					params.put("phone", ((EditText)findViewById(R.id.etPhone)).getText().toString().trim());
	        					
	        					String getuiCID = myglobal.readHistory("getuiCID");
		        		   		params.put("installId", getuiCID);
	        					
	        					// Type 18 is the tag myhandler switches on when the server reply
	        					// comes back.
	        					con.post(ActivityChangePhone.this, 18, params, myhandler);
				            }  
			    		}
			    		else
			    		{
			        		if(event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE)
			        		{
			        			Toast.makeText(ActivityChangePhone.this, "手机验证失败", Toast.LENGTH_SHORT).show();
			        		}else if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE && data != null && data instanceof UserInterruptException)
			        		{
			        			Toast.makeText(mContext, "EVENT_GET_VERIFICATION_CODE Error", Toast.LENGTH_SHORT).show();
			        		}else
			        		{
			        			// errorCode stays empty if data is not a Throwable or its message
			        			// is not JSON, and the report below is still sent with the empty
			        			// value.
			        			String errorCode = "";
			        			try {
			        				((Throwable) data).printStackTrace();
									Throwable throwable = (Throwable) data;
									JSONObject object = new JSONObject(throwable.getMessage());
									errorCode = object.toString();
								} catch (Exception e) {
									e.printStackTrace();
								}
			        			
			        			//提示出现网络异常
			        			Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
					    		
					    		//发送错误代码到服务器上
	        					MyHttpConnection con = new MyHttpConnection();
	        					RequestParams params = new RequestParams();
	        					params.put("userIdx", myglobal.user.getUserIdx());
	        					params.put("phoneNum", ((EditText)findViewById(R.id.etPhone)).getText().toString().trim());
	        					params.put("errorCode", errorCode);
	        					// myhandler has no branch for type 6, so this reply only dismisses
	        					// prog and clears the thread flag.
	        					con.post(ActivityChangePhone.this, 6, params, myhandler);
			        		}
			    		}  
				    }  
				});
			};
	     };
		SMSSDK.registerEventHandler(eventHandler);
		
 	    smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() 
 				{  
 		            @Override  
 		            public void onReadVerifyCode(final String verifyCode) 
 		            {  
 		                runOnUiThread(new Runnable() 
 		                {  
 		                    @Override  
 		                    public void run() 
 		                    {  
 		                    }  
 		                });  
 		            }  
 		        }  
 		    );  
 		    // Registered on mContext for incoming-SMS broadcasts, and it must be unregistered in
 		    // onDestroy to avoid leaking the receiver.
 		    mContext.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));  
 		    
 	 		// Set only after both registrations succeed, so onDestroy does not unregister things
 	 		// that were never registered.
 	 		ready = true;
	}
	
	private boolean ready;
	
	/**
	 * The Timer runs on its own daemon thread and cannot touch views, so each tick sends message 1
	 * to handler, which runs on the main thread.
	 */
	Timer timer;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{ // handle message
			switch (msg.what) {
			case 1:
				// Each tick shows 60 - counter and then increments it. Tick 1 shows "60秒" and tick
				// 60 shows "1秒", leaving counter at 60, so tick 61, about 61 seconds after the
				// click, takes the timeout branch.
				if(counter < 60){
					((TextView)findViewById(R.id.tvSerial)).setText(Integer.toString(60 - counter) + "秒");
					counter++;
				}else{
					serialTimeOut = true;
					timer.cancel();
					((TextView)findViewById(R.id.tvSerial)).setText("获取验证码");
					findViewById(R.id.tvSerial).setEnabled(true);
				}
				break; 
			}
			super.handleMessage(msg);
		}
	};
	    
	int counter = 0;
	/**
	 * Starts true so registering is refused until a code has been requested; it goes false on a
	 * request and back to true when the countdown ends.
	 */
	boolean serialTimeOut = true;

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btnBack:
			finish();
			break;
		case R.id.btn_register:
			//判断手机号码是否填写正确
			boolean isTrue = verifyPhonePwdSerial();
			if(isTrue)
			{
				//进行验证
				SMSSDK.submitVerificationCode(Country_Code, ((EditText)findViewById(R.id.etPhone)).getText().toString().trim(), ((EditText)findViewById(R.id.etSerial)).getText().toString().trim()); 
			}
			break;
		case R.id.tvSerial:
			// Reset before the checks; if a check fails, the break leaves no timer running and the
			// button enabled.
			counter = 0;
			//如果手机号码为空，或者手机号长度不为11位，提示不能点击获取验证码
			String phone_num = ((EditText)findViewById(R.id.etPhone)).getText().toString().trim();
			if(phone_num.equals("")){
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			if(phone_num.length() != 11){
				Toast.makeText(this, "手机号码应为11位数字", Toast.LENGTH_SHORT).show();
				break;
			}
			SMSSDK.getVerificationCode(Country_Code, phone_num); 
			
			serialTimeOut = false;
			
			// Disabling tvSerial prevents a second request, and a second Timer, until the
			// countdown re-enables it.
			findViewById(R.id.tvSerial).setEnabled(false);
			
			timer = new Timer(true);
			timer.schedule(new TimerTask() { 
			     @Override 
			     public void run() 
			     { 
			        Message message = new Message(); 
			        message.what = 1; 
			        handler.sendMessage(message); 
			     }
			}, 1000, 1000);
			break;
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure with its own toast. Only the trimmed
	 * length is checked, not whether the 11 characters are digits.
	 */
	private boolean verifyPhonePwdSerial()
	{
		if(((EditText)findViewById(R.id.etPhone)).getText().toString().trim().equals(""))
		{
			Toast.makeText(this, "请正确输入手机号", Toast.LENGTH_SHORT).show();
			return false;
		}else
		{
			if(((EditText)findViewById(R.id.etPhone)).getText().toString().trim().length() != 11)
			{
				Toast.makeText(this, "手机号码应为11位数字", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if(((EditText)findViewById(R.id.etSerial)).getText().toString().trim().equals(""))
		{
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(serialTimeOut){
			Toast.makeText(this, "请再获取验证码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	@SuppressLint("HandlerLeak")
	public Handler myhandler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		// A missing key reads as 0, which matches no case below.
    		int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");

			if(prog != null)
			{
				prog.dismiss();
			}
			prog = null;
			setThread_flag(false);
			
			switch (type)
			{
				case 18:
				if(state == 1001)
				{
					//网络错误
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
				}else if(state == 1000)
				{
					//成功返回
					String status = myglobal.status_API;
					myglobal.initStatusFlags();
		    		if(status.equals("1"))
		    		{
		    			//修改成功
		    			Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
		    			//更新个人数据
		    			UpdateUserData();
		    			// UpdateUserData runs before finish, while etPhone still holds the new
		    			// number.
		    			finish();
		    		}else if(status.equals("-7"))
					{
		    			autoLogOut();
		    			finish();
		    		}else if(status.equals("-3"))
		    		{
		    			Toast.makeText(mContext, "该手机号码已存在。", Toast.LENGTH_SHORT).show();
		    		}else
			    	{
			    		//失败
			    		Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
			    	}
				}
			break;
		}
    	}
    };
    
    private void UpdateUserData()
    {
    	myglobal.user.setUserPhone(((EditText)findViewById(R.id.etPhone)).getText().toString().trim());
    }
    
    @Override
	protected void onDestroy() {
		// Cancelling the timer and removing queued message 1 keeps handler from touching views
		// after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeMessages(1);
		if (ready) {
			// 销毁回调监听接口
			SMSSDK.unregisterAllEventHandler();
			mContext.unregisterReceiver(smsReceiver);
		}
		super.onDestroy();
	}
}
