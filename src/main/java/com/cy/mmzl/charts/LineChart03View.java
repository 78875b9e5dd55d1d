/*
 * Draws a single-series line chart over 24 categories labelled 0 to 23, which the constructors
 * fill in. setChartData copies the given values into one line and replaces any earlier line.
 * chartRender passes the label and line lists to the chart and sets the axis scale, grid and label
 * styling. render sizes the plot from the layout parameters and draws it, logging failures instead
 * of throwing them.
 */
package com.cy.mmzl.charts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cy.mmzl.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LineChart03View extends GraphicalView {
	private String TAG = "LineChart03View";
	private LineChart chart = new LineChart();
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	/**
	 * Reused on every setChartData call: it is cleared and refilled, and each new LineData is
	 * built on this same list.
	 */
	private LinkedList<Double> dataSeries3 = new LinkedList<Double>();
	List<String> list = new ArrayList<String>();
	public LineChart03View(Context context) {
		super(context);
		chartDataSet();
	}

	public LineChart03View(Context context, AttributeSet attrs) {
		super(context, attrs);
		chartDataSet();
	}

	public LineChart03View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		chartDataSet();
	}

	/**
	 * setLayerType needs API 11, so the lint check for newer calls is suppressed here. max
	 * becomes the data axis maximum and steps its step.
	 */
	@SuppressLint("NewApi")
	public void chartRender(double max, double steps) {
		try {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			chart.setCategories(labels);
			chart.setDataSource(chartData);
			chart.getDataAxis().setDetailModeSteps(1.0);
			chart.getDataAxis().setAxisMax(max);
			chart.getDataAxis().setAxisSteps(steps);
			// The axis is hidden, but its max and steps still set the vertical scale.
			chart.getDataAxis().hide();
			chart.getCategoryAxis().getTickLabelPaint()
					.setTextAlign(Paint.Align.CENTER);
			chart.getCategoryAxis().setTickLabelRotateAngle(0f);
			// Transparent tick marks leave the category labels visible without marks.
			chart.getCategoryAxis().getTickMarksPaint().setColor(Color.TRANSPARENT);
			chart.getPlotGrid().showVerticalLines();
			chart.getPlotGrid().setVerticalLineStyle(XEnum.LineStyle.DASH);
			chart.getPlotLegend().hide();
			chart.disableHighPrecision();
			chart.getDataAxis().getTickLabelPaint().setTextSize(26);
			chart.getCategoryAxis().getTickLabelPaint().setTextSize(26);
			
			List<AnchorDataPoint> mAnchorSet=new ArrayList<AnchorDataPoint>();
			chart.setAnchorDataPoint(mAnchorSet);
			chart.disablePanMode();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private void chartDataSet() {
		// Each instance runs only one constructor, so this yields exactly 24 labels.
		for (int i = 0; i < 24; i++) {
			labels.add(""+i);
		}
	}
	
	public void setChartData(List<Double> list) {
		dataSeries3.clear();
		// An empty input list leaves the line with no points.
		for (int i = 0; i < list.size(); i++) {
			dataSeries3.add(list.get(i));
		}
		LineData lineData3 = new LineData("圆点", dataSeries3, Color.RED);
		lineData3.setDotStyle(XEnum.DotStyle.DOT);
		lineData3.getLinePaint().setColor(getResources().getColor(R.color.line_bule));
        lineData3.getLinePaint().setStrokeWidth(2);
        lineData3.getDotPaint().setColor(getResources().getColor(R.color.line_bule));  
		// The new line replaces the one of the previous call.
		chartData.clear();
		chartData.add(lineData3);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		chart.setChartRange(w, h);
	}

	@Override
	public void render(Canvas canvas) {
		try {
			// Recomputed on every draw from the layout parameters less 10, so this range takes
			// over from the one set in onSizeChanged.
			chart.setChartRange(0,0,getLayoutParams().width-10,getLayoutParams().height-10);
			chart.setPadding(70, 90, 100, 35);
			chart.render(canvas);
		} catch (Exception e) {
			// Logging keeps a drawing failure from propagating out of the draw pass.
			Log.e(TAG, e.toString());
		}

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
