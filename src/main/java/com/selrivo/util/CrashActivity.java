package com.selrivo.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calvatec.xkanjkan.ActivitySplash;
import com.calvatec.xkanjkan.R;

/**
 * 崩溃页面: shown by CrashHandler (in a new task) after an uncaught exception ended the app.
 * "重新启动" starts the app again from the splash screen, "退出" just closes this page.
 */
public class CrashActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crash);
		findViewById(R.id.btnCrashRestart).setOnClickListener(this);
		findViewById(R.id.btnCrashExit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnCrashRestart) {
			Intent intent = new Intent(this, ActivitySplash.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else if (id == R.id.btnCrashExit) {
			finish();
		}
	}
}
