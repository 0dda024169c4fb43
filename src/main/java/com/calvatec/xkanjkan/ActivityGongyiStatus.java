/*
 * Shows the on-site detail page for the item whose Idx arrives in the intent, loaded from the
 * server into a WebView; only the back button is active. The WebViewClient keeps any link the user
 * follows inside this WebView and uses waitDlg as a loading indicator around each page load.
 */
package com.calvatec.xkanjkan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class ActivityGongyiStatus extends MyBaseActivity implements View.OnClickListener 
{
	   WebView mWebView = null;
	   String healthIdx="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongyi_detail);		
		if ( getIntent() == null ) finish();
		// healthIdx becomes the idx query parameter of the page URL.
		healthIdx = getIntent().getStringExtra("Idx");		
		initWidgets();
		initEventHandler();
		initView();
		
	}
	private void initWidgets()
	{
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.tvTitle)).setText("现场情况");	
		findViewById(R.id.lytBottom).setVisibility(View.GONE);
	}

	private void initEventHandler()
	{		
		findViewById(R.id.btnBack).setOnClickListener(this);

	}			 
	public void initView()
	{
		try
		{
			mWebView = (WebView)findViewById(R.id.webView);
			mWebView.setVerticalScrollbarOverlay(true);			
			mWebView.setWebViewClient(new WebViewClientClass());
			// The base comes from the system property app.server when it is set; with the default
			// base and idx "7", the URL ends in "app/clientAPI/getGongyiCurDetail?idx=7".
			String url = System.getProperty("app.server", "http://www.app-server.example:8008/") + "app/clientAPI/getGongyiCurDetail?idx=" + healthIdx ;
			mWebView.loadUrl(url);	
		}catch(Exception e){}
	}
	@Override
	public void onClick(View v) 
	{
		switch ( v.getId( ) )
    	{
	    	case R.id.btnBack:
	    		finish();
	    		break;       	    	 		
    	}
	}
	private class WebViewClientClass extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loading the URL here and returning true keeps followed links inside this WebView.
			view.loadUrl(url);
			return true;
		}	
	
		public void onPageFinished(WebView view, String url)
		{
			// The dialog is dismissed 200 ms after the page finishes rather than at once.
			new Handler().postDelayed(new Runnable(){
				public void run() 
				{
					if ( waitDlg != null )  waitDlg.dismiss();
				}
			}, 200);
			super.onPageFinished(view, url);
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon)
	    {
	 
	 	    if ( waitDlg != null ) waitDlg.show();		
	 
			super.onPageStarted(view, url, favicon);
	    }

	}
}
