/*
 * Shows one doctor's profile, services and latest evaluation, and lets the user bookmark the
 * doctor. onCreate reads doctorIdx from the intent, hides the content, builds the header and
 * popup, then posts request 50. The shared handler routes each reply by its "type": 50 copies the
 * doctor, service list and evaluation out of myglobal and calls initView to fill and reveal the
 * layout; 10 confirms or rolls back the favorite toggle that onClick already applied. A receiver
 * registered in onCreate and unregistered in onDestroy closes the screen when the go-home
 * broadcast arrives.
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.item.ItemDoctorEvaluateInfo;
import com.star.item.ItemDoctorSimpleInfo;
import com.star.item.ItemServiceInfo;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.Util;

import java.util.ArrayList;

import org.selrivo.widget.MyPopUpWidget;

/**
 * 
 * 医生诊室
 * 
 */
public class ActivityDoctorIntro extends MyBaseActivity implements
		View.OnClickListener {

	/**
	 * Popup layout, created in initMyHeader; displayFavoriteStatus and showPopupWindow dereference
	 * it, so initMyHeader must run before either.
	 */
	View popupView;
	MyPopUpWidget mPopupWindow;
	MyBroadcastReceiver cloaseReceiver;

	String doctorIdx = "";
	/**
	 * Favorite flag as "1" or "0"; onClick flips it before the request is sent, and the handler
	 * flips it back if the request does not succeed.
	 */
	String isFavorite = "0";

	private long doctorState = 0;// 0：在线，1：离线，2：忙碌
	private ItemDoctorSimpleInfo doctorInfo = null;
	private ArrayList<ItemServiceInfo> arrayService = null;
	private ItemDoctorEvaluateInfo evaluationInfo = null;

	/**
	 * Receives every MyHttpConnection reply for this screen; the request code passed to post comes
	 * back as "type" in the message data.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			// Closes the wait dialog shown by callAPI after a 200 ms delay rather than at once.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (waitDlg != null) {
						waitDlg.dismiss();
					}
				}
			}, 200);

			setThread_flag(false);
			switch (type) {
			// Favorite toggle reply: state 1001 or a status other than "1" undoes the optimistic
			// flip made in onClick, so the icon and flag return to the value before the tap.
			case 10:
				if (state == 1001) {
					isFavorite = isFavorite.equals("1") ? "0" : "1";
				} else if (state == 1000) {
					if (!myglobal.status_API.equals("1")) {
						isFavorite = isFavorite.equals("1") ? "0" : "1";
					}
					if (myglobal.status_API.equals("1")) {
						// isFavorite already holds the new value here, so "1" means the doctor was
						// just added and "0" means just removed.
						if (isFavorite.equals("1")) {
							Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(mContext, "取消收藏成功",
									Toast.LENGTH_SHORT).show();
						}
						displayFavoriteStatus(isFavorite);
					} else if (myglobal.status_API.equals("-7")) {
						autoLogOut();
						finish();
					}
				}
				break;
			// Doctor detail reply from callAPI; nothing happens on state 1001, so the layout stays
			// hidden.
			case 50:
				if (state == 1001) {
				} else if (state == 1000) {
					if (myglobal.status_API.equals("1")) {

						// Old holder contents are released first, so a repeated reply does not
						// append services twice.
						doctorInfo.recycle();
						arrayService.clear();
						evaluationInfo.recycle();

						doctorInfo = ItemDoctorSimpleInfo
								.copyData(myglobal.doctorInfo);
						arrayService.addAll(myglobal.arrayService1);
						evaluationInfo = ItemDoctorEvaluateInfo
								.copyData(myglobal.evaluationInfo);
						// When the evaluation has neither a phone nor content, its row is hidden;
						// onClick applies the same test to ignore taps on it.
						if (evaluationInfo.getEvalUserPhone().trim().equals("")
								&& evaluationInfo.getEvalContent().trim()
										.equals("")) {
							findViewById(R.id.lytEval).setVisibility(View.GONE);
						}
						
						myglobal.doctorInfo.recycle();
						myglobal.arrayService.clear();
						myglobal.evaluationInfo.recycle();

						isFavorite = myglobal.isFavor;
						displayFavoriteStatus(isFavorite);
						
						// Runs only after the local copies are filled, since initView reads
						// doctorInfo, arrayService and evaluationInfo.
						initView();

					} else if (myglobal.status_API.equals("-7")) {
						autoLogOut();
						finish();
					} else if (myglobal.status_API.equals("0")) {
						Toast.makeText(mContext, "输入错误！", Toast.LENGTH_SHORT)
								.show();
					} else if (myglobal.status_API.equals("-1")) {
						Toast.makeText(mContext, "该医生不在！", Toast.LENGTH_SHORT)
								.show();
					}
					// Status flags are reset after every state-1000 detail reply, whatever its
					// status value.
					myglobal.initStatusFlags();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_doctor_intro);

		// A missing extra becomes "", so the request parameter and the share link never receive
		// null.
		doctorIdx = getIntent().getStringExtra("doctorIdx") == null ? "" : getIntent()
				.getStringExtra("doctorIdx");

		// Kept hidden until initView reveals it, so the empty layout is not shown while the
		// request runs.
		findViewById(R.id.lytTotal).setVisibility(View.GONE);

		doctorInfo = new ItemDoctorSimpleInfo();
		arrayService = new ArrayList<ItemServiceInfo>();
		evaluationInfo = new ItemDoctorEvaluateInfo();

		// Order matters: the header creates popupView before any reply can reach
		// displayFavoriteStatus, and callAPI uses handler and waitDlg from the base class.
		initMyHeader();
		initEventhandler();
		callAPI();
		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.goto.home.page.finish");
		cloaseReceiver = new MyBroadcastReceiver();
		// Lets a go-home broadcast close this screen even when it is not in front.
		registerReceiver(cloaseReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(cloaseReceiver);
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void displayFavoriteStatus(String showFlag) {
		// Only "1" gets the pressed icon; any other value shows the normal one.
		if (showFlag.equals("1")) {
			popupView.findViewById(R.id.ivFavorite).setBackgroundResource(
					R.drawable.favorite_icon_pressed);
		} else {
			popupView.findViewById(R.id.ivFavorite).setBackgroundResource(
					R.drawable.favorite_icon_normal);
		}
	}

	private void initMyHeader() {
		((TextView) findViewById(R.id.tvTitle)).setText("医生诊室");

		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		findViewById(R.id.ivOption).setBackgroundResource(
				R.drawable.icon_popupmenu);

		// Inflated once; the same view backs every popup display.
		popupView = getLayoutInflater().inflate(R.layout.lyt_popup1, null);
		mPopupWindow = new MyPopUpWidget(this, popupView);
	}

	private void initEventhandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.lytEval).setOnClickListener(this);
		findViewById(R.id.btnOption).setOnClickListener(this);
	}

	private void callAPI() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("doctorIdx", doctorIdx);
		params.put("userIdx", myglobal.user.getUserIdx());
		String getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		// Request code 50 returns as "type" 50 in the handler.
		con.post(ActivityDoctorIntro.this, 50, params, handler);
		if (waitDlg != null) {
			waitDlg.show();
		}
	}

	/**
	 * Fills all views from the local copies and finally makes lytTotal visible; it is called from
	 * the handler only.
	 */
	private void initView() {
		String url = doctorInfo.getDoctorPhoto();
		imageLoader.displayImage(url, (ImageView) findViewById(R.id.ivPhoto),
				((ActivityDoctorIntro) mContext).optionsPortrait);
		
		((TextView) findViewById(R.id.tvDoctorCompany)).setText(doctorInfo
				.getDoctorCompany());
		// The company text is set but its view is then hidden.
		findViewById(R.id.tvDoctorCompany).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvDoctorIntro)).setText(doctorInfo
				.getDoctorSpec());
		((TextView) findViewById(R.id.tvDoctorKind)).setText(doctorInfo
				.getDoctorKind());
		((TextView) findViewById(R.id.tvDoctorName)).setText(doctorInfo
				.getDoctorName());
		((TextView) findViewById(R.id.tvDoctorType)).setText(doctorInfo
				.getDoctorType());
		// 获取医生状态
		doctorState = doctorInfo.getDoctorState();// 0：在线，1：离线，2：忙碌
		findViewById(R.id.tvDoctorState).setVisibility(View.VISIBLE);
		if (doctorState == 0) {
			((TextView) findViewById(R.id.tvDoctorState)).setText("[在线]");
		} else if (doctorState == 1) {
			((TextView) findViewById(R.id.tvDoctorState)).setTextColor(getResources().getColor(R.color.gray1));
			((TextView) findViewById(R.id.tvDoctorState)).setText("[离线]");
		} else if (doctorState == 2) {
			((TextView) findViewById(R.id.tvDoctorState)).setText("[忙碌]");
		}

		// A grade of exactly 0 hides the whole rating area instead of drawing zero stars.
		if (doctorInfo.getDoctorGrade() == 0f) {
			findViewById(R.id.lytMarkArea).setVisibility(View.GONE);
		} else {
			findViewById(R.id.lytMarkArea).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvMark)).setText("0分");
			double mark = doctorInfo.getDoctorGrade();
			// Rounds half up to whole stars, then clamps to 0..5; a grade of 3.6 becomes 4, so the
			// first four child images of lyt_Mark get the filled star while tvMark shows "3.6分".
			mark = (int) (mark + 0.5);
			if (mark < 0)
				mark = 0;
			if (mark > 5)
				mark = 5;
			if (mark > 0) {
				for (int j = 0; j < mark; j++) {
					((ImageView) ((LinearLayout) findViewById(R.id.lyt_Mark))
							.getChildAt(j))
							.setImageResource(R.drawable.star_yes);

				}
				((TextView) findViewById(R.id.tvMark))
						.setText(doctorInfo.getDoctorGrade() + "分");
			}
		}

		findViewById(R.id.ivArrow).setVisibility(View.GONE);

		// One row is inflated per service; the tag "service_i" lets onClick map a tapped row back
		// to its list index.
		LinearLayout tmp = (LinearLayout) findViewById(R.id.lyt_doctor_services);
		for (int i = 0; i < arrayService.size(); i++) {
			View view = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_doctor_service, null);

			((TextView) view.findViewById(R.id.tvTitle)).setText(arrayService
					.get(i).getServTitle());
			((TextView) view.findViewById(R.id.tvBuyMans))
					.setText(arrayService.get(i).getServContent());
			((TextView) view.findViewById(R.id.tvMoney)).setText(arrayService
					.get(i).getServCost()
					+ (arrayService.get(i).getServUnit() == 0 ? "元/周" : "元/次"));

			// 按服务类型设置图标
			switch ((int) arrayService.get(i).getServKindIdx()) {
			// Kind 1 gets its own icon, kinds 2 to 4 share the second icon, and any other kind
			// keeps the layout's default image.
			case 1:
				((ImageView) view.findViewById(R.id.ivMark))
						.setImageResource(R.drawable.icon_service1);
				break;
			case 2:
				((ImageView) view.findViewById(R.id.ivMark))
						.setImageResource(R.drawable.icon_service2);
				break;
			case 3:
				((ImageView) view.findViewById(R.id.ivMark))
						.setImageResource(R.drawable.icon_service2);
				break;
			case 4:
				((ImageView) view.findViewById(R.id.ivMark))
						.setImageResource(R.drawable.icon_service2);
				break;
			}

			view.setTag("service_" + i);
			view.setOnClickListener(this);
			tmp.addView(view);
		}

		String phone = "";
		if (!evaluationInfo.getEvalUserPhone().trim().equals("")) {
			phone = evaluationInfo.getEvalUserPhone();
			// Masking keeps the first three and last two characters, so an 11-character number
			// shows characters 1–3, six asterisks, then characters 10–11.
			String tmp1 = phone.substring(0, 3);
			String tmp2 = phone.substring(phone.length() - 2);
			phone = tmp1 + "******" + tmp2;
		}
		if (!phone.equals("")) {
			((TextView) findViewById(R.id.tvUserPhone)).setText(phone
					+ "  评价");
		} else {
			((TextView) findViewById(R.id.tvUserPhone)).setText("");
		}
		((TextView) findViewById(R.id.tvEvaluate))
				.setText(evaluationInfo.getEvalContent());

		// A zero mark hides only the bottom stars; lytTotal is shown on both branches.
		if (evaluationInfo.getEvalMark() == 0f) {
			findViewById(R.id.lytMarkAreaBottom).setVisibility(View.GONE);
			findViewById(R.id.lytTotal).setVisibility(View.VISIBLE);
		} else {
			double mark = evaluationInfo.getEvalMark();
			mark = (int) (mark + 0.5);
			if (mark < 0)
				mark = 0;
			if (mark > 5)
				mark = 5;
			if (mark > 0) {
				for (int j = 0; j < mark; j++) {
					((ImageView) ((LinearLayout) findViewById(R.id.lyt_MarkBottom))
							.getChildAt(j))
							.setImageResource(R.drawable.star_mark);
				}
			}
			((TextView) findViewById(R.id.tvMarkBottom))
					.setText(evaluationInfo.getEvalMark() + "分");

			findViewById(R.id.lytTotal).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The switch handles the fixed ids, then the tag check below runs for every click whatever
		// case matched.
		switch (v.getId()) {
		case R.id.lytEval:
			if (evaluationInfo.getEvalUserPhone().trim().equals("")
					&& evaluationInfo.getEvalContent().trim().equals("")) {
				return;
			} else {
				Intent it = new Intent(ActivityDoctorIntro.this,
						ActivityDoctorEvaluation.class);
				it.putExtra("doctorIdx", doctorIdx);
				startActivity(it);
			}
			break;

		case R.id.btnBack:
			finish();
			break;

		case R.id.btnOption:
			showPopupWindow(v);
			break;

		case R.id.lytFenxiang:
			share();
			mPopupWindow.dismiss();
			break;
		case R.id.lytShoucang:
			// Bookmarking needs a logged-in user whose phone has 11 characters; otherwise the
			// login or phone-binding screen opens and isFavorite stays unchanged.
			if (myglobal.user.getUserIdx().equals("")
					|| myglobal.user == null) {
				Intent it = new Intent(this, ActivityDenglu.class);
				startActivity(it);
			} else {
				if(myglobal.user.getUserPhone().length()!=11){
					Intent it = new Intent(this, ActivityBindingPhone.class);
					startActivity(it);
				}else{
					MyHttpConnection con = new MyHttpConnection();
					RequestParams params = new RequestParams();
					params.put("idx", doctorIdx);
					params.put("userIdx", myglobal.user.getUserIdx());
					String getuiCID = myglobal.readHistory("getuiCID");
					params.put("installId", getuiCID);
					params.put("kind", "10");
					// The flag sent is the state before the tap: "0" asks to add the favorite, "1"
					// asks to remove it.
					if (isFavorite.equals("0")) {
						isFavorite = "1";
						params.put("flag", "0");
					} else {
						isFavorite = "0";
						params.put("flag", "1");
					}
					con.post(mContext, 10, params, handler);
					mPopupWindow.dismiss();
				}
			}
			break;
		default:
			break;
		}

		// 医生服务
		if (v.getTag() != null) {
			String tag = v.getTag().toString();
			if (tag.startsWith("service_")) {
				// The index follows the 8-character "service_" prefix, so "service_3" selects
				// arrayService entry 3.
				int index = Integer.parseInt(tag.substring(8));
				// 判断是否在线接诊
				if (doctorState == 1) {//1：离线，
					Toast.makeText(ActivityDoctorIntro.this, "离线状态，不能购买",
							Toast.LENGTH_SHORT).show();
				} else if(doctorState == 2){//2：忙碌
					Toast.makeText(ActivityDoctorIntro.this, "忙碌状态，不能购买",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent(ActivityDoctorIntro.this, ActivityServiceIntro.class);
					// Every extra is passed as a String, including the numeric ids.
					it.putExtra("doctorState", String.valueOf(doctorState));
					it.putExtra("doctorIdx", String.valueOf(doctorInfo.getDoctorIdx()));
					it.putExtra("servIdx", String.valueOf(arrayService.get(index).getServIdx()));
					it.putExtra("servKindIdx", String.valueOf(arrayService.get(index).getServKindIdx()));
					startActivity(it);
				}
			}
		}
	}

	private void share() {
		Intent it = new Intent(ActivityDoctorIntro.this,
				ActionSlideUpActivity.class);
		it.putExtra("title", doctorInfo.getDoctorName());
		it.putExtra("content", getResources().getString(R.string.app_name) + "的分享");
		it.putExtra("url", "http://www.clinic-app.example:8008/app/clientAPI/getDoctorDetail?idx=" + doctorIdx);
		long doctorID = doctorInfo.getDoctorIdx();
		// Photos are grouped by thousands of doctor id: id 12345 gives group12 and the path
		// group12/doctor12345/photo.png.
		long doctorGroupID = (int) doctorID / 1000;
		String url = ALIYUN_MYPHOTO_PREFIX + "group" + doctorGroupID + "/doctor"
				+ doctorID + "/photo.png";
		url = url + "@80h";
		// timeDoctorString from myglobal is appended after the size suffix.
		url = url + myglobal.timeDoctorString;
		it.putExtra("img_url", url);
		startActivity(it);
	}

	protected void showPopupWindow(View anchor) {
		// The x offset centers a 100 dp wide popup under the anchor: a 300 px anchor at density 2
		// gives (300 − 200) / 2 = 50 px.
		mPopupWindow.showAsDropDown(anchor, (anchor.getWidth()
				- Util.convertDipToPixels(ActivityDoctorIntro.this, 100.0F)) / 2,
				0, true);
		// The share row is hidden and only the favorite row gets this activity as its listener,
		// each time the popup is shown.
		popupView.findViewById(R.id.lytFenxiang).setVisibility(View.GONE);
		popupView.findViewById(R.id.lytShoucang).setOnClickListener(this);
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent or action is ignored, so equals below is never called on null.
			if (intent == null || intent.getAction() == null) {
				return;
			}

			if (intent.getAction().equals("com.yisheng.goto.home.page.finish")) {
				finish();
			}
		}
	}

}
