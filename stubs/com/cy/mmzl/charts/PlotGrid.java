// Stand-in for a chart library's plot grid (vertical lines only).
package com.cy.mmzl.charts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class PlotGrid {
	private boolean vertical;
	private final Paint verticalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PlotGrid() {
		verticalPaint.setColor(Color.LTGRAY);
	}

	public void showVerticalLines() {
		vertical = true;
	}

	public void setVerticalLineStyle(XEnum.LineStyle style) {
		verticalPaint.setPathEffect(style == XEnum.LineStyle.DASH ? new DashPathEffect(new float[] { 10, 6 }, 0) : null);
	}

	void draw(Canvas canvas, int n, float left, float top, float right, float bottom) {
		if (!vertical) {
			return;
		}
		for (int i = 0; i < n; i++) {
			float x = CategoryAxis.categoryX(i, n, left, right);
			canvas.drawLine(x, top, x, bottom, verticalPaint);
		}
	}
}
