// Stand-in for a chart library's category (x) axis.
package com.cy.mmzl.charts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

public class CategoryAxis {
	private float rotateAngle;
	private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CategoryAxis() {
		tickLabelPaint.setColor(Color.DKGRAY);
		tickMarksPaint.setColor(Color.GRAY);
		axisPaint.setColor(Color.GRAY);
		axisPaint.setStrokeWidth(2);
	}

	public Paint getTickLabelPaint() {
		return tickLabelPaint;
	}

	public Paint getTickMarksPaint() {
		return tickMarksPaint;
	}

	public void setTickLabelRotateAngle(float angle) {
		rotateAngle = angle;
	}

	/** x of category i of n spread over left..right. */
	static float categoryX(int i, int n, float left, float right) {
		return n > 1 ? left + (right - left) * i / (n - 1) : (left + right) / 2;
	}

	void draw(Canvas canvas, List<String> categories, float left, float right, float bottom) {
		int n = categories.size();
		if (n == 0) {
			return;
		}
		canvas.drawLine(left, bottom, right, bottom, axisPaint);
		for (int i = 0; i < n; i++) {
			float x = categoryX(i, n, left, right);
			canvas.drawLine(x, bottom, x, bottom + 6, tickMarksPaint);
			float y = bottom + 10 + tickLabelPaint.getTextSize();
			canvas.save();
			canvas.rotate(rotateAngle, x, y);
			canvas.drawText(categories.get(i), x, y, tickLabelPaint);
			canvas.restore();
		}
	}
}
