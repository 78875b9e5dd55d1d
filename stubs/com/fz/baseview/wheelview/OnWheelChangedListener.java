// Stands in for the maker's library com.fz.baseview.wheelview (wheel picker listener).
package com.fz.baseview.wheelview;

public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
