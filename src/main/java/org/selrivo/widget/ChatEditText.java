package org.selrivo.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The message input of the chat and comment screens. It keeps the screen's handler so the screen
 * can hand it over together with the view.
 */
public class ChatEditText extends EditText {

	private Handler mHandler = null;

	public ChatEditText(Context context) {
		super(context);
	}

	public ChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}
}
