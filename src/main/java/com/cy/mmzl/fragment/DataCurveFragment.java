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
	 * Range in days sent to the server as a string. Only "7", "15" and "30" are set, one for each
	 * title button.
	 */
	private String days = "7";

	@ViewInject(id = R.id.horizontalScrollView1)
	private HorizontalScrollView mHorizontalScrollView1;

	@ViewInject(id = R.id.lineChartView_right)
	private LineChart03View lineChartView;

	@ViewInject(id = R.id.circle_view)
	private LineChart03View_left LineChart03View_left;

	@ViewInject(id = R.id.fl_data_curve)
	private FrameLayout FlDataCurve;

	@ViewInject(id = R.id.tile_rg)
	private RadioGroup mTileRg;
	@ViewInject(id = R.id.rl_data_curve)
	private RelativeLayout rlDataCurve;
	// 统计数据集合
	private List<Double> list2 = new ArrayList<Double>();

	private FzProgressDialog mDialog;

	private MotherHttpReq httpReq;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_data_curve, null);
	}

	@Override
	protected void initView(View view) {
		mHorizontalScrollView1.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Software rendering is forced for the scroll view and the charts inside it.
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
		// The first load uses the default 7-day range.
		getDayData();
	}

	/**
	 * 小便统计
	 */
	public void getDayData() {
		rlDataCurve.setVisibility(View.VISIBLE);
		// The list is cleared before each request, so a new range replaces the old points instead
		// of adding to them.
		list2.clear();
		JSONParams params = new JSONParams(true);
		params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
		params.put("days", days);
		httpReq.post(Config.GETPEESTATISTIC, params,
				new MotherCallBack<String>(getActivity(), mDialog) {
					@Override
					public void onSuccess(FzHttpResponse<String> response) {
						super.onSuccess(response);
						JSONObject sourceObject;
						// This holds the largest value in the data. It stays -1 when the array is
						// empty, which falls into the smallest scale.
						int number1 = -1;
						try {
							sourceObject = new JSONObject(response
									.getResponseString());
							JSONArray array = sourceObject.getJSONArray("data");
							lineChartView.setVisibility(View.VISIBLE);
							LineChart03View_left.setVisibility(View.VISIBLE);
							for (int i = 0; i < array.length(); i++) {
								int value = array.getInt(i);
								list2.add((double) value);

								if (number1 < array.getInt(i)) {
									number1 = array.getInt(i);

								}

							}
							// 获取图表高度
							int h = DensityUtils.px2dip(getActivity(),
									(FlDataCurve.getHeight()));

							Log.i("height", h + "");

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									DensityUtils.dip2px(getActivity(), 650),
									DensityUtils.dip2px(getActivity(), h));
							lineChartView.setLayoutParams(params);

							LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
									DensityUtils.dip2px(getActivity(), 300),
									DensityUtils.dip2px(getActivity(), h));
							LineChart03View_left.setLayoutParams(params1);

							lineChartView.setChartData(list2);
							// The axis scale follows the largest value: up to 10 gives (11, 1), up
							// to 20 gives (21, 2), and so on up to 50. A maximum of 17, for
							// example, renders with (21, 2). A maximum above 50 matches no branch,
							// so neither chart is rendered or refreshed.
							if (number1 <= 10) {
								lineChartView.chartRender(11, 1);
								LineChart03View_left.chartRender(11, 1);
								lineChartView.refreshChart();
								LineChart03View_left.refreshChart();
							}
							if (number1 > 10 && number1 <= 20) {
								lineChartView.chartRender(21, 2);
								LineChart03View_left.chartRender(21, 2);
								lineChartView.refreshChart();
								LineChart03View_left.refreshChart();
							}
							if (number1 > 20 && number1 <= 30) {
								lineChartView.chartRender(31, 3);
								LineChart03View_left.chartRender(31, 3);
								lineChartView.refreshChart();
								LineChart03View_left.refreshChart();
							}
							if (number1 > 30 && number1 <= 40) {
								lineChartView.chartRender(41, 4);
								LineChart03View_left.chartRender(41, 4);
								lineChartView.refreshChart();
								LineChart03View_left.refreshChart();
							}
							if (number1 > 40 && number1 <= 50) {
								lineChartView.chartRender(51, 5);
								LineChart03View_left.chartRender(51, 5);
								lineChartView.refreshChart();
								LineChart03View_left.refreshChart();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// This is reached even after a JSONException, so the progress dialog is
						// always dismissed on success.
						mDialog.dismissProgress();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A failed request also dismisses the dialog, so it never stays on screen.
						mDialog.dismissProgress();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Each button sets its range and reloads. The group itself matches no case.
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
