package com.calvatec.xkanjkan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.calvatec.xkanjkan.fragments.FragmentMyDoctor;
import com.calvatec.xkanjkan.fragments.FragmentMyFavorite;
import com.calvatec.xkanjkan.fragments.MyBaseFragmentActivity;
import com.star.dlg.TransQuestionDialog;
import com.selrivo.expand.PagerSlidingTabStrip;

/**
 * 我的收藏: tabs for favourite doctors (FragmentMyDoctor) and favourite articles (FragmentMyFavorite).
 * Both fragments cast their host to this class for waitDlg.
 */
public class ActivityMyFavorite extends MyBaseFragmentActivity implements
	View.OnClickListener
{
	private ViewPager myPubPager;
	private MyPagerAdapter adapter;
	private PagerSlidingTabStrip tabs;
	private String[] tabTitle = { "收藏的医生", "收藏的文章" };

	public TransQuestionDialog waitDlg;

	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_my_service );
		// Created before the pager, because both fragments show and dismiss it without a null
		// check on dismiss.
		waitDlg = new TransQuestionDialog(this, "waiting_box", "正在加载", null);
		initHeader();
		initHandler();
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if(TextUtils.isEmpty(myglobal.user.getUserName()) && TextUtils.isEmpty(myglobal.user.getSessionId())){
			finish();
		}
	}

	private void initHeader()
	{
		TextView tvTitle = (TextView)findViewById( R.id.tvTitle );
		tvTitle.setText( "我的收藏" );
		findViewById( R.id.tvTitle ).setVisibility( View.VISIBLE );
		findViewById( R.id.btnOption ).setVisibility( View.INVISIBLE );
	}

	private void initHandler()
	{
		findViewById( R.id.btnBack ).setOnClickListener( this );
	}

	private void initView()
	{
		tabs = (PagerSlidingTabStrip)findViewById( R.id.service_tabs );
		myPubPager = (ViewPager)findViewById( R.id.pagerTender );
		adapter = new MyPagerAdapter( getSupportFragmentManager() );
		myPubPager.setAdapter( adapter );
		final int pageMargin = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
			.getDisplayMetrics() );
		myPubPager.setPageMargin( pageMargin );
		tabs.setViewPager( myPubPager );
	}

	@Override
	public void onClick( View v )
	{
		switch( v.getId() )
		{
		case R.id.btnBack:
			finish();
			break;

		default:
			break;
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		public CharSequence getPageTitle(int position) { return tabTitle[position]; }
		public int getCount() { return tabTitle.length; }
		public Fragment getItem(int position) {
			Fragment frag = null;
			switch (position) {
			case 0:
				frag = FragmentMyDoctor.newInstance(position);
				break;
			case 1:
				frag = FragmentMyFavorite.newInstance(position);
				break;
			}
			return frag;
		}
	}
}
