/*
 * Empties the hint of the activity's et_money_out field on any focus change of a view it listens
 * to.
 */
package com.calvatec.xkanjkan;

import android.view.View;
import android.view.View.OnFocusChangeListener;

import com.android.tools.fd.runtime.IncrementalChange;

/**
 * 事件监听器 - ActivityIllentrust - EditText
 * 
 * 功能：焦点变化时清空EditText的提示语
 */
public class ActivityIllentrustFocusChangeListener implements OnFocusChangeListener {
	public static transient volatile IncrementalChange $change;
	public static final long serialVersionUID = 0L;
	public final ActivityIllentrust activity;	// 当前声明所在的Activity
	
	public ActivityIllentrustFocusChangeListener(ActivityIllentrust activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if ($change != null) {
			$change._access$dispatch("onFocusChange.(Landroid/view/View;Z)V", this, v, new Boolean(hasFocus));
		} else {
			// hasFocus is not checked, so gaining or losing focus both clear the hint, and nothing
			// here restores it.
			activity.et_money_out.setHint("");	// 清空提示语
		}
	}
    
}
