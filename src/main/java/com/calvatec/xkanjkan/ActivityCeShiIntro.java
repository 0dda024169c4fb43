/*
 * Shows the instructions for the test chosen by the integer "data" extra, 1 for the skin test and
 * 2 for the body-type test. Next opens the matching test screen and closes this one.
 */
package com.calvatec.xkanjkan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ActivityCeShiIntro extends MyBaseActivity implements View.OnClickListener {

	int data=0;
	TextView tv=null;
	TextView op=null;
	String pf="皮肤自我诊断现在开始，请准确填写选项";
	String tz="\t\t\t\t\t中医体质自测，可以帮助人们认识自身是何种体质，并从饮食、生活起居、精神、药物、经络调养等方面告诉人们养生减肥要因人而异、体现个体差异，才能取得事半功倍的效果。\n" +
		"\t\t\t\t\t如果你对自测的结果有疑问，想知道如何针对自己的情况养生，可以咨询我们的在线专家哦！";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ceshiintro);
		// The extra must exist and hold an Integer; the cast unboxes it.
		data=(Integer)this.getIntent().getExtras().get("data");
		tv=(TextView) findViewById(R.id.tvTitle);
		op=(TextView) findViewById(R.id.testFont);
		findViewById(R.id.tvLeft).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		
		tv.setText("测试须知");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Any other data value leaves the text view as the layout defines it.
		switch(data) {
		case 1:
			op.setText(pf);
			break;
		case 2:
			op.setText(tz);
			break;
		}
		
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnNext:
			if(data==1){
				intent = new Intent(this, ActivityCePifuStep.class);
			}
			if(data==2){
				intent = new Intent(this, ActivityCeshiTizhiMain.class);
			}
			// Only data 1 or 2 sets intent; any other value leaves it null here.
			startActivity(intent);
			finish();
			break;
		case R.id.tvLeft:
			finish();
			break;
		}
	}
}
