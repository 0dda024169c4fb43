/*
 * Reads a picture file's EXIF orientation as a rotation in degrees, and uses it to return the
 * decoded picture turned upright.
 */
package com.selrivo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Camera picture orientation helpers (EXIF).
 */
public class JImageUtil {

	// rotation (0, 90, 180, 270) the EXIF data of the picture asks for
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as normal. Any orientation other than the three rotations, such
			// as a mirrored one, also leaves 0, and an unreadable file is logged and gives 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	// the picture turned upright
	public static Bitmap rotateBitmap(String path) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		int degree = getBitmapDegree(path);
		// A file that cannot be decoded gives null, and an already upright picture is returned as
		// decoded, with no copy.
		if (bmp == null || degree == 0) return bmp;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		// createBitmap may hand back the same object, so the source is recycled only when a new
		// bitmap was made and the returned one is never recycled.
		if (rotated != bmp) bmp.recycle();
		return rotated;
	}
}
