/*
 * Shows a translucent contacts menu: an options pane slides in over a tappable space area that
 * fades in. Choosing an entry starts the matching screen and hides the pane; hiding fades the
 * space out and, when that fade ends, posts a message whose handler finishes the activity. The QR
 * scan entry instead waits for the scan result and, on success, hides the menu and opens the
 * scanned doctor's page.
 */
package com.calvatec.shequ;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvatec.xkanjkan.MyBaseActivity;
import com.calvatec.xkanjkan.R;
import com.selrivo.util.MyUtil;

import java.net.URLDecoder;

import org.selrivo.expand.SlideUpDownAnimation;
import org.selrivo.qrscan.QRScanActivity;

public class SQActionSlideDownActivity extends MyBaseActivity implements View.OnClickListener {

	/**
	 * pushLayout is the sliding options pane; spaceLayout is the surrounding area, and tapping it
	 * closes the menu.
	 */
	private LinearLayout pushLayout = null;
	private LinearLayout spaceLayout = null;

	/**
	 * slideStart is the 50 dp offset in pixels, set on first focus and reused by hidePane; bFlag
	 * records that the opening animation has already run.
	 */
	int slideStart;
	int slideHeight;
	boolean bFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.action_option_layout);

		InitView();
	}

	private void InitView() {

		((TextView) findViewById(R.id.tvTitle)).setText("联系人");
		
		findViewById(R.id.btnBack).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);

		ImageView ivOption = (ImageView) findViewById(R.id.ivOption);
		ivOption.setBackgroundResource(R.drawable.btn_add);
		ivOption.setVisibility(View.VISIBLE);

		// btnOption, the space area and every entry all route to onClick.
		findViewById(R.id.btnOption).setOnClickListener(this);

		findViewById(R.id.lytTianjiaPengyou).setOnClickListener(this);
		findViewById(R.id.lytTianjiaYisheng).setOnClickListener(this);

		findViewById(R.id.lytSearchQun).setOnClickListener(this);
		findViewById(R.id.lytCreateQun).setOnClickListener(this);
		findViewById(R.id.lytQRScan).setOnClickListener(this);

		pushLayout = (LinearLayout) findViewById(R.id.optionLayout);
		spaceLayout = (LinearLayout) findViewById(R.id.spaceLayout);
		spaceLayout.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// 只在第一次获得焦点时播放展开动画
		if (bFlag == false) {
			bFlag = true;

			// Running here rather than in onCreate means the pane has been laid out, so getHeight
			// returns its real size. The space area fades in over 300 ms and is made visible 100
			// ms later.
			AlphaAnimation animation = onAlphaAnimatin(0, 1);
			spaceLayout.startAnimation(animation);

			spaceLayout.postDelayed(new Runnable() {
				public void run() {
					spaceLayout.setVisibility(View.VISIBLE);
				}
			}, 100); 

			// Converts 50 dp to pixels for this screen's density; hidePane uses the same offset.
			slideStart = MyUtil.convertDipToPixels(mContext, 50);
			slideHeight = pushLayout.getHeight() * -1 + slideStart;

			// The pane is set GONE and then given the slide animation built with 300 and the 50 dp
			// offset; hidePane builds the same animation to close it.
			pushLayout.setVisibility(View.GONE);

			SlideUpDownAnimation slideAni = new SlideUpDownAnimation(
					pushLayout, 300, slideStart);

			pushLayout.startAnimation(slideAni);
		}
	}

	// without title bar
	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid,
			boolean first) {
		super.onApplyThemeResource(theme, resid, first);

		// Passing force=true lets the translucent no-title style override the matching attributes
		// of whatever theme was applied first.
		theme.applyStyle(android.R.style.Theme_Translucent_NoTitleBar, true);
	}

	@Override
	public void onClick(View v) {

		Intent it;
		
		switch (v.getId()) {
		
		case R.id.lytTianjiaPengyou:
			it = new Intent(this, SQActivityFriendTianjia.class);
			startActivity(it);
			
			// Each entry starts its screen and then hides the pane, which finishes this menu once
			// the fade ends.
			hidePane(200);
			break;

		case R.id.lytCreateQun:
			it = new Intent(this, SQActivityQunzuList.class);
			startActivity(it);
			
			hidePane(200);
			break;

		case R.id.lytSearchQun:
			it = new Intent(this, SQActivityQunSearch.class);
			startActivity(it);
			
			hidePane(200);
			break;

		case R.id.lytTianjiaYisheng:
			it = new Intent(this, SQActivityDoctorTianjia.class);
			startActivity(it);
			
			hidePane(200);
			break;
			
		case R.id.lytQRScan:
			it = new Intent(mContext, QRScanActivity.class);
			// The scan entry does not hide the pane yet; onActivityResult does so after a
			// successful scan.
			startActivityForResult(it, 1000);
			break;

		case R.id.spaceLayout:
		case R.id.btnOption:
			hidePane(200);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Continues only after a successful scan under request 1000. The pane is hidden, which
		// finishes this menu, and the doctor page opens with the id and URL-decoded name from the
		// scan result.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			this.hidePane(200);
			
			Intent it = new Intent(mContext, SQActivityDoctorMain.class);
			it.putExtra("doctorIdx", data.getStringExtra("doctorIdx"));
			String doctorName = URLDecoder.decode(data
					.getStringExtra("doctorName"));
			it.putExtra("doctorName", doctorName);

			startActivity(it);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Type 200 is the only handled value and finishes the activity; any other type is
			// ignored.
			int type = msg.getData().getInt("type");

			switch (type) {

			case 200:
				finish();
				break;

			}
		}
	};

	private void gotoHandler(int type) {

		// Packs the type under the key that handleMessage reads, so finishing happens in a later
		// message rather than inside the animation callback.
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);

		msg.setData(bundle);

		handler.sendMessage(msg);
	}

	protected void hidePane(final int type) {

		// Both animations start together. The listener sits on the 300 ms fade, so when it ends
		// the space area is hidden and the type is passed on; 200 ends in finish.
		SlideUpDownAnimation expandAni = new SlideUpDownAnimation(pushLayout,
				300, slideStart);
		AlphaAnimation animation = onAlphaAnimatin(1, 0);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				spaceLayout.setVisibility(View.GONE);
				gotoHandler(type);
			}
		});

		spaceLayout.startAnimation(animation);
		pushLayout.startAnimation(expandAni);
	}

	private AlphaAnimation onAlphaAnimatin(int start, int end) {

		// Fades alpha from start to end over 300 ms. A new instance is returned on each call, so
		// the listener that hidePane attaches never touches the opening fade.
		AlphaAnimation alphaAnimation = new AlphaAnimation(start, end);
		alphaAnimation.setDuration(300L);

		return alphaAnimation;
	}
}
