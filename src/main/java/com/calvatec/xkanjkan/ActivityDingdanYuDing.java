/*
 * Builds an order confirmation screen from the shared medicine lists in myglobal and totals the
 * price. It posts the order to the server and, on success, starts either an Alipay payment on a
 * worker thread or WXPayActivity. The choice depends on which payment row the user tapped. Server
 * replies come back through handler as request type 93, and Alipay results come back through
 * mHandler. MyBroadcastReceiver closes the screen on a go-home broadcast, or when WeChat payment
 * completes and its marker matches the one set here.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.selrivo.MyHttpConnection;

import org.selrivo.weixinzhifu.WXPayActivity;
import org.selrivo.zhifubao.PayClass;
import org.selrivo.zhifubao.PayResult;

public class ActivityDingdanYuDing extends MyBaseActivity implements View.OnClickListener {

	/**
	 * These values are what zhufuType holds and what is sent as payMode. 0 leads to the Alipay
	 * branch in handler and 1 to the WXPayActivity branch.
	 */
	final static int ZHIFU_ZHIFUBAO = 0;
	final static int ZHIFU_WEIXIN = 1;


	MyBroadcastReceiver cloaseReceiver;

	/**
	 * Defaults to Alipay until lyt_type2 is tapped. It is read again when the server reply
	 * arrives, not when OK is pressed.
	 */
	int zhufuType = ZHIFU_ZHIFUBAO;
	/**
	 * Sum of every parsed row price from initView. It is sent as orderPrice and reused as the
	 * payment price, so it must be complete before btnOK is usable.
	 */
	double totalMoney = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, so this order
		// matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dingdan_yuding);

		initHeader();
		initHandler();

		initView();

		// The receiver registered here is unregistered in onDestroy. Dropping either side would
		// leak the receiver or throw on unregister.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.goto.home.page.finish");
		myIntentFilter.addAction("com.yisheng.weixin.zhifu.completed");

		cloaseReceiver = new MyBroadcastReceiver();
		registerReceiver(cloaseReceiver, myIntentFilter);
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(cloaseReceiver);

		super.onDestroy();
	}

	private void initHeader(){
		((TextView)findViewById(R.id.tvTitle)).setText("订单预定");

		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.ivOption)).setBackgroundResource(R.drawable.goto_home);

		findViewById(R.id.btnOption).setOnClickListener(this);
	}
	private void initHandler(){
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.lyt_type1).setOnClickListener(this);
		findViewById(R.id.lyt_type2).setOnClickListener(this);
	}
	/**
	 * Fills the Chinese and Western tables with one header row plus one row per item, and adds
	 * each row's price to totalMoney as it goes.
	 */
	private void initView(){

		// With no items the whole section is hidden and nothing is added to the total.
		if(myglobal.arrayChinese.size() <= 0){
			findViewById(R.id.lytChineseArea).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.lytChineseArea).setVisibility(View.VISIBLE);
			LinearLayout lytChinese = (LinearLayout)findViewById(R.id.lytChineseTable);

			LayoutInflater inflater = getLayoutInflater();

			for(int i=0; i<myglobal.arrayChinese.size(); i++){

				//타이틀행 추가
				if(i == 0){
					View itemView = inflater.inflate( R.layout.item_order_table, null );

					((TextView)itemView.findViewById(R.id.tvNo)).setText("药名");
					((TextView)itemView.findViewById(R.id.tvName)).setText("数量");
					((TextView)itemView.findViewById(R.id.tvAmount)).setText("单位");
					((TextView)itemView.findViewById(R.id.tvUnit)).setText("单价");
					((TextView)itemView.findViewById(R.id.tvDesc)).setText("价格");

					((TextView)itemView.findViewById(R.id.tvDesc)).setTextColor(getResources().getColor(R.color.gray_text));

					lytChinese.addView(itemView);
				}

				View itemView = inflater.inflate( R.layout.item_order_table, null );

				((TextView)itemView.findViewById(R.id.tvNo)).setText(myglobal.arrayChinese.get(i).getName());
				((TextView)itemView.findViewById(R.id.tvName)).setText(myglobal.arrayChinese.get(i).getAmount());
				((TextView)itemView.findViewById(R.id.tvAmount)).setText(myglobal.arrayChinese.get(i).getUnit());
				((TextView)itemView.findViewById(R.id.tvUnit)).setText(myglobal.arrayChinese.get(i).getPrice());

				double cnt;
				double dan_ga;
				double money = 0;

				// If amount or price fails to parse (empty or non-numeric text), the exception is
				// swallowed and this row counts as 0. For example, amount "2" and price "3.5" give
				// 7.0, shown as "7.0元".
				try{
					cnt = Double.valueOf(myglobal.arrayChinese.get(i).getAmount());
					dan_ga = Double.valueOf(myglobal.arrayChinese.get(i).getPrice());

					money = cnt * dan_ga;
				}
				catch(Exception ex){

				}

				// Runs even when parsing failed, so totalMoney only ever grows by valid products
				// or 0.
				totalMoney += money;
				((TextView)itemView.findViewById(R.id.tvDesc)).setText(money + "元");

				lytChinese.addView(itemView);
			}
		}

		// Same layout and pricing steps as the Chinese table, adding to the same running
		// totalMoney.
		if(myglobal.arrayWestern.size() <= 0){
			findViewById(R.id.lytWesternArea).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.lytWesternArea).setVisibility(View.VISIBLE);
			LinearLayout lytWestern = (LinearLayout)findViewById(R.id.lytWesternTable);

			LayoutInflater inflater = getLayoutInflater();

			for(int i=0; i<myglobal.arrayWestern.size(); i++){

				//타이틀행 추가
				if(i == 0){
					View itemView = inflater.inflate( R.layout.item_order_table, null );

					((TextView)itemView.findViewById(R.id.tvNo)).setText("药名");
					((TextView)itemView.findViewById(R.id.tvName)).setText("数量");
					((TextView)itemView.findViewById(R.id.tvAmount)).setText("单位");
					((TextView)itemView.findViewById(R.id.tvUnit)).setText("单价");
					((TextView)itemView.findViewById(R.id.tvDesc)).setText("价格");

					((TextView)itemView.findViewById(R.id.tvDesc)).setTextColor(getResources().getColor(R.color.gray_text));

					lytWestern.addView(itemView);
				}

				View itemView = inflater.inflate( R.layout.item_order_table, null );

				((TextView)itemView.findViewById(R.id.tvNo)).setText(myglobal.arrayWestern.get(i).getName());
				((TextView)itemView.findViewById(R.id.tvName)).setText(myglobal.arrayWestern.get(i).getAmount());
				((TextView)itemView.findViewById(R.id.tvAmount)).setText(myglobal.arrayWestern.get(i).getUnit());
				((TextView)itemView.findViewById(R.id.tvUnit)).setText(myglobal.arrayWestern.get(i).getPrice());

				double cnt;
				double dan_ga;
				double money = 0;

				try{
					cnt = Double.valueOf(myglobal.arrayWestern.get(i).getAmount());
					dan_ga = Double.valueOf(myglobal.arrayWestern.get(i).getPrice());

					money = cnt * dan_ga;
				}
				catch(Exception ex){

				}

				// Once both tables are done, totalMoney holds the grand total. For example, rows
				// of 7.0 and 14.0 show "21.0元" in tvMoney.
				totalMoney += money;
				((TextView)itemView.findViewById(R.id.tvDesc)).setText(money + "元");

				lytWestern.addView(itemView);
			}
		}

		((TextView)findViewById(R.id.tvMoney)).setText(String.valueOf(totalMoney) + "元");
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){

		case R.id.btnBack:
			finish();
			break;

		// Stores the tab index, then broadcasts the finish action. Every registered receiver,
		// including this activity's own, closes its screen in response.
		case R.id.btnOption:
			myglobal.saveHistory("main_tab_index", "2000");
			//모창닫기렬쇠
			Intent intent = new Intent("com.yisheng.goto.home.page.finish");
			mContext.sendBroadcast(intent);

			finish();
			break;

		case R.id.btnOK:
		{//	주문결과반환

			// The 93 passed to post is the request type that handler later matches to recognise
			// this reply.
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();

			params.put("userIdx", myglobal.user.getUserIdx());

			String getuiCID = myglobal.readHistory("getuiCID");
			params.put("installId", getuiCID);
			params.put("wenIdx", myglobal.dingdanBuyIdx );
			params.put("resultNum", myglobal.dingdanResultNum);
			params.put("drugIdx", myglobal.dingdanDrugIdx);
			params.put("payMode", String.valueOf(zhufuType));//0-알리,1-위쳇
			// The full double is sent as text, e.g. 21.0 becomes "21.0".
			params.put("orderPrice", String.valueOf(totalMoney));

			con.post(this, 93, params, handler);
		}
		break;

		case R.id.lyt_type1:	//지불보기 1
			// The tick icons are toggled so exactly one option looks selected.
			zhufuType = 0;
			findViewById(R.id.ivCheck1).setVisibility(View.VISIBLE);
			findViewById(R.id.ivCheck2).setVisibility(View.INVISIBLE);
			break;

		case R.id.lyt_type2:	//지불보기 2
			zhufuType = 1;
			findViewById(R.id.ivCheck1).setVisibility(View.INVISIBLE);
			findViewById(R.id.ivCheck2).setVisibility(View.VISIBLE);
			break;
		}
	}

	// 주문결과반환처리
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// The request type and HTTP state come from the message bundle, not from msg.what.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");

			switch (type) {
			case 93:{// 주문결과반환처리

				// Only state 1000 is handled further; 1001 leaves the screen as it is, with no
				// message.
				if (state == 1001) {
				} else if (state == 1000) {

					String retVal = myglobal.status_API;
					// The server status is read and cleared at once, so a later reply cannot see
					// this one's value.
					myglobal.status_API = "";

					if (retVal.equals("1")) {	//성공
						
						//지불보기방식
						String orderID = myglobal.orderIdx;
						double money = totalMoney;
						String SUBJECT = PayClass.SUBJECT3;
						String PRICE = String.valueOf(totalMoney);

						// The switch uses the selection at the moment the reply arrives.
						switch (ActivityDingdanYuDing.this.zhufuType) {
						case 0:		//지불보기 1							
						{
							try {								
								//:: TYPE_GOUMAI_YAO + "=" + orderIdx + "=" + activeCount(주문횟수)

								String BODY = String.valueOf(PayClass.TYPE_GOUMAI_YAO) + "=" + orderID + "=" + 
								myglobal.user.getActiveCount();								

								ActivityDingdanYuDing.this.showAlipay(SUBJECT, BODY, PRICE);
							} catch (Exception ex) {
							}
						}
							break;
						case 1:		//지불보기 2
						{	
							// MyBroadcastReceiver checks for this same value to know that the
							// WeChat completion belongs to this screen.
							ActivityDingdanYuDing.this.myglobal.whyZhifu = 32;
							
							// The same three fields are used here but joined with "xxx" instead of
							// "=", and they are sent as out_trade_no.
							String BODY = String.valueOf(PayClass.TYPE_GOUMAI_YAO) + "xxx" + orderID + "xxx" + 
									myglobal.user.getActiveCount();
							
							Intent it = new Intent(ActivityDingdanYuDing.this,
									WXPayActivity.class);	// WXPayActivity
							// The price is scaled by 100 and rounded to an integer string; for
							// example "21.0" becomes "2100" and "12.345" becomes "1235".
							it.putExtra("money", String.valueOf((int)Math.round(Double.valueOf(PRICE)*100)));	//요금
							it.putExtra("subject", SUBJECT );		//상품문제목

							it.putExtra("out_trade_no",	BODY);
							// orderID - 주문아이디
							// PayClass.TYPE_GOUMAI_YAO - 주문양식(PayClass안에 지정)
							// myglobal.user.getActiveCount() - 주문횟수
							ActivityDingdanYuDing.this.startActivity(it);
						}
							break;
						}						

					} else if (retVal.equals("-7")) {

						// A "-7" status shows the toast, broadcasts the other-user-logged-in
						// action and closes this screen.
						Toast.makeText(mContext,
								"您的帐号被别的用户用", Toast.LENGTH_LONG).show();
						// 모창닫기렬쇠

						Intent intent = new Intent(
								"com.yisheng.otheruser_logined");

						mContext.sendBroadcast(intent);
						// 창닫기
						ActivityDingdanYuDing.this.finish();

					} else {

						// Any other status only shows an error toast and keeps the screen open for
						// a retry.
						Toast.makeText(mContext, "获取数据错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			break;
			}
		};
	};

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without an action are ignored.
			if ((intent != null) && (intent.getAction() != null)) {

				// 창닫기
				if (intent.getAction().equals(
						"com.yisheng.goto.home.page.finish")) {

					ActivityDingdanYuDing.this.finish();

					// 위쳇지불 완료 알림
				} else if (intent.getAction().equals(
						"com.yisheng.weixin.zhifu.completed")) {

					// A missing extra defaults to 0, so the screen closes only when the completion
					// carries the 32 set before WXPayActivity was started.
					int state = intent.getIntExtra("whyZhifu", 0);

					if (state == 32) {	//위쳇지불인 대상일때

						// The shared marker is reset so a later payment elsewhere is not mistaken
						// for this one.
						myglobal.whyZhifu = 0;	//대상초기화
						
						ActivityDingdanYuDing.this.finish();
					}
				}
			}
		}
	}
	
	// 알리지불처리
	public void showAlipay(String subject, String body, String price) {

		// Any failure while building the order info or starting the thread shows a toast; failures
		// during the payment itself are reported through mHandler.
		try {
			// 주문정보를 얻는다.
			final String orderInfo = PayClass.getOrderInfo(subject, body, price);

			// The PayTask.pay call runs on its own thread, and its result string is handed back
			// through mHandler with what = 1 so the toasts run on the main thread.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 알리페이클라이언트의 결과반환데이터
					PayTask alipay = new PayTask(
							ActivityDingdanYuDing.this);

					String result = alipay.pay(orderInfo);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);

				}
			};
			// 지불처리를 위한 스레드를 생성
			Thread payThread = new Thread(payRunnable);
			payThread.start();

		} catch (Exception e) {

			e.printStackTrace();

			Toast.makeText(mContext,
					"Failure calling remote service", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Created as a field while the activity is built, so it is bound to the main looper and can
	 * safely touch UI.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// PayResult splits the raw result string so the status code can be compared below.
				// On success the screen closes; on "8000" or failure it stays open.
				PayResult payResult = new PayResult((String) msg.obj);

				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// resultStatus 코드가 "9000"인 경우는 거래가 성공한 경우
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();

					finish();

				} else {
					// 판단 resultStatus = 9000 아닐때 이는 거래확인중이거나 거래실패한 경우
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
					} else {
						// 그외 경우는 거래실패
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}
			// Shows whatever object was sent with the message, as text.
			case 2: {
				Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};
	
	
}
