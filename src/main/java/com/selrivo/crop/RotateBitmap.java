package com.selrivo.crop;

import android.graphics.Bitmap;

/**
 * The bitmap shown by ImageViewTouchBase. The crop screen turns the pixels themselves, so the
 * bitmap is always shown upright.
 */
public class RotateBitmap {

	private Bitmap mBitmap;

	public RotateBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public int getWidth() {
		return mBitmap == null ? 0 : mBitmap.getWidth();
	}

	public int getHeight() {
		return mBitmap == null ? 0 : mBitmap.getHeight();
	}
}
