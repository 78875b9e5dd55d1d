package com.cy.mmzl.charts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

/**
 * The fixed value axis beside the scrolling LineChart03View: the same range and padding, with the
 * value axis shown and no categories or series, so its ticks line up with the curve.
 */
public class LineChart03View_left extends GraphicalView {
	private String TAG = "LineChart03View_left";
	private LineChart chart = new LineChart();

	public LineChart03View_left(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * max becomes the value axis maximum and steps its step, as in LineChart03View.
	 */
	@SuppressLint("NewApi")
	public void chartRender(double max, double steps) {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		chart.setCategories(new ArrayList<String>());
		chart.setDataSource(new ArrayList<LineData>());
		chart.getDataAxis().setAxisMax(max);
		chart.getDataAxis().setAxisSteps(steps);
		chart.getDataAxis().getTickLabelPaint().setTextSize(26);
	}

	@Override
	public void render(Canvas canvas) {
		try {
			chart.setChartRange(0, 0, getLayoutParams().width - 10, getLayoutParams().height - 10);
			chart.setPadding(70, 90, 100, 35);
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
}
