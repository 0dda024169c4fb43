/*
 * Calls dismiss on the given dialog for each touch event delivered to the view it listens on.
 */
package com.star.dlg;

import android.view.MotionEvent;
import android.view.View;

public class MyBaseDialog$14
        implements View.OnTouchListener {


    public final MyBaseDialog dialog;

    public MyBaseDialog$14(MyBaseDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.dialog.dismiss();
        // The event stays unconsumed, so the view receives it after this call.
        return false;
    }
}
