// Stands in for the maker's toast helper (com.fz library).
package com.fz.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/** Toasts on the main thread with the application context given to init; empty texts are ignored. */
public class ToastUtils {
	private static Context context;

	public static void init(Context appContext) {
		context = appContext.getApplicationContext();
	}

	public static void showLongToast(CharSequence text) {
		show(text, Toast.LENGTH_LONG);
	}

	public static void showLongToast(int resId) {
		if (context != null) {
			show(context.getText(resId), Toast.LENGTH_LONG);
		}
	}

	public static void showShortToast(CharSequence text) {
		show(text, Toast.LENGTH_SHORT);
	}

	private static void show(final CharSequence text, final int duration) {
		if (context == null || TextUtils.isEmpty(text)) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}
}
