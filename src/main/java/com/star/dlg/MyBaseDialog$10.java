/*
 * Calls dismiss on the held dialog whenever any touch event reaches the view, without checking the
 * action.
 */
package com.star.dlg;

import android.view.MotionEvent;
import android.view.View;

public class MyBaseDialog$10
        implements View.OnTouchListener {
    public final MyBaseDialog dialog;

    public MyBaseDialog$10(MyBaseDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.dialog.dismiss();
        // Returning false lets the touched view process the event as well.
        return false;
    }
}
