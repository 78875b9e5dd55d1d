// Stands in for the maker's screen-density helpers (com.fz library).
package com.fz.utils;

import android.content.Context;

public class DensityUtils {

	public static int dip2px(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int px2dip(Context context, float px) {
		return Math.round(px / context.getResources().getDisplayMetrics().density);
	}

	public static int getScreenW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
