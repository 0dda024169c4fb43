/*
 * Drives a doctor's home screen: it shows the portrait, name, doctor kind and a banner image whose
 * OSS paths derive from the doctor id, and routes taps to other screens or to logout. Changing the
 * banner is a chain of steps: the photo dialog calls back into onClick, the camera or gallery
 * result is copied into a timestamped cache file, the cropper edits it, and the cropped image is
 * uploaded and shown. A registered receiver logs out when another user signs in, and two back
 * presses within two seconds end the process.
 */
package com.calvatec.shequ;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.calvatec.xkanjkan.ActivityMainTabs;
import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.RDActivityMain;
import com.calvatec.xkanjkan.UIBaseActivity;
import com.star.dlg.MyBaseDialog;
import com.selrivo.MyGlobal;
import com.selrivo.UserItem;
import com.selrivo.util.Util;

import java.io.File;
import java.io.InputStream;

import com.selrivo.crop.CropImage;
import com.selrivo.crop.ImageUtil;
import com.selrivo.view.InternalStorageContentProvider;

public class DoctorMain extends MyBaseActivity {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the camera, gallery
	 * and crop results apart by them, so they must stay distinct.
	 */
	public static final int REQUEST_CODE_GALLERY = 33;
	public static final int REQUEST_CODE_TAKE_PICTURE = 34;
	public static final int REQUEST_CODE_CROP_IMAGE = 35;

	public static final String TEMP_FILE_NAME = "bg_image";
	public static final String TEMP_FILE_EXT = ".jpg";
	public static final String TAG = "DoctorMain";

	/**
	 * Camera output target, chosen once by createNewSrcFile; every capture reuses the same fixed
	 * file name, overwriting the previous one.
	 */
	private File mSrcFile = null;
	/**
	 * Timestamped cache copy of the picked or captured image, replaced for each result; it is the
	 * path the cropper writes to.
	 */
	private File mDestFile = null;

	/**
	 * Set by the first back press and cleared 2000 ms later; a second press while it is set exits.
	 */
	boolean isPressedBack = false;

	String doctorIdx = "";
	String doctorName = "";

	private ImageView ivBG_Tupian;
	/**
	 * Created in show_PhotoBox; onClick dismisses it for the camera and gallery buttons, so those
	 * clicks need the dialog to have been shown first.
	 */
	private MyBaseDialog dlgBox = null;

	MyBroadcastReceiver closeReceiver;

	@SuppressLint("HandlerLeak")
	public Handler myhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");

			// The thread flag is cleared for every message, whatever its type.
			setThread_flag(false);

			switch (type) {

			case -1:
				// 分享结果提示
				if (state == 1) {
					// Only state 1 produces a toast, using content as the name of the share
					// destination.
					Toast.makeText(mContext, "分享到" + content + " 成功",
							Toast.LENGTH_LONG).show();
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 隐藏掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The no-title request above must come before setContentView, because window features
		// cannot be requested once content has been added.
		setContentView(R.layout.doctor_main);

		doctorIdx = myglobal.doctor.getDoctorIdx();
		// Falls back to the phone number when the user name is an empty string.
		doctorName = (myglobal.doctor.getUserName().equals("")) ? myglobal.doctor
				.getUserPhone() : myglobal.doctor.getUserName();

		// Picks the camera output file before any capture can be requested.
		createNewSrcFile();

		/**
		 * 调用OSS接口
		 * */
		sampleBucket = new OSSBucket("userbucket");
		sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
		sampleBucket.setBucketACL(AccessControlList.PRIVATE);

		initHeader();
		initEventHandler();
		initView();

		/**
		 * 自定义广播接收者
		 * */
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.otheruser_logined");
		
		closeReceiver = new MyBroadcastReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or
		// unregistering throws.
		registerReceiver(closeReceiver, myIntentFilter);
		
		setBackground();
	}

	/**
	 * 加载背景图
	 * */
	private void setBackground() {
		try {
			// Ids are grouped by thousands with integer division: id 2345 gives group 2 and the
			// path group2/doctor2345/background.png under the photo prefix. A non-numeric id
			// throws, the exception is swallowed, and the banner is left unchanged.
			int myID = Integer.valueOf(myglobal.doctor.getDoctorIdx());
			int myGroupID = myID / 1000;
			String aliyunPath = ALIYUN_MYPHOTO_PREFIX + "group"
					+ String.valueOf(myGroupID) + "/doctor" + myID
					+ "/background.png";
			// The timestamp query makes every URL unique, so an image cache keyed by URL cannot
			// hand back an older banner.
			String rndTime = "?ts=" + System.currentTimeMillis();
			imageLoader.displayImage(aliyunPath + rndTime, ivBG_Tupian,
					optionsBanner);
		} catch (Exception e) {
		}
	}

	private void initHeader() {
		findViewById(R.id.tvGuanZhu).setVisibility(View.GONE);

		findViewById(R.id.btnBack).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		// Only the share icon shows in the header; btnOption stays invisible but still gets its
		// click listener in initEventHandler.
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		findViewById(R.id.tvOption).setVisibility(View.GONE);

		findViewById(R.id.ivOption).setBackgroundResource(R.drawable.icon_share);

		ivBG_Tupian = (ImageView) findViewById(R.id.ivBG_Tupian);
	}

	private void initEventHandler() {
		findViewById(R.id.btnOption).setOnClickListener(this);
		findViewById(R.id.lytIntro).setOnClickListener(this);
		findViewById(R.id.lytNews).setOnClickListener(this);
		findViewById(R.id.lytForum).setOnClickListener(this);
		findViewById(R.id.lytLetter).setOnClickListener(this);
		findViewById(R.id.lytPatient).setOnClickListener(this);
		findViewById(R.id.lytLogout).setOnClickListener(this);

		findViewById(R.id.lytQR).setOnClickListener(this);

		findViewById(R.id.loMyTupian).setOnClickListener(this);
	}

	private void initView() {

		try {
			ImageView ivPhoto = (ImageView) findViewById(R.id.ivMyTouxiang);
			TextView tvName = (TextView) findViewById(R.id.tvMyName);

			// Uses the same thousand-based grouping as the banner, and the portrait URL ends with
			// the shared doctor timestamp string. Any exception, such as a non-numeric id, skips
			// every later step, so the name and signature stay unset too.
			int ID = Integer.valueOf(doctorIdx);
			int GroupID = ID / 1000;

			String url = ALIYUN_MYPHOTO_PREFIX + "group"
					+ String.valueOf(GroupID) + "/doctor" + doctorIdx
					+ "/photo.png";
			url += myglobal.timeDoctorString;

			imageLoader.displayImage(url, ivPhoto, optionsPortrait);

			tvName.setText(doctorName);

			findViewById(R.id.li_Signature_frame).setVisibility(View.VISIBLE);

			TextView tvMySignature = (TextView) findViewById(R.id.tvMySignature);
			tvMySignature.setText(myglobal.doctor.getDoctorKind());
		} catch (Exception e) {
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {

		Intent intent;

		switch (v.getId()) {

		// Camera and gallery buttons come from the dialog shown by show_PhotoBox; each closes the
		// dialog before launching its picker.
		case R.id.lobtn_Camera:
			dlgBox.dismiss();
			takePicture();
			break;

		case R.id.lobtn_Image:
			dlgBox.dismiss();
			openGallery();
			break;

		case R.id.btnOption:
			shareToThird();
			break;

		case R.id.loMyTupian:
			show_PhotoBox("选择", "", "");
			break;

		case R.id.lytQR: // 二维码
			intent = new Intent(this, SQActivityQRCode.class);
			intent.putExtra("doctorIdx", doctorIdx);
			intent.putExtra("doctorName", doctorName);
			startActivity(intent);
			break;

		case R.id.lytIntro: // 医生介绍
			intent = new Intent(this, SQActivityWebBrowser.class);
			intent.putExtra("openType", "DOCTOR_INTRO");
			intent.putExtra("doctorIdx", doctorIdx);
			startActivity(intent);
			break;

		// Letters and news open the same list screen and differ only in openType: empty for
		// letters, NEWS for news.
		case R.id.lytLetter:
			intent = new Intent(this, SQActivityPaperList.class);
			intent.putExtra("openType", "");
			intent.putExtra("userFlag", "DOCTOR");
			intent.putExtra("doctorIdx", doctorIdx);
			startActivity(intent);
			break;

		case R.id.lytNews:
			intent = new Intent(this, SQActivityPaperList.class);
			intent.putExtra("openType", "NEWS");
			intent.putExtra("userFlag", "DOCTOR");
			intent.putExtra("doctorIdx", doctorIdx);
			startActivity(intent);
			break;

		case R.id.lytLogout: // 退出登录
			initGeRenData();
			break;

		case R.id.lytForum:
			intent = new Intent(this, RDActivityMain.class);
			intent.putExtra("doctorIdx", doctorIdx);
			intent.putExtra("userFlag", "1");
			startActivity(intent);
			break;

		}
	}

	public void createNewSrcFile() {

		// The body runs only once per activity. External storage is used when it is mounted,
		// otherwise the app's private files directory; takePicture repeats the mounted check to
		// choose its URI.
		if (mSrcFile == null) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mSrcFile = new File(Environment.getExternalStorageDirectory(),
						"yisheng_temp" + TEMP_FILE_EXT);
			} else {
				mSrcFile = new File(getFilesDir(), "yisheng_temp"
						+ TEMP_FILE_EXT);
			}

		}
	}

	public void createNewDstFile(String filePath) {

		// Joins cache_path + temp with the given name, giving the same path that callers copy into
		// as cache_path + temp/ + name.
		mDestFile = new File(MyGlobal.cache_path + "temp", filePath);
	}

	// srcPath : 原照片, destPath : 裁剪后的照片
	private void startCropImage(String srcPath, String destPath) {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", srcPath);
		intent.putExtra("dest-path", destPath);
		intent.putExtra("scale", true);
		// 裁剪宽高比为 5:3
		intent.putExtra("aspectX", MyGlobal.SCR_WIDTH);
		// aspectY is 3/5 of aspectX using integer division: a width of 1080 gives 648, and a width
		// of 720 gives 432.
		intent.putExtra("aspectY", MyGlobal.SCR_WIDTH * 3 / 5);
		intent.putExtra("originalEnabled", true);

		// The crop result returns under REQUEST_CODE_CROP_IMAGE, with the cropped file path in the
		// image-path extra.
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri mImageCaptureUri = null;
		String state = Environment.getExternalStorageState();
		try {

			// Uses a file URI into external storage when it is mounted; otherwise the camera gets
			// the content provider's URI.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mSrcFile);
			} else {

				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "cannot take picture", e);
		}
	}

	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");// 将Intent类型指定为图像
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			try {

				// The gallery image is copied to a timestamped cache file, which the cropper then
				// uses as both its source and its destination.
				InputStream inputStream = getContentResolver().openInputStream(
						data.getData());
				String newFile = String.valueOf(System.currentTimeMillis())
						+ ".png";
				createNewDstFile(newFile);
				ImageUtil.copyToFile(inputStream,
						MyGlobal.cache_path + "temp/" + newFile);
				startCropImage(mDestFile.getPath(), mDestFile.getPath());
			} catch (Exception e) {
				Log.e(TAG, "Error while creating temp file", e);
			}

			break;

		case REQUEST_CODE_TAKE_PICTURE:

			try {
				String newFile = String.valueOf(System.currentTimeMillis())
						+ ".png";
				createNewDstFile(newFile);
				// For the camera, the capture is also copied to the timestamped file, but the
				// cropper reads the original capture and writes over the copy's path.
				Util.copy(mSrcFile.getPath(), MyGlobal.cache_path + "temp/"
						+ newFile);
				startCropImage(mSrcFile.getPath(), mDestFile.getPath());
			} catch (Exception e) {
				Log.e(TAG, "Error while creating temp file", e);
			}
			break;

		case REQUEST_CODE_CROP_IMAGE:

			// The cropper returns the cropped file path in image-path; without it, nothing is
			// uploaded or shown.
			String path = data.getStringExtra("image-path");
			if (path == null) {

				return;
			}

			try {
				int myID = Integer.valueOf(doctorIdx);
				int myGroupID = myID / 1000;
				// The upload key is the relative path, such as group2/doctor2345/background.png
				// for id 2345, while setBackground reads it back under the photo prefix.
				String aliyunPath = "group" + String.valueOf(myGroupID)
						+ "/doctor" + doctorIdx + "/background.png";

				// After the upload call, the local cropped file is displayed directly in the
				// banner view.
				doUploadFile(path, aliyunPath, "image/png", "MY_PHOTO");

				// 显示裁剪后的照片
				((UIBaseActivity) mContext).imageLoader.displayImage(
						Uri.fromFile(new File(path)).toString(),
						ivBG_Tupian, optionsBanner);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void initGeRenData() {

		// 资料要回收
		myglobal.doctor.recycle();
		// Both the doctor and user profiles are recycled and saved, and both login preference keys
		// are blanked before returning to the main tabs with tab index 2000 stored.
		myglobal.doctor.saveAllValueHistory();
		myglobal.user.recycle();
		myglobal.user.saveAllValueHistory();
		UserItem.saveHistory("pref_key_login_kind", "");
		UserItem.saveHistory("pref_key_login_doctor_user", "");

		// 回到主页面
		Intent intent = new Intent(this, ActivityMainTabs.class);
		myglobal.saveHistory("main_tab_index", "2000");
		startActivity(intent);
		finish();
	}

	// 生成分享用的头像地址和链接，目前未调用分享
	private void shareToThird() {
		int myID = Integer.valueOf(doctorIdx);
		int myGroupID = myID / 1000;
		String aliyunPath = ALIYUN_MYPHOTO_PREFIX + "group"
				+ String.valueOf(myGroupID) + "/doctor" + myID + "/photo.png";
		String shareUrl = "http://www.share-host.example:8008/app/clientAPI/getDoctorIntro?doctorIdx="
				+ doctorIdx + "&type=4";
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	/**
	 * *按键 区
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the back key's ACTION_DOWN counts as a back press and returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second back press while the flag is set finishes the activity and kills the
			// process 100 ms later.
			if (isPressedBack) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						/* 结束你的app */
						int pid = android.os.Process.myPid();
						android.os.Process.killProcess(pid);
					}
				}, 100);
				finish();
			} else {
				Toast.makeText(DoctorMain.this, "再按一次返回键退出想看就看！",
						Toast.LENGTH_SHORT).show();
				// The first press only warns and arms the flag; the delayed task disarms it after
				// 2000 ms, so presses further apart never exit.
				isPressedBack = true;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// 如果在2000毫秒内点击了2次，会关闭当前的Activity
						isPressedBack = false;
					}
				}, 2000);

			}

		} else {
			// Other keys, and back key-up events, go to the default handling.
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * An inner class, so it can call the activity's logout helpers and finish it.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (null != intent) {
				String action = intent.getAction();
				
				// On this action, it logs out both the user and the doctor session, stores main
				// tab index 4, returns to the main tabs and closes this screen.
				if (null != action && action.equals("com.yisheng.otheruser_logined")) {
					autoLogOut();
					autoDoctorLogOut();
					
					Intent intent1 = new Intent(DoctorMain.this, ActivityMainTabs.class);
					myglobal.saveHistory("main_tab_index", "4");
					
					startActivity(intent1);
					
					finish();
				}
			}
		}
	}
	
	/**初始化Dialog*/
	private void show_PhotoBox(String title, String content, String etNote) {
		// Passes this activity as the dialog's handler arguments, so its camera and gallery
		// buttons arrive in onClick here; etNote becomes the dialog's editData.
		dlgBox = new MyBaseDialog(DoctorMain.this, R.style.Theme_Transparent,
				"dlgPhotoBox", title, content, DoctorMain.this,
				DoctorMain.this);
		dlgBox.editData = etNote;
		dlgBox.show();
	}
}
