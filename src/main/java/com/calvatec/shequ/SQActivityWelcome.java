/*
 * Shows a welcome screen with a fixed repeated greeting; the header's option button and title are
 * hidden, and the back button closes the activity.
 */
package com.calvatec.shequ;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.UIBaseActivity;

public class SQActivityWelcome extends UIBaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		InitHeader();
		InitHandler();
		InitView();
	}
	
	private void InitHeader(){
		// INVISIBLE, unlike GONE, keeps the space these header views take up, so the layout does
		// not shift.
		this.findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		View title_name = this.findViewById(R.id.tvTitle);
		title_name.setVisibility(View.INVISIBLE);
	}
	
	private void InitHandler(){
		this.findViewById(R.id.btnBack).setOnClickListener(this);
	}
	
	private void InitView(){
		TextView tvOtherContent = (TextView)this.findViewById(R.id.tvOtherContent);
		// The greeting is set in code and replaces any text the layout gives this view.
		tvOtherContent.setText("欢迎您再回来到想看就看。。。欢迎您再回来到想看就看。。。欢迎您再回来到想看就看。。。欢迎您再回来到想看就看。。。欢迎您再回来到想看就看。。。欢迎您再回来到想看就看。。。");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}
}
