package com.calvatec.xkanjkan;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Re-encodes a picture as JPEG to make it smaller.
 */
public class CompressPic {

	// longer side of a scaled picture
	private static final int MAX_SIZE = 1024;

	/**
	 * data: the picture file's bytes; quality: JPEG quality 0..100; savePath: where to write the
	 * result as well (null: nowhere); scale: first shrink the picture so that its longer side is
	 * at most MAX_SIZE. Returns the JPEG bytes; IOException when data is no picture.
	 */
	public static byte[] handle(byte[] data, int quality, String savePath, boolean scale) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("not a picture");
		}

		int sample = 1;
		if (scale) {
			while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
				sample *= 2;
			}
		}
		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decode);
		if (bitmap == null) {
			throw new IOException("not a picture");
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		bitmap.recycle();
		byte[] result = out.toByteArray();

		if (savePath != null) {
			FileOutputStream fos = new FileOutputStream(savePath);
			try {
				fos.write(result);
			} finally {
				fos.close();
			}
		}
		return result;
	}
}
