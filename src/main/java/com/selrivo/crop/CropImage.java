package com.selrivo.crop;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calvatec.xkanjkan.R;

/**
 * The crop screen. Extras: "image-path" (the photo), "dest-path" (where the result goes; the
 * photo itself when absent), "aspectX"/"aspectY" (fixed ratio of the crop rectangle, free when
 * 0) and "originalEnabled" (offers a button that takes the photo as it is).
 * The rotate buttons (CropImage$4/$5) turn the photo by 90 degrees; "save" writes the cropped
 * part to dest-path (CropImage$9), "original" copies the photo there (CropImage$6). Either way
 * the screen ends with RESULT_OK and the written file in the "image-path" extra (CropImage$7).
 * Anonymous classes of this file take the names CropImage$1..$3; $4 and up are files of their own.
 */
public class CropImage extends Activity {

	private static final String TAG = "CropImage";

	// The photo is read at most at this size on its longer side.
	private static final int IMAGE_MAX_SIZE = 1024;

	Uri mSaveUri = null;
	String mImagePath;
	private String mSrcPath;
	private String mDestPath;
	private int mAspectX, mAspectY;
	private boolean mOriginalEnabled = false;
	boolean mSaving; // Whether the "save" button is already clicked.

	Handler mHandler = new CropImage$7(this);

	CropImageView mImageView;
	Bitmap mBitmap;
	HighlightView mCrop;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cropimage);

		mImageView = (CropImageView) findViewById(R.id.crop_image);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mSrcPath = extras.getString("image-path");
			mDestPath = extras.getString("dest-path");
			if (mDestPath == null) {
				mDestPath = mSrcPath;
			}
			// The result names the written file, not the photo it came from.
			mImagePath = mDestPath;
			if (mDestPath != null) {
				mSaveUri = Uri.fromFile(new File(mDestPath));
			}
			if (mSrcPath != null) {
				mBitmap = getBitmap(mSrcPath);
			}
			mAspectX = extras.getInt("aspectX");
			mAspectY = extras.getInt("aspectY");
			mOriginalEnabled = extras.getBoolean("originalEnabled", false);
		}

		if (mBitmap == null) {
			Log.d(TAG, "finish!!!");
			finish();
			return;
		}

		// Make UI fullscreen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		findViewById(R.id.crop_discard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		findViewById(R.id.crop_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSaveClicked();
			}
		});

		findViewById(R.id.crop_rotate_left).setOnClickListener(new CropImage$4(this));
		findViewById(R.id.crop_rotate_right).setOnClickListener(new CropImage$5(this));

		View original = findViewById(R.id.crop_original);
		original.setVisibility(mOriginalEnabled ? View.VISIBLE : View.GONE);
		original.setOnClickListener(new CropImage$6(this));

		startFaceDetection();
	}

	/**
	 * Reads the photo scaled down by a power of two so that its longer side is at most
	 * IMAGE_MAX_SIZE; null when it cannot be read.
	 */
	private Bitmap getBitmap(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);

		int scale = 1;
		while (o.outHeight / scale > IMAGE_MAX_SIZE || o.outWidth / scale > IMAGE_MAX_SIZE) {
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, o2);
	}

	private void startFaceDetection() {
		if (isFinishing()) {
			return;
		}

		mImageView.setImageBitmapResetBase(mBitmap, true);
		// CropImage$8 waits for the UI thread, so it runs on a thread of its own.
		new Thread(new CropImage$8(this)).start();
	}

	private void onSaveClicked() {
		if (mCrop == null) {
			return;
		}

		if (mSaving) return;
		mSaving = true;

		Rect r = mCrop.getCropRect();

		int width = r.width();
		int height = r.height();

		Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(croppedImage);
		Rect dstRect = new Rect(0, 0, width, height);
		canvas.drawBitmap(mBitmap, r, dstRect, null);

		new Thread(new CropImage$9(this, croppedImage)).start();
	}

	/**
	 * Writes the cropped bitmap to dest-path (off the UI thread) and ends the screen through the
	 * handler: 1 with the result, 0 without when it could not be written.
	 */
	void saveOutput(Bitmap croppedImage) {
		if (mSaveUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = getContentResolver().openOutputStream(mSaveUri);
				if (outputStream != null) {
					croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				}
			} catch (IOException ex) {
				Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
				mHandler.sendEmptyMessage(0);
				return;
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
					}
				}
			}
			mHandler.sendEmptyMessage(1);
		} else {
			mHandler.sendEmptyMessage(0);
		}
		croppedImage.recycle();
	}

	/**
	 * Puts a new crop rectangle on the bitmap shown: centered, four fifths of its shorter side,
	 * with the aspectX:aspectY ratio when one was given. Run after loading and after each turn of
	 * the photo; the work itself is done on the UI thread.
	 */
	Runnable mRunFaceDetection = new Runnable() {

		// Create a default HightlightView.
		private void makeDefault() {
			HighlightView hv = new HighlightView(mImageView);

			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();

			Rect imageRect = new Rect(0, 0, width, height);

			int cropWidth = Math.min(width, height) * 4 / 5;
			int cropHeight = cropWidth;

			if (mAspectX != 0 && mAspectY != 0) {
				if (mAspectX > mAspectY) {
					cropHeight = (int) ((long) cropWidth * mAspectY / mAspectX);
				} else {
					cropWidth = (int) ((long) cropHeight * mAspectX / mAspectY);
				}
			}

			int x = (width - cropWidth) / 2;
			int y = (height - cropHeight) / 2;

			RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
			hv.setup(mImageView.getImageMatrix(), imageRect, cropRect, mAspectX != 0 && mAspectY != 0);

			// A turned photo gets a new rectangle in place of the old one.
			mImageView.mHighlightViews.clear();
			mImageView.add(hv);
		}

		public void run() {
			mHandler.post(new Runnable() {
				public void run() {
					makeDefault();
					mImageView.invalidate();
					if (mImageView.mHighlightViews.size() == 1) {
						mCrop = mImageView.mHighlightViews.get(0);
						mCrop.setFocus(true);
					}
				}
			});
		}
	};

	public static Bitmap access$100(CropImage cropImage) {
		return cropImage.mBitmap;
	}

	public static Bitmap access$102(CropImage cropImage, Bitmap bitmap) {
		cropImage.mBitmap = bitmap;
		return bitmap;
	}

	public static CropImageView access$200(CropImage cropImage) {
		return cropImage.mImageView;
	}

	public static Runnable access$300(CropImage cropImage) {
		return cropImage.mRunFaceDetection;
	}

	public static String access$400(CropImage cropImage) {
		return cropImage.mDestPath;
	}

	public static String access$500(CropImage cropImage) {
		return cropImage.mSrcPath;
	}

	public static Handler access$600(CropImage cropImage) {
		return cropImage.mHandler;
	}

	public static boolean access$700(CropImage cropImage) {
		return cropImage.mSaving;
	}

	public static boolean access$702(CropImage cropImage, boolean saving) {
		cropImage.mSaving = saving;
		return saving;
	}
}
