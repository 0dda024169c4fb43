/*
 * Portrait camera screen that decodes barcodes from preview frames and returns two fields parsed
 * from the text to the caller. onCreate or onResume opens the camera and hands it to CameraPreview
 * with the frame callback and the autofocus callback. The autofocus callback re-schedules focusing
 * every second while previewing. A decoded frame stops the preview, and its text passes through
 * resultHandler to processAfterScan. That method beeps, returns RESULT_OK with doctorIdx and
 * doctorName and finishes, or resumes scanning when parsing fails; onPause releases the camera and
 * onDestroy releases the sound pool.
 */
package org.selrivo.qrscan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.UIBaseActivity;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * 二维码扫描界面
 *
 */
public class QRScanActivity extends UIBaseActivity implements View.OnClickListener {

	// ZBar's native library (iconv) is not loaded: the ZBar stand-in decodes with ZXing.
	
	private Camera mCamera;

	/**
	 * Created again on each onResume around the current camera.
	 */
	private CameraPreview mPreview;

	private Handler autoFocusHandler;

	private FrameLayout progSection;
	private FrameLayout preview;
	ImageView qr_line;

	ImageScanner scanner;

	/**
	 * Set by the SoundPool load callback; PlaySound stays silent until then.
	 */
	boolean loaded = false;

	String scanIdx = "";

	/**
	 * Ensures the scan-line animation starts only at the first focus change; the super call
	 * happens only on that call too.
	 */
	boolean bFlag = false;

	// 取得结果
	public static final int GET_RESULT  = 0;
	public static final String CALL_CODE_TOOL_DIARY    = "1";
	public static final String CALL_CODE_TOOL_COMPLAIN = "2";
	public static final String CALL_CODE_TOOL_FLOG     = "3";
	public static final String CALL_CODE_TOOL_CYLINDER = "4";
	public static final String CALL_CODE_TOOL_DIALOG   = "5";
	public static final String CALL_CODE_TOOL_ZHANPAN = "6";

	public static final int CALL_TYPE_DEFAULT = 0;
	public static final int CALL_TYPE_CALLCODE = 1;
	public static final int CALL_TYPE_TOKEN_LOGON = 2;

	/**
	 * A scan sets barcodeScanned and clears previewing; restartScan resumes only when both hold,
	 * and a false previewing ends the autofocus loop.
	 */
	private boolean barcodeScanned = false;
	private boolean previewing = true;

	RelativeLayout winLayout;
	String curSubjectId = "";

	// 发生事件时执行所有事件的内容
	private Handler resultHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case GET_RESULT:
				Bundle bundle = msg.getData();
				// A result that arrives after onPause released the camera is dropped.
				if (mCamera != null) {
					processAfterScan(bundle.getString("RESULT"));
				}
				break;
				default:
				break;
			}
			return;
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	/**
	 * Wraps each raw preview frame as an image of the preview size and scans it; a non-zero result
	 * means at least one symbol was found.
	 */
	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			int result = scanner.scanImage(barcode);

			if (result != 0) {
				// The callback is cleared and the preview stopped before the result is sent, so
				// later frames cannot yield a second result.
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				SymbolSet syms = scanner.getResults();
				String resultStr = "";
				// When several symbols decode, the data of the last one wins.
				for (Symbol sym : syms) {
					resultStr = sym.getData();
					barcodeScanned = true;
				}
				sendMSG(resultStr);
			}
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Focus is re-triggered one second later whether or not it succeeded, which keeps the
			// camera refocusing.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private SoundPool sound_pool;
	private int sound_beep;

	@Override
	public void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qrcode_capture);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		autoFocusHandler = new Handler();
		// The result is null when the camera cannot be opened.
		mCamera = getCameraInstance();
		InitView();
		InitSound();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause releases the camera, so resuming opens it again and restarts the preview state.
		if (mCamera == null) {
			mCamera = getCameraInstance();
			previewing = true;
		}
		preview = (FrameLayout) findViewById(R.id.cameraPreview);
		// Old views are cleared first, so only one CameraPreview holds the camera.
		preview.removeAllViews();
		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		preview.addView(mPreview);
	}

	private void InitView() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle)).setText("二维码扫描");
		progSection = (FrameLayout) findViewById(R.id.section_progress);
		qr_line = (ImageView) findViewById(R.id.qr_line);
		winLayout = (RelativeLayout) this
				.findViewById(R.id.winLayout);
		scanner = new ImageScanner();
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
	}

	private void InitSound(){
		// The beep loads asynchronously; completion sets loaded.
		sound_pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);  
	    sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {  
	          
	        @Override  
	        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {  
	            loaded = true;  
	        }  
	    });  
	    sound_beep = sound_pool.load(this, R.raw.qrcode_found, 1);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// By the first focus change winLayout has been laid out, so the animation gets a real
		// height.
		if (!bFlag) {
			bFlag = true;
			animateScanBar();
			super.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();

	}

	// 从扫描结果中取出编号和姓名并返回
	void processAfterScan(String msg) {
		String patientName;
		String patientIdx;
		try {
			int posName = msg.lastIndexOf("=");
			patientName = msg.substring(posName + 1);
			msg = msg.substring(0, posName);
			posName = msg.lastIndexOf("=");
			int posIdxEnd = msg.lastIndexOf("&");
			patientIdx = msg.substring(posName+1, posIdxEnd);
			PlaySound();
			Intent it = new Intent();
			it.putExtra("doctorIdx",patientIdx);
			it.putExtra("doctorName",patientName);
			setResult(Activity.RESULT_OK,it);
			finish();
		}
		catch (Exception e) {
			Log.w("qrscan", "unexpected scan result format", e);
			restartScan();
		}
	}

	// 取摄像头
	public static Camera getCameraInstance() {
		// Returns null instead of throwing when the camera cannot be opened.
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
			Log.w("camera", e.getMessage());
		}
		return c;
	}

	// 清理Camera
	private void releaseCamera() {
		if (mCamera != null) {
			previewing = false;
			// The frame callback is cleared before the camera stops and is released, so no frame
			// is handled afterwards.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Resumes only after a scan stopped the preview, reopening the camera first when it was
	 * released.
	 */
	void restartScan() {
		if (mCamera == null)
			mCamera = getCameraInstance();
		if (!previewing && barcodeScanned) {
			barcodeScanned = false;
			mCamera.setPreviewCallback(previewCb);
			mCamera.startPreview();
			previewing = true;
			mCamera.autoFocus(autoFocusCB);
		}
	}

	/**
	 * The result goes through resultHandler, so processAfterScan runs on the main thread that
	 * created the handler, not inside the preview callback.
	 */
	private void sendMSG(String beforeData) {
		Bundle bundle = new Bundle();
		bundle.putString("RESULT", beforeData);
		Message msg = new Message();
		msg.setData(bundle);
		msg.what = GET_RESULT;
		resultHandler.sendMessage(msg);
	}

	@Override 
    protected void onDestroy() {
		sound_pool.release();
		super.onDestroy();
	}
	
	private void PlaySound(){
		if (loaded) {
			sound_pool.play(sound_beep, 10f, 10f, 10, 0, 1.0f);
		}
	}
	

	/**
	 * Moves the scan line from its own position down by winLayout's height over 5 seconds,
	 * repeating without end; isUp is fixed at false, so direction is always 1.
	 */
	void animateScanBar() {
        final boolean isUp = false;
        final float direction = isUp ? -1 : 1;
        final float yDelta =  winLayout.getHeight();
        final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, direction * yDelta);
        animation.setDuration(5000); //指定动画时长
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        qr_line.startAnimation(animation);
    }

	@Override
	public void onClick(View view) {
		// Only the back button is handled; it closes the screen without setting a result.
		switch (view.getId()) {
			case R.id.btnBack: {
				finish();
			} break;
		}
	}
}
