/*
 * Stand-in for SMSSDK (cn.smssdk.SMSSDK), the SMS code verification service, which is not served.
 * No SMS is sent: asking for a code makes a 4-digit code for that phone, keeps it and writes it to
 * the log (tag "SMSSDK") where the user can read it; submitting compares it with the kept one.
 * Results go to the registered EventHandlers on the SDK's own worker thread, as with the SDK, and the
 * callers hand them on to their main thread themselves.
 */
package cn.smssdk;

import android.content.Context;
import android.telephony.SmsMessage;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSSDK {

	public static final int RESULT_ERROR = 0;
	public static final int RESULT_COMPLETE = -1;

	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final String TAG = "SMSSDK";

	private static final CopyOnWriteArrayList<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	private static final ConcurrentHashMap<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4})(?!\\d)");

	private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SMSSDK");
			t.setDaemon(true);
			return t;
		}
	});

	public interface VerifyCodeReadListener {
		void onReadVerifyCode(String code);
	}

	public static void initSDK(Context context, String appkey, String appSecrect) {
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
		handler.onRegister();
	}

	public static void unregisterAllEventHandler() {
		for (EventHandler h : handlers) {
			h.onUnregister();
		}
		handlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(country + " " + phone, code);
		Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
		post(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String key = country + " " + phone;
		String kept = codes.get(key);
		if (kept != null && kept.equals(code)) {
			codes.remove(key);
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("{\"status\":468,\"detail\":\"需要校验的验证码错误\"}"));
		}
	}

	/**
	 * Reads a 4-digit code from a received SMS and hands it to the listener.
	 */
	public static void readVerificationCode(SmsMessage msg, VerifyCodeReadListener listener) {
		if (msg == null || listener == null || msg.getMessageBody() == null) {
			return;
		}
		Matcher m = CODE.matcher(msg.getMessageBody());
		if (m.find()) {
			listener.onReadVerifyCode(m.group(1));
		}
	}

	private static void post(final int event, final int result, final Object data) {
		worker.execute(new Runnable() {
			public void run() {
				for (EventHandler h : handlers) {
					h.beforeEvent(event, data);
				}
				for (EventHandler h : handlers) {
					h.afterEvent(event, result, data);
				}
			}
		});
	}
}
