/*
 * Shows one item of kind 9: a WebView renders its server page while a separate API call, repeated
 * on every onResume, loads its title and favorite flag into dataInfo. Replies from
 * MyHttpConnection reach myhandler, which dispatches on the same codes passed to post: 9 from
 * callAPI, 10 from the favorite button and 88 from getShareOpenCount. Several buttons first send
 * users without a userIdx to login and users whose phone is not 11 characters to phone binding,
 * then post a request or open another screen with the same Idx. The favorite flag is flipped
 * locally before request 10 is sent and flipped back by revertFavorite if the reply reports
 * failure.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.item.ItemBannerInfo;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

public class ActivityGongyiDetail extends MyBaseActivity implements View.OnClickListener {
	WebView mWebView = null;
	/**
	 * Read from the "Idx" extra; sent as idx in every request here and passed on to the sign-up,
	 * status, comment and donation screens.
	 */
	String healthIdx = "";
	/**
	 * Replaced by each successful code-9 reply; its isFavor is compared as the strings "1" and
	 * "0".
	 */
	ItemBannerInfo dataInfo = new ItemBannerInfo();
	/**
	 * Starts at "0" and keeps its previous value whenever a code-88 reply is not a success with
	 * result "1".
	 */
	String shareCount = "0";
	
	@SuppressLint("HandlerLeak")
	public Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state"); // 1000 success
			String msgDetail = msg.getData().getString("content");
			String retVal = "";
			
			setThread_flag(false);
	
			switch (type)
			{
			// Handles the reply to callAPI; states 1001 and 1002 are ignored, so the screen keeps
			// whatever it last showed.
			case 9:
				if(state == 1001) {
				} else if(state == 1002) {
				} else if(state == 1000) {
					// Read once and then cleared, so a later reply whose result is not stored here
					// does not pick up this one's code.
					retVal = myglobal.status_API;
					myglobal.status_API = "";
					if(retVal.equals("1")) {
						// dataInfo is taken from myglobal.sel_banner before that shared object is
						// recycled, then the title and favorite icon are redrawn.
						dataInfo = ItemBannerInfo.copyData(myglobal.sel_banner);
						myglobal.sel_banner.recycle();
						refresh();
					} else if(retVal.equals("-7")){
						// Result "-7" logs the user out and closes this screen.
						autoLogOut();			
						finish();
					}
				}
				break;
			case 10:
				if(state == 1001) {
					// The request failed, so the flip made in onClick is undone; the icon is not
					// redrawn because onClick never changed it.
					revertFavorite();
				} else if(state == 1002) {
					revertFavorite();
				} else if(state == 1000) {
					retVal = myglobal.status_API;
					myglobal.status_API = "";
					if(retVal.equals("1")) {
						// isFavor already holds the value after the toggle, so "1" here means the
						// item was just added as a favorite.
						if(dataInfo.getIsFavor().equals("1")) {
							Toast.makeText(ActivityGongyiDetail.this, "收藏成功", Toast.LENGTH_SHORT).show();
						} else {
							// After a removal, the broadcast carries kind 9 and this Idx to any
							// registered receiver.
							Intent cancelIntent = new Intent("com.yisheng.health.cancel.favorite");
							cancelIntent.putExtra("kind", 9);
							cancelIntent.putExtra("Idx", healthIdx);
							mContext.sendBroadcast(cancelIntent);
							Toast.makeText(ActivityGongyiDetail.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
						}
					} else if(retVal.equals("-7")){
						autoLogOut();			
						finish();
						// Leaving here skips displayFavoriteStatus, since the activity is
						// finishing.
						break;
					} else {
						revertFavorite();
					}
					// Also runs for result codes other than "1" and "-7", so the icon shows the
					// flag as it was before the toggle in onClick.
					displayFavoriteStatus();
				}
				break;
			case 88:
				if(state == 1001) {
				} else if(state == 1002) {
				} else if(state == 1000) {
					retVal = myglobal.status_API;
					myglobal.status_API = "";
					if(retVal.equals("1")) {
						shareCount = myglobal.shareCount;
					}
				}
				// The share screen opens for every code-88 reply, even a failed one, using the
				// last known shareCount.
				share();
				break;
			}		
		} 
	};
	  
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongyi_detail);

		if(getIntent() == null) {
			ActivityGongyiDetail.this.finish();
		}

		healthIdx = getIntent().getStringExtra("Idx");

		initWidgets();
		initEventHandler();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and again after returning from any screen opened here, so sign-up or
		// favorite changes made elsewhere are reloaded.
		callAPI();
	}
	
	private void initWidgets(){
		if(MyGlobal.OFF) {
			findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btnOption).setVisibility(View.GONE);
		}
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		// The favorite icon stays hidden until displayFavoriteStatus runs after the first
		// successful detail reply, when isFavor is known.
		findViewById(R.id.ivOption).setVisibility(View.INVISIBLE);
		((ImageView)findViewById(R.id.ivOption)).setBackgroundColor(getResources().getColor(R.color.transparent));
		findViewById(R.id.lytDonate).setVisibility(View.VISIBLE);
	}
	
	private void initEventHandler(){
		findViewById(R.id.btnBack).setOnClickListener(this);   
		findViewById(R.id.btnOption).setOnClickListener(this);
		findViewById(R.id.tvBaoming).setOnClickListener(this);
		findViewById(R.id.tvStatus).setOnClickListener(this);
		findViewById(R.id.tvDonate).setOnClickListener(this);
		findViewById(R.id.tvComment).setOnClickListener(this);
		findViewById(R.id.tvShare).setOnClickListener(this);
	}
	
	public void initView(){
		try {
			mWebView = (WebView)this.findViewById(R.id.webView);
			mWebView.setVerticalScrollbarOverlay(true);
			mWebView.setWebViewClient(new WebViewClientClass());
			// The server base comes from the "app.server" system property, with a fixed default;
			// any exception while setting up the view is swallowed and the page stays empty.
			String url = System.getProperty("app.server", "http://www.charity-portal.example:8008/") + "portal/clientAPI/getDataDetail?idx=" + healthIdx + "&kind=9";
			mWebView.loadUrl(url);
		} catch (Exception e) {
		}
	}

    private void callAPI() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("kind", String.valueOf(9));
		params.put("idx", healthIdx);
		params.put("userIdx", myglobal.user.getUserIdx());
		con.post(this, 9, params, myhandler);
    }

	void refresh() {
    	setTitleBar();
    	displayFavoriteStatus();
	}

	public void setTitleBar() {
        ((TextView)findViewById(R.id.tvTitle)).setText(dataInfo.getBannerTitle());
	}
	
	private void displayFavoriteStatus() {
        // Any value other than "1", including "0", shows the off icon.
        if(dataInfo.getIsFavor().equals("1")) {
    		((ImageView)findViewById(R.id.ivOption)).setImageResource(R.drawable.favorite_icon_on);
        } else {
    		((ImageView)findViewById(R.id.ivOption)).setImageResource(R.drawable.favorite_icon_off);
        }
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
	}

	private void revertFavorite() {
		// Flips the flag: "1" becomes "0", and any other value becomes "1".
		dataInfo.setIsFavor(dataInfo.getIsFavor().equals("1") ? "0" : "1");
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		MyHttpConnection con;
		RequestParams params;
		String getuiCID = "";
		
		switch (v.getId())
		{
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOption:
			// A missing user or an empty userIdx leads to login instead of the action.
			if(myglobal.user == null || myglobal.user.getUserIdx().equals("")) {
				intent = new Intent(ActivityGongyiDetail.this, ActivityDenglu.class);
				startActivity(intent);
			} else {
				// A phone string of any length other than 11 leads to phone binding first.
				if(myglobal.user.getUserPhone().length() != 11) {
					intent = new Intent(ActivityGongyiDetail.this, ActivityBindingPhone.class);
					startActivity(intent);
				} else {
					con = new MyHttpConnection();
					params = new RequestParams();
					params.put("idx", healthIdx);
					params.put("kind", String.valueOf(9));
					params.put("userIdx", myglobal.user.getUserIdx());
					getuiCID = myglobal.readHistory("getuiCID");
					params.put("installId", getuiCID);
					// The flag sent is the value before the toggle: from "0", isFavor becomes "1"
					// and flag "0" is sent; any other value becomes "0" with flag "1".
					if(dataInfo.getIsFavor().equals("0")) {
						dataInfo.setIsFavor("1");
						params.put("flag", "0");
					} else {
						dataInfo.setIsFavor("0");
						params.put("flag", "1");
					}
					con.post(mContext, 10, params, myhandler);
				}		
			}
			break;
		case R.id.tvBaoming:
			if(myglobal.user == null || myglobal.user.getUserIdx().equals("")) {
				intent = new Intent(ActivityGongyiDetail.this.mContext, ActivityDenglu.class);
				startActivity(intent);
			} else {
				if(myglobal.user.getUserPhone().length() != 11) {
					intent = new Intent(ActivityGongyiDetail.this, ActivityBindingPhone.class);
					startActivity(intent);
				} else {
					// Sign-up is refused locally when the loaded detail already marks this user as
					// signed up.
					if(dataInfo.getIsSignUp().equals("1")) {
						Toast.makeText(ActivityGongyiDetail.this, "您已经报名了。", Toast.LENGTH_SHORT).show();
					} else {
						intent = new Intent(ActivityGongyiDetail.this, ActivityGongyiBaoming.class);
						intent.putExtra("Idx", healthIdx);
						startActivity(intent);
					}
				}		
			}
			break;
		case R.id.tvComment:
			intent = new Intent(ActivityGongyiDetail.this, ActivityCommentList.class);
			intent.putExtra("kind", 9);
			intent.putExtra("Idx", healthIdx);
			startActivity(intent);
			break;
		case R.id.tvShare:
			if(myglobal.user == null || myglobal.user.getUserIdx().equals("")) {
				intent = new Intent(ActivityGongyiDetail.this, ActivityDenglu.class);
				startActivity(intent);
			} else {
				if(myglobal.user.getUserPhone().length() != 11) {
					intent = new Intent(ActivityGongyiDetail.this, ActivityBindingPhone.class);
					startActivity(intent);
				} else {
					// The share screen is opened by myhandler once the code-88 reply arrives, not
					// here.
					getShareOpenCount();
				}		
			}
			break;
		case R.id.tvStatus:
			intent = new Intent(ActivityGongyiDetail.this, ActivityGongyiStatus.class);
			intent.putExtra("Idx", healthIdx);
			startActivity(intent);
			break;
		case R.id.tvDonate:
			if(myglobal.user == null || myglobal.user.getUserIdx().equals("")) {
				intent = new Intent(ActivityGongyiDetail.this.mContext, ActivityDenglu.class);
				startActivity(intent);
			} else {
				if(myglobal.user.getUserPhone().length() != 11) {
					intent = new Intent(ActivityGongyiDetail.this, ActivityBindingPhone.class);
					startActivity(intent);
				} else {
					intent = new Intent(ActivityGongyiDetail.this, ActivityGongyiGijungList.class);
					intent.putExtra("Idx", healthIdx);
					startActivity(intent);
				}		
			}
			break;
		}
	}

	private void share() {
		Intent intent = new Intent(ActivityGongyiDetail.this, ActionSlideUpActivity.class);
		intent.putExtra("title", dataInfo.getBannerTitle());
		intent.putExtra("content", dataInfo.getBannerContent());
		// myglobal.user is non-null here because share is only reached through the tvShare login
		// check.
		intent.putExtra("url", "http://www.charity-portal.example:8008/portal/clientAPI/getDataDetail?type=1&idx=" + healthIdx + "&kind=9&userIdx=" + myglobal.user.getUserIdx());
		intent.putExtra("img_url", dataInfo.getBannerImage() + "@80h");
		intent.putExtra("shareCount", shareCount);
		startActivity(intent);
	}
	
	private void getShareOpenCount() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		params.put("idx", healthIdx);
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		con.post(this, 88, params, myhandler);
	}

	private class WebViewClientClass extends WebViewClient {
		/**
		 * Returning true after loading the URL into this same view keeps link navigation inside
		 * the WebView.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
		public void onPageFinished(WebView view, String url) {
			// WebViewClient callbacks run on the main thread, so this Handler posts the 200 ms
			// delayed dismiss there.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(waitDlg != null) {
						waitDlg.dismiss();
					}
				}
			}, 200);
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				// A failure to show the wait dialog is ignored so page loading goes on.
				if(waitDlg != null) {
					waitDlg.show();
				}
			} catch (Exception e) {	
			}
			super.onPageStarted(view, url, favicon);
		}
	}
	
}
