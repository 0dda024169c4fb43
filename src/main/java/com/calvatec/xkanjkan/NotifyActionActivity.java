/*
 * Handles a tapped notification by reading a "type" extra plus the extras that type needs, then
 * deciding where to go. Without a logged-in user it simply closes. If a stored history flag says
 * the app is alive, it brings the app's task forward. For the four known types it then posts a
 * runnable to run 100 ms later and finishes itself at once; the two chat types send a broadcast
 * first. Otherwise it opens the splash screen.
 */
package com.calvatec.xkanjkan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;

public class NotifyActionActivity extends MyBaseActivity {
	private String kind = "";
	private String Idx = "";
	private String type = "";
	long serviceIdx = 0;
	long doctorIdx = 0;
	String title = "";
	String linkUrl = "";
	public static final String TYPE_NEWS = "1"; //资讯
	public static long doctorIdxs = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra becomes "" so the equals checks below cannot throw and fall to the plain
		// finish branch.
		type = getIntent().getStringExtra("type") == null ? "" : getIntent().getStringExtra("type");
		//根据type跳转页面并传递效能对应的数据
		if(type.equals("service") || type.equals("advice")){
			// Both ids default to 0 when the extra is absent.
			serviceIdx = getIntent().getLongExtra("serviceIdx", 0);
			doctorIdx = getIntent().getLongExtra("doctorIdx", 0);
		}

		if(type.equals("articleWithNoComment") || type.equals("article")){//文章资讯
			title  =getIntent().getStringExtra("title") == null ? "" : getIntent().getStringExtra("title");
			linkUrl =getIntent().getStringExtra("linkUrl") == null ? "" : getIntent().getStringExtra("linkUrl");
		}
		push_process();
	}

	private void push_process() {
		// A user index of "" or "0" counts as not logged in, so nothing is opened.
		if (myglobal.user == null || "".equals(myglobal.user.getUserIdx()) || "0".equals(myglobal.user.getUserIdx())) {
			this.finish();
			return;
		}
		
		// Only the exact stored value "1" takes the in-app route; any other value restarts through
		// the splash screen.
		if (myglobal.readHistory("yisheng_app_alive").equals("1")) {
			moveToFront(this);
			if (type.equals("article")) {
				try {
	            	Handler handler = new Handler();
	            	handler.postDelayed(new NotifyActionActivity$1(this), 100);
				} catch (Exception ex) {

				}
				finish();
			} else if(type.equals("service")){
				// Sent so a receiver registered for this action can act before the delayed chat
				// start.
				Intent it = new Intent("com.yisheng.tizhi.chatting.finish");
				this.sendBroadcast(it);
				Handler handler = new Handler();
				// The chat screen starts 100 ms after the finish broadcast, and finish() below
				// has already run by then.
				handler.postDelayed(new NotifyActionActivity$2(this), 100);
				finish();
			} else if(type.equals("articleWithNoComment")){//文章资讯
				try {
					Handler handler = new Handler();
					handler.postDelayed(new NotifyActionActivity$3(this), 100);
				} catch (Exception ex) {

				}
				finish();
			} else if (type.equals("advice")){
				Intent it = new Intent("com.yisheng.tizhi.chatting.finish");
				this.sendBroadcast(it);
				Handler handler = new Handler();
				handler.postDelayed(new NotifyActionActivity$4(this), 100);
				finish();
			} else {
				// For an unknown or empty type the only effect is the task move above.
				finish();
			}
		} else {
			Intent intent = new Intent(this, ActivitySplash.class);
			startActivity(intent);
			finish();
		}
	}

	// Read by the runnables NotifyActionActivity$1..$4 started above.
	static String access$000(NotifyActionActivity activity) {
		return activity.linkUrl;
	}

	static String access$100(NotifyActionActivity activity) {
		return activity.title;
	}

	static long access$200(NotifyActionActivity activity) {
		return activity.doctorIdx;
	}

	static long access$300(NotifyActionActivity activity) {
		return activity.serviceIdx;
	}

	public static void moveToFront(Context context)
	{
		// Below API 11 the task is not moved at all.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			return;
		}

		ActivityManager mActivityManager = (android.app.ActivityManager) (context
				.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> AppTask = mActivityManager.getRunningTasks(Integer.MAX_VALUE);
		
        for (int i=0; i<AppTask.size(); i++) {
		   // A task matches when the package name appears anywhere in its base activity's short
		   // string, e.g. "{com.calvatec.xkanjkan/.ActivitySplash}" contains
		   // "com.calvatec.xkanjkan". Every matching task is moved, not just the first.
		   if (AppTask.get(i).baseActivity.toShortString().indexOf(context.getPackageName()) > -1) {
		      mActivityManager.moveTaskToFront(AppTask.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
		   }
		}
	}

}
