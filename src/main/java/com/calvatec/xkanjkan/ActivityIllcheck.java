/*
 * Edits the description and images of an exam record, shows up to three exam result tables, and
 * saves the record to the server. onCreate reads the description, treatment index, image list and
 * exam list from the launching intent. It fills a photo grid and the result tables, and adds
 * photos from the gallery or camera through onActivityResult. commit uploads each photo that
 * exists as a local file. Upload callbacks arriving in mHandler go to imporcUpload, which posts
 * the record (request type 31) after the last one. A successful save returns the description and
 * image names to the caller.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.adapter.AdpFiles;
import com.star.item.FileInfo;
import com.star.item.ItemExamResultList;
import com.star.item.ItemExaminationList;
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

import org.json.simple.JSONValue;

public class ActivityIllcheck extends MyBaseActivity{

	/**
	 * Request codes matched in onActivityResult; each must differ from the others so a returning
	 * result reaches the right branch.
	 */
	private static final int REQUEST_CODE_GALLERY		= 0x1;
	private static final int REQUEST_CODE_CROP_IMAGE	= 0x3;
	private static final int REQUEST_CODE_TAKE_PICTURE	= 0x22; 
	/**
	 * Camera output target, created once by createNewSrcFile and overwritten by every capture
	 * because the name is fixed.
	 */
	private File mSrcFile 								= null;
	/**
	 * Repointed by createNewDstFile before each copy; the compression and grid entry then read
	 * this path, so it must be set before the copy runs.
	 */
	private File mDestFile								= null;
	private EditText importCEdit						= null;
    private ExpandableHeightGridView gvGrid;
    private AdpFiles adapter;
    /**
     * Backing list of the photo grid; an entry is either a local file path or a stored remote
     * name, and commit tells them apart by whether a file exists at the path.
     */
    private ArrayList<FileInfo> arrayPhotoName			= new ArrayList<FileInfo>();
    ArrayList<String> picUrlArr 						= new ArrayList<String>();
    MyPopView morePopWindow;
    private String examDesc								= "";
    /**
     * Sent in the saved record and used as the folder prefix of each uploaded image name.
     */
    private long treatIdx								= 0l;
    /**
     * Arrives holding the intent's image names, is emptied once they enter the grid, and is
     * rebuilt by commit: remote names first, then generated names for new uploads. The result
     * intent returns it.
     */
    private ArrayList<String> img						= new ArrayList<String>();
    private String content								= "";
    /**
     * Static, so it is shared across instances; onCreate replaces it with the intent's exam list
     * each time.
     */
    private  static ArrayList<ItemExaminationList> arrayItemExamList
     													= new ArrayList<ItemExaminationList>();
    private ArrayList<ItemExamResultList> itemExamResultList1
														= new ArrayList<ItemExamResultList>();
    private ArrayList<ItemExamResultList> itemExamResultList2
														= new ArrayList<ItemExamResultList>();
    private ArrayList<ItemExamResultList> itemExamResultList3
														= new ArrayList<ItemExamResultList>();
	private ListView examinationList1					= null;
	private ListView examinationList2					= null;
	private ListView examinationList3					= null;
	private ListAdapterView adapterView1				= null;
	private ListAdapterView adapterView2				= null;
	private ListAdapterView adapterView3				= null;
	/**
	 * Static preview target: a file URI or a prefixed remote name, set just before the preview
	 * popup is built.
	 */
	public	static	String imgItem						="";
	/**
	 * Grid position last tapped for preview; the deleteImage case removes this entry.
	 */
	private int indexs									= 0;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_illcheck);
		// getExtras() must be non-null here, so the activity cannot be started without extras.
		examDesc = getIntent().getExtras().getString("examDesc");
		treatIdx = getIntent().getExtras().getLong("treatIdx",0l);
		img	= getIntent().getExtras().getStringArrayList("imgArray");
		arrayItemExamList=(ArrayList) getIntent().getExtras().get("examinationList");
		// initEventHandler must run first: it binds gvGrid and the adapter that addFile uses.
		// createNewSrcFile must run before any camera capture.
		initEventHandler();
		createNewSrcFile();
		initListView();
		
	}
	
   /**
    * Shows each of the first three exams in its own table, each table headed by a column-title
    * row; with no exams the whole results section is hidden.
    */
   private void initListView(){
		if(arrayItemExamList.size()<1){
			findViewById(R.id.examResultLayout).setVisibility(View.GONE);
		}else{
			
			examinationList1=(ListView) findViewById(R.id.examinationList1);
			examinationList2=(ListView) findViewById(R.id.examinationList2);
			examinationList3=(ListView) findViewById(R.id.examinationList3);
			examinationList1.setDivider(new ColorDrawable(0xff000000));
			examinationList1.setDividerHeight(1);
			examinationList2.setDivider(new ColorDrawable(0xff000000));
			examinationList2.setDividerHeight(1);
			examinationList3.setDivider(new ColorDrawable(0xff000000));
			examinationList3.setDividerHeight(1);
			
			// One header row object is inserted at position 0 of every table, so all three lists
			// share the same instance.
			ItemExamResultList item=new ItemExamResultList();
			item.setExamResultName("名字");
			item.setTestItemReference("标准值");
			item.setExamResult("实际值");
			item.setTestUnit("单位");
			// Only indexes 0, 1 and 2 have a table; with four exams the loop runs four times but
			// the fourth exam is not shown.
			for(int i=0;i<arrayItemExamList.size();i++){
				if(i==0){
					itemExamResultList1.addAll(arrayItemExamList.get(0).getExamResultList());
					itemExamResultList1.add(0, item);
					adapterView1 = new ListAdapterView(itemExamResultList1);
					setTextKs(R.id.examName1, arrayItemExamList.get(i).getExamName());
					findViewById(R.id.cheackLayout1).setVisibility(View.VISIBLE);
					examinationList1.setAdapter(adapterView1);
					// Called after setAdapter, so the list already has its adapter and rows when
					// this runs.
					setListViewHeightBasedOnChildren(examinationList1);
					adapterView1.notifyDataSetChanged();
				}
				if(i==1){
					itemExamResultList2.addAll(arrayItemExamList.get(1).getExamResultList());
					itemExamResultList2.add(0, item);
					adapterView2 = new ListAdapterView(itemExamResultList2);
					setTextKs(R.id.examName2, arrayItemExamList.get(i).getExamName());
					findViewById(R.id.cheackLayout2).setVisibility(View.VISIBLE);
					examinationList2.setAdapter(adapterView2);
					setListViewHeightBasedOnChildren(examinationList2);
					adapterView2.notifyDataSetChanged();
				}
				if(i==2){
					itemExamResultList3.addAll(arrayItemExamList.get(2).getExamResultList());
					itemExamResultList3.add(0, item);
					adapterView3 = new ListAdapterView(itemExamResultList3);
					setTextKs(R.id.examName3, arrayItemExamList.get(i).getExamName());
					findViewById(R.id.cheackLayout3).setVisibility(View.VISIBLE);
					examinationList3.setAdapter(adapterView3);
					setListViewHeightBasedOnChildren(examinationList3);
					adapterView3.notifyDataSetChanged();
				}
			
			}
			
		}
	}
	/**
	 * Adds every path held in img to the grid as an image entry.
	 */
	private void initView(){
		if(img!=null){
			for(int i=0;i<img.size();i++){
				addFile(img.get(i).toString(),"image");
			}
		}
	}

   /**
    * Number of photos in the current save that exist as local files and are uploaded.
    */
   private int uploadedPicCount = 0;
   /**
    * Upload callbacks counted so far, not counting the one that triggers the post.
    */
   private int picCount = 0;
   
   
	/**
	 * Handles the buttons and popup views; after the switch, any clicked view carrying a tag is
	 * also checked for a delete tag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Result code 11 with no data tells the caller nothing was saved.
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
		case R.id.tvOption:
			// A description under two characters stops the save with a toast.
			if (importCEdit.getText().length() < 2) {
				Toa("内容描述过短",Toast.LENGTH_LONG);
				return;
			}
			commit();
			break;
		case R.id.deleteImage:
			if (morePopWindow != null) {
				morePopWindow.dismisss();
			}
			// Removes the entry whose preview was opened, using the position saved in indexs.
			arrayPhotoName.remove(indexs);
			gvGrid.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			if(arrayPhotoName.size()==0){
				findViewById(R.id.gvGrid).setVisibility(View.GONE);
				findViewById(R.id.ill_add).setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}

		// This block runs after the switch for every tagged view, including those already handled
		// above.
		if (v.getTag() != null) {
			String tag = v.getTag().toString().trim();
			if (tag.startsWith("delete")) {
				// "delete" is six characters, so the position follows it: "delete3" yields 3.
				// Out-of-range positions are ignored.
				int pos = Integer.parseInt(tag.substring(6));
				if (pos >= 0 && pos < arrayPhotoName.size()) {
					arrayPhotoName.remove(pos);
					adapter.notifyDataSetChanged();
				}
				
			}
			// Once the grid is empty it is hidden, the add button returns, and img is emptied.
			if(arrayPhotoName.size()==0){
				findViewById(R.id.gvGrid).setVisibility(View.GONE);
				findViewById(R.id.ill_add).setVisibility(View.VISIBLE);
				img.clear();
			}
		}

	}

	@SuppressLint("NewApi")
	private void commit() {
		content = importCEdit.getText().toString().trim();
		InputMethodManager imm = (InputMethodManager) getSystemService(
		    Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		// Counters and img are reset so a repeated save starts from zero.
		uploadedPicCount = 0;
		picCount = 0;
		img.clear();
		 if(arrayPhotoName != null&&arrayPhotoName.size()!=0){
		    	prog = ProgressDialog.show(this, "", "上传中。。。请稍等!", true);
		        prog.setCancelable(true);
		        // First pass counts local files and copies remote names into img, so remote names
		        // come first in the saved list.
		        for(int i=0;i<arrayPhotoName.size();i++){
		           	if(new File(arrayPhotoName.get(i).getFilePath()).exists()){
		        		uploadedPicCount ++;
		        	}else{
		        		img.add(arrayPhotoName.get(i).getFilePath());
		        	}
		           	
		        }
		    	for(int i = 0;i < arrayPhotoName.size();i++){
		    		String filePath = arrayPhotoName.get(i).getFilePath();
		    		if(new File(arrayPhotoName.get(i).getFilePath()).exists()){
		    			// Example: treatIdx 42 gives "42/" followed by a random UUID and ".png";
		    			// the name is added to img before the upload starts.
		    			String aliyunFileName = treatIdx + "/" + UUID.randomUUID().toString() + ".png";
			    		img.add(aliyunFileName);
				    		try {
								doUploadFile(BUCKET_NAME_ELECTRO, aliyunFileName, filePath, "BL_PIC", mHandler);
							} catch (Exception e) {
								e.printStackTrace();
							}
		    		}
		    	}
		    	// With no local files, imporcUpload runs at once: picCount 0 < -1 is false, so the
		    	// record is posted immediately.
		    	if(uploadedPicCount == 0){
		    		imporcUpload();
		    	}
			    
		        
		    }else{
		    	
		    	// With no photos at all, the record is posted straight away with an empty image
		    	// list and no progress dialog.
		    	MyHttpConnection con = new MyHttpConnection();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("examinationImages", img);
				map.put("examDesc", content);
				map.put("treatIdx", treatIdx);
				RequestParams params = new RequestParams();
				// The record travels as a JSON map under treatRecordJson plus the session id; type
				// 31 matches the handler's save branch.
				params.put("treatRecordJson",JSONValue.toJSONString(map));
				params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
				con.post(this, 31, params, mHandler);
		    }
	}
	public void imporcUpload() {
        // Each upload callback reporting state 1 lands here, and the record is posted only on the
        // last one. With 3 local files, uploadedPicCount is 3: the first two callbacks raise
        // picCount to 1 and 2, and the third finds 2 < 2 false and posts. The counters are never
        // reset here; commit resets them before each save.
        if (picCount < (uploadedPicCount -1) ){
        	picCount++;
        }else{
        	// The progress dialog shown in commit is dismissed before the post is sent.
        	prog.dismiss();
        	MyHttpConnection con = new MyHttpConnection();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("examinationImages", img);
			map.put("examDesc", content);
			map.put("treatIdx", treatIdx);
			RequestParams params = new RequestParams();
			params.put("treatRecordJson",JSONValue.toJSONString(map));
			params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
			con.post(this, 31, params, mHandler);
        }
    }
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			// Every message schedules waitDlg to be dismissed 200 ms later, whatever its type.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (null != waitDlg) {
						waitDlg.dismiss();
					}
				}
			}, 200);
			setThread_flag(false);
			switch (type) {
			case 31:
				// Only state 1000 with the global status flag set counts as saved; the result code
				// -1 equals RESULT_OK.
				if (1000 == state) {
					if (myglobal.status_Flag) {
						Toa("保存成功",Toast.LENGTH_LONG);
						Intent intent=new Intent();
						// The returned description is read again from the field rather than taken
						// from content.
						intent.putExtra("examDesc", importCEdit.getText().toString().trim());
						intent.putStringArrayListExtra("imgArray", img);
						setResult(-1, intent);
						finish();
					} else {
						Toa("提交失败 请重试",Toast.LENGTH_LONG);
					}
				} else {
					Toa("网络出错了需要被抢救",Toast.LENGTH_LONG);
				}
				break;
			// Types 1111 and 1112 with state 1 each count one finished upload; other states do not
			// advance picCount, so the post waits.
			case 1111:
				if (1 == state) {
					imporcUpload();
		        }
				break;
			case 1112:
				if (1 == state) {
					imporcUpload();
		        }
				break;
			}
		}
	};
	
	/**
	 * Binds the grid, loads the incoming images into it, sets the title bar and description field,
	 * and registers click handlers.
	 */
	private void initEventHandler(){
		gvGrid = (ExpandableHeightGridView) findViewById(R.id.gvGrid);
        adapter=new AdpFiles(ActivityIllcheck.this,arrayPhotoName);
        gvGrid.setAdapter(adapter);
        // A null or empty list is replaced with a fresh one, so later add and clear calls have a
        // list to work on.
        if(img==null||img.size()==0){
        	img=new ArrayList<String>();
        }else{
        	for(int i=0;i<img.size();i++){
        		if (img.get(i).toString().startsWith("http")) {
    				addFile(img.get(i).toString(),"image");
    			}else{
    				addFile(img.get(i).toString(),"image");
    			}
        	}
        	// img is emptied once its entries are shown in the grid, so it is rebuilt in commit
        	// from the grid entries.
        	img.clear();
        }
        // Taps open the picker or a preview of the tapped photo.
        gvGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to the list size is one past the last photo: with two photos,
				// position 2 opens the picker.
				if (position == arrayPhotoName.size()) {
					getPhotoFromCameraOrAlbum();
				}else{
					// Dims the window to 0.2 while the preview shows; the dismiss listener
					// restores full opacity.
					WindowManager.LayoutParams lp = getWindow().getAttributes();
	                lp.alpha = 0.2f; 
	                getWindow().setAttributes(lp);
					indexs = position;
					// A local file previews through its file URI; otherwise the stored name is
					// prefixed with TREAT_BUCKET_IMG.
					if(new File(arrayPhotoName.get(position).getFilePath()).exists()){
						imgItem=Uri.fromFile(new File(arrayPhotoName.get(position).getFilePath())).toString();
					}else{
						imgItem=TREAT_BUCKET_IMG + arrayPhotoName.get(position).getFilePath();
					}
		    		morePopWindow = new MyPopView(ActivityIllcheck.this, false,R.layout.show_img, mHandler,"show");
		    		morePopWindow.showPopupWindow(findViewById(R.id.ill_add),"","",Gravity.CENTER);
					morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
        
		((TextView) findViewById(R.id.tvTitle)).setText("检查检验");
		findViewById(R.id.tvOption).setVisibility(View.VISIBLE);
		TextView tvTitles= (TextView) findViewById(R.id.tvOption);
		tvTitles.setTextColor(0xffffffff);
		tvTitles.setText("保存");
		importCEdit = (EditText) findViewById(R.id.illContent);
		// Any focus change, gained or lost, clears the hint.
		importCEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				importCEdit.setHint("");
			}
		});
		importCEdit.setText(examDesc);
		findViewById(R.id.tvOption).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.ill_add).setOnClickListener(this);
		initView();
	}
	
	/**
	 * Shows the source-choice popup from the bottom, dimmed to 0.7, only when no popup is already
	 * showing, so repeated taps do not stack popups.
	 */
	private void getPhotoFromCameraOrAlbum(){
		if (morePopWindow==null ||!morePopWindow.isShowing()) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f; 
            getWindow().setAttributes(lp);
			morePopWindow = new MyPopView(this, false,R.layout.down_pop, mHandler,null);
			morePopWindow.showPopupWindow(findViewById(R.id.ill_add), "", "", Gravity.BOTTOM);
			morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
		if (morePopWindow!=null && morePopWindow.isShowing()) {
			morePopWindow.dismisss();
		}
		if(TextUtils.isEmpty(myglobal.user.getUserName()) && TextUtils.isEmpty(myglobal.user.getSessionId())){
			finish();
		}
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only successful results are handled; cancelled picks change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                {
                    try {                       
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        String fileName	= UUID.randomUUID().toString()+".png";
                        // createNewDstFile gets the same name as the copy target, so mDestFile
                        // points at the copied file that is compressed next.
                        createNewDstFile(fileName);
                        
                        ImageUtil.copyToFile(inputStream, MyGlobal.cache_path+"temp/"+fileName);
                        boolean ret = compressImage(new File(mDestFile.getPath()));
    					// Only an image that compresses successfully is added; otherwise a toast
    					// is shown and nothing is added.
    					if(ret){
    						addFile(mDestFile.getPath(),"image");
    					} else {
    						Toast.makeText(mContext, "图片上传失败！", Toast.LENGTH_SHORT).show();
    					}
                        
                    } catch (Exception e) {
                        Log.e("", "Error while creating temp file", e);
                    }
                }
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                {
                    // The cropped image path comes from the "image-path" extra; a null path is
                    // ignored.
                    String path = data.getStringExtra("image-path");
                    
                    if(path !=null){
                    	boolean ret = compressImage(new File(path));
						if(ret){
							addFile(path,"image");
						} else {
							Toast.makeText(mContext, "图片上传失败！", Toast.LENGTH_SHORT).show();
						}
                    }
                }
                    break;
                    
                case REQUEST_CODE_TAKE_PICTURE:
                {
                    try {
                        String fileName = UUID.randomUUID().toString()+".png";
                        createNewDstFile(fileName);
                        // The capture in mSrcFile is copied to a uniquely named temp file, so the
                        // next capture can overwrite mSrcFile.
                        Util.copy(mSrcFile.getPath(), MyGlobal.cache_path+"temp/"+fileName);
                        boolean ret = compressImage(new File(mDestFile.getPath()));
    					if(ret){
    						addFile(mDestFile.getPath(),"image");
    					} else {
    						Toast.makeText(mContext, "图片上传失败", Toast.LENGTH_SHORT).show();
    					}
                        
                    } catch (Exception e) {
                    	
                    	// After the copy or compression throws, the destination path is added only
                    	// when a file exists behind it.
                    	if(mDestFile.exists()){
                    		addFile(mDestFile.getPath(),"image");
                    	}
                        Log.e("", "Error while creating temp file", e);
                    }
                }
                    break;
                    
                default:
                    break;
            }
        }
    }
    
	/**
	 * Appends an entry and refreshes the grid; a non-empty list shows the grid and hides the add
	 * button.
	 */
	private void addFile(String srcPath,String fileType) {
		FileInfo info = new FileInfo();
		info.filePath = srcPath;
		info.fileType = fileType;
		arrayPhotoName.add(info);
	    // The adapter is set again before notifying so the grid rebinds to the grown list.
	    gvGrid.setAdapter(adapter);
	    adapter.notifyDataSetChanged();
	    if(arrayPhotoName.size()>0){
	    	findViewById(R.id.gvGrid).setVisibility(View.VISIBLE);
	    }
		if(arrayPhotoName.size()!=0){
			findViewById(R.id.ill_add).setVisibility(View.GONE);
		}
	}

    /**
     * Only builds the path in the cache temp folder; no file is created here.
     */
    private void createNewDstFile(String filePath){
		mDestFile = new File(MyGlobal.cache_path+"temp",  filePath);
    }
    private void takePicture()
    {
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            // With external storage mounted the camera writes to mSrcFile directly; otherwise it
            // writes through the internal content provider URI.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mSrcFile);
            } else {
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            // When no activity handles the capture intent, the exception is caught and nothing
            // happens.
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
          } catch (ActivityNotFoundException e) {
        	  
          }
    }
    
    /**
     * Picks the capture file once: the external storage root if mounted, else the app files
     * folder, both under one fixed name.
     */
    private void createNewSrcFile(){
		if(mSrcFile == null ){
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mSrcFile = new File(Environment.getExternalStorageDirectory(), "yisheng_temp.jpg");
			}else{
				mSrcFile = new File(getFilesDir(), "yisheng_temp.jpg");
			}	
		}
    }
	/**
	 * 检查结果
	 */
	class ViewHo {
		/**
		 * Cached row views, stored as the row's tag so reused rows skip the lookups.
		 */
		private TextView examResultName		= null;
		private TextView testItemReference	= null;
		private TextView examResult			= null;
		private TextView testUnit			= null;
	}

	/**
	 * Adapter for one result table; row 0 is the header row inserted by initListView.
	 */
	public class ListAdapterView extends BaseAdapter {
		ArrayList<ItemExamResultList> mDate 	= new ArrayList<ItemExamResultList>();

		public ListAdapterView(ArrayList<ItemExamResultList> object) {
			// Keeps the caller's list rather than a copy, so entries added to it afterwards appear
			// after notifyDataSetChanged.
			mDate = object;
		}

		@Override
		public int getCount() {
			return mDate.size();
		}

		@Override
		public Object getItem(int position) {
			return mDate.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ViewHo holder;
			// A recycled row already carries its holder in the tag; a new row is inflated and gets
			// one.
			if (convertView != null) {
				v = convertView;
				holder = (ViewHo) v.getTag();
			} else {
				v = vi.inflate(R.layout.exam_list_item, null);
				holder = new ViewHo();
				holder.examResultName	=	(TextView) v.findViewById(R.id.examResultName);  
				holder.testItemReference=	(TextView) v.findViewById(R.id.testItemReference);
				holder.examResult	    = 	(TextView) v.findViewById(R.id.examResult);
				holder.testUnit		    =	(TextView) v.findViewById(R.id.testUnit);
				v.setTag(holder);
			}
			holder.examResultName.setText(String.valueOf(mDate.get(position).getExamResultName()));
			// Only the reference value is trimmed; the other three fields are shown as returned.
			holder.testItemReference.setText(String.valueOf(mDate.get(position).getTestItemReference()).trim());
			holder.examResult.setText(String.valueOf(mDate.get(position).getExamResult()));
			holder.testUnit.setText(String.valueOf(mDate.get(position).getTestUnit()));
			return v;
		}
	}
}
