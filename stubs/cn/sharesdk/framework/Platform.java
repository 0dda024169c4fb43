/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (one sign-in/share platform), with no
 * network. Authorising (showUser) and sharing answer on a worker thread, as the SDK does, through
 * the PlatformActionListener set on the platform at that time. The answer comes from settings:
 * app.sharesdk.result = complete (default) | cancel | error, and the account signed in to platform
 * NAME from app.sharesdk.NAME.userId / .userName / .userIcon (defaults "NAME-user-1", "NAME用户", "").
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static final int SHARE_WEBPAGE = 4;

	private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ShareSDK");
			t.setDaemon(true);
			return t;
		}
	});

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private volatile PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void removeAccount(boolean removeCookie) {
		db.set(null, null, null);
	}

	/**
	 * Authorises if needed and gets the user's data; account is null for the signed-in user.
	 */
	public void showUser(final String account) {
		worker.execute(new Runnable() {
			public void run() {
				String result = System.getProperty("app.sharesdk.result", "complete");
				if (result.equals("complete")) {
					String prefix = "app.sharesdk." + name + ".";
					db.set(System.getProperty(prefix + "userId", name + "-user-1"),
							System.getProperty(prefix + "userName", name + "用户"),
							System.getProperty(prefix + "userIcon", ""));
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("id", db.getUserId());
					res.put("nickname", db.getUserName());
					res.put("icon", db.getUserIcon());
					report(ACTION_USER_INFOR, result, res);
				} else {
					report(ACTION_USER_INFOR, result, null);
				}
			}
		});
	}

	public void share(ShareParams params) {
		worker.execute(new Runnable() {
			public void run() {
				report(ACTION_SHARE, System.getProperty("app.sharesdk.result", "complete"), new HashMap<String, Object>());
			}
		});
	}

	private void report(int action, String result, HashMap<String, Object> res) {
		PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		if (result.equals("complete")) {
			l.onComplete(this, action, res);
		} else if (result.equals("cancel")) {
			l.onCancel(this, action);
		} else {
			l.onError(this, action, new Throwable(name + ": action " + action + " failed"));
		}
	}

	public static class ShareParams {
		private String title;
		private String text;
		private int shareType;
		private String titleUrl;
		private String imageUrl;
		private String url;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
