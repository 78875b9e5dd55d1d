// Stands in for the maker's plain bitmap displayer (com.fz library).
package com.fz.afinal.bitmap.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/** Sets the bitmap on the view at once, without animation. */
public class SimpleDisplayer implements Displayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(bitmap);
	}
}
