/*
 * Turns a list of strings into centered TextView rows, one per entry. A recycled TextView is
 * reused and only its text changes. The list is held by reference, so edits to it show after the
 * adapter is notified.
 */
package com.star.adapter;

import java.util.List;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvatec.xkanjkan.R;

/**
 * Rows of a drop-down filter list: one centered text per entry.
 */
public class ListDropDownAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public ListDropDownAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// Styling happens only when a view is created. A subclass can tell a fresh view apart from
		// a reused one by comparing the result with convertView.
		if (convertView instanceof TextView) {
			tv = (TextView) convertView;
		} else {
			tv = new TextView(context);
			// 12dp in pixels, e.g. 36 px at density 3.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					context.getResources().getDisplayMetrics());
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			tv.setPadding(padding, padding, padding, padding);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setTextColor(context.getResources().getColor(R.color.gray33));
			tv.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		tv.setText(list.get(position));
		return tv;
	}
}
