/*
 * Shows a web page chosen by the openType extra and lets the user share its address. A missing
 * extra closes the screen. "TYPE_LETTER" saves tab 3000 and closes, and "TYPE_QIANDAO" sets the
 * title, hides the bottom bar and builds the page URL from the server root. MyGlobal.OFF sets
 * whether the share button is visible, and share() passes the app name and wenUrl to
 * ActionSlideUpActivity. WebViewClientClass handles every link itself: a "detailCallCard" link
 * sends a logged-out user to ActivityDenglu, or otherwise saves tab 2000 and closes, while the
 * wait dialog follows page loading.
 */
package com.calvatec.xkanjkan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.MyGlobal;
import com.selrivo.SwipeBackLayout;

public class ActivityLetterFabuIntro extends MyBaseActivity implements View.OnClickListener {
	WebView mWebView = null;
	String openType = "";
	String wenUrl = "";
	boolean OFS = false;

	protected SwipeBackLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_browser);


		layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base,
				null);
		layout.attachToActivity(this);

	
		if (getIntent() != null)
		{
			openType = getIntent().getStringExtra("openType") == null ? "" : getIntent().getStringExtra("openType");
		}
		// finish() only marks the activity to close; onCreate still carries on into the init calls
		// below.
		if(openType.equals("")){
			finish();
		}
		
		initWidgets();
		initEventHandler();
		initView();
	}

	@Override  
	public void startActivity(Intent intent)   
	{   
		super.startActivity(intent);   
		// Every launch from this screen, including share and login, uses the slide-in-from-right
		// transition.
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);   
	}

	// //////////////////////////////////////
	// Init
	// //////////////////////////////////////
	private void initWidgets() {
		// Title
		if(openType.equals("TYPE_LETTER")){
			OFS = true;
			// Records tab 3000 and closes without showing a page.
			myglobal.saveHistory("main_tab_index", "3000");
			finish();
			
		}else if(openType.equals("TYPE_QIANDAO")){
			((TextView) findViewById(R.id.tvTitle)).setText("积分规则");
			findViewById(R.id.lytBottom).setVisibility(View.GONE);
			// The server root comes from the app.server system property and falls back to the
			// built-in address when the property is unset.
			wenUrl = System.getProperty("app.server", "http://www.app.example:8008/") + "app/clientAPI/showCallCardView";
			findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		}
		
		// MyGlobal.OFF decides whether sharing is offered.
		// TYPE_QIANDAO keeps the button hidden either way.
		if(MyGlobal.OFF==true){
			if(!openType.equals("TYPE_QIANDAO"))
				findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		}
		
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);

		((ImageView) findViewById(R.id.ivOption)).setBackgroundColor(getResources().getColor(R.color.transparent));
		((ImageView) findViewById(R.id.ivOption)).setImageResource(R.drawable.icon_share);
	}

	private void initEventHandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);

		findViewById(R.id.btnOption).setOnClickListener(this);
		
		findViewById(R.id.btnFabu).setVisibility(View.GONE);
	}

	public void initView() {
		try {
			mWebView = (WebView) findViewById(R.id.webView);
			mWebView.setVerticalScrollbarOverlay(true);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new WebViewClientClass());

			mWebView.loadUrl(wenUrl);
		} catch (Exception e) {

		}
	}

	private void share() {
		Intent intent = new Intent(this, ActionSlideUpActivity.class);
		intent.putExtra("title", getResources().getString(R.string.app_name));
		intent.putExtra("content", getResources().getString(R.string.app_name));
		intent.putExtra("url", wenUrl);
		intent.putExtra("img_url", "");
		startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOption:
			share();
			break;
			

		case R.id.btnFabu:
			if (myglobal.user != null && !myglobal.user.getUserIdx().equals("")) { // 已登录了
				// A phone counts as bound only when it has exactly 11 characters; otherwise the
				// user is sent to bind one before ActivityDataFabu can open with kind 3.
				if (myglobal.user.getUserPhone().length() != 11) {
					Intent intent = new Intent(ActivityLetterFabuIntro.this, ActivityBindingPhone.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ActivityLetterFabuIntro.this, ActivityDataFabu.class);
					intent.putExtra("kind", 3);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(ActivityLetterFabuIntro.this, ActivityDenglu.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private class WebViewClientClass extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if (url.contains("detailCallCard")) {
					if (myglobal.user == null || myglobal.user.getUserIdx().equals("")) {
						Intent intent = new Intent(ActivityLetterFabuIntro.this, ActivityDenglu.class);
						startActivity(intent);
					} else {
						myglobal.saveHistory("main_tab_index", "2000");
						finish();
					}
				}
			} catch (Exception e) {
			}
			// Returning true stops the WebView from following any link itself, so every link
			// tapped in the page is handled only by the code above.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The dialog is dismissed 200 ms after the page finishes, through a handler on the
			// callback's thread, so it stays visible a moment longer.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (waitDlg != null) {
						waitDlg.dismiss();
					}
				}
			}, 200);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (waitDlg != null) {
				waitDlg.show();
			}
			super.onPageStarted(view, url, favicon);
		}
	}
}
