package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

/**
 * 意见反馈: the user's opinion is sent to the server as request 89.
 */
public class ActivityFeedBack extends MyBaseActivity implements View.OnClickListener {
	public static final long serialVersionUID = 0L;

	private EditText etContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feed_back);

		((TextView) findViewById(R.id.tvTitle)).setText("意见反馈");
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.tvOption).setOnClickListener(this);
		etContent = (EditText) findViewById(R.id.etFeedBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.tvOption://提交
			sendFeedBack();
			break;
		}
	}

	private void sendFeedBack() {
		String content = etContent.getText().toString().trim();
		if (content.equals("")) {
			Toa("请输入您的意见", Toast.LENGTH_SHORT);
			return;
		}
		if (getThread_flag()) {
			return;
		}
		setThread_flag(true);
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
		params.put(MyGlobal.INSTALLID, myglobal.readHistory("getuiCID"));
		params.put("content", content);
		con.post(this, 89, params, myhandler);
		if (waitDlg != null) {
			waitDlg.show();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			setThread_flag(false);
			if (waitDlg != null) {
				waitDlg.dismiss();
			}
			switch (type) {
			case 89:
				if (state == 1000 && myglobal.status_Flag) {
					Toa("提交成功，感谢您的反馈", Toast.LENGTH_SHORT);
					finish();
				} else {
					Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
				}
				break;
			}
		}
	};
}
