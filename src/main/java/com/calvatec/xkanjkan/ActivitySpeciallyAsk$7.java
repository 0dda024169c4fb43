package com.calvatec.xkanjkan;

import android.content.Intent;
import android.view.View;

public class ActivitySpeciallyAsk$7 implements View.OnClickListener {
	private final ActivitySpeciallyAsk activity;
	public ActivitySpeciallyAsk$7(ActivitySpeciallyAsk activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Open the city picker; the result comes back with request code 202
		Intent intent = new Intent(this.activity, ActivityCitySelect.class);
		// The returned city is matched only by this 202, so the result handler must test for the
		// same value.
		this.activity.startActivityForResult(intent, 202);
	}
}
