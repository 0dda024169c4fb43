/*
 * Handles result messages sent to the login activity, reading a type, a state and a content string
 * from each message's data bundle. A successful login records the login kind, fills an empty
 * install ID from the saved getuiCID value, sets the global binding flag and closes the activity.
 * Type 500 builds an upload file name and starts the upload with this handler as an argument,
 * while type 1111 hands a successful upload result to the activity.
 */
package com.calvatec.xkanjkan;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.selrivo.MyGlobal;
import com.selrivo.UserItem;

class LoginHandler extends Handler {
		final ActivityDenglu activity;

		LoginHandler(ActivityDenglu denglu) {
			super();
			activity = denglu;
		}

		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type"); // 消息类型
			int state = msg.getData().getInt("state"); // 状态码
			String content = msg.getData().getString("content"); // 消息内容
			// Every type except 500 schedules DismissTask after 200 ms on a new Handler on the
			// current thread's looper.
			if (type != 500)
				new Handler().postDelayed(new DismissTask(this), 200);
			switch (type) {
			case 1:// 登录
				if (activity.myglobal.status_Flag) {
					// 登陆成功后,设置pref_key_login_kind,登陆方式=4
					UserItem.saveHistory("pref_key_login_kind", "4");
					// 登录成功后,如果还没有安装ID,就使用个推的CID
					if ("".equals(activity.myglobal.user
							.getInstallId())) {
						activity.myglobal.user.setInstallId(activity.myglobal
								.readHistory("getuiCID"));
					}
					MyGlobal.ISBINGDING = true;
					activity.finish();// 登陆成功后关闭这个activity

				}
				// Runs on failure too, so the status flags are reset after every login result.
				activity.myglobal.initStatusFlags();
				break;
			case 2:// 第三方登陆
				if (state == 1000) {
					if ("loginThird"
							.equals(content)) {

						UserItem
								.saveHistory("pref_key_user_third_name",
										activity
												.getThirdPartyName());
						// Any kind other than 1, 2 or 3 leaves pref_key_login_kind unchanged.
						switch (activity.getThirdPartyLoginKind()) {
						case 1:
							// 登陆成功后,设置pref_key_login_kind
							UserItem.saveHistory("pref_key_login_kind", "1");
							break;
						case 2:
							// 登陆成功后,设置pref_key_login_kind
							UserItem.saveHistory("pref_key_login_kind", "2");
							break;
						case 3:
							// 登陆成功后,设置pref_key_login_kind
							UserItem.saveHistory("pref_key_login_kind", "3");
							break;

						}
						// 此处保存OpenId
						UserItem.saveHistory("pref_key_user_openid",
								activity.getThirdPartyOpenId());
						// 登录成功后,如果还没有安装ID,就使用个推的CID
						if ("".equals(activity.myglobal.user
								.getInstallId())) {
							activity.myglobal.user.setInstallId(activity.myglobal
									.readHistory("getuiCID"));
						}
						// A non-empty phone number overwrites the third-party kind with "4" and
						// sets ISBINGDING, matching a plain login.
						if (!"".equals(activity.myglobal.user
								.getUserPhone())) {
							UserItem.saveHistory("pref_key_login_kind", "4");
							MyGlobal.ISBINGDING = true;
						}

						activity.finish();// 登陆成功后关闭这个activity
					}
				} else {
					activity.Toa("三方登录失败", Toast.LENGTH_LONG);
				}
				break;
			case 500: // 文件上传
				if (state == 1) {
					activity
							.setUploadFileName(activity.myglobal
									.readHistory("getuiCID")
									+ activity.getUploadSuffix());
					activity.doUploadFile(MyBaseActivity.BUCKET_NAME,

					activity.getUploadFileName(),
							activity.getUploadFilePath(),
							"", this);// 上传文件
				}
				break;

			case 1111:
				if (state == 1) {
					// Any state other than 1 is ignored.
					activity.handleUploadResult();
				}
				break;
			}
		}

	}
