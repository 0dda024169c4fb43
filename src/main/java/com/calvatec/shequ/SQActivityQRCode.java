/*
 * Shows a doctor's name, photo and QR-code name card, taking doctorIdx and doctorName from the
 * starting intent. Both images are loaded through imageLoader. The option button opens a confirm
 * dialog, and this activity is also the click listener for that dialog's buttons, so onClick
 * dispatches on ids from both. Confirming reloads the QR image and copies its disk-cached file
 * into the app's save folder as DoctorCard followed by the doctor index and ".jpg".
 */
package com.calvatec.shequ;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.star.dlg.MyBaseDialog;
import com.selrivo.util.MyUtil;

import java.io.File;
import java.io.IOException;

public class SQActivityQRCode extends MyBaseActivity implements View.OnClickListener {
	private TextView tvName;
	private ImageView ivNameCard;
	private ImageView ivPhoto;

	String doctorIdx, doctorName;
	/**
	 * Created by show_DialogBox. The confirm buttons dismiss it, so they assume the dialog was
	 * shown first through btnOption.
	 */
	private MyBaseDialog dlgBox = null;
	
	private void show_DialogBox(String title, String msg, String okBtn) {
		dlgBox = new MyBaseDialog(this, R.style.Theme_Transparent, "dlgConfirm", title, msg, this, this);
		dlgBox.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qrnamecard_activity);
		
		Intent it = getIntent();
		if (it != null) {
			doctorIdx = it.getStringExtra("doctorIdx") == null ? "" : it.getStringExtra("doctorIdx");
			doctorName = it.getStringExtra("doctorName") == null ? "" : it.getStringExtra("doctorName");
		}
		
		InitView();
		showDoctorInfo();
	}
	
	
	private void InitView() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle)).setText("二维码名片");
		
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		findViewById(R.id.ivOption).setBackgroundResource(R.drawable.save);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		findViewById(R.id.btnOption).setOnClickListener(this);
		
		tvName = (TextView)findViewById(R.id.tvName);
		ivNameCard = (ImageView)findViewById(R.id.ivNameCard);
		ivPhoto = (ImageView)findViewById(R.id.ivPhoto);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOption:
			show_DialogBox("提示", "确定二维码名片保存为图片吗？", "");
			break;
			
			
		case R.id.btn_confirm_ok:
			dlgBox.dismiss();
			
			// The server base is read from the "app.server" system property, with a built-in
			// default. The QR request uses the same URL as showDoctorInfo, so the image is already
			// cached when the first load has finished.
			String url = System.getProperty("app.server", "http://www.api-host.example:8008/") + "service/clientAPI/getDoctorQRCode?doctorIdx=" + doctorIdx;
			saveQRNameCard(url);
			
			break;
			
		case R.id.btn_confirm_no:
			dlgBox.dismiss();
			break;
			
		default:
			break;
		}
	}
	
    private void showDoctorInfo() {
    	tvName.setText(doctorName);

		// Photos are stored in groups of 1000 doctors. For example, doctorIdx 12345 gives GroupID
		// 12 and the path group12/doctor12345/photo.png. The "@80h" suffix and
		// myglobal.timeDoctorString are then appended.
		int ID = Integer.valueOf(doctorIdx);
		int GroupID = ID / 1000;

		String url = ALIYUN_MYPHOTO_PREFIX + "group" + String.valueOf (GroupID) + "/doctor" + doctorIdx + "/photo.png" + "@80h";

		url += myglobal.timeDoctorString;
		imageLoader.displayImage(url, ivPhoto, optionsPortrait);
		
		url = System.getProperty("app.server", "http://www.api-host.example:8008/") + "service/clientAPI/getDoctorQRCode?doctorIdx=" + doctorIdx;
		imageLoader.displayImage(url, ivNameCard, optionsBanner);
    }
    
    private void saveQRNameCard(final String url) {
        imageLoader.loadImage(url, optionsBanner, new SimpleImageLoadingListener() {
        	
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                
               Toast.makeText(mContext, "网络错误请检查网络设置！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

            	// The copy is taken from imageLoader's disc cache, looked up by the same URL, and
            	// not from the decoded Bitmap. A missing cache file is reported like a network
            	// error.
            	File file = imageLoader.getDiscCache().get(url);

            	if (!file.exists()) {
                    Toast.makeText(mContext, "网络错误请检查网络设置！", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	
            	String cardname = "DoctorCard" + doctorIdx + ".jpg";
            	// The file name depends only on doctorIdx, so saving the same doctor's card again
            	// writes to the same path.
            	String path = MyUtil.getSavePath(mContext) + cardname;
            	
            	try {
					MyUtil.copy(file.getAbsolutePath(), path);
					
					Toast.makeText(mContext, "二维码名片已保存到" + path + "！", Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "不能保存！", Toast.LENGTH_SHORT).show();
				}
            }
        });

    }
}
