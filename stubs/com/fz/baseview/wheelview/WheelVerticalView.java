// Stands in for the maker's library com.fz.baseview.wheelview (vertical wheel picker).
package com.fz.baseview.wheelview;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheel {

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
