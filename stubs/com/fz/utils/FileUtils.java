// Stands in for the maker's file helpers (com.fz library).
package com.fz.utils;

import android.os.Environment;

public class FileUtils {

	/** Whether external storage is mounted. */
	public static boolean isSDExits() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
