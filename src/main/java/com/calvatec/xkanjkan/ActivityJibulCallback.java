/*
 * Shows a summary screen. initView fills text views from myglobal's itemDrugStore, the user's
 * phone, the current time and totalMoney1. The back button records a home tab index, broadcasts
 * the finish action and closes the screen.
 */
package com.calvatec.xkanjkan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityJibulCallback  extends MyBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jibul_callback);

		// All three init steps look up views, so they must run after setContentView.
		initHeader();
		initEventHandler();
		initView();
	}



	// //////////////////////////////////////
	// Init
	// //////////////////////////////////////

	private void initHeader() {
		((TextView) findViewById(R.id.tvTitle)).setText("订单详情");
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}

	private void initEventHandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	public void initView() {
		((TextView) findViewById(R.id.tvName)).setText(myglobal.itemDrugStore.getName());
		((TextView) findViewById(R.id.tvAddress)).setText(myglobal.itemDrugStore.getAddress());
		((TextView) findViewById(R.id.tvPhone)).setText(myglobal.itemDrugStore.getPhone());
		
		// The time shown is the device clock at the moment initView runs, in 24-hour form; it is
		// not read from stored data.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		((TextView) findViewById(R.id.tvMyPhone)).setText(myglobal.user.getUserPhone());
		((TextView) findViewById(R.id.tvTime)).setText(sdf.format(new Date()));

		((TextView) findViewById(R.id.tvMoney)).setText(""+myglobal.totalMoney1);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Saving 2000 before the broadcast means the tab index is already stored when
			// receivers such as ActivityJungshangInput's close their screens.
			myglobal.saveHistory("main_tab_index", "2000");
			Intent intent = new Intent("com.yisheng.goto.home.page.finish");
			mContext.sendBroadcast(intent);
			finish(); break;
		default:
			break;
		}
	}

}
