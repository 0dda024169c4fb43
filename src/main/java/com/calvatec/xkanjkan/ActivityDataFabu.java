/*
 * Runs a screen for publishing one of three article kinds, each with a picture, a title and
 * several text fields. The picture comes from the camera or the gallery and is copied into a file
 * under the cache "temp" folder, and that file's path is kept in picUrl. Pressing OK validates the
 * form, shows the wait dialog, builds an OSS object path from the current time and the user's
 * number, and starts the upload. tizhiPicUpload posts the form fields with request type 79, 80 or
 * 81, chosen by kind. The reply arrives in myhandler, which reads and then clears
 * myglobal.status_API.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.Util;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import com.selrivo.crop.CropImage;
import com.selrivo.crop.ImageUtil;
import com.selrivo.view.InternalStorageContentProvider;
import org.selrivo.widget.MyPopUpWindow;

public class ActivityDataFabu extends MyBaseActivity {
	
	/**
	 * Each request code tells apart a reply in onActivityResult; the crop code is used only by
	 * startCropImage.
	 */
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final String YISHENG_TEMP = "yisheng_temp.jpg";
	
	/**
	 * mSrcFile is the one fixed camera output file and is reused on every capture; mDestFile is
	 * the unique cache copy made for each picked image.
	 */
	private File mSrcFile = null;
	private File mDestFile = null;
	/**
	 * kind picks the labels, the visible rows, the fields checked, the POST parameter names and
	 * the request type: 2, 3 or 4.
	 */
	int kind = 0;
	
	/**
	 * An empty picUrl means no picture has been chosen, and testInputValidate rejects that case;
	 * aliyunPath is set in fabu and read again by tizhiPicUpload.
	 */
	String picUrl = "";
	String aliyunPath = "";
	
	private MyBaseDialog dlgBox = null;
	
	/**
	 * Handles replies for request types 79 to 81, using the "type" and "state" values in the
	 * message bundle.
	 */
	@SuppressLint("HandlerLeak") public Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message vmessage) 
		{
            final String strUP = vmessage.getData().getString("content");
            final int intUP = vmessage.getData().getInt("type");
            final int intState = vmessage.getData().getInt("state");
            
            // The dismiss comes before the switch, so the wait dialog closes for every reply,
            // including failures and unknown types.
            if( waitDlgUpload != null ) waitDlgUpload.dismiss();
            
            switch(intUP ) {
            case 79:
            case 80:
            case 81:
            	if( intState == 1001 ) {
            		// request failed: nothing to show
            	} else if( intState == 1000 ) {
        			// The shared status is cleared as soon as it is read, so a later reply can't
        			// act on a stale "1" or "-7".
        			String retValue = myglobal.status_API;
        			myglobal.status_API="";
        			if( retValue.equals( "1" ) == true ) {
        				Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
        				finish();
        			} else if( retValue.equals( "-7" ) == true ) {
        				autoLogOut(); 
        				finish();
        			} else {
        				Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
        			}
            	}
            }
		}
	};
	
	protected void onCreate(Bundle savedInstanceState)  { 
 		super.onCreate(savedInstanceState); 
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		setContentView(R.layout.activity_data_fabu);
	    if( getIntent() != null ) {
	    	// A missing "kind" extra falls back to 2; with no intent at all, kind stays 0 and only
	    	// the picture and title are checked.
	    	kind = getIntent().getIntExtra("kind", 2);
	    }
 		
 		// Restoring picUrl keeps the chosen picture across a recreation of the activity, for
 		// example while the camera app is in front.
 		if( savedInstanceState != null ) {
 			picUrl = savedInstanceState.getString("picUrl");
 		}

 		setTitleBar();
        initHandler(); 
        initMyView();
        
        // mSrcFile has to exist before takePicture builds its output Uri from it.
        createNewSrcFile();
        
        // A private bucket; fabu's doUploadFile call uploads into it.
        sampleBucket = new OSSBucket("userbucket"); 
        sampleBucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
        sampleBucket.setBucketACL(AccessControlList.PRIVATE);
	} 
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("picUrl", picUrl);
	}

	public void setTitleBar () { 
 		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
 		tvTitle.setText( "文章发布" );
 		tvTitle.setVisibility( View.VISIBLE );
 		View ibOption = (View)findViewById(R.id.btnOption);
 		ibOption.setVisibility( View.INVISIBLE );
	} 
	
	private void initHandler( ) {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOKKSW).setOnClickListener(this);
		findViewById(R.id.ivImage).setOnClickListener(this);
	}
	
	public void initMyView()
	{
	    ((TextView)findViewById(R.id.tv1)).setText("标题:");
	    // Kinds 2 and 3 hide rows 4 and 5, and kind 4 shows all five rows; any other kind keeps
	    // the layout's defaults.
	    switch (kind) {
        case 2:
            findViewById(R.id.lyt4).setVisibility(View.GONE);
            findViewById(R.id.lyt5).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.tv2)).setText("内容:");
            ((TextView)findViewById(R.id.tv3)).setText("适用症:");
            break;
        case 3:
            findViewById(R.id.lyt4).setVisibility(View.GONE);
            findViewById(R.id.lyt5).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.tv2)).setText("配方:");
            ((TextView)findViewById(R.id.tv3)).setText("功效:");
            break;
        case 4:
            ((TextView)findViewById(R.id.tv2)).setText("主料:");
            ((TextView)findViewById(R.id.tv3)).setText("配料:");
            ((TextView)findViewById(R.id.tv4)).setText("功效:");
            ((TextView)findViewById(R.id.tv5)).setText("制作过程:");
            break;

        default:
            break;
        }
	}
	
	public void createNewSrcFile() {
    	// The file is made only once, so later calls keep the same camera target. It goes on
    	// external storage when that is mounted, and into the app's files directory otherwise.
    	if (mSrcFile == null) {
    		String state = Environment.getExternalStorageState();
    		if (Environment.MEDIA_MOUNTED.equals(state)) {
    			mSrcFile = new File(Environment.getExternalStorageDirectory(), YISHENG_TEMP);
    		} else {
    			mSrcFile = new File(getFilesDir(), YISHENG_TEMP);
    		}
    	}
    }
    
    public void createNewDstFile(String filePath) {
    	// This path has to match the copy target built in onActivityResult (cache_path + "temp/" +
    	// name), or picUrl would point at a file that doesn't exist.
    	mDestFile = new File(MyGlobal.cache_path+"temp", filePath);
    }
    
    public void getPhotoFromCameraOrAlbum () {
    	dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgPhotoBox", this);
		dlgBox.show();
    	
    }
	
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
			final String state = Environment.getExternalStorageState();
			Uri mImageCaptureUri = null;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// When storage is mounted, the camera writes straight into mSrcFile; otherwise it
				// writes through the InternalStorageContentProvider Uri.
				mImageCaptureUri = Uri.fromFile(mSrcFile);
			} else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "未找到相机应用", Toast.LENGTH_SHORT).show();

		}
    }
    
    void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}
			 
	public void onClick(View v)
	{
	    // The camera and gallery buttons sit inside dlgBox, so it must already have been created
	    // by a tap on ivImage; they close it before starting the next activity.
	    switch(v.getId()) { 
			 
		case R.id.lobtn_Camera:
			dlgBox.dismiss();
			takePicture();
			break;
		case R.id.lobtn_Image:
			dlgBox.dismiss();
			openGallery();
			break;
		    
		case R.id.btnOKKSW:
		    fabu();
		    break;
		case R.id.ivImage:
		    getPhotoFromCameraOrAlbum();
		    break;
		case R.id.btnBack:
			finish();
			break;
		}	
	}
	
	/**
	 * The x offset centres a popup 100 dp wide under the anchor: with a 300 px anchor and 100 dp
	 * converted to 200 px, the offset is (300-200)/2 = 50.
	 */
	protected void showPopupWindow(View anchorView, MyPopUpWindow.OnPopupLtn onPopupLtn, int type, ArrayList<String> strings_sort ) {
        View popupView = getLayoutInflater().inflate(R.layout.lyt_popup, null);
        MyPopUpWindow mPopupWindow = new MyPopUpWindow(ActivityDataFabu.this, popupView, onPopupLtn, type);
        mPopupWindow.STRINGS_SORT = strings_sort;
        mPopupWindow.setItems(type);
        mPopupWindow.showAsDropDown(anchorView,
                (anchorView.getWidth() - Util.convertDipToPixels(this, 100.0f))/2, 0, true);
    }
	
	private void fabu()
	{
	    // The wait dialog is shown only after validation passes, so a rejected form leaves the
	    // screen usable.
	    if( testInputValidate() == false ) return;
	    if(waitDlgUpload!=null) waitDlgUpload.show();
	    
        Calendar curCal = Calendar.getInstance();
        // The month gets +1 because Calendar months start at 0. The result is a 14-digit
        // year-month-day-hour-minute-second stamp, used as the image file name.
        final String folderName = String.format("%04d%02d%02d%02d%02d%02d", curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH)+1, curCal.get(Calendar.DAY_OF_MONTH),
                curCal.get(Calendar.HOUR_OF_DAY), curCal.get(Calendar.MINUTE), curCal.get(Calendar.SECOND));

        try {
            int myID = Integer.valueOf(myglobal.user.getActiveCount());
            // users are stored in groups of 1000 on the bucket
            int myGroupID = myID/1000;
            String folderAndFilePath = folderName+".png";
            aliyunPath = "group"+String.valueOf(myGroupID)+"/user"+myglobal.user.getActiveCount()+"/health/"+folderAndFilePath;
            // The local file at picUrl is sent as a PNG to aliyunPath under the "TIZHI_PIC" tag.
            doUploadFile(picUrl,aliyunPath,"image/png","TIZHI_PIC");   
        } catch (Exception e) {
            e.printStackTrace(); 
        }
	}
	
	/**
	 * Builds the POST from the user index, the stored "getuiCID" value, the title and the OSS
	 * image URL (prefix plus aliyunPath), then adds the fields for the current kind.
	 */
	public void tizhiPicUpload() {
	    EditText et1 = (EditText)findViewById(R.id.et1);
	    EditText et2 = (EditText)findViewById(R.id.et2);
	    EditText et3 = (EditText)findViewById(R.id.et3);
	    EditText et4 = (EditText)findViewById(R.id.et4);
	    EditText et5 = (EditText)findViewById(R.id.et5);
		try {
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put( "userIdx", myglobal.user.getUserIdx() );
			String getuiCID = myglobal.readHistory("getuiCID");
			params.put( "installId" , getuiCID );
			
			params.put( "title", et1.getText().toString());
			params.put( "image", ALIYUN_MYPHOTO_PREFIX+aliyunPath);
			
			// Each kind maps the edit fields to its own parameter names and request type (2→79,
			// 3→80, 4→81); any other kind posts nothing.
			if (kind == 2) {
			    params.put( "content", et2.getText().toString());
	            params.put( "apply", et3.getText().toString());
	            params.put( "constitute", et4.getText().toString());
	            con.post(this, 79, params, myhandler);
			} else if (kind == 3) {
			    params.put( "category", et2.getText().toString());
	            params.put( "content", et3.getText().toString());
	            con.post(this, 80, params, myhandler);
			} else if (kind == 4) {
			    params.put( "pri", et2.getText().toString());
	            params.put( "sec", et3.getText().toString());
	            params.put( "effect", et4.getText().toString());
	            params.put( "progress", et5.getText().toString());
	            con.post(this, 81, params, myhandler);
			}
					
		} catch (Exception e) {
		    if( waitDlgUpload != null ) waitDlgUpload.dismiss();
		}
	}
	
	private boolean testInputValidate()
	{
	    EditText et1 = (EditText)findViewById(R.id.et1);
        EditText et2 = (EditText)findViewById(R.id.et2);
        EditText et3 = (EditText)findViewById(R.id.et3);
        EditText et4 = (EditText)findViewById(R.id.et4);
        EditText et5 = (EditText)findViewById(R.id.et5);
        
        // Checks run in order and stop at the first empty field, showing that field's message; the
        // picture is checked first, then the title.
        if( picUrl.equals("") ) {
            Toast.makeText(this, "请选择图片。", Toast.LENGTH_SHORT).show();
        } else if( et1.getText().toString().equals("") ) {
            Toast.makeText(this, "请输入标题。", Toast.LENGTH_SHORT).show();
        } else {
            if(kind == 2) {
                if(et2.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入内容。", Toast.LENGTH_SHORT).show();
                } else if(et3.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入适用症。", Toast.LENGTH_SHORT).show();
                } else  return true;
            } else if(kind == 3) {
                if(et2.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入类别。", Toast.LENGTH_SHORT).show();
                } else if(et3.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入内容。", Toast.LENGTH_SHORT).show();
                } else  return true;
            } else if(kind == 4) {
                if(et2.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入主料。", Toast.LENGTH_SHORT).show();
                } else if(et3.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入配料。", Toast.LENGTH_SHORT).show();
                } else if(et4.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入功效。", Toast.LENGTH_SHORT).show();
                } else if(et5.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入制作过程。", Toast.LENGTH_SHORT).show();
                } else  return true;
            } else return true;
        }
	    
	    return false;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Code 421 carries a menu choice in "selected": 1000 opens the camera and 1001 opens the
        // gallery.
        if (requestCode == 421) {
        	if (resultCode == Activity.RESULT_OK) {
        		int itemId = data.getIntExtra("selected", 0);
        		if (itemId == 1000) {
        			takePicture();
        		} else if (itemId == 1001) {
        			openGallery();
        		}
        	}
        } else if (requestCode == REQUEST_CODE_GALLERY) {
			if (resultCode == Activity.RESULT_OK) {
				InputStream inputStream = null;
				
				try {
					// A null data intent throws inside this try, so it ends in the failure toast
					// and leaves picUrl unchanged.
					inputStream = getContentResolver().openInputStream(data.getData());
					String fileName = System.currentTimeMillis()+".png";
					createNewDstFile(fileName);
					// The picked image is copied into the cache under a millisecond-stamped name,
					// so each pick gets its own file and picUrl never points at the gallery's own
					// Uri.
					ImageUtil.copyToFile(inputStream, MyGlobal.cache_path+"temp/"+fileName);
					picUrl = mDestFile.getPath();
					((UIBaseActivity) mContext).imageLoader.displayImage(Uri.fromFile(new File(mDestFile.getPath())).toString(), (ImageView)findViewById(R.id.ivImage), ((UIBaseActivity) mContext).optionsBanner);
					// The camera placeholder is hidden once a real image is shown.
					if (findViewById(R.id.ivCamera).getVisibility() == View.VISIBLE)
						findViewById(R.id.ivCamera).setVisibility(View.GONE);
				} catch (Exception e)
				{
					Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				
				} 
			}
		} else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					String fileName = System.currentTimeMillis()+".png";
					createNewDstFile(fileName);
					// mSrcFile is overwritten on each capture, so it is copied out to a unique
					// cache file before picUrl is set.
					Util.copy(mSrcFile.getPath(), MyGlobal.cache_path+"temp/"+fileName);
					picUrl = mDestFile.getPath();
					((UIBaseActivity) mContext).imageLoader.displayImage(Uri.fromFile(new File(mDestFile.getPath())).toString(), (ImageView)findViewById(R.id.ivImage), ((UIBaseActivity) mContext).optionsBanner);
					if (findViewById(R.id.ivCamera).getVisibility() == View.VISIBLE)
						findViewById(R.id.ivCamera).setVisibility(View.GONE);
				} catch (Exception e) {
					Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
					
				}
				
			}
		} else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				data.getStringExtra("image-path");
			}
		} 
    }
	
	/**
	 * Starts CropImage with a fixed 1:1 aspect ratio and the source and destination paths; the
	 * result comes back under REQUEST_CODE_CROP_IMAGE.
	 */
	private void startCropImage(String strSrcFile, String strDestFile) {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", strSrcFile);
		intent.putExtra("dest-path", strDestFile);
		intent.putExtra("scale", true);

		
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("originalEnabled", true);
		

		
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}
	
}
