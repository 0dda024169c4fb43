/*
 * Clears a hint text taken from the stored activity whenever any watched view's focus changes.
 */
package com.calvatec.xkanjkan;

import android.view.View;

public class FocusChangeListener implements View.OnFocusChangeListener {
    public static final long serialVersionUID = 0;
    private final ActivityIilljudge activity;

    public FocusChangeListener(ActivityIilljudge activity) {
        this.activity = activity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        // hasFocus is ignored, so the hint is blanked on both gaining and losing focus.
        ActivityIilljudge.access$000(this.activity).setHint("");
    }
}
