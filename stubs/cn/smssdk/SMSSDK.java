// Stand-in for the Mob SMS verification SDK (no SMS is sent: the code is kept per phone and logged).
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	/** Last code "sent" to each country+phone; the SMS inbox of the stand-in. */
	static final Map<String, String> sentCodes = new HashMap<String, String>();
	private static final Random random = new Random();

	/**
	 * Empty here: both keys are ignored, whereas the real SDK needs them.
	 */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		// No SMS is sent: a random four-digit code is made locally and logged.
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (SMSSDK.class) {
			sentCodes.put(country + phone, code);
		}
		Log.i("SMSSDK", "code for " + phone + ": " + code);
		deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (SMSSDK.class) {
			sent = sentCodes.get(country + phone);
		}
		// Checked only against the local map, whereas the real SDK asks its server.
		if (sent != null && sent.equals(code)) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("verification code does not match"));
		}
	}

	private static void deliver(final int event, final int result, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<EventHandler> now;
				synchronized (SMSSDK.class) {
					now = new ArrayList<EventHandler>(handlers);
				}
				for (EventHandler h : now) {
					h.afterEvent(event, result, data);
				}
			}
		});
	}
}
