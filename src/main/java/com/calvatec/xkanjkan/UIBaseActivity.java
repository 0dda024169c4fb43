package com.calvatec.xkanjkan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Root activity: holds the image loader and the display options that adapters and views read
 * through their context.
 */
public class UIBaseActivity extends Activity {

	public ImageLoader imageLoader = ImageLoader.getInstance();

	public DisplayImageOptions optionsPortrait = null;	// 头像
	public DisplayImageOptions optionsUserImg = null;	// 用户头像
	public DisplayImageOptions optionsRound1 = null;	// 圆角头像
	public DisplayImageOptions optionsNone1 = null;		// 无默认图
	public DisplayImageOptions optionsNone2 = null;		// 无默认图 (RGB_565)
	public DisplayImageOptions optionsBanner = null;	// Banner

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageOption();
	}

	/** The sets differ from one another by a setting or two, so each later one starts from an earlier one. */
	private void initImageOption() {
		optionsPortrait = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_member)
			.showImageForEmptyUri(R.drawable.default_member)
			.showImageOnFail(R.drawable.default_member)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();
		optionsUserImg = new DisplayImageOptions.Builder().cloneFrom(optionsPortrait)
			.cacheInMemory(false)
			.cacheOnDisc(false)
			.build();
		optionsRound1 = new DisplayImageOptions.Builder().cloneFrom(optionsPortrait)
			.displayer(new RoundedBitmapDisplayer(1000))
			.build();
		optionsNone1 = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.build();
		optionsNone2 = new DisplayImageOptions.Builder().cloneFrom(optionsNone1)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		optionsBanner = new DisplayImageOptions.Builder().cloneFrom(optionsNone2)
			.showImageOnLoading(R.drawable.error_img_3)
			.showImageForEmptyUri(R.drawable.error_img_3)
			.showImageOnFail(R.drawable.error_img_3)
			.build();
	}
}
