/*
 * Editor for a new post. With openType "luntan" it makes a titled forum post (request 157),
 * otherwise a friends-circle post (request 156), and longClick "YES" hides the picture area.
 * Picked gallery pictures are copied into the cache and shown as thumbnails, nine at most. Sending
 * checks the input, then uploads the pictures one at a time, each success in uploadHandler
 * starting the next. Only after the last upload is the comma-joined URL list posted, and handler
 * then closes the dialogs and acts on the server status.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

import com.selrivo.crop.ImageUtil;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 写说说 / 发表帖子: writes a new friends-circle post (request 156) or, when opened from the forum
 * with openType "luntan", a new forum post (request 157). A long click on the friends-circle
 * button opens it with longClick "YES": text only, no pictures.
 * Pictures are uploaded to OSS one after another before the post is sent.
 */
public class SQActivityMyShuoBianji extends MyBaseActivity implements View.OnClickListener {
	public static final long serialVersionUID = 0L;
	private static final String TAG = "SQActivityMyShuoBianji";
	private static final int REQUEST_CODE_GALLERY = 1;	// MyBaseActivity.openGallery()
	/**
	 * Cap on pictures, checked before opening the gallery and again after each add, where reaching
	 * it hides the add button.
	 */
	private static final int MAX_IMAGES = 9;

	private boolean isLuntan = false;
	private boolean textOnly = false;
	private EditText etTitle;
	private EditText etContent;
	private LinearLayout lytImages;
	/**
	 * Local copies of the picked pictures, in display order; the upload index walks this list.
	 */
	private ArrayList<String> arrayImagePath = new ArrayList<String>();
	/**
	 * Uploaded picture URLs in the same order as arrayImagePath; its size is also the index of the
	 * next picture to upload.
	 */
	private ArrayList<String> arrayImageUrl = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shuo_bianji);

		isLuntan = "luntan".equals(getIntent().getStringExtra("openType"));
		textOnly = "YES".equals(getIntent().getStringExtra("longClick"));

		((TextView) findViewById(R.id.tvTitle)).setText(isLuntan ? "发表帖子" : "写说说");
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.tvOption).setOnClickListener(this);
		findViewById(R.id.ivAddImage).setOnClickListener(this);

		etTitle = (EditText) findViewById(R.id.etShuoTitle);
		etContent = (EditText) findViewById(R.id.etShuoContent);
		lytImages = (LinearLayout) findViewById(R.id.lytShuoImages);
		etTitle.setVisibility(isLuntan ? View.VISIBLE : View.GONE);
		findViewById(R.id.lytShuoImageFrame).setVisibility(textOnly ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.ivAddImage:
			if (arrayImagePath.size() >= MAX_IMAGES) {
				Toa("最多只能选择" + MAX_IMAGES + "张图片", Toast.LENGTH_SHORT);
			} else {
				openGallery();
			}
			break;
		case R.id.tvOption://发送
			if (isLuntan && etTitle.getText().toString().trim().equals("")) {
				Toa("请输入标题", Toast.LENGTH_SHORT);
				return;
			}
			// A post needs text or at least one picture; a forum title alone is not enough.
			if (etContent.getText().toString().trim().equals("") && arrayImagePath.size() == 0) {
				Toa("请输入内容", Toast.LENGTH_SHORT);
				return;
			}
			// thread_flag blocks a second send while one is running; both reply handlers clear it,
			// on success and on failure.
			if (getThread_flag()) {
				return;
			}
			setThread_flag(true);
			// Emptied before each send, so a retry after a failed upload starts again from picture
			// 0 and uploads every picture again.
			arrayImageUrl.clear();
			if (arrayImagePath.size() > 0) {
				prog = ProgressDialog.show(this, "", "上传中…", true);
				uploadImage(0);
			} else {
				sendShuo();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_GALLERY || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream inputStream = getContentResolver().openInputStream(data.getData());
			// Temporary copy named by the current milliseconds, as cache_path +
			// "temp/<millis>.png", so cache_path must end with a separator.
			String path = MyGlobal.cache_path + "temp/" + System.currentTimeMillis() + ".png";
			ImageUtil.copyToFile(inputStream, path);
			addImage(path);
		} catch (Exception e) {
			Log.e(TAG, "Error while copying picked image", e);
		}
	}

	private void addImage(String path) {
		arrayImagePath.add(path);
		ImageView iv = new ImageView(this);
		// 64 dp in pixels: at density 2.0 this is a 128 px square with a 16 px right margin.
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = size / 8;
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageLoader.displayImage("file://" + path, iv, optionsNone1);
		// Thumbnails go before the add button, which stays last.
		lytImages.addView(iv, lytImages.getChildCount() - 1);
		if (arrayImagePath.size() >= MAX_IMAGES) {
			findViewById(R.id.ivAddImage).setVisibility(View.GONE);
		}
	}

	/** Uploads picture i; the next one (or the post) follows from uploadHandler. */
	private void uploadImage(int i) {
		// activeCount is parsed as a number to group users by thousands. For "12345" the key
		// starts "group12/user12345/", followed by "talk" or "luntan", the milliseconds and the
		// picture index, as in talk<millis>_0.png.
		int myID = Integer.valueOf(myglobal.user.getActiveCount());
		String objectKey = "group" + (myID / 1000) + "/user" + myglobal.user.getActiveCount()
				+ "/" + (isLuntan ? "luntan" : "talk") + System.currentTimeMillis() + "_" + i + ".png";
		doUploadFile(BUCKET_NAME, objectKey, arrayImagePath.get(i), "", uploadHandler);
	}

	@SuppressLint("HandlerLeak")
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			switch (type) {
			case 1111:
				arrayImageUrl.add(ALIYUN_MYPHOTO_PREFIX + msg.getData().getString("objectKey"));
				// With three pictures: after the first success the list holds 1 URL, so picture 1
				// goes next; after the third it holds 3 and the post is sent.
				if (arrayImageUrl.size() < arrayImagePath.size()) {
					uploadImage(arrayImageUrl.size());
				} else {
					sendShuo();
				}
				break;
			case 1112:
				// A failed picture ends the send; the flag and progress dialog are reset so the
				// user can press send again.
				setThread_flag(false);
				if (prog != null) {
					prog.dismiss();
					prog = null;
				}
				Toa("图片上传失败", Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	private void sendShuo() {
		// URLs joined with commas in picture order, or an empty string for a text-only post.
		StringBuilder images = new StringBuilder();
		for (int i = 0; i < arrayImageUrl.size(); i++) {
			if (i > 0) images.append(",");
			images.append(arrayImageUrl.get(i));
		}
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		params.put("installId", myglobal.readHistory("getuiCID"));
		if (isLuntan) {
			params.put("title", etTitle.getText().toString().trim());
			params.put("content", etContent.getText().toString().trim());
			params.put("image", images.toString());
			con.post(mContext, 157, params, handler);
		} else {
			params.put("talkContent", etContent.getText().toString().trim());
			params.put("talkImage", images.toString());
			params.put("talkType", "0");
			con.post(mContext, 156, params, handler);
		}
		// After uploads the progress dialog is still showing and stays until the reply; the wait
		// dialog appears only for posts without pictures.
		if (prog == null && waitDlg != null) {
			waitDlg.show();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			// Any reply ends the send: the flag and both dialogs are cleared before the result is
			// looked at.
			setThread_flag(false);
			if (prog != null) {
				prog.dismiss();
				prog = null;
			}
			if (waitDlg != null) {
				waitDlg.dismiss();
			}
			switch (type) {
			case 156:
			case 157:
				// A state other than 1000 means the request itself failed, and status_API is left
				// as it is.
				if (state != 1000) {
					Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
					break;
				}
				String retVal = myglobal.status_API;
				// Reset after reading, so the next request's handler does not see this result.
				myglobal.status_API = "";
				if (retVal.equals("1")) {
					if (type == 156) {
						// SQTabPengyouQuan and SQActivityIndividualShuo add myglobal.arrayTalk1 (the new
						// post) to their lists; the forum list reloads new posts in its onResume.
						Intent intent = new Intent("com.yisheng.new.pengyouquan.item.insert");
						intent.setPackage(getPackageName());
						mContext.sendBroadcast(intent);
					}
					Toa("发表成功", Toast.LENGTH_SHORT);
					finish();
				} else if (retVal.equals("-7")) {
					Toast.makeText(mContext, "您的帐号被别的用户用", Toast.LENGTH_LONG).show();
					Intent intent = new Intent("com.yisheng.otheruser_logined");
					intent.setPackage(getPackageName());
					mContext.sendBroadcast(intent);
				} else {
					Toa("发表失败", Toast.LENGTH_SHORT);
				}
				break;
			}
		}
	};
}
