/*
 * Touch listener that makes the etName field select all its text on focus whenever the attached
 * view is touched.
 */
package com.calvatec.xkanjkan;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ActivityEditMyData$4 implements View.OnTouchListener {

    public static final long serialVersionUID = 0L;
    public final ActivityEditMyData this$0;

    public ActivityEditMyData$4(final ActivityEditMyData this$0) {
        this.this$0 = this$0;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        ((EditText) this.this$0.findViewById(R.id.etName)).setSelectAllOnFocus(true);
        // Returning false leaves the touch unconsumed, so the view's normal handling still runs.
        return false;
    }
}
