// Stands in for the maker's bitmap displayer type (com.fz library).
package com.fz.afinal.bitmap.display;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/** How FinalBitmap puts a loaded bitmap on its view. */
public interface Displayer extends BitmapDisplayer {
}
