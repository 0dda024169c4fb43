/*
 * Shows one order fetched from the server by its orderIdx, fills in its fields and drug table, and
 * offers actions that depend on the order's state: close it, pay by Alipay or through
 * WXPayActivity, confirm receipt, or post a comment. Server calls go through MyHttpConnection.post
 * with a request code (99, 100 or 101) and `handler`, which reads the outcome from
 * myglobal.status_API. Alipay results come back on `mHandler` from a worker thread. WX payment
 * completion arrives as a broadcast to the inner receiver, which is registered in onCreate and
 * unregistered in onDestroy. A successful action broadcasts a list refresh and closes the screen.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.star.item.ItemOrderSheet;
import com.selrivo.MyHttpConnection;

import org.selrivo.weixinzhifu.WXPayActivity;
import org.selrivo.zhifubao.PayClass;
import org.selrivo.zhifubao.PayResult;

public class ActivityDingdanDetail extends MyBaseActivity implements View.OnClickListener {

	/**
	 * Payment channel codes kept in zhufuType and compared in the btnOK branch of onClick to
	 * choose Alipay or WXPayActivity.
	 */
	static int ZHIFU_ZHIFUBAO = 0;
	static int ZHIFU_WEIXIN = 1;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	WeixinZhifuCallBackBroadcastReceiver myBroadcastReceiver;
	/**
	 * Order key from the launching intent; while it is empty, callAPI sends no request.
	 */
	String orderIdx = "";
	/**
	 * Replaced by a copy of myglobal.itemOrderSheet only after a successful detail load, and
	 * initView runs only after that copy.
	 */
	ItemOrderSheet orderSheet = new ItemOrderSheet();

	/**
	 * Holds whichever dialog was shown last, either the confirm dialog or the payment dialog; the
	 * onClick branches for dialog buttons dismiss this field, so one of the two show methods must
	 * have run first.
	 */
	private MyBaseDialog dlgBox = null;
	int zhufuType = 0;

	LinearLayout lytBottom = null;
	RatingBar ratingbar_default = null;
	EditText etComment = null;
	TextView tvCommOK = null;

	/**
	 * The rating listener stores a float string such as "4.0", but tvCommOK recomputes the value
	 * as a truncated int string before sending it.
	 */
	String marks = "5";
	String eval = "";

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");

			// 消去进度条
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (waitDlg != null) {
						waitDlg.dismiss();
					}
				}
			}, 200);

			// Cleared before the switch, so the busy flag is reset whatever the outcome.
			setThread_flag(false);
			switch (type) {
			case 99: // 订单状态通知 ０－>４，１－>６
				if (state == 1001) {

				} else if (state == 1002) {

				} else if (state == 1000) {

					// status_API is cleared right after reading so the next reply cannot see a
					// stale code. "1" refreshes every list fragment and finishes; "-7" shows the
					// account warning, broadcasts otheruser_logined and finishes; other codes are
					// ignored.
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) {
						// 了解刷新、
						Intent intent = new Intent("com.yisheng.dingdan.refresh.data");
						intent.putExtra("FragmentNo", "ALL");
						mContext.sendBroadcast(intent);
						
						Toast.makeText(ActivityDingdanDetail.this,
								"操作成功", Toast.LENGTH_SHORT)
								.show();
						finish();
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						finish();
					} else {

					}
				}
				break;
			case 100: // 评论
				if (state == 1001) {

				} else if (state == 1002) {

				} else if (state == 1000) {

					// Same handling as the state change, except that on "-7" this screen stays
					// open.
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) {
						// 了解刷新、
						Intent intent = new Intent("com.yisheng.dingdan.refresh.data");
						intent.putExtra("FragmentNo", "ALL");
						mContext.sendBroadcast(intent);
						
						Toast.makeText(mContext, "评论成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);

					} else {

					}
				}
				break;
			case 101: // 订单详情
				if (state == 1001) {

				} else if (state == 1000) {

					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) {
						// The view is filled only on "1"; any other code leaves the layout
						// unpopulated, with an error toast or a logout broadcast.
						orderSheet = ItemOrderSheet
								.copyData(myglobal.itemOrderSheet);
						initView();
					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						finish();
					} else {
						Toast.makeText(mContext, "获取数据错误",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};

	/* 处理支付宝支付结果 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// what 1 is posted by the showAlipay worker thread with the raw result string; what 2
			// just shows msg.obj as text.
			switch (msg.what) {
			case 1: {
				// PayResult splits the raw SDK string; only resultStatus decides the branch below,
				// and resultInfo is read but not used.
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {

					// 了解刷新、
					Intent intent = new Intent("com.yisheng.dingdan.refresh.data");
					intent.putExtra("FragmentNo", "ALL");
					mContext.sendBroadcast(intent);
					
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else {
						// 其他值就可以判断为支付失败

						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT)
								.show();

					}
				}
				break;
			}
			case 2: {
				Toast.makeText(mContext, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dingdan_detail);

		if (getIntent() == null) {
			finish();
		}

		orderIdx = getIntent().getStringExtra("orderIdx");

		lytBottom = (LinearLayout) findViewById(R.id.lytBottom);

		ratingbar_default = (RatingBar) findViewById(R.id.ratingbar_default);
		etComment = (EditText) findViewById(R.id.etComment);
		tvCommOK = (TextView) findViewById(R.id.tvCommOK);

		ratingbar_default
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// Updated on every change, but tvCommOK recomputes marks from the bar, so
						// this value is only kept between taps.
						marks = String.valueOf(rating);

					}
				});

		initHeader();
		initHandler();
		callAPI();

		myBroadcastReceiver = new WeixinZhifuCallBackBroadcastReceiver();

		IntentFilter myIntentFilter = new IntentFilter();

		myIntentFilter.addAction("com.yisheng.weixin.zhifu.completed");

		registerReceiver(myBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Balances the registerReceiver call in onCreate; without it the receiver would outlive
		// the activity.
		unregisterReceiver(myBroadcastReceiver);

	}

	private void initHeader() {
		((View) findViewById(R.id.btnOption)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tvTitle)).setText("订单详情");
	}

	/**
	 * Dialog buttons are not wired here; MyBaseDialog receives `this` as its listener, so their
	 * clicks also reach onClick.
	 */
	private void initHandler() {
		// Header
		findViewById(R.id.btnBack).setOnClickListener(this);

		// Bottom
		findViewById(R.id.btnLeft).setOnClickListener(this);
		findViewById(R.id.btnRight).setOnClickListener(this);
		tvCommOK.setOnClickListener(this);
		findViewById(R.id.lytMainBack).setOnClickListener(this);

	}

	/**
	 * Renders orderSheet: states 0–2 hide the cancel/finish time row, 3 labels it as completion
	 * time, and 4–6 label it as closing time. Any other state leaves the row as laid out.
	 */
	private void initView() {
		((TextView) findViewById(R.id.tvOrderNo)).setText(orderSheet
				.getOrderNum());
		((TextView) findViewById(R.id.tvOrderCreateTime)).setText(orderSheet
				.getOrderTime());

		((TextView) findViewById(R.id.tvCancelTime)).setText(orderSheet
				.getOtherTime());

		if (orderSheet.getState().equals("0")
				|| orderSheet.getState().equals("1")
				|| orderSheet.getState().equals("2")) {

			findViewById(R.id.lytCancel).setVisibility(View.GONE);
		} else if (orderSheet.getState().equals("3")) {

			((TextView) findViewById(R.id.tvCancel)).setText("完成时间：");
		} else if (orderSheet.getState().equals("4")
				|| orderSheet.getState().equals("5")
				|| orderSheet.getState().equals("6")) {

			((TextView) findViewById(R.id.tvCancel)).setText("关闭时间：");
		}

		((TextView) findViewById(R.id.tvStoreName)).setText(orderSheet
				.getDrugName());
		((TextView) findViewById(R.id.tvStoreAddress)).setText(orderSheet
				.getDrugAddress());
		((TextView) findViewById(R.id.tvStorePhone)).setText(orderSheet
				.getDrugPhone());

		// 初始化表格
		LinearLayout lytDrugTable = (LinearLayout) findViewById(R.id.lytDrugTable);
		// Cleared first so that a second initView call does not append duplicate rows.
		lytDrugTable.removeAllViews();

		if (orderSheet.arrayDrug.size() > 0) {
			for (int i = 0; i < orderSheet.arrayDrug.size(); i++) {
				// A header row is added once before the first item, so an empty drug list shows no
				// table at all.
				if (i == 0) {
					View itemView = getLayoutInflater().inflate(
							R.layout.item_order_table, null);

					((TextView) itemView.findViewById(R.id.tvNo)).setText("药名");
					((TextView) itemView.findViewById(R.id.tvName)).setText("数量");
					((TextView) itemView.findViewById(R.id.tvAmount))
							.setText("单位");
					((TextView) itemView.findViewById(R.id.tvUnit))
							.setText("单价");
					((TextView) itemView.findViewById(R.id.tvDesc))
							.setText("价格");
					((TextView) itemView.findViewById(R.id.tvDesc))
							.setTextColor(getResources().getColor(
									R.color.gray_text));

					lytDrugTable.addView(itemView);
				}

				View itemView = getLayoutInflater().inflate(
						R.layout.item_order_table, null);

				((TextView) itemView.findViewById(R.id.tvNo))
						.setText(orderSheet.arrayDrug.get(i).getName());
				((TextView) itemView.findViewById(R.id.tvName))
						.setText(orderSheet.arrayDrug.get(i).getAmount());
				((TextView) itemView.findViewById(R.id.tvAmount))
						.setText(orderSheet.arrayDrug.get(i).getUnit());
				((TextView) itemView.findViewById(R.id.tvUnit))
						.setText(orderSheet.arrayDrug.get(i).getPrice());
				// Line total is amount × unit price; e.g. amount "2" and price "3.5" give 7.0,
				// shown as "7.0元". If either value fails to parse, the exception is swallowed and
				// the total stays 0.0.
				double money = 0d;
				try {
					double cnt = Double.valueOf(orderSheet.arrayDrug.get(i)
							.getAmount());
					double dan_ga = Double.valueOf(orderSheet.arrayDrug.get(i)
							.getPrice());
					money = cnt * dan_ga;
				} catch (Exception e) {
				}

				((TextView) itemView.findViewById(R.id.tvDesc))
						.setText(String.valueOf(money) + "元");

				lytDrugTable.addView(itemView);
			}
		}

		((TextView) findViewById(R.id.tvMoney)).setText(String
				.valueOf(orderSheet.getOrderPrice()) + "元");

		// Called last so the buttons match the freshly loaded state.
		setBottomButtonState();
	}

	/**
	 * Both buttons are first hidden and enabled, then the state picks what shows. State 0 shows
	 * both, 1 and 2 show only the right one, and 3–6 show a disabled grey right button; an unknown
	 * state leaves both hidden.
	 */
	private void setBottomButtonState() {
		Button btnLeft = ((Button) findViewById(R.id.btnLeft));
		Button btnRight = ((Button) findViewById(R.id.btnRight));

		btnLeft.setVisibility(View.GONE);
		btnLeft.setEnabled(true);
		btnRight.setVisibility(View.GONE);
		btnRight.setEnabled(true);

		if (orderSheet.getState().equals("0")) {

			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setText("关闭订单");
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText("付款");

		} else if (orderSheet.getState().equals("1")) {
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText("确认收药");
		} else if (orderSheet.getState().equals("2")) {
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText("评价");
		} else if (orderSheet.getState().equals("3")) {
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText("已完成");
			btnRight.setBackgroundResource(R.drawable.btn_grey_round);
			btnRight.setEnabled(false);
		} else if (orderSheet.getState().equals("4")) {
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText("已取消");
			btnRight.setBackgroundResource(R.drawable.btn_grey_round);
			btnRight.setEnabled(false);
		} else if (orderSheet.getState().equals("5")) {
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText("已退款");
			btnRight.setBackgroundResource(R.drawable.btn_grey_round);
			btnRight.setEnabled(false);
		} else if (orderSheet.getState().equals("6")) {
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText("未退款");
			btnRight.setBackgroundResource(R.drawable.btn_grey_round);
			btnRight.setEnabled(false);
		}
	}

	/**
	 * Request code 101 routes the reply to the detail branch of `handler`. installId is the stored
	 * "getuiCID" value. The wait dialog is shown only if one exists, and `handler` dismisses it
	 * 200 ms after the reply.
	 */
	private void callAPI() {
		if (!orderIdx.equals("")) {

			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("userIdx", myglobal.user.getUserIdx());
			String getuiCID = myglobal.readHistory("getuiCID");
			params.put("installId", getuiCID);
			params.put("orderIdx", orderIdx);
			con.post(mContext, 101, params, handler);
			if (waitDlg != null) {
				waitDlg.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One dispatcher serves the activity's views and the views of both dialogs.
		switch (v.getId()) {
		case R.id.btnCancel: // Confirm CALCEL
			dlgBox.dismiss();
			break;
		case R.id.btnOK: // Confirm OK
		{
			// The body ties the payment to this order as type, orderIdx and the user's active
			// count. For Alipay the parts are joined with "=", and for WX with "xxx".
			String subject = PayClass.SUBJECT3;
			String price = orderSheet.getOrderPrice();

			String body = "";

			if (zhufuType == ZHIFU_ZHIFUBAO) {
				body = String.valueOf(PayClass.TYPE_GOUMAI_YAO) + "="
						+ orderSheet.getOrderIdx() + "="
						+ myglobal.user.getActiveCount();

				showAlipay(subject, body, price);

			} else if (zhufuType == ZHIFU_WEIXIN) {
				// Marks this WX payment with 16; the receiver acts only when the completion
				// broadcast carries the same value.
				myglobal.whyZhifu = 16;

				body = String.valueOf(PayClass.TYPE_GOUMAI_YAO) + "xxx"
						+ orderSheet.getOrderIdx() + "xxx"
						+ myglobal.user.getActiveCount();

				Intent it = new Intent(ActivityDingdanDetail.this,
						WXPayActivity.class);
				// WXPayActivity gets the amount in hundredths; e.g. price "12.34" gives 1234.0,
				// rounded and sent as "1234".
				it.putExtra("money",
						String.valueOf(Math.round(Double.valueOf(price) * 100)));
				it.putExtra("subject", subject);
				it.putExtra("out_trade_no", body);
				startActivity(it);
			}

			dlgBox.dismiss();
		}
			break;
		// Reached from the confirm dialog opened by btnLeft, which setBottomButtonState shows only
		// in state 0. State 0 sends orderState "4" and state 1 sends "6"; other states send no
		// orderState.
		case R.id.btn_confirm_ok: // Confirm OK
			dlgBox.dismiss();

			// 只有确认之后关闭，调用API

			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("userIdx", myglobal.user.getUserIdx());
			String getuiCID = myglobal.readHistory("getuiCID");
			params.put("installId", getuiCID);
			params.put("orderIdx", orderSheet.getOrderIdx());

			if (orderSheet.getState().equals("0")) {
				params.put("orderState", "4");
			} else if (orderSheet.getState().equals("1")) {
				params.put("orderState", "6");
			}
			con.post(mContext, 99, params, handler);

			break;
		case R.id.btn_confirm_no: // Confirm cancel

			dlgBox.dismiss();
			break;
		// The two payment rows act as a radio pair: each sets zhufuType and moves the check mark
		// inside the dialog.
		case R.id.lyt_type1:
			zhufuType = ZHIFU_ZHIFUBAO;
			dlgBox.findViewById(R.id.ivCheck1).setVisibility(View.VISIBLE);
			dlgBox.findViewById(R.id.ivCheck2).setVisibility(View.INVISIBLE);
			break;
		case R.id.lyt_type2:
			zhufuType = ZHIFU_WEIXIN;
			dlgBox.findViewById(R.id.ivCheck1).setVisibility(View.INVISIBLE);
			dlgBox.findViewById(R.id.ivCheck2).setVisibility(View.VISIBLE);
			break;
		// Tapping the page background hides the comment panel without sending anything.
		case R.id.lytMainBack:
			lytBottom.setVisibility(View.GONE);
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnLeft:
			showDialog("确认", "你要关闭订单吗?");
			break;
		case R.id.btnRight: {
			// State 0 opens the payment dialog with Alipay preselected; state 1 confirms receipt
			// by posting orderState "2" with code 99; state 2 only reveals the comment panel.
			if (orderSheet.getState().equals("0")) {
				zhufuType = ZHIFU_ZHIFUBAO;
				show_DlgBox(orderSheet.getOrderPrice());
			} else if (orderSheet.getState().equals("1")) {
				MyHttpConnection con2 = new MyHttpConnection();
				RequestParams params2 = new RequestParams();
				params2.put("userIdx", myglobal.user.getUserIdx());
				String getuiCID2 = myglobal.readHistory("getuiCID");
				params2.put("installId", getuiCID2);
				params2.put("orderIdx", orderSheet.getOrderIdx());
				params2.put("orderState", "2");
				con2.post(mContext, 99, params2, handler);
			} else if (orderSheet.getState().equals("2")) {
				// 显示评论
				lytBottom.setVisibility(View.VISIBLE);
			}

		}
			break;
		case R.id.tvCommOK: {
			// API请求

			marks = String.valueOf((int) ratingbar_default.getRating());
			eval = etComment.getText().toString();

			// An empty comment sends nothing, and the panel stays open with its input kept.
			if (eval.equals("")) {

			} else {
				MyHttpConnection con_2 = new MyHttpConnection();
				RequestParams params_2 = new RequestParams();
				params_2.put("userIdx", myglobal.user.getUserIdx());
				params_2.put("comment", eval);
				params_2.put("drugMark", marks);

				String getuiCID_2 = myglobal.readHistory("getuiCID");
				params_2.put("installId", getuiCID_2);

				params_2.put("drugIdx", orderSheet.getDrugIdx());
				params_2.put("orderIdx", orderSheet.getOrderIdx());

				con_2.post(mContext, 100, params_2, handler);

				// 复位

				ratingbar_default.setRating(5);
				etComment.setText("");
				lytBottom.setVisibility(View.GONE);

				InputMethodManager mgr = (InputMethodManager) mContext
						.getSystemService(INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
				InputMethodManager mgr_2 = (InputMethodManager) mContext
						.getSystemService(INPUT_METHOD_SERVICE);
				mgr_2.hideSoftInputFromWindow(etComment.getWindowToken(), 0);

			}
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Uses the "dlgConfirm" layout; `this` is passed as both listeners so btn_confirm_ok and
	 * btn_confirm_no come back to onClick.
	 */
	private void showDialog(String title, String content) {
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent,
				"dlgConfirm", title, content, this, this);
		dlgBox.show();
	}

	/**
	 * Uses the "dlgZhiFu" layout with the order price; the four listener arguments route btnOK,
	 * btnCancel and the two payment rows back to onClick.
	 */
	private void show_DlgBox(String money) {
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent,
				"dlgZhiFu", money, this, this, this, this);
		dlgBox.show();
	}

	/**
	 * orderInfo is built on the calling thread, and PayTask.pay runs on a new thread. The result
	 * is handed to mHandler with what = 1 so the toast and finish run on the main thread. The
	 * catch covers only building the order info and starting the thread, not the payment itself.
	 */
	public void showAlipay(String subject, String body, String price) {
		try {

			// 完整的符合支付宝参数规范的订单信息

			final String orderInfo = PayClass
					.getOrderInfo(subject, body, price);

			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(ActivityDingdanDetail.this);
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
			Toast.makeText(mContext, "Failure calling remote service",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Acts only on the completed action when its whyZhifu extra equals 16, the value set before
	 * WXPayActivity is started. It resets myglobal.whyZhifu, asks all order lists to refresh and
	 * closes this screen; other broadcasts are ignored.
	 */
	public class WeixinZhifuCallBackBroadcastReceiver extends
			BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction() != null) {
					if (intent.getAction().equals(
							"com.yisheng.weixin.zhifu.completed")) {

						int why = intent.getIntExtra("whyZhifu", 0);
						if (why == 16) {

							myglobal.whyZhifu = 0;

							Intent intent_2 = new Intent(
									"com.yisheng.dingdan.refresh.data");
							intent_2.putExtra("FragmentNo", "ALL");
							sendBroadcast(intent_2);

							finish();
						}
					}
				}
			}
		}

	}

}
