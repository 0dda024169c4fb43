/*
 * Hosts a four-page contact screen: a ViewPager fed by SQAdpLianXiRen, with four tab labels above
 * it and a separator under each label. Taps on a label and completed swipes both go through
 * changeTab, which moves the pager and leaves only the selected tab's separator visible; each
 * completed swipe also broadcasts a pause-sound action. The header's option button opens
 * SQActionSlideDownActivity, and a back key press is not passed to the superclass.
 */
package com.calvatec.shequ;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvatec.shequ.adapter.SQAdpLianXiRen;
import com.calvatec.xkanjkan.fragments.MyBaseFragmentActivity;
import com.calvatec.xkanjkan.R;

public class SQTabLianXiRen extends MyBaseFragmentActivity implements
		View.OnClickListener {

	LinearLayout secSep1, secSep2, secSep3, secSep4;
	private ViewPager myPubPager;
	private SQAdpLianXiRen adpMyPubFrag;

	/**
	 * Tab constants are page indexes 0 to 3 that match both the pager positions and the separator
	 * order.
	 */
	int TAB_1 = 0;
	int TAB_2 = 1;
	int TAB_3 = 2;
	int TAB_4 = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sq_activity_lianxiren);

		initHeader();
		initView();
	}

	private void initHeader() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("联系人");

		findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);

		ImageView ivOption = (ImageView) findViewById(R.id.ivOption);
		ivOption.setBackgroundResource(R.drawable.btn_add);
		ivOption.setVisibility(View.VISIBLE);

		findViewById(R.id.btnOption).setOnClickListener(this);
	}

	public void initView() {

		findViewById(R.id.tvTab1).setOnClickListener(this);
		findViewById(R.id.tvTab2).setOnClickListener(this);
		findViewById(R.id.tvTab3).setOnClickListener(this);
		findViewById(R.id.tvTab4).setOnClickListener(this);

		secSep1 = (LinearLayout) findViewById(R.id.secSep1);
		secSep2 = (LinearLayout) findViewById(R.id.secSep2);
		secSep3 = (LinearLayout) findViewById(R.id.secSep3);
		secSep4 = (LinearLayout) findViewById(R.id.secSep4);

		myPubPager = (ViewPager) findViewById(R.id.pagerTender);
		adpMyPubFrag = new SQAdpLianXiRen(getSupportFragmentManager());
		this.myPubPager.setAdapter(adpMyPubFrag);

		// setOnPageChangeListener主要是监听ViewPager的改变
		myPubPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// arg0 页卡滑动到位后，提供页卡的编号
			@Override
			public void onPageSelected(int arg0) {

				// 切换页卡时发送广播，暂停声音
				Intent intent = new Intent("com.star.yisheng.pausesound");
				// Sent on every page selection, including selections caused by a tab tap through
				// changeTab.
				mContext.sendBroadcast(intent);

				// changeTab here targets the page that is already selected, so its main effect is
				// updating the separators.
				if (arg0 == TAB_1) {
					changeTab(TAB_1);
				}

				if (arg0 == TAB_2) {
					changeTab(TAB_2);
				}

				if (arg0 == TAB_3) {
					changeTab(TAB_3);
				}

				if (arg0 == TAB_4) {
					changeTab(TAB_4);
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

	protected void changeTab(int index) {

		// Only indexes 0 to 3 move the pager; an index outside that range also matches no branch
		// below, so the separators stay unchanged.
		if (index >= 0 && index < 4) {
			this.myPubPager.setCurrentItem(index);
		}

		// Each branch shows one separator and hides the other three, so exactly one stays visible
		// after any valid index.
		if (index == TAB_1) {
			secSep1.setVisibility(View.VISIBLE);
			secSep2.setVisibility(View.INVISIBLE);
			secSep3.setVisibility(View.INVISIBLE);
			secSep4.setVisibility(View.INVISIBLE);

		} else if (index == TAB_2) {
			secSep2.setVisibility(View.VISIBLE);
			secSep1.setVisibility(View.INVISIBLE);
			secSep3.setVisibility(View.INVISIBLE);
			secSep4.setVisibility(View.INVISIBLE);

		} else if (index == TAB_3) {
			secSep3.setVisibility(View.VISIBLE);
			secSep1.setVisibility(View.INVISIBLE);
			secSep2.setVisibility(View.INVISIBLE);
			secSep4.setVisibility(View.INVISIBLE);
		}

		else if (index == TAB_4) {
			secSep4.setVisibility(View.VISIBLE);
			secSep1.setVisibility(View.INVISIBLE);
			secSep2.setVisibility(View.INVISIBLE);
			secSep3.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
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

		case R.id.btnOption:
			Intent intent = new Intent(this, SQActionSlideDownActivity.class);
			startActivity(intent);

			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key press returns false without calling super, so the superclass's back handling
		// does not run from this method.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
