// Stand-in for a chart library's value (y) axis.
package com.cy.mmzl.charts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DataAxis {
	private double max = 100, steps = 10;
	private boolean visible = true;
	private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DataAxis() {
		tickLabelPaint.setColor(Color.DKGRAY);
		tickLabelPaint.setTextAlign(Paint.Align.RIGHT);
		axisPaint.setColor(Color.GRAY);
		axisPaint.setStrokeWidth(2);
	}

	/** The stand-in draws no detail ticks between the steps. */
	public void setDetailModeSteps(double steps) {
	}

	public void setAxisMax(double max) {
		this.max = max;
	}

	public void setAxisSteps(double steps) {
		this.steps = steps;
	}

	public void hide() {
		visible = false;
	}

	public Paint getTickLabelPaint() {
		return tickLabelPaint;
	}

	/** y of value v in a plot area from top to bottom; the axis starts at 0. */
	float valueToY(double v, float top, float bottom) {
		return (float) (bottom - (bottom - top) * v / max);
	}

	void draw(Canvas canvas, float left, float top, float bottom) {
		if (!visible) {
			return;
		}
		canvas.drawLine(left, top, left, bottom, axisPaint);
		double step = steps > 0 ? steps : max;
		for (double v = 0; v <= max + 1e-9; v += step) {
			float y = valueToY(v, top, bottom);
			canvas.drawLine(left - 6, y, left, y, axisPaint);
			String label = v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
			canvas.drawText(label, left - 10, y + tickLabelPaint.getTextSize() / 3, tickLabelPaint);
		}
	}
}
