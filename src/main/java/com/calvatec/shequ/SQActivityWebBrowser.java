/*
 * Shows a doctor-related web page in a WebView and, for paper details, lets the user post a
 * comment or open the comment list. onCreate reads the intent extras into fields; setTitleBar and
 * initView then use openType to decide which bottom controls appear and which server URL loads. A
 * send click posts the comment as request 149, and myhandler reads the result from
 * myglobal.status_API. The action "com.yisheng.otheruser_logined" is both sent by this screen and
 * received by it, logging out and closing it.
 */
package com.calvatec.shequ;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.selrivo.MyHttpConnection;

public class SQActivityWebBrowser extends MyBaseActivity implements View.OnClickListener {
	WebView mWebView = null;
	String openType = "";
	String doctorIdx = "";
	String paperIdx = "";
	String userFlag = ""; // 输入者的分类
	long newsIdx = 0;
	long publicIdx = 0;
	String commCount = "0";

	EditText etContent = null;
	MyBroadcastReceiver closeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_news_detail);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.otheruser_logined");
		closeReceiver = new MyBroadcastReceiver();
		registerReceiver(closeReceiver, myIntentFilter);

		if (getIntent() != null) {
			// Missing string extras become "" so the later equals checks on these fields never hit
			// null.
			openType = (getIntent().getStringExtra("openType") == null) ? "" : getIntent().getStringExtra("openType");
			doctorIdx = (getIntent().getStringExtra("doctorIdx") == null) ? "" : getIntent().getStringExtra("doctorIdx");
			paperIdx = (getIntent().getStringExtra("paperIdx") == null) ? "" : getIntent().getStringExtra("paperIdx");
			userFlag = (getIntent().getStringExtra("userFlag") == null) ? "" : getIntent().getStringExtra("userFlag");
			newsIdx = getIntent().getLongExtra("newsIdx", 0);
			publicIdx = getIntent().getLongExtra("publicIdx", 0);
		}
		etContent = (EditText) findViewById(R.id.etComment);
		etContentTextChange();
		setTitleBar();
		initView();
	}

	public void setTitleBar() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		// Any openType outside these three, including an empty one, falls into the branch that
		// wires the send and comment buttons.
		if (openType.equals("DOCTOR_INTRO") || openType.equals("NEWS") || openType.equals("GONGZHONGHAO")) {
			findViewById(R.id.lytBottom).setVisibility(View.GONE);
		} else {
			// Only PAPER_DETAIL forces the bottom bar visible; other types keep the layout's own
			// visibility.
			if (openType.equals("PAPER_DETAIL")) {
				findViewById(R.id.lytBottom).setVisibility(View.VISIBLE);
			}

			findViewById(R.id.tvFasong).setOnClickListener(this);

			findViewById(R.id.tvComment).setVisibility(View.GONE);
			findViewById(R.id.tvComment).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvComment)).setText("评论");
			findViewById(R.id.tvComment).setOnClickListener(this);
		}

	}

	public void initView() {
		try {
			mWebView = (WebView) findViewById(R.id.webView);
			mWebView.setVerticalScrollbarOverlay(true);
			String url = "";
			// The base address comes from the app.server system property when set, otherwise from
			// the built-in default.
			String server = System.getProperty("app.server", "http://www.host.example:8008/");
			if (openType.equals("DOCTOR_INTRO")) {
				url = server + "app/clientAPI/getDoctorIntro?doctorIdx=" + doctorIdx;
			} else if (openType.equals("PAPER_DETAIL")) {
				url = server + "app/clientAPI/getDoctorPaperDetail?paperIdx=" + paperIdx;
			} else if (openType.equals("NEWS")) {
				String param = "?doctorIdx=" + doctorIdx + "&newsIdx=" + newsIdx;
				url = server + "app/clientAPI/getDoctorNewsDetail" + param;
			} else if (openType.equals("GONGZHONGHAO")) {
				String param = "?doctorIdx=" + doctorIdx + "&publicIdx=" + publicIdx;
				url = server + "app/clientAPI/getDoctorPublicDetail" + param;
			}

			if (!url.equals("") && url.startsWith("http://")) {
				mWebView.loadUrl(url);
			}

		} catch (Exception e) {

		}
	}

	private void etContentTextChange() {
		etContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the EditText's own handling, such as focus
				// and the keyboard.
				return false;
			}
		});

		etContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The field's current text is checked rather than s; non-empty text swaps the
				// comment button for the send button, empty text swaps them back.
				if (etContent.getText().length() == 0) {
					findViewById(R.id.tvFasong).setVisibility(View.GONE);
					findViewById(R.id.tvComment).setVisibility(View.VISIBLE);

				} else {
					findViewById(R.id.tvFasong).setVisibility(View.VISIBLE);
					findViewById(R.id.tvComment).setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.tvFasong:

			// Whitespace-only text counts as empty here. Empty text
			// skips the post, but the field is still cleared and the keyboard hidden.
			if (!etContent.getText().toString().trim().equals("")) {
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();

				// The install id is read from stored history by the key "getuiCID" and sent with
				// every comment.
				String getuiCID = myglobal.readHistory("getuiCID");
				params.put("installId", getuiCID);

				params.put("paperIdx", paperIdx);
				params.put("content", etContent.getText().toString().trim());
				// A DOCTOR flag posts userIdx "0", an empty flag posts the logged-in user's index,
				// and any other flag posts no userIdx at all.
				if (userFlag.equals("DOCTOR")) {
					params.put("userIdx", "0");
				} else if (userFlag.equals("")) {
					params.put("userIdx", myglobal.user.getUserIdx());

				}

				// Request type 149 is the key that myhandler matches to handle this post's result.
				con.post(mContext, 149, params, myhandler);
			}
			// Clearing the text fires onTextChanged with length 0, which brings the comment button
			// back.
			etContent.setText("");
			mgr.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

			break;
		case R.id.tvComment:
			Intent intent = new Intent(this, SQActivityPaperEvaluation.class);
			intent.putExtra("paperIdx", paperIdx);
			startActivity(intent);

			break;

		}
	}

	@SuppressLint("HandlerLeak")
	public Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			// The connection reports the request type and the outcome state through the message's
			// Bundle.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");

			// The flag is reset on every message, whatever its type or state.
			setThread_flag(false);

			switch (type) {
			case 149:
				switch (state) {
				case 1001:
					break;
				case 1002:
					break;
				case 1000:
					// status_API is emptied after reading, so a later result cannot see this
					// value.
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					if (retVal.equals("1")) {
						Toast.makeText(SQActivityWebBrowser.this, "评论成功！", Toast.LENGTH_SHORT).show();

					} else if (retVal.equals("-7")) {
						Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();

						// The logout broadcast reaches every receiver registered for this action.
						Intent intent = new Intent("com.yisheng.otheruser_logined");
						mContext.sendBroadcast(intent);
						finish();
					}
					break;
				}
				break;

			}

		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate, so the receiver is not left registered
		// after the activity is destroyed.
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	// 广播接收器
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On the logout action, both log-out helpers run and the screen closes.
			if (intent != null && intent.getAction() != null
					&& intent.getAction().equals("com.yisheng.otheruser_logined")) {
				autoLogOut();
				autoDoctorLogOut();
				finish();
			}
		}
	}

}
