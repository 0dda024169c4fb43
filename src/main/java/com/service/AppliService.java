package com.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by the main tab screen when the app is left with a second Back press, with the
 * app-wide JSON ("data") and the user ("userIdx"). It takes the start and ends itself.
 */
public class AppliService extends Service {

	private static final String TAG = "AppliService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null) {
			Log.d(TAG, "userIdx=" + intent.getExtras().getString("userIdx") + " data=" + intent.getExtras().getString("data"));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
