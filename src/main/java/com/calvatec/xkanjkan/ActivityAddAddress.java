/*
 * Collects a new recipient address, validates it and posts it to the server. The address has four
 * parts: a region chosen on a city-selection screen, a detail address, a name and a phone. The
 * region text is first filled from myglobal.tmpAddr. It is replaced by the "addressStr" extra when
 * the selection screen returns for request 202. Saving sends the trimmed fields, plus the stored
 * "getuiCID" value, as request 59. myhandler takes the reply and either closes the screen or shows
 * an alert.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.dlg.TransQuestionDialog;
import com.selrivo.MyHttpConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddAddress extends MyBaseActivity implements OnClickListener {
	/**
	 * Dialog that myhandler dismisses, if one is set, and then clears when a reply arrives.
	 */
	public TransQuestionDialog dlg;
	
	private TextView tvAddress = null;
	private EditText etAddress = null;
	private EditText etName = null;
	private EditText etPhone = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		
		// 初始化标题栏
		initHeader();
		// 设置事件处理函数
		initEventHandler();
		
		// 初始化控件
		initView();
	}
	
	// 初始化标题栏
	private void initHeader() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("新建收件人地址");
		View btnOption = findViewById(R.id.btnOption);
		// 隐藏确定按钮
		btnOption.setVisibility(View.INVISIBLE);
	}
	
	// 设置事件处理函数
	private void initEventHandler() {
		findViewById(R.id.tvAddress).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.tvSave).setOnClickListener(this);
	}
	
	// 初始化控件
	private void initView() {
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etName = (EditText) findViewById(R.id.etName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		
		// 初始化控件的文本
		tvAddress.setText(myglobal.tmpAddr);
		// Clearing tmpAddr after copying it keeps the same region from being prefilled the next
		// time this screen opens.
		myglobal.tmpAddr = "";
	}


	/**
	 * Handles the post result. For what==1, obj is parsed as a JSON string. what==2 means the
	 * connection failed. Any other value only dismisses the dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myhandler = new Handler(){
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (dlg != null)
				dlg.dismiss();
			if(msg.what==1)//成功
			{
				JSONObject jobj;
				try {
					jobj = new JSONObject((String)msg.obj);
					// Code 0 means accepted, so the screen closes. Any other code shows the
					// server's "msg" text. A missing key throws JSONException, which is only
					// logged, so the screen stays open with no alert.
					if(jobj.getInt("code")==0)
					{
						finish();
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddAddress.this);
						builder.setMessage("提交失败：" + jobj.getString("msg"));
						builder.setPositiveButton("返回", null);
						builder.show();	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(msg.what==2)//失败
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddAddress.this);
				builder.setMessage("连接服务器失败，无法提交");
				builder.setPositiveButton("返回", null);
				builder.show();
			}
			dlg = null;
			System.gc();
		}
	};	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvAddress:
			// 设置城市
			Intent intentAdd = new Intent(ActivityAddAddress.this,
					ActivityCitySelect.class);
			// Request code 202 ties this launch to the case in onActivityResult that writes the
			// chosen region back.
			startActivityForResult(intentAdd, 202);
			break;
		case R.id.tvSave:
			// 验证输入数据，并将数据上传服务器
			if (isValidInput())
			{
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				
				String getuiCID = myglobal.readHistory("getuiCID");
				params.put("installId", getuiCID);
				
				params.put("detailAddress", etAddress.getText().toString().trim());
				params.put("address", tvAddress.getText().toString().trim());
				params.put("name", etName.getText().toString().trim());
				params.put("phone", etPhone.getText().toString().trim());
				// Request 59 with myhandler as the reply target. The fields were trimmed above, so
				// they are sent exactly as they were validated.
				con.post(ActivityAddAddress.this, 59, params, myhandler);
			}
			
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
		// A cancelled selection leaves the previous region text unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 202:
				// 从选择城市Activity返回
				TextView tvAddress = (TextView) findViewById(R.id.tvAddress);
				tvAddress.setText(data.getStringExtra("addressStr"));
				break;
			default:
				break;
			}
		}
	}

	// 判断输入是否有效
	private boolean isValidInput() {
		// Checks the fields in order and shows a toast only for the first problem. For example, an
		// empty name with a 10-digit phone reports only the name.
		if (tvAddress.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入接收地址", Toast.LENGTH_SHORT).show();
		} else if (etAddress.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
		} else if (etName.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入接收人姓名", Toast.LENGTH_SHORT).show();
		} else if (etPhone.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入接收人手机号", Toast.LENGTH_SHORT).show();
		} else if (etPhone.getText().toString().trim().length() != 11) {
			Toast.makeText(this, "手机号码应为11位数字", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}
}
