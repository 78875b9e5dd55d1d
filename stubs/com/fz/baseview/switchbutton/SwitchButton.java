// Stands in for the maker's library com.fz.baseview.switchbutton (an on/off toggle drawn in code).
package com.fz.baseview.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * d), widthSpec), resolveSize((int) (28 * d), heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(isChecked() ? 0xff4cd964 : 0xffcccccc);
		canvas.drawRoundRect(0, 0, w, h, r, r, paint);
		paint.setColor(0xffffffff);
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 2, paint);
	}
}
