/*
 * Holds one bitmap and, when run, passes it to the activity's saveOutput.
 */
package com.selrivo.crop;

import android.graphics.Bitmap;

public class CropImage$9 implements Runnable {

    final CropImage cropImage;
    /**
     * The bitmap is captured at construction and saved later.
     */
    final Bitmap bitmap;

    public CropImage$9(CropImage cropImage, Bitmap bitmap) {
        this.cropImage = cropImage;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        cropImage.saveOutput(this.bitmap);
    }
}
