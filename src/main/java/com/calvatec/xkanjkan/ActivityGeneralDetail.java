/*
 * Shows an article or banner link in a WebView and lets the user like, favorite, comment on and
 * share it from a bottom bar. Every server call goes through MyHttpConnection with a numeric
 * request code and the shared mHandler. The handler switches on the "type" in the reply bundle
 * and, when "state" is 1000, updates flags, counters and icons. The intent's "type" extra picks
 * the mode: 0 checks the like and favorite state first, while any other value hides the share
 * button and bottom bar. Favoriting, commenting and sending require login and then phone binding,
 * and resetLayout swaps the action bar for the comment input bar.
 */
package com.calvatec.xkanjkan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.item.ItemBannerInfo;
import com.star.item.ItemShare;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.view.MyPopView;

/**
 * 在WebView中打开网页内容
 */
public class ActivityGeneralDetail extends MyBaseActivity{
	//定义PopupWindow
	MyPopView morePopWindow;
	
	/**
	 * Taken from the "data" extra; it supplies the article index sent with every article request,
	 * the title, the link URL and the starting counts.
	 */
	private ItemBannerInfo itemBannerInfo;
	private WebView mWebView;
	/** 底部布局 */
	private LinearLayout bottomLayout;
	/**
	 * Comment input bar shown in place of bottomLayout while the user types; resetLayout switches
	 * between the two.
	 */
	private LinearLayout bottomInputLayout;
	/** 输入内容编辑框 */
	private EditText inputEdit;
	/** 评论内容编辑框 */
	private EditText etContent = null;
	
	/**
	 * Mirror the server state: set by the replies to checks 67 and 68, and changed by replies 69
	 * to 71. isFavl decides whether a favorite tap removes (69) or adds (70).
	 */
	boolean isLike = false;
	boolean isFavl = false;
	/**
	 * Local counters seeded in initView and bumped on successful replies, so the labels change
	 * without reloading the article.
	 */
	long likeIndex,favIndex,talkIndex;
	
	//0:普通新闻，1：公益广告详情
	int visiType = 0;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_browser);
		if (getIntent() == null) {
			finish();
		}
		// A missing "type" extra falls back to 0, the normal news mode.
		visiType = getIntent().getIntExtra("type", 0);
		itemBannerInfo = (ItemBannerInfo) getIntent().getSerializableExtra("data");
		initWidget();
		initView();
		initBingDing();
		// Only normal news asks for like (67) and favorite (68) state; both requests are
		// asynchronous and answered in mHandler.
		if (visiType == 0) {
			likeAndFavHttp(67);
			likeAndFavHttp(68);
		} else {
			findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
			findViewById(R.id.bottomLa).setVisibility(View.GONE);
			findViewById(R.id.lineView).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Closes a share menu left open, so it is not still shown when the user comes back to this
		// screen.
		if (morePopWindow != null && morePopWindow.isShowing()) {
			morePopWindow.dismisss();
		}
	}
	
	/** 查询绑定状态 */
	private void initBingDing() {
		// Sends the session and install ids under request code 61 through the shared handler.
		RequestParams params = new RequestParams();
		MyHttpConnection con = new MyHttpConnection();
		params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
        params.put("installId", myglobal.user.getInstallId());
		con.get(mContext, 61, params, mHandler);
	}
	
	/**
	 * 查看是否收藏/点赞
	 * 类型: 67-点赞、68-收藏
	 */
	private void likeAndFavHttp(int type) {
		// Runs only when user name, session and install id are all non-empty; otherwise the icons
		// keep their default unliked and unfavorited look.
		if (!"".equals(myglobal.user.getUserName())
				&& !"".equals(myglobal.user.getSessionId())
				&& !"".equals(myglobal.user.getInstallId())) {
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
			params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
			params.put("articleIdx", String.valueOf(itemBannerInfo.getArticleIdx()));
			con.get(mContext, type, params, mHandler);
		}
	}
	
	/** 查看分享内容 */
	private void getShareInfo() {
		MyHttpConnection con1 = new MyHttpConnection();
		RequestParams params1 = new RequestParams();
		// Share data needs only the article index; reply 86 builds the share popup.
		params1.put("articleIdx", String.valueOf(itemBannerInfo.getArticleIdx()));
		con1.get(mContext, 86, params1, mHandler);
	}
	
	//重写点击事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnOption:
			// Sharing is skipped in the public-service-ad mode, where the button is also made
			// invisible in onCreate.
			if (1 != visiType) {
				getShareInfo();
			}
			
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.isFavlLayout:
			// Login is checked before phone binding, so a logged-out user goes to the login screen
			// first.
			if ("".equals(myglobal.user.getUserName()) || "".equals(myglobal.user.getSessionId())) {
				startActivity(new Intent(this, ActivityDenglu.class));
				return;
			}
			
			if (!MyGlobal.ISBINGDING) {
				startActivity(new Intent(this, ActivityBindingPhone.class));
				return;
			}
			
			// The current flag picks the action: already favorited sends 69 to remove, otherwise
			// 70 to add.
			if (isFavl) {
				sendState(69);
			} else {
				sendState(70);
			}
			break;
		case R.id.isLikeLayout:
			//点赞
			if (!isLike) {
				sendState(71);
			}
			break;
		case R.id.content:
			if ("".equals(myglobal.user.getUserName())) {
				startActivity(new Intent(this, ActivityDenglu.class));
				return;
			}
			
			if (!MyGlobal.ISBINGDING) {
				startActivity(new Intent(this, ActivityBindingPhone.class));
				return;
			}
			
			//评论
			inputEdit.setText("");
			// Shows the input bar before focusing it.
			resetLayout(false);
			inputEdit.requestFocus();
			// The keyboard request waits 300 ms, which gives the layout change and focus time to
			// take effect.
			final Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 300);
			break;
		case R.id.btnSend:
			if ("".equals(myglobal.user.getUserName())) {
				startActivity(new Intent(this, ActivityDenglu.class));
				return;
			}
			
			if (!MyGlobal.ISBINGDING) {
				startActivity(new Intent(this, ActivityBindingPhone.class));
				return;
			}
			
			//提交评论
			String content = inputEdit.getText().toString().trim();
			// Text that is empty after trimming, such as "   ", only shows a toast and sends no
			// request.
			if (!"".equals(content)) {
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
				params.put("content", content);
				params.put("articleIdx", String.valueOf(itemBannerInfo.getArticleIdx()));
				con.post(mContext, 66, params, mHandler);
			} else {
				Toas("请输入内容", Toast.LENGTH_LONG);
			}
			break;
		default:
			break;
		}
	}
	
	/** 接口71-点赞,70-收藏,69-删除收藏 */
	private void sendState(int type) {
		// Both branches post the same session, install id and article index; only the request code
		// tells the server which action to take.
		if (type == 71) {
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
			params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
			params.put("articleIdx", String.valueOf(itemBannerInfo.getArticleIdx()));
			con.post(mContext, type, params, mHandler);
		} else {
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
			params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
			params.put("articleIdx", String.valueOf(itemBannerInfo.getArticleIdx()));
			con.post(mContext, type, params, mHandler);
		}
	}
	
	private void initView() {
		findViewById(R.id.loHeader).setVisibility(View.VISIBLE);
		setTextKs(R.id.tvTitle, itemBannerInfo.getTitle());
		((ImageView)findViewById(R.id.ivOption)).setImageResource(R.drawable.icon_shares);
		bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
		bottomInputLayout = (LinearLayout)findViewById(R.id.bottomInputLayout);
		inputEdit = (EditText)findViewById(R.id.inputEdit);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOption).setOnClickListener(this);
		findViewById(R.id.content).setOnClickListener(this);
		findViewById(R.id.btnSend).setOnClickListener(this);

		if (!"".equals(itemBannerInfo.getLinkUrl())) {
			mWebView = (WebView) findViewById(R.id.webView);
			mWebView.setVerticalScrollbarOverlay(true);
			mWebView.setWebViewClient(new WebViewClientClass());  
			if (!itemBannerInfo.getLinkUrl().startsWith("http")) {
				mWebView.loadUrl("http://"+itemBannerInfo.getLinkUrl());
			} else {
				mWebView.loadUrl(itemBannerInfo.getLinkUrl());
			}
			// The wait dialog stays up until onPageFinished dismisses it.
			if (waitDlg != null) {    	
				waitDlg.show();
			}
		}
		// mWebView stays null when the link is empty, so no touch listener is set.
		if (mWebView != null) {
			mWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching the page hides the keyboard and brings back the action bar.
					// Returning false lets the WebView still handle the scroll or click.
					closeKey(mContext, v);
					resetLayout(true);
					return false;
				}
			});
		}
		
		if (itemBannerInfo != null) {
			// tv_likeCount shows the favorite (collection) count and tv_zanCount the like count.
			setTextKs(R.id.tv_likeCount, String.valueOf(itemBannerInfo.getCollection()));
			setTextKs(R.id.tv_zanCount, String.valueOf(itemBannerInfo.getLike()));
			setTextKs(R.id.tv_talkCount, String.valueOf(itemBannerInfo.getCommentCount()));
			// Like and comment counts arrive as strings and are parsed with Long.decode; the
			// collection count is used directly.
			likeIndex = Long.decode(itemBannerInfo.getLike());
			favIndex = itemBannerInfo.getCollection();
			talkIndex = Long.decode(itemBannerInfo.getCommentCount());
		}
	}
	
	private void initWidget() {
		findViewById(R.id.isFavlLayout).setOnClickListener(this);
		findViewById(R.id.isLikeLayout).setOnClickListener(this);
		findViewById(R.id.tv_talkCountLayout).setOnClickListener(this);
	}
	
	/**
	 * 重置底部布局
	 */
	private void resetLayout(boolean flag) {
		// Only normal mode switches bars; true shows the action bar and false shows the input bar.
		if (visiType == 0) {
			if (flag) {
				bottomInputLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				bottomInputLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			
		}
		// Every key goes to the default handling, so Back still closes the activity.
		return super.onKeyDown(keyCode, event);
	}
	
	// 处理结果
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			super.handleMessage(msg);
			// Each reply bundle holds the request code, a state where 1000 means the request went
			// through, and a content tag naming what was parsed; the parsed results themselves are
			// read from myglobal.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			switch (type) {
			case 66:
				//评论
				//隐藏键盘
				closeKey(mContext, bottomLayout);
				resetLayout(true);
				if (state == 1000) {
					// A state of 1000 is not enough: myglobal.status_Flag must also be set. The
					// comment count then goes up by one, e.g. "5" becomes 6.
					if (myglobal.status_Flag) {
						itemBannerInfo.setCommentCount(Long.decode(itemBannerInfo.getCommentCount())+1);
						setTextKs(R.id.tv_talkCount, itemBannerInfo.getCommentCount());
						Toas("评论成功", Toast.LENGTH_LONG);
					} else {
						Toas("评论失败，请重试", Toast.LENGTH_LONG);
					}
				} else {
					Toas("评论失败，请重试", Toast.LENGTH_LONG);
				}
				break;
			case 68:
				//是否收藏
				if (state == 1000) {
					// The favorited icon is set only when the tag matches and the global flag is
					// true; in this screen icon_fav_norm marks the favorited state.
					if ("isUserCollection".equals(content)) {
						if (myglobal.user_isCollection) {
							isFavl = true;
							findViewById(R.id.isFavl).setBackgroundResource(R.drawable.icon_fav_norm);
						}
					}
				} 
				break;
				
			case 67:
				//是否点赞
				if (state == 1000) {
					if ("isUserLike".equals(content)) {
						if (myglobal.user_isLike) {
							findViewById(R.id.isLike).setBackgroundResource(R.drawable.icon_share_like_pressed);
							isLike = true;
						}
					}
				} 
				break;
				
			case 69:
				//删除收藏
				if (state == 1000) {
					// A successful removal lowers the count by one and shows the unfavorited icon;
					// any failure keeps isFavl true. The label is refreshed after every branch.
					if (myglobal.status_Flag) {
						favIndex--;
						
						findViewById(R.id.isFavl).setBackgroundResource(R.drawable.icon_fav_pressed);
						isFavl = false;
					} else {
						isFavl = true;
						findViewById(R.id.isFavl).setBackgroundResource(R.drawable.icon_fav_norm);
					}
				} else {
					isFavl = true;
					findViewById(R.id.isFavl).setBackgroundResource(R.drawable.icon_fav_norm);
					setTextKs(R.id.tv_likeCount, String.valueOf(favIndex));
				}
				setTextKs(R.id.tv_likeCount, String.valueOf(favIndex));
				break;
				
			case 70:
				//收藏
				if (state == 1000) {
					// A successful add raises the count, e.g. 12 becomes 13, and marks the item as
					// favorited.
					favIndex++;
					isFavl = true;
					findViewById(R.id.isFavl).setBackgroundResource(R.drawable.icon_fav_norm);
					setTextKs(R.id.tv_likeCount, String.valueOf(favIndex));
				} else {
					Toa("收藏失败", Toast.LENGTH_LONG);
				}
				break;
				
			case 71:
				//点赞
				if (state == 1000) {
					// A successful like raises the like count and sets isLike, which blocks
					// further like requests.
					likeIndex++;
					isLike = true;
					findViewById(R.id.isLike).setBackgroundResource(R.drawable.icon_share_like_pressed);
					setTextKs(R.id.tv_zanCount, String.valueOf(likeIndex));
				} else {
					Toa("点赞失败，请检查网络", Toast.LENGTH_LONG);
				}
				break;
				
			case 86:
				//分享内容
				if (state==1000) {
					if ("getShareInfo".equals(content)) {
						// copyDate fills a new ItemShare from myglobal.itemShare before the popup
						// is built with it.
						ItemShare itemShare = new ItemShare();
						itemShare.copyDate(myglobal.itemShare);
						//点击tab选项弹出PopupWindow菜单
						morePopWindow = new MyPopView(ActivityGeneralDetail.this, true, R.layout.my_share, null, null);
						//设置背景
						WindowManager.LayoutParams lp = getWindow().getAttributes();  
						// Dims the window to 0.7 while the share menu is open; the dismiss
						// listener below restores 1.0.
						lp.alpha = 0.7f;  
						getWindow().setAttributes(lp); 
						morePopWindow.showPopupWindow(findViewById(R.id.btnOption), itemShare, Gravity.BOTTOM); 
						morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							//如果关闭Popwindow，那么背景透明度还原  
							@Override
							public void onDismiss() {
								WindowManager.LayoutParams lp = getWindow().getAttributes();  
								lp.alpha = 1.0f;  
								getWindow().setAttributes(lp);
							}
						});
					}
				} else {
					Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
				}
				break;
				
			default:
				break;
			}
		};
	};
	
	private class WebViewClientClass extends WebViewClient { 
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.equals(itemBannerInfo.getLinkUrl()) || url.equals("http://"+itemBannerInfo.getLinkUrl())) {
                view.loadUrl(url);
            }
            return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			//页面加载完成后关闭加载框
			new Handler().postDelayed(new Runnable(){   
				// The wait dialog is dismissed 200 ms after each finished page load.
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
			super.onPageStarted(view, url, favicon);
		}
     
    }

}
