/*
 * Checkout screen that pays for a doctor's service by WeChat Pay or Alipay, for an order number
 * passed in the launching intent. onCreate reads the doctor and order extras and closes at once if
 * the order number is empty; otherwise it builds the view with WeChat preselected and registers a
 * receiver for the WeChat completion broadcast. Tapping pay posts the order with request code 80
 * (Alipay) or 83 (WeChat), and myhandler turns the reply into either an Alipay PayTask on a worker
 * thread or a WeChat PayReq built from prepay fields held in MyGlobal. Alipay success arrives
 * through mHandler and WeChat success through the broadcast receiver; both open ActivityPaySuccess
 * and close this screen.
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
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.star.item.ItemPayReult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import org.selrivo.zhifubao.PayResult;

import java.util.HashMap;
import java.util.Map;

public class ActivitySellDoctor extends MyBaseActivity implements View.OnClickListener
{
	
	private static final int JIBUL_ZHIFUBAO = 1;
	private static final int JIBUL_WEIXIN = 2;
	/**
	 * Payment method chosen on screen: 0 means none, otherwise one of the two constants above;
	 * initView sets it to WeChat before any click can happen.
	 */
	private int jibul_type = 0;
	/**
	 * Sends the WeChat PayReq in handler case 83; getPayWX builds its own local instance only for
	 * the install check.
	 */
	private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    private PayReq req;
    private String noncestr;
    private String timestamp;
    private String sign;
	static final int JIPEN_REAL_RATE = 10;
	String jipen = "";
	String real = "";
	private long doctorIdx = 0;
	private String doctorPrice = "";
	private String doctorName = "";
	private String doctorDepartmentInSkin = "";
	/**
	 * Taken from the intent and may be 0, in which case the WeChat receiver falls back to the copy
	 * stored in myglobal before the request was sent.
	 */
	private long serviceIdx = 0;
	
	ItemPayReult itemService = new ItemPayReult();
	private String prepayid;
	String sel_buyIdx = "";
	String rate = "100";
	private String orderSn = "";
	private long status = 0;
	private WeiXinZhiFuCallBackBroadcastReceiver myBroadcastReceiver;

	/**
	 * Each message carries a bundle with type, state and content; type is the request code given
	 * to con.post, so 80 is the Alipay order reply and 83 the WeChat prepay reply.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			
			// Cleared before the switch so that every reply, including failures and unknown types,
			// releases the busy flag.
			setThread_flag(false);
			
			switch (type)
			{
				case 80:
				{
					// State 1000 is the only state treated as a completed request; any other state
					// only shows the network error toast.
					if (state == 1000)
					{
						if (myglobal.status_Flag)
						{
							// The Alipay order string is used only if Alipay is still the selected
							// method; if the user switched to WeChat meanwhile, the reply is
							// dropped without a message.
							if (jibul_type == JIBUL_ZHIFUBAO)
							{
								if (!"".equals(myglobal.itemPayReult.getContent()))
								{
									// The order string is copied into itemService before the
									// shared global result is recycled, so showAlipay works from
									// this screen's own copy.
									itemService.copyData(myglobal.itemPayReult);
									showAlipay(itemService.getContent());
									myglobal.itemPayReult.recycle();
								}else{
									errorReturn(ActivitySellDoctor.this);
								}
							} 
						} else{
							errorReturn(ActivitySellDoctor.this);
						}
					} else
						Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
				}
					break;
				case 83:
				{
						// Unlike case 80, the state code is not consulted here; the request goes
						// out only when all four prepay values in MyGlobal are non-empty.
						if( !"".equals(MyGlobal.prepayId)
								&&! "".equals(MyGlobal.noncestr)&&! "".equals(MyGlobal.timestamp)
								&&! "".equals(MyGlobal.sign)){
							// whyZhifu 4 tags this payment as coming from this screen; the
							// receiver below accepts the completion broadcast only when it carries
							// 4, and serviceIdx is kept globally so it can be restored there.
							myglobal.whyZhifu = 4;
							myglobal.serviceIdx = serviceIdx;
							req  = new PayReq();
							msgApi.registerApp("YOUR_WEIXIN_APP_ID");
							req.appId = "YOUR_WEIXIN_APP_ID";//应用ID
							req.partnerId = "YOUR_WEIXIN_PARTNER_ID";//商户号
					        req.prepayId = MyGlobal.prepayId;//预支付交易会话ID
					        req.packageValue = "Sign=WXPay";//扩展字段,    暂填写固定值Sign=WXPay    
					        req.nonceStr= MyGlobal.noncestr;//随机字符串
					        req.timeStamp= MyGlobal.timestamp;  //时间戳
					        req.sign= MyGlobal.sign; //签名      sign
							msgApi.sendReq(req);
						}else{
							Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
						}
						 // The four prepay values are cleared whether or not a request was sent,
						 // so a later reply cannot reuse a stale prepay id or signature.
						 MyGlobal.noncestr    = "";  
						 MyGlobal.prepayId = "";
						 MyGlobal.timestamp = "";
						 MyGlobal.sign= ""; 
					}
					
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_doctor_buy);
		doctorIdx = getIntent().getLongExtra("doctorIdx", 0);
		doctorPrice = getIntent().getStringExtra("doctorPrice");
		// A missing extra becomes an empty string, which the next check treats the same as an
		// empty order number.
		orderSn = getIntent().getStringExtra("orderSn")==null?"":getIntent().getStringExtra("orderSn");
		if("".equals(orderSn)){
			Toa("请返回重试",Toast.LENGTH_LONG);
			finish();
		}else{
			status= getIntent().getLongExtra("status", 0);
			doctorName = getIntent().getStringExtra("doctorName");
			doctorDepartmentInSkin= getIntent().getStringExtra("doctorDepartmentInSkin");
			serviceIdx = getIntent().getLongExtra("serviceIdx", 0);
			initMyHeader();
			initEventhandler();
			initView();
			myBroadcastReceiver = new WeiXinZhiFuCallBackBroadcastReceiver();  
	        IntentFilter myIntentFilter = new IntentFilter();  
	        myIntentFilter.addAction("com.yisheng.weixin.zhifu.completed");  
	        registerReceiver(myBroadcastReceiver, myIntentFilter);  
		} 
	}
	
	/**
	 * Any broadcast other than the completion action carrying whyZhifu 4 shows the error toast and
	 * closes the screen; on success whyZhifu is reset to 0 and the success screen is opened.
	 */
	public class WeiXinZhiFuCallBackBroadcastReceiver extends BroadcastReceiver {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	if(intent!= null && intent.getAction()!=null ){
	    		if(intent.getAction().equals("com.yisheng.weixin.zhifu.completed")){
	        		if(intent.getIntExtra("whyZhifu", 0)==4){
	        			myglobal.whyZhifu = 0;
	        			myglobal.doctorIdx = String.valueOf(doctorIdx);
	        			Intent intents = new Intent(ActivitySellDoctor.this, ActivityPaySuccess.class);
	        			intents.putExtra("doctorIdx", doctorIdx);
	        			// A serviceIdx of 0 from the intent is replaced by the value saved in
	        			// myglobal when the WeChat request was sent.
	        			if(0 == serviceIdx){
	        				serviceIdx = myglobal.serviceIdx;
	        			}
	        			intents.putExtra("serviceIdx", serviceIdx);
	        			startActivity(intents);
	        			finish();
	                }else{
	                	Toast.makeText(mContext, getString(R.string.internet_error6), Toast.LENGTH_SHORT).show();
	       				finish();
	                }
	    		}else{
	    			Toast.makeText(mContext, getString(R.string.internet_error6), Toast.LENGTH_SHORT).show();
      				finish();
	    		}
	    	}else{
	    		Toast.makeText(mContext, getString(R.string.internet_error6), Toast.LENGTH_SHORT).show();
	    		finish();
	    	}
	    }  
	}  
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// the receiver is only registered when an order number was passed in
		if (myBroadcastReceiver != null)
			unregisterReceiver(myBroadcastReceiver);  
	}

	private void initMyHeader()
	{
 
		((TextView) findViewById(R.id.tvTitle)).setText("购买服务");
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}

	private void initEventhandler()
	{
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.lyt_type2).setOnClickListener(this);
		findViewById(R.id.lyt_type1).setOnClickListener(this);
		findViewById(R.id.payLayout).setOnClickListener(this);
	}

	private void initView()
	{
		imageLoader.displayImage(MyGlobal.doctorImg, (ImageView) findViewById(R.id.tvPhoto),
				((ActivitySellDoctor) mContext).optionsPortrait);
		((TextView)findViewById(R.id.doctorName)).setText(doctorName);
		setTextKs(R.id.doctorSat, doctorDepartmentInSkin);
		setTextKs(R.id.doctorPrice, doctorPrice);
		findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.icon_checked);
		// Matches ivCheck1 being shown as checked, so the default selection and its icon agree.
		jibul_type  = JIBUL_WEIXIN;
 	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// lyt_type1 selects WeChat and lyt_type2 selects Alipay; each marks its own check icon
			// and clears the other.
			case R.id.lyt_type1:
				jibul_type = JIBUL_WEIXIN;
				findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.icon_checked);
				findViewById(R.id.ivCheck2).setBackgroundResource(0);
				break;
			case R.id.lyt_type2:
				jibul_type = JIBUL_ZHIFUBAO;
				findViewById(R.id.ivCheck2).setBackgroundResource(R.drawable.icon_checked);
				findViewById(R.id.ivCheck1).setBackgroundResource(0);
				break;
			case R.id.payLayout:
				if(jibul_type == JIBUL_ZHIFUBAO){
					getPaySta();
				}else if(jibul_type == JIBUL_WEIXIN){
 					getPayWX();
				}else{
					Toa("请选择支付方式", Toast.LENGTH_LONG);
				}
				break;
			case R.id.btnBack :
				finish();
				break;
		}

	}

	/**
	 * Posts the doctor, session, install id and order number with code 80; the order string for
	 * Alipay comes back in myhandler case 80.
	 */
	private void getPaySta()
	{
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("doctorIdx", String.valueOf(doctorIdx));
		params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
		params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
		params.put("orderSn", orderSn);
		con.post(mContext, 80, params, myhandler);
	}
	
	/**
	 * The wait dialog is shown first and dismissed here only when WeChat is missing or cannot take
	 * the pay API; otherwise it stays up until onResume dismisses it.
	 */
	private void getPayWX(){
		if (waitDlgWait != null)
			waitDlgWait.show();
 		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null); 
		msgApi.registerApp("YOUR_WEIXIN_APP_ID"); 
		boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
				&&msgApi.isWXAppSupportAPI();
		if (!(sIsWXAppInstalledAndSupported)) {
			Toa("未找到微信客户端",Toast.LENGTH_LONG); 
			if (waitDlgWait != null)
				waitDlgWait.dismiss();
		}else{
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("doctorIdx", String.valueOf(doctorIdx));
			params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
			params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
			params.put("orderSn", orderSn); 
			
			// Same parameters as the Alipay request, but code 83 routes the reply to the PayReq
			// branch of myhandler.
			con.post(mContext, 83, params, myhandler);
		}
		
		
	}
	
	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and hands its raw
	 * result string to mHandler as message what 1.
	 */
	private void showAlipay(final String orderInfo) { 
        try {  
            Runnable payRunnable = new Runnable() {  
                @Override  
                public void run() {  
                    // 构造PayTask 对象  
                    PayTask alipay = new PayTask(ActivitySellDoctor.this);  
                    // 调用支付接口，获取支付结果  
                    String result = alipay.pay(orderInfo);  
                    Message msg = new Message();  
                    msg.what = 1;
                    msg.obj = result;  
                    mHandler.sendMessage(msg); 
                }  
            };  
            // 必须异步调用  
            Thread payThread = new Thread(payRunnable);  
            payThread.start();  
             
        } catch (Exception ex) {  
            ex.printStackTrace();  
            Toast.makeText(mContext, "Failure calling remote service", Toast.LENGTH_SHORT).show(); 
        }
    }  
	
	 // the order request failed: "-7" logs out, anything else toasts; the screen closes either way
	 private void errorReturn(ActivitySellDoctor activity) {
		 if ("-7".equals(myglobal.status_API)) activity.autoLogOut();
		 else activity.Toa("订单获取失败，请返回重试", Toast.LENGTH_LONG);
		 activity.finish();
	 }

	 private String getSign(String params) {
	        return params.substring(params.indexOf("&sign=\"") + 7, params.lastIndexOf("\""));
	 }
	 
	 /**
	  * Runs on the main thread with the raw Alipay result; resultStatus "9000" counts as paid,
	  * "8000" as still awaiting confirmation, and anything else as failed.
	  */
	 private Handler mHandler = new Handler() {  
		   @SuppressWarnings("unused")
		public void handleMessage(Message msg) {  
		  switch (msg.what) {  
		   case 1:   
		    PayResult payResult = new PayResult((String) msg.obj);
		    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签  
		    String resultInfo = payResult.getResult();
		    String resultStatus = payResult.getResultStatus();  
		    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档  
		    if (TextUtils.equals(resultStatus, "9000")) 
		    { 
		    	// Success navigation needs a nonzero doctorIdx, a doctorName other than empty and
		    	// a nonzero serviceIdx; unlike the WeChat path there is no fallback to
		    	// myglobal.serviceIdx, so 0 ends in the error toast.
		    	if( 0 !=doctorIdx&& !"".equals(doctorName)&& 0 != serviceIdx){
		    		myglobal.doctorIdx = String.valueOf(doctorIdx);
			    	Intent intent = new Intent(ActivitySellDoctor.this, ActivityPaySuccess.class);
			    	intent.putExtra("doctorIdx", doctorIdx);
			    	intent.putExtra("serviceIdx", serviceIdx);
			    	startActivity(intent);
			    	finish();
		    	}else{
	    			Toast.makeText(mContext, getString(R.string.internet_error6), Toast.LENGTH_SHORT).show();
       				finish();
		    	}
		     } else {  
		      // 判断resultStatus 为非“9000”则代表可能支付失败  
		      // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）  
		      if (TextUtils.equals(resultStatus, "8000")) {  
		       Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();  
		  
		      } else {  
		       // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误  
		       Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
		      }  
		     } 
		    break;
		   // Shows whatever object the message carries after a fixed prefix.
		   case 2:
		    Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
		    break;
		   default:
		    break;   
		  }       
		 };  
		}; 
	 
	@Override
	protected void onResume()
	{
		super.onResume();
		// Dismisses the wait dialog left open by getPayWX, for example when the user returns from
		// WeChat.
		if (waitDlgWait != null)
			waitDlgWait.dismiss(); 
		// The screen closes only when both the user name and the session id are empty; if either
		// one is set, it stays open.
		if (TextUtils.isEmpty(myglobal.user.getUserName())
				&& TextUtils.isEmpty(myglobal.user.getSessionId()))
		{
			finish();
		}
		
	}
	
	private Map<String , Object> results( String param){
		  Map<String , Object> map = new HashMap<String , Object>();
		  String [] params = param.split("&");
		  for(int i=0;i<params.length;i++){
		   String [] p = params[i].split("=");
		   if(p.length==2){
		    map.put(p[0], p[1].replace("\"", ""));
		   }
		  }
		  
		  return map;
	}
	
 }
