package org.selrivo.widget;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvatec.xkanjkan.R;

/**
 * A small pop-up window.
 * MyPopUpWindow(context, view, mode): shows the given view as it is (the like / comment bar of a
 * post); the screen handles its clicks.
 * MyPopUpWindow(context, view, ltn, type): a 100dp wide selection list; setItems() fills the
 * lytBack group of the view with one row per entry of STRINGS_SORT, and a tap on a row reports
 * its index and text to ltn and closes the window.
 */
public class MyPopUpWindow extends PopupWindow {

	public interface OnPopupLtn {
		void onSelPopItem(int index, String text);
	}

	public ArrayList<String> STRINGS_SORT = new ArrayList<String>();

	private Context mContext;
	private View mContentView;
	private OnPopupLtn mPopupLtn = null;
	private int mType = 0;

	public MyPopUpWindow(Context context, View contentView, int mode) {
		super(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mContext = context;
		mContentView = contentView;
		mType = mode;
		init();
	}

	public MyPopUpWindow(Context context, View contentView, OnPopupLtn ltn, int type) {
		super(contentView,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, context.getResources().getDisplayMetrics()),
				LayoutParams.WRAP_CONTENT);
		mContext = context;
		mContentView = contentView;
		mPopupLtn = ltn;
		mType = type;
		init();
	}

	private void init() {
		// A background is needed for a touch outside or the back key to close the window.
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/**
	 * Builds the rows of the selection list from STRINGS_SORT.
	 */
	public void setItems(int type) {
		mType = type;
		ViewGroup lytItems = (ViewGroup) mContentView.findViewById(R.id.lytBack);
		lytItems.removeAllViews();
		if (STRINGS_SORT == null) return;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < STRINGS_SORT.size(); i++) {
			final int index = i;
			final String text = STRINGS_SORT.get(i);
			View itemView = inflater.inflate(R.layout.item_string, lytItems, false);
			((TextView) itemView.findViewById(R.id.tvTitle)).setText(text);
			// No divider under the last row.
			if (i == STRINGS_SORT.size() - 1) {
				itemView.findViewById(R.id.lytLine).setVisibility(View.GONE);
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (mPopupLtn != null) {
						mPopupLtn.onSelPopItem(index, text);
					}
				}
			});
			lytItems.addView(itemView);
		}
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
