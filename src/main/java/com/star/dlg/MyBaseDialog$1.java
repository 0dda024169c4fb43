/*
 * Touch listener that calls dismiss on its held dialog for every touch event, whatever the action.
 */
package com.star.dlg;

import android.view.MotionEvent;
import android.view.View;

public class MyBaseDialog$1
        implements View.OnTouchListener {
    public final MyBaseDialog dialog;

    public MyBaseDialog$1(MyBaseDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.dialog.dismiss();
        // False leaves the event unconsumed, so the view still handles it.
        return false;
    }
}
