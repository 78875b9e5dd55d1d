// Stands in for the maker's logger (com.fz library).
package com.fz.utils;

import android.util.Log;

/** android.util.Log; d and i only while FzConfig.Log.isDubug, errors always. */
public class LogUtils {

	public static void d(String tag, String msg) {
		if (FzConfig.Log.isDubug) {
			Log.d(tag(tag), String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (FzConfig.Log.isDubug) {
			Log.i(tag(tag), String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag(tag), String.valueOf(msg));
	}

	private static String tag(String tag) {
		if (!FzConfig.Log.isPoint) {
			return tag;
		}
		StackTraceElement s = new Throwable().getStackTrace()[2];
		return tag + "(" + s.getFileName() + ":" + s.getLineNumber() + ")";
	}
}
