/*
 * Forwards error and verbose messages to android.util.Log and logs a null message as "null".
 */
package com.cy.mmzl.utils;

import android.util.Log;

/**
 * The app's log.
 */
public class CYLog {
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
