/*
 * Calls dismiss on the dialog passed at construction whenever the view it is attached to is
 * touched.
 */
package com.star.dlg;

import android.view.MotionEvent;
import android.view.View;

public class MyBaseDialog$12
        implements View.OnTouchListener {


    public final MyBaseDialog dialog;

    public MyBaseDialog$12(MyBaseDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.dialog.dismiss();
        // Not consuming the event keeps the view's own touch handling running.
        return false;
    }
}
