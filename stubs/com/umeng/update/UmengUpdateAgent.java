// Stand-in for the Umeng update SDK: every check answers "no update" (status 1) to the listener set
// at answer time, posted to the main thread.
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int NO = 1, NO_WIFI = 2;
	private static UmengUpdateListener listener;
	private static boolean onlyWifi = true;

	public static void setDefault() {
		listener = null;
		onlyWifi = true;
	}

	public static void setUpdateOnlyWifi(boolean only) {
		onlyWifi = only;
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	/**
	 * Unlike the SDK, this asks no server. It answers status 2 when off Wi-Fi with Wi-Fi-only set,
	 * else 1, and never reports an update.
	 */
	public static void update(Context context) {
		NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean wifi = net != null && net.isConnected() && net.getType() == ConnectivityManager.TYPE_WIFI;
		answer(onlyWifi && !wifi ? NO_WIFI : NO);
	}

	public static void forceUpdate(Context context) {
		answer(NO);
	}

	private static void answer(final int status) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(status, new UpdateResponse());
				}
			}
		});
	}
}
