/*
 * Slides up a share panel and sends the title, content, url and image passed as extras to WeChat,
 * Moments, QQ, QZone or Sina Weibo through ShareSDK. Each platform button calls hidePane(200) and
 * shareThirdparty. Weibo first opens a dialog for extra text and composes the final content when
 * its OK view is tapped. When a share completes and a user is logged in, a request with code 87 is
 * posted. Its reply arrives in myhandler, which compares points and reports through
 * showShareMessage. showShareMessage routes every toast through mhandler.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.umeng.analytics.MobclickAgent;
import com.selrivo.MyHttpConnection;

import java.util.HashMap;

import org.selrivo.expand.ExpandAnimation;

public class ActionSlideUpActivity extends MyBaseActivity implements View.OnClickListener  {
	private LinearLayout pushLayout = null;			// 底部动画弹出的分享框
	private boolean bFlag = false;					// 是否已经执行过弹出动画

	
	public static final int TYPE_SHIZHUAN = 33;
	public static final int TYPE_YAOQING = 34;
	public static final int TYPE_QRCARD = 35;
	
	/**
	 * Codes picked in onClick and mapped to ShareSDK platform names in shareThirdparty.
	 */
	private static final short ACTION_WECHAT = 1;
	private static final short ACTION_WECHATMOMENT = 2;
	private static final short ACTION_QQ = 3;
	private static final short ACTION_SINAWEIBO = 5;
	private static final short ACTION_QZONE = 6;
	private static final short ACTION_TENCENTWEIBO = 7;
	private static final short ACTION_SHORTMESSAGE = 8;
	private static final short ACTION_EMAIL = 9;
	
	private String title, content, url, img_url;
	private String shareCount = "";
	
	MyBaseDialog dlgBox = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_fenxiang_layout);
		
		// The SDK must be initialised before shareThirdparty calls getPlatform. Both timeouts are
		// set to 20 * 1000 = 20000.
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(20 * 1000);
		ShareSDK.setReadTimeout(20 * 1000);
		
		// Each extra is read, and a null is replaced by "" so the later equals calls and
		// concatenations do not meet null.
		title = getIntent().getStringExtra("title") == null ? "" : getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content") == null ? "" : getIntent().getStringExtra("content");
		url = getIntent().getStringExtra("url") == null ? "" : getIntent().getStringExtra("url");
		img_url = getIntent().getStringExtra("img_url") == null ? "" : getIntent().getStringExtra("img_url");
		shareCount = getIntent().getStringExtra("shareCount") == null ? "" : getIntent().getStringExtra("shareCount");

		InitView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化界面
	 */
	private void InitView() {
		
		
		// The share-count area is shown only when a non-empty shareCount was passed.
		if (!shareCount.equals("")) {
			findViewById(R.id.lytGongyiArea).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvShareCount)).setText("您的分享量：" + shareCount);
		}
		
		
		Button btn = (Button) findViewById(R.id.btnCancel);
		btn.setOnClickListener(this);
		
		pushLayout = (LinearLayout) findViewById(R.id.pushLayout);
		
		LinearLayout lobtn = (LinearLayout) findViewById(R.id.lobtn_WeixinYouquan);
		lobtn.setOnClickListener(this);
		
		LinearLayout lobtn1 = (LinearLayout) findViewById(R.id.lobtn_WeixinHaoyou);
		lobtn1.setOnClickListener(this);
		
		LinearLayout lobtn2 = (LinearLayout) findViewById(R.id.lobtn_SinaWeibo);
		lobtn2.setOnClickListener(this);
		
		LinearLayout lobtn3 = (LinearLayout) findViewById(R.id.lobtn_QQ);
		lobtn3.setOnClickListener(this);
		
		LinearLayout lobtn4 = (LinearLayout) findViewById(R.id.lobtn_QZone);
		lobtn4.setOnClickListener(this);
	}


	/**
	 * 首次获得窗口焦点时执行分享框的弹出动画
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (bFlag == false) {
			bFlag = true;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pushLayout.getLayoutParams();
			// Same first-focus entrance as the action sheet: a negative margin equal to the
			// measured height starts the panel off-screen.
			lp.bottomMargin = pushLayout.getHeight() * (-1);
			pushLayout.setVisibility(View.GONE);
			ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
			pushLayout.startAnimation(expandAni);
		}
	}

	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
		theme.applyStyle(android.R.style.Theme_Translucent_NoTitleBar, true);
	}

	@Override
	public void onClick(View v) {
		


		// Any exception thrown in a branch is caught and ignored, so the click then has no further
		// effect.
		try {
			switch (v.getId()) {
			// 微信朋友圈
			case R.id.lobtn_WeixinYouquan:
				// hidePane only starts the slide-out and returns, so the share call below runs
				// before the activity finishes. The title is rewritten in place: title "A" and
				// content "B" become "【A】  B".
				hidePane(200);
				title = "【" + title + "】  "+ content;
				shareThirdparty(ACTION_WECHATMOMENT);
				break;
			case R.id.lobtn_WeixinHaoyou:
				hidePane(200);
				shareThirdparty(ACTION_WECHAT);
				break;
			case R.id.lobtn_SinaWeibo:
				{
					// Passes this activity as the dialog's click listener, so its tvDlgOK and
					// tvDlgCancel views come back into onClick. The panel stays open until OK is
					// tapped.
					dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgFenxiang", img_url, title, content, this);
					dlgBox.show();
				}
				break;
			case R.id.lobtn_QQ:
				hidePane(200);
				shareThirdparty(ACTION_QQ);
				break;
			case R.id.lobtn_QZone:
				hidePane(200);
				shareThirdparty(ACTION_QZONE);
				break;
			case R.id.btnCancel:
				hidePane(200);
				break;

			case R.id.tvDlgCancel:
				dlgBox.dismiss();
				break;
			case R.id.tvDlgOK:
				{
					// The extra text is read before dismiss so the dialog's EditText is still
					// reachable.
					String addContent = ((EditText) dlgBox.findViewById(R.id.etContent)).getText().toString();
					
					
					dlgBox.dismiss();
					
					try {
						// Adds a "。" separator unless content already ends in "." or "。": "Hi"
						// plus "wow" gives "Hi。wow", while "Hi。" gives "Hi。wow". Empty content
						// makes substring(-1) throw, and the catch yields "。wow".
						if (!content.substring(content.length()-1).equals(".") && !content.substring(content.length()-1).equals("。")  )
							content += "。" + addContent;
						else
							content += addContent;
					} catch (Exception e) {
						content += "。" + addContent;
					}
					
					// Title, content and link are merged into the text: title "A", content
					// "Hi。wow" and url "U" give "【A】  Hi。wow U".
					content = "【" + title + "】  "+ content + " " + url;
					
					shareThirdparty(ACTION_SINAWEIBO);
					
					hidePane(200);
					
				}
				break;
			}
		} catch (Exception e) {
			
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler actionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			switch (type) {

			// Both result types simply finish the activity.
			case 200:
				finish();
				break;
			case 201:
				finish();
				break;
			default:
				break;
			}
		}
	};


	private void gotoHandler(int type) {
		Message msg = actionHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("type", type);

		msg.setData(b);
		actionHandler.sendMessage(msg);
	}

	protected void hidePane(final int type) {
		ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
		expandAni.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				gotoHandler(type);
			}
		});
		pushLayout.startAnimation(expandAni);
	}
	
	
	
	/**
	 * onError shows a failure toast, and onCancel does nothing. onComplete posts request 87 with
	 * the user index, the stored "getuiCID" value and modeType "share" when a user with a
	 * non-empty index exists. Otherwise it reports success directly.
	 */
	PlatformActionListener listiner = new PlatformActionListener() {

		@Override
		public void onError(Platform plat, int action, Throwable throwable) {
			showShareMessage("系统繁忙，分享失败。");
		}
		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> hashMap) {
			if(myglobal.user!=null && !myglobal.user.getUserIdx().equals("")){
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("userIdx", myglobal.user.getUserIdx());
				String getuiCID =myglobal.readHistory("getuiCID");
				params.put("installId", getuiCID);
				params.put("modeType", "share");
				con.post(ActionSlideUpActivity.this, 87, params, myhandler);
			}else{
					showShareMessage("分享成功");
			}
		}

		@Override
		public void onCancel(Platform plat, int action) {
		}
	};
	
	/**
	 * 微信、朋友圈、QQ、QQ空间、新浪微博分享
	 */
	void shareThirdparty(int kind) {
		// Builds a webpage share in which url serves both as the title link and as the page
		// address.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(content);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitleUrl(url); // 标题的超链接

		// An empty img_url falls back to a fixed default image address.
		if (img_url.equals("")) {
			sp.setImageUrl("http://www.share.example:8008/static/resources/images/ic_launcher.png");
		} else {
			sp.setImageUrl(img_url);
		}
		
		sp.setUrl(url);
		
		Platform plat = null;
		// kind must be one of the ACTION_ codes, because otherwise plat stays null when the
		// listener is set below.
		if (kind == ACTION_WECHATMOMENT) {
			plat = ShareSDK.getPlatform("WechatMoments");
		} else if(kind == ACTION_WECHAT){
			plat = ShareSDK.getPlatform("Wechat");
		}  else if(kind == ACTION_QZONE){
			plat = ShareSDK.getPlatform("QZone");
		}else if(kind == ACTION_QQ){
			plat = ShareSDK.getPlatform("QQ");
		} else if(kind == ACTION_SINAWEIBO){
			plat = ShareSDK.getPlatform("SinaWeibo");
		} else if(kind == ACTION_TENCENTWEIBO){
			plat = ShareSDK.getPlatform("TencentWeibo");
		} else if(kind == ACTION_SHORTMESSAGE){
			plat = ShareSDK.getPlatform("ShortMessage");
		} else if(kind == ACTION_EMAIL){
			plat = ShareSDK.getPlatform("Email");
		}

		plat.setPlatformActionListener(listiner);
		plat.share(sp);
	}
	/**
	 * Shows the "str" value of type-200 messages as a short toast and ignores other types.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			msg.getData().getString("content");
			switch (type) {
			case 200:// 系统普通消息提示
				String str = msg.getData().getString("str");
				Toast.makeText(ActionSlideUpActivity.this, str, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Posts the text to mhandler, so the toast is shown on the thread that owns that handler. Any
	 * exception while posting is swallowed.
	 */
	void showShareMessage(String str){
		//设置显示内容
		try {
			Message msg = mhandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("type", 200);
			b.putString("content", "ok");
			b.putString("str", str);
			msg.setData(b);
			mhandler.sendMessage(msg);
		} catch (Exception e) {
			
		}
		
	}
	@SuppressLint("HandlerLeak")
	public Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("content");
			// setThread_flag(false) is called for every reply, before the type is checked.
			setThread_flag(false);
			switch (type) {
			case 87:
				// States 1001 and 1002 end without any message; only 1000 goes on.
				if (state == 1001 || state == 1002)
					return;
				if (state == 1000) {
					// status_API is read and then cleared to "", so a later reply does not see
					// this value again.
					String retVal = myglobal.status_API;
					myglobal.status_API = "";
					// With "1" and a points value that is neither "" nor "0", a stored value lower
					// than the new one shows the gain and stores the new value. For example, 10
					// then 15 gives "…获得了5.0积分". Any other comparison result or a parse failure
					// shows plain success. With "1" and an empty or "0" value, no toast appears.
					if(retVal.equals("1")){
						String userIntegral = myglobal.userIntegral;
						if(!userIntegral.equals("") && !userIntegral.equals("0")){
							try {
								if(Double.valueOf(myglobal.user.getUserIntegral()) == Double.valueOf(userIntegral)){
									showShareMessage("分享成功");
								}else if(Double.valueOf(myglobal.user.getUserIntegral()) < Double.valueOf(userIntegral)){
									showShareMessage("分享成功，您获得了" + (Double.valueOf(userIntegral) - Double.valueOf(myglobal.user.getUserIntegral())) +"积分");
									myglobal.user.setUserIntegral(userIntegral);
								}else{
									showShareMessage("分享成功");
								}
							} catch (Exception e) {
								showShareMessage("分享成功");
							}
						}
					}else{
						showShareMessage("分享成功");
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	
}
