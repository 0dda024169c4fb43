/*
 * Forum management screen with three swipeable tabs (replies, posts and favorites), each backed by
 * its own fragment. initView attaches the pager adapter to the ViewPager and then hands the pager
 * to the tab strip, which takes its titles from getPageTitle. onResume closes the screen whenever
 * the stored user name is empty.
 */
package com.calvatec.xkanjkan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.calvatec.xkanjkan.fragments.FragmentLuntanFabiao;
import com.calvatec.xkanjkan.fragments.FragmentLuntanFavorite;
import com.calvatec.xkanjkan.fragments.FragmentLuntanHuifu;
import com.calvatec.xkanjkan.fragments.MyBaseFragmentActivity;
import com.star.dlg.TransQuestionDialog;
import com.selrivo.expand.PagerSlidingTabStrip;

public class RDLuntanManage extends MyBaseFragmentActivity implements View.OnClickListener {
	private PagerSlidingTabStrip tabs;
	private ViewPager myPubPager;
	private AdpLuntanFragments adpMyPubFrag;
	int TAB_1 = 0;
	int TAB_2 = 1;
	int TAB_3 = 2;
	private String tabTitle[] = { "回复", "发表", "收藏"};
	public TransQuestionDialog waitDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luntan_manage);
		initHeader();
		initHandler();
		initView();
		
		if (waitDlg == null)
			waitDlg = new TransQuestionDialog(this, "waiting_box", "正在加载", null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// The check runs on every resume, not only at creation, so returning to this screen after
		// the user name is cleared closes it.
		if(myglobal.user.getUserName().equals(""))
			finish();
	}

	private void initHeader() {
		((TextView) findViewById(R.id.tvTitle)).setText("论坛管理");
		findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}

	private void initHandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	private void initView() {
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		myPubPager = (ViewPager) findViewById(R.id.pagerTender);

		// adapter
		adpMyPubFrag = new AdpLuntanFragments(getSupportFragmentManager());
		myPubPager.setAdapter(adpMyPubFrag);

		// Converts 4 dp to pixels for the gap between pages; at density 2.0 this is 8 px.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		myPubPager.setPageMargin(pageMargin);

		// This must follow setAdapter, since the strip builds its tabs from the pager's adapter.
		tabs.setViewPager(myPubPager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	class AdpLuntanFragments extends FragmentPagerAdapter {
		public AdpLuntanFragments(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitle[position];
		}

		@Override
		public int getCount() {
			// This count must match the length of tabTitle, which getPageTitle indexes by
			// position.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment exists yet for a position.
			// Each fragment receives its position through newInstance, and any position outside 0
			// to 2 returns null.
			Fragment frag = null;
			if (position >= 0 && position < 3) {
				switch (position) {
				case 0:
					frag = FragmentLuntanHuifu.newInstance(position);
					break;
				case 1:
					frag = FragmentLuntanFabiao.newInstance(position);
					break;
				case 2:
					frag = FragmentLuntanFavorite.newInstance(position);
					break;
				}
			}
			return frag;
		}
	}
}
