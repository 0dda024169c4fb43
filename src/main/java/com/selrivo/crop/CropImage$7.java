/*
 * Handles the messages that end the crop screen. Message 0 closes the activity without setting a
 * result. Message 1 returns RESULT_OK with an intent that carries the image path, then closes.
 */
package com.selrivo.crop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class CropImage$7 extends Handler {

    final CropImage cropImage;

    public CropImage$7(CropImage cropImage) {
        super();
        this.cropImage = cropImage;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                cropImage.finish();
                break;
            case 1: {
                Bundle extras = new Bundle();
                // The save URI's string becomes the intent action, so mSaveUri must be non-null
                // here; the attached extras bundle is empty.
                Intent intent = new Intent(cropImage.mSaveUri.toString());
                intent.putExtras(extras);
                intent.putExtra("image-path", cropImage.mImagePath);
                // setResult has to come before finish, or the caller never receives RESULT_OK and
                // the intent.
                cropImage.setResult(Activity.RESULT_OK, intent);
                cropImage.finish();
                break;
            }
            default:
                break;
        }
    }
}
