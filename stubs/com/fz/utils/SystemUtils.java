// Stands in for the maker's system helpers (com.fz library).
package com.fz.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SystemUtils {

	/** Whether a network is connected. */
	public static boolean checkNet(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo n = cm == null ? null : cm.getActiveNetworkInfo();
		return n != null && n.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		return checkNet(context);
	}

	/** The versionName of the app, "" when unknown. */
	public static String getAppVersion(Context context) {
		try {
			String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return v == null ? "" : v;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
