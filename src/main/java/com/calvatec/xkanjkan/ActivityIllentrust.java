package com.calvatec.xkanjkan;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

import org.json.simple.JSONValue;

import java.util.HashMap;
import java.util.Map;

/**
 * 病历详情 - 医嘱编辑
 * 由ActivityIllIntro打开，传入"treatIdx"（病历ID）和"advice"（原医嘱），保存走31号请求。
 */
public class ActivityIllentrust extends MyBaseActivity implements View.OnClickListener {
	public static final long serialVersionUID = 0L;

	/** 医嘱输入框（ActivityIllentrustHandler保存成功后清空，焦点监听器清提示语） */
	EditText et_money_out;
	private long treatIdx;
	private ActivityIllentrustHandler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_illentrust);

		String advice = getIntent().getStringExtra("advice");
		treatIdx = getIntent().getLongExtra("treatIdx", 0);
		mHandler = new ActivityIllentrustHandler(this);

		((TextView) findViewById(R.id.tvTitle)).setText("医嘱");
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.tvOption).setOnClickListener(this);

		et_money_out = (EditText) findViewById(R.id.et_money_out);
		et_money_out.setOnFocusChangeListener(new ActivityIllentrustFocusChangeListener(this));
		if (advice != null && !advice.equals("")) {
			et_money_out.setText(advice);
			et_money_out.setSelection(advice.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.tvOption://保存
			commit();
			break;
		}
	}

	private void commit() {
		String content = et_money_out.getText().toString().trim();
		if (content.equals("")) {
			Toa("请填写医嘱", Toast.LENGTH_LONG);
			return;
		}
		if (getThread_flag()) {
			return;
		}
		setThread_flag(true);
		MyHttpConnection con = new MyHttpConnection();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("advice", content);
		map.put("treatIdx", treatIdx);
		RequestParams params = new RequestParams();
		params.put("treatRecordJson", JSONValue.toJSONString(map));
		params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
		con.post(this, 31, params, mHandler);
	}
}
