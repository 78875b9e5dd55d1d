// Stands in for the maker's view helpers (com.fz library).
package com.fz.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class ViewUtils {

	/** Shakes the view sideways and toasts msg. */
	public static void shakeViewAndToast(Context context, View view, String msg) {
		TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setDuration(500);
		shake.setInterpolator(new CycleInterpolator(4));
		view.startAnimation(shake);
		ToastUtils.showShortToast(msg);
	}

	/** A bitmap of the view as drawn now (at least 1x1). */
	public static Bitmap captureView(View view) {
		Bitmap b = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}
}
