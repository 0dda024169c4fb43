package com.calvatec.xkanjkan;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;
import com.selrivo.UserItem;
import com.selrivo.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

public class ActivityWode extends MyBaseActivity implements View.OnClickListener {

	private DisplayMetrics metric = new DisplayMetrics();
	String newVersionNum = "", newVersionPath = "";
	public Animation animation = null;
	public BitmapDrawable bitmapDrawable;
	public String path = "";
	 public Bitmap blur;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 标题是属于View的，所以窗口所有的修改部分（除了标题0以外）,都要在setContentView()方法之前来进行调用。
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		this.setContentView(R.layout.activity_wode);
		// Pixel size is stored in static MyGlobal fields shared across the process.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		MyGlobal.WIDTH = metric.widthPixels;
		MyGlobal.HEIGHT = metric.heightPixels;
		initEventHandler();

		// Loaded once; initView attaches it only when the photo has to be downloaded.
		animation = AnimationUtils.loadAnimation(this, R.anim.wode_bg_in);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Login state can change while another screen is on top, so the layout is rebuilt on every
		// resume rather than once in onCreate.
		initView();
	}

	final void initView() {
		// An empty user name means logged out; this test does not trim, while the label choice
		// below does.
		if ("".equals(myglobal.user.getUserName())) {
			this.findViewById(R.id.lytLogin).setVisibility(View.GONE);
			this.findViewById(R.id.lytNotLogin).setVisibility(View.VISIBLE);

		} else {
			this.findViewById(R.id.lytLogin).setVisibility(View.VISIBLE);
			this.findViewById(R.id.lytNotLogin).setVisibility(View.GONE);
			// A value naming an existing local file is shown directly; otherwise it is treated as
			// a remote address and downloaded to a fresh random name.
			if (new File(myglobal.user.getUserPhoto()).exists()) {
				path = myglobal.user.getUserPhoto();
 
				mHandler.sendEmptyMessage(1);
				 

			} else {
				path = MyGlobal.cache_path + "database/"
						+ UUID.randomUUID().toString() + ".png";

				// The folder is cleared after the new path is chosen but before the download
				// starts, so earlier photos do not pile up and the new file is kept.
				Util.clearApplicationCache(new File(MyGlobal.cache_path
						+ "database"));
				final String urlPath = myglobal.user.getUserPhoto();
				// path is a field that mHandler case 1 reads when drawing, so it must not be
				// reassigned before the image is shown.
				fileDownload(urlPath, path, mHandler);
				this.findViewById(R.id.lytLogin).setAnimation(animation);
				this.findViewById(R.id.wode_bg_in).setAnimation(animation);
			}
			// A name of only spaces still counts as logged in, but the phone number is shown
			// instead.
			if ("".equals(myglobal.user.getUserName().trim())) {
				setTextKs(R.id.tvName, myglobal.user.getUserPhone());
			} else {
				setTextKs(R.id.tvName, myglobal.user.getUserName());
			}
			setTextKs(R.id.tvMoneys,
					String.valueOf(myglobal.user.getIntegration()));
			checkCardDate();
		}
	}

	/**
	 * 检查推送
	 */
	private void checkCardDate() {

		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("installId", myglobal.readHistory("getuiCID"));
		params.put("sessionid", myglobal.user.getSessionId());
		// The reply is handled under case 5 in myHandler, which sets the unread badge and the
		// check-in label.
		con.get(this, 5, params, myHandler);
	}

	private void initEventHandler() {
		this.findViewById(R.id.tvLogin).setOnClickListener(this);
		this.findViewById(R.id.lytLogin).setOnClickListener(this);
		this.findViewById(R.id.lytFavorite).setOnClickListener(this);
		this.findViewById(R.id.lytService).setOnClickListener(this);
		this.findViewById(R.id.lytLuntan).setOnClickListener(this);
		this.findViewById(R.id.lytJifenDuihuan).setOnClickListener(this);
		this.findViewById(R.id.lytMyLetter).setOnClickListener(this);
		this.findViewById(R.id.lytVersionUp).setOnClickListener(this);
		this.findViewById(R.id.lytGoOut).setOnClickListener(this);
		this.findViewById(R.id.tvQiandao).setOnClickListener(this);
		this.findViewById(R.id.lytEltric).setOnClickListener(this);
		this.findViewById(R.id.lytSafe).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvLogin:// 立即登录
			Intent intent = new Intent(ActivityWode.this, ActivityDenglu.class);
			startActivity(intent);

			break;
		case R.id.lytLogin:

			if (myglobal.user == null
					|| "".equals(myglobal.user.getUserName())) {
				intent = new Intent(this, ActivityDenglu.class);
				startActivity(intent);
			}

			break;
		case R.id.lytFavorite: // 我的收藏
			if (myglobal.user == null
					|| "".equals(myglobal.user.getUserName())) {
				intent = new Intent(this, ActivityDenglu.class);
				startActivity(intent);
			} else {
				// The phone number must be exactly 11 characters; otherwise the user is sent to
				// bind one first.
				if ("".equals(myglobal.user.getUserPhone())
						|| myglobal.user.getUserPhone().length() != 11) {
					intent = new Intent(mContext, ActivityBindingPhone.class);
					startActivity(intent);
				} else {
					intent = new Intent(ActivityWode.this,
							ActivityMyFavorite.class);
					startActivity(intent);
				}

			}

			break;

		case R.id.lytService: // 查看服务

			if ("".equals(myglobal.user.getUserName())) {
				intent = new Intent(this, ActivityDenglu.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, ActivityMyService.class);
				startActivity(intent);
			}

			break;

		case R.id.lytLuntan:
			if (myglobal.user == null
					|| "".equals(myglobal.user.getUserName())) {
				intent = new Intent(mContext, ActivityDenglu.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, RDLuntanManage.class);
				startActivity(intent);
			}
			break;

		case R.id.lytJifenDuihuan:

			if (myglobal.user == null
					|| myglobal.user.getUserName().equals("")) {
				intent = new Intent(this, ActivityDenglu.class);
				startActivity(intent);
			} else if (myglobal.user.getUserPhone().length() != 11) {
				intent = new Intent(mContext, ActivityBindingPhone.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, ActivityDuihuanMain.class);
				startActivity(intent);
			}

			break;

		case R.id.lytMyLetter:

			intent = new Intent(this, ActivityDenglu.class);
			startActivity(intent);

			break;

		case R.id.lytVersionUp: // 检查更新
			getNewVersion();
			break;

		case R.id.lytGoOut: // 退出登录

			// The broadcast goes out before the local user data is cleared.
			intent = new Intent("com.yisheng.update.rdactivitymain");
			sendBroadcast(intent);

			initGeRenData();

			break;
			
		case R.id.tvQiandao: //签到
			if (myglobal.user.getUserPhone().length() != 11) {
				intent = new Intent(mContext, ActivityBindingPhone.class);
				startActivity(intent);
			} else {
				TextView tvQiandao=(TextView) findViewById(R.id.tvQiandao);
				String qiandaoStr=tvQiandao.getText().toString();
				// The label text doubles as the check-in state: "签到" sends a check-in, "已签到" only
				// shows a toast, and any other text does nothing.
				if (qiandaoStr.equals("签到")) {

					MyHttpConnection con = new MyHttpConnection();
					RequestParams params = new RequestParams();
					params.put("sessionid",myglobal.user.getSessionId());
					params.put("installId", myglobal.readHistory("getuiCID"));
					// myHandler case 6 changes the label to "已签到" only when the reply's canCheckin
					// is true.
					con.post(this, 6, params, myHandler);
				}else if (qiandaoStr.equals("已签到")) {
					
					Toast.makeText(this, "您已经签到", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.lytEltric: //电子处方笺
			if (myglobal.user == null || "".equals(myglobal.user.getUserName())) {
				intent = new Intent(mContext, ActivityDenglu.class);
				startActivity(intent);
			}else {

					intent = new Intent(this, ActivityMyElectronicMRs.class);
					startActivity(intent);
				}
			break;
		case R.id.lytSafe:
			if (myglobal.user == null || "".equals(myglobal.user.getUserName())) {
				intent = new Intent(mContext, ActivityDenglu.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化个人数据
	 */
	private void initGeRenData() {
		myglobal.user.recycle();
		myglobal.user.removeAllValuesHistory();
		UserItem.saveHistory("pref_key_login_kind", "");
		// initView runs afterwards so the layout matches the cleared user.
		initView();
	}

	/**
	 * 获取最新接口
	 */
	private void getNewVersion() {

		MyHttpConnection con = new MyHttpConnection();
		con.post(mContext, 8, null, myHandler);

	}

	/**
	 * 检查版本
	 */
	final void checkVersion() {
		String curVersionNum = "";
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			curVersionNum = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		// Plain string equality: "1.0" and "1.0.0" count as different versions.
		if (curVersionNum.equals(newVersionNum)) {
			Toast.makeText(ActivityWode.this, String.format("当前版本：%s\n您当前使用的已经是最新版本,无需更新.", newVersionNum), Toast.LENGTH_SHORT).show();
		} else {

			if (myglobal.apkContent.equals("")) {
				Toast.makeText(ActivityWode.this, String.format("检测到新版本 %s ,建议升级.", newVersionNum), Toast.LENGTH_SHORT).show();
			}
		}

	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key-down returns false without reaching the superclass, so the Activity's default
		// back handling does not start from this screen.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:

				ImageView ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
				// Decoded at most 300 by 300 before rounding, so large photos are not loaded at
				// full size.
				Bitmap b = Util.loadImgThumbnail(path, 300, 300);
				ivPhoto.setImageBitmap(Util.toRoundBitmap(b));

				b = null;

				break;

			default:
				break;
			}
		}

	};
	static Handler getHandler(ActivityWode activity) {
		return activity.mHandler;
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String str = "";

			switch (msg.what) {
			case 6:// 签到
				str = msg.getData().getString("DETAIL");
				if (MyGlobal.globalFlag) {
					myglobal.Println(str);
				}

				try {
					JSONObject jsonObject = new JSONObject(str);
					boolean canCheckin=jsonObject.getBoolean("canCheckin");
					if (canCheckin) {
						Toast.makeText(ActivityWode.this, "签到成功", Toast.LENGTH_SHORT).show();
						TextView tvQiandao=(TextView) findViewById(R.id.tvQiandao);
						tvQiandao.setText("已签到");
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 5:// 获取推送
				str = msg.getData().getString("DETAIL");
				if (MyGlobal.globalFlag) {
					myglobal.Println(str);
				}
				
				TextView tvTuiUnReadNum = (TextView) ActivityWode.this.findViewById(R.id.tvTuiUnReadNum);

				try {
					JSONObject jsonObject = new JSONObject(str);
						
						// unsignNum arrives as a string and is parsed; a missing key throws
						// JSONException, which leaves both the badge and the check-in label
						// unchanged.
						int unsignNum=Integer.parseInt( jsonObject.getString("unsignNum"));

					// A positive count shows the number, fades the badge from 0.7 to full opacity
					// and shows the check-in label; zero or less hides the label and fades the
					// badge to 0.7.
					if (unsignNum > 0) {
						tvTuiUnReadNum.setText(unsignNum+"");
						ObjectAnimator animator = ObjectAnimator
								.ofFloat(tvTuiUnReadNum, "alpha", 0.7f, 1);
						animator.setDuration(300);
						animator.start();
						findViewById(R.id.tvQiandao).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.tvQiandao).setVisibility(View.GONE);
						ObjectAnimator animator = ObjectAnimator.ofFloat(
								tvTuiUnReadNum, "alpha", 1, 0.7f);
						animator.setDuration(300);
						animator.start();

					}
					// canCheckin is read after the count, so a reply without unsignNum never
					// updates the label.
					boolean canCheckin=jsonObject.getBoolean("canCheckin");
					TextView tvQiandao=(TextView) findViewById(R.id.tvQiandao);
					if (canCheckin) {
						tvQiandao.setText("签到");
					}else {
						tvQiandao.setText("已签到");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 8:// 获取服务器数据
				str = msg.getData().getString("DETAIL");
				if (MyGlobal.globalFlag) {
					myglobal.Println(str);
				}

				if (msg.getData().getInt("state") == 1000 && myglobal.status_Flag) {
					newVersionNum = myglobal.apkVersion;
					newVersionPath = myglobal.apkPath;
					checkVersion();
				}

				break;
			default:

				break;
			}
		}
	};
	public static final long serialVersionUID = 0L;
}
