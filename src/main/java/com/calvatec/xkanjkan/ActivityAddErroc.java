/*
 * Screen for adding a treatment record: the user enters department, hospital, doctor name, an
 * 18-character ID (unless the user profile already holds one) and a visit date, and the record is
 * posted as JSON to the server. initEventHandler wires the click rows and seeds nowTime with
 * today's date. The time row opens a date picker seeded from nowTime, and its confirm button runs
 * commitDate, which rejects future dates. btnSend runs cheack, which validates the fields and
 * posts them with request code 32. The reply comes back through myhandler.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.dlg.TransQuestionDialog;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONValue;

/**
 * 新增病历activity
 *
 */
public class ActivityAddErroc extends MyBaseActivity {

	private TransQuestionDialog dlg;
	private TextView tvTime=null;
	private EditText setId=null,tvHos=null,tvKeshi=null,doctorName=null;
	private Date treatTime = null;
	private String nowTime="";
	@SuppressLint("HandlerLeak")
	private  Handler myhandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 32:
				String result = (String) msg.obj;
				Map<?, ?> jsonmap = (Map<?, ?>) JSONValue.parse(result);
				int status = Integer.parseInt(jsonmap.get("status").toString());
				if(status == 100){
					Toa("病历新增成功！",Toast.LENGTH_LONG);
					myglobal.isload = true;
					finish();
				}
				else{
					String info = (String)jsonmap.get("message");
					failMessage(info);
				}
				break;
			default:break;
			}
		}
	};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_erro);
		initEventHandler();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The screen closes only when both the user name and the session id are empty. This check
		// runs on every resume.
		if(TextUtils.isEmpty(myglobal.user.getUserName())&&TextUtils.isEmpty(myglobal.user.getSessionId())){
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.add_keshiLayout:
			open(this, tvKeshi);
			getRequest(tvKeshi);
			break;
		case R.id.timeLayout:
			// nowTime is split at its first two hyphens into year, month and day to seed the
			// picker, so it must stay in that hyphenated form. The dialog created here is the one
			// commitDate later reads and dismisses.
			int y_pos = nowTime.indexOf("-");
			int m_pos = nowTime.indexOf("-", y_pos + 1);
			dlg = new TransQuestionDialog(this, "date_picker", this,Integer.parseInt(nowTime.substring(0,y_pos)), Integer.parseInt(nowTime.substring(y_pos + 1, m_pos)), Integer.parseInt(nowTime.substring(m_pos + 1)));
			dlg.show();
			break;
		case R.id.btn_ok_alert:
			commitDate();
			break;
		case R.id.sertIdLayout:
			getRequest(setId);
			break;
		case R.id.add_hos_layout:
			getRequest(tvHos);
			break;
		case R.id.doc_nameLayout:
			getRequest(doctorName);
			break;
		case R.id.btnSend:
			cheack();
			break;
		case R.id.btnBack:
			finish();
			break;
		}

	}
	/**
	 * Makes the field editable by touch and moves input focus to it.
	 */
	public void getRequest(EditText mEditText){
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 提交日期数据
	 */

	private void commitDate(){
		// Accepts today or any earlier date by comparing year, then month, then day. Example: if
		// today is month 5, day 10, picking the same year with month 5, day 11 is rejected, while
		// month 4, day 30 is accepted.
		Calendar curCal = Calendar.getInstance();
		int crnt_year = curCal.get(Calendar.YEAR);
		int crnt_month = curCal.get(Calendar.MONTH) + 1;
		int crnt_day = curCal.get(Calendar.DAY_OF_MONTH);
		boolean validate;
		int input_year = dlg.np1.getValue();
		int input_month = dlg.np2.getValue();
		int input_day = dlg.np3.getValue();
		if (input_year > crnt_year)
			validate = false;
		else if (input_year == crnt_year) {
			if (input_month > crnt_month)
				validate = false;
			else if (input_month == crnt_month) {
				if (input_day > crnt_day)
					validate = false;
				else
					validate = true;
			} else
				validate = true;
		} else
			validate = true;
		if (validate) {
			// The zero-padded year-month-day form is what onClick parses to reseed the picker.
			String strEndTime = String.format("%04d-%02d-%02d", dlg.np1.getValue(),dlg.np2.getValue(), dlg.np3.getValue());
			tvTime.setText(strEndTime);
			nowTime = strEndTime;
			Calendar date = Calendar.getInstance();
			// Calendar months are zero-based, the picker's are not
			date.set(dlg.np1.getValue(), dlg.np2.getValue() - 1, dlg.np3.getValue());
			treatTime = date.getTime();
		} else
			Toa("请正确输入就诊日期!",Toast.LENGTH_LONG);
		// The dialog is dismissed whether or not the date was accepted.
		dlg.dismiss();
	}

	private void cheack() {
		String tvKeshiStr = tvKeshi.getText().toString().trim();
		String tvHosStr = tvHos.getText().toString().trim();
		String doctorNameStr = doctorName.getText().toString().trim();
		// The ID comes from the user profile when it is non-empty; otherwise it comes from the
		// typed field.
		String ser = "";
		if(!"".equals(myglobal.user.getSertId()))
		{
			ser = myglobal.user.getSertId();
		}
		else
		{
			ser = setId.getText().toString().trim();
		}
		///检查判断用户输入的有效性
		if(!"".equals(tvKeshiStr)&&!"".equals(doctorNameStr)&&!"".equals(nowTime)&&!"".equals(tvHosStr)&&ser.length()==18)
		{
			if("".equals(ser))
			{
				ser = myglobal.user.getSertId();
				if("".equals(ser))
				{
					Toa("请您检查填写信息是否正常",Toast.LENGTH_LONG);
					return;
				}
			}
		}
		else
		{
			Toa("请您检查填写信息是否正常",Toast.LENGTH_LONG);
			return;
		}
		// treatTime is set only after a date is confirmed in the picker. Otherwise nowTime keeps
		// the value formatted at start-up.
		if(null != treatTime){
			nowTime = ft.format(treatTime);
		}
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		//数据验证通过后，封装成JSON数据
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("treatTime",nowTime);
		map.put("departmentName", tvKeshiStr);
		map.put("doctorName", doctorNameStr);
		map.put("hospitalName", tvHosStr);
		if("".equals(myglobal.user.getSertId()))
		{
			map.put("sertId", ser);
		}
		else
		{
			map.put("sertId", myglobal.user.getSertId());
		}
		// The map is sent as one JSON string, with the session id as a separate parameter. Code 32
		// selects the branch in myhandler that handles the reply.
		params.put("treatRecordJson", JSONValue.toJSONString(map));
		params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
		con.post(this, 32, params, myhandler);
	}
	private void initEventHandler() {
		((TextView) findViewById(R.id.tvTitle)).setText("新增病历");
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		findViewById(R.id.tvOption).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);	 //. 头部返回按钮的引用
		findViewById(R.id.timeLayout).setOnClickListener(this);
		findViewById(R.id.btnSend).setOnClickListener(this);
		findViewById(R.id.add_keshiLayout).setOnClickListener(this);
		findViewById(R.id.doc_nameLayout).setOnClickListener(this);
		findViewById(R.id.sertIdLayout).setOnClickListener(this);
		findViewById(R.id.add_hos_layout).setOnClickListener(this);
		// The ID row is hidden when the profile already supplies an ID, matching the choice made
		// in cheack.
		if(!"".equals(myglobal.user.getSertId()))
		{
			findViewById(R.id.sertIdLayout).setVisibility(View.GONE);
		}
		tvTime = (TextView)findViewById(R.id.add_time);
		tvHos = (EditText)findViewById(R.id.add_hos);
		tvKeshi = (EditText)findViewById(R.id.add_keshi);
		doctorName = (EditText)findViewById(R.id.doc_name);
		setId = (EditText)findViewById(R.id.sertId);
		//日期格式化
		long l = System.currentTimeMillis();
		// Today's date, formatted by ft, becomes the initial visit date that is shown on screen
		// and used to seed the picker.
		nowTime =ft.format(l);
		tvTime.setText(nowTime);
	}
}
