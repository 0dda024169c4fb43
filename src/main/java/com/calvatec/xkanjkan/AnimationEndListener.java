/*
 * Relays an animation's end to the slide-up activity, tagged with the type fixed at construction;
 * start and repeat events do nothing.
 */
package com.calvatec.xkanjkan;

import android.view.animation.Animation;

public class AnimationEndListener implements Animation.AnimationListener {
	private final SQActionSlideUpActivity activity;
	private final int type;
	
	public AnimationEndListener(SQActionSlideUpActivity activity, int type){
		this.activity = activity;
		this.type = type;
	}
	
	@Override
	public void onAnimationStart(Animation arg0) {	}

	@Override
	public void onAnimationRepeat(Animation arg0) {	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// The activity uses the stored type to tell which animation just completed.
		activity.afterAnimationFinished(type);
	}

}
