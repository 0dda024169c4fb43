/*
 * Lets the user add photos from the camera or the gallery, crop each one to a square, show them in
 * a grid, then upload them and open a result screen. A captured or picked image is copied into a
 * cache temp file and sent to CropImage; onActivityResult adds the cropped path to arrFileInfos,
 * which backs the grid adapter and is saved across recreation. On OK, goNext uploads each file
 * under a timestamped folder and builds a comma-separated path list. Each call to tizhiPicUpload
 * counts one upload, and once the count reaches the list size the result screen opens with the
 * constitution name and index read from local tables. A broadcast with the home-page-finish action
 * closes this screen, and this screen sends it when going home or to login.
 */
package com.calvatec.xkanjkan;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.star.adapter.AdpFiles;
import com.star.dlg.MyBaseDialog;
import com.star.item.FileInfo;
import com.selrivo.MyGlobal;
import com.selrivo.SwipeBackLayout;
import com.selrivo.util.Util;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import com.selrivo.crop.CropImage;
import com.selrivo.crop.ImageUtil;
import com.selrivo.view.InternalStorageContentProvider;
import org.selrivo.widget.MyPopUpWindow;

public class ActivityCeshiTizhiLast extends MyBaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; it finishes this activity when the
	 * home-page-finish action arrives.
	 */
	MyBroadcastReceiver cloaseReceiver;
	
	public static final int REQUEST_CODE_GALLERY      = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;
	
	/**
	 * mSrcFile is the fixed camera output file, created once by createNewSrcFile; mDestFile is
	 * replaced for every picked or captured image.
	 */
	private File   mSrcFile       = null;
	private File   mDestFile      = null;
	public static final String YISHENG_TEMP = "yisheng_temp.jpg";
	
	GridView gvFiles;
	AdpFiles adpFiles;

	/**
	 * Backing list for the grid adapter; it is saved to and restored from the instance state under
	 * "files" and is passed whole to the gallery viewer.
	 */
	ArrayList<FileInfo> arrFileInfos = new ArrayList<FileInfo>();

	protected SwipeBackLayout layout;
	
	int     imageFileCount = 0;
	/**
	 * picUrlArr collects the remote relative paths, comma separated, for the result screen;
	 * uploadedPicCount is compared against arrFileInfos.size() to detect the last finished upload.
	 */
	String  picUrlArr = "";
	int    uploadedPicCount = 0;
	/**
	 * Holds the last shown photo dialog; the lobtn_ click cases dismiss it, so it must have been
	 * shown before those clicks arrive.
	 */
	private MyBaseDialog dlgBox = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cetizhi);

		layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base, null);
		layout.attachToActivity(this);

		// Restored before initMyView so the adapter is built on the restored list and not on the
		// empty default.
		if (savedInstanceState != null) {
			arrFileInfos = savedInstanceState.getParcelableArrayList("files");
		}
		
		IntentFilter myIntentFilter  = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.goto.home.page.finish");
		cloaseReceiver = new MyBroadcastReceiver();
		this.registerReceiver(cloaseReceiver, myIntentFilter);

		
		setTitleBar();
		initHandler();
		initMyView();
		
		// mSrcFile must exist before takePicture, which puts its Uri into the capture intent.
		createNewSrcFile();
		
		// Bucket settings used by the uploads that goNext starts, set here before any upload can
		// run.
		sampleBucket = new OSSBucket("userbucket");
		sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
		sampleBucket.setBucketACL(AccessControlList.PRIVATE);
		
		
		// On a fresh start the list is emptied; after recreation the restored files are kept and
		// the grid is resized to fit them.
		if (savedInstanceState == null)
			arrFileInfos.clear();
		adpFiles.notifyDataSetChanged();
		setGridViewHeightBasedOnChildren(gvFiles);
		
		
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// 切换Activity效果
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
	}
	
	@Override
	protected void onDestroy() {
		
		this.unregisterReceiver(cloaseReceiver);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelableArrayList("files", arrFileInfos);
	}

	public void setTitleBar() {
		//-----------------------------------------------------------------------
		//텍스트 타이틀  TextView
		//설명 : 텍스트타이틀 설정한다.
		//-----------------------------------------------------------------------
		
		TextView tvTitle;
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("上传舌苔图片");
		tvTitle.setVisibility(View.VISIBLE);
		
		
		//--------------------------------------------------------------------
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.ivOption)).setBackgroundResource(R.drawable.goto_home);
	}
	
	private void initHandler() {
		//--------------------------------------------------------------------
		findViewById(R.id.btnBack).setOnClickListener(this);
		//--------------------------------------------------------------------
		findViewById(R.id.btnOKKSW).setOnClickListener(this);
		findViewById(R.id.tvCamera).setOnClickListener(this);
		
		findViewById(R.id.btnOption).setOnClickListener(this);
	}

	public void initMyView() {
		
		gvFiles = (GridView)findViewById(R.id.gvFiles);
		
		adpFiles = new AdpFiles(this, arrFileInfos);
		gvFiles.setAdapter(adpFiles);
		gvFiles.setOnItemClickListener(this);
	}
	
	public void createNewSrcFile() {
    	
    	// Created only once and reused, so each capture overwrites the previous temp image; it
    	// lives in outside storage when mounted, else in the app's internal files directory.
    	if (mSrcFile == null) {
    		
    		String state = Environment.getExternalStorageState();
        	if (Environment.MEDIA_MOUNTED.equals(state)) {
        		mSrcFile = new File(Environment.getExternalStorageDirectory(),
        						  YISHENG_TEMP);
        	} else {
        		mSrcFile = new File(getFilesDir(),
        						  YISHENG_TEMP);
        	}
    	}
    }

	public void createNewDstFile(String filePath) {
    	
		// No separator is added after cache_path here; the gallery and camera copies use
		// cache_path + "temp/" + name, so both paths agree only when cache_path ends with a
		// separator, e.g. "/c/" gives "/c/temp/123.png".
		mDestFile = new File(MyGlobal.cache_path+"temp", filePath);
    }
	
	public void getPhotoFromCameraOrAlbum() {
		
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgPhotoBox", this);
		dlgBox.show();
	}
	
	/***
     * 사진촬영모드로 추출
     */
    private void takePicture() {

		// 카메라를 호출한다.
    	Intent intent = new Intent(
    						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    	
		try {
			Uri mImageCaptureUri = null;
        	String state = Environment.getExternalStorageState();
        	// With outside storage mounted the camera writes straight to mSrcFile; otherwise it
        	// writes through the internal content provider URI.
        	if (Environment.MEDIA_MOUNTED.equals(state)) {
        		mImageCaptureUri = Uri.fromFile(mSrcFile);
        	}
        	else {
        		mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
        	}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			// If no camera app can handle the intent, the exception is swallowed and the click
			// does nothing.
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
    	}
    }
    
	/***
     * 앨범모드로 추출
     */
    void openGallery() {
    	
    	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
    	photoPickerIntent.setType("image/*");

    	startActivityForResult( photoPickerIntent, REQUEST_CODE_GALLERY);
    }
    
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		
		case R.id.btnBack:
			finish();
			break;
			
		case R.id.btnOKKSW:
			
			// Without a user or with an empty user index, it opens login, sets main_tab_index to
			// "1000", broadcasts the finish action to close other screens and finishes this one.
			if (myglobal.user == null || myglobal.user.getUserIdx().equals("")) {
				
				Intent intent;
				intent = new Intent(this, ActivityDenglu.class);
				startActivity(intent);
				myglobal.saveHistory("main_tab_index", "1000");
				Intent intent1 = new Intent("com.yisheng.goto.home.page.finish");
				mContext.sendBroadcast(intent1);
				finish();
				
			} else {
				goNext();
			}
			
			break;
			
		case R.id.tvCamera:
			
			getPhotoFromCameraOrAlbum();
			break;
			
		// The lobtn_ ids belong to the photo dialog, which was given this activity as its click
		// listener.
		case R.id.lobtn_Camera:
			dlgBox.dismiss();
			takePicture();
			break;
			
		case R.id.lobtn_Image:
			dlgBox.dismiss();
			openGallery();
			break;
			
		// Skips uploading and opens the result screen with an empty image list.
		case R.id.lobtn_No:
			dlgBox.dismiss();
			
			Intent intent = new Intent(ActivityCeshiTizhiLast.this, ActivityCeTiZhiResult.class);
			intent.putExtra("tizhiName", getConstituteName());
			intent.putExtra("tizhiID", getConstituteIdx(getConstituteName()));
			intent.putExtra("tizhiImages", "");
			startActivity(intent);
			break;
			
		case R.id.btnOption:
			myglobal.saveHistory("main_tab_index", "1000");
			Intent intentOK = new Intent("com.yisheng.goto.home.page.finish");
			mContext.sendBroadcast(intentOK);
			finish();
			break;
		}
		
		// Runs after the switch for every click: a tag of the form "delete<n>" removes item n,
		// e.g. "delete2" removes the third file, and an index outside the list is ignored.
		if(v.getTag() != null){
			
			String str  = v.getTag().toString().trim();
			if(str.startsWith("delete")){
				
				int pos = Integer.parseInt(str.substring("delete".length()));
				if(pos < 0 || pos >= arrFileInfos.size()) {
					return;
				}
				
				arrFileInfos.remove(pos);
				adpFiles.notifyDataSetChanged();
				setGridViewHeightBasedOnChildren(gvFiles);
			}
		}
	}
	
	// 弹出窗口
	protected void showPopupWindow(View view, MyPopUpWindow.OnPopupLtn ltn, int model, ArrayList<String>STRINGS_SORT) {

        View popupView = this.getLayoutInflater().inflate(R.layout.lyt_popup, null);
        MyPopUpWindow mPopupWindow = new MyPopUpWindow(this,popupView,ltn,model); 
        mPopupWindow.STRINGS_SORT = STRINGS_SORT;
        mPopupWindow.setItems(model);
        
        //弹出窗口位置
        mPopupWindow.showAsDropDown(view, (view.getWidth() - Util.convertDipToPixels(ActivityCeshiTizhiLast.this, 100.0F)) / 2, 0, true);
  
    }
	
    private void goNext() {//图片上传
		
		// With no files, the titled photo dialog is shown instead of starting any upload.
		if(arrFileInfos == null || arrFileInfos.size() == 0){
			
			dlgBox = new  MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgPhotoBox_Title", this);
			dlgBox.show();
		}
		else{
			
			if(waitDlgUpload != null){
				waitDlgUpload.show();
			}
			// A second OK after coming back from the result starts a new list and count.
			picUrlArr = "";
			uploadedPicCount = 0;
			
			Calendar curCal = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence +1; every field is zero-padded and the name ends
			// with a slash so file names can be appended directly.
			String folderName = String.format("%04d%02d%02d%02d%02d%02d/", 
					curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH) + 1, curCal.get(Calendar.DATE),
					curCal.get(Calendar.HOUR_OF_DAY), curCal.get(Calendar.MINUTE), curCal.get(Calendar.SECOND));
			
		
			for (int i=0; i<arrFileInfos.size(); i++) {
				
				String filePath = ((FileInfo)arrFileInfos.get(i)).getFilePath();
				// The group is the active count divided by 1000 in integer math, e.g. 2345 gives
				// group2 and the remote path group2/user2345/constitute/<folder>/1.png.
				int myID = Integer.valueOf(myglobal.user.getActiveCount());
				int myGroupID = myID/1000;
				// Files are named by 1-based position; commas go between entries but not after the
				// last, e.g. two files give "F/1.png,F/2.png".
				String folderAndFilePath = folderName + String.valueOf(i+1)+ ".png";
				
				if (i < arrFileInfos.size() -1) {
					picUrlArr = picUrlArr + folderAndFilePath + ",";
				}else{
					picUrlArr = picUrlArr + folderAndFilePath;
				}
				
				try {
					String aliyunPath;
					aliyunPath = "group" + String.valueOf(myGroupID) + "/" + "user" + myglobal.user.getActiveCount()+ "/constitute/" + folderAndFilePath;
					
					doUploadFile(filePath, aliyunPath, "image/png", "TIZHI_PIC");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

		}
    }
    
    @Override
    public void tizhiPicUpload(){
    	
    	uploadedPicCount +=1;
    	// The result screen opens only when the count reaches the number of files; goNext resets
    	// the count for each batch.
    	if (uploadedPicCount >= arrFileInfos.size()){
    		if(waitDlgUpload != null){
				waitDlgUpload.dismiss();
			}
    		
    		Intent intent = new Intent(ActivityCeshiTizhiLast.this, ActivityCeTiZhiResult.class);
    		intent.putExtra("tizhiName", getConstituteName());
    		intent.putExtra("tizhiID", getConstituteIdx(getConstituteName()));
    		intent.putExtra("tizhiImages", picUrlArr);
    		startActivity(intent);
    	}
    	
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id){
		
		// A position equal to the list size is taken as the add cell after the last file and opens
		// the photo dialog.
		if(pos == arrFileInfos.size()){

			getPhotoFromCameraOrAlbum();
			
		}else {
			FileInfo fileInfo = (FileInfo) arrFileInfos.get(pos);
			// Only image items open the gallery viewer, which gets the full list and the tapped
			// index as a string.
			if(fileInfo.fileType.equals("image")){
				Intent intent = new Intent(this, ActivityGallery.class);
				intent.putParcelableArrayListExtra("files", arrFileInfos);
				intent.putExtra("select", String.valueOf(pos));
	    		startActivity(intent);
			}
		}
	}
	
	private void addFile(String srcPath, String fileType) {
		
		FileInfo info = new FileInfo();
		info.filePath = srcPath;
		info.fileType = fileType;
		
		arrFileInfos.add(info);
		
		adpFiles.notifyDataSetChanged();
		setGridViewHeightBasedOnChildren(gvFiles);
		
		scrollToBottom();
	}
	
	private void scrollToBottom() {
		
		final ScrollView scrollView = (ScrollView)findViewById(R.id.lytScroll);
		// The 200 ms delay lets the grid take its new height before the scroll view jumps to the
		// bottom.
		scrollView.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		    }
		}, 200);
		
    }
	
	/**
	 * Sets the grid height to the sum of its row heights so it does not scroll by itself. Row i is
	 * measured with item i, one item per row, so the result holds when items share a height.
	 * Example: 7 items give rows 0 to 2, so three item heights plus 10 + 10 * 2 for spacing.
	 */
	public static int setGridViewHeightBasedOnChildren(GridView gridView) {
		BaseAdapter gridAdapter = (BaseAdapter) gridView.getAdapter();
		if (gridAdapter == null) {
			return 0;
		}
		// 列数
		int columns = 3;
		int totalHeight = 0;
		// 计算每一行的高度之和
		for (int i = 0; i <= (gridAdapter.getCount() - 1) / columns; i++) {
			// 获取gridView的每一个item
			View listItem = gridAdapter.getView(i, null, gridView);
			if (listItem != null) {
				// 获取item的高度和
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		int DividerHeight = 10;
		// With no items (-1) / 3 is 0 in Java, so the loop still runs once; the height is forced
		// to 0 here regardless.
		if (gridAdapter.getCount() == 0) {
			params.height = 0;
		} else {
			params.height = DividerHeight + totalHeight + DividerHeight * ((gridAdapter.getCount() - 1) / columns);
		}
		gridView.setLayoutParams(params);
		// 重新布置子组件
		gridView.requestLayout();
		return params.height;
	}

	@Override
	protected void onActivityResult(int requestCode,  int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The screen behind request 421 returns a "selected" value: 1000 opens the camera and 1001
		// the gallery; any other value does nothing.
		if (requestCode == 421) { 
			
			if (resultCode == RESULT_OK) { 
				int pos = data.getIntExtra("selected", 0);
				if (pos == 1000) {

					takePicture();
				} 
				else if (pos == 1001) {
 
					openGallery();
				}
 
 			}
		}
		else{
		
			switch(requestCode){
				
				case REQUEST_CODE_GALLERY:  {
					if(resultCode == RESULT_OK){
					
						try {
							// The picked image is copied into the cache temp file and then cropped
							// with that same file as both source and destination.
							InputStream is = this.getContentResolver().openInputStream(data.getData());
							
							String fileName =  String.valueOf(System.currentTimeMillis()) + ".png";
							createNewDstFile(fileName);
							ImageUtil.copyToFile(is, MyGlobal.cache_path+"temp/" + fileName);
							
							startCropImage(mDestFile.getPath(), mDestFile.getPath());
						}
						catch(Exception e){
						}
					}
					else{
						//未選取圖片
					}
					break;
				}
				
				case REQUEST_CODE_TAKE_PICTURE: {
					if(resultCode == RESULT_OK){
						
						try {
							String fileName = String.valueOf(System.currentTimeMillis()) + ".png";
							createNewDstFile(fileName);
							// The capture is copied to mDestFile, then cropping reads mSrcFile and
							// is given mDestFile as its output path.
							Util.copy(mSrcFile.getPath(), MyGlobal.cache_path+"temp/" + fileName);
							startCropImage(mSrcFile.getPath(), mDestFile.getPath());
						}
						catch(Exception e){
							
						}
					}
					else{
						
						//未启动相机 取消
					}
					
					break;
				}
				
				case REQUEST_CODE_CROP_IMAGE: {
					
					if(resultCode == RESULT_OK){
						
						// Only a non-null "image-path" from the cropper is added to the grid.
						String path = data.getStringExtra("image-path");
						if (path == null) return;
						
						addFile(path, "image");
					}
					break;
				}		
			}
		}
	}
	
	/**   
     * caijian
     * 
     * @param srcPath  
     * @param destPath   
     */
    private void startCropImage(String srcPath, String destPath) {
    	
    	Intent intent = new Intent(this, CropImage.class);
    	
    	intent.putExtra("image-path", srcPath);
    	intent.putExtra("dest-path", destPath);
    	intent.putExtra("scale", true);
    	// An aspect of 1 by 1 requests a square crop.
    	intent.putExtra("aspectX", 1);
    	intent.putExtra("aspectY", 1);
    	intent.putExtra("originalEnabled", true);
    	startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }
    
    private String getConstituteName() {
    	
    	String tizhiname = "";

    	// Picks the constitution name whose five fields match the five symptom values in myglobal;
    	// only the first matching row is read.
    	String sqlstr = "select fd6 as Name from tb_constitute_result where fd1='" + myglobal.symptom1  +
    			"' and fd2='" + myglobal.symptom2 + 
    			"' and fd3='" + myglobal.symptom3 + 
    			"' and fd4='" + myglobal.symptom4 +
    			"' and fd5='" + myglobal.symptom5 + "'";
    	Log.w("<HTTP>", sqlstr);
    	Cursor cursor = myglobal.dbAdp.execQuery(sqlstr);

    	// When the cursor is null, close throws and the exception is caught, so both a null and an
    	// empty cursor yield an empty string.
    	if (cursor == null || cursor.getCount() == 0) {
    		try {                                   
    			cursor.close();
    		} catch(Exception e) {}
    		tizhiname = "";
    		
    	} else {
    		
    		while (cursor.moveToNext()) {
    			
    			tizhiname = cursor.getString(cursor.getColumnIndex("Name"));
    			break;
    		}
    		cursor.close();
    	}
    	
    	return tizhiname;
    }
    private String getConstituteIdx(String tizhi_Name) {
    	
    	String constIdx = "";

    	// Reads the index of the constitution whose title equals the given name; if no row matches
    	// it returns an empty string, as getConstituteName does.
    	String sqlstr = "select constIdx as IDX from tb_constitute where constTitle='" + tizhi_Name  +
    			"'";
    	Cursor cursor = myglobal.dbAdp.execQuery(sqlstr);

    	if (cursor == null || cursor.getCount() == 0) {
    		try {                                   
    			cursor.close();
    		} catch(Exception e) {}
    		
    		constIdx = "";
    		
    	} else {
    		
    		while (cursor.moveToNext()) {
    			
    			constIdx = cursor.getString(cursor.getColumnIndex("IDX"));
    			break;
    		}
    		cursor.close();
    	}
    	
    	return constIdx;
    }
    
    public class MyBroadcastReceiver extends BroadcastReceiver {
    	
    	public MyBroadcastReceiver() {
    		
    	}
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		
    		// Actions other than the home-page-finish one, and intents without an action, are
    		// ignored.
    		if(intent != null && intent.getAction() != null && intent.getAction().equals("com.yisheng.goto.home.page.finish"))
    		{
    			finish();
    		}
    		
    	}
    }
}
