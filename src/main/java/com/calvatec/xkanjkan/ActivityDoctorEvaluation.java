/*
 * Screen where a signed-in user rates a doctor's service and posts the evaluation. onCreate reads
 * the doctor and service indices from the intent extras and wires the views. A tap on one of four
 * option labels picks its string as the prescription and highlights that label alone. The save
 * option sends the star rating, the chosen prescription and the typed text over HTTP. onResume
 * closes the screen when the user has neither a user name nor a session id.
 */
package com.calvatec.xkanjkan;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

/**
 * 医生评价 界面
 *
 */
public class ActivityDoctorEvaluation extends MyBaseActivity implements
		View.OnClickListener {

	private RatingBar ratingBar;// 星
	private EditText content;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private int color;
	private long doctorIdx = 0;
	private long serviceIdx = 0;
	/**
	 * An empty string means no option label has been picked; the save check in onClick relies on
	 * this.
	 */
	private String prescription = "";

	public ActivityDoctorEvaluation() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		// The launching intent must carry extras; a missing key reads as 0.
		doctorIdx = this.getIntent().getExtras().getLong("doctorIdx", 0);
		serviceIdx = this.getIntent().getExtras().getLong("serviceIdx", 0);
		// A missing or zero serviceIdx falls back to 11.
		if (0 == serviceIdx) {
			serviceIdx = 11;
		}
		initView();

		// This is set after initView, but resetStatus only reads it on a click, which comes after
		// onCreate returns.
		color = Color.parseColor("#666666");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv1:
			resetStatus(tv1);
			prescription = getString(R.string.liaoX1);
			break;
		case R.id.tv2:
			resetStatus(tv2);
			prescription = getString(R.string.liaoX2);
			break;
		case R.id.tv3:
			resetStatus(tv3);
			prescription = getString(R.string.liaoX3);
			break;
		case R.id.tv4:
			resetStatus(tv4);
			prescription = getString(R.string.liaoX4);
			break;

		case R.id.btnBack:
			finish();
			break;
		case R.id.tvOption:
			// Saving is skipped only when no option was picked and the trimmed text is empty, so a
			// star rating by itself is never sent.
			if ("".equals(prescription)
					&& "".equals(content.getText().toString().trim())) {
				// 没有输入
				return;
			}
			commit();
			break;

		}
	}

	/**
	 * Greys out all four labels, then highlights the tapped one, so exactly one label shows as
	 * selected.
	 */
	private void resetStatus(TextView tv) {
		tv1.setTextColor(color);
		tv1.setBackgroundResource(R.drawable.score_shape);

		tv2.setTextColor(color);
		tv2.setBackgroundResource(R.drawable.score_shape);

		tv3.setTextColor(color);
		tv3.setBackgroundResource(R.drawable.score_shape);

		tv4.setTextColor(color);
		tv4.setBackgroundResource(R.drawable.score_shape);

		tv.setTextColor(Color.WHITE);
		tv.setBackgroundResource(R.drawable.score_shape_pre);

	}

	/**
	 * handleMessage only calls the superclass, so a message sent here has no effect on this
	 * screen.
	 */
	public Handler myhandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};

	private void commit() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
		params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
		params.put("doctorIdx", String.valueOf(doctorIdx));
		params.put("serviceIdx", String.valueOf(serviceIdx));
		// The rating is truncated to a whole number; for example, 3.5 stars sends "3".
		params.put("service", String.valueOf((int) ratingBar.getRating()));
		params.put("prescription", prescription);
		params.put("content", content.getText().toString().trim());

		con.post(this, 81, params, myhandler);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The screen closes only when both the user name and the session id are empty.
		if (TextUtils.isEmpty(myglobal.user.getUserName())
				&& TextUtils.isEmpty(myglobal.user.getSessionId())) {
			// 需要登录
			finish();

			return;
		}

	}

	/**
	 * Registers this activity as the click listener for back, save and the four option labels, and
	 * shows the title bar option relabelled as the save button.
	 */
	private void initView() {
		content = (EditText) findViewById(R.id.content);
		findViewById(R.id.btnBack).setOnClickListener(this);
		setTextKs(R.id.tvTitle, "评价");
		findViewById(R.id.tvOption).setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) findViewById(R.id.tvOption);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setText("保存");
		findViewById(R.id.tvOption).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);

		ratingBar = (RatingBar) findViewById(R.id.start_bar);
		content = (EditText) findViewById(R.id.content);

		tv1 = (TextView) findViewById(R.id.tv1);
		tv1.setOnClickListener(this);

		tv2 = (TextView) findViewById(R.id.tv2);
		tv2.setOnClickListener(this);

		tv3 = (TextView) findViewById(R.id.tv3);
		tv3.setOnClickListener(this);

		tv4 = (TextView) findViewById(R.id.tv4);
		tv4.setOnClickListener(this);
	}

}
