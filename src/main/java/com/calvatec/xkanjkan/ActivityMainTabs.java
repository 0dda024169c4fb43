/*
 * Hosts FragmentMain, FragmentHot and FragmentSelf in a ViewPager under a three-tab bar, whose
 * icons and label colours follow the current page whether it changes by swipe or by tap. On
 * creation it requests version data as type 8. When myglobal.itemUpdate holds a non-empty path, it
 * shows an update popup whose confirm button downloads the APK into the cache. If the download
 * reports success and the archive's package name and signatures match the installed app, the
 * system installer is opened. myhandler receives both the version reply and the download result
 * (type 500), and the path field links updateAPK to that result.
 */
package com.calvatec.xkanjkan;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatec.xkanjkan.fragments.FragmentHot;
import com.calvatec.xkanjkan.fragments.FragmentMain;
import com.calvatec.xkanjkan.fragments.FragmentSelf;
import com.loopj.android.http.RequestParams;
import com.service.AppliService;
import com.star.dlg.TransQuestionDialog;
import com.star.item.ItemUpdate;
import com.umeng.analytics.MobclickAgent;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.Util;
import com.selrivo.view.FixedSpeedScroller;
import com.selrivo.view.MyPopView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class ActivityMainTabs extends FragmentActivity implements View.OnClickListener{
	private ViewPager viewPager;
	private ViewPagerAdapterFr adapter;
	private ArrayList<Fragment> pageViews = new ArrayList<Fragment>();
	private FragmentMain frMain = new FragmentMain();
	private FragmentSelf frSelf = new FragmentSelf();
	private FragmentHot frHot = new FragmentHot();
    public  TransQuestionDialog waitDlg;
	/**
	 * Static, so it is shared by every instance; it stays true for two seconds after the first
	 * back press.
	 */
	public  static boolean isPressedBack = false;

	MyGlobal myglobal;

	String path;
	/**
	 * Blocks a second download while one runs; it is set in updateAPK and cleared when the type
	 * 500 result arrives.
	 */
	private boolean isDownloading = false;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tabs);
		MobclickAgent.setDebugMode(true);
		initView();
		initClick();
        if (waitDlg == null) {
            waitDlg = new TransQuestionDialog(this,  "waiting_box", "正在加载", null);
        }
		// Must be set before any reply reaches myhandler, which dereferences myglobal in the type
		// 8 branch.
		if (myglobal == null)
			myglobal = (MyGlobal) getApplicationContext();
		getNewVersion();
	}
	public void getNewVersion(){
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		con.get(this, 8, params, myhandler);

	}
	ItemUpdate itemUpdate;
	MyPopView morePopWindow;
	Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			int type = b.getInt("type");
			int state = b.getInt("state");
			b.getString("content");
			switch (type) {
				// 检查新版本
				case 8:
					if (state == 1000) {
						itemUpdate = new ItemUpdate();
						// The reply content is ignored; the update data is taken from
						// myglobal.itemUpdate and copied into itemUpdate, which showMan and the
						// confirm click read later.
						if(myglobal.itemUpdate != null){
							itemUpdate = itemUpdate.copyData(myglobal.itemUpdate);
							// An empty path means there is nothing to install, so this case ends
							// in hideFlagS like every other path that shows no popup.
							if(!"".equals(itemUpdate.getPath())){
								showMan();
							}else
								hideFlagS();
						}else
							hideFlagS();
					}else
					hideFlagS();
					break;
				// 安装包下载结果
				case 500:
					// Reset before the state check, so the user can start a new download after a
					// failure.
					isDownloading = false;
					// The installer opens only when state is 1 and the archive passes
					// isOwnPackage; any other combination shows the toast suggesting an app-market
					// update.
					if(1 == state && isOwnPackage(path)){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(path)),
								"application/vnd.android.package-archive");
						ActivityMainTabs.this.startActivity(intent);
					}else
						Toast.makeText(ActivityMainTabs.this, "下载失败 请从应用市场更新", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	/**
	 * Returns true only when the archive parses, its package name equals this app's and it carries
	 * at least one signature. Its signature array must also equal the installed one element by
	 * element, so count and order must match. A NameNotFoundException yields false.
	 */
	private boolean isOwnPackage(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] archiveSigs = archive.signatures;
			Signature[] installedSigs = installed.signatures;
			return archiveSigs != null && archiveSigs.length > 0
					&& Arrays.equals(archiveSigs, installedSigs);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void showMan() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the window to 70% while the popup is up; the dismiss listener sets alpha back to 1.
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		// The popup text joins version and content with "#", so version "2.1" and content "fixes"
		// become "2.1#fixes".
		String  string = itemUpdate.getVersion()+"#"+itemUpdate.getContent();
		morePopWindow = new MyPopView(this, false, R.layout.version_up, null, string);
		morePopWindow.showPopupWindow(findViewById(R.id.lytLogin), "", "",
				Gravity.CENTER);
		morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	private void hideFlagS() {
		// The "already latest" toast appears only while FragmentSelf.hideFlag is set, and clearing
		// the flag limits it to once per setting.
		if(FragmentSelf.hideFlag){
			Toast.makeText(this,"已经是最新版本",Toast.LENGTH_SHORT).show();
			FragmentSelf.hideFlag =false;
		}
	}

	private void initClick(){
		findViewById(R.id.main_item1).setOnClickListener(this);
		findViewById(R.id.main_item2).setOnClickListener(this);
		findViewById(R.id.main_item3).setOnClickListener(this);
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.mainViewPager);
		pageViews.add(frMain);
        pageViews.add(frHot);
		pageViews.add(frSelf);
		adapter = new ViewPagerAdapterFr(getSupportFragmentManager(),pageViews);
		viewPager.setAdapter(adapter);
		// A limit of 3 with only three pages keeps every fragment alive instead of recreating them
		// on swipes.
		viewPager.setOffscreenPageLimit(3);
		// Styles the first tab by hand because the pager starts on page 0 and this listener is
		// attached afterwards.
		notifys(0);
		setViewPagerScrollSpeed();
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 页卡切换后
			@Override
			public void onPageSelected(int position) {
				// Every case forwards the position to notifys, so swiping restyles the tabs
				// exactly as tapping does.
				switch (position) {
					case 0:
						notifys(position);
						break;
					case 1:
						notifys(position);
						break;
					case 2:
						notifys(position);
						break;
				}
			}
			// 滑动中
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			// 滑动状态改变时
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
					case 0:
						// do nothing
						break;
					case 1:
						// 开始滑动
						break;
					case 2:
						// 自动滑向目标页
						break;
				}
			}
		});
	}

	private void notifys(int type) {
		// Resets all three tabs first, so a type outside 0 to 2 leaves every tab unhighlighted.
		restTabBtn();
		getSupportFragmentManager().beginTransaction();
		switch (type) {
			case 0:
				findViewById(R.id.main_im_item1).setBackgroundResource(R.drawable.tab_home_pressed);
				((TextView) findViewById(R.id.main_tv_item1)).setTextColor(getResources().getColor(R.color.app_color_last));
				break;
			case 1:
				findViewById(R.id.main_im_item2).setBackgroundResource(R.drawable.tab_faxian_pressed);
				((TextView) findViewById(R.id.main_tv_item2)).setTextColor(getResources().getColor(R.color.app_color_last));
				break;
			case 2:
				findViewById(R.id.main_im_item3).setBackgroundResource(R.drawable.tab_person_pressed);
				((TextView) findViewById(R.id.main_tv_item3)).setTextColor(getResources().getColor(R.color.app_color_last));
				break;
		}
	}

	private void restTabBtn() {
		findViewById(R.id.main_im_item1).setBackgroundResource(R.drawable.tab_home);
		findViewById(R.id.main_im_item2).setBackgroundResource(R.drawable.tab_faxian);
		findViewById(R.id.main_im_item3).setBackgroundResource(R.drawable.tab_person);
		((TextView) findViewById(R.id.main_tv_item1)).setTextColor(getResources().getColor(R.color.color_tab_title));
		((TextView) findViewById(R.id.main_tv_item2)).setTextColor(getResources().getColor(R.color.color_tab_title));
		((TextView) findViewById(R.id.main_tv_item3)).setTextColor(getResources().getColor(R.color.color_tab_title));

	}
	// 适配器
	public class ViewPagerAdapterFr extends FragmentPagerAdapter {
		ArrayList<Fragment> pageViews = new ArrayList<Fragment>();
		public ViewPagerAdapterFr(FragmentManager fm, ArrayList<Fragment> data) {
			super(fm);
			// Holds the activity's own list rather than a copy, so adding to pageViews changes
			// what getCount reports.
			pageViews = data;
		}

		@Override
		public Fragment getItem(int position) {
			return pageViews.get(position);
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.main_item1:
				notifys(0);
				viewPager.setCurrentItem(0);
				break;

			case R.id.main_item2:
				notifys(1);
				viewPager.setCurrentItem(1);
				break;
			case R.id.main_item3:
                notifys(2);
                viewPager.setCurrentItem(2);
				break;
			// While a download runs, confirming only repeats the toast; in both popup cases the
			// popup is dismissed if it is showing.
			case R.id.clickYes:
				if(isDownloading){
					Toast.makeText(ActivityMainTabs.this,"后台下载中",Toast.LENGTH_SHORT).show();
				}else {
					updateAPK(itemUpdate.getPath());
				}
				if (morePopWindow != null) {
					if (morePopWindow.isShowing()) {
						morePopWindow.dismisss();
					}
				}
				break;
			case R.id.cancle:
				if (morePopWindow != null) {
					if (morePopWindow.isShowing()) {
						morePopWindow.dismisss();
					}
				}
				break;
		}
	}
	private  void updateAPK(String urlPath){
		Toast.makeText(ActivityMainTabs.this,"后台下载中",Toast.LENGTH_SHORT).show();
		// A fresh UUID name such as "<uuid>.apk" under cache_path + "apk/" keeps each download
		// separate. path is set before the download starts because the type 500 branch reads it.
		String	fileName = UUID.randomUUID().toString() + ".apk";
		path = MyGlobal.cache_path + "apk/" + fileName;
		// The apk directory is passed to Util.clearApplicationCache and then recreated with
		// mkdirs, so the target folder exists when the download begins.
		Util.clearApplicationCache(new File(MyGlobal.cache_path + "apk"));
		new File(MyGlobal.cache_path + "apk").mkdirs();
		isDownloading = true;
		MyBaseActivity.fileDownload(urlPath,path,myhandler);
	}
	private void setViewPagerScrollSpeed(){
		try {
			//得到android.support.v4.view.ViewPager类的mScroller字段
			Field mScroller;
			// Replaces ViewPager's private mScroller with a FixedSpeedScroller through reflection.
			// Each of the three exceptions is swallowed, leaving the pager with its own scroller.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			//设置mScroller可访问
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
			//改变viewpager的属性值
			mScroller.set(viewPager,scroller);
		} catch (NoSuchFieldException e) {
		}catch (IllegalArgumentException e) {
		}catch (IllegalAccessException e) {
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bl = false;
		// The first back press sets the flag and posts a reset after 2000 ms. A second press
		// within that window finishes the activity and starts AppliService with
		// MyGlobal.jsonObject as a string plus the user index. The back key returns false here,
		// while other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(isPressedBack){

				finish();
				Intent intent = new Intent(this, AppliService.class);
				Bundle b = new Bundle();
				b.putString("data", MyGlobal.jsonObject.toString());
				b.putString("userIdx", myglobal.user.getUserIdx());
				intent.putExtras(b);
				startService(intent);
			}else{
				Toast.makeText(this, "再按一次返回键退出" + getResources().getString(R.string.app_name)+"！", Toast.LENGTH_SHORT).show();
				isPressedBack = true;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isPressedBack = false;
					}
				}, 2000);
			}
		} else {
			bl = super.onKeyDown(keyCode, event);
		}
		return bl;
	}
}
