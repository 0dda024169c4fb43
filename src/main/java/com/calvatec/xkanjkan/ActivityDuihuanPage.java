/*
 * Shows one goods item for points redemption, lets the user choose a delivery address, confirm,
 * and submit the exchange. onCreate reads goodsIdx from the intent and posts request 54. Its reply
 * fills myglobal.tmpAddress with the server defaults when that address is still empty, then
 * initView renders myglobal.tmpGoods and tmpAddress. A pick from ActivityAddressManager (request
 * code 301) replaces the address fields and views. Tapping tvDuihuan validates the input and opens
 * a confirmation dialog, whose OK button posts request 55; a reply tagged "exchange" is passed to
 * DuihuanHandler.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.selrivo.MyHttpConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDuihuanPage extends MyBaseActivity implements OnClickListener {
	/**
	 * Sent with both requests; it becomes an empty string when the previous screen gives no extra.
	 */
	private String goodsIdx = "";
	private TextView tvAddress;
	private TextView tvName;
	private TextView tvPhone;
	/**
	 * Assigned by showDialog; the OK and cancel clicks dismiss it, and those buttons exist only
	 * once showDialog has run.
	 */
	private MyBaseDialog dlgBox = null;
	/**
	 * Kept apart from detailAddress because the two go to the server as separate parameters, while
	 * the screen shows them joined.
	 */
	private String address = "";
	private String detailAddress = "";
	@SuppressLint("HandlerLeak")
	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject obj;
			String state = "";
			String sResult = "";
			switch (msg.what) {
			// Goods-info reply. An "err@" reply or a non-zero state closes the page because there
			// is nothing to redeem, while a plain "err" only shows a toast.
			case 54:
				sResult = (String) msg.obj;
				Log.e("goods", sResult);
				if (sResult.equals("err")) {
					Toast.makeText(mContext, "无法连接网络，请稍后再试。", Toast.LENGTH_SHORT).show();
				} else if (sResult.startsWith("err@")) {
					// For "err@Sold out", split gives ["err", "Sold out"], and index 1 is shown.
					String eText[] = sResult.split("@");
					Toast.makeText(mContext, eText[1], Toast.LENGTH_SHORT).show();
					finish();
				} else {
					try {
						obj = new JSONObject(sResult);
						state = obj.getString("state");
						if (state.equals("0")) {
							String msgCustom = obj.getString("custom");

							JSONObject obj1 = new JSONObject(msgCustom);
							if (obj1.getString("tag").equals("error")) {
								Toast.makeText(mContext, obj1.getString("msg"), Toast.LENGTH_SHORT).show();

							} else {
								// Server defaults are copied only when tmpAddress has no address
								// yet, so an address already held there is not overwritten.
								if (myglobal.tmpAddress
										.getAddress()
										.equals("")) {
									myglobal.tmpAddress
											.setAddress(obj1
													.getString("defAddress"));
									myglobal.tmpAddress
											.setDetailAddress(obj1
													.getString("defDetailAddress"));
									myglobal.tmpAddress
											.setName(obj1
													.getString("defName"));
									myglobal.tmpAddress
											.setPhone(obj1
													.getString("defPhone"));
								}
								// Runs after the defaults are stored because initView reads
								// tmpAddress.
								initView();
							}
						} else {
							String msgCustom = obj.getString("custom");
							JSONObject obj1 = new JSONObject(msgCustom);
							Toast.makeText(mContext, obj1.getString("msg"), Toast.LENGTH_SHORT).show();
							finish();
						}
						
						

					} catch (JSONException e) {
						Toast.makeText(mContext, "服务器数据异常", Toast.LENGTH_SHORT).show();
					}
				}

				break;
			// Redemption reply. Unlike 54, no error branch here calls finish, so the page stays
			// open for another try.
			case 55:
				sResult = (String) msg.obj;
				Log.e("req55", sResult);
				if (sResult.equals("err")) {
					Toast.makeText(mContext, "无法连接网络，请稍后再试。", Toast.LENGTH_SHORT).show();
				} else if (sResult.startsWith("err@")) {
					String eText[] = sResult.split("@");
					Toast.makeText(mContext, eText[1], Toast.LENGTH_SHORT).show();
					
				} else {
					try {
						obj = new JSONObject(sResult);
						state = obj.getString("state");
						if (state.equals("0")) {
							String msgCustom = obj.getString("custom");

							JSONObject obj1 = new JSONObject(msgCustom);
							if (obj1.getString("tag").equals("error")) {
								Toast.makeText(mContext, obj1.getString("msg"), Toast.LENGTH_SHORT).show();
							
							} else {
								if (obj1.getString("tag").equals(
										"exchange")) {
									// The same Message, which still holds the raw response string,
									// is handed on; any other non-error tag gives no feedback.
									new DuihuanHandler(ActivityDuihuanPage.this).handleMessage(msg);
								}
							}
						} else {
							String msgCustom = obj.getString("custom");
							JSONObject obj1 = new JSONObject(msgCustom);
							Toast.makeText(mContext, obj1.getString("msg"), Toast.LENGTH_SHORT).show();

						}

					} catch (JSONException e) {
						Toast.makeText(mContext, "服务器数据异常", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;

			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duihuan_page);

		// 从上个页面获取数据
		if (getIntent() == null) {
			finish();
		}

		// Turns a missing extra into "" so that params always carries a string.
		goodsIdx = getIntent().getStringExtra("goodsIdx") == null ? "" : getIntent()
				.getStringExtra("goodsIdx");
		
		initHeader();
		initEventHandler();

		// initHeader must run first because onClick, onActivityResult and isInputValid use the
		// text views it assigns.
		callAPI();
	}

	private void initHeader() {

		((TextView) findViewById(R.id.tvTitle)).setText("物品确认");
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);

		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);

		// 指示箭头
		findViewById(R.id.ivArrow).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.ivArrow)).setImageResource(R.drawable.icon_arrow);
	}

	private void initEventHandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.tvDuihuan).setOnClickListener(this);
		findViewById(R.id.incAddress).setOnClickListener(this);
	}

	// 请求查询
	private void callAPI() {

		// 请求物品信息
		MyHttpConnection con = new MyHttpConnection();

		RequestParams params = new RequestParams();
		params.put("sessionid", myglobal.user.getSessionId());
		// The install id stored under "getuiCID" is sent with the session id on both requests.
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		params.put("goodsIdx", goodsIdx);

		// Code 54 comes back as msg.what in myhandler.
		con.post(this, 54, params, myhandler);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 地址管理
		case R.id.incAddress:
			Intent intent = new Intent(ActivityDuihuanPage.this,
					ActivityAddressManager.class);
			// onActivityResult matches 301 to read the chosen address.
			startActivityForResult(intent, 301);
			break;
		// 兑换功能，包括两个小的事件
		case R.id.tvDuihuan:

			// The dialog opens only after validation passes, and it lists the title, the price in
			// points, the address line, the name and the phone.
			if(isInputValid()) {
				showDialog("提示", myglobal.tmpGoods.getGoodsTitle()+" : "+myglobal.tmpGoods.getGoodsPrice()+"积分\n\n\n"+
						tvAddress.getText().toString()+"\n\n"+
						"收货人姓名 : "+tvName.getText().toString()+"\n\n"+
						"收货人手机号 : "+tvPhone.getText().toString()							
						);
			}
			break;
		// 对话框中的确定，取消按钮点击
		case R.id.btn_confirm_ok:
			// MyBaseDialog gets this activity as its listener, so its buttons route here.
			dlgBox.dismiss();
			// 提交兑换请求
			MyHttpConnection con = new MyHttpConnection();

			RequestParams params = new RequestParams();
			params.put("sessionid", myglobal.user.getSessionId());
			String getuiCID = myglobal.readHistory("getuiCID");
			params.put("installId", getuiCID);
			params.put("goodsIdx", goodsIdx);
			// Sends the stored address parts rather than the tvAddress text, which carries a label
			// prefix.
			params.put("address", address);
			params.put("detailAddress", detailAddress);
			params.put("name", tvName.getText().toString().trim()); 
			params.put("phone", tvPhone.getText().toString().trim());

			con.post(this, 55, params, myhandler);

			break;
		case R.id.btn_confirm_no:
			dlgBox.dismiss();
			break;

		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick leaves the current address unchanged.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		
		case 301:

			address = data.getStringExtra("address");
			detailAddress = data.getStringExtra("detailAddress");
			String name = data.getStringExtra("name");
			String phone = data.getStringExtra("phone");
			// With address "A" and detailAddress "B", the view shows the label followed by "AB".
			tvAddress.setText("收货地址：" + address+detailAddress); 
			tvName.setText(name);
			tvPhone.setText(phone);
			break;
		default:
			break;
		}
	}
	
	// 用户输入验证
		private boolean isInputValid() {

			// Checks the joined fields instead of tvAddress, whose text always includes the label
			// and so is never empty.
			if ((address + detailAddress).trim().equals("")) {
				Toast.makeText(this, "请输入收货地址", Toast.LENGTH_SHORT).show();
				return false;
			}

			if (tvName.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
				return false;
			}

			if (tvPhone.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入收货人手机号", Toast.LENGTH_SHORT).show();
				return false;
			}

			return true;
		}
		
		// 对话框相关的事件
		private void showDialog(String title, String content) {
			// This activity is passed as both trailing listener arguments, so btn_confirm_ok and
			// btn_confirm_no clicks reach onClick.
			dlgBox = new MyBaseDialog(this, R.style.Theme_Transparent, "dlgConfirm",
					title, content, this, this);
			dlgBox.show();
		}
		
		/**
		 * Shows the goods image, title, description and price; the same price fills both tvJifen
		 * and tvKuaidiJifen.
		 */
		final void initView() {
			String imgURL = myglobal.tmpGoods.getGoodsImage();
			imageLoader.displayImage(imgURL, ((ImageView) findViewById(R.id.ivPhoto)),
					((ActivityDuihuanPage) mContext).optionsBanner);
			((TextView) findViewById(R.id.tvTitle1)).setText(myglobal.tmpGoods.getGoodsTitle());	
			((TextView)findViewById(R.id.tvJifen)).setText(myglobal.tmpGoods.getGoodsPrice()+"积分");
			((TextView)findViewById(R.id.tvKuaidiJifen)).setText(myglobal.tmpGoods.getGoodsPrice()+"积分");
			((TextView)findViewById(R.id.tvContent)).setText(myglobal.tmpGoods.getGoodsDesc());
			
			// Copies the shown address into the fields so that validation and submission use it
			// until a new pick replaces it.
			address = myglobal.tmpAddress.getAddress();
			detailAddress = myglobal.tmpAddress.getDetailAddress();
			
			((TextView)findViewById(R.id.tvAddress)).setText("收货地址："+address+detailAddress);
			((TextView)findViewById(R.id.tvName)).setText(myglobal.tmpAddress.getName());
			((TextView)findViewById(R.id.tvPhone)).setText(myglobal.tmpAddress.getPhone());
			
		}


}
