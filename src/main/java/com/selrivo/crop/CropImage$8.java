/*
 * Runs off the UI thread. It hands a bitmap swap and recentering to the activity's handler, blocks
 * until that posted task finishes, and then runs face detection against the updated image view.
 */
package com.selrivo.crop;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

public class CropImage$8 implements Runnable {

    final CropImage cropImage;

    public CropImage$8(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    @Override
    public void run() {
        // The latch has one count, which only the posted task releases, so this thread waits for
        // exactly that task.
        final CountDownLatch latch = new CountDownLatch(1);
        final Bitmap b = cropImage.mBitmap;
        // Swap the bitmap on the handler thread and wait until that is done.
        cropImage.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The swap happens only for a non-null bitmap that differs from the current one,
                // and the old bitmap is recycled after the view takes the new one.
                if(b != cropImage.mBitmap && b != null) {
                    cropImage.mImageView.setImageBitmapResetBase(b, true);
                    cropImage.mBitmap.recycle();
                    cropImage.mBitmap = b;
                }

                if(cropImage.mImageView.getScale() == 1.0F) {
                    cropImage.mImageView.center(true, true);
                }

                latch.countDown();
            }
        });

        try {
            // This blocks until the handler runs the task, so calling run on the handler's own
            // thread would deadlock.
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        cropImage.mRunFaceDetection.run();
    }
}
