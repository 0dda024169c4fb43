/*
 * Static helpers for copying and saving files, decoding and re-encoding pictures, finding month
 * lengths, estimating text lines and storing skin test results. The text helpers form a chain.
 * oneLine estimates how many characters fit on a line from the screen width and text size. maxLine
 * uses that to count a text's lines. setTextLine folds the text, and shows its arrow, when maxLine
 * exceeds FOLDED_LINES. The copy and save helpers create missing parent directories before
 * writing. updateSkin reaches the database through the application object.
 */
package com.selrivo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.MyGlobal;
import com.star.item.ItemSymptom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * File, picture and text-layout helpers.
 */
public class Util {

	// text size (sp) and side margins (dp) of the expandable description texts
	private static final float TEXT_SIZE_SP = 14f;
	/**
	 * Total horizontal space in dp that oneLine subtracts from the screen width.
	 */
	private static final float MARGIN_DP = 30f;
	private static final int FOLDED_LINES = 3;

	//--------------------------------------------------------------------	files
	public static void copy(String srcPath, String dstPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dst = new File(dstPath);
			// Without existing parent directories, opening the output stream on a new path would
			// fail.
			if (dst.getParentFile() != null && !dst.getParentFile().exists()) dst.getParentFile().mkdirs();
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written destination is removed, and the streams are still closed in
			// finally. The error goes no further than the stack trace.
			if (out != null) new File(dstPath).delete();
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}

	// deletes the files in dir (and its sub-directories); dir itself stays
	public static void clearApplicationCache(File dir) {
		// A missing directory, or one that cannot be listed, returns quietly.
		if (dir == null || !dir.exists()) return;
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			// Recursing first empties a sub-directory, since File.delete does not remove a
			// directory that still has files.
			if (f.isDirectory()) clearApplicationCache(f);
			f.delete();
		}
	}

	public static void saveFile(File file, byte[] data) throws IOException {
		if (file.getParentFile() != null && !file.getParentFile().exists()) file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The stream is closed in finally even when write fails. The IOException then reaches
			// the caller.
			out.write(data);
			out.flush();
		} finally {
			out.close();
		}
	}

	public static void saveBmp(File file, Bitmap bmp) {
		FileOutputStream out = null;
		try {
			if (file.getParentFile() != null && !file.getParentFile().exists()) file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A partial file is deleted and the error is swallowed, so the caller gets no sign of
			// failure.
			if (out != null) file.delete();
		}
	}

	public static boolean saveBitmap2file(Bitmap bmp, String path) {
		if (bmp == null) return false;
		try {
			File file = new File(path);
			if (file.getParentFile() != null && !file.getParentFile().exists()) file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// Returns compress's own result, so an encoding that reports failure also yields
			// false.
			boolean ret = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			return ret;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	//--------------------------------------------------------------------	pictures
	// re-encodes the picture file in place with the given JPEG quality
	public static boolean compressImage(File file, int quality) {
		// A sample size of 1 re-encodes at full size.
		return compressImage(file, quality, 1);
	}

	// re-encodes the picture file in place, shrunk by sampleSize (1, 2, 4 ...)
	public static boolean compressImage(File file, int quality, int sampleSize) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
			Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			// A file that cannot be decoded is left as it was, and the method returns false.
			if (bmp == null) return false;
			// Opening the file empties it. The pixels are already decoded in memory, so the old
			// bytes are no longer needed.
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();
			bmp.recycle();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// picture decoded at a power-of-two sample size that keeps it at least w x h
	public static Bitmap readBitmapAutoSize(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the bounds are read, filling outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		if (w > 0 && h > 0) {
			// Doubles the sample while one more halving still covers w x h. For 4000x3000 with a
			// 800x600 target: sample 2 gives 2000x1500, 4 gives 1000x750, and 8 would give 500, so
			// it stops at 4.
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h)
				sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		// RGB_565 stores two bytes per pixel and no alpha.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, opts);
	}

	// thumbnail of at most w x h
	public static Bitmap loadImgThumbnail(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		if (w > 0 && h > 0) {
			// Doubles until both sides fit. For 4000x3000 into 200x200, the sample reaches 32,
			// giving about 125x93.
			while (opts.outWidth / sample > w || opts.outHeight / sample > h)
				sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null) return null;
		// Each side is capped on its own, so the aspect ratio is not forced.
		return Bitmap.createScaledBitmap(bmp, Math.min(w, bmp.getWidth()), Math.min(h, bmp.getHeight()), true);
	}

	// the largest centred circle of the bitmap
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) return null;
		// A square as large as the shorter side, centred. For 300x200 the side is 200, left is 50
		// and top is 0.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect src = new Rect(left, top, left + side, top + side);
		Rect dst = new Rect(0, 0, side, side);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(dst), paint);
		// SRC_IN keeps bitmap pixels only where the oval was painted, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	public static int convertDipToPixels(Context context, float dips) {
		return MyUtil.convertDipToPixels(context, dips);
	}

	//--------------------------------------------------------------------	dates
	public static int getMaxDayInMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// Clearing drops the current time fields, so only year and month count. month is 1-based
		// while Calendar.MONTH is 0-based; month 2 of a leap year gives 29.
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	//--------------------------------------------------------------------	expandable texts
	// how many characters fit on one line of a description text
	public static int oneLine(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Assumes each character is as wide as the text size. At width 1080 px with density and
		// scaledDensity both 3, (1080 - 90) / 42 gives 23 characters.
		float textPx = TEXT_SIZE_SP * dm.scaledDensity;
		float widthPx = dm.widthPixels - MARGIN_DP * dm.density;
		int n = (int) (widthPx / textPx);
		// Kept at least 1 so that maxLine never divides by zero.
		return n < 1 ? 1 : n;
	}

	// how many lines the text takes
	public static int maxLine(Context context, String text) {
		// A null or empty text counts as one line.
		if (text == null || text.length() == 0) return 1;
		int perLine = oneLine(context);
		int lines = 0;
		// Limit -1 keeps trailing empty parts, so a final newline adds a line. Each part takes a
		// ceiling share, at least 1. Parts of 50 and 0 characters at 23 per line give 3 + 1 = 4.
		for (String part : text.split("\n", -1)) {
			lines += Math.max(1, (part.length() + perLine - 1) / perLine);
		}
		return lines;
	}

	// shows the text folded to three lines; the arrow is shown only when there is more to unfold
	public static void setTextLine(TextView tv, int oneLine, int maxLine, String text, ImageView arrow) {
		tv.setText(text);
		// A text of exactly three lines is shown in full, with no arrow.
		if (maxLine > FOLDED_LINES) {
			tv.setMaxLines(FOLDED_LINES);
			if (arrow != null) arrow.setVisibility(View.VISIBLE);
		} else {
			tv.setMaxLines(maxLine);
			if (arrow != null) arrow.setVisibility(View.GONE);
		}
	}

	//--------------------------------------------------------------------	skin test
	// replaces the stored skin symptoms (tb_skin_symptom) with the latest test results
	public static void updateSkin(Context context, ArrayList<ItemSymptom> symptoms) {
		// The cast fails unless the application class is MyGlobal.
		MyGlobal gv = (MyGlobal) context.getApplicationContext();
		// Old rows go first, so the table ends up holding exactly the given list; an empty list
		// leaves it empty.
		gv.dbAdp.execRawQuery("DELETE FROM tb_skin_symptom");
		for (ItemSymptom s : symptoms) {
			// Values are bound as query arguments rather than pasted into the SQL.
			gv.dbAdp.execRawQuery("INSERT INTO tb_skin_symptom (symptomCode, symptom) VALUES (?, ?)",
					new Object[] { s.symptomCode, s.symptom });
		}
	}
}
