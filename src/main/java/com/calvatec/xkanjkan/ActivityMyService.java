/*
 * Shows a tabbed screen: a ViewPager filled by AdpMyServiceFragment, with its tabs drawn by a
 * PagerSlidingTabStrip bound to that pager. onCreate sets up the title bar, the back button and
 * the pager, and shows waitDlg only if that field is non-null. onResume closes the screen when the
 * user name and the session id are both empty.
 */
package com.calvatec.xkanjkan;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.star.adapter.AdpMyServiceFragment;
import com.calvatec.xkanjkan.fragments.MyBaseFragmentActivity;
import com.star.dlg.TransQuestionDialog;
import com.selrivo.expand.PagerSlidingTabStrip;

public class ActivityMyService extends MyBaseFragmentActivity implements
	View.OnClickListener
{
	private ViewPager myPubPager;
	private AdpMyServiceFragment adpMyPubFrag;
	private PagerSlidingTabStrip tabs;
	int TAB_1 = 0;
	int TAB_2 = 1;
	
	public TransQuestionDialog waitDlg;

	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_my_service );
		initHeader();
		initHandler();
		initView();
		
		if( waitDlg != null ){
			waitDlg.show();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The screen stays open if either the user name or the session id is present.
		if(TextUtils.isEmpty(myglobal.user.getUserName()) && TextUtils.isEmpty(myglobal.user.getSessionId())){
			finish();
		}
	}

	private void initHeader()
	{
		TextView tvTitle = (TextView)findViewById( R.id.tvTitle );
		tvTitle.setText( "我的问诊" );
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
		adpMyPubFrag = new AdpMyServiceFragment( getSupportFragmentManager() );
		myPubPager.setAdapter( adpMyPubFrag );
		// Converts 4 dp to pixels; at a display density of 2.0 this gives an 8 px gap between
		// pages.
		final int pageMargin = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
			.getDisplayMetrics() );
		myPubPager.setPageMargin( pageMargin );
		// The strip is bound after setAdapter because it builds its tabs from the pager's adapter.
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
}
