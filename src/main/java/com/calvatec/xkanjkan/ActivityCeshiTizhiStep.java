/*
 * A symptom questionnaire screen that is reused for steps 2 to 5, with each later step opened as a
 * new instance of the same activity. The steps share state through myglobal: currentTizhiStep,
 * step2_normal and the symptom2 to symptom5 strings. initView reads the step and the TYPE extra to
 * choose option texts and hide unused rows. onClick toggles checks, keeping the last visible
 * option exclusive of the others. Next stores the picks through setSymptoms, advances the shared
 * step, then opens either the next step or ActivityCeshiTizhiLast, and a broadcast closes every
 * open instance when the user goes home.
 */
package com.calvatec.xkanjkan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivo.SwipeBackLayout;

public class ActivityCeshiTizhiStep extends MyBaseActivity implements View.OnClickListener {

	/**
	 * The shared swipe-back container, inflated and attached in onCreate so the screen can be
	 * dismissed by swiping.
	 */
	protected SwipeBackLayout layout;
	LinearLayout lyt_type1;
	LinearLayout lyt_type2;
	LinearLayout lyt_type3;
	LinearLayout lyt_type4;
	LinearLayout lyt_type5;
	TextView tv1;
	TextView tv2;
	TextView tv3;
	TextView tv4;
	TextView tv5;

	/**
	 * Holds -1 until onCreate reads the TYPE extra, which defaults to 0 when absent; it selects
	 * the step-3 option set, is passed on to every later step, and affects back navigation at step
	 * 4.
	 */
	int type = -1;

	/**
	 * The number of visible option rows, from 2 to 5; it bounds the Next selection check and
	 * decides which rows a toggle clears.
	 */
	int fieldCount;

	/**
	 * The step this instance shows, taken from myglobal.currentTizhiStep when it is created.
	 */
	private int myStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		fieldCount = 0;
		// Captured before anything else reads the shared step, so onResume can restore it after
		// later screens have changed it.
		myStep = myglobal.currentTizhiStep;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_ce_tizhi);

		layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base, null);
		layout.attachToActivity(this);

		// With no intent the field keeps -1, and step 3 then matches no case in initView or
		// setSymptoms.
		if (getIntent() != null)
			type = getIntent().getIntExtra("TYPE", 0);

		initWidgets();

		initMyHeader();
		initEventhandler();
		initView();

		// The receiver stays registered for the whole life of the activity and is removed in
		// onDestroy, so each open instance listens for the go-home action.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.goto.home.page.finish");
		// 注册广播
		cloaseReceiver = new MyBroadcastReceiver();
		registerReceiver(cloaseReceiver, myIntentFilter);
	}

	private MyBroadcastReceiver cloaseReceiver;

	/**
	 * Every launch made from this screen, including the next step, slides in from the right.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	@Override
	protected void onResume() {
		// Whichever way the later screen was left, the shared step is back on this instance's step.
		myglobal.currentTizhiStep = myStep;
		// 清空当前步骤及之后步骤已记录的症状
		switch (myglobal.currentTizhiStep) {
		// setSymptoms appends with +=, so without this reset, going back from step 4 to step 3 and
		// pressing Next again would add the step-3 picks a second time.
		case 2:
			myglobal.symptom2 = "";
			myglobal.symptom3 = "";
			myglobal.symptom4 = "";
			myglobal.symptom5 = "";
			break;
		case 3:
			myglobal.symptom3 = "";
			myglobal.symptom4 = "";
			myglobal.symptom5 = "";
			break;
		case 4:
			myglobal.symptom4 = "";
			myglobal.symptom5 = "";
			break;
		case 5:
			myglobal.symptom5 = "";
			break;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(cloaseReceiver);
		super.onDestroy();
	}

	/**
	 * Declared as an inner class so that finish() closes the enclosing activity.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		// 接收广播后的处理
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && intent.getAction() != null
					&& intent.getAction().equals("com.yisheng.goto.home.page.finish")) {

				finish();
			}
		}
	}

	private void initWidgets() {

		lyt_type1 = (LinearLayout) findViewById(R.id.lyt_type1);
		tv1 = (TextView) findViewById(R.id.tv1);
		lyt_type2 = (LinearLayout) findViewById(R.id.lyt_type2);
		tv2 = (TextView) findViewById(R.id.tv2);
		lyt_type3 = (LinearLayout) findViewById(R.id.lyt_type3);
		tv3 = (TextView) findViewById(R.id.tv3);
		lyt_type4 = (LinearLayout) findViewById(R.id.lyt_type4);
		tv4 = (TextView) findViewById(R.id.tv4);
		lyt_type5 = (LinearLayout) findViewById(R.id.lyt_type5);
		tv5 = (TextView) findViewById(R.id.tv5);
	}

	/**
	 * Shows the home icon inside the option button and hides its text label.
	 */
	private void initMyHeader() {

		((TextView) findViewById(R.id.tvTitle)).setText("症状");

		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);

		((ImageView) findViewById(R.id.ivOption)).setBackgroundResource(R.drawable.goto_home);
	}

	/**
	 * This activity handles every click, and onClick tells them apart by view id.
	 */
	private void initEventhandler() {

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOption).setOnClickListener(this);
		findViewById(R.id.lyt_type1).setOnClickListener(this);
		findViewById(R.id.lyt_type2).setOnClickListener(this);
		findViewById(R.id.lyt_type3).setOnClickListener(this);
		findViewById(R.id.lyt_type4).setOnClickListener(this);
		findViewById(R.id.lyt_type5).setOnClickListener(this);

		findViewById(R.id.btnNext).setOnClickListener(this);
	}

	/**
	 * Index i of each array matches row i+1, tv(i+1) and pressed[i]; in every array the last entry
	 * is the "正常" option, which onClick keeps exclusive of the others.
	 */
	String strArr_PA_LENG_2[] = { "食少，面色黄，比较瘦", "正常" };
	String strArr_PA_LENG_3[] = { "心慌，心悸", "腹痛腹泻，大便稀", "腰酸腰痛，性功能差", "正常" };
	String strArr_PA_RE_3[] = { "心慌，心悸，睡眠不好", "干咳无痰，口干咽燥", "头昏眼花，眼干，肋骨痛", "腰酸腰痛，性欲亢盛", "正常" };
	String strArr_WEI_PA_LENG_3[] = { "心慌心乱", "咳嗽气喘", "食少，胃胀，大便稀", "小便不好，腰酸，夜尿多", "正常" };
	String strArr_WEI_PA_RE_3[] = { "失眠心悸，面色白，大便干燥", "眼睛模糊，头晕", "正常" };
	String strArr_STEP_4[] = { "胸痛，头痛，关节等疼痛", "正常" };
	String strArr_STEP_5[] = { "胸闷腹胀，心烦易怒", "嗜睡，没精神", "正常" };

	/**
	 * Step 2 shows 2 rows; step 3 shows 4, 5, 5 or 3 rows for type 1, 2, 3 or 4; step 4 shows 2
	 * rows; and step 5 shows 3 rows. Rows past fieldCount are hidden, and setSymptoms later
	 * re-derives the same counts.
	 */
	private void initView() {

		switch (myglobal.currentTizhiStep) {
		case 2:
			fieldCount = 2;
			lyt_type3.setVisibility(View.GONE);
			lyt_type4.setVisibility(View.GONE);
			lyt_type5.setVisibility(View.GONE);

			tv1.setText(strArr_PA_LENG_2[0]);
			tv2.setText(strArr_PA_LENG_2[1]);

			break;
		case 3:

			switch (type) {
			case 1:
				fieldCount = 4;

				lyt_type5.setVisibility(View.GONE);

				tv1.setText(strArr_PA_LENG_3[0]);
				tv2.setText(strArr_PA_LENG_3[1]);
				tv3.setText(strArr_PA_LENG_3[2]);
				tv4.setText(strArr_PA_LENG_3[3]);
				break;
			case 2:
				fieldCount = 5;
				tv1.setText(strArr_PA_RE_3[0]);
				tv2.setText(strArr_PA_RE_3[1]);
				tv3.setText(strArr_PA_RE_3[2]);
				tv4.setText(strArr_PA_RE_3[3]);
				tv5.setText(strArr_PA_RE_3[4]);
				break;
			case 3:
				fieldCount = 5;

				tv1.setText(strArr_WEI_PA_LENG_3[0]);
				tv2.setText(strArr_WEI_PA_LENG_3[1]);
				tv3.setText(strArr_WEI_PA_LENG_3[2]);
				tv4.setText(strArr_WEI_PA_LENG_3[3]);
				tv5.setText(strArr_WEI_PA_LENG_3[4]);

				break;
			case 4:
				fieldCount = 3;

				lyt_type4.setVisibility(View.GONE);
				lyt_type5.setVisibility(View.GONE);

				tv1.setText(strArr_WEI_PA_RE_3[0]);
				tv2.setText(strArr_WEI_PA_RE_3[1]);
				tv3.setText(strArr_WEI_PA_RE_3[2]);

				break;
			}

			break;
		case 4:

			fieldCount = 2;

			lyt_type3.setVisibility(View.GONE);
			lyt_type4.setVisibility(View.GONE);
			lyt_type5.setVisibility(View.GONE);

			tv1.setText(strArr_STEP_4[0]);
			tv2.setText(strArr_STEP_4[1]);
			break;
		case 5:
			fieldCount = 3;

			lyt_type4.setVisibility(View.GONE);
			lyt_type5.setVisibility(View.GONE);

			tv1.setText(strArr_STEP_5[0]);
			tv2.setText(strArr_STEP_5[1]);
			tv3.setText(strArr_STEP_5[2]);

			break;
		}

	}

	/**
	 * Row 1 starts checked, so Next works without a tap; pressed[i] mirrors the ivCheck(i+1)
	 * image.
	 */
	boolean[] pressed = new boolean[] { true, false, false, false, false };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyt_type1:

			pressed[0] = !pressed[0];
			if (pressed[0])
				findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.blue_on);
			else
				findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.blue_off);

			// Turning on a symptom row clears the last row, the normal option. Only when row 1 is
			// itself last does nothing else get cleared, because fieldCount is never 1.
			switch (fieldCount) {
			case 2:
				pressed[1] = false;
				findViewById(R.id.ivCheck2).setBackgroundResource(R.drawable.blue_off);
				break;
			case 3:
				pressed[2] = false;
				findViewById(R.id.ivCheck3).setBackgroundResource(R.drawable.blue_off);
				break;
			case 4:
				pressed[3] = false;
				findViewById(R.id.ivCheck4).setBackgroundResource(R.drawable.blue_off);
				break;
			case 5:
				pressed[4] = false;
				findViewById(R.id.ivCheck5).setBackgroundResource(R.drawable.blue_off);
				break;
			}
			break;
		case R.id.lyt_type2:

			pressed[1] = !pressed[1];
			if (pressed[1])
				findViewById(R.id.ivCheck2).setBackgroundResource(R.drawable.blue_on);
			else
				findViewById(R.id.ivCheck2).setBackgroundResource(R.drawable.blue_off);

			// When fieldCount is 2, row 2 is the last row, so it clears row 1; otherwise it clears
			// the last row.
			switch (fieldCount) {
			case 2:
				pressed[0] = false;
				findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.blue_off);
				break;
			case 3:
				pressed[2] = false;
				findViewById(R.id.ivCheck3).setBackgroundResource(R.drawable.blue_off);
				break;
			case 4:
				pressed[3] = false;
				findViewById(R.id.ivCheck4).setBackgroundResource(R.drawable.blue_off);
				break;
			case 5:
				pressed[4] = false;
				findViewById(R.id.ivCheck5).setBackgroundResource(R.drawable.blue_off);
				break;
			}
			break;
		case R.id.lyt_type3:

			pressed[2] = !pressed[2];
			if (pressed[2])
				findViewById(R.id.ivCheck3).setBackgroundResource(R.drawable.blue_on);
			else
				findViewById(R.id.ivCheck3).setBackgroundResource(R.drawable.blue_off);

			// With 3 rows, row 3 is last and clears rows 1 and 2. With 4 or 5 rows it clears only
			// the last row.
			switch (fieldCount) {
			case 3:
				pressed[0] = false;
				pressed[1] = false;

				findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck2).setBackgroundResource(R.drawable.blue_off);
				break;
			case 4:
				pressed[3] = false;
				findViewById(R.id.ivCheck4).setBackgroundResource(R.drawable.blue_off);
				break;
			case 5:
				pressed[4] = false;
				findViewById(R.id.ivCheck5).setBackgroundResource(R.drawable.blue_off);
				break;
			}
			break;
		case R.id.lyt_type4:

			pressed[3] = !pressed[3];
			if (pressed[3])
				findViewById(R.id.ivCheck4).setBackgroundResource(R.drawable.blue_on);
			else
				findViewById(R.id.ivCheck4).setBackgroundResource(R.drawable.blue_off);

			// For example, with fieldCount 4, tapping row 2 and then row 4 leaves only row 4
			// checked.
			switch (fieldCount) {
			case 4:
				pressed[0] = false;
				pressed[1] = false;
				pressed[2] = false;

				findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck2).setBackgroundResource(R.drawable.blue_off);
				findViewById(R.id.ivCheck3).setBackgroundResource(R.drawable.blue_off);
				break;
			case 5:
				pressed[4] = false;
				findViewById(R.id.ivCheck5).setBackgroundResource(R.drawable.blue_off);
				break;
			}
			break;
		case R.id.lyt_type5:

			pressed[4] = !pressed[4];
			if (pressed[4])
				findViewById(R.id.ivCheck5).setBackgroundResource(R.drawable.blue_on);
			else
				findViewById(R.id.ivCheck5).setBackgroundResource(R.drawable.blue_off);

			// Row 5 is visible only when fieldCount is 5, where it is the last row, so it clears
			// rows 1 to 4.
			for (int i = 0; i < 4; i++) {
				pressed[i] = false;
			}
			findViewById(R.id.ivCheck1).setBackgroundResource(R.drawable.blue_off);
			findViewById(R.id.ivCheck2).setBackgroundResource(R.drawable.blue_off);
			findViewById(R.id.ivCheck3).setBackgroundResource(R.drawable.blue_off);
			findViewById(R.id.ivCheck4).setBackgroundResource(R.drawable.blue_off);

			break;

		case R.id.btnNext:

			boolean selected = false;
			// Only rows up to fieldCount count, so a leftover flag in a hidden row cannot pass
			// this check.
			for (int i = 0; i < fieldCount; i++) {
				if (pressed[i])
					selected = true;
			}

			if (!selected) {
				Toast.makeText(this, "请选择症状.", Toast.LENGTH_SHORT).show();
			} else {

				// This must run before the step changes below, so the picks land in the current
				// step's symptom slot.
				setSymptoms();

				switch (myglobal.currentTizhiStep) {
				case 2:

					// A symptom at step 2 skips straight to step 4, and the normal option goes to
					// step 3; step2_normal records which path was taken so that back navigation
					// can reverse it.
					if (pressed[0]) {
						myglobal.step2_normal = false;
						myglobal.currentTizhiStep = 4;
					} else if (pressed[1]) {
						myglobal.step2_normal = true;
						myglobal.currentTizhiStep = 3;
					}
					Intent intent2 = new Intent(this, ActivityCeshiTizhiStep.class);
					intent2.putExtra("TYPE", type);
					startActivity(intent2);
					break;
				case 3:
					// 准备走下一步.
					myglobal.currentTizhiStep = 4;
					Intent intent3 = new Intent(this, ActivityCeshiTizhiStep.class);
					intent3.putExtra("TYPE", type);
					startActivity(intent3);
					break;
				case 4:

					// Row 1 ends the questionnaire, and row 2, the normal option, continues to
					// step 5.
					if (pressed[0]) {
						Intent intent4 = new Intent(this, ActivityCeshiTizhiLast.class);
						startActivity(intent4);
					} else if (pressed[1]) {
						// 准备走下一步.
						myglobal.currentTizhiStep = 5;

						Intent intent5 = new Intent(this, ActivityCeshiTizhiStep.class);
						intent5.putExtra("TYPE", type);
						startActivity(intent5);
					}
					break;
				case 5:

					// 没有下一步，直接走向end
					Intent intent6 = new Intent(this, ActivityCeshiTizhiLast.class);
					startActivity(intent6);

					break;
				}
			}
			break;
		case R.id.btnBack:

			// With type 1, step 4 may follow either step 2 or step 3, so step2_normal picks the
			// step to return to. The revealed instance's onResume then sets the step again from
			// its own myStep.
			if (myglobal.currentTizhiStep == 4 && type == 1) {

				if (myglobal.step2_normal)
					myglobal.currentTizhiStep = 3;
				else
					myglobal.currentTizhiStep = 2;
			} else
				myglobal.currentTizhiStep--;

			finish();
			break;
		case R.id.btnOption:
			// go to home!
			myglobal.saveHistory("main_tab_index", "1000");

			// MyBroadcastReceiver in every registered instance, this one included, finishes its
			// activity, so the whole chain of step screens closes.
			Intent intent = new Intent("com.yisheng.goto.home.page.finish");
			mContext.sendBroadcast(intent);

			finish();
			break;

		}
	}

	/**
	 * Joins the texts of the checked rows with ":" and drops the trailing colon. For example, at
	 * step 5 with rows 1 and 2 checked, it builds "胸闷腹胀，心烦易怒:嗜睡，没精神:", which is trimmed by one
	 * character. Any exception, such as substring(0, -1) when nothing was appended, is caught and
	 * ignored.
	 */
	private void setSymptoms() {
		try {
			switch (myglobal.currentTizhiStep) {
			case 2:
				fieldCount = 2;
				for (int i = 0; i < fieldCount; i++) {
					if (pressed[i])
						myglobal.symptom2 += strArr_PA_LENG_2[i] + ":";

				}
				myglobal.symptom2 = myglobal.symptom2.substring(0, myglobal.symptom2.length() - 1);
				break;
			case 3:

				switch (type) {
				case 1:
					fieldCount = 4;
					for (int i = 0; i < fieldCount; i++) {
						if (pressed[i])
							myglobal.symptom3 += strArr_PA_LENG_3[i] + ":";

					}
					myglobal.symptom3 = myglobal.symptom3.substring(0, myglobal.symptom3.length() - 1);
					break;
				case 2:
					fieldCount = 5;
					for (int i = 0; i < fieldCount; i++) {
						if (pressed[i])
							myglobal.symptom3 += strArr_PA_RE_3[i] + ":";

					}
					myglobal.symptom3 = myglobal.symptom3.substring(0, myglobal.symptom3.length() - 1);
					break;
				case 3:
					fieldCount = 5;
					for (int i = 0; i < fieldCount; i++) {
						if (pressed[i])
							myglobal.symptom3 += strArr_WEI_PA_LENG_3[i] + ":";

					}
					myglobal.symptom3 = myglobal.symptom3.substring(0, myglobal.symptom3.length() - 1);
					break;
				case 4:
					fieldCount = 3;
					for (int i = 0; i < fieldCount; i++) {
						if (pressed[i])
							myglobal.symptom3 += strArr_WEI_PA_RE_3[i] + ":";

					}
					myglobal.symptom3 = myglobal.symptom3.substring(0, myglobal.symptom3.length() - 1);
					break;
				}
				break;
			case 4:
				fieldCount = 2;
				for (int i = 0; i < fieldCount; i++) {
					if (pressed[i])
						myglobal.symptom4 += strArr_STEP_4[i] + ":";

				}
				myglobal.symptom4 = myglobal.symptom4.substring(0, myglobal.symptom4.length() - 1);
				break;
			case 5:
				fieldCount = 3;
				for (int i = 0; i < fieldCount; i++) {
					if (pressed[i])
						myglobal.symptom5 += strArr_STEP_5[i] + ":";

				}
				myglobal.symptom5 = myglobal.symptom5.substring(0, myglobal.symptom5.length() - 1);
				break;

			}
		} catch (Exception e) {
		}
	}

}
