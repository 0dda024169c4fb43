/*
 * Shows one goods item in one of two modes chosen by the "type" extra, and in both modes loads
 * that item's web page into a WebView. In goods mode it shows the price and the user's points, and
 * opens ActivityDuihuanPage only when the points cover the price. In any other mode it shows an
 * order bar shaped by orderState; its receive button posts request 53, and myhandler turns a
 * success into a broadcast, a toast and finish(). A receiver registered in onCreate and
 * unregistered in onDestroy rewrites the points label whenever that broadcast arrives.
 */
package com.calvatec.xkanjkan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.MyHttpConnection;

public class ActivityDuihuanDetail   extends MyBaseActivity  implements View.OnClickListener {
	private WebView mWebView = null;	
	/**
	 * TYPE_GOODS_DETAIL selects the exchange bar; every other value, including the empty default,
	 * selects the order bar.
	 */
	private String type = "";     public final static String TYPE_GOODS_DETAIL = "1";  public final static String TYPE_DUIHUAN_DETAIL = "2";
	private String goodsIdx = "";
	private String price = "";
	/**
	 * Read only in the order branch: "0" hides the whole order bar, "2" hides the receive button,
	 * "1" shows it, and other values leave the layout's defaults.
	 */
	private String orderState = ""; 
	private String orderIdx = "";
	/**
	 * Must stay paired with the unregister in onDestroy, because unregistering a receiver that was
	 * never registered throws IllegalArgumentException.
	 */
	private MyBroadcastReceiver new_duihuan_created;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duihuan_detail);
		if (getIntent()==null) 
			finish();
		
		// Each missing extra becomes an empty string, so the equals checks in initView and the URL
		// built there never see null.
		this.type = getIntent().getStringExtra("type")==null?"":getIntent().getStringExtra("type");
		this.goodsIdx = getIntent().getStringExtra("goodsIdx")==null?"":getIntent().getStringExtra("goodsIdx");
		this.price = getIntent().getStringExtra("price")==null?"":getIntent().getStringExtra("price");
		this.orderState = getIntent().getStringExtra("orderState")==null?"":getIntent().getStringExtra("orderState");
		this.orderIdx = getIntent().getStringExtra("orderIdx")==null?"":getIntent().getStringExtra("orderIdx");
		
		// initView reads the extras copied above, so these calls must come after them.
		initHeader();		
		initEventHandler();		
		initView();
		
		 // Listens for the action that myhandler broadcasts after a successful receive, so the
		 // points label can be refreshed.
		 IntentFilter myIntentFilter = new IntentFilter();		 
		 myIntentFilter.addAction("com.yisheng.new.duihuan.created");		
		 new_duihuan_created = new MyBroadcastReceiver();	
		 mContext.registerReceiver(new_duihuan_created, myIntentFilter);
	}
	
	@Override	
	public void onDestroy() {
	  mContext.unregisterReceiver(new_duihuan_created);	
	  super.onDestroy();
	}
	
	private void initHeader(){
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("详细");
		this.findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}
	
	private void initEventHandler(){
		this.findViewById(R.id.btnBack).setOnClickListener(this);
		this.findViewById(R.id.tvDuihuan).setOnClickListener(this);
		this.findViewById(R.id.tvReceive).setOnClickListener(this);
		this.findViewById(R.id.tvWuliu).setOnClickListener(this);		
	}
	
	private void initView() {
		if(this.type.equals(TYPE_GOODS_DETAIL)){
			this.findViewById(R.id.lytBottom1).setVisibility(View.VISIBLE);
			this.findViewById(R.id.lytBottom2).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tvPrice)).setText(price + "积分");	
			((TextView) findViewById(R.id.tvMyJifen)).setText(this.myglobal.user.getIntegration() + "积分");	
		}else{
			this.findViewById(R.id.lytBottom1).setVisibility(View.GONE);
			this.findViewById(R.id.lytBottom2).setVisibility(View.VISIBLE);	
			// For example, type "2" with orderState "2" shows lytBottom2 but hides tvReceive, so
			// only the other order buttons remain.
			if(orderState.equals("0")){
 				this.findViewById(R.id.lytBottom2).setVisibility(View.GONE);
 			}else if(orderState.equals("2")){
 				this.findViewById(R.id.tvReceive).setVisibility(View.GONE);	
 			}else if(orderState.equals("1")){
 				this.findViewById(R.id.tvReceive).setVisibility(View.VISIBLE);	
			}	
		}	
		
		try{
			this.mWebView  = (WebView) findViewById(R.id.webView);	
			this.mWebView.setVerticalScrollbarOverlay(true);
			this.mWebView.setWebViewClient(new WebViewClientClass());
			
			// The item id goes in the idx query parameter, so goodsIdx "15" loads
			// goods_html5_url?idx=15.
			String url = MyHttpConnection.goods_html5_url+"?idx="+this.goodsIdx;
			mWebView.loadUrl(url);			
		}catch(Exception e){
		}
	}
		
	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		   case R.id.tvDuihuan:
			     // The price is compared with the user's points as doubles. A price of "120"
			     // against 100 points gives 120 > 100, so a toast appears and the screen stays.
			     // Equal amounts are let through; the ==0 test gives the same value on both
			     // branches.
			     double p1 = Double.valueOf(this.price==null?"0":this.price );
			     double p2 = Double.valueOf(this.myglobal.user.getIntegration()==0?0:this.myglobal.user.getIntegration());
			     if(p1>p2){
			    	 Toast.makeText(ActivityDuihuanDetail.this, "买东西的积分不够。", Toast.LENGTH_SHORT).show();	
			    	 break;
			     }					
				Intent intent = new Intent(ActivityDuihuanDetail.this, ActivityDuihuanPage.class);
				intent.putExtra("goodsIdx", goodsIdx);
				startActivity(intent);			  
			 break;		   
		   case R.id.tvReceive:
			   // Request code 53 ties this post to case 53 in myhandler. It sends the session id,
			   // the stored "getuiCID" value as installId, and the order index.
			   MyHttpConnection con =  new MyHttpConnection();
			   RequestParams params = new RequestParams();
				params.put("sessionid", myglobal.user.getSessionId());
				String getuiCID = this.myglobal.readHistory("getuiCID");
				params.put("installId", getuiCID );	
				params.put("orderIdx", this.orderIdx);
				con.post(mContext, 53 ,params, myhandler);								 
			 break;		   
		   case R.id.tvWuliu:
			   // This reuses the intent variable declared in the tvDuihuan case, since all cases
			   // of a switch share one scope.
			   intent = new Intent(ActivityDuihuanDetail.this, ActivityWuLiu.class);	
			   startActivity(intent);
			break;		
		   case R.id.btnBack: 
			this.finish();
			break;
		}



	}

	/**
	 * Keeps every clicked link inside this WebView and shows the inherited waitDlg while a page
	 * loads.
	 */
	private class WebViewClientClass extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {			 
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The dialog is dismissed 200 ms after the page reports finished, rather than at once.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(waitDlg != null){
						waitDlg.dismiss();				
					}			
				}
			}, 200);
			
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(waitDlg != null){
				waitDlg.show();				
			}		
			super.onPageStarted(view, url, favicon);
		}
	} 
	
	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {	
			// The response type and state come from the message's data bundle; the content string
			// is read but not used.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("content");
			switch(type){
			   case 53:
				   // Success needs both state 1000 and myglobal.status_Flag; any other result is
				   // ignored without feedback.
				   if ((state==1000)&&(myglobal.status_Flag)){ 
					   //for refresh myjifen:com.yisheng.new.duihuan.created
					   Intent intent = new Intent("com.yisheng.new.duihuan.created");
					   mContext.sendBroadcast(intent); 
					   Toast.makeText(mContext,"收到成功", Toast.LENGTH_SHORT).show();   
					   finish();
				   }
				   break;
			}
		}
	};
 
    /**
     * This is an inner class so it can call findViewById. It rewrites tvMyJifen from
     * myglobal.user's current points.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {		 
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent!=null)&&(intent.getAction()!=null)){		
				 if (intent.getAction().equals("com.yisheng.new.duihuan.created")){
					((TextView) findViewById(R.id.tvMyJifen)).setText(myglobal.user.getIntegration() + "积分");	
				 }
			}
		}
	}

}
