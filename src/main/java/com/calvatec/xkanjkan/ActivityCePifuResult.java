/*
 * Shows the result of a skin test. On start, the question stored in MyGlobal.QUESTION and an
 * optional "Images" extra are posted to the server as request 25. The reply comes back through
 * myHandler, which saves the returned results into itemTestResults, updates the stored skin
 * symptoms and calls initData. initData fills up to three result rows, and onClick expands or
 * collapses their description text. When $change is set, each method passes its call to $change
 * instead of running its own body.
 */
package com.calvatec.xkanjkan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tools.fd.runtime.IncrementalChange;
import com.loopj.android.http.RequestParams;
import com.star.item.ItemSymptom;
import com.star.item.ItemTestResult;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.MyUtil;
import com.selrivo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityCePifuResult extends MyBaseActivity implements View.OnClickListener {
	public static transient volatile IncrementalChange $change;
	public static final long serialVersionUID = 0L;
	/**
	 * Holds the "Images" intent extra read in onCreate; callApi sends it only when it differs from
	 * the empty string.
	 */
	private String Images = "";
	/**
	 * Display bars for the three scores; initTitle disables them, and initData sets each one's
	 * secondary progress to its percentage.
	 */
	private ProgressBar seekBar1,seekBar2,seekBar3;
	private TextView one,two,thr;
	/**
	 * Results from every code-0 reply for request 25, appended in order; initData and onClick read
	 * indexes 0 to 2 as rows one to three.
	 */
	ArrayList<ItemTestResult> itemTestResults = new ArrayList<ItemTestResult>();
	/**
	 * Whether each row's description is expanded; each flag flips on every tap of its arrow.
	 */
	private boolean oneFlag = false,twoFlag = false,thrFlag = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		IncrementalChange change = $change;
		if (change != null) {
			change._access$dispatch("onCreate.(Landroid/os/Bundle;)V", this, savedInstanceState);
		} else {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_test_pifu_result);
			initTitle();
			// Must be read before callApi runs, because callApi builds its request from this
			// field.
			Images = getIntent().getStringExtra("Images");
			// With an empty question there is nothing to send, so the screen shows a toast, stores
			// main_tab_index as "1000", broadcasts the home-page finish action and closes. This is
			// the same exit the ivOption button uses.
			if ("".equals(MyGlobal.QUESTION)) {
				Toas("选项出错 请重试",Toast.LENGTH_LONG);
				myglobal.saveHistory("main_tab_index", "1000");
				Intent intent1 = new Intent("com.yisheng.goto.home.page.finish");
				mContext.sendBroadcast(intent1);
				finish();
			} else {
				callApi();
			}
		}
	}

	private void callApi(){

		IncrementalChange change = $change;
		if (change != null) {
			change._access$dispatch("callApi.()V", this);
		} else {

			// The result area stays hidden until a reply to request 25 arrives; the handler then
			// makes it visible.
			findViewById(R.id.testLayout).setVisibility(View.GONE);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams par = new RequestParams();
			// Only the empty string is left out here; any other value, including one read as
			// absent, goes into the request.
			if(!"".equals(Images)){
				par.put("Images", Images);
			}
			String questions = MyGlobal.QUESTION.trim();
			par.put("question",questions);
			par.put(MyGlobal.SESSIONID,myglobal.user.getSessionId());
			par.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
			// The number 25 identifies this request; the handler matches the reply by msg.arg2 ==
			// 25.
			con.post(this, 25, par, myHandler);
			if(waitDlgWait != null){
				waitDlgWait.show();
			}
		}
	}


	private void initTitle(){

		IncrementalChange change = $change;
		if (change != null) {
			change._access$dispatch("initTitle.()V", this);
		} else {

			findViewById(R.id.btnBack).setOnClickListener(this);
			findViewById(R.id.ivOption).setOnClickListener(this);
			one = (TextView) findViewById(R.id.content1);
			two = (TextView) findViewById(R.id.content2);
			thr = (TextView) findViewById(R.id.content3);

			findViewById(R.id.two_img).setOnClickListener(this);
			findViewById(R.id.one_img).setOnClickListener(this);
			findViewById(R.id.thr_img).setOnClickListener(this);
			findViewById(R.id.talkDocotor).setOnClickListener(this);
			seekBar1 = (ProgressBar) findViewById(R.id.seekBar1);
			seekBar2 = (ProgressBar) findViewById(R.id.seekBar2);
			seekBar3 = (ProgressBar) findViewById(R.id.seekBar3);
			// Disabled, so the bars only display values set from code.
			seekBar1.setEnabled(false);
			seekBar2.setEnabled(false);
			seekBar3.setEnabled(false);
		}
	}
	@Override
	public void onClick(View v) {

		IncrementalChange change = $change;
		if (change != null) {
			change._access$dispatch("onClick.(Landroid/view/View;)V", this, v);
		} else {

			// The base class handles the click first, then the switch below handles the ids wired
			// in initTitle.
			super.onClick(v);
			Intent intent;
			switch (v.getId()) {
				case R.id.btnBack:
					finish();
					break;
				case R.id.ivOption:
					myglobal.saveHistory("main_tab_index", "1000");
					Intent intent1 = new Intent("com.yisheng.goto.home.page.finish");
					mContext.sendBroadcast(intent1);
					finish();
					break;
				case R.id.one_img:
					// Collapsing sets the row back to 3 lines. Expanding sets as many lines as
					// Util.maxLine computes for the full description, and swaps the arrow drawable
					// to match.
					if(oneFlag){
						oneFlag = false;
						findViewById(R.id.one_img).setBackgroundResource(R.drawable.service_intro_down);
						one.setMaxLines(3);
					}else{
						oneFlag = true;
						findViewById(R.id.one_img).setBackgroundResource(R.drawable.service_intro_up);
						// Reads index 0 of itemTestResults, so this expects the results list to
						// have been filled by the handler.
						one.setMaxLines(Util.maxLine(this,itemTestResults.get(0).getResultDesc()));
					}

					break;
				case R.id.two_img:
					if(twoFlag){
						twoFlag = false;
						findViewById(R.id.two_img).setBackgroundResource(R.drawable.service_intro_down);
						two.setMaxLines(3);
					}else{
						twoFlag = true;
						findViewById(R.id.two_img).setBackgroundResource(R.drawable.service_intro_up);
						two.setMaxLines(Util.maxLine(this,itemTestResults.get(1).getResultDesc()));
					}
					break;
				case R.id.thr_img:
					if(thrFlag){
						thrFlag = false;
						findViewById(R.id.thr_img).setBackgroundResource(R.drawable.service_intro_down);
						thr.setMaxLines(3);
					}else{
						thrFlag = true;
						findViewById(R.id.thr_img).setBackgroundResource(R.drawable.service_intro_up);
						thr.setMaxLines(Util.maxLine(this,itemTestResults.get(2).getResultDesc()));
					}
					break;

				case R.id.talkDocotor:
					intent = new Intent(this,ActivityAllDoctor.class);
					startActivity(intent);
					break;
			}
		}
	}

	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply map must carry an Integer under "code". If the key is missing or holds
			// another type, the unboxing cast throws, and the screen shows a server-error toast
			// and closes.
			Map<String, Object> map = (HashMap<String, Object>)msg.obj;
			int action = msg.arg2;
			int code = 0;
			try {
				code = (Integer) map.get("code");
			} catch (Exception e) {
				Toa("服务器异常",2);
				finish();
				return;
			}
			switch (action) {
				case 25:
					findViewById(R.id.testLayout).setVisibility(View.VISIBLE);
					try{
						// Code 0 with data fills the rows. Code 0 with an empty list, or any code
						// other than 0 and -1, shows a no-result toast and hides the area again.
						// Code -1 leaves the area visible with nothing filled.
						if(code==0){
							List<ItemTestResult> data = (List<ItemTestResult>) map.get("data");
							// Appends rather than replaces, so any earlier results stay at the
							// front of the list.
							itemTestResults.addAll(data);
							if(data.size() > 0){
								ArrayList<ItemSymptom> itemSymptoms = new ArrayList<>();
								// The lock here is the Handler object itself, not the activity.
								// The loop copies every stored result, not just this reply, into a
								// symptom entry before Util.updateSkin receives the whole list.
								synchronized (this) {
									for(int i =0 ;i< itemTestResults.size() ;i++){ //更新皮肤症状表
										ItemSymptom symptom = new ItemSymptom();
										symptom.symptomCode = itemTestResults.get(i).getSkinCode();
										symptom.symptom = itemTestResults.get(i).getSkinResult();
										itemSymptoms.add(symptom);
									}
									Util.updateSkin(ActivityCePifuResult.this,itemSymptoms);
								}
								initData();
							}else{
								Toas("无测试结果 请联系客服",Toast.LENGTH_LONG);
								findViewById(R.id.testLayout).setVisibility(View.GONE);
							}
						}else if(code==-1){

						}else{
							Toas("无测试结果 请联系客服",Toast.LENGTH_LONG);
							findViewById(R.id.testLayout).setVisibility(View.GONE);
						}
					}catch(Exception e){
						// Any failure while parsing or filling the rows is only logged; the result
						// area stays visible.
						Log.e("ws","皮肤测试解析异常"+e.getMessage());
					}
					break;
			}
		}
	} ;

	final void initData(){

		IncrementalChange change = $change;
		if (change != null) {
			change._access$dispatch("initData.()V", this);
		} else {

			try{
				// Scores are fractions scaled to percentages; for example, 0.73 becomes 73.0. All
				// three are read before any row is shown. If fewer than three results exist,
				// get(1) or get(2) throws, the catch below logs it, and no row appears.
				double mColor1 = itemTestResults.get(0).getScore()*100;
				double mColor2 = itemTestResults.get(1).getScore()*100;
				double mColor3 = itemTestResults.get(2).getScore()*100;
				// A row is shown only when its percentage is strictly above 50; for example, a
				// score of 0.5 gives 50.0 and the row stays hidden.
				if(mColor1>50){
					setVisibilityById(R.id.contentLayout1, true);
					String percentage = MyUtil.getStrings(mColor1);
					setTextKs(R.id.symptom1, itemTestResults.get(0).getSkinResult());
					setTextKs(R.id.content1, itemTestResults.get(0).getResultDesc());
					setTextKs(R.id.percentage1, percentage);
					// The cast truncates, so 73.9 sets a progress of 73.
					seekBar1.setSecondaryProgress((int) mColor1);
					if(!"".equals(itemTestResults.get(0).getResultDesc())){
						findViewById(R.id.content1).setVisibility(View.VISIBLE);
						findViewById(R.id.one_img).setVisibility(View.VISIBLE);
					}
					findViewById(R.id.view1Line).setVisibility(View.VISIBLE);
					findViewById(R.id.content1).setVisibility(View.VISIBLE);
					// Util.setTextLine receives both the one-line and the full line counts, plus
					// the arrow image for this row.
					Util.setTextLine(((TextView) findViewById(R.id.content1)),Util.oneLine(this),Util.maxLine(this,itemTestResults.get(0).getResultDesc()),itemTestResults.get(0).getResultDesc(),(ImageView) findViewById(R.id.one_img));
					// With an empty description, the expand arrow is hidden, even though the
					// content view was made visible above.
					if("".equals(itemTestResults.get(0).getResultDesc())){
						findViewById(R.id.one_img).setVisibility(View.GONE);
					}
				}
				// Row two follows the same steps as row one, using index 1 and the row-two views.
				if(mColor2>50){
					setVisibilityById(R.id.contentLayout2, true);
					String percentage = MyUtil.getStrings(mColor2);
					setTextKs(R.id.symptom2, itemTestResults.get(1).getSkinResult());
					setTextKs(R.id.content2, itemTestResults.get(1).getResultDesc());
					setTextKs(R.id.percentage2, percentage);
					if(!"".equals(itemTestResults.get(1).getResultDesc())){
						findViewById(R.id.content2).setVisibility(View.VISIBLE);
						findViewById(R.id.two_img).setVisibility(View.VISIBLE);
					}
					findViewById(R.id.view2Line).setVisibility(View.VISIBLE);
					seekBar2.setSecondaryProgress((int) mColor2);
					findViewById(R.id.content2).setVisibility(View.VISIBLE);
					Util.setTextLine(((TextView) findViewById(R.id.content2)),Util.oneLine(this),Util.maxLine(this,itemTestResults.get(1).getResultDesc()),itemTestResults.get(1).getResultDesc(),(ImageView) findViewById(R.id.two_img));
					if("".equals(itemTestResults.get(1).getResultDesc())){
						findViewById(R.id.two_img).setVisibility(View.GONE);
					}
				}
				// Row three follows the same steps, using index 2 and the row-three views.
				if(mColor3>50){
					setVisibilityById(R.id.contentLayout3, true);
					String percentage = MyUtil.getStrings(mColor3);
					setTextKs(R.id.symptom3, itemTestResults.get(2).getSkinResult());
					setTextKs(R.id.content3, itemTestResults.get(2).getResultDesc());
					setTextKs(R.id.percentage3, percentage);
					if(!"".equals(itemTestResults.get(2).getResultDesc())){
						findViewById(R.id.content3).setVisibility(View.VISIBLE);
						findViewById(R.id.thr_img).setVisibility(View.VISIBLE);
					}
					findViewById(R.id.view3Line).setVisibility(View.VISIBLE);
					seekBar3.setSecondaryProgress((int) mColor3);
					findViewById(R.id.content3).setVisibility(View.VISIBLE);
					Util.setTextLine(((TextView) findViewById(R.id.content3)),Util.oneLine(this),Util.maxLine(this,itemTestResults.get(2).getResultDesc()),itemTestResults.get(2).getResultDesc(),(ImageView) findViewById(R.id.thr_img));
					if("".equals(itemTestResults.get(2).getResultDesc())){
						findViewById(R.id.thr_img).setVisibility(View.GONE);
					}
				}
				// The no-result toast shows only when all three percentages are at or below 50.
				if(mColor1 <= 50 && mColor2 <= 50 && mColor3 <= 50){
					Toa("无测试结果 请联系客服",Toast.LENGTH_LONG);
				}
			}catch (Exception e){
				Log.e("NullPointerException","error");
			}
		}
	}
}
