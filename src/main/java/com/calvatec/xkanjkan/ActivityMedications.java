/*
 * Edits a treatment record's prescription description and its attached images, and shows the
 * prescription's drugs split into three types. Intent extras seed the text, the image grid and the
 * drug list; new images come from the camera or gallery, are copied into a cache file, compressed
 * and appended to arrFileInfos. Saving uploads every grid entry that exists as a local file,
 * counts completions through mHandler in imporcUpload, then posts the description and image keys
 * as JSON under request 31. A successful reply returns the description and image list to the
 * caller as the activity result.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.adapter.AdpFiles;
import com.star.item.FileInfo;
import com.star.item.ItemPrescriptionList;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.crop.ImageUtil;
import com.selrivo.view.InternalStorageContentProvider;
import com.selrivo.view.MyPopView;
import org.selrivo.widget.ExpandableHeightGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.simple.JSONValue;

public class ActivityMedications extends MyBaseActivity {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so the three
	 * values must stay distinct.
	 */
	private static final int REQUEST_CODE_CROP_IMAGE = 3;
	
	private static final int REQUEST_CODE_GALLERY = 0x1;
	private static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	

	private ExpandableHeightGridView gvFiles;
	
	private String prescDesc;//描述信息
	/**
	 * Record id sent in the saved JSON and used as the key prefix for every uploaded image.
	 */
	private long treatIdx;
	private EditText prescriEdit;
	MyPopView morePopWindow;
	/**
	 * Fixed-name file the camera writes into when external storage is mounted; each new photo
	 * overwrites the previous one.
	 */
	private File mSrcFile = null;
	
	/**
	 * Number of local files the current save must upload; imporcUpload posts the record once
	 * picCount reaches this value minus one.
	 */
	int uploadedPicCount;

	/**
	 * On entry holds the image paths passed in; it is emptied after seeding the grid and rebuilt
	 * by commit into the list that is saved and returned.
	 */
	private ArrayList<String> img = new ArrayList<String>();

	/**
	 * Set just before the show_img pop-up opens: a file URI for a local image, or TREAT_BUCKET_IMG
	 * followed by the stored key otherwise.
	 */
	public static String imgItem = "";

	ArrayList<ItemPrescriptionList> arrayPrescription = new ArrayList<ItemPrescriptionList>();
	
	/**
	 * Trimmed description captured at commit time, so the deferred post in imporcUpload sends the
	 * text as it was when save was pressed.
	 */
	private String content = "";
	private AdpFiles adpFiles;
	/**
	 * Backing list of the image grid; adpFiles wraps this same object, so entries are added and
	 * removed here and the adapter is notified.
	 */
	private ArrayList<FileInfo> arrFileInfos = new ArrayList<FileInfo>();
	private ListView listView;
	private TextView type1;
	private TextView type2;
	private TextView type3;
	private ArrayList<ItemPrescriptionList> arrayPrescription1 = new ArrayList<ItemPrescriptionList>();
	private ArrayList<ItemPrescriptionList> arrayPrescription2 = new ArrayList<ItemPrescriptionList>();
	private ArrayList<ItemPrescriptionList> arrayPrescription3 = new ArrayList<ItemPrescriptionList>();
	/**
	 * List shared with AdapterListView; update clears and refills it instead of replacing it, so
	 * the adapter keeps reading the same object.
	 */
	private ArrayList<ItemPrescriptionList> arrayDate = new ArrayList<ItemPrescriptionList>();
	AdapterListView adapter;
	/**
	 * Grid position of the image last opened in the pop-up; the delete button removes exactly this
	 * index.
	 */
	int indexs = 0;
	
	private int picCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_medications);
		// treatIdx is cast to Long and unboxed, so when extras exist it must be present as a Long;
		// arrayPrescription must also be supplied, because initView reads its size.
		if ( getIntent().getExtras() != null ) {
			prescDesc=getIntent().getExtras().getString("prescDesc");
			treatIdx=(Long) getIntent().getExtras().get("treatIdx");
			img = getIntent().getExtras().getStringArrayList("imgArray");
			arrayPrescription =(ArrayList<ItemPrescriptionList>) getIntent().getExtras().get("arrayPrescription");
		}
	
		initView();
		// Runs after initView and must run before takePicture, which passes mSrcFile to the
		// camera.
		createNewSrcFile();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Picks the capture file once: the external storage root when mounted, otherwise the app's
	 * files directory, with the same name in both cases.
	 */
	private void createNewSrcFile() {
		if (mSrcFile == null) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mSrcFile = new File(Environment.getExternalStorageDirectory(),
						"yisheng_temp.jpg");
			} else {
				mSrcFile = new File(this.getFilesDir(), "yisheng_temp.jpg");
			}
		}
	}
	/**
	 * Only called when drugs exist, because the type tabs belong to the drug section.
	 */
	private void initEventHandler() {
		type1 = (TextView)findViewById(R.id.type1);
		type2 = (TextView)findViewById(R.id.type2);
		type3 = (TextView)findViewById(R.id.type3);
		type1.setOnClickListener(this);
		type2.setOnClickListener(this);
		type3.setOnClickListener(this);
	}
	private void initView() {
		setTextKs(R.id.tvTitle, "用药及处方");
		findViewById(R.id.btnBack).setOnClickListener(this);				
		findViewById(R.id.ill_add).setOnClickListener(this);	
		TextView tvTitles = (TextView) findViewById(R.id.tvOption);
		findViewById(R.id.btnOption).setOnClickListener(this);
		tvTitles.setVisibility(View.VISIBLE);
		tvTitles.setTextColor(Color.WHITE);
		tvTitles.setText("保存");
		
		prescriEdit=(EditText) findViewById(R.id.illContent);
		// Any focus change clears the hint, so it stays empty after the field has once been
		// touched.
		prescriEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				prescriEdit.setHint("");
			}
		});
		prescriEdit.setText(prescDesc);
		
		gvFiles = (ExpandableHeightGridView) findViewById(R.id.gvGrid);
		adpFiles = new AdpFiles(this, arrFileInfos);
		gvFiles.setAdapter(adpFiles);
		// Remote URLs and local paths are both added as plain image entries; the distinction is
		// made later, by whether the path exists as a file.
		if( img != null && img.size() != 0){
			for (int i = 0; i < img.size(); i++) {
				if( img.get(i).toString().startsWith("http")){
					 addFile(img.get(i).toString(), "image");
				}else{
					 addFile(img.get(i).toString(), "image");
				}
			}
			// Cleared so commit can rebuild the list from the grid in grid order.
			img.clear();
		}else{
			img=new ArrayList<String>();
		}
		gvFiles.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to the list size lies past the last file, so it opens the
				// camera/album picker instead of a preview.
				if (position == arrFileInfos.size()) {
					getPhotoFromCameraOrAlbum();
				} else {
					// Dims the window to 0.2 while the preview shows; the dismiss listener
					// restores full opacity.
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 0.2f;
					getWindow().setAttributes(lp);
					indexs=position;
					// If the path exists locally it is shown as a file URI; otherwise it is
					// treated as a stored key, for example "42/abc.png", appended to
					// TREAT_BUCKET_IMG.
					if( new File(arrFileInfos.get(position).getFilePath()).exists() ){
						imgItem = Uri.fromFile( new File(arrFileInfos.get(position).getFilePath())).toString();
					}else{
						imgItem = TREAT_BUCKET_IMG+arrFileInfos.get(position).getFilePath();
					}
					
					morePopWindow = new MyPopView(ActivityMedications.this, false,R.layout.show_img,mHandler,"show");
					morePopWindow.showPopupWindow((View) findViewById(R.id.ill_add), "","",Gravity.CENTER);
					morePopWindow.setOnDismissListener(new OnDismissListener() {
						@Override
						 public void onDismiss() {     
							   WindowManager.LayoutParams lp = getWindow().getAttributes();    
							   lp.alpha = 1f;     
							   getWindow().setAttributes(lp);     
						  } 
					});
				}
			}
		});
		// With no drugs the section is hidden; otherwise drugs are split by drugType "1", "2" and
		// "3", and any other value appears in no tab.
		if( arrayPrescription.size() == 0){
			findViewById(R.id.drugsLayout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.drugsLayout).setVisibility(View.VISIBLE);
			initEventHandler();
			listView= (ListView)findViewById(R.id.medications_listView);	
			if (arrayPrescription.size() != 0) {
				for (int i = 0; i < arrayPrescription.size(); i++) {
					if(arrayPrescription.get(i).getDrugType().equals("1")){
						arrayPrescription1.add(arrayPrescription.get(i));
					}
					if(arrayPrescription.get(i).getDrugType().equals("2")){
						arrayPrescription2.add(arrayPrescription.get(i));
					}
					if(arrayPrescription.get(i).getDrugType().equals("3")){
						arrayPrescription3.add(arrayPrescription.get(i));
					}
				}
				adapter=new AdapterListView(arrayDate);
				listView.setAdapter(adapter);
				// Opens the first non-empty type tab, checking 1, then 2, then 3.
				if (arrayPrescription1.size() != 0) {
					update(1);
				} else {
					if (arrayPrescription2.size() != 0) {
						update(2);
					} else {
						if (arrayPrescription3.size() != 0) {
							update(3);
						}
					}
				}
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOption://保存
			// Length is taken before trimming, so one visible character padded with a space still
			// passes.
			if( prescriEdit.getText().length() < 2 ){
				Toa("内容描述过短",Toast.LENGTH_LONG);
			}else{
				commit();
			}
			break;
		case R.id.ill_add://添加图片
			getPhotoFromCameraOrAlbum();
			break;
		case R.id.type1:
			update(1);
			break;
		case R.id.type2:
			update(2);
			break;
		case R.id.type3:
			update(3);
			break;
		case  R.id.pictLayout://相册
			openGallery();
			break;
		case R.id.camrLayout://相机
			takePicture();
			break;
		// Removes the entry at indexs; when the grid empties, the grid hides and the standalone
		// add button shows again.
		case R.id.deleteImage://删除图片
			if (morePopWindow != null) {
				morePopWindow.dismisss();
			}
			arrFileInfos.remove(indexs);
			gvFiles.setAdapter(adpFiles);
			adpFiles.notifyDataSetChanged();
			if( arrFileInfos.size() == 0){
				findViewById(R.id.gvGrid).setVisibility(View.GONE);
				findViewById(R.id.ill_add).setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	/**
	 * Resets both counters and img because every save rebuilds the upload state from the current
	 * grid.
	 */
	private void commit(){
		content = prescriEdit.getText().toString().trim();
		img.clear();
		uploadedPicCount = 0;
		picCount = 0;
		InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);			
		if(arrFileInfos != null && arrFileInfos.size() != 0 ){
			prog = ProgressDialog.show(this, "","上传中。。。请稍等!", true);
			prog.setCancelable(true);
			

			// The target count is computed before any upload starts, so imporcUpload already knows
			// when the last completion arrives.
			for (int i = 0; i < arrFileInfos.size(); i++) {//计算需要上传的本地图片数
				if(new File(arrFileInfos.get(i).getFilePath()).exists()){
					uploadedPicCount++;
				}
			}
			
			
			for (int i = 0; i < arrFileInfos.size(); i++) {
				
				String filePath=arrFileInfos.get(i).getFilePath();
				if(new File(arrFileInfos.get(i).getFilePath()).exists()){
					// Each local file gets a random key under the record id, for example
					// "42/<uuid>.png"; remote entries keep their existing key unchanged.
					String doc_id=UUID.randomUUID().toString() + ".png";
					img.add(treatIdx+"/"+doc_id);
					try {
						// The key is already in img, so an exception here is only printed and the
						// entry is still saved.
						doUploadFile(BUCKET_NAME_ELECTRO, treatIdx+"/"+doc_id, filePath,"BL_PIC",mHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					img.add(filePath);
				}
			}
			// When every entry is already remote no upload callback will come, so the record is
			// posted immediately.
			if (uploadedPicCount == 0) {
				imporcUpload();
			}
		}else{
			// Without images the record is posted at once with an empty image list and no progress
			// dialog.
			MyHttpConnection con = new MyHttpConnection();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("prescriptionImages",img);
			map.put("prescDesc", content);
			map.put("treatIdx", treatIdx);
			
			RequestParams params = new RequestParams();
			params.put("treatRecordJson", JSONValue.toJSONString(map));
			params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
			con.post(this, 31, params, mHandler);
		}
	}
	@SuppressLint("ShowToast")
	public void imporcUpload(){
		// Called once per completed upload: the first uploadedPicCount-1 calls only count. With 3
		// uploads, calls one and two raise picCount to 1 and 2, and the third sees 2 < 2 false and
		// posts. With 0 uploads, 0 < -1 is false, so it posts at once.
		if( picCount < uploadedPicCount -1  ){
			picCount++;
		}else{
			// The dialog was shown in commit's image branch, which is the only path that reaches
			// here.
			prog.dismiss();
			MyHttpConnection con = new MyHttpConnection();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("prescriptionImages",img);
			map.put("prescDesc", content);
			map.put("treatIdx", treatIdx);
			
			RequestParams params = new RequestParams();
			params.put("treatRecordJson", JSONValue.toJSONString(map));
			params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
			con.post(this, 31, params, mHandler);
		}
	}
	
	private void getPhotoFromCameraOrAlbum(){
		// Opens the picker only when no pop-up is showing, replacing morePopWindow with the new
		// pop-up.
		if (morePopWindow == null || !morePopWindow.isShowing()) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.7f;
			getWindow().setAttributes(lp);
			morePopWindow = new MyPopView(this, false,R.layout.down_pop,mHandler,null);
			morePopWindow.showPopupWindow((View) gvFiles, "","",Gravity.BOTTOM);
			morePopWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				 public void onDismiss() {     
					   WindowManager.LayoutParams lp = getWindow().getAttributes();    
					   lp.alpha = 1f;     
					   getWindow().setAttributes(lp);     
				  } 
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Any open pop-up is closed on return; the screen closes when both user name and session
		// id are empty.
		if (morePopWindow != null && morePopWindow.isShowing()) {
			morePopWindow.dismisss();
		}
		if (TextUtils.isEmpty(myglobal.user.getUserName()) && TextUtils.isEmpty(myglobal.user.getSessionId())) {
			finish();
		}
	}

	/**
	 * The camera writes to mSrcFile when storage is mounted, otherwise to the internal content
	 * provider URI; a missing camera app is ignored silently.
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mSrcFile);
			} else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
		}
	}
	private File mDestFile = null;
	
	/**
	 * Destination files live in the temp folder under MyGlobal.cache_path, named by the caller.
	 */
	private void createNewDstFile(String filePath) {
			mDestFile = new File(MyGlobal.cache_path+"temp",filePath);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Reads the photo back from whichever location matches the current storage state,
			// copies it to a new cache file, compresses it in place and adds it only if
			// compression succeeds.
			case REQUEST_CODE_TAKE_PICTURE:
				try {
                    String fileName = UUID.randomUUID().toString() + ".png";
                    createNewDstFile(fileName);
                    InputStream srcStream = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                            ? new FileInputStream(mSrcFile)
                            : getContentResolver().openInputStream(InternalStorageContentProvider.CONTENT_URI);
                    ImageUtil.copyToFile(srcStream, mDestFile.getPath());

                    boolean ret = compressImage(new File(mDestFile.getPath()));
                    if (ret) {
                        addFile(mDestFile.getPath(), "image");
                    } else {
                        Toast.makeText(mContext, "图片上传失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
					// On an exception nothing is added to the grid.
					Toast.makeText(mContext, "图片上传失败", Toast.LENGTH_SHORT).show();
					Log.e("", "Error while creating temp file", e);
				}
				break;
			case REQUEST_CODE_CROP_IMAGE:
				// The crop result carries the finished file path in the "image-path" extra.
				String path = data.getStringExtra("image-path");
				if (path != null) {
					boolean ret = compressImage(new File(path));
					if (ret) {
						addFile(path, "image");
					} else {
						Toast.makeText(mContext, "图片上传失败！", Toast.LENGTH_SHORT).show();
					}
					path = null;
				}

				break;
			case REQUEST_CODE_GALLERY:
				try {
					InputStream inputStream = getContentResolver().openInputStream( data.getData());
					String fileName = UUID.randomUUID().toString() + ".png";
					 createNewDstFile(fileName);
					// The path string built here matches mDestFile, so compressImage and addFile
					// read the file just written.
					ImageUtil.copyToFile(inputStream, MyGlobal.cache_path+"temp/"+fileName);

					boolean ret = compressImage(new File(mDestFile.getPath()));
					if (ret) {
						addFile(mDestFile.getPath(), "image");
					} else {
						Toast.makeText(mContext, "图片上传失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception exception) {
					Toast.makeText(mContext, "图片上传失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * Resetting the adapter and notifying refreshes the grid; once it holds any entry the
	 * standalone add button is hidden.
	 */
	private void addFile(String srcPath, String fileType) {
		FileInfo attach = new FileInfo();
		attach.filePath = srcPath;
		attach.fileType = fileType;
		arrFileInfos.add(attach);
		gvFiles.setAdapter(adpFiles);
		adpFiles.notifyDataSetChanged();
		if( arrFileInfos.size() != 0){
			findViewById(R.id.ill_add).setVisibility(View.GONE);
			findViewById(R.id.gvGrid).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 更新
	 * 
	 * @param type
	 */
	private void update(int type) {
		// All three tabs are reset to the normal color first, so only the chosen tab ends up
		// highlighted.
		type1.setBackgroundColor(getResources().getColor(R.color.app_color_last));				
		type2.setBackgroundColor(getResources().getColor(R.color.app_color_last));								
		type3.setBackgroundColor(getResources().getColor(R.color.app_color_last));											
		switch (type) {
		case 1:
			if (arrayPrescription1.size() != 0) {
				type1.setBackgroundColor(getResources().getColor(R.color.app_color_last_twos));								
				arrayDate.clear();
				arrayDate.addAll(arrayPrescription1);
				setListViewHeightBasedOnChildren(listView);
				
				adapter.notifyDataSetChanged();
			} else {
				type1.setBackgroundColor(getResources().getColor(R.color.app_color_last_twos));								
				arrayDate.clear();
				setListViewHeightBasedOnChildren(listView);
				
				adapter.notifyDataSetChanged();
			}
			break;
		case 2:
			if (arrayPrescription2.size() != 0) {
				type2.setBackgroundColor(getResources().getColor(R.color.app_color_last_twos));																			
				arrayDate.clear();
				arrayDate.addAll(arrayPrescription2);
				setListViewHeightBasedOnChildren(listView);
				adapter.notifyDataSetChanged();
			} else {
				type2.setBackgroundColor(getResources().getColor(R.color.app_color_last_twos));																			
				arrayDate.clear();
				setListViewHeightBasedOnChildren(listView);
				
				adapter.notifyDataSetChanged();
			}
			break;
		case 3:
			if (arrayPrescription3.size() != 0) {
				type3.setBackgroundColor(getResources().getColor(R.color.app_color_last_twos));						
				arrayDate.clear();
				arrayDate.addAll(arrayPrescription3);
				setListViewHeightBasedOnChildren(listView);
				
				adapter.notifyDataSetChanged();
			} else {
				type3.setBackgroundColor(getResources().getColor(R.color.app_color_last_twos));				
				arrayDate.clear();
				setListViewHeightBasedOnChildren(listView);

				adapter.notifyDataSetChanged();
			}
			break;
		}
		// The toast appears whenever all three lists are empty, whichever tab was chosen.
		if (arrayPrescription1.size() == 0 && arrayPrescription2.size() == 0
				&& arrayPrescription3.size() == 0) {
			Toa("暂无数据",Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * Row view holder stored in each row's tag so recycled rows skip findViewById.
	 */
	private class ViewHo {
		private TextView unit = null;
		private TextView count = null;
		private TextView drugName = null;
	}

	/**
	 * Renders drug rows from the list it is given; it stores that reference, so refilling
	 * arrayDate changes what it shows.
	 */
	public class AdapterListView extends BaseAdapter {
		ArrayList<ItemPrescriptionList> mDate = new ArrayList<ItemPrescriptionList>();

		public AdapterListView(ArrayList<ItemPrescriptionList> object) {
			mDate = object;
		}

		public int getCount() {
			return mDate.size();
		}

		public Object getItem(int position) {
			return mDate.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHo holder = null;

			// A recycled row already carries its holder, so only new rows are inflated and wired.
			if (v != null) {
				holder = (ViewHo) v.getTag();
			} else {
				v = ( (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_medications, null);
				holder = new ViewHo();
				holder.count=(TextView)v.findViewById(R.id.count);
				holder.drugName=(TextView)v.findViewById(R.id.name);
				holder.unit=(TextView)v.findViewById(R.id.unit);
				v.setTag(holder);
			}
			holder.count.setText(String.valueOf( mDate.get(position).getCount()));
			holder.drugName.setText(String.valueOf( mDate.get(position).getDrugName()));
			holder.unit.setText(String.valueOf( mDate.get(position).getUnit()));
			// Even rows are gray and odd rows transparent; both cases are set every time because
			// recycled rows keep their old background.
			if(position%2==0){
				v.setBackgroundColor(getResources().getColor(R.color.gray_press));
			}else{
				v.setBackgroundColor(Color.TRANSPARENT);
			}
			return v;
		}
	}
	// ---list view end

	Handler mHandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Replies carry their kind and result in the message bundle under "type" and "state".
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			switch (type) {
				// Messages of type 1111 or 1112 with state 1 each count as one finished upload;
				// other states do not advance the counter.
				case 1111:
					if( 1 == state ){
						imporcUpload();
					}
				break;
				case 1112:
					if( 1 == state ){
						imporcUpload();
					}
				break;
				case 31:		
					// Only state 1000 with myglobal.status_Flag set counts as saved; the caller
					// then receives the trimmed description and the rebuilt image list.
					if (state == 1000) {
						if (myglobal.status_Flag) {
							Toa("保存成功", Toast.LENGTH_LONG);
							Intent intent=new Intent();
							intent.putExtra("prescDesc", prescriEdit.getText().toString().trim());
							intent.putStringArrayListExtra("imgArray", img);
							setResult(RESULT_OK, intent);
							ActivityMedications.this.finish();
						} else {
							Toa("提交失败 请重试", Toast.LENGTH_LONG);
						}
					} else {
						Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
					}
					break;
			}
		}

	};
	
	
	// 收到回到首页的广播时关闭本页面
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				// Closes this screen when the go-to-home-page broadcast arrives.
				if (intent.getAction().equals("com.yisheng.goto.home.page.finish")) {
					finish();
				}
			}

		}

	}
}
