/*
 * Lets the user edit a treatment's text description and its list of pictures, then saves both to
 * the server. onCreate reads the description, treatment index and image names from the intent, and
 * initEventHandler turns those names into grid entries. New pictures arrive in onActivityResult
 * from the camera, gallery or crop screens, are compressed and appended through addFile. commit
 * either posts the record at once or first uploads each local file, and mHandler counts the upload
 * notices in picCount against uploadedPicCount until imporcUpload posts the JSON record. A reply
 * with what 31 sets result 0xA and closes the screen.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.adapter.AdpFiles;
import com.star.item.FileInfo;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.crop.ImageUtil;
import com.selrivo.util.Util;
import com.selrivo.view.InternalStorageContentProvider;
import com.selrivo.view.MyPopView;
import org.selrivo.widget.ExpandableHeightGridView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;

public class ActivityIllImporC extends MyBaseActivity {
	public static final long serialVersionUID = 0L;
	/**
	 * Path of the last tapped grid picture, set in the grid's item click listener; static, so it
	 * keeps its value across instances.
	 */
	public static String imgItem="";
	/** 读取拍照的请求码 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 34;
	/**
	 * Fixed output file the camera app writes to; created once by createNewSrcFile and reused for
	 * every shot.
	 */
	private File mSrcFile = null;
	/** 读取from相册的请求码 */
	private static final int REQUEST_CODE_GALLERY = 1;
	public ActivityIllImporC() {
	}
	/** 裁切后的保存请求 */
	private static final int REQUEST_CODE_CROP_IMAGE = 3;
	/** doUploadFile's notice: what 0, "type" 1111 uploaded / 1112 failed */
	private static final int GET_FILE_UPLOADED = 0;
	
	/**
	 * Cache file that a picked or captured image is copied to; it is rebuilt with a fresh UUID
	 * name for each result.
	 */
	private File mDestFile = null;
	
	private AdpFiles adapter;
	/**
	 * Pictures shown in the grid, in display order; commit uploads them and builds img in this
	 * same order.
	 */
	ArrayList<FileInfo> arrayPhotoName = new ArrayList<FileInfo>();
	
	/**
	 * Treatment index from the intent; it is sent in the record and used as the folder prefix of
	 * uploaded file names.
	 */
	private long treatIdx;
	@SuppressWarnings("unchecked")
	ArrayList<String> img = new ArrayList<String>();
	private ExpandableHeightGridView gvGrid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_illmporc);
		// The extras must hold "treatIdx" as a Long, since the cast and unboxing fail on a missing
		// or differently typed value. imgArray is read before initEventHandler, which turns it
		// into grid entries.
		resultDesc=getIntent().getExtras().getString("treatDesc");
		treatIdx=(Long) getIntent().getExtras().get("treatIdx");
		img=getIntent().getExtras().getStringArrayList("imgArray");
		initEventHandler();
		createNewSrcFile();
		initView();
	}
	
	private void initView() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				setResult(11);
				finish();
				break;
			case R.id.ill_add:
				getPhotoFromCameraOrAlbum();
				break;
			case R.id.pictLayout:
				openGallery();
				break;
			case R.id.camrLayout:
				takePicture();
				break;
			case R.id.tvOption://保存
				if(importCEdit.getText().length()<2){
					Toa("内容描述过短",Toast.LENGTH_LONG);
					return;
				}
				commit();
				break;
			case R.id.deleteImage://删除图片
				if (morePopWindow!=null) {
					morePopWindow.dismisss();
				}
				arrayPhotoName.remove(index);
				gvGrid.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				if(arrayPhotoName.size()==0){
					 findViewById(R.id.gvGrid).setVisibility(View.GONE);
					 findViewById(R.id.ill_add).setVisibility(View.VISIBLE);
				}
				break;
		}
		// Runs after the switch for any clicked view that carries a tag, not only the delete
		// icons.
		if (v.getTag() != null) {
			String tag = v.getTag().toString().trim();
			if (tag.startsWith("delete")) {
				// Skips the six letters of "delete", so a tag of "delete2" removes the picture at
				// position 2; out-of-range positions are ignored.
				int pos = Integer.parseInt(tag.substring(6));
				if (pos >= 0 && pos < arrayPhotoName.size()) {
					arrayPhotoName.remove(pos);
					adapter.notifyDataSetChanged();
				}
			}
			if(arrayPhotoName.size()==0){
				 findViewById(R.id.gvGrid).setVisibility(View.GONE);
				// Clears img once the grid is empty, so names loaded from the intent are not sent
				// again.
				img.clear();
			}
		}
	}
	private String content = "";
	private String resultDesc = "";
	EditText importCEdit = null;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (prog != null)
				prog.dismiss();
			switch (msg.what) {
				case GET_FILE_UPLOADED:
					try {
						JSONObject response = new JSONObject().put("flag", msg.getData().getInt("type") == 1111 ? 1 : 0);
						Log.e("ActivityIllImporC", "onSuccess: " + response);
						// An upload notice of type 1111 counts as success; 1112 counts as a
						// failure for this picture.
						if (response.getInt("flag") == 1) {
							imporcUpload();
						} else {
							// picCount only reaches uploadedPicCount after every notice has come
							// in. With 3 uploads and picCount at 0, a 1112 notice closes the
							// screen with result 11.
							if(picCount<uploadedPicCount){
								imporcUploadError();
								return;
							}
							picCount++;
						}
					} catch (JSONException e) {
						if(picCount<uploadedPicCount){
							imporcUploadError();
							return;
						}
						picCount++;
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						// Uploads the picture at msg.arg1 under the name held at the same index of
						// img, so both lists must line up.
						doUploadFile(BUCKET_NAME_ELECTRO, img.get(msg.arg1),
								arrayPhotoName.get(msg.arg1).getFilePath(), "Headimage", mHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 31:
					// 0xA tells the caller the record was saved; the back button and upload errors
					// return 11 instead.
					setResult(0xA);
					Toa("上传成功!",Toast.LENGTH_SHORT);
					finish();
					return;
				
				default:
					break;
			}
		}
	};
	/**点击me，拍照或则相册*/
	public MyPopView morePopWindow;
	
	/**
	 * uploadedPicCount is the number of pictures that exist as local files; picCount counts upload
	 * notices already handled.
	 */
	private int uploadedPicCount=0,picCount=0;
	private void commit() {
		content = importCEdit.getText().toString().trim();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		// With no pictures, the record is posted at once with whatever names img still holds.
		if (arrayPhotoName == null || arrayPhotoName.size() == 0) {
			MyHttpConnection con = new MyHttpConnection();
			Map<String, Object> map=new HashMap<String,Object>();
			map.put("treatDescImages", img);
			map.put("treatDesc", content);
			map.put("treatIdx", treatIdx);
			RequestParams params = new RequestParams();
			params.put("treatRecordJson", JSONValue.toJSONString(map));
			params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
			con.post(ActivityIllImporC.this, 31, params, mHandler);
		} else {
			prog = ProgressDialog.show(this, "", "上传中。。。请稍等!", true);
			prog.setCancelable(true);
			uploadedPicCount = 0;
			picCount = 0;
			// img is rebuilt below so its order matches arrayPhotoName.
			img.clear();
			// Counted in a first pass so the notice handler knows the total before any upload
			// replies.
			for(int i=0;i<arrayPhotoName.size();i++){
				if(new File(arrayPhotoName.get(i).getFilePath()).exists()){
					uploadedPicCount++;
				}
			}
			for (int i = 0; i < arrayPhotoName.size(); i++){
				String filePath = arrayPhotoName.get(i).getFilePath();
				if(new File(arrayPhotoName.get(i).getFilePath()).exists()){
					// Each local file gets a new unique name under the treatment folder, e.g.
					// 42/<uuid>.png for treatIdx 42.
					String aliyunFileName = treatIdx + "/" + UUID.randomUUID().toString() + ".png";
					img.add(aliyunFileName);
					try {
						doUploadFile(BUCKET_NAME_ELECTRO, aliyunFileName,
								filePath, "BL_PIC", mHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A path with no local file is sent as it stands, without uploading.
					img.add(filePath);
				}
			}
			// No local files means no upload notice will arrive, so the record is posted here.
			// With both counters at 0, 0 < -1 is false and imporcUpload posts at once.
			if(uploadedPicCount==0){
				imporcUpload();
			}
		}
	}
	
	/**
	 * Called once per successful upload notice and posts the record only on the last one. With 3
	 * uploads, the first two calls raise picCount to 1 and then 2; on the third, 2 < 2 is false,
	 * so the record is posted.
	 */
	public void imporcUpload(){
		if(picCount<uploadedPicCount-1){
			picCount++;
		}else{
			prog.dismiss();
			MyHttpConnection con = new MyHttpConnection();
			Map<String, Object> map=new HashMap<String,Object>();
			map.put("treatDescImages", img);
			map.put("treatDesc", content);
			map.put("treatIdx", treatIdx);
			RequestParams params = new RequestParams();
			params.put("treatRecordJson", JSONValue.toJSONString(map));
			params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
			con.post(ActivityIllImporC.this, 31, params, mHandler);
		}
	}
	
	/**
	 * Closes the screen with result 11, the same code the back button returns.
	 */
	public void imporcUploadError(){
		setResult(11);
		finish();
	}
	
	/**
	 * Position of the last tapped grid picture; the deleteImage button removes this entry.
	 */
	public int index;
	private void initEventHandler() {
		gvGrid = (ExpandableHeightGridView) findViewById(R.id.gvGrid);
		adapter = new AdpFiles(this, arrayPhotoName);
		gvGrid.setAdapter(adapter);
		// Both branches add the same entry, so every incoming name becomes a grid picture. img is
		// then cleared because commit rebuilds it.
		if(img!=null && img.size()!=0){
			for (int i = 0; i < img.size(); i++) {
				if (img.get(i).toString().startsWith("http")) {
					addFile(img.get(i).toString(), "image");
				} else {
					addFile(img.get(i).toString(), "image");
				}
			}
			img.clear();
		}else{
			// No list in the extras leaves img null, so an empty list is made for commit and the
			// delete code to use.
			img = new ArrayList<String>();
		}
		gvGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the add cell after the last picture opens the camera or album chooser
				if (position == arrayPhotoName.size()) {
					getPhotoFromCameraOrAlbum();
					return;
				}
				imgItem=arrayPhotoName.get(position).getFilePath();
				index = position;
			}
		});
		((TextView) findViewById(R.id.tvTitle)).setText("病情主述");
		
		findViewById(R.id.tvOption).setVisibility(View.VISIBLE);
		TextView tvTitles = (TextView) findViewById(R.id.tvOption);
		tvTitles.setTextColor(Color.WHITE);
		tvTitles.setText("保存");
		
		importCEdit = (EditText) findViewById(R.id.illContent);
		importCEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(importCEdit.getWindowToken(), 0);
				}
			}
		});
		// Prefills the text box with the description passed in the intent.
		importCEdit.setText(resultDesc);
		
		findViewById(R.id.tvOption).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.ill_add).setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume(); // Always call the superclass method first
		if (morePopWindow!=null && morePopWindow.isShowing()) {
			morePopWindow.dismisss();
		}
		// Closes the screen when both the user name and the session id are empty, since the post
		// needs a session id.
		if(TextUtils.isEmpty(myglobal.user.getUserName()) && TextUtils.isEmpty(myglobal.user.getSessionId())){
			finish();
		}
	}
	/*******************************************************************************
	 * 点击图片获取的代码
	 ******************************************************************************/
	/** to choose pit photo or take a photo directly popwindow */ 
    final void getPhotoFromCameraOrAlbum() {
        // Only opens a new chooser when none is showing. The window is dimmed to 0.7 while it is
        // open and restored to 1.0 when it is dismissed.
        if (morePopWindow==null || !morePopWindow.isShowing()) {
        	WindowManager.LayoutParams lp = getWindow().getAttributes();
    		lp.alpha = 0.7f;
        	getWindow().setAttributes(lp);
        	morePopWindow = new MyPopView(this, false, R.layout.down_pop,
        			mHandler, null);
        	morePopWindow.showPopupWindow(findViewById(R.id.ill_add), "", "",  Gravity.BOTTOM);
        	 morePopWindow.setOnDismissListener(new OnDismissListener() {
 				@Override
 				public void onDismiss() {
 						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1.0f;
						getWindow().setAttributes(lp);
 				}
 			});
        }
    }
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_TAKE_PICTURE:
					// 复制拍摄的图片到临时文件
					try {
						// The copy target MyGlobal.cache_path + "temp/" + fileName is the same
						// path mDestFile gets from createNewDstFile, so compression works on the
						// copied file.
						String fileName =UUID.randomUUID().toString()+ ".png";
						createNewDstFile(fileName);
						Util.copy(mSrcFile.getPath(), MyGlobal.cache_path + "temp/"+ fileName);
						boolean ret = compressImage(new File(mDestFile.getPath()));
						if (ret) {
							addFile(mDestFile.getPath(), "image");
						} else {
							Toast.makeText(mContext, "图片上传失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// If the copy wrote the file before the failure, the picture is still
						// added uncompressed.
						if (mDestFile.exists()) {
							addFile(mDestFile.getPath(), "image");
						} else {
							Toast.makeText(mContext, "图片上传失败", Toast.LENGTH_SHORT).show();
						}
						Log.e("", "Error while creating temp file", e);
					}
					break;
				// 从相册
				case REQUEST_CODE_GALLERY:
					try {
						// Any failure here, including a missing stream, is only logged and no
						// picture is added.
						InputStream inputStream = getContentResolver().openInputStream(data.getData());
						String fileName =UUID.randomUUID().toString() + ".png";
						// 重新创建一个预备存储的目标文件
						createNewDstFile(fileName);
						// mDestFile为新建好的文件
						// 将相册图片复制到新建的文件无
						ImageUtil.copyToFile(inputStream, MyGlobal.cache_path + "temp/"+ fileName);
						
						// 压缩图片
						boolean ret = compressImage(new File(mDestFile.getPath()));
						if (ret) {
							addFile(mDestFile.getPath(), "image");
						} else {
							Toast.makeText(mContext, "图片上传失败！", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Log.e("", "Error while creating temp file", e);
					}
					break;

				// 裁剪后图片地址
				case REQUEST_CODE_CROP_IMAGE:
					// The crop screen returns its output path in "image-path"; with none, nothing
					// is added.
					final String path = data.getStringExtra("image-path");
					if (path == null) {
						return;
					}
					// 压缩图片
					boolean ret = compressImage(new File(path));
					if (ret) {
						addFile(path, "image");
					} else {
						Toast.makeText(mContext, "图片上传失败！", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}

	/*******************************************************************************
	 * 添加附件
	 ******************************************************************************/
	private void addFile(String srcPath, String fileType) {
		FileInfo info = new FileInfo();
		info.filePath = srcPath;
		info.fileType = fileType;
		arrayPhotoName.add(info);
		// Setting the adapter again and notifying refreshes the grid. Once a picture exists, the
		// grid is shown and the large add button is hidden.
		gvGrid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		 if(arrayPhotoName.size()>0)
			 findViewById(R.id.gvGrid).setVisibility(View.VISIBLE);
		 if(arrayPhotoName.size()!=0)
			 findViewById(R.id.ill_add).setVisibility(View.GONE);
	}
	/**
	 * 创建裁切后的目标文件
	 * 
	 * @param filePath
	 */
	private void createNewDstFile(String filePath) {
		// Builds the target path only; the file is written later by the copy step.
		mDestFile = new File(MyGlobal.cache_path + "temp", filePath);
	}

	/*******************************************************************************
	 * 拍照获取
	 ******************************************************************************/
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri mImageCaptureUri = null;
		String state = Environment.getExternalStorageState();
		try {
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// Without mounted external storage, the camera writes through the internal storage
				// content provider instead of mSrcFile.
				mImageCaptureUri = Uri.fromFile(mSrcFile);
			} else {
				// If there is not an SD card, use the internal storage provider.
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			/** Return an Intent object containing the picture that was taken. */
			intent.putExtra("return-data", true);
			// If no camera app handles the intent, the exception is swallowed and nothing happens.
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {

		}
	}

	/*******************************************************************************
	 * 创建拍照用的源文件
	 ******************************************************************************/
	private void createNewSrcFile() {
		// Runs once per instance. The same file name is reused, so each new capture overwrites the
		// last one.
		if (mSrcFile == null) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mSrcFile = new File(Environment.getExternalStorageDirectory(), "yisheng_temp.jpg");
			} else {
				// Otherwise store on the internal files directory
				mSrcFile = new File(getFilesDir(), "yisheng_temp.jpg");
			}
		}
	}
}
