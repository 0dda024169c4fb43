/*
 * Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), which is not served. No push server:
 * initialize() makes the client id once, keeps it in SharedPreferences "getui_sdk" and hands it to
 * the app as the SDK does, by the broadcast "com.igexin.sdk.action.<PUSH_APPID meta-data>" (to this
 * package) with extras action=10002 and clientid. No messages (action 10001) ever arrive.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class PushManager {

	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		String cid = getClientid(context);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			prefs(context).edit().putString("clientid", cid).commit();
		}
		String appid = "";
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get("PUSH_APPID") != null) {
				appid = String.valueOf(ai.metaData.get("PUSH_APPID"));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		Intent intent = new Intent("com.igexin.sdk.action." + appid);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", cid);
		context.sendBroadcast(intent);
	}

	public String getClientid(Context context) {
		return prefs(context).getString("clientid", null);
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return true;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
	}
}
