// Stand-in for a chart library's legend.
package com.cy.mmzl.charts;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

public class PlotLegend {
	private boolean visible = true;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PlotLegend() {
		paint.setTextSize(24);
	}

	public void hide() {
		visible = false;
	}

	void draw(Canvas canvas, List<LineData> series, float left, float top) {
		if (!visible) {
			return;
		}
		float x = left;
		for (LineData d : series) {
			paint.setColor(d.getLinePaint().getColor());
			canvas.drawText(d.getKey(), x, top, paint);
			x += paint.measureText(d.getKey()) + 20;
		}
	}
}
