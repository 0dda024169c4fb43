/*
 * Collects skin photos from the camera or gallery into a grid, then uploads them and opens the
 * result screen with their remote paths. Each picked photo comes back through onActivityResult, is
 * copied into the cache temp folder under a random UUID name and is appended by addFile, which
 * also refreshes the grid, hides the empty placeholder and scrolls down. goNext starts one upload
 * per photo; each completion arrives at mHandler as type 1111, state 1, and tizhiPicUpload counts
 * them until all have reported. The field flag tells onResume whether a picker just returned; when
 * it is false the list is cleared. A broadcast with the home-page-finish action closes this
 * screen, and the screen sends that broadcast itself when going home or to login.
 */
package com.calvatec.xkanjkan;

import android.app.Activity;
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
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.star.adapter.AdpFiles;
import com.star.item.FileInfo;
import com.selrivo.MyGlobal;
import com.selrivo.crop.CropImage;
import com.selrivo.crop.ImageUtil;
import com.selrivo.util.Util;
import com.selrivo.view.InternalStorageContentProvider;
import com.selrivo.view.MyPopView;
import org.selrivo.widget.ExpandableHeightGridView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

public class ActivityCePifuLast extends MyBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
	 * unregistering a receiver that was never registered throws.
	 */
	private MyBroadcastReceiver cloaseReceiver;// 关闭页面的广播
	
	/**
	 * Takes the "hideLastButton" intent extra, falling back to "NO" when the extra is absent.
	 */
	private String hideLastButton = "NO";
	
	MyPopView morePopWindow;
	private RelativeLayout hideLayout;
	/**
	 * Static, so it outlives this instance; holds a file URI for a local photo or a bucket URL for
	 * a remote one, set just before the show_img popup opens.
	 */
	public static String imgItem = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cepifu_last);

		 if (getIntent() != null) {
	         // getStringExtra is called twice: once to test for null, once to take the value.
	         hideLastButton = getIntent().getStringExtra("hideLastButton") == null? "NO":getIntent().getStringExtra("hideLastButton");
		 }
		
		// 注册关闭页面的广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.goto.home.page.finish");
		cloaseReceiver = new MyBroadcastReceiver();
		registerReceiver(cloaseReceiver, myIntentFilter);
		
		// Order matters: setTitleBar sets hideLayout, and initMyView creates adpFiles and gvFiles,
		// which the lines below and addFile use.
		setTitleBar();
		initHandler();
		initMyView();

		// The camera always writes to this one fixed path, so later photos overwrite it; each is
		// copied out under a new name in onActivityResult.
		createNewSrcFile();

		// The list is new and empty here, so this only syncs the adapter and grid height with the
		// empty state.
		arrFileInfos.clear();
		adpFiles.notifyDataSetChanged();
		setGridViewHeightBasedOnChildren(gvFiles);

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(cloaseReceiver);
		super.onDestroy();
	}

	/**
	 * Set true by every picker result in onActivityResult and false once all uploads finish;
	 * onResume clears the photos only while it is false.
	 */
	private boolean flag = false;
	/*
	 * 页面重新可见且不是从选取图片返回时，清空已选图片
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(!flag && arrFileInfos != null && arrFileInfos.size() > 0){
			arrFileInfos.clear();
			gvFiles.setAdapter(adpFiles);
			adpFiles.notifyDataSetChanged();
			// Always true right after clear(), so the grid is hidden and the placeholder shown.
			if(arrFileInfos.size() == 0){
				gvFiles.setVisibility(View.GONE);
				hideLayout.setVisibility(View.VISIBLE);
			}
		}
		
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 设置标题栏
	 */
	private void setTitleBar() {

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("上传皮肤图片");
		tvTitle.setVisibility(View.VISIBLE);

		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		findViewById(R.id.ivOption).setBackgroundResource(
				R.drawable.goto_home);
		
		hideLayout = (RelativeLayout) findViewById(R.id.hideLayouts);
	}

	/**
	 * 所有按钮等注册事件
	 */
	private void initHandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOKKSW).setOnClickListener(this);
		findViewById(R.id.tvCamera).setOnClickListener(this);

		findViewById(R.id.btnOption).setOnClickListener(this);
	}

	private AdpFiles adpFiles;
	private ExpandableHeightGridView gvFiles;

	private void initMyView() {
		gvFiles = (ExpandableHeightGridView) findViewById(R.id.gvFiles);
		adpFiles = new AdpFiles(ActivityCePifuLast.this, arrFileInfos);
		gvFiles.setAdapter(adpFiles);
		gvFiles.setOnItemClickListener(this);
	}

	/**
	 * mSrcFile is the camera's output target; mDestFile is the cache copy named by the latest
	 * createNewDstFile call.
	 */
	private File mSrcFile = null, mDestFile = null;

	private void createNewSrcFile() {
		// Created only once per instance; with storage mounted it lives in external storage,
		// otherwise in the app's private files folder.
		if (mSrcFile == null) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mSrcFile = new File(Environment.getExternalStorageDirectory(),
						YISHENG_TEMP);
			} else {
				mSrcFile = new File(getFilesDir(), YISHENG_TEMP);
			}
		}
	}

	private void createNewDstFile(String filePath) {
		// Only builds the File object; the file itself is written by the copy calls in
		// onActivityResult.
		mDestFile = new File(MyGlobal.cache_path + "temp", filePath);
	}

	private void getPhotoFromCameraOrAlbum() {
		// 打开PopupWindow
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the window while the chooser popup is open; the dismiss listener restores alpha 1.
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		morePopWindow = new MyPopView(ActivityCePifuLast.this, false,
				R.layout.down_pop, null, null);
		morePopWindow.showPopupWindow(findViewById(R.id.btnOKKSW), "", "",
				Gravity.BOTTOM);
		morePopWindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				});

	}

	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri;
		      String state = Environment.getExternalStorageState();
		      if (Environment.MEDIA_MOUNTED.equals(state)) {
		          // Mounted storage lets the camera write straight to mSrcFile; otherwise the
		          // content provider URI is given as the output target.
		          mImageCaptureUri = Uri.fromFile(mSrcFile);
		      }else {
		          mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
		      }
		      intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		      intent.putExtra("return-data", true);
		      // If no camera app can handle the intent, the exception is swallowed and nothing
		      // happens.
		      startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException ex) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lobtn_Camera:
			takePicture();
			break;
		case R.id.lobtn_Image:
			openGallery();
			break;
		case R.id.tvCamera:
			getPhotoFromCameraOrAlbum();
			break;
		case R.id.btnOKKSW:
			// A user with a non-empty name may upload; anyone else is sent to login, and this
			// screen and any listening screens are closed by the broadcast.
			if (myglobal.user != null && !"".equals(myglobal.user.getUserName())) {
				goNext();
			} else {
				Intent intent = new Intent(ActivityCePifuLast.this,
						ActivityDenglu.class);
				startActivity(intent);
				// Stores "1000" under main_tab_index before the broadcast closes screens.
				myglobal.saveHistory("main_tab_index", "1000");
				Intent intent1 = new Intent("com.yisheng.goto.home.page.finish");
				mContext.sendBroadcast(intent1);
				finish();
			}
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOption:
			myglobal.saveHistory("main_tab_index", "1000");
			Intent intent = new Intent("com.yisheng.goto.home.page.finish");
			mContext.sendBroadcast(intent);
			finish();
			break;
		case R.id.pictLayout:
			openGallery();
			break;
		case R.id.camrLayout:
			takePicture();
			break;
		case R.id.no_load_Layout:
			// The no-load button lives in the popup opened by goNext, so morePopWindow is set
			// whenever this case fires.
			if(morePopWindow.isShowing()){
				morePopWindow.dismisss();
			}
			Intent intents = new Intent(ActivityCePifuLast.this,ActivityCePifuResult.class);
			// An empty "Images" extra tells the result screen no photos were sent.
			intents.putExtra("Images", "");
			startActivity(intents);
			break;
		case R.id.deleteImage:
			if(morePopWindow != null){
				morePopWindow.dismisss();
			}
			
			// indexs is the grid position saved in onItemClick when the preview popup opened.
			arrFileInfos.remove(indexs);
			gvFiles.setAdapter(adpFiles);
			adpFiles.notifyDataSetChanged();
			if(arrFileInfos.size() == 0){
				gvFiles.setVisibility(View.GONE);
				hideLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	private void goNext() {
		// With no photos, a popup offering to continue without images is shown instead of
		// uploading.
		if(arrFileInfos == null || arrFileInfos.size() == 0){
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.7f;
			getWindow().setAttributes(lp);
			morePopWindow = new MyPopView(ActivityCePifuLast.this, false,
					R.layout.down_pop_noload, mHandler, null);
			morePopWindow.showPopupWindow(findViewById(R.id.btnOKKSW), "", "",
							Gravity.BOTTOM);
			morePopWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							WindowManager.LayoutParams lp = getWindow().getAttributes();
							lp.alpha = 1f;
							getWindow().setAttributes(lp);
						}
					});
			return;
		}
		if (waitDlgUpload != null)
			waitDlgUpload.show();
		// Both are reset so a second press of the button starts a fresh count and path list.
		picUrlArr = "";
		uploadedPicCount = 0;
		for (int i = 0; i < arrFileInfos.size(); i++) {
			String filePath = arrFileInfos.get(i).getFilePath();
			try {
				String aliyunPath = myglobal.user.getUserIdx() + "/"
						+ UUID.randomUUID().toString() + ".png";
				// Commas go between entries only: three photos give "p1,p2,p3", and one photo
				// gives "p1".
				if(i < arrFileInfos.size()-1){
					picUrlArr += aliyunPath+",";
				}else{
					picUrlArr += aliyunPath;
				}
				
				// Uploads run asynchronously; each one reports back through mHandler, which drives
				// tizhiPicUpload.
				doUploadFile(SKINTEST_BUCKET, aliyunPath, filePath,
						"TIZHI_PIC", mHandler);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void tizhiPicUpload() {
		// Counts finished uploads; with 3 photos the third call (count 3 >= 3) closes the dialog
		// and opens the result screen.
		uploadedPicCount += 1;
		if (uploadedPicCount >= arrFileInfos.size()) {
			if (waitDlgUpload != null)
				waitDlgUpload.dismiss();
			
			Intent intent = new Intent(ActivityCePifuLast.this,
					ActivityCePifuResult.class);
			intent.putExtra("Images", picUrlArr);
			startActivity(intent);
			// Cleared so the next onResume after returning from the result screen empties the
			// grid.
			flag = false;
		}
	}
	
	private int indexs = 0;

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
		// A position equal to the list size is treated as the trailing add cell: with 2 photos,
		// positions 0 and 1 preview and 2 opens the chooser.
		if (pos == arrFileInfos.size()) {
			getPhotoFromCameraOrAlbum();
		}else{
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.2f;
			getWindow().setAttributes(lp);
			indexs = pos;
			// A path that exists on disk is shown as a file URI; any other path is taken as
			// relative to TREAT_BUCKET_IMG.
			if(new File(arrFileInfos.get(pos).getFilePath()).exists()){
				imgItem = Uri.fromFile(new File(arrFileInfos.get(pos).getFilePath())).toString();
			}

			else{
				imgItem = TREAT_BUCKET_IMG + arrFileInfos.get(pos).getFilePath();
			}
			morePopWindow = new MyPopView(ActivityCePifuLast.this, false,
					R.layout.show_img, mHandler,"show");
			morePopWindow.showPopupWindow(findViewById(R.id.btnOKKSW), "", "",
							Gravity.CENTER);
			morePopWindow
					.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							WindowManager.LayoutParams lp = getWindow()
									.getAttributes();
							lp.alpha = 1f;
							getWindow().setAttributes(lp);
						}
					});
		}

	}

	/**
	 * Resetting the adapter and recomputing height are needed because the grid expands to its full
	 * content height inside the scroll view.
	 */
	private void addFile(String srcPath, String fileType) {
		FileInfo fileInfo = new FileInfo();
		fileInfo.filePath = srcPath;
		fileInfo.fileType = fileType;
		arrFileInfos.add(fileInfo);
		gvFiles.setAdapter(adpFiles);
		adpFiles.notifyDataSetChanged();
		setGridViewHeightBasedOnChildren(gvFiles);
		scrollToBottom();
		if(arrFileInfos.size() != 0){
			if(hideLayout.getVisibility() == View.VISIBLE){
				hideLayout.setVisibility(View.GONE);
			}
			gvFiles.setVisibility(View.VISIBLE);
		}
	}
	
	private void scrollToBottom() {
		final ScrollView scrollView = (ScrollView) findViewById(R.id.lytScroll);
		// The 200 ms delay lets the taller grid be laid out before scrolling to the bottom.
		scrollView.postDelayed(new Runnable() {
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 200);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int type, state;
			type = msg.getData().getInt("type");
			state = msg.getData().getInt("state");

			// The wait dialog is closed on every message, whatever its type, after a 200 ms delay.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (waitDlg != null)
						waitDlg.dismiss();
				}
			}, 200);

			switch (type) {
			// Type 1111 with state 1 marks one finished photo upload; any other state is ignored
			// and is not counted.
			case 1111:
				// 单张图片上传完成
				if (1 == state) {
					tizhiPicUpload();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Request codes that onActivityResult uses to tell the gallery, camera and crop results apart.
	 */
	private static final int REQUEST_CODE_GALLERY = 0x1;
	private static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	private static final int REQUEST_CODE_CROP_IMAGE = 0x3;

	public static final String YISHENG_TEMP = "yisheng_temp.jpg";

	/**
	 * Shared by the adapter, so it must be changed only together with a notifyDataSetChanged call.
	 */
	private ArrayList<FileInfo> arrFileInfos = new ArrayList<FileInfo>();
	
	int imageFileCount = 0;
	private String picUrlArr = "";
	private int uploadedPicCount = 0;

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				if (intent.getAction().equals(
						"com.yisheng.goto.home.page.finish")) {
					finish();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Closes the chooser popup that started the picker, if one is showing.
		if(morePopWindow != null){
			morePopWindow.dismisss();
		}
		
		if (requestCode == REQUEST_CODE_GALLERY) {
			// Set even when the user cancels, so the following onResume keeps the current photos.
			flag = true;
			if (resultCode == Activity.RESULT_OK) {
				InputStream in;
				try {
					in = getContentResolver().openInputStream(data.getData());
					// A random UUID name keeps each gallery copy from overwriting an earlier one
					// in cache temp.
					String fileName = UUID.randomUUID().toString() + ".png";
					createNewDstFile(fileName);
					// The target path built here is the same one createNewDstFile put in
					// mDestFile, so addFile records the copied file.
					ImageUtil.copyToFile(in, MyGlobal.cache_path
							+ "temp/" + fileName);
					addFile(mDestFile.getPath(), "image");
				} catch (Exception e) {

				}
			}
		} else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
			flag = true;
			if (resultCode == Activity.RESULT_OK) {
				try {
					String fileName = UUID.randomUUID().toString() + ".png";
					createNewDstFile(fileName);
					Util.copy(mSrcFile.getPath(), MyGlobal.cache_path + "temp/"
							+ fileName);
					addFile(mDestFile.getPath(), "image");

				} catch (Exception e) {
					// If copying fails, the shared camera file itself is added, so a later photo
					// can overwrite it.
					addFile(mSrcFile.getPath(), "image");
					Log.e("take_pic", "Error");
				}
			}
		} else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
			flag = true;
			if (resultCode == Activity.RESULT_OK) {
				// The crop screen returns its output path in the "image-path" extra; a null path
				// adds nothing.
				String path = data.getStringExtra("image-path");
				if (path != null) {
					addFile(path, "image");
				}
			}
		}
	}

	/**
	 * Opens the crop screen with a 1:1 aspect ratio, scaling on, and the original option enabled;
	 * its result returns as REQUEST_CODE_CROP_IMAGE.
	 */
	private void startCropImage(String srcFile, String destFile) {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", srcFile);
		intent.putExtra("scale", true);

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("dest-path", destFile);
		intent.putExtra("originalEnabled", true);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

}
