/*
 * Shows a five-tab order screen in which a ViewPager hosts one FragmentDingDan per tab, and a row
 * of tab labels with separator strips marks the selected tab. Tapping a label and swiping the
 * pager both go through changeTab, which moves the pager and updates the tab highlight, so both
 * paths end in the same state. A broadcast receiver is registered in onCreate and unregistered in
 * onDestroy. When it receives the other-user-logged-in action, it clears the stored user login and
 * closes the screen.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvatec.xkanjkan.fragments.FragmentDingDan;
import com.calvatec.xkanjkan.fragments.MyBaseFragmentActivity;
import com.star.dlg.TransQuestionDialog;
import com.selrivo.UserItem;

@SuppressLint("ResourceAsColor")
public class ActivityDingDan extends MyBaseFragmentActivity implements
		View.OnClickListener {
	
	/**
	 * Pager positions 0 to 4 match the TAB_ values below, so a position can be passed to changeTab
	 * unchanged.
	 */
	private ViewPager myPubPager;
	private AdpDingdanFragment adpMyPubFrag;
	/**
	 * Public so other code can reach the waiting dialog; it is created once in onCreate.
	 */
	public TransQuestionDialog waitDlg;

	/**
	 * The strips under the five tab labels; changeTab keeps exactly one visible for an index from
	 * 0 to 4.
	 */
	LinearLayout secSep1, secSep2, secSep3, secSep4,secSep5;
	MyBroadcastReceiver closeReceiver;
	/**
	 * Tab indices double as pager positions and fragment positions; for example, TAB_3 is 2, which
	 * selects page 2 and tvTab3.
	 */
	int TAB_1 = 0;
	int TAB_2 = 1;
	int TAB_3 = 2;
	int TAB_4 = 3;
	int TAB_5 = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdan);
		// Registered here and unregistered in onDestroy, so the receiver only acts while this
		// activity exists.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.otheruser_logined");
		closeReceiver = new MyBroadcastReceiver();
		registerReceiver(closeReceiver, myIntentFilter);
		// initView must run before any changeTab call, because changeTab uses the pager and
		// separator fields it assigns.
		initHeader();
		initHandler();
		initView();
		// The null check keeps an existing dialog from being replaced if this code runs again on
		// the same instance.
		if (waitDlg == null)
			waitDlg = new TransQuestionDialog(this, "waiting_box", "请稍等", null);
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver {
		public MyBroadcastReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Returns early on a missing intent or action, so the equals call below cannot be made
			// on null.
			if (intent == null || intent.getAction() == null)
				return;
			if (intent.getAction().equals("com.yisheng.otheruser_logined")) {

				// Clears the saved user login before finish, so the login is reset even though the
				// screen closes.
				autoLogOut();
				finish();
			}
		}
	}

	/**
	 * Calls recycle and then saveAllValueHistory on the global user, then stores an empty string
	 * under the login-kind preference key.
	 */
	public void autoLogOut() {
		myglobal.user.recycle();
		myglobal.user.saveAllValueHistory();
		UserItem.saveHistory("pref_key_login_kind", "");
	}

	/**
	 * Does the same three steps as autoLogOut, but on the global doctor and the doctor login key.
	 */
	public void autoDoctorLogOut() {
		myglobal.doctor.recycle();
		myglobal.doctor.saveAllValueHistory();
		UserItem.saveHistory("pref_key_login_doctor_user", "");
	}

	@Override
	protected void onDestroy() {
		// If unregistering throws, the catch still calls super.onDestroy, so the platform's
		// teardown always runs.
		try {
			unregisterReceiver(closeReceiver);
			super.onDestroy();
		} catch (Exception e) {
			super.onDestroy();
		}
	}

	private void initHeader() {
		((TextView) findViewById(R.id.tvTitle)).setText("订单管理");
		findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}

	private void initHandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	public void initView() {
		findViewById(R.id.tvTab1).setOnClickListener(this);
		findViewById(R.id.tvTab2).setOnClickListener(this);
		findViewById(R.id.tvTab3).setOnClickListener(this);
		findViewById(R.id.tvTab4).setOnClickListener(this);
		findViewById(R.id.tvTab5).setOnClickListener(this);

		secSep1 = (LinearLayout) findViewById(R.id.secSep1);
		secSep2 = (LinearLayout) findViewById(R.id.secSep2);
		secSep3 = (LinearLayout) findViewById(R.id.secSep3);
		secSep4 = (LinearLayout) findViewById(R.id.secSep4);
		secSep5 = (LinearLayout) findViewById(R.id.secSep5);
		
		myPubPager = (ViewPager) findViewById(R.id.pagerTender);
		adpMyPubFrag = new AdpDingdanFragment(getSupportFragmentManager());
		myPubPager.setAdapter(adpMyPubFrag);
		// A swipe reports the new page position, and each position from 0 to 4 is passed to
		// changeTab as the tab with the same index.
		myPubPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if(position==TAB_1){
					changeTab(TAB_1);
				}
				if(position==TAB_2){
					changeTab(TAB_2);
				}
				if(position==TAB_3){
					changeTab(TAB_3);
				}
				if(position==TAB_4){
					changeTab(TAB_4);
				}
				if(position==TAB_5){
					changeTab(TAB_5);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * For an index from 0 to 4, it moves the pager, resets all five labels to gray1, and then
	 * colours only the chosen label and shows only its separator. Any other index matches no
	 * branch, so nothing changes. For example, index 3 selects page 3, colours tvTab4 and shows
	 * only secSep4.
	 */
	protected void changeTab(int index) {
		if (index >= 0 && index<5 ) {
			myPubPager.setCurrentItem(index);		
			((TextView) findViewById(R.id.tvTab1)).setTextColor(getResources().getColor(R.color.gray1));
			((TextView) findViewById(R.id.tvTab2)).setTextColor(getResources().getColor(R.color.gray1));
			((TextView) findViewById(R.id.tvTab3)).setTextColor(getResources().getColor(R.color.gray1));
			((TextView) findViewById(R.id.tvTab4)).setTextColor(getResources().getColor(R.color.gray1));
			((TextView) findViewById(R.id.tvTab5)).setTextColor(getResources().getColor(R.color.gray1));
		}

		if (index == TAB_1) {
			secSep1.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvTab1))
					.setTextColor(getResources().getColor(R.color.app_main_color));
			secSep2.setVisibility(View.INVISIBLE);
			secSep3.setVisibility(View.INVISIBLE);
			secSep4.setVisibility(View.INVISIBLE);
			secSep5.setVisibility(View.INVISIBLE);
		} else if (index == TAB_2) {
			secSep1.setVisibility(View.INVISIBLE);
			secSep2.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvTab2))
					.setTextColor(getResources().getColor(R.color.app_main_color));
			secSep3.setVisibility(View.INVISIBLE);
			secSep4.setVisibility(View.INVISIBLE);
			secSep5.setVisibility(View.INVISIBLE);			
		} else if (index == TAB_3) {
			secSep1.setVisibility(View.INVISIBLE);
			secSep2.setVisibility(View.INVISIBLE);
			secSep3.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvTab3))
					.setTextColor(getResources().getColor(R.color.app_main_color));
			secSep4.setVisibility(View.INVISIBLE);
			secSep5.setVisibility(View.INVISIBLE);
		}else if (index == TAB_4) {
			secSep1.setVisibility(View.INVISIBLE);
			secSep2.setVisibility(View.INVISIBLE);
			secSep3.setVisibility(View.INVISIBLE);
			secSep4.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvTab4))
					.setTextColor(getResources().getColor(R.color.app_main_color));
			secSep5.setVisibility(View.INVISIBLE);
		}else if (index == TAB_5) {
			secSep1.setVisibility(View.INVISIBLE);
			secSep2.setVisibility(View.INVISIBLE);
			secSep3.setVisibility(View.INVISIBLE);
			secSep4.setVisibility(View.INVISIBLE);
			secSep5.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvTab5))
			.setTextColor(getResources().getColor(R.color.app_main_color));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tab labels map to their TAB_ index and the back button closes the activity; other ids
		// are ignored.
		switch (id) {
		case R.id.tvTab1:
			changeTab(TAB_1);
			break;
		case R.id.tvTab2:
			changeTab(TAB_2);
			break;
		case R.id.tvTab3:
			changeTab(TAB_3);
			break;
		case R.id.tvTab4:
			changeTab(TAB_4);
			break;
		case R.id.tvTab5:
			changeTab(TAB_5);
			break;
		case R.id.btnBack:
			finish();
			break;

		default:
			break;
		}		
	}

	/**
	 * Builds one FragmentDingDan per page, passing its position; getCount fixes the page count at
	 * five to match the tabs.
	 */
	public class AdpDingdanFragment extends FragmentPagerAdapter {

		public AdpDingdanFragment(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns null for a position outside 0 to 4; with getCount at 5 the pager asks only
			// for 0 to 4.
			Fragment frag = null;
			if (position >= 0 && position < 5) {
				frag = FragmentDingDan.newInstance(position);}
			return frag;
		}
	
	}
}
