/*
 * Abstract base for support-library fragments that prepares shared state in onCreate. It takes the
 * host activity as context and runs MyUtil setup when MyGlobal.SCR_WIDTH is still 0. It then casts
 * the application to MyGlobal, reloads user info when restoring from saved state, and builds four
 * image-loader option sets. Subclasses use these fields and the logout and binding-check helpers,
 * which read myglobal and mContext and so need onCreate to have run first.
 */
package com.calvatec.xkanjkan.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.calvatec.xkanjkan.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.UserItem;
import com.selrivo.util.MyUtil;

public abstract class MyBaseFragment extends Fragment {
	public static final long serialVersionUID = 0L;

	public Context mContext; // 上下文

	public MyGlobal myglobal;

	/**
	 * 图片加载机制
	 */
	public DisplayImageOptions optionsNone1 = null;
	
	public DisplayImageOptions optionsPortraitHot = null;
	public DisplayImageOptions optionsPortrait = null;
	public DisplayImageOptions optionsPortraitBanner = null;

	/**
	 * Reads and writes of thread_flag both synchronize on lock_thread_flag, so a value set on one
	 * thread is seen by the getter on another.
	 */
	private boolean thread_flag = false;
	private final Object lock_thread_flag = new Object();

	public void setThread_flag(boolean bool) {
		synchronized (lock_thread_flag) {
			thread_flag = bool;
		}
	}

	public boolean getThread_flag() {
		synchronized (lock_thread_flag) {
			return thread_flag;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		
		super.onCreate(savedInstanceState);
		mContext = this.getActivity();
		// A width of 0 means the cache path and units have not been set up in this process yet, so
		// they are set here before anything uses them.
		if (MyGlobal.SCR_WIDTH == 0) {
			MyUtil.setCachePath(mContext);
			MyUtil.setupUnits(mContext);
		}
		// The cast throws ClassCastException unless the manifest's application class is MyGlobal.
		myglobal = (MyGlobal) mContext.getApplicationContext();		
		// A non-null bundle means the fragment is being recreated, when global user data may be
		// empty.
		if (savedInstanceState != null ) {
			recoverVariables();
		}
		initImageOption();
	
	}
	
	// 初始化图片加载选项
	private void initImageOption() {
		// Each builder runs only while its field is null, so existing options are kept rather than
		// rebuilt.
		if (optionsNone1==null) {
			optionsNone1 = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
		}
		
		// Unlike optionsNone1, each remaining set shows one drawable for loading, empty URI and
		// failure.
		if (this.optionsPortraitHot==null) {
			optionsPortraitHot = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.error_img_1)
				.showImageForEmptyUri(R.drawable.error_img_1)
				.showImageOnFail(R.drawable.error_img_1)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
		}
		if (this.optionsPortrait == null) {
			optionsPortrait = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.error_img_2)
				.showImageForEmptyUri(R.drawable.error_img_2)
				.showImageOnFail(R.drawable.error_img_2)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
		}
		if (this.optionsPortraitBanner == null) {
			optionsPortraitBanner = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.error_img_3)
				.showImageForEmptyUri(R.drawable.error_img_3)
				.showImageOnFail(R.drawable.error_img_3)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
		}
	}
	
	
	private void recoverVariables() { 
		if (MyGlobal.SCR_WIDTH == 0) {
			MyUtil.setCachePath(mContext);
			MyUtil.setupUnits(mContext);
		}
		// User info is reloaded when either the user object or its name is null.
		if (myglobal.user == null || myglobal.user.getUserName() == null ) {
			MyUtil.loadUserInfo(mContext);
		}
	} 

	@Override
	public void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
    } 
	
	/**
	 * 系统自动操作
	 * 在被其它地方登录时，执行的操作
	 */ 
	public void autoLogOut() {
		// Unlike loginOut, this saves the stored values instead of removing them; both clear the
		// login kind to "".
		myglobal.user.recycle();
		myglobal.user.saveAllValueHistory();
		UserItem.saveHistory("pref_key_login_kind", "");
		Toast.makeText(mContext, "您的账号被别的用户用", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 手动登出
	 * @param kind 登出的原因
	 */
	public void loginOut(String kind) {
		// Any exception, such as a null user, is only logged, and the toast is then skipped.
		try {
			myglobal.user.recycle();
			myglobal.user.removeAllValuesHistory();
			myglobal.user.setUserPhoto("");
			
			
			UserItem.saveHistory("pref_key_login_kind", "");
			
			Toast.makeText(mContext, kind, Toast.LENGTH_SHORT).show(); 
		}catch (Exception e) {
			Log.e("Login out Error", "Error");
		}
	}

	// 判断是否有绑定手机号

	public void isBingDing(Handler mHandler) {
		// Only an exactly empty id stops the request here; a null id does not equal "" and goes on
		// to the request.
		if ("".equals(myglobal.user.getSessionId())
				|| "".equals(myglobal.user.getInstallId())) {
			MyGlobal.ISBINGDING = false;
			return;
		}
		RequestParams rp = new RequestParams();
		MyHttpConnection con = new MyHttpConnection();
		rp.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
		rp.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());// installid

		// ISBINGDING is only set on the empty-id path; after this call, any result handling
		// belongs to mHandler.
		con.get(mContext, 61, rp, mHandler);
	}
	
	public ProgressDialog progDialog = null;  

}
