/*
 * Hosts a two-page ViewPager tied to a PagerSlidingTabStrip: page 0 is FragmentChanPin and page 1
 * is FragmentDuihuanHistory, with titles taken from tabTitle. onCreate sets up the header, the
 * back button and the pager, then creates the waiting dialog. On each resume, the screen closes if
 * there is no user or the user name is empty.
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

import com.calvatec.xkanjkan.fragments.FragmentChanPin;
import com.calvatec.xkanjkan.fragments.FragmentDuihuanHistory;
import com.calvatec.xkanjkan.fragments.MyBaseFragmentActivity;
import com.star.dlg.TransQuestionDialog;
import com.selrivo.expand.PagerSlidingTabStrip;

public class ActivityDuihuanMain  extends MyBaseFragmentActivity  implements View.OnClickListener { 
	private PagerSlidingTabStrip tabs;
	private ViewPager myPubPager; 
	private MyPagerAdapter adapter;
	/**
	 * Created once in onCreate, after the pager is set up, and only if it is still null.
	 */
	public TransQuestionDialog waitDlg;
	int TAB_1 = 0, TAB_2 = 1;	
	/**
	 * Its length sets the page count, and its order must match the positions handled in getItem.
	 */
	private String[] tabTitle = { "商品兑换", "兑换记录"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jifen_duihuan);
		
		initHeader();
		
		initHandler();
		
		initView();	
		
		if(waitDlg == null){
			waitDlg = new TransQuestionDialog(this, "waiting_box", "正在加载", null);
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so a user who logs out elsewhere closes this screen on
		// return.
		if(this.myglobal.user ==null||this.myglobal.user.getUserName().equals(""))this.finish();
	}
	
	private void initHeader(){
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("积分兑换");
		findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
		this.findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}
	
	private void initHandler(){
		this.findViewById(R.id.btnBack).setOnClickListener(this);
	}
	
	private void initView() {
			tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			myPubPager = (ViewPager) findViewById(R.id.pager);
			adapter =  new MyPagerAdapter(getSupportFragmentManager());
			myPubPager.setAdapter(adapter);
			// 4 dp is converted to pixels for the screen density, for example 8 px at density 2.0.
			int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
							.getDisplayMetrics());
			myPubPager.setPageMargin(pageMargin); 
			// The tab strip is attached only after the pager has its adapter, which supplies the
			// titles and the count.
			tabs.setViewPager(myPubPager);		
	  }
	
	@Override
	public void onClick(View v) {
		final int vId = v.getId();
		switch (vId) {
		case R.id.btnBack: {
			finish();
			break;
		}
		
		default:
			break;
		}

	}
	
	/**
	 * FragmentPagerAdapter calls getItem only when a position first needs a fragment, and keeps
	 * created fragments in the FragmentManager afterwards.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter { 
		public MyPagerAdapter(FragmentManager fm) {
			super(fm); 
		}
		public CharSequence getPageTitle(int position) { return tabTitle[position]; 	}
		public int getCount() {return tabTitle.length; }
		public Fragment getItem(int position) {
			Fragment frag = null;		
			// Positions outside tabTitle return null instead of a fragment.
			if(position <0 || position >= tabTitle.length) return frag;
			switch (position) {
			case 0:
				frag = FragmentChanPin.newInstance(position); 
				break;  
			case 1: 
				frag = FragmentDuihuanHistory.newInstance(position); 
				break; 
			}
			return frag;
		}
	}

	
	
}
