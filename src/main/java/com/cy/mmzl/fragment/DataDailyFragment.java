/*
 * Shows one day's pee records for the current baby and lets the user step one day back or forward,
 * within the anchor day and the 14 days before it. getData fixes the anchor (LongData) from the
 * clock and sets the label and the date string sent to the server. The arrow clicks move the shown
 * day and fetch through getDataDaily, whose callback fills the adapter that getDailyList builds.
 * initData builds the adapter before the first request because the callback writes into mAdapter.
 */
package com.cy.mmzl.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.bean.BabyPeeData;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.utils.Date_U;
import com.cy.mmzl.view.EmptyView;
import com.fz.adapter.BaseAdapterHelper;
import com.fz.adapter.QuickAdapter;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.base.BaseFragment;
import com.fz.pop.FzProgressDialog;
import com.fz.pulltorefresh.library.PullToRefreshBase;
import com.fz.pulltorefresh.library.PullToRefreshListView;
import com.fz.utils.ToastUtils;

import java.util.Calendar;
import java.util.List;

public class DataDailyFragment extends BaseFragment {
	@ViewInject(id = R.id.listview)
	private PullToRefreshListView mDisplay;
	@ViewInject(id = R.id.iv_daily_img_left)
	private ImageView mDailyLeft;
	@ViewInject(id = R.id.iv_daily_img_right)
	private ImageView mDailyRight;
	private FzProgressDialog mDialog;
	@ViewInject(id = R.id.tv_data_daily_time)
	private TextView mDailyTime;
	@ViewInject(id = R.id.emptyview)
	private EmptyView mEmptyView;
	/**
	 * Day sent as the "date" parameter, in year-month-day form with two-digit month and day.
	 */
	private String data;
	private MotherHttpReq httpReq;
	QuickAdapter<BabyPeeData> mAdapter;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minte;
	private int ss;
	/**
	 * Value of the day being shown; compared with LongData to bound the steps and to pick the
	 * empty text.
	 */
	private long data1;
	private String dataJudge;
	/**
	 * String form of the shown day's value; each arrow click parses it, steps it and writes it
	 * back.
	 */
	private String today;
	private Date_U date_U = new Date_U();
	/**
	 * Anchor value set by getData from the current time; the newest day that can be shown.
	 */
	private Long LongData;
	private List<BabyPeeData> babyPeeDatasList;
	// Counts the day requests; only the reply to the last one is shown.
	private int loads;
	
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		return inflater.inflate(R.layout.fragment_data_daily, null);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		httpReq = new MotherHttpReq();
		mDailyLeft.setOnClickListener(this);
		mDailyRight.setOnClickListener(this);
		
	}

	public void getData() {
		// 获取当前时间的年月日时分秒
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minte = c.get(Calendar.MINUTE);
		ss = c.get(Calendar.SECOND);
		// 判断月日时分秒是否为两位数
		String month2 = null;
		String day2 = null;
		String hour2 = null;
		String minte2 = null;
		String ss2 = null;
		// Calendar.MONTH counts from 0, so 1 is added before padding; month index 2 becomes "03".
		if (month + 1 < 10) {
			month2 = "0" + (month+1);
		} else {
			month2 = month + 1 + "";
		}
		if (day < 10) {
			day2 = "0" + day;
		} else {
			day2 = day + "";
		}
		if (hour < 10) {
			hour2 = "0" + hour;
		} else {
			hour2 = hour + "";
		}
		if (minte < 10) {
			minte2 = "0" + minte;
		} else {
			minte2 = minte + "";
		}
		if (ss < 10) {
			ss2 = "0" + ss;
		} else {
			ss2 = ss + "";
		}
		// 设置时判断格式
		dataJudge = year + "-" + month2 + "-" + day2 + "-" + hour2 + "-"
				+ minte2 + "-" + ss2;
		data = year + "-" + month2 + "-" + day2;

		today = date_U.dataOne(dataJudge);
		// dataOne's result must be a plain number here, since parseLong throws on anything else.
		LongData = Long.parseLong(today);
		// Showing starts at the anchor, so data1 equals LongData and an empty day reads as today.
		data1=LongData;
		String dataTodate = date_U.timet(today);
		mDailyTime.setText(dataTodate);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_daily_img_left:
			data1 = Long.parseLong(today);
			// Steps back 86400, a day in seconds. The lower limit is LongData - 1209600 (14 days),
			// so the anchor day and 14 earlier ones give the 15 days the toast names.
			data1 -= 24 * 3600;
			today = data1 + "";
			data = date_U.timesOne(today);
			if (data1 >= LongData - 14 * 24 * 3600) {
				getDataDaily();
				getDailyList();
				String dataTodate = date_U.timet(today);
				mDailyTime.setText(dataTodate);
			} else {
				// Past the limit, today is pinned to the oldest allowed day so the next step
				// starts from there; the label keeps the last shown day.
				today = (LongData - 14 * 24 * 3600) + "";
				ToastUtils.showShortToast("只能查询到15天以内的数据！");
			}
			break;
		case R.id.iv_daily_img_right:
			data1 = Long.parseLong(today);
			data1 += 24 * 3600;
			today = data1 + "";
			data = date_U.timesOne(today);
			if (data1 <= LongData) {
				getDataDaily();
				getDailyList();
				String dataTodate = date_U.timet(today);
				mDailyTime.setText(dataTodate);
			} else {
				// A step after the anchor is refused and today is pinned back to LongData, the
				// newest allowed day.
				today = LongData + "";
				ToastUtils.showShortToast("还不能查询明天的信息哟！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {
		super.initData();
		getData();
		mDialog = new FzProgressDialog(getActivity());
		getDailyList();
		getDataDaily();
	}

	public void getDataDaily() {
		// Example: two quick taps make loads 1 then 2; if reply 1 arrives after reply 2, its load
		// 1 no longer equals loads and it is dropped.
		final int load = ++loads;
		JSONParams params = new JSONParams(true);
		params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
		params.put("date", data);
		Log.i("params", "" + params);
		httpReq.post(Config.GETPEEDATA, params,
				new MotherCallBack<BabyPeeData>(getActivity(), mDialog) {
					@Override
					public void onSuccess(
							FzHttpResponse<BabyPeeData> response) {
						super.onSuccess(response);
						// Quick steps send several requests whose replies can come out of order.
						if (load != loads) {
							return;
						}
						// Only flag "0" changes the list; getFlag must not be null here or equals
						// throws.
						if (response.getFlag().equals("0")) {
							babyPeeDatasList = response.getDatalist();
							if (babyPeeDatasList.size() != 0) {
								mAdapter.replaceAll(babyPeeDatasList);
								mEmptyView.setVisibility(View.GONE);
							} else {
								// An empty result clears the rows of the day shown before and
								// shows different text for a past day and for the anchor day.
								mAdapter.clear();
								if (data1<LongData) {
									mEmptyView.setText("本日没有尿尿哟！");
								} else {
									mEmptyView.setText("今日没有尿尿哟！");
								}
								
							}
							mDialog.dismissProgress();
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A failed request leaves the rows of the day shown before in place.
						mDialog.dismissProgress();
					}
				});
	}

	public void getDailyList() {
		// Each call replaces mAdapter with a new adapter seeded from babyPeeDatasList, the last
		// fetched list, which is still null before the first reply.
		mAdapter=new QuickAdapter<BabyPeeData>(getActivity(),
				R.layout.item_data_daily_list, babyPeeDatasList) {
			@Override
			protected void convert(BaseAdapterHelper helper,
					BabyPeeData item) {
				helper.setText(R.id.tv_data_time, item.getPee_time());
				helper.setText(R.id.tv_data_cont, item.getPee_alias());
			}
		};
		// Pull-to-refresh is off; reloads come from the arrows and from the parent's title
		// refresh, which calls initData.
		mDisplay.setMode(PullToRefreshBase.Mode.DISABLED);
		mDisplay.setAdapter(mAdapter);
	}
	@Override
	public void onResume() {
		super.onResume();
		// A return shows today again: its label and, when another day showed, its rows.
		String shown = data;
		getData();
		if (!data.equals(shown)) {
			getDataDaily();
		}
	}
}
