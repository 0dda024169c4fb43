/*
 * Screen for adding a new family member, editing one, or linking an existing user as one, chosen
 * by the "type" intent extra and by the link button that switches ADD into RELATION. ADD and
 * RELATION need SMS verification: tapping tvSerial asks SMSSDK for a code and starts a 180-tick
 * countdown driven by timer and handler, and btnOK submits the code. Only when SMSSDK reports the
 * code verified does the event handler post request 166 or 167. EDIT posts 164 straight away and
 * delete posts 165. Every reply comes back through myhandler, keyed by the same request code,
 * which finishes the screen when the status is "1".
 */
package com.calvatec.xkanjkan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;

import com.loopj.android.http.RequestParams;
import com.star.dlg.MyBaseDialog;
import com.star.dlg.TransQuestionDialog;
import com.selrivo.MyHttpConnection;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import com.selrivo.sms.SMSReceiver;

public class ActivityAddFamilyMember extends MyBaseActivity implements
		View.OnClickListener {
	/**
	 * sex_type holds one of these two flags; every request that sends it maps TYPE_MAN (true) to
	 * userSex "0" and TYPE_WOMAN to "1".
	 */
	final boolean TYPE_MAN = true, TYPE_WOMAN = false;
	boolean sex_type = TYPE_MAN;
	TextView tvBirthday = null;
	/**
	 * Date picker created on each birthday click; the btn_ok_alert case reads its np1..np3
	 * pickers, so it has to exist before that click arrives.
	 */
	TransQuestionDialog dlg;
	/**
	 * Sex dialog built by show_DlgBox; the lytSexMan and lytSexWoman cases dismiss it, so they
	 * rely on it having been shown first.
	 */
	private MyBaseDialog dlgBox = null;

	private EventHandler eventHandler;

	private BroadcastReceiver smsReceiver;

	/**
	 * Set only at the end of InitSMSSDK; onDestroy checks it before unregistering the SMS handler
	 * and receiver.
	 */
	private boolean ready;

	String newPhone = "";

	/**
	 * Read at the moment the SMS callback fires, not when the code was requested, so switching to
	 * RELATION mid-flow changes which request is posted.
	 */
	String type = ""; // RELATION, ADD, EDIT

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_family_member);
		// type has to be set before initView and before any SMS callback, because both branch on
		// its value.
		type = getIntent().getStringExtra("type");
		initMyHeader();
		// Must run before initView, which writes the default date into tvBirthday in ADD mode.
		initEventhandler();
		initView();
		InitSMSSDK();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finishes the screen when no user is logged in, because every request built here sends
		// myglobal.user's index.
		if (myglobal.user == null
				|| myglobal.user.getUserIdx().equals("")) {
			finish();
		}
	}

	private void initMyHeader() {
		((TextView) findViewById(R.id.tvTitle)).setText("添加成员");
		findViewById(R.id.btnOption).setVisibility(View.INVISIBLE);
	}

	private void initEventhandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.btnDEL).setOnClickListener(this);
		findViewById(R.id.btnRelation).setOnClickListener(this);
		tvBirthday = (TextView) findViewById(R.id.tvBirthday);
		findViewById(R.id.lytBirthday).setOnClickListener(this);
		findViewById(R.id.tvSerial).setOnClickListener(this);
		findViewById(R.id.lytMan).setOnClickListener(this);
		findViewById(R.id.lytWoman).setOnClickListener(this);
	}

	private void initView() {
		// EDIT pre-fills every field from myglobal.tmpFamily and hides the password and
		// verification rows. The phone field is disabled because the EDIT request never sends a
		// phone.
		if (type.equals("EDIT")) {
			((TextView) findViewById(R.id.tvTitle)).setText("修改成员资料");
			findViewById(R.id.lytPassword).setVisibility(View.GONE);
			findViewById(R.id.lytH6).setVisibility(View.GONE);
			findViewById(R.id.lytYanzheng).setVisibility(View.GONE);
			((EditText) findViewById(R.id.etName)).setText(myglobal.tmpFamily
					.getUserName());
			((EditText) findViewById(R.id.etRelation))
					.setText(myglobal.tmpFamily.getRelation());
			((TextView) findViewById(R.id.tvBirthday)).setText(myglobal.tmpFamily.getUserBirthday());
			((EditText) findViewById(R.id.etPhone)).setText(myglobal.tmpFamily
					.getUserPhone());
			((EditText) findViewById(R.id.etPhone)).setEnabled(false);
			// Stored userSex 0 means man and any other value means woman, matching the "0"/"1" the
			// requests send.
			if (myglobal.tmpFamily.getUserSex() == 0) {
				sex_type = TYPE_MAN;
				findViewById(R.id.ivMan).setBackgroundResource(
						R.drawable.icon_checked);
				findViewById(R.id.ivWoman).setBackgroundResource(
						R.drawable.icon_unchecked);
			} else {
				sex_type = TYPE_WOMAN;
				findViewById(R.id.ivMan).setBackgroundResource(
						R.drawable.icon_unchecked);
				findViewById(R.id.ivWoman).setBackgroundResource(
						R.drawable.icon_checked);
			}

		} else if (type.equals("ADD")) {
			// ADD starts blank with no delete button and shows the link-existing-user button.
			// Birthday defaults to today.
			findViewById(R.id.btnDEL).setVisibility(View.GONE);
			findViewById(R.id.btnRelation).setVisibility(View.VISIBLE);
			((EditText) findViewById(R.id.etName)).setText("");
			((EditText) findViewById(R.id.etRelation)).setText("");
			((EditText) findViewById(R.id.etPhone)).setText("");
	 	   	Calendar curCal = Calendar.getInstance(); 
	 	   	
	   		// Calendar.MONTH is zero-based, so 1 is added: month index 2 and day 5 give "-03-05"
	   		// after the four-digit year.
	   		String default_date = String.format("%04d-%02d-%02d",
	   				curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH) + 1, curCal.get(Calendar.DAY_OF_MONTH));
	   		
			tvBirthday.setText(default_date);
			displaySexStatus(TYPE_MAN);

		}

	}

	@Override
	public void onClick(View v) {
		// Also receives clicks from the dialogs (btn_ok_alert, lytSexMan, lytSexWoman), because
		// this activity is passed to them as their listener.
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.lytBirthday:
			String date_str = (String) tvBirthday.getText();
			// With no date yet, the picker opens at today, using a 1-based month.
			if (date_str.equals("")){
		    	Calendar curCal = Calendar.getInstance();   
		 		dlg = new TransQuestionDialog(this, "date_picker", this, curCal.get(Calendar.YEAR), 
		 				curCal.get(Calendar.MONTH) + 1, curCal.get(Calendar.DAY_OF_MONTH));
			} else {
				// Splits "yyyy-mm-dd" at its first two hyphens: y_pos is 4 and m_pos is 7, so the
				// year is chars 0–3, the month 5–6 and the day from 8 on.
				int y_pos = date_str.indexOf("-");
				int m_pos = date_str.indexOf("-", y_pos + 1);
				String _year  = date_str.substring(0, y_pos);
				String _month = date_str.substring(y_pos + 1, m_pos);
				String _day = date_str.substring(m_pos + 1);
				dlg = new TransQuestionDialog(this, "date_picker", this, Integer.parseInt(_year),
						Integer.parseInt(_month), Integer.parseInt(_day));
			}
			dlg.show();
			break;
		// Confirm button of the date picker. The picked date is compared field by field with
		// today, and any future date is rejected.
		case R.id.btn_ok_alert:
			Calendar curCal = Calendar.getInstance();
			int crnt_year = curCal.get(Calendar.YEAR);
			int crnt_month = curCal.get(Calendar.MONTH) + 1;
			int crnt_day = curCal.get(Calendar.DAY_OF_MONTH);
			int input_year = dlg.np1.getValue();
			int input_month = dlg.np2.getValue();
			int input_day = dlg.np3.getValue();
			boolean validate;
			// Year first, then month, then day. A later year fails outright, an earlier year
			// passes, and an equal year moves on to the month. Today itself passes, since only day
			// > crnt_day fails.
			if (input_year > crnt_year) {
				validate = false;
			} else {
				if (input_year == crnt_year) {
					if (input_month > crnt_month) {
						validate = false;
					} else {
						if (input_month == crnt_month) {
							if (input_day > crnt_day) {
								validate = false;
							} else {
								validate = true;
							}
						} else {
							validate = true;
						}
					}
				} else {
					validate = true;
				}
			}
			if (validate) {
				String strEndTime = String.format("%04d-%02d-%02d",dlg.np1.getValue(),
						dlg.np2.getValue(), dlg.np3.getValue());
				tvBirthday.setText(strEndTime);
			} else {
				Toast.makeText(this, "请正确输入出生日期!", Toast.LENGTH_SHORT).show();
			}
			// Dismissed whether the date was accepted or rejected, so a rejected pick has to be
			// made again from scratch.
			dlg.dismiss();
			break;
		// For ADD and RELATION this only submits the SMS code. The server request is sent later
		// from the SMSSDK callback once verification completes. EDIT posts at once with no
		// verification. type holds one value, so at most one branch runs.
		case R.id.btnOK:
			newPhone = ((EditText) findViewById(R.id.etPhone)).getText()
					.toString().trim();
			if (type.equals("ADD")) {
				if (isInputValidate()) {
					SMSSDK.submitVerificationCode(Country_Code,
							((EditText) findViewById(R.id.etPhone)).getText()
									.toString().trim(), ((EditText) findViewById(R.id.etSerial)).getText()
									.toString().trim());
				}
			}
			if (type.equals("RELATION")) {
				if (isInputValidate1()) {
					SMSSDK.submitVerificationCode(Country_Code,
							((EditText) findViewById(R.id.etPhone)).getText()
									.toString().trim(), ((EditText) findViewById(R.id.etSerial)).getText()
									.toString().trim());
				}
			}
			if (type.equals("EDIT")) {
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				// The EDIT request sends no phone or password, only the editable profile fields.
				params.put("userIdx", String.valueOf(myglobal.tmpFamily.getUserIdx()));
				params.put("userName",
						((EditText) findViewById(R.id.etName)).getText()
								.toString().trim());
				params.put("relation",
						((EditText) findViewById(R.id.etRelation)).getText()
								.toString().trim());
				params.put("userBirthday",
						((TextView) findViewById(R.id.tvBirthday)).getText().toString().trim());
				params.put("parentIdx", myglobal.user.getUserIdx());
				String getuiCID = myglobal.readHistory("getuiCID");
				params.put("installId", getuiCID);
				if (sex_type == TYPE_MAN) {
				    params.put("userSex", "0");
				} else {
					params.put("userSex", "1");
				}
				// The reply is handled by case 164 in myhandler.
				con.post(this, 164, params, myhandler);
			}
			break;
		case R.id.btnDEL:
			// Delete asks for confirmation first. The positive button posts 165 with the parent
			// and child indexes, and its reply lands in case 165.
			if (!type.equals("ADD")) {
				new AlertDialog.Builder(this)
						.setTitle("您想真的删除吗？")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() { // 设置取消按钮
									// Cancel does nothing beyond closing the dialog.
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								})
						.setPositiveButton("删除",
								new DialogInterface.OnClickListener() { // 设置确定按钮
									public void onClick(DialogInterface dialog,
											int which) {
										MyHttpConnection con = new MyHttpConnection();
										RequestParams params = new RequestParams();
										params.put("parentIdx", myglobal.user.getUserIdx());
										params.put("childIdx", String.valueOf(myglobal.tmpFamily.getUserIdx()));
										String getuiCID = myglobal.readHistory("getuiCID");
										params.put("installId", getuiCID);
										con.post(ActivityAddFamilyMember.this,
												165, params,
												myhandler);
									}
								}).show();
			}
			break;
		case R.id.btnRelation:
			// Switches to linking an existing user. Name, sex, birthday and password rows are
			// hidden, leaving relation, phone and verification. Setting type to RELATION makes
			// btnOK use isInputValidate1 and makes the SMS callback post 167.
			findViewById(R.id.lytName).setVisibility(View.GONE);
			findViewById(R.id.lytH1).setVisibility(View.GONE);
			findViewById(R.id.lytSex).setVisibility(View.GONE);
			findViewById(R.id.lytH3).setVisibility(View.GONE);
			findViewById(R.id.lytBirthday).setVisibility(View.GONE);
			findViewById(R.id.lytH4).setVisibility(View.GONE);
			findViewById(R.id.lytPassword).setVisibility(View.GONE);
			findViewById(R.id.lytH6).setVisibility(View.GONE);
			findViewById(R.id.btnDEL).setVisibility(View.GONE);
			findViewById(R.id.btnRelation).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tvTitle)).setText("关联现有用户");
			type = "RELATION";
			break;
		case R.id.lytMan:
			// Sets the flag and the two check icons by hand, the same as displaySexStatus does.
			sex_type = TYPE_MAN;
			findViewById(R.id.ivMan).setBackgroundResource(
					R.drawable.icon_checked);
			findViewById(R.id.ivWoman).setBackgroundResource(
					R.drawable.icon_unchecked);
			break;
		case R.id.lytWoman:
			sex_type = TYPE_WOMAN;
			findViewById(R.id.ivMan).setBackgroundResource(
					R.drawable.icon_unchecked);
			findViewById(R.id.ivWoman).setBackgroundResource(
					R.drawable.icon_checked);
			break;
		// Choices from the dlgBox sex dialog. They update the flag, the icons, then close the
		// dialog.
		case R.id.lytSexMan:
			sex_type = TYPE_MAN;
			displaySexStatus(TYPE_MAN);
			dlgBox.dismiss();
			break;
		case R.id.lytSexWoman:
			sex_type = TYPE_WOMAN;
			displaySexStatus(TYPE_WOMAN);
			dlgBox.dismiss();
			break;

		case R.id.tvSerial:
			// Resets the countdown before validating. The phone only has to be non-empty and
			// exactly 11 characters long; its content is not checked.
			counter = 0;
			String phone_num = ((EditText) findViewById(R.id.etPhone)).getText().toString().trim();
			if (phone_num.equals("")) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else {
				if (phone_num.length() != 11) {
					Toast.makeText(this, "手机号码应为11位数字", Toast.LENGTH_SHORT).show();
				} else {
					SMSSDK.getVerificationCode(Country_Code, phone_num);
					serialTimeOut = false;
					findViewById(R.id.tvSerial).setEnabled(false);
					// A cancelled java.util.Timer cannot schedule again, so a new one is created
					// each time. It ticks every second after a one-second delay and posts what=1
					// to handler on the main thread.
					timer.cancel();
					timer = new Timer(true);
					timer.schedule(new TimerTask() {
						public void run() {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}, 1000, 1000);
				}
			}
			break;
		default:
			break;
		}
	}


	/**
	 * ADD validation, checked in order: name, relation, phone non-empty and 11 characters,
	 * password, code. The first failure shows a toast and returns false.
	 */
	boolean isInputValidate() {
		if (((EditText) findViewById(R.id.etName)).getText().toString().trim()
				.equals("")) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (((EditText) findViewById(R.id.etRelation)).getText().toString()
				.trim().equals("")) {
			Toast.makeText(this, "请输入关系", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (((EditText) findViewById(R.id.etPhone)).getText().toString().trim()
				.equals("")) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (((EditText) findViewById(R.id.etPhone)).getText().toString().trim().length() != 11) {
			Toast.makeText(this, "手机号码应为11位数字", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (((EditText) findViewById(R.id.etPwd)).getText().toString().trim()
				.equals("")) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (((EditText) findViewById(R.id.etSerial)).getText().toString()
				.trim().equals("")) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * RELATION validation skips name and password because those rows are hidden in linking mode.
	 */
	boolean isInputValidate1() {
		if (((EditText) findViewById(R.id.etRelation)).getText().toString()
				.trim().equals("")) {
			Toast.makeText(this, "请输入关系", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (((EditText) findViewById(R.id.etPhone)).getText().toString()
				.trim().equals("")) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (((EditText) findViewById(R.id.etPhone)).getText().toString().trim().length() != 11) {
			Toast.makeText(this, "手机号码应为11位数字", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (((EditText) findViewById(R.id.etSerial)).getText().toString()
				.trim().equals("")) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Receives MyHttpConnection replies. The bundle "type" is the request code posted, state 1001
	 * is shown as a network error, and state 1000 carries a server reply. The local "type" shadows
	 * the activity's field.
	 */
	@SuppressLint("HandlerLeak")
	public Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String content = msg.getData().getString("content");
			// Runs for every reply, known code or not: it dismisses the progress dialog and clears
			// the thread flag.
			if (prog != null) {
				prog.dismiss();
			}
			prog = null;
			setThread_flag(false);
			switch (type) {
			case 164:
				if (state == 1001) {
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT)
							.show();
				} else if (state == 1000) {
					// The status is read from myglobal.status_API and then reset, so the next
					// reply starts clean. "1" means success and finishes. "-7" logs out and
					// finishes. Any other status is ignored without a message.
					String status = myglobal.status_API;
					myglobal.initStatusFlags();
					if (status.equals("1")) {
						Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
						finish();
					} else if (status.equals("-7")) {
						autoLogOut();
						finish();
					}
				}
				break;
			case 165:
				if (state == 1001) {
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT)
							.show();
				} else if (state == 1000) {
					String status = myglobal.status_API;
					myglobal.initStatusFlags();
					if (status.equals("1")) {
						Toast.makeText(ActivityAddFamilyMember.this, "家庭成员删除成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (status.equals("-7")) {
						autoLogOut();
						finish();
					}
				}
				break;
			case 166:
				if (state == 1001) {
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT)
							.show();
				} else if (state == 1000) {
					String status = myglobal.status_API;
					myglobal.initStatusFlags();
					if (status.equals("1")) {
						Toast.makeText(ActivityAddFamilyMember.this, "添加成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (status.equals("-3")) {
						Toast.makeText(ActivityAddFamilyMember.this, "他是已经您的家庭成员",
								Toast.LENGTH_SHORT).show();
					} else if (status.equals("-5")) {
						Toast.makeText(ActivityAddFamilyMember.this, "不能添加自己为家庭成员",
								Toast.LENGTH_SHORT).show();
					} else if (status.equals("-7")) {
						autoLogOut();
						finish();
					}
				}
				break;
			case 167:
				if (state == 1001) {
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT)
							.show();
				} else if (state == 1000) {
					String status = myglobal.status_API;
					myglobal.initStatusFlags();
					if (status.equals("1")) {
						Toast.makeText(ActivityAddFamilyMember.this, "添加成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (status.equals("-3")) {
						Toast.makeText(ActivityAddFamilyMember.this,
								"该手机号码没有", Toast.LENGTH_SHORT).show();
					} else if (status.equals("-4")) {
						Toast.makeText(ActivityAddFamilyMember.this, "他是已经您的家庭成员",
								Toast.LENGTH_SHORT).show();
					} else if (status.equals("-5")) {
						Toast.makeText(ActivityAddFamilyMember.this, "不能添加自己为家庭成员",
								Toast.LENGTH_SHORT).show();
					} else if (status.equals("-7")) {
						autoLogOut();
						finish();
					}
				}
				break;
			case 168:
				if (state == 1001) {
					Toast.makeText(mContext, "网络错误请检查网络设置。", Toast.LENGTH_SHORT)
							.show();
				} else if (state == 1000) {
					// Unlike the other cases, this one compares the raw content string with "1"
					// and leaves the global status flags alone.
					String status = content;
					if (status.equals("1")) {
						Toast.makeText(ActivityAddFamilyMember.this, "修改成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				break;
			default:
				break;
			}

		}
	};

	private void InitSMSSDK() {
		// SMSSDK callbacks are re-posted with runOnUiThread because they touch views and toasts.
		eventHandler = new EventHandler() {
			public void afterEvent(final int event, final int result, final Object data) {
				runOnUiThread(new Runnable() {
					public void run() {
						// When a submitted code is verified, the current type decides what to
						// send. ADD posts 166 with every member field, including password and sex.
						// RELATION posts 167 with only relation and phone. The keyboard is hidden
						// first.
						if (result == SMSSDK.RESULT_COMPLETE) {
							if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码
								Toast.makeText(ActivityAddFamilyMember.this, "验证码发送成功。", Toast.LENGTH_SHORT).show();
							} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码
								if (type.equals("ADD")) {
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
									MyHttpConnection con = new MyHttpConnection();
									RequestParams params = new RequestParams();
									params.put("parentIdx", myglobal.user.getUserIdx());
									params.put("userName",((EditText) findViewById(R.id.etName)).getText().toString().trim());
									params.put("relation",((EditText) findViewById(R.id.etRelation)).getText().toString().trim());
									params.put("userPhone",((EditText) findViewById(R.id.etPhone)).getText().toString().trim());
									params.put("userBirthday",((TextView) findViewById(R.id.tvBirthday)).getText().toString().trim());
									params.put("userPass",((EditText) findViewById(R.id.etPwd)).getText().toString().trim());
									String getuiCID = myglobal.readHistory("getuiCID");
									params.put("installId", getuiCID);
									if (sex_type == TYPE_MAN) {
										params.put("userSex", "0");
									} else {
										params.put("userSex", "1");
									}
									con.post(ActivityAddFamilyMember.this,
											166, params, myhandler);
								} else if (type.equals("RELATION")) {
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
									MyHttpConnection con = new MyHttpConnection();
									RequestParams params = new RequestParams();
									params.put("parentIdx", myglobal.user.getUserIdx());
									params.put("relation",((EditText) findViewById(R.id.etRelation)).getText().toString().trim());
									params.put("userPhone",((EditText) findViewById(R.id.etPhone)).getText().toString().trim());
									String getuiCID = myglobal.readHistory("getuiCID");
									params.put("installId", getuiCID);
									con.post(ActivityAddFamilyMember.this,
											167, params, myhandler);
								}
							}
						} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
							Toast.makeText(ActivityAddFamilyMember.this, "手机验证失败", Toast.LENGTH_SHORT).show();
						} else {
							// Any other failure, apart from an interrupted code request, is
							// reported as request 6 with the user, phone and error text. errorCode
							// is the throwable's message parsed as JSON. It stays empty when
							// parsing fails, since the exception is caught. myhandler has no case
							// 6, so that reply only dismisses the progress dialog.
							if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE && data != null && data instanceof UserInterruptException) {
								Toast.makeText(mContext, "EVENT_GET_VERIFICATION_CODE Error", Toast.LENGTH_SHORT).show();
							} else {
								String errorCode = "";
								try {
									Throwable throwable = (Throwable) data;
									throwable.printStackTrace();
									JSONObject object = new JSONObject( throwable.getMessage());
									errorCode = object.toString();
								} catch (Exception e) {
									e.printStackTrace();
								}
								Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
								MyHttpConnection con = new MyHttpConnection();
								RequestParams params = new RequestParams();
								params.put("userIdx", myglobal.user
										.getUserIdx());
								params.put("phoneNum", ((EditText) findViewById(R.id.etPhone))
										.getText().toString().trim());
								params.put("errorCode", errorCode);
								con.post(ActivityAddFamilyMember.this,
										6, params, myhandler);
							}
						}
					}
				});
			}
		};

		// The handler has to be registered before btnOK or tvSerial calls SMSSDK, or their results
		// are never seen.
		SMSSDK.registerEventHandler(eventHandler); //注册短信回调

		smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {
			public void onReadVerifyCode(String verifyCode) {
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
			}
		});
		
		// Registered on mContext for incoming SMS broadcasts. onDestroy unregisters it, but only
		// once ready is true.
		mContext.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		ready = true;
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer and removing pending ticks keeps handler from touching views after
		// the activity is gone.
		timer.cancel();
		handler.removeMessages(1);
		if (ready ) {
			// This unregisters every SMSSDK event handler, not just the one registered here.
			SMSSDK.unregisterAllEventHandler();
			mContext.unregisterReceiver(smsReceiver);
		}
		super.onDestroy();
	}

	/**
	 * This activity is passed as the click listener, so taps inside the dialog come back to
	 * onClick as lytSexMan or lytSexWoman.
	 */
	private void show_DlgBox(boolean manWoman) {
		dlgBox = new MyBaseDialog(this, R.style.Theme_Transparent,
				"dlgSex", manWoman, this, this);
		dlgBox.show();
	}

	/**
	 * Only updates the icons. Callers set sex_type themselves.
	 */
	private void displaySexStatus(boolean isMan) {
		if (isMan) {
			findViewById(R.id.ivMan).setBackgroundResource(
					R.drawable.icon_checked);
			findViewById(R.id.ivWoman).setBackgroundResource(
					R.drawable.icon_unchecked);
		} else {
			findViewById(R.id.ivMan).setBackgroundResource(
					R.drawable.icon_unchecked);
			findViewById(R.id.ivWoman).setBackgroundResource(
					R.drawable.icon_checked);
		}
	}

	// for getting validation
	Timer timer = new Timer();
	/**
	 * Ticks counted since the code was requested, reset to 0 by each tvSerial click.
	 */
	int counter = 0;
	/**
	 * False while a countdown is running and true once it has expired.
	 */
	boolean serialTimeOut = true;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			// 通过传递过来的消息的what进行不同的操作(此时运行在主线程中，可以更新UI)
			switch (message.what) {
			// counter 0 shows "180秒" and counter 179 shows "1秒". On the tick where counter reaches
			// 180, the timer stops, the label is restored and the button is enabled again, about
			// 181 seconds after the request.
			case 1:
				// 更新按钮上显示的剩余秒数
				if (counter < 180) {					
					((TextView) findViewById(R.id.tvSerial)).setText(Integer.toString(180 - counter) + "秒");
					counter++;
				} else {
					serialTimeOut = true;
					timer.cancel(); // 关闭定时器
					((TextView) findViewById(R.id.tvSerial)).setText("获取验证码");
					findViewById(R.id.tvSerial).setEnabled(true);
				}
				break;
			}
			// Passed on to the base Handler after every message, including the ignored non-1 ones.
			super.handleMessage(message);
		}
	};	
}
