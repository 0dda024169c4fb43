package com.selrivo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur with RenderScript, for the blurred photo behind the user's header.
 */
public class RSBlur {

	/**
	 * Returns a blurred copy of bitmap; radius is in pixels, 1 to 25.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		RenderScript rs = RenderScript.create(context);
		try {
			Allocation input = Allocation.createFromBitmap(rs, bitmap.copy(Bitmap.Config.ARGB_8888, false));
			Allocation out = Allocation.createTyped(rs, input.getType());
			ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			blur.setRadius(Math.max(1, Math.min(radius, 25)));
			blur.setInput(input);
			blur.forEach(out);
			out.copyTo(output);
		} finally {
			rs.destroy();
		}
		return output;
	}
}
