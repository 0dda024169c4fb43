/*
 * Base activity that asks for a window without a title bar when it is created; it sets no layout
 * of its own.
 */
package com.calvatec.shequ;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class ActivityVirtual extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

}
