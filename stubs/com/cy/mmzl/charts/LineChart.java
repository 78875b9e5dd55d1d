// Stand-in for a chart library's line chart: each series drawn as a line over its categories.
package com.cy.mmzl.charts;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class LineChart {
	private List<String> categories = new ArrayList<String>();
	private List<LineData> series = new ArrayList<LineData>();
	private final DataAxis dataAxis = new DataAxis();
	private final CategoryAxis categoryAxis = new CategoryAxis();
	private final PlotGrid plotGrid = new PlotGrid();
	private final PlotLegend plotLegend = new PlotLegend();
	private float x, y, width, height;
	private float padLeft, padTop, padRight, padBottom;

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public void setDataSource(List<LineData> series) {
		this.series = series;
	}

	public DataAxis getDataAxis() {
		return dataAxis;
	}

	public CategoryAxis getCategoryAxis() {
		return categoryAxis;
	}

	public PlotGrid getPlotGrid() {
		return plotGrid;
	}

	public PlotLegend getPlotLegend() {
		return plotLegend;
	}

	/** The stand-in always computes in float. */
	public void disableHighPrecision() {
	}

	/** The stand-in draws no anchors. */
	public void setAnchorDataPoint(List<AnchorDataPoint> anchors) {
	}

	/** The stand-in never pans. */
	public void disablePanMode() {
	}

	public void setChartRange(float width, float height) {
		setChartRange(0, 0, width, height);
	}

	public void setChartRange(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
	}

	/** Draws the chart; false when the range leaves no plot area. */
	public boolean render(Canvas canvas) {
		float left = x + padLeft, top = y + padTop, right = x + width - padRight, bottom = y + height - padBottom;
		if (right <= left || bottom <= top) {
			return false;
		}
		int n = categories.size();
		plotGrid.draw(canvas, n, left, top, right, bottom);
		dataAxis.draw(canvas, left, top, bottom);
		categoryAxis.draw(canvas, categories, left, right, bottom);
		for (LineData d : series) {
			List<Double> values = d.getDataSet();
			float px = 0, py = 0;
			boolean has = false;
			for (int i = 0; i < values.size() && i < n; i++) {
				Double v = values.get(i);
				if (v == null) {
					has = false;
					continue;
				}
				float cx = CategoryAxis.categoryX(i, n, left, right);
				float cy = dataAxis.valueToY(v, top, bottom);
				if (has) {
					canvas.drawLine(px, py, cx, cy, d.getLinePaint());
				}
				if (d.getDotStyle() == XEnum.DotStyle.DOT) {
					canvas.drawCircle(cx, cy, 5, d.getDotPaint());
				}
				px = cx;
				py = cy;
				has = true;
			}
		}
		return true;
	}
}
