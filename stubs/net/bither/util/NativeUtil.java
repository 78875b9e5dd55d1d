// Stand-in for the Bither native JPEG compressor: writes the bitmap with Bitmap.compress.
package net.bither.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {
	public static void compressBitmap(Bitmap bitmap, int quality, String filePath, boolean optimize) {
		try (FileOutputStream out = new FileOutputStream(filePath)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			Log.e("NativeUtil", "cannot write " + filePath, e);
		}
	}
}
