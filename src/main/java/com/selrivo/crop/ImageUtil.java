package com.selrivo.crop;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Stream and bitmap helpers of the crop screen and the photo pickers.
 */
public class ImageUtil {

	/**
	 * Copies everything from input to output; neither stream is closed.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Copies everything from input into the file at path, made or emptied first. Both streams are
	 * closed, also when the file can't be opened or the copy fails.
	 */
	public static void copyToFile(InputStream input, String path) throws IOException {
		try {
			FileOutputStream output = new FileOutputStream(path);
			try {
				copyStream(input, output);
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
	}

	/**
	 * Returns a new bitmap turned by degrees (clockwise for positive values). The source is left
	 * as it is.
	 */
	public static Bitmap rotateImage(Bitmap src, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}
}
