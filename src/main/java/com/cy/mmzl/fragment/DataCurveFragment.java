/*
 * Fetches the current baby's daily pee counts for the last 7, 15 or 30 days and draws them on two
 * chart views placed in a horizontal scroller. initView sets up the scroller and the request
 * helper, and initEvent registers the radio buttons, creates the progress dialog and starts the
 * first fetch with the 7-day range. Each radio click stores a new range and fetches again. The
 * reply parses the data array, sizes both charts to the frame's height and picks an axis scale
 * from the largest count.
 */
package com.cy.mmzl.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.cy.mmzl.R;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.charts.LineChart03View;
import com.cy.mmzl.charts.LineChart03View_left;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.base.BaseFragment;
import com.fz.pop.FzProgressDialog;
import com.fz.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计的曲线图
 */
@SuppressLint("NewApi")
public class DataCurveFragment extends BaseFragment {
	@ViewInject(id = R.id.title_rd_1)
	private RadioButton mTitleRd1;
	@ViewInject(id = R.id.title_rd_2)
	private RadioButton mTitleRd2;
	@ViewInject(id = R.id.title_rd_3)
	private RadioButton mTitleRd3;

	/**
	 * Range sent as the days parameter; the three radio buttons set it to "7", "15" or "30".
	 */
	private String days = "7";

	@ViewInject(id = R.id.horizontalScrollView1)
	private HorizontalScrollView mHorizontalScrollView1;

	@ViewInject(id = R.id.lineChartView_right)
	private LineChart03View lineChartView;

	@ViewInject(id = R.id.circle_view)
	private LineChart03View_left leftChartView;

	@ViewInject(id = R.id.fl_data_curve)
	private FrameLayout FlDataCurve;

	@ViewInject(id = R.id.tile_rg)
	private RadioGroup mTileRg;
	@ViewInject(id = R.id.rl_data_curve)
	private RelativeLayout rlDataCurve;
	// 统计数据集合
	private List<Double> chartData = new ArrayList<Double>();

	private FzProgressDialog mDialog;

	private MotherHttpReq httpReq;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_data_curve, null);
	}

	@Override
	protected void initView(View view) {
		// Turns off the overscroll effect at the scroller's edges.
		mHorizontalScrollView1.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mHorizontalScrollView1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		httpReq = new MotherHttpReq();
	}

	@Override
	protected void initEvent() {
		mTileRg.setOnClickListener(this);
		mTitleRd1.setOnClickListener(this);
		mTitleRd2.setOnClickListener(this);
		mTitleRd3.setOnClickListener(this);
		mDialog = new FzProgressDialog(getActivity());
		// The first fetch uses httpReq from initView and the dialog created just above, so both
		// must exist by this call.
		getDayData();
	}

	/**
	 * 小便统计
	 */
	public void getDayData() {
		rlDataCurve.setVisibility(View.VISIBLE);
		// Emptied when each request is sent, so the reply's values are not appended to the
		// previous range's values.
		chartData.clear();
		JSONParams params = new JSONParams(true);
		params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
		params.put("days", days);
		httpReq.post(Config.GETPEESTATISTIC, params,
				new MotherCallBack<String>(getActivity(), mDialog) {
					@Override
					public void onSuccess(FzHttpResponse<String> response) {
						super.onSuccess(response);
						JSONObject sourceObject;
						// Starts below any count, so an empty data array leaves max at -1 and uses
						// the smallest scale.
						int max = -1;
						try {
							sourceObject = new JSONObject(response
									.getResponseString());
							JSONArray array = sourceObject.getJSONArray("data");
							lineChartView.setVisibility(View.VISIBLE);
							leftChartView.setVisibility(View.VISIBLE);
							for (int i = 0; i < array.length(); i++) {
								int value = array.getInt(i);
								chartData.add((double) value);

								if (max < array.getInt(i)) {
									max = array.getInt(i);

								}

							}
							// 获取图表高度
							int h = DensityUtils.px2dip(getActivity(),
									(FlDataCurve.getHeight()));

							Log.i("height", h + "");

							// The frame's pixel height goes to dip and back to pixels; the right
							// chart is 650dp wide and the left 300dp, both as tall as the frame.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									DensityUtils.dip2px(getActivity(), 650),
									DensityUtils.dip2px(getActivity(), h));
							lineChartView.setLayoutParams(params);

							LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
									DensityUtils.dip2px(getActivity(), 300),
									DensityUtils.dip2px(getActivity(), h));
							leftChartView.setLayoutParams(params1);

							// Only the right chart is given the counts; the left chart is rendered
							// with the same scale values.
							lineChartView.setChartData(chartData);
							// Scale bands of ten: a max of 17 falls in the second band and renders
							// with (21, 2), and a max of 50 renders with (51, 5).
							if (max <= 10) {
								lineChartView.chartRender(11, 1);
								leftChartView.chartRender(11, 1);
								lineChartView.refreshChart();
								leftChartView.refreshChart();
							}
							if (max > 10 && max <= 20) {
								lineChartView.chartRender(21, 2);
								leftChartView.chartRender(21, 2);
								lineChartView.refreshChart();
								leftChartView.refreshChart();
							}
							if (max > 20 && max <= 30) {
								lineChartView.chartRender(31, 3);
								leftChartView.chartRender(31, 3);
								lineChartView.refreshChart();
								leftChartView.refreshChart();
							}
							if (max > 30 && max <= 40) {
								lineChartView.chartRender(41, 4);
								leftChartView.chartRender(41, 4);
								lineChartView.refreshChart();
								leftChartView.refreshChart();
							}
							if (max > 40 && max <= 50) {
								lineChartView.chartRender(51, 5);
								leftChartView.chartRender(51, 5);
								lineChartView.refreshChart();
								leftChartView.refreshChart();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Reached after a parse error too, since the catch only prints the stack
						// trace.
						mDialog.dismissProgress();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A failed request also closes the progress dialog so it does not stay on
						// screen.
						mDialog.dismissProgress();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The radio group itself is registered too, but its clicks match no case and do nothing.
		switch (v.getId()) {
		case R.id.title_rd_1:
			days = "7";
			getDayData();
			break;
		case R.id.title_rd_2:
			days = "15";

			getDayData();
			break;
		case R.id.title_rd_3:
			days = "30";

			getDayData();
			break;
		}

	}
}
