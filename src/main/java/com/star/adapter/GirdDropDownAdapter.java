package com.star.adapter;

import java.util.List;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Cells of a drop-down filter grid: the list's centered text, smaller and on one line, on the grid's own background.
 */
public class GirdDropDownAdapter extends ListDropDownAdapter {

	public GirdDropDownAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getView(position, convertView, parent);
		if (convertView != tv) {
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
					tv.getResources().getDisplayMetrics());
			tv.setPadding(padding, padding, padding, padding);
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			tv.setBackground(null);
		}
		return tv;
	}
}
