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
 * 病历详情 - 诊断结果编辑
 * 由ActivityIllIntro打开，传入"resultDesc"（原诊断结果）和"treatIdx"（病历ID），保存走31号请求。
 */
public class ActivityIilljudge extends MyBaseActivity implements View.OnClickListener {
	public static final long serialVersionUID = 0L;

	private EditText etJudge;
	private long treatIdx;
	private ResultHandler mHandler;

	/** FocusChangeListener与ResultHandler通过它取编辑框 */
	static EditText access$000(ActivityIilljudge activity) {
		return activity.etJudge;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_iilljudge);

		String resultDesc = getIntent().getStringExtra("resultDesc");
		treatIdx = getIntent().getLongExtra("treatIdx", 0);
		mHandler = new ResultHandler(this);

		((TextView) findViewById(R.id.tvTitle)).setText("诊断结果");
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.tvOption).setOnClickListener(this);

		etJudge = (EditText) findViewById(R.id.etJudge);
		etJudge.setOnFocusChangeListener(new FocusChangeListener(this));
		if (resultDesc != null && !resultDesc.equals("")) {
			etJudge.setText(resultDesc);
			etJudge.setSelection(resultDesc.length());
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
		String content = etJudge.getText().toString().trim();
		if (content.equals("")) {
			Toa("请填写诊断结果", Toast.LENGTH_LONG);
			return;
		}
		if (getThread_flag()) {
			return;
		}
		setThread_flag(true);
		MyHttpConnection con = new MyHttpConnection();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("resultDesc", content);
		map.put("treatIdx", treatIdx);
		RequestParams params = new RequestParams();
		params.put("treatRecordJson", JSONValue.toJSONString(map));
		params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
		con.post(this, 31, params, mHandler);
		if (waitDlg != null) {
			waitDlg.show();
		}
	}
}
