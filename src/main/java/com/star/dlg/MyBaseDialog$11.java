/*
 * Touch listener that calls dismiss on its dialog for each touch event, including down, move and
 * up.
 */
package com.star.dlg;

import android.view.MotionEvent;
import android.view.View;

public class MyBaseDialog$11
        implements View.OnTouchListener {

    public final MyBaseDialog dialog;

    public MyBaseDialog$11(MyBaseDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.dialog.dismiss();

        // False marks the event unconsumed, so normal view handling continues.
        return false;
    }
}
