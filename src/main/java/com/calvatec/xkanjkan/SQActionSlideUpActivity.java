package com.calvatec.xkanjkan;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.star.item.ActionItem;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

import org.selrivo.expand.ExpandAnimation;

/**
 * Community bottom sheet built from the "actionList" extra. It slides up on first focus; picking an
 * item slides it out and returns the item's Id as "selected" with RESULT_OK (MessageHandler type
 * 201), Cancel slides it out and closes without a result (type 200).
 */
public class SQActionSlideUpActivity extends UIBaseActivity implements View.OnClickListener {
	LinearLayout pushLayout = null;
	boolean bFlag = false;
	int selected = 0;
	ArrayList<ActionItem> actionList;
	private MessageHandler handler = new MessageHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actionsheet_layout);

		actionList = getIntent().getParcelableArrayListExtra("actionList");

		Button btn = (Button) findViewById(R.id.btnCancel);
		btn.setOnClickListener(this);

		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.removeAllViews();
		for (int i = 0; i < actionList.size(); i++) {
			LinearLayout v = (LinearLayout) vi.inflate(R.layout.actionsheet_green_button, null);
			Button cc = (Button) v.findViewById(R.id.btnSelect);
			cc.setText(actionList.get(i).title);
			cc.setTag(Integer.toString(actionList.get(i).Id));
			cc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected = MyUtil.getIntFromString((String) v.getTag());
					hidePane(201);
				}
			});
			contentLayout.addView(v);
		}

		pushLayout = (LinearLayout) findViewById(R.id.pushLayout);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (bFlag == false) {
			bFlag = true;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pushLayout.getLayoutParams();
			lp.bottomMargin = pushLayout.getHeight() * (-1);
			pushLayout.setVisibility(View.GONE);
			ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
			pushLayout.startAnimation(expandAni);
		}
	}

	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
		theme.applyStyle(android.R.style.Theme_Translucent_NoTitleBar, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			hidePane(200);
			break;
		}
	}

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

	protected void hidePane(final int type) {
		ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
		expandAni.setAnimationListener(new AnimationEndListener(this, type));
		pushLayout.startAnimation(expandAni);
	}
}
