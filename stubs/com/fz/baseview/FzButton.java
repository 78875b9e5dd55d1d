// Stands in for the maker's library com.fz.baseview (a button with a rounded background).
package com.fz.baseview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class FzButton extends Button {

	public FzButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Rounds the corners (radius in px) of a plain colour or shape background. */
	public void setRadius(int radius) {
		Drawable bg = getBackground();
		if (bg instanceof ColorDrawable) {
			GradientDrawable g = new GradientDrawable();
			g.setColor(((ColorDrawable) bg).getColor());
			bg = g;
		}
		if (bg instanceof GradientDrawable) {
			bg = bg.mutate();
			((GradientDrawable) bg).setCornerRadius(radius);
			setBackground(bg);
		}
	}
}
