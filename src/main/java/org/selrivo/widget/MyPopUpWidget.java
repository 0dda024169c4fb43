package org.selrivo.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * The 100dp wide drop-down menu of the doctor pages (share / favourite). The screen sets up the
 * rows of the content view itself and dismisses the window from its click handler.
 */
public class MyPopUpWidget extends PopupWindow {

	public MyPopUpWidget(Context context, View contentView) {
		super(contentView,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, context.getResources().getDisplayMetrics()),
				LayoutParams.WRAP_CONTENT);
		// A background is needed for a touch outside or the back key to close the window.
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/**
	 * Shows the window below anchor; with toggle set, a window already showing is closed instead.
	 */
	public void showAsDropDown(View anchor, int xoff, int yoff, boolean toggle) {
		if (toggle && isShowing()) {
			dismiss();
			return;
		}
		showAsDropDown(anchor, xoff, yoff);
	}
}
