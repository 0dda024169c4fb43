/*
 * First screen of a multi-step questionnaire: the user picks one of five options, and Next records
 * the matching label in myglobal.symptom1, sets myglobal.currentTizhiStep and opens
 * ActivityCeshiTizhiStep with the chosen type. State passes between screens through myglobal
 * fields and the TYPE extra. A broadcast action shared with the header's home button lets one tap
 * close every open screen listening for it. onResume clears the five symptom slots each time this
 * screen shows, so answers always start again from here.
 */
package com.calvatec.xkanjkan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.SwipeBackLayout;

public class ActivityCeshiTizhiMain extends MyBaseActivity implements View.OnClickListener {

	/**
	 * The values 1 to 5 both index strArr_STEP_1 (as type-1) and choose the next step number in
	 * onClick.
	 */
	public static final int TYPE_PA_LENG = 1;
	public static final int TYPE_PA_RE = 2;
	public static final int TYPE_WEI_PA_LENG  = 3;
	public static final int TYPE_WEI_PA_RE  = 4;
	public static final int TYPE_NORMAL  = 5;
	
	MyBroadcastReceiver cloaseReceiver;
	/**
	 * Order must match the TYPE constants: type 3 reads index 2, the third label.
	 */
	String[] strArr_STEP_1 = {"冬天怕冷" , "冬天怕热" , "冬天微怕冷" , "冬天微怕热", "正常"};
	/**
	 * Starts at 1, so pressing Next without tapping an option records the first label.
	 */
	int type = TYPE_PA_LENG;
	protected SwipeBackLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView or Android
		// throws.
		requestWindowFeature(1);//hide the title bar

		setContentView(R.layout.activity_ce_tizhi);
		
		//make the activity swipe backable
		layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base, null);
        layout.attachToActivity(this);
		
		initMyHeader();
		
		initEventhandler();
		
		//for finish current activity
		IntentFilter myIntentFilter = new IntentFilter();  
		// Same action string that btnOption broadcasts, so this screen closes whenever any screen
		// sends it.
		myIntentFilter.addAction("com.yisheng.goto.home.page.finish");
		cloaseReceiver = new MyBroadcastReceiver();
	    // Registered here and unregistered in onDestroy; the pair must stay balanced, since
	    // unregistering a receiver that was never registered throws IllegalArgumentException.
	    registerReceiver(cloaseReceiver, myIntentFilter);	
		
	}
	
	@Override
	public void startActivity(Intent intent) {

		super.startActivity(intent);

		// Every launch from this activity, including the Next button's, gets the slide-in
		// animation.
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
	}
	

	//finish the activity elegantly
	public class MyBroadcastReceiver extends BroadcastReceiver{
		     @Override
		     public void onReceive(Context context, Intent intent)
		     {
		         // The action check repeats the filter's, so the receiver stays correct even if
		         // more actions are added to the filter.
		         if (intent != null
					  	&& intent.getAction() != null
          				&& intent.getAction().equals("com.yisheng.goto.home.page.finish")) {
		        	 finish();
		         }
		     }
	}
	
	@Override
	protected void onDestroy() {

		unregisterReceiver(cloaseReceiver);
		
		super.onDestroy();
		
	}	
	
	@Override
	protected void onResume() {
		
		// Runs on first show and on every return, for example back from the step screen, so
		// earlier answers never carry into a new pass.
		myglobal.symptom1 = "";
		myglobal.symptom2 = "";
		myglobal.symptom3 = "";
		myglobal.symptom4 = "";
		myglobal.symptom5 = "";
		
		super.onResume();
	}
	
	private void initMyHeader() {
		//my header
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("症状");
		
		View btnOption =  findViewById(R.id.btnOption);
		// The header option button shows an image instead of text, and its click is handled as
		// btnOption in onClick.
		btnOption.setVisibility(View.VISIBLE);
		View tvOption = findViewById(R.id.tvOption);
		tvOption.setVisibility(View.GONE);
		ImageView ivOption = (ImageView) findViewById(R.id.ivOption);
		ivOption.setVisibility(View.VISIBLE);
		ivOption.setBackgroundResource(R.drawable.goto_home);
	}
	
	private void initEventhandler(){
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOption).setOnClickListener(this);
		
		findViewById(R.id.lyt_type1).setOnClickListener(this);
		findViewById(R.id.lyt_type2).setOnClickListener(this);
		findViewById(R.id.lyt_type3).setOnClickListener(this);
		findViewById(R.id.lyt_type4).setOnClickListener(this);
		findViewById(R.id.lyt_type5).setOnClickListener(this);
		
		findViewById(R.id.btnNext).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each option case stores its type and sets its own check to blue_on and the other four to
		// blue_off, so exactly one check looks selected.
		switch (v.getId()) {
			case R.id.lyt_type1:
				type = 1;
				findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.blue_on);
				findViewById(R.id.ivCheck2).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck3).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck4).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck5).setBackgroundResource(R.drawable.blue_off);
				break;
				
			case R.id.lyt_type2:
				type = 2;
				findViewById(R.id.ivCheck2).setBackgroundResource(R.drawable.blue_on);
				findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck3).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck4).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck5).setBackgroundResource(R.drawable.blue_off);
				break;
				
			case R.id.lyt_type3:
				type = 3;
				findViewById(R.id.ivCheck3).setBackgroundResource(R.drawable.blue_on);
				findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck2).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck4).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck5).setBackgroundResource(R.drawable.blue_off);
				break;
				
			case R.id.lyt_type4:
				type = 4;
				findViewById(R.id.ivCheck4).setBackgroundResource(R.drawable.blue_on);
				findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck2).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck3).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck5).setBackgroundResource(R.drawable.blue_off);
				break;
				
			case R.id.lyt_type5:
				type = 5;
				findViewById(R.id.ivCheck5).setBackgroundResource(R.drawable.blue_on);
				findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck2).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck3).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck4).setBackgroundResource(R.drawable.blue_off);
				break;		

			case R.id.btnNext:
				// type is only ever set to 1..5, so type-1 stays within the five labels.
				myglobal.symptom1 = strArr_STEP_1[type-1];
				
				// Maps the choice to the next step: 1 goes to step 2; 2, 3 and 4 go to step 3; 5
				// goes to step 4.
				switch (type) {
				case TYPE_PA_LENG:
					myglobal.currentTizhiStep = 2;
					break;

				case TYPE_PA_RE:
					myglobal.currentTizhiStep = 3;
					break;
					
				case TYPE_WEI_PA_LENG:
					myglobal.currentTizhiStep = 3;
					break;
					
				case TYPE_WEI_PA_RE:
					myglobal.currentTizhiStep = 3;
					break;
					
				case TYPE_NORMAL:
					myglobal.currentTizhiStep = 4;
					break;

				default:
					break;
				}	
				//display the related muban according the selected symptom
				Intent intent = new Intent(ActivityCeshiTizhiMain.this, ActivityCeshiTizhiStep.class);
				// The step screen gets the type directly as well as through
				// myglobal.currentTizhiStep.
				intent.putExtra("TYPE", type);
				startActivity(intent);
				
				
				break;
				
			case R.id.btnBack:
				finish();
				break;
				
			case R.id.btnOption:
				
				 // The history entry is saved before the broadcast, so it is already stored when
				 // the listening screens close.
				 myglobal.saveHistory("main_tab_index", "1000");
    			
				 // sendBroadcast delivers asynchronously, so this screen also calls finish()
				 // directly rather than waiting for its own receiver.
				 Intent intentOption = new Intent("com.yisheng.goto.home.page.finish");
				 mContext.sendBroadcast(intentOption);
				 finish();
				
				 break;
			default:
				break;
		}
	}
}
