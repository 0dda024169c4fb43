/*
 * Shows the user-agreement screen: onCreate loads the layout, and initHeader sets the title, hides
 * the option button and points the back button at onClick, which closes the activity.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ActivityProtocol extends  MyBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_protocol);

		initHeader();
	}
	
	private void initHeader(){
		
		//2. back button
		this.findViewById(R.id.btnBack).setOnClickListener(this);
		// INVISIBLE rather than GONE, so the header keeps its layout.
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		///////////////////////////////////////////
		//3. Title Area
		((TextView)findViewById(R.id.tvTitle)).setText("用户协议");		
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnBack:
				finish();
			break;
		}	
	}	
}
