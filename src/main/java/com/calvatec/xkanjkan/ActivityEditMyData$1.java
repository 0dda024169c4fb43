/*
 * Handles a popup's dismissal for ActivityEditMyData by resetting its window alpha, so the
 * activity's window returns to fully opaque after the popup closes.
 */
package com.calvatec.xkanjkan;

import android.view.WindowManager;
import android.widget.PopupWindow;

public class ActivityEditMyData$1 implements PopupWindow.OnDismissListener {
    public static final long serialVersionUID = 0L;
    private final ActivityEditMyData activity;

    public ActivityEditMyData$1(ActivityEditMyData activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // Restore full window opacity once the popup is gone
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        // The LayoutParams are changed on a fetched copy, so they must be written back here for
        // the new alpha to reach the window.
        activity.getWindow().setAttributes(lp);
    }
}
