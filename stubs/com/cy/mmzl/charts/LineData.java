// Stand-in for a chart library's line series.
package com.cy.mmzl.charts;

import android.graphics.Paint;

import java.util.List;

public class LineData {
	private final List<Double> values;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private XEnum.DotStyle dotStyle = XEnum.DotStyle.DOT;

	public LineData(String key, List<Double> dataSeries, int color) {
		this.values = dataSeries;
		linePaint.setColor(color);
		linePaint.setStrokeWidth(3);
		dotPaint.setColor(color);
	}

	public void setDotStyle(XEnum.DotStyle style) {
		dotStyle = style;
	}

	public XEnum.DotStyle getDotStyle() {
		return dotStyle;
	}

	public Paint getLinePaint() {
		return linePaint;
	}

	public Paint getDotPaint() {
		return dotPaint;
	}

	public List<Double> getDataSet() {
		return values;
	}
}
