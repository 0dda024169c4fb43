/*
 * Lets the signed-in user view and edit profile data: name, sex, email, an 18-character ID number,
 * birthday and a portrait. On create it prepares a camera temp file, sets the title and a starting
 * birthday, wires the click listeners, then sends a GET whose reply reaches myHandler, which loads
 * it into the global user and fills the form through initView. A new portrait goes from the popup
 * to the gallery or camera, then CropImage, then doUploadFile under a fresh osskey. Saving sends a
 * POST, code 40, that carries that key. The birthday string nowTime is shared by the picker, the
 * display and the save request.
 */
package com.calvatec.xkanjkan;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.dlg.TransQuestionDialog;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.crop.CropImage;
import com.selrivo.crop.ImageUtil;
import com.selrivo.util.Util;
import com.selrivo.view.InternalStorageContentProvider;
import com.selrivo.view.MyPopView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * 修改个人信息
 */
public class ActivityEditMyData extends MyBaseActivity implements OnClickListener{
	public static final long serialVersionUID = 0L;

	// 裁剪图片
	private static final int REQUEST_CODE_CROP_IMAGE = 3;
	// 拍照
	private static final int REQUEST_CODE_TAKE_PICTURE = 2;
	// 图库取图片
	private static final int REQUEST_CODE_GALLERY = 1;
	// 存入裁剪的的图片
	private File mDestFile = null;
	// 拍照时的图片
	private File mSrcFile = null;
	/**
	 * Birthday text with two '-' separators. initMyHeader sets it first, initView and commitDate
	 * overwrite it, and cheack sends it as "birthday".
	 */
	String nowTime = "";
	/**
	 * TYPE_MAN goes out as sex "0" on save, and a stored sex of 0 selects it in initView;
	 * TYPE_WOMAN covers every other value.
	 */
	private final boolean TYPE_MAN = true;
	private final boolean TYPE_WOMAN = false;

	private boolean sex_type = TYPE_MAN;
	
	/**
	 * Rebuilt on each birthday tap; commitDate reads its three pickers, so it can only run after
	 * this dialog exists.
	 */
	private TransQuestionDialog dlg;
	
	private TextView tvTime = null;
	private Date brTime = null;

	String name = "";
	public String tvPhone = "";
	String userEmail = "";
	String serId = "";
	/**
	 * Upload key for the new portrait, built from install id, a random UUID and ".png" after each
	 * crop; empty until a crop succeeds.
	 */
	private String osskey="";
	/**
	 * Local path of the last cropped image, kept so message 99 can start the upload again with the
	 * same key.
	 */
	private String updatePath = "";
	String loadImage = "";
	/** popwindow */
	public MyPopView morePopWindow;
	/**
	 * Given to the photo popup in getPhotoFromCameraOrAlbum: 1 opens the gallery, 2 the camera,
	 * 1000 closes the popup.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1000:
				if (morePopWindow != null)
					morePopWindow.dismisss();
				break;
			case 1:
				// 从图库中选择图片
				openGallery();
				break;
			case 2:
				// 拍照（先判断SD是否存在）
				takePicture();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Receives the HTTP and upload results; for code 40 the request id is in what and the
	 * connection status in arg1.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// A timeout does nothing here, so the wait view stays up.
			case MyHttpConnection.TIME_OUT:
				break;
			case MyHttpConnection.ALL_ERR:
				dismissWaitView();
				break;
			case MyHttpConnection.HTTP_FINISH:
				dismissWaitView();
				try {
					// Loads the profile JSON into myglobal.user before initView reads it; a parse
					// failure is only printed and the form stays empty.
					myglobal.getUserDataInfo(msg.obj.toString());
					initView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 99:
				// Only the status text "2" retries the upload; other values are ignored.
				if(msg.obj.toString().equals("2")){
					doUploadFile(BUCKET_NAME, osskey, updatePath, "MY_PHOTO", myHandler);
				}
				break;
			case 8:
				
				break;
			case 10:
				
				break;
			case 90:
				Toa((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case 98:
				Toa("头像上传成功", Toast.LENGTH_LONG);
				break;
				
			case 40:
				switch (Integer.parseInt(msg.arg1 + "")) {
				case MyHttpConnection.ALL_ERR:
					break;
				case MyHttpConnection.HTTP_FINISH:
					try {
						JSONObject object = new JSONObject(msg.obj.toString());
						// A result of "0" means the save worked; otherwise the server's errorMsg
						// is shown and the screen stays open.
						if ("0".equals(object.getString("result"))) {
							Toa("保存信息成功", Toast.LENGTH_LONG);
							MyGlobal.ISUpdate=true;
							finish();
						} else {
							Toa(object.getString("errorMsg"), Toast.LENGTH_LONG);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_edit_my_data);
		
		// The temp file must exist before takePicture can run, and initMyHeader gives nowTime a
		// value in case the profile request fails; callAPI goes last.
		createNewSrcFile();
		initMyHeader();
		initEventhandler();
		callAPI();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ivPhoto:
			getPhotoFromCameraOrAlbum();
			break;
		case R.id.lytChangePhone:
			// The phone row only opens the binding screen when no phone is bound; otherwise the
			// tap does nothing.
			if("".equals(myglobal.user.getUserPhone())){
				Intent intent = new Intent(this,ActivityBindingPhone.class);
				startActivity(intent);
			}
			break;	
		case R.id.lytMan:
		    sex_type = TYPE_MAN;
		    findViewById(R.id.ivMan).setBackgroundResource(R.drawable.user_ic_press);
		    findViewById(R.id.ivWoman).setBackgroundResource(R.drawable.user_ic_normal);
			break;
		case R.id.lytWoman:
			sex_type=TYPE_WOMAN;
			findViewById(R.id.ivMan).setBackgroundResource(R.drawable.user_ic_normal);
		    findViewById(R.id.ivWoman).setBackgroundResource(R.drawable.user_ic_press);
			break;
		case R.id.lytBirthday:
			// Splits nowTime at its two '-' marks, so it must contain them: "1990-05-07" gives
			// y_pos 4 and m_pos 7, and the dialog opens on 1990, 5, 7.
			String date_str = nowTime;
			int y_pos = date_str.indexOf("-");
			int m_pos = date_str.indexOf("-",y_pos+1);
			dlg = new TransQuestionDialog(this , "date_picker" , this ,
					Integer.parseInt(date_str.substring(0 , y_pos)) ,
					Integer.parseInt(date_str.substring(y_pos +1 , m_pos)),
					Integer.parseInt(date_str.substring(m_pos +1)) );
			dlg.show();
			break;
		case R.id.saveUser:
			cheack();
			break;
		case R.id.btnBack:
			finish();
			break;
		// The OK button of the date dialog, which got this activity as its click listener.
		case R.id.btn_ok_alert:
			commitDate();
			break;
		case R.id.pictLayout:
			// 从图库中选择图片
			openGallery();
			break;
		case R.id.camrLayout:
			// 拍照（先判断SD是否存在）
			takePicture();
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reads as !ISBINGDING || (name empty && session empty): the screen closes when binding is
		// unset, or when both name and session id are blank.
		if (!MyGlobal.ISBINGDING || TextUtils.isEmpty(myglobal.user.getUserName()) && TextUtils.isEmpty(myglobal.user.getSessionId())) {
			finish();
		}
	}
	/**
	 * 保存用户信息
	 * 
	 */
	private void cheack() {
		// The name must be non-empty and the ID exactly 18 characters before anything is sent; a
		// 15-character ID only shows an error. An empty email is allowed.
		name = ((EditText)findViewById(R.id.etName)).getText().toString().trim();
		userEmail = ((EditText)findViewById(R.id.etEmail)).getText().toString().trim();
		serId = ((EditText)findViewById(R.id.etIdCard)).getText().toString().trim();
		if ("".equals(name)) {
			Toa("请您填写名字等信息", Toast.LENGTH_LONG);
		} else {
		    {
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
				// A blank install id is first filled from the value stored under the key shown and
				// then kept on the user.
				if ("".equals(myglobal.user.getInstallId()))
					myglobal.user.setInstallId(myglobal.readHistory("getuiCID"));// 获取个推ID
				params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
				if (sex_type == TYPE_MAN) {
					params.put("sex", "0");
				} else {
					params.put("sex", "1");
				}
				params.put("email", userEmail);
				if(serId.length()!=18){
					Toa("身份证信息有误", Toast.LENGTH_LONG);
				}else{
				params.put("sertId", serId);
				params.put("name", name);
				params.put("birthday", nowTime);
				// The key is sent only after a crop in this session, so a save without a new
				// portrait sends no key.
				if(!"".equals(osskey))
					params.put("osskey",osskey);
				con.post(this, 40, params, myHandler);
			}

		}
		}
	}
    /**
            * 检查日期是否合法
            */
	private void commitDate(){
		 // Compares the picked date with today by year, then month, then day, and rejects only
		 // future dates; today itself passes.
		 boolean validate = true;
         Calendar curCal = Calendar.getInstance();
         int crnt_year = curCal.get(Calendar.YEAR);
         // Calendar months start at 0 while the pickers use 1 to 12, hence the +1.
         int crnt_month = curCal.get(Calendar.MONTH) + 1;
         int crnt_day = curCal.get(Calendar.DAY_OF_MONTH);
         
         int input_year = dlg.np1.getValue();
         int input_month = dlg.np2.getValue();
         int input_day = dlg.np3.getValue();
         
         if (input_year > crnt_year) {
             validate = false;
         }
         else if (input_year == crnt_year) {
             if (input_month > crnt_month) {
                 validate = false;
             }
             else if (input_month == crnt_month) {
                 if (input_day > crnt_day) {
                     validate = false;
                 }
             }
         }
         if (validate) {
             // Zero-pads the parts, so month 5 and day 7 become "05" and "07", keeping nowTime
             // splittable by '-'.
             String strEndTime = String.format("%04d-%02d-%02d",dlg.np1.getValue() , dlg.np2.getValue() , dlg.np3.getValue());
             tvTime.setText(strEndTime);
             // 保存时提交所选生日
             nowTime = strEndTime;
             Calendar date = Calendar.getInstance();
             // Converts the month back to Calendar's zero-based form.
             date.set(dlg.np1.getValue() , dlg.np2.getValue() - 1
            		 , dlg.np3.getValue() );
             brTime = date.getTime();
         }
         else{
        	 Toa("请正确输入日期!", Toast.LENGTH_LONG);
         }
		
	    // The dialog closes either way, so a rejected date means reopening the picker.
	    dlg.dismiss();
	}
	/**
	 * 弹出拍照/相册选择框
	 */
	private void getPhotoFromCameraOrAlbum() {
		// Dims the window to 0.7 alpha while the popup shows; the dismiss listener below restores
		// 1.0.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7F;
		getWindow().setAttributes(lp);
		morePopWindow = new MyPopView(this, false, R.layout.down_pop, mHandler,
				null);
		morePopWindow.showPopupWindow(findViewById(R.id.etIdCard), "", "",
				Gravity.BOTTOM);
		morePopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0F;
				getWindow().setAttributes(lp);
			}
		});
	}
	
	/**
	 * A resultCode of -1 is Activity.RESULT_OK. The popup is closed first for any result.
	 */
	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (morePopWindow != null)
    		morePopWindow.dismisss();
		if (requestCode == REQUEST_CODE_GALLERY) {
			if (resultCode == -1) {
				try {
					// A gallery pick is copied into a random-named file in the cache "database"
					// folder and then cropped in place, with source and target the same.
					final InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
					final String fileName = UUID.randomUUID().toString() + ".png";
					createNewDstFile(fileName);
					
					ImageUtil.copyToFile(inputStream,
							MyGlobal.cache_path + "database/" + fileName);
					
					startCropImage(mDestFile.getPath(), mDestFile.getPath());
				} catch (Exception e) {
					// Any failure, such as a missing data Uri, is only logged, and no crop starts.
					Log.e("REQUEST_CODE_GALLERY-Error", "load Error");
				}
			}

		} else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
			if (resultCode == -1) {
				try {
					final String fileName = UUID.randomUUID().toString() + ".png";
					createNewDstFile(fileName);
					// The capture is copied into the new file, but the crop reads mSrcFile and
					// writes to mDestFile.
					Util.copy(mSrcFile.getPath(), MyGlobal.cache_path + "database/"+ fileName);
					startCropImage(mSrcFile.getPath(), mDestFile.getPath());
				} catch (Exception e) {
					Log.e("REQUEST_CODE_TAKE_PICTURE-Error", "load Error");
				}
			}

		} else if (requestCode == REQUEST_CODE_CROP_IMAGE) {

			if (resultCode == -1) {
				String path = data
						.getStringExtra("image-path");
				// Returns quietly if the crop produced no file.
				if (!new File(path).exists()) {
					return;
				}
				try {
					// A new key per crop, so every upload goes to its own object name.
					osskey=myglobal.user.getInstallId() + UUID.randomUUID().toString() + ".png";
					updatePath = path;
					if (new File(path).exists()) {
						doUploadFile(BUCKET_NAME, osskey,path,"MY_PHOTO",myHandler);
						imageLoader.displayImage(Uri.fromFile(new File(path)).toString(), ((ImageView)findViewById(R.id.ivPhoto)), ((UIBaseActivity) mContext).optionsPortrait);
						
					} else {
						Toa("请检查图片路径", Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Writes the capture to mSrcFile when external storage is mounted, else to the internal
	 * provider's URI; the result returns with REQUEST_CODE_TAKE_PICTURE.
	 */
	private void takePicture() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		try {

			String state = Environment.getExternalStorageState();
			Uri mImageCaptureUri;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mSrcFile);
			} else {
				// 无SD卡时使用内部存储的临时图片
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}

			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);

		} catch (ActivityNotFoundException e) {
			Toa("未找到相机应用", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Only builds the File object, nothing is created on disk; callers copy into cache_path +
	 * "database/" + name, which must match this path.
	 */
	private void createNewDstFile(String filePath) {
		mDestFile = new File(MyGlobal.cache_path + "database", filePath);

	}

	private void initEventhandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.saveUser).setOnClickListener(this);
		findViewById(R.id.lytBirthday).setOnClickListener(this);
		findViewById(R.id.lytMan).setOnClickListener(this);
		findViewById(R.id.lytWoman).setOnClickListener(this);
		findViewById(R.id.ivPhoto).setOnClickListener(this);
		findViewById(R.id.lytChangePhone).setOnClickListener(this);
		
		tvTime = ((TextView)findViewById(R.id.tvBirthday));
	}

	/**
	 * Asks CropImage for a square 1:1 crop from srcPath into destpath; the result comes back as
	 * REQUEST_CODE_CROP_IMAGE.
	 */
	private void startCropImage(String srcPath, String destpath) {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", srcPath);
		intent.putExtra("dest-path", destpath);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("originalEnabled", true);
		File sfTemp = new File(srcPath);
		File dfTemp = new File(destpath);
		if (!sfTemp.exists()) {
			if (dfTemp.exists()) {
			}
		}
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * 个人信息接口
	 */
	private void callAPI() {
		// Sends a GET with request code 9; the reply arrives as HTTP_FINISH in myHandler. The wait
		// view is shown after sending and closed on HTTP_FINISH or ALL_ERR.
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
		if ("".equals(myglobal.user.getInstallId()))
			myglobal.user.setInstallId(myglobal.readHistory("getuiCID"));// 获取个推ID
		params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
		con.get(this, 9, params, myHandler); 
		if (waitDlg != null) {
			waitDlg.show();
		}
	}

	/**
	 * 页头
	 */
	private void initMyHeader() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
		tvTitle.setText("个人信息");
		// With no stored birthday, today's date formatted by ft is used, so the picker always has
		// a date to parse.
		if ("".equals(myglobal.user.getUserBirthday())) {
			long l = System.currentTimeMillis();
			nowTime = ft.format(l);
		} else {
			nowTime = myglobal.user.getUserBirthday();
		}
		setTextKs(R.id.tvBirthday, nowTime);
	}

	private void createNewSrcFile() {
		// Runs once per instance, and the fixed file name means each capture overwrites the last
		// one.
		if (mSrcFile == null) {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mSrcFile = new File(
						Environment.getExternalStorageDirectory(),
						"yisheng_temp.jpg");
			} else {
				mSrcFile = new File(getFilesDir(),
						"yisheng_temp.jpg");
			}
		}

	}

	final void initView() {

		// Needs a user with a session id; otherwise it shows a message and closes.
		if (myglobal.user != null && !"".equals(myglobal.user.getSessionId())) {
			findViewById(R.id.editDateScorLayout).setVisibility(View.VISIBLE);
			// A blank name falls back to the phone number.
			if(myglobal.user.getUserName().trim().equals("")){
				((EditText)findViewById(R.id.etName)).setText(myglobal.user.getUserPhone());
			}else{
				((EditText)findViewById(R.id.etName)).setText(myglobal.user.getUserName());
			}
			if ("".equals(myglobal.user.getUserPhone())) {
				setTextKs(R.id.tvPhone, "未绑定");
			} else {
				setTextKs(R.id.tvPhone, myglobal.user.getUserPhone());
			}
			
			((EditText)findViewById(R.id.etName)).setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						Toa("昵称不可修改", Toast.LENGTH_LONG);
					}
					// Returns false so the touch still reaches the field; the toast only warns.
					return false;
				}
			});
			((EditText)findViewById(R.id.etIdCard)).setText(myglobal.user.getSertId());
			((EditText)findViewById(R.id.etEmail)).setText(myglobal.user.getUserEmail());
			
			if (!"".equals(myglobal.user.getUserBirthday()))
				nowTime = myglobal.user.getUserBirthday();
			setTextKs(R.id.tvBirthday,  nowTime);
			// Sex 0 selects man; any other value selects woman.
			if(myglobal.user.getUserSex()== 0){
				sex_type = TYPE_MAN;
				findViewById(R.id.ivMan).setBackgroundResource(R.drawable.user_ic_press);
				findViewById(R.id.ivWoman).setBackgroundResource(R.drawable.user_ic_normal);
			}else{
				sex_type = TYPE_WOMAN;
				findViewById(R.id.ivMan).setBackgroundResource(R.drawable.user_ic_normal);
				findViewById(R.id.ivWoman).setBackgroundResource(R.drawable.user_ic_press);
			}
			
		} else {
			Toa("信息不完整", Toast.LENGTH_LONG);
			finish();
		}
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {    
	        // Hides the keyboard when a touch reaches the activity without being consumed by a
	        // view, then passes the event on.
	        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	        // 隐藏输入法
	        View focus = getCurrentFocus();
	        if (focus != null) {
	            im.hideSoftInputFromWindow(focus.getApplicationWindowToken(),  
	                    InputMethodManager.HIDE_NOT_ALWAYS);  
	        }
	        return super.onTouchEvent(event);  
	    }  
}
