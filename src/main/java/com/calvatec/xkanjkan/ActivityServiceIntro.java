/*
 * Shows one doctor's profile page and lets the user favorite, share, buy a consultation or chat.
 * onCreate requests the doctor details (type 15). When that reply arrives, mHandler fills the
 * views and then requests the first page of comments (type 17). onResume asks for the favorite
 * state (type 76) and, through refreshBuy, for the purchase state (type 16), whose reply goes to
 * mHandlerBuy. Each reply is routed by its "type" int and is acted on only when state is 1000 and
 * content names the expected call; data is copied out of shared myglobal fields, which are then
 * cleared or recycled.
 */
package com.calvatec.xkanjkan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.star.adapter.ItemJudgeAdapter;
import com.star.item.ItemDoctorEvaluateInfo;
import com.star.item.ItemServiceForDoctor;
import com.star.item.ItemServiceIntro;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.util.Util;
import com.selrivo.view.LinearLineWrapLayout;
import com.selrivo.view.MyPopView;

import java.util.ArrayList;
import java.util.List;

public class ActivityServiceIntro extends MyBaseActivity implements View.OnClickListener {
	/**
	 * Taken from the "doctorIdx" intent extra and sent with every request. A missing extra makes
	 * it null, replacing the "" default.
	 */
	private String doctorIdx = "";
	private ItemServiceIntro itemServiceIntro = new ItemServiceIntro(); // 医生和服务
	private ArrayList<ItemDoctorEvaluateInfo> arrayItemEval = new ArrayList<>();
	private ItemServiceForDoctor itemServiceForDoctor = new ItemServiceForDoctor();
	/**
	 * Static, so it is shared by every instance of this activity. onClick flips it before the
	 * server answers, and the type 74/75 replies set it back when the call did not succeed.
	 */
	private static boolean doctorIsFav = false;
	/**
	 * True while the header has the opaque service_title background, so a drag sets that
	 * background only once until the scroll drops below 10.
	 */
	private boolean flag = false;
	private TextView payBtn; // 问诊
	private TextView freeBtn; // 免费
	private ImageView introImg = null;
	private TextView introTv = null;
	/**
	 * Whether the description text is expanded; paiBanFlag plays the same part for the schedule
	 * text.
	 */
	private boolean introFlag = false;
	private ImageView paiBanImg = null;
	/**
	 * True when refreshBuy has sent the purchase request. initDoctorAndService then leaves
	 * payBtn's text for initPayLayout, so a detail reply that arrives after the purchase reply
	 * cannot overwrite the bought label with the price.
	 */
	private boolean isVis;
	private boolean paiBanFlag = false;
	private TextView paiBanTv = null;
	/**
	 * Set by the network layer from each comments reply's count; this class only reads it, for
	 * the comment header count.
	 */
	public static String DoctorCommentsCount = "";
	/**
	 * Reused list that holds the good-at tags; it is cleared and refilled on each detail reply and
	 * then handed to itemServiceIntro.
	 */
	private List<String> info = new ArrayList<String>();
	private ItemDoctorEvaluateInfo symptom = null;
	LinearLineWrapLayout lineWrapLayout; // 擅长标签
	private ListView evaListVIew;
	private ItemJudgeAdapter adapter = null;
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	MyBroadcastReceiver myBroadcastReceiver;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if content is
		// already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_service);
		doctorIdx = getIntent().getStringExtra("doctorIdx");
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.goto.home.page.finish");
		myIntentFilter.addAction("com.yisheng.tizhi.chatting.intro.over");
		myBroadcastReceiver = new MyBroadcastReceiver();
		registerReceiver(myBroadcastReceiver, myIntentFilter);
		// initMyHeader assigns payBtn and freeBtn, which initEventhandler dereferences, so this
		// order must stay or a NullPointerException follows.
		initMyHeader();
		initEventhandler();
		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(myBroadcastReceiver);
		// The wait dialog is dismissed only after a 400 ms delay following the detail reply, so it
		// can still be showing if the activity is destroyed first.
		if (waitDlg != null) {
			waitDlg.dismiss();
		}
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null)
				return;
			// Only this action is acted on; it re-requests the purchase state so the pay button
			// reflects a purchase made elsewhere.
			if (intent.getAction().equals("com.yisheng.tizhi.chatting.intro.over")) {
				refreshBuy();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The favorite query needs a session, so it is sent only for a logged-in user, detected by
		// a non-empty user name. refreshBuy runs regardless and does its own check on ISBINGDING.
		if (!"".equals(myglobal.user.getUserName())) {
			MyHttpConnection con1 = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("doctorIdx", doctorIdx);
			params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
			params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
			con1.get(mContext, 76, params, mHandler);
		}
		refreshBuy();
	}

	private void refreshData() {
		// The whole body stays hidden until initDoctorAndService makes it visible after a
		// successful detail reply.
		findViewById(R.id.lytTotals).setVisibility(View.GONE);
		MyHttpConnection con1 = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("doctorIdx", doctorIdx);
		con1.get(mContext, 15, params, mHandler);
		if (waitDlg != null) {
			waitDlg.show();
		}
	}

	private void initEventhandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.ivShareLayout).setOnClickListener(this);
		findViewById(R.id.btnOption).setOnClickListener(this);
		findViewById(R.id.upIntroShows).setOnClickListener(this);
		findViewById(R.id.upIpaiBanShows).setOnClickListener(this);
		payBtn.setOnClickListener(this);
		freeBtn.setOnClickListener(this);
		findViewById(R.id.judgeLayout).setOnClickListener(this);
		findViewById(R.id.jump_more_judge).setOnClickListener(this);
	}

	private void initMyHeader() {
		findViewById(R.id.loHeader).setBackgroundResource(R.color.transparent);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("医生诊室");
		tvTitle.setPadding(55, 0, 0, 0);
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.ivOption)).setImageResource(R.drawable.icon_favs_off);
		findViewById(R.id.ivShareLayout).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.ivShare)).setImageResource(R.drawable.icon_shares);
		payBtn = (TextView) findViewById(R.id.payBtn);
		freeBtn = (TextView) findViewById(R.id.freeBtn);
		introImg = (ImageView) findViewById(R.id.upIntroShow);
		paiBanImg = (ImageView) findViewById(R.id.upPaiBanShow);
		paiBanTv = (TextView) findViewById(R.id.paiBanTv);
		introTv = (TextView) findViewById(R.id.introTv);
		findViewById(R.id.btnBack).setBackgroundResource(R.drawable.service_header_button);
		findViewById(R.id.btnOption).setBackgroundResource(R.drawable.service_header_button);
		// Header background follows the scroll position. Below 10 it turns transparent; a move
		// above 40 makes it opaque; between those values it keeps its current state. For example,
		// a drag to 50 makes it opaque, scrolling back to 25 leaves it opaque, and reaching 5
		// clears it.
		findViewById(R.id.serviceIntro_scro).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				int scrollY = arg0.getScrollY();
				if (scrollY < 10) {
					findViewById(R.id.loHeader).setBackgroundResource(R.color.transparent);
					flag = false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (scrollY > 40 && !flag) {
						findViewById(R.id.loHeader).setBackgroundResource(R.color.service_title);
						flag = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (scrollY == 0 || scrollY < 10) {
						findViewById(R.id.loHeader).setBackgroundResource(R.color.transparent);
						flag = false;
					}
					break;
				}
				// Returning false lets the scroll view still receive and handle the touch.
				return false;
			}
		});
	}

	/**
	 * Type 74 adds the doctor to favorites and type 75 removes it. The reply goes to mHandler,
	 * which confirms or reverts doctorIsFav.
	 */
	private void isColltion(int type) {
		MyHttpConnection con1 = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("doctorIdx", doctorIdx);
		params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
		con1.post(mContext, type, params, mHandler);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOption:
			// A logged-in user without a bound phone is sent to binding first. Only after that
			// check is the favorite state toggled, and a guest is sent to the login screen.
			if (myglobal.user != null && !"".equals(myglobal.user.getUserName())) {
				if (!MyGlobal.ISBINGDING) {
					Intent intent = new Intent(this, ActivityBindingPhone.class);
					startActivity(intent);
					return;
				}
				// Optimistic toggle. For example, with doctorIsFav true a click sets it false and
				// sends 75; if the reply lacks "cancelCollectionDoctor", the handler sets it back
				// to true.
				if (doctorIsFav) {
					doctorIsFav = false;
					isColltion(75);
					return;
				}
				doctorIsFav = true;
				isColltion(74);
				return;
			}
			startActivity(new Intent(mContext, ActivityDenglu.class));
			break;
		case R.id.upIntroShows:
			// Collapsed text shows 3 lines; expanded text gets the line count Util.maxLine
			// computes for the full description.
			if (introFlag) {
				introFlag = false;
				introImg.setBackgroundResource(R.drawable.service_intro_down);
				introTv.setMaxLines(3);
			} else {
				introFlag = true;
				introImg.setBackgroundResource(R.drawable.service_intro_up);
				introTv.setMaxLines(Util.maxLine(this, itemServiceIntro.getDoctorDesc()));
			}
			introTv.requestLayout();
			break;
		case R.id.upIpaiBanShows:
			if (paiBanFlag) {
				paiBanFlag = false;
				paiBanTv.setMaxLines(3);
				paiBanImg.setBackgroundResource(R.drawable.service_intro_down);
			} else {
				paiBanFlag = true;
				paiBanImg.setBackgroundResource(R.drawable.service_intro_up);
				paiBanTv.setMaxLines(Util.maxLine(this, itemServiceIntro.getSchedule()));
			}

			paiBanTv.requestLayout();
			break;
		case R.id.judgeLayout:
		case R.id.jump_more_judge:
			// With no comments loaded, a toast is shown and the more-comments screen is not
			// opened.
			if (arrayItemEval.size() < 1) {
				Toa("没有更多评论", Toast.LENGTH_LONG);
				return;
			}
			Intent intent = new Intent(mContext, ActivityMoreJudeg.class);
			// Uses the doctor id from the server reply rather than the intent extra.
			intent.putExtra("doctorIdx", itemServiceIntro.getDoctorIdx());
			startActivity(intent);
			break;
		case R.id.payBtn:
			if (myglobal.user != null && !"".equals(myglobal.user.getUserName())) {
				if (!MyGlobal.ISBINGDING) {
					startActivity(new Intent(mContext, ActivityBindingPhone.class));
					return;
				}
				// A serviceIdx of 0 means no purchase record. Status 1 opens ActivityInputError
				// and status 2 opens chat. Status 0 sends the same type 79 request as the
				// unpurchased branch; any other status does nothing.
				if (0 != itemServiceForDoctor.getServiceIdx()) { // 买过
					if (1 == itemServiceForDoctor.getStatus()) {
						intentTalk(1);
					} else if (2 == itemServiceForDoctor.getStatus()) {
						intentTalk(2);
					} else if (0 == itemServiceForDoctor.getStatus()) {
						MyHttpConnection con1 = new MyHttpConnection();
						RequestParams params = new RequestParams();
						params.put("doctorIdx", doctorIdx);
						params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
						params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
						// The type 79 reply opens the buy screen through intentTalk(0), but only
						// when myglobal.itemService has a non-zero serviceIdx.
						con1.post(mContext, 79, params, mHandler);
					}
				} else {// 需要购买
					MyHttpConnection con1 = new MyHttpConnection();
					RequestParams params = new RequestParams();
					params.put("doctorIdx", doctorIdx);
					params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
					params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
					con1.post(mContext, 79, params, mHandler);
				}
			} else {
				startActivity(new Intent(mContext, ActivityDenglu.class));
			}
			break;
		case R.id.freeBtn:
			if (myglobal.user != null && !"".equals(myglobal.user.getUserName())) {
				if (!MyGlobal.ISBINGDING) {
					startActivity(new Intent(mContext, ActivityBindingPhone.class));
					return;
				}
				// The free chat is opened with the doctor id only, without a serviceIdx.
				Intent talkIntent = new Intent(this, ActivityChatting.class);
				talkIntent.putExtra("doctorIdx", itemServiceIntro.getDoctorIdx());
				startActivity(talkIntent);
			} else {
				startActivity(new Intent(mContext, ActivityDenglu.class));
			}
			break;
		case R.id.ivShareLayout:
			getShareInfo();
			break;
		}
	}

	/**
	 * @param flag
	 *            0 购买页;1 ActivityInputError;2 聊天页
	 */
	private void intentTalk(int flag) {
		// Case 0 reads the order number, status and service id from myglobal.itemService, which
		// the type 79 reply fills. Cases 1 and 2 read serviceIdx from itemServiceIntro, which
		// mHandlerBuy copies from the purchase reply. Every case stores the profile image in
		// MyGlobal.doctorImg before starting the next screen.
		switch (flag) {
		case 0:
			Intent buyIntent = new Intent(this, ActivitySellDoctor.class);
			buyIntent.putExtra("doctorIdx", itemServiceIntro.getDoctorIdx());
			buyIntent.putExtra("doctorPrice", itemServiceIntro.getDoctorPrice());
			buyIntent.putExtra("doctorDepartmentInSkin", itemServiceIntro.getDoctorDepartmentInSkin());
			buyIntent.putExtra("doctorName", itemServiceIntro.getDoctorName());
			buyIntent.putExtra("orderSn", myglobal.itemService.getOrderSn());
			buyIntent.putExtra("status", myglobal.itemService.getStatus());
			buyIntent.putExtra("serviceIdx", myglobal.itemService.getServiceIdx());
			MyGlobal.doctorImg = itemServiceIntro.getDoctorProfile();
			startActivity(buyIntent);
			break;
		case 1:
			Intent waitIntnentTalk = new Intent(this, ActivityInputError.class);
			waitIntnentTalk.putExtra("doctorIdx", itemServiceIntro.getDoctorIdx());
			waitIntnentTalk.putExtra("doctorName", itemServiceIntro.getDoctorName());
			waitIntnentTalk.putExtra("serviceIdx", itemServiceIntro.getServiceIdx());
			MyGlobal.doctorImg = itemServiceIntro.getDoctorProfile();
			startActivity(waitIntnentTalk);
			break;
		case 2:
			Intent gotoTalkIntent = new Intent(this, ActivityChatting.class);
			gotoTalkIntent.putExtra("doctorIdx", itemServiceIntro.getDoctorIdx());
			gotoTalkIntent.putExtra("serviceIdx", itemServiceIntro.getServiceIdx());
			MyGlobal.doctorImg = itemServiceIntro.getDoctorProfile();
			startActivity(gotoTalkIntent);
			break;
		}
	}

	/**
	 * Runs only after itemServiceIntro has been filled from a successful detail reply.
	 */
	private void initDoctorAndService() {
		findViewById(R.id.lytTotals).setVisibility(View.VISIBLE);
		MyGlobal.doctorImg = itemServiceIntro.getDoctorProfile();
		// Casts mContext to this activity to reach optionsPortrait, so mContext must be this
		// activity.
		imageLoader.displayImage(itemServiceIntro.getDoctorProfile(), (ImageView) findViewById(R.id.ivPhoto),
				((ActivityServiceIntro) mContext).optionsPortrait);
		setTextKs(R.id.doctorName, itemServiceIntro.getDoctorName());
		// The title holds two parts split by ";": the first is the place description and the
		// second is the intro; any later parts are dropped. "A;B;C" shows A and B, and "A" shows A
		// only. ";" splits to a zero-length array, which the length check guards against.
		String[] intro = itemServiceIntro.getTitle().split(";");
		if (intro.length > 0) {
			setTextKs(R.id.doctorDoctorPlaceDesc, intro[0]);
			if (intro.length > 1) {
				setTextKs(R.id.doctorintro, intro[1]);
			}
		}
		setTextKs(R.id.doctorServiceCount, itemServiceIntro.getServiceCount());
		setTextKs(R.id.doctorScore, itemServiceIntro.getScore());

		if (!isVis) {
			payBtn.setText("问诊" + itemServiceIntro.getDoctorPrice() + " 元");
		}
		// An empty description or schedule leaves its TextView at the visibility set in the
		// layout.
		if (!"".equals(itemServiceIntro.getDoctorDesc())) {
			introTv.setVisibility(View.VISIBLE);
			Util.setTextLine(introTv, Util.oneLine(this), Util.maxLine(this, itemServiceIntro.getDoctorDesc()),
					itemServiceIntro.getDoctorDesc(), ((ImageView) findViewById(R.id.upIntroShow)));
		}

		if (!"".equals(itemServiceIntro.getSchedule())) {
			paiBanTv.setVisibility(View.VISIBLE);
			Util.setTextLine(paiBanTv, Util.oneLine(this), Util.maxLine(this, itemServiceIntro.getSchedule()),
					itemServiceIntro.getSchedule(), ((ImageView) findViewById(R.id.upPaiBanShow)));
		}

		// 通知
		if (!"".equals(itemServiceIntro.getMessage())) {
			findViewById(R.id.messageTv).setVisibility(View.VISIBLE);
			setTextKs(R.id.messageTv, itemServiceIntro.getMessage());
		}

		// 设置医生擅长标签
		lineWrapLayout = (LinearLineWrapLayout) findViewById(R.id.content_layout);
		// Tags are added only when there is at least one. With none, content_layout keeps
		// its layout visibility.
		if (itemServiceIntro.getDoctorGoodAt().size() > 0) {
			// This local lp shadows the field of the same name; each tag gets a right margin of
			// x15 and a bottom margin of x10.
			LinearLineWrapLayout.LayoutParams lp = new LinearLineWrapLayout.LayoutParams(
					LinearLineWrapLayout.LayoutParams.WRAP_CONTENT, LinearLineWrapLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, (int) getResources().getDimension(R.dimen.x15),
					(int) getResources().getDimension(R.dimen.x10));
			lineWrapLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < itemServiceIntro.getDoctorGoodAt().size(); i++) {
				LayoutInflater layoutInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Each tag is inflated from text_view and appended to the wrap layout.
				View inflate = layoutInflater.inflate(R.layout.text_view, null);
				TextView tv = (TextView) inflate.findViewById(R.id.tv);
				// The list element is cast to String and trimmed before display.
				tv.setText(((String) itemServiceIntro.getDoctorGoodAt().get(i)).trim());
				lineWrapLayout.addView(inflate, lp);
			}
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			switch (type) {
			case 15: // 获取指定医生信息
				if (state == 1000) {
					if ("getDoctorDetail".equals(content)) {
						// The local copy is cleared and refilled from the shared item, and the
						// shared item is recycled afterwards so the next reply starts empty. The
						// good-at tags arrive in a separate shared list, which is moved into info
						// and then cleared.
						itemServiceIntro.recycle();
						itemServiceIntro.copyData(myglobal.itemServiceIntro);
						if (myglobal.itemDcotorGoodAt.size() != 0) {
							info.clear();
							info.addAll(myglobal.itemDcotorGoodAt);
							itemServiceIntro.setDoctorGoodAt(info);
							myglobal.itemDcotorGoodAt.clear();
						}
						initDoctorAndService();
						initOnliState();
						myglobal.itemServiceIntro.recycle();
						MyGlobal.doctorImg = itemServiceIntro.getDoctorProfile();
					} else {
						// A failed or unexpected reply finishes the activity with a toast.
						// Execution still falls through to the delayed dismiss and the comment
						// request.
						finish();
						Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
					}
				} else {
					finish();
					Toa("网络出错了需要被抢救", Toast.LENGTH_LONG);
				}

				// The dialog is dismissed 400 ms later on this thread, whether the reply succeeded
				// or not.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (waitDlg != null) {
							waitDlg.dismiss();
						}
					}
				}, 400);

				// Comments are requested after every detail reply, so the comment list always
				// loads after the doctor details.
				getCommentList();
				break;
			case 17:// 评论
				if (state == 1000) {
					if ("getDoctorComments".equals(content)) {
						// The shared list is copied and then cleared. A reply with zero comments
						// shows the serviceNoJudge placeholder.
						arrayItemEval.clear();
						arrayItemEval.addAll(myglobal.arrayDoctorEvaluateInfo);
						initJudgeList();
						myglobal.arrayDoctorEvaluateInfo.clear();
						if (arrayItemEval.size() == 0)
							findViewById(R.id.serviceNoJudge).setVisibility(View.VISIBLE);
					}
				}
				break;
			case 76:
				// 判断用户是否收藏了该医生
				if (state == 1000) {
					if ("isDoctorUserCollection".equals(content)) {
						// The favorite icon and doctorIsFav follow
						// myglobal.user_isCollection_doctor as read when this reply is handled.
						if (myglobal.user_isCollection_doctor) {
							doctorIsFav = true;
							findViewById(R.id.ivOption).setBackgroundResource(R.drawable.icon_favs_ons);
						} else {
							doctorIsFav = false;
							findViewById(R.id.ivOption).setBackgroundResource(R.drawable.icon_favs_offs);
						}
					} else {
						// A successful state with other content shows the off icon and leaves
						// doctorIsFav as it was.
						findViewById(R.id.ivOption).setBackgroundResource(R.drawable.icon_favs_offs);
					}
				}
				break;
			case 86:
				if (state == 1000) {
					if ("getShareInfo".equals(content)) {
						// Dims the window to alpha 0.7 while the share popup is open; the dismiss
						// listener restores it to 1.
						WindowManager.LayoutParams lp = ActivityServiceIntro.this.getWindow().getAttributes();
						lp.alpha = 0.7f;
						ActivityServiceIntro.this.getWindow().setAttributes(lp);
						MyPopView morePopWindow = new MyPopView(ActivityServiceIntro.this, true, R.layout.my_share,
								null, null);
						// The popup is anchored at paiBanTv with bottom gravity and shows the data
						// in myglobal.itemShare.
						morePopWindow.showPopupWindow(paiBanTv, myglobal.itemShare, Gravity.BOTTOM);
						morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								WindowManager.LayoutParams lp = ActivityServiceIntro.this.getWindow().getAttributes();
								lp.alpha = 1f;
								ActivityServiceIntro.this.getWindow().setAttributes(lp);
							}
						});
					}
				}
				break;
			case 79:
				if (state == 1000) {
					if ("insertService".equals(content)) {
						// A zero serviceIdx means no service was created, so nothing opens.
						if (0 != myglobal.itemService.getServiceIdx()) {
							intentTalk(0);
						}
					}
				}
				break;
			case 74:
				if (state == 1000) {
					// On a confirmed add, the code sets the on state and breaks out of the switch.
					// Any other state or content falls through and sets doctorIsFav false, undoing
					// the toggle made in onClick.
					if ("collectionDoctor".equals(content)) {
						doctorIsFav = true;
						findViewById(R.id.ivOption).setBackgroundResource(R.drawable.icon_favs_ons);
						Toa("收藏成功", Toast.LENGTH_LONG);
						break;
					}
				}
				doctorIsFav = false;
				break;
			case 75:
				if (state == 1000) {
					// Mirror of case 74: a confirmed cancel shows the off state, and anything else
					// restores doctorIsFav to true.
					if ("cancelCollectionDoctor".equals(content)) {
						doctorIsFav = false;
						findViewById(R.id.ivOption).setBackgroundResource(R.drawable.icon_favs_offs);
						Toa("取消收藏", Toast.LENGTH_LONG);
						break;
					}
				}
				doctorIsFav = true;
				break;
			}
		}
	};
	/**
	 * 购买信息
	 */
	private Handler mHandlerBuy = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			// Only type 16, the purchase state, is handled here.
			switch (type) {
			case 16:
				if (state == 1000) {
					// The local item is recycled on any successful state. It is filled again only
					// when content matches, and then the shared item is recycled.
					itemServiceForDoctor.recycle();
					if ("getServiceForDoctorByUseridx".equals(content)) {
						itemServiceForDoctor.recycle();
						itemServiceForDoctor.copyData(myglobal.itemServiceForDoctor);
						myglobal.itemServiceForDoctor.recycle();
						// Copies the service id into itemServiceIntro, where intentTalk cases 1
						// and 2 read it.
						itemServiceIntro.setServiceIdx(itemServiceForDoctor.getServiceIdx());
					}
				}
				// Runs for every type 16 reply, including failures, so talkLayout always becomes
				// visible again.
				initPayLayout();
				break;
			}
		}
	};

	private void initOnliState() {
		setTextKs(R.id.doctor_online_tv, itemServiceIntro.getOnlineStatuString());
		// Status 0 and status 1 each get their own background; any other value keeps the layout's
		// default.
		if (itemServiceIntro.getOnlineStatus() == 0) {
			findViewById(R.id.doctor_online_tv).setBackgroundResource(R.drawable.doctor_onlie_shape);
		}
		if (itemServiceIntro.getOnlineStatus() == 1) {
			findViewById(R.id.doctor_online_tv).setBackgroundResource(R.drawable.doctor_onlie_shape_press);
		}

	}

	private void refreshBuy() {
		// Without a bound phone, no purchase request is sent and isVis stays false.
		// initDoctorAndService then writes the price on payBtn, and talkLayout keeps its current
		// visibility.
		if (MyGlobal.ISBINGDING) {
			// The pay area stays hidden until the purchase reply reaches initPayLayout.
			findViewById(R.id.talkLayout).setVisibility(View.GONE);
			MyHttpConnection con1 = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("doctorIdx", doctorIdx);
			params.put(MyGlobal.SESSIONID, myglobal.user.getSessionId());
			params.put(MyGlobal.INSTALLID, myglobal.user.getInstallId());
			con1.get(mContext, 16, params, mHandlerBuy);
			isVis = true;
		} else {
			isVis = false;
		}
	}

	private void getCommentList() {
		MyHttpConnection con1 = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("doctorIdx", doctorIdx);
		// Only the first 5 comments are loaded here; the rest are opened in ActivityMoreJudeg.
		params.put("page", "1");
		params.put("perPage", "5");
		con1.get(mContext, 17, params, mHandler);
	}

	private void getShareInfo() {
		MyHttpConnection con1 = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("doctorIdx", doctorIdx);
		con1.get(mContext, 86, params, mHandler);
	}

	private void initPayLayout() {
		// Any non-zero status shows the bought label, and status 0 shows the price from
		// itemServiceIntro.
		if (0 != itemServiceForDoctor.getStatus()) {
			payBtn.setText("问诊(已购买)");
		} else {
			payBtn.setText("问诊" + itemServiceIntro.getDoctorPrice() + " 元");
		}
		findViewById(R.id.talkLayout).setVisibility(View.VISIBLE);
	}

	private void initJudgeList() {
		// The header count comes from the static DoctorCommentsCount, not from the size of
		// arrayItemEval.
		setTextKs(R.id.judegTv, "评价(" + DoctorCommentsCount + ")");
		evaListVIew = (ListView) findViewById(R.id.doctorJudeListView);
		evaListVIew.setVisibility(View.VISIBLE);
		// A new adapter is built over arrayItemEval on each comments reply.
		adapter = new ItemJudgeAdapter(arrayItemEval, mContext);
		evaListVIew.setAdapter(adapter);
		setListViewHeightBasedOnChildren(evaListVIew);
		adapter.notifyDataSetChanged();
	}
}
