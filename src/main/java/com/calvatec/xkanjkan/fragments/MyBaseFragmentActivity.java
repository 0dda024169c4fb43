/*
 * Base activity for fragment screens that ties each instance to the application-wide MyGlobal
 * object, makes sure the cache path and saved user info are loaded, and builds Universal Image
 * Loader display options on first need. onCreate and onResume run the same repeatable checks, so a
 * screen that comes back after global state was cleared reloads whatever is missing. A
 * lock-guarded flag gives threads a shared on/off signal.
 */
package com.calvatec.xkanjkan.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calvatec.xkanjkan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.MyGlobal;
import com.selrivo.util.MyUtil;

public abstract class MyBaseFragmentActivity extends FragmentActivity{
	
	protected MyGlobal myglobal;
	public ProgressDialog prog = null;
	protected Context mContext = null;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions optionsIcon = null; //Icon显示图片设置
	private DisplayImageOptions optionsBanner = null; //Banner显示图片设置
	public DisplayImageOptions optionsPortrait = null; //Portrait显示图片设置
	private DisplayImageOptions optionsFile = null; //File显示图片设置
	
	/**
	 * Read and written only through the synchronized accessors below, so a value set on one thread
	 * is visible to another.
	 */
	private boolean thread_flag = false;
	private final Object lock_thread_flag =  new Object();
	public void setThread_flag(boolean value){
		synchronized (lock_thread_flag) {
			thread_flag = value;
		}
	}
	
	public boolean getThread_flag(){
		synchronized (lock_thread_flag) {
			return thread_flag;
		}
	}
	
	/**
	 * Each option set is built only while still null, so the repeated calls from onCreate and
	 * onResume do nothing after the first. Banner and File decode as RGB_565 to cut bitmap memory,
	 * File skips the memory cache, and Portrait shows the default member drawable while loading,
	 * for an empty URI and on failure.
	 */
	private void initImageOption(){
		if(optionsIcon == null){
			optionsIcon = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();
		}
		
		if(optionsBanner == null){
			optionsBanner = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}
		
		if(optionsPortrait == null){
			optionsPortrait = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_member)
			.showImageForEmptyUri(R.drawable.default_member)
			.showImageOnFail(R.drawable.default_member)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();
		}
		
		if(optionsFile == null){
			optionsFile = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application class to be MyGlobal. A SCR_WIDTH of zero is taken to
		// mean startup setup has not run yet.
		myglobal = (MyGlobal) getApplicationContext();
		mContext = this;
		if(MyGlobal.SCR_WIDTH == 0)
			MyUtil.setCachePath(mContext);
		if (myglobal.user == null || myglobal.user.getUserName() == null) {
			MyUtil.loadUserInfo(mContext);
		}
		initImageOption();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (myglobal == null)
			myglobal = (MyGlobal) getApplicationContext();
		if (myglobal.user == null || myglobal.user.getUserName() == null) {
			MyUtil.loadUserInfo(mContext);
		}
		
		if(MyGlobal.SCR_WIDTH == 0)
			MyUtil.setCachePath(mContext);
		
		initImageOption();
	}
	
	
	
}
