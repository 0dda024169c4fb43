package com.calvatec.xkanjkan;

import android.os.Bundle;
import android.os.Message;

import org.selrivo.expand.ExpandAnimation;

/**
 * Community bottom sheet: ActionSheetActivity's sheet, whose slide-out ends through AnimationEndListener and
 * MessageHandler: picking an item returns its Id as "selected" with RESULT_OK (type 201), Cancel closes without a
 * result (type 200).
 */
public class SQActionSlideUpActivity extends ActionSheetActivity {
	private MessageHandler handler = new MessageHandler(this);

	/** The item Id picked last; MessageHandler returns it as "selected". */
	public int getSelected() {
		return selected;
	}

	/** Called by AnimationEndListener when the pane has slid out: passes the type to MessageHandler. */
	public void afterAnimationFinished(int type) {
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("type", type);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	@Override
	protected void hidePane(final int type) {
		ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
		expandAni.setAnimationListener(new AnimationEndListener(this, type));
		pushLayout.startAnimation(expandAni);
	}
}
