package com.selrivo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.calvatec.xkanjkan.R;

/**
 * One entry of a wrapping row of short labels (symptom names with a dot in front): one line,
 * gray text, some room around it.
 */
public class SeeTextView extends TextView {

	public SeeTextView(Context context) {
		super(context);
		init(context);
	}

	public SeeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		setPadding(padding, padding / 2, padding, padding / 2);
		setCompoundDrawablePadding(padding / 2);
		setGravity(Gravity.CENTER_VERTICAL);
		setSingleLine(true);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		setTextColor(context.getResources().getColor(R.color.gray33));
	}
}
