/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), the sign-in and share service, which is
 * not served. No network: each platform answers on its own from the stand-in account (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static Context context;
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}

	public static Platform getPlatform(Context ctx, String name) {
		if (context == null && ctx != null) {
			initSDK(ctx);
		}
		return getPlatform(name);
	}

	/**
	 * One instance per name, so a listener set on it is the one its actions report to.
	 */
	public static synchronized Platform getPlatform(String name) {
		if (name == null) {
			return null;
		}
		Platform plat = platforms.get(name);
		if (plat == null) {
			if (QQ.NAME.equals(name)) {
				plat = new QQ();
			} else if (QZone.NAME.equals(name)) {
				plat = new QZone();
			} else if (Wechat.NAME.equals(name)) {
				plat = new Wechat();
			} else if (WechatMoments.NAME.equals(name)) {
				plat = new WechatMoments();
			} else if (SinaWeibo.NAME.equals(name)) {
				plat = new SinaWeibo();
			} else {
				plat = new Platform(name);
			}
			platforms.put(name, plat);
		}
		return plat;
	}
}
