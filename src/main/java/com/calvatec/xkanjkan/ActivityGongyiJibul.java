/*
 * Donation screen: the user picks a preset amount of 10 or 20 or types one, chooses between two
 * payment modes, and taps btnSell to pay. The Alipay path builds an order string, runs PayTask on
 * a worker thread and gets the raw result back on the main thread through mHandler. The
 * WEIXIN_ZHIHU path hands the amount in fen to WXPayActivity, then waits for a broadcast to close
 * this screen. inputMoney, buyType and healthIdx are the shared state these handlers read and
 * write.
 */
package com.calvatec.xkanjkan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import org.selrivo.weixinzhifu.WXPayActivity;
import org.selrivo.zhifubao.PayClass;
import org.selrivo.zhifubao.PayResult;

public class ActivityGongyiJibul extends MyBaseActivity implements View.OnClickListener 
{
	/**
	 * Values for buyType; onClick checks buyType against them when btnSell is tapped.
	 */
	final static int ZHIHUBAO_ZHIHU=0, WEIXIN_ZHIHU=1;
	
	String healthIdx="";
	int buyType=ZHIHUBAO_ZHIHU;
    TextView tv_10,tv_20;
    EditText etMoney;
    /**
     * Starts as "10" to match the tv_10 preset, so paying without touching anything donates 10; an
     * emptied edit box leaves it "" and blocks payment.
     */
    String inputMoney="10";
	WeixinZhifuCallBackBroadcastReceiver myBroadcastReceiver;
  	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gongyi_jibul);
		if ( getIntent() == null ) finish();
		// healthIdx is put into both kinds of out-trade number built in onClick.
		healthIdx = getIntent().getStringExtra("Idx");		
		initMyHeader();
		initEventhandler();
		
		// The receiver is registered here and unregistered in onDestroy, so these two calls must
		// stay paired or unregisterReceiver will throw.
		myBroadcastReceiver = new WeixinZhifuCallBackBroadcastReceiver(); 
        IntentFilter myIntentFilter = new IntentFilter(); 
        myIntentFilter.addAction("com.yisheng.weixin.zhifu.completed");
        registerReceiver(myBroadcastReceiver, myIntentFilter); 
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
        unregisterReceiver(myBroadcastReceiver); 
	}
	private void initMyHeader()
	{
    	((TextView)findViewById(R.id.tvTitle)).setText("我也捐献");
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);		
		tv_10=(TextView) findViewById(R.id.tv_10);
		tv_20=(TextView) findViewById(R.id.tv_20);
		etMoney=(EditText)findViewById(R.id.etMoney);
		etMoney.addTextChangedListener(new TextWatcher() 
		{
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{				
				// Any text change, including the setText("") done by the preset buttons,
				// overwrites inputMoney and greys out both presets.
				inputMoney=etMoney.getText().toString().trim();
				tv_20.setBackgroundResource(R.drawable.btn_border_green_round);
				tv_10.setBackgroundResource(R.drawable.btn_border_green_round);
				tv_20.setTextColor(getResources().getColor(R.color.grey));
				tv_10.setTextColor(getResources().getColor(R.color.grey));
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
			}
			
			public void afterTextChanged(Editable s) 
			{
			}
		});

	}
	private void initEventhandler()
	{
		findViewById(R.id.btnBack).setOnClickListener(this);		
		findViewById(R.id.lyt_type1).setOnClickListener(this);		
		findViewById(R.id.lyt_type2).setOnClickListener(this);
		findViewById(R.id.tv_10).setOnClickListener(this);
		findViewById(R.id.tv_20).setOnClickListener(this);		
		findViewById(R.id.btnSell).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.lyt_type1:
			buyType=ZHIHUBAO_ZHIHU;
			findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.icon_checked);
			findViewById(R.id.ivCheck2).setBackgroundResource(R.drawable.icon_unchecked);			
			break;
		case R.id.lyt_type2:
			buyType=WEIXIN_ZHIHU;
			findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.icon_unchecked);
			findViewById(R.id.ivCheck2).setBackgroundResource(R.drawable.icon_checked);			
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.tv_10:
			// The box is cleared before inputMoney is set, because clearing fires onTextChanged,
			// which sets inputMoney to ""; the reverse order would lose the preset.
			etMoney.setText(""); 
			inputMoney="10";
			tv_10.setBackgroundResource(R.drawable.donation_blue);
			tv_20.setBackgroundResource(R.drawable.btn_border_green_round);
			tv_10.setTextColor(getResources().getColor(R.color.white));
			tv_20.setTextColor(getResources().getColor(R.color.grey));
			break;
		case R.id.tv_20:
			etMoney.setText(""); 
			inputMoney="20";
			tv_20.setBackgroundResource(R.drawable.donation_blue);
			tv_10.setBackgroundResource(R.drawable.btn_border_green_round);
			tv_20.setTextColor(getResources().getColor(R.color.white));
			tv_10.setTextColor(getResources().getColor(R.color.grey));
			break;
		case R.id.btnSell:
			
			// Only an empty amount is rejected here; the text is otherwise passed on as the price
			// unchanged.
			if(inputMoney.equals(""))
			{
				Toast.makeText(this, "请输入捐献金额", Toast.LENGTH_SHORT).show();
				break;
			}
		
			String orderInfo=PayClass.SUBJECT4;
			String price=inputMoney;		
		
			if(buyType == ZHIHUBAO_ZHIHU)
			{
				// The out-trade number joins the type, healthIdx and the user's active count with
				// "="; for example, healthIdx "15" and count 3 give TYPE_GONGYI_JUANXIAN +
				// "=15=3".
				String outTradeNo=PayClass.TYPE_GONGYI_JUANXIAN+"="+healthIdx+"="+myglobal.user.getActiveCount(); 
				showAlipay(orderInfo,outTradeNo,price);
			}
			else if(buyType == WEIXIN_ZHIHU)
			{
				// Sets the shared marker that the broadcast receiver compares against its whyZhifu
				// extra (value 2) before closing this screen.
				myglobal.whyZhifu=2;
				// Same fields as the Alipay number, but joined with "xxx" instead of "=".
				String out_trade_no=PayClass.TYPE_GONGYI_JUANXIAN+"xxx"+healthIdx+"xxx"+myglobal.user.getActiveCount(); 
				
				// For example, price "12.5" becomes 12.5 * 100 = 1250, sent as the string "1250".
				Intent it = new Intent(this, WXPayActivity.class); 
				// amount in fen
				it.putExtra("money", String.valueOf(Math.round(Double.valueOf(price) * 100)));				
				it.putExtra("subject", orderInfo);
				it.putExtra("out_trade_no", out_trade_no);
				startActivity(it);   		
			}
			break;
		}
	}
	
	
	 
	//}}{@ 支付宝支付
	Handler mHandler = new Handler( )
	{
		// A what of 1 carries the raw PayTask result from the pay thread. Status "9000" shows a
		// success toast and closes the screen, "8000" shows a "pending confirmation" toast, and
		// any other status shows a failure toast. In the last two cases the screen stays open.
		public void handleMessage(Message msg)
		{
			switch ( msg.what )
			{
				case 1:
				{
					PayResult payResult = new PayResult( ( String ) msg.obj );
					payResult.getResult( );
					String resultStatus = payResult.getResultStatus( );
					if ( TextUtils.equals( resultStatus, "9000" ) )
					{
						Toast.makeText( mContext, "支付成功", Toast.LENGTH_SHORT ).show( );
						finish();
					}
					else
					{
						if ( TextUtils.equals( resultStatus, "8000" ) )
						{	
							Toast.makeText( mContext, "支付结果确认中", Toast.LENGTH_SHORT ).show( );
						}
						else
						{
							Toast.makeText( mContext, "支付失败", Toast.LENGTH_SHORT ).show( );
						}
					}
					break;
				}
				case 2:
				{
					Toast.makeText( mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT ).show( );
					break;
				}
				default:
					break;
			}
		};
	};
	
	/**
	 * onClick passes the subject as name and the out-trade number as body; PayClass.getOrderInfo
	 * combines them with the price into the string given to PayTask.
	 */
	public void showAlipay(String name, String body,final String price)
	{		
		try
		{
			String orderInfo = PayClass.getOrderInfo(name, body, price);
			final String info = orderInfo;
			Runnable payRunnable = new Runnable( )
			{
				@Override
				public void run()
				{
					// 构造PayTask 对象
					PayTask alipay = new PayTask( ActivityGongyiJibul.this );
					// 调用支付接口
					String result = alipay.pay( info );
					// PayTask.pay returns only after the payment finishes, so the result goes
					// through mHandler with what = 1, and the toasts and finish() run on the main
					// thread.
					Message msg = new Message( );
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage( msg );
				}
			};
			// 必须异步调用
			Thread payThread = new Thread( payRunnable );
			payThread.start( );	
		}
		catch ( Exception e )
		{
			// This catch only covers building the order and starting the thread; an exception
			// inside run() happens on the worker thread and is not handled here.
			e.printStackTrace( );
			Toast.makeText( mContext, "Failure calling remote service", Toast.LENGTH_SHORT ).show( );
		}
	}
	//}}{@ 支付宝支付
	   public class WeixinZhifuCallBackBroadcastReceiver extends BroadcastReceiver
	   {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The screen closes only when the broadcast's whyZhifu extra is 2; the shared
				// myglobal.whyZhifu is reset to 0 first, clearing the marker set at btnSell.
				if ( intent != null && intent.getAction() != null && intent.getAction().equals("com.yisheng.weixin.zhifu.completed") )
				{
					if (intent.getIntExtra("whyZhifu", 0) == 2) 
					{
						myglobal.whyZhifu = 0;
						finish();
					}
				}
			}
	    }
}
