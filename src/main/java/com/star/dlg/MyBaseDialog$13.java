/*
 * Touch listener that calls dismiss on its held dialog on any touch, without looking at the event.
 */
package com.star.dlg;

import android.view.MotionEvent;
import android.view.View;

public class MyBaseDialog$13
        implements View.OnTouchListener {


    public final MyBaseDialog dialog;

    public MyBaseDialog$13(MyBaseDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.dialog.dismiss();
        // False tells Android the listener did not consume the event.
        return false;
    }
}
