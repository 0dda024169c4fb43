/*
 * Stand-in for ShareSDK's onekeyshare cn.sharesdk.onekeyshare.OnekeyShare (the share page), with no
 * page: show() shares the content straight to the chosen platform once the caller's current main
 * thread work is done, so a listener the caller sets on that platform right after show() gets the
 * result (see Platform). With no platform chosen nothing is shared.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	private String platform;
	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		ShareSDK.initSDK(context);
		if (platform == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Platform plat = ShareSDK.getPlatform(platform);
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(title);
				sp.setTitleUrl(titleUrl);
				sp.setText(text);
				sp.setImageUrl(imageUrl);
				sp.setUrl(url);
				sp.setShareType(Platform.SHARE_WEBPAGE);
				plat.share(sp);
			}
		});
	}
}
