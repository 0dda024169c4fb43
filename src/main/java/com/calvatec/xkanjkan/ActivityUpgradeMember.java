/*
 * Shows four member grades, lets the user choose one and a payment method, works out how much of
 * the user's integral offsets the price, and starts payment. onCreate sends request 160, and
 * myhandler copies the returned grade list out of myglobal and builds the view. Tapping a grade
 * sets sel_grade and loads price and maxIntegral through showMaxAndCurrentJipen. btnSell then
 * computes jipen and real and opens either the PayTask flow or WXPayActivity. A PayTask result
 * reaches mHandler, which posts request 161, and myhandler then updates the cached user grade and
 * integral.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.star.item.ItemGradeInfo;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

import org.selrivo.weixinzhifu.WXPayActivity;
import org.selrivo.zhifubao.PayClass;
import org.selrivo.zhifubao.PayResult;

public class ActivityUpgradeMember extends MyBaseActivity implements View.OnClickListener{
	/**
	 * initView builds the screen only when exactly this many grades arrive; any other count shows
	 * a toast and closes the activity.
	 */
	private static final int GRADE_COUNT = 4;
	ArrayList<ItemGradeInfo> arrayGrade = new ArrayList<ItemGradeInfo>();
	String[] arrGradeName;
	/**
	 * Starts at ZHIHUBAO_ZHIHU, so that payment path is used unless the second payment row is
	 * tapped.
	 */
	int buyType = 0;

	static final int ZHIHUBAO_ZHIHU = 0;
	static final int WEIXIN_ZHIHU = 1;
	/**
	 * -1 means no grade has been tapped; indexes 0 to 3 become grade number sel_grade+1 when sent
	 * to the server.
	 */
	int sel_grade = -1;

	/**
	 * Integral is divided by this to get a price reduction, so 50 integral takes 5 off the price.
	 */
	static final int JIPEN_REAL_RATE = 10;
	/**
	 * price and maxIntegral hold the selected grade's cost and its integral limit, both set by
	 * showMaxAndCurrentJipen.
	 */
	float price = 0.0f;
	float maxIntegral = 0.0f;
	float inputIntegral = 0.0f;
	float availableIntegral = 0.0f;
	/**
	 * True only when the selected grade's integral flag is non-zero; it decides whether btnSell
	 * reads the integral input at all.
	 */
	boolean isAvailableJipen = false;
	/**
	 * jipen and real are two-decimal strings made in btnSell and kept for request 161 and the
	 * integral deduction that follows it.
	 */
	String jipen = "";
	String real = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_upgrade_member);
		
		initMyHeader();
		initEventhandler();
		// The request goes last; its response calls initView, which relies on the layout already
		// being set.
		callAPI();
	}

	private void initMyHeader() {
		((TextView)findViewById(R.id.tvTitle)).setText("升级会员");
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}

	private void initEventhandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.lytGrade1).setOnClickListener(this);
		findViewById(R.id.lytGrade2).setOnClickListener(this);
		findViewById(R.id.lytGrade3).setOnClickListener(this);
		findViewById(R.id.lytGrade4).setOnClickListener(this);
		
		findViewById(R.id.lyt_type1).setOnClickListener(this);
	    findViewById(R.id.lyt_type2).setOnClickListener(this);
	    findViewById(R.id.btnSell).setOnClickListener(this);
		
	}

	private void callAPI() {
		MyHttpConnection con = new MyHttpConnection();
		// Request 160 carries no parameters; the reply reaches myhandler with type 160 and a state
		// in its data bundle.
		con.post(mContext, 160, null, myhandler);
	}

	private void initView() {
		if(arrayGrade.size() != GRADE_COUNT){
			Toast.makeText(ActivityUpgradeMember.this, "会员信息获取失败", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			((TextView)findViewById(R.id.tvGrade1)).setText(arrayGrade.get(0).getCost()+"元");
			((TextView)findViewById(R.id.tvGrade2)).setText(arrayGrade.get(1).getCost()+"元");
			((TextView)findViewById(R.id.tvGrade3)).setText(arrayGrade.get(2).getCost()+"元");
			((TextView)findViewById(R.id.tvGrade4)).setText(arrayGrade.get(3).getCost()+"元");
			
			findViewById(R.id.ivGrade1).setBackgroundResource(R.drawable.icon_unchecked);
			findViewById(R.id.ivGrade2).setBackgroundResource(R.drawable.icon_unchecked);
			findViewById(R.id.ivGrade3).setBackgroundResource(R.drawable.icon_unchecked);
			findViewById(R.id.ivGrade4).setBackgroundResource(R.drawable.icon_unchecked);
			arrGradeName = getResources().getStringArray(R.array.grade_names);
			((TextView)findViewById(R.id.tvGradeName1)).setText(arrGradeName[0]);
			((TextView)findViewById(R.id.tvGradeName2)).setText(arrGradeName[1]);
			((TextView)findViewById(R.id.tvGradeName3)).setText(arrGradeName[2]);
			((TextView)findViewById(R.id.tvGradeName4)).setText(arrGradeName[3]);
			findViewById(R.id.lytJiPen).setVisibility(View.GONE);
			
			// An empty grade index is treated as "0", which matches no case, so no row is checked.
			// This marks the user's current grade but leaves sel_grade at -1, so a row still has
			// to be tapped before buying.
			switch(Integer.parseInt(myglobal.user.getUserGradeIdx().equals("")? "0" : myglobal.user.getUserGradeIdx())){
			case 1:
				findViewById(R.id.ivGrade1).setBackgroundResource(R.drawable.icon_checked);
				showMaxAndCurrentJipen(0);
				break;
			case 2:
				findViewById(R.id.ivGrade2).setBackgroundResource(R.drawable.icon_checked);
				showMaxAndCurrentJipen(1);
				break;
			case 3:
				findViewById(R.id.ivGrade3).setBackgroundResource(R.drawable.icon_checked);
				showMaxAndCurrentJipen(2);
				break;
			case 4:
				findViewById(R.id.ivGrade4).setBackgroundResource(R.drawable.icon_checked);
				showMaxAndCurrentJipen(3);
				break;
			}
		}
	}
	
	private void showMaxAndCurrentJipen(int no){
		// With no grades loaded it returns early and price and maxIntegral keep their earlier
		// values.
		if(arrayGrade.size() == 0){
			
			return;
		}
		
		if(arrayGrade.get(no) == null){
			
			return;
		}
		
		//prices 
		price = arrayGrade.get(no).getCost();
		maxIntegral = arrayGrade.get(no).getIntegralMax();
		
		// The integral row is hidden first so that picking a flag-0 grade hides it again after a
		// grade that showed it.
		findViewById(R.id.lytJiPen).setVisibility(View.GONE);
		isAvailableJipen = false;
		if(arrayGrade.get(no) != null){
			if(arrayGrade.get(no).getIntegralFlag() != 0){
				isAvailableJipen = true;
				findViewById(R.id.lytJiPen).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.tvMaxJipen)).setText(String.valueOf(arrayGrade.get(no).getIntegralMax()));
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		// These are reset on every click and only the btnSell branch uses them.
		float _price = 0.0f;
	    float _jipen = 0.0f;
	    float _real = 0.0f;
	      
	    switch(v.getId()){
	    	case R.id.lyt_type1:
	    		buyType = ZHIHUBAO_ZHIHU;
	    		findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.icon_checked);
	    		findViewById(R.id.ivCheck2).setBackgroundResource(R.drawable.icon_unchecked);
	    		break;
	    	case R.id.lyt_type2:
	    		buyType = WEIXIN_ZHIHU;
	    		findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.icon_unchecked);
	    		findViewById(R.id.ivCheck2).setBackgroundResource(R.drawable.icon_checked);
	    		break;
	  		case R.id.btnBack:
	  			finish();
	  			break;
	  		case R.id.btnSell:
	  			String myPhone = myglobal.user.getUserPhone().trim();
	  			// Without an 11-character phone number the binding screen opens instead of
	  			// payment.
	  			if(myPhone.equals("") || myPhone.length() != 11){
	  				Intent intent = new Intent(this, ActivityBindingPhone.class);
	  				startActivity(intent);
	  				break;
	  			}
	  			if(sel_grade == -1){
	  				Toast.makeText(ActivityUpgradeMember.this, "请选择会员类型", Toast.LENGTH_SHORT).show();
	  				break;
	  			}
	  			// Choosing the grade the user already holds stops with a toast naming that grade.
	  			if(sel_grade+1 == Integer.parseInt(myglobal.user.getUserGradeIdx().equals("")? "0" : myglobal.user.getUserGradeIdx())){
	  				Toast.makeText(ActivityUpgradeMember.this, "您已经成为了"+arrGradeName[sel_grade], Toast.LENGTH_SHORT).show();
	  				break;
	  			}
	  			
	  			// With integral not allowed for this grade, the full price is charged.
	  			if(!isAvailableJipen){
	  				_price = price;
	  				_jipen = 0.0f;
	  				_real = _price;
	  			}else{
	  				_price = price;
	  				inputIntegral = 0.0f;
	  				// A blank input counts as 0 integral.
	  				if(!((EditText)findViewById(R.id.tvMyJipen)).getText().toString().trim().equals("")){
	  					inputIntegral = Float.valueOf(((EditText)findViewById(R.id.tvMyJipen)).getText().toString());
	  				}
	  				
	  				availableIntegral = Float.valueOf(myglobal.user.getUserIntegral());
	  				// Asking for more integral than the user holds clears the field and stops the
	  				// purchase.
	  				if(inputIntegral > availableIntegral){
	  					Toast.makeText(ActivityUpgradeMember.this, "您的可用积分是"+myglobal.user.getUserIntegral(), Toast.LENGTH_SHORT).show();
	  					((TextView)findViewById(R.id.tvMyJipen)).setText("");
	  					break;
	  				}
	  			
	  				// A limit of 0 or less means integral gives no reduction whatever the user
	  				// typed.
	  				if(maxIntegral <= 0.0f){
	  					_jipen = 0.0f;
	  					_real = _price;
	  				}else if(maxIntegral <= inputIntegral){
	  					// Input at or above the limit uses the limit. With price 15 and limit 200,
	  					// 20 covers the whole price, so jipen is 150 and real is 0. With price 30,
	  					// jipen is 200 and real is 10.
	  					if(_price <= (maxIntegral/JIPEN_REAL_RATE)){
	  						_jipen = _price * JIPEN_REAL_RATE; 
	  						_real = 0.0f; 
	  					}else{
	  						_jipen = maxIntegral; 
	  						_real = _price - (maxIntegral/JIPEN_REAL_RATE); 
	  					}
	  			 	}else{
	  			 		// Input below the limit is used as typed: 50 integral on a price of 30
	  			 		// leaves real = 30 - 5 = 25.
	  			 		_jipen = inputIntegral;
	  			 		_real = _price - inputIntegral/JIPEN_REAL_RATE;
	  		  		}
	  			}

	  			// Both amounts are fixed to two decimals here, so 25 becomes "25.00"; these
	  			// strings are what the server and the integral deduction later use.
	  			jipen = String.format("%.2f", _jipen);
	  			real = String.format("%.2f", _real);
      
	  			String subject  = PayClass.SUBJECT2;
		        // The body joins the grade-purchase type, "0" and the user's active count with
		        // "="; it becomes the order body for PayTask and out_trade_no for WXPayActivity.
		        String body = PayClass.TYPE_GOUMAI_GRADE+"="+"0"+"="+myglobal.user.getActiveCount();
		        // This local hides the price field; it is the formatted amount still to pay, not
		        // the grade cost.
		        String price = real;
      
		        if(buyType == ZHIHUBAO_ZHIHU){
		        	showAlipay(subject, body, price);
		        }else if(buyType == WEIXIN_ZHIHU){
		          	// Only the PayTask path leads through mHandler to request 161; this branch
		          	// hands everything to WXPayActivity.
		          	Intent it = new Intent(this, WXPayActivity.class);
		        	// amount passed to WXPayActivity in fen
		        	it.putExtra("money", String.valueOf(Math.round(100*Double.valueOf(price))));
		        	it.putExtra("subject", subject);
		        	it.putExtra("out_trade_no", body);
		        	startActivity(it);
		        }
	  			break;
	  		case R.id.lytGrade1:
	  			// Each grade row sets its index, reloads price and limit, then checks only its own
	  			// icon.
	  			sel_grade = 0;
	  			showMaxAndCurrentJipen(sel_grade);
	  			findViewById(R.id.ivGrade1).setBackgroundResource(R.drawable.icon_checked);
	  			findViewById(R.id.ivGrade2).setBackgroundResource(R.drawable.icon_unchecked);
	  			findViewById(R.id.ivGrade3).setBackgroundResource(R.drawable.icon_unchecked);
	  			findViewById(R.id.ivGrade4).setBackgroundResource(R.drawable.icon_unchecked);
	  			break;
	  		case R.id.lytGrade2:
	  			sel_grade = 1;
	  			showMaxAndCurrentJipen(sel_grade);
	  			findViewById(R.id.ivGrade1).setBackgroundResource(R.drawable.icon_unchecked);
	  			findViewById(R.id.ivGrade2).setBackgroundResource(R.drawable.icon_checked);
	  			findViewById(R.id.ivGrade3).setBackgroundResource(R.drawable.icon_unchecked);
	  			findViewById(R.id.ivGrade4).setBackgroundResource(R.drawable.icon_unchecked);
	  			break;
	  		case R.id.lytGrade3:
	  			sel_grade = 2;
	  			showMaxAndCurrentJipen(sel_grade);
	  			findViewById(R.id.ivGrade1).setBackgroundResource(R.drawable.icon_unchecked);
	  			findViewById(R.id.ivGrade2).setBackgroundResource(R.drawable.icon_unchecked);
	  			findViewById(R.id.ivGrade3).setBackgroundResource(R.drawable.icon_checked);
	  			findViewById(R.id.ivGrade4).setBackgroundResource(R.drawable.icon_unchecked);
	  			break;
	  		case R.id.lytGrade4:
	  			sel_grade = 3;
	  			showMaxAndCurrentJipen(sel_grade);
	  			findViewById(R.id.ivGrade1).setBackgroundResource(R.drawable.icon_unchecked);
	  			findViewById(R.id.ivGrade2).setBackgroundResource(R.drawable.icon_unchecked);
	  			findViewById(R.id.ivGrade3).setBackgroundResource(R.drawable.icon_unchecked);
	  			findViewById(R.id.ivGrade4).setBackgroundResource(R.drawable.icon_checked);
	  			break;
		 }
	  }
	
	@SuppressLint("HandlerLeak")
	public Handler myhandler = new Handler(){
	  		@Override
	  		public void handleMessage(Message msg){
	  			// type echoes the request number given to MyHttpConnection; state 1001 shows a
	  			// network toast and state 1000 goes on to read status_API.
	  			int type = msg.getData().getInt("type");
	  			int state = msg.getData().getInt("state");
	    
	  			// The progress dialog and thread flag are cleared for every reply, before
	  			// branching on type.
	  			if(prog != null){ prog.dismiss(); }
	  			prog = null;
	  			setThread_flag(false);
	  			switch (type) {
	  			case 160:
	  				if (state == 1001) {
	  					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
	  				} else if (state == 1000) {
	  					String status = myglobal.status_API;
	  					// The status is copied before initStatusFlags is called, so the checks
	  					// below use the value this reply set.
	  					myglobal.initStatusFlags();
	  					if (status.equals("1")) {
	  						arrayGrade.clear();
	  						// arrayGrade keeps its own copy and the shared list in myglobal is
	  						// emptied.
	  						arrayGrade.addAll(myglobal.arrayGradeInfo);
	  						myglobal.arrayGradeInfo.clear();
	  						initView();
	  					}
	  				}
	  				break;
	  			case 161:
	  				if (state == 1001) {
	  					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT).show();
	  				} else if (state == 1000) {
	  					String status = myglobal.status_API;
	  					myglobal.initStatusFlags();
	  					if (status.equals("1")) {
	  						Toast.makeText(ActivityUpgradeMember.this,"升级会员成功！",Toast.LENGTH_LONG).show();
	  						// Updates the cached user: the grade becomes sel_grade+1 and jipen is
	  						// subtracted from the integral, so "300.00" minus "50.00" is stored as
	  						// "250.00".
	  						myglobal.user.setUserGradeIdx(String.valueOf(sel_grade+1));
	  						myglobal.user.setUserIntegral(String.format("%.2f",Float.valueOf(myglobal.user.getUserIntegral())-Float.valueOf(jipen)));
	  						finish();
	  					}else if (status.equals("-7")){
	  						autoLogOut();
	  						finish();
	  					}else{
	  						Toast.makeText(ActivityUpgradeMember.this,"升级会员失败",Toast.LENGTH_SHORT).show();
	  					}
	  				}
	  				break;
	  			}
			}
	  	};
	  	  	  	
  	/**
  	 * Runs on the main thread and takes the PayTask result string that the payment thread sends as
  	 * what = 1.
  	 */
  	Handler mHandler = new Handler() {
	  	@Override
	  	public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					
					// resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						MyHttpConnection con = new MyHttpConnection();
						RequestParams params = new RequestParams();
						// The request sends the grade number and the jipen and real strings saved
						// when btnSell was pressed.
						params.put("userIdx", myglobal.user.getUserIdx());
						params.put("userGradeIdx", String.valueOf(sel_grade+1));
						params.put("userIntegral", jipen);
		    			params.put("tradeAmount", real);
		    			// installId is read from stored history under the key "getuiCID".
		    			String getuiCID = myglobal.readHistory("getuiCID");
		    			params.put("installId", getuiCID);
		    			con.post(mContext, 161, params, myhandler);
					} else {
						// “8000” 代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
								Toast.makeText(mContext, "支付结果确认中",Toast.LENGTH_SHORT).show();
						} else {
								Toast.makeText(mContext, "支付失败",Toast.LENGTH_SHORT).show();
						}
					}
			}
			break;
			case 2: {
					Toast.makeText(mContext,"检查结果为：" + msg.obj,Toast.LENGTH_SHORT).show();
			}
			break;
			default:
				break;
		 }
	  };
	};
	  	  

  
  	/* 
   	* 生成订单信息并调用支付宝支付
   	*/
	public void showAlipay(String subject,String body,String price){
		// PayTask.pay blocks until payment ends, so it runs on its own thread and sends its result
		// back to mHandler.
		try {
			// 订单
			String orderInfo = PayClass.getOrderInfo(subject,body,price);
			// A final copy is needed so the anonymous Runnable can capture it.
			final String orderInfo2 = orderInfo;
			
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(ActivityUpgradeMember.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(orderInfo2);
 
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);
	            	}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(mContext, "Failure calling remote service",Toast.LENGTH_SHORT).show();
			}
  }
}
