/*
 * Shows a bottom sheet with one button per ActionItem passed in the "actionList" extra, slides the
 * panel in on first window focus, and slides it out before closing. Tapping an item stores its Id
 * in selected and calls hidePane(201). Cancel calls hidePane(200). When the animation ends, a
 * message carrying that type reaches handler. Type 201 returns RESULT_OK with "selected" added to
 * the launching intent. Type 200 just finishes.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.star.item.ActionItem;
import com.selrivo.util.MyUtil;

import java.util.ArrayList;

import org.selrivo.expand.ExpandAnimation;

public class ActionSheetActivity extends UIBaseActivity implements View.OnClickListener {
	LinearLayout pushLayout = null;
	/**
	 * Makes the entrance animation in onWindowFocusChanged run only once.
	 */
	boolean bFlag = false;
	
	/**
	 * Id of the tapped item, read by handler when it processes type 201.
	 */
	int selected = 0;

	
	ArrayList<ActionItem> actionList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actionsheet_layout);

		// The extra must be present, because the loop below dereferences actionList directly.
		actionList = getIntent().getParcelableArrayListExtra("actionList");
		
		Button btn = (Button) findViewById(R.id.btnCancel);
		btn.setOnClickListener(this);
		
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		{
			LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
			contentLayout.removeAllViews();
			for (int i = 0; i < actionList.size(); i++) {
				LinearLayout v;
				// All three colour branches inflate the same layout, so color does not change the
				// button's look here.
				if (actionList.get(i).color == 0) 
					v = (LinearLayout) vi.inflate(R.layout.actionsheet_green_button, null);
				else if (actionList.get(i).color == 1)
					v = (LinearLayout) vi.inflate(R.layout.actionsheet_green_button, null);
				else
					v = (LinearLayout) vi.inflate(R.layout.actionsheet_green_button, null);
				
				Button cc = (Button) v.findViewById(R.id.btnSelect);
				cc.setText(actionList.get(i).title);
				// The Id travels as a string tag and is parsed back in the click listener; for
				// example, Id 7 becomes tag "7" and then 7 again.
				cc.setTag(Integer.toString(actionList.get(i).Id));
				cc.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int Id = MyUtil.getIntFromString((String) v.getTag());
						
						selected = Id;
						
						hidePane(201);
					}
				});
				
				contentLayout.addView(v);
			}
			
		}
		
		pushLayout = (LinearLayout) findViewById(R.id.pushLayout);
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// By the first focus change the panel has been laid out, so getHeight returns its real
		// size. A bottom margin of minus that height, for example -400 for a 400 px panel, places
		// it below the screen before the ExpandAnimation starts.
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
		// Layers a translucent, title-less style over the theme so the activity underneath stays
		// visible around the sheet.
		theme.applyStyle(android.R.style.Theme_Translucent_NoTitleBar, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			// Type 200 finishes without calling setResult, so the caller receives the default
			// RESULT_CANCELED.
			hidePane(200);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			switch (type) {
			case 200:
				finish();
				break;
			case 201:
				// Reuses the launching intent as result data, so the caller gets its own extras
				// back plus "selected".
				Intent it = getIntent();
				
				it.putExtra("selected", selected);
				setResult(RESULT_OK, it);
				
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 通过handler发送指定类型的消息
	 * @param type 消息类型
	 */
	private void gotoHandler(int type) {
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("type", type);

		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * Finishing waits until the slide-out animation ends; the type is then passed through
	 * gotoHandler to handler.
	 */
	protected void hidePane(final int type) {
		ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
		expandAni.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				gotoHandler(type);
			}
		});
		pushLayout.startAnimation(expandAni);
	}

}
