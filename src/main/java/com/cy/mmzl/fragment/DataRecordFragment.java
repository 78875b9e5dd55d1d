/*
 * Shows the current baby's daily pee counts as a horizontally scrolling bar chart with one day
 * highlighted. initData reads the clock through getDate, then getDataRecord posts the baby id and
 * today's date; a reply flagged "0" with rows goes to ChartBar, which rebuilds the adapter and
 * sizes every bar by barMax. The left and right arrows and taps on a bar move the selected day,
 * which is kept as a bar index in position and as a numeric day value in today and data1, then
 * call ChartBar again. curcode tells ChartBar whether to highlight today's bar and scroll to the
 * end (0) or to highlight the bar at position (1).
 */
package com.cy.mmzl.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.bean.BabyPeeCount;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.utils.Date_U;
import com.fz.adapter.BaseAdapterHelper;
import com.fz.adapter.QuickAdapter;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.base.BaseFragment;
import com.fz.baseview.HorizontalListView;
import com.fz.pop.FzProgressDialog;
import com.fz.utils.DensityUtils;
import com.fz.utils.ToastUtils;

import java.util.Calendar;
import java.util.List;

/**
 * @ClassName DataRecordFragment
 * @Description 宝贝尿尿记录界面
 */
public class DataRecordFragment extends BaseFragment {
	@ViewInject(id = R.id.iv_daily_img_left)
	private ImageView mDailyLeft;
	@ViewInject(id = R.id.iv_daily_img_right)
	private ImageView mDailyRight;
	@ViewInject(id = R.id.tv_data_record_data)
	private TextView mTvDataRecordData;
	@ViewInject(id = R.id.tv_data_record_conut)
	private TextView mTvDataRecordConut;
	@ViewInject(id = R.id.hslistview)
	private HorizontalListView mHslistview;
	@ViewInject(id = R.id.ll_data_record_title)
	private LinearLayout mllDataRecordTitle;
	@ViewInject(id = R.id.horizontalScrollView1)
	private HorizontalScrollView horizontalScrollView1;
	@ViewInject(id = R.id.line)
	private LinearLayout mline;
	@ViewInject(id = R.id.tv_record_choose)
	private TextView mRecordChoose;

	/**
	 * Bars from the last reply, with the newest last; null until the first reply arrives, which
	 * ChartBar checks before drawing.
	 */
	private List<BabyPeeCount> peeCountsList;
	private QuickAdapter<BabyPeeCount> mAdapter;
	private int phonewidth;
	private String dataJudge;
	private String nowDate;
	/**
	 * Index of the highlighted bar; 14 is the newest of 15, each arrow step moves it by one, and a
	 * tap sets it to the tapped row.
	 */
	private int position = 0;
	private WindowManager windowManager;
	/**
	 * 0 marks the default view, where today's bar is found by date and the list scrolls to its
	 * end; 1 marks a day picked by arrow or tap, so convert highlights the row at position.
	 */
	private int curcode = 0;
	// 获取现在的年月日时分秒
	private int year, month, day, hour, minte, ss;
	/**
	 * Numeric value of the moment getDate ran; the right arrow may not go past it, and the left
	 * arrow may go at most 14 days, 14 * 86400, below it.
	 */
	private Long LongAddData;
	/**
	 * nowdata is the yyyy-MM-dd day sent with each request; today holds the selected day as the
	 * numeric string that date_U reads.
	 */
	private String nowdata, data, today;
	private long data1;
	private Date_U date_U = new Date_U();
	private FzProgressDialog mDialog;
	/**
	 * Largest count seen so far. It picks the dp-per-count scale in convert and only ever grows,
	 * since no code lowers it.
	 */
	private int barMax = 0;
	private ImageView imageView;
	private MotherHttpReq httpReq;
	/**
	 * Only written to the log.
	 */
	private int padding = 0;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		return inflater.inflate(R.layout.fragment_data_record, null);
	}

	@Override
	protected void initView(View view) {
		httpReq=new MotherHttpReq();
		windowManager = getActivity().getWindowManager();
		phonewidth = DensityUtils.px2dip(getActivity(), windowManager.getDefaultDisplay()
				.getWidth());
		// Start on the newest of the 15 bars.
		position = 14;
		mDailyLeft.setOnClickListener(this);
		mDailyRight.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// getDate must run first because it fills nowdata, which the request sends; mDialog must
		// exist before the request because the callback dismisses it.
		getDate();
		mDialog = new FzProgressDialog(getActivity());
		getDataRecord();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_daily_img_left:
			// Steps the selected day back by 86400, one day in seconds. today and data move before
			// the range check, so the clamp below puts today back at the limit.
			data1 = Long.parseLong(today);
			data1 = data1 - 24 * 60 * 60;
			today = data1 + "";
			data = date_U.timesOne(today);
			String dataTodate = date_U.timet(today);

			// Example: from today at position 14, 14 presses reach position 0 at LongAddData - 14
			// days. A 15th press falls below that bound and is refused with a toast.
			if (data1 < LongAddData - 14 * 24 * 60 * 60) {
				today = (LongAddData - 14 * 24 * 60 * 60) + "";
				ToastUtils.showShortToast("只能查询到15天以内的数据！");
			} else {
				mTvDataRecordData.setText(dataTodate + "尿尿记录");
				position--;
				curcode = 1;
				ChartBar();
			}
			break;
		case R.id.iv_daily_img_right:
			data1 = Long.parseLong(today);
			data1 = data1 + 24 * 60 * 60;
			today = data1 + "";
			data = date_U.timesOne(today);
			// A value past the moment getDate recorded would be tomorrow, so today is pinned back
			// to LongAddData and position stays where it is.
			if (data1 > LongAddData) {
				today = LongAddData + "";
				ToastUtils.showShortToast("还不能查询明天的信息哟！");
			} else {
				String dataTodate2 = date_U.timet(today);
				mTvDataRecordData.setText(dataTodate2 + "尿尿记录");
				position++;
				curcode = 1;
				ChartBar();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 获取宝贝尿尿记录
	 */
	public void getDataRecord() {
		JSONParams params = new JSONParams(true);
		params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
		params.put("date", nowdata);
		Log.i("params", params + "");
		httpReq.post(Config.BABYPEECOUNT, params, new MotherCallBack<BabyPeeCount>(getActivity(), mDialog) {
			@Override
			public void onSuccess(FzHttpResponse<BabyPeeCount> response) {
				super.onSuccess(response);
				// Only a flag of "0" with a non-empty list redraws; an empty list keeps whatever
				// bars were already shown.
				if(response.getFlag().equals("0")){
					peeCountsList = response.getDatalist();
					if(peeCountsList.size()!=0){
						ChartBar();
						// ChartBar has just built mAdapter over this same list, so it exists here.
						// The count text shows the last, newest entry.
						mAdapter.replaceAll(peeCountsList);
						mTvDataRecordConut.setText(peeCountsList.get(peeCountsList.size()-1).getPeecount());
						// Every count is parsed as an integer to raise barMax; a count that is not
						// a number throws here.
						for (int i = 0; i < peeCountsList.size(); i++) {
							int s=Integer.parseInt(peeCountsList.get(i).getPeecount());
							if(barMax<s){
								barMax=s;
							}
						}
					}
					mDialog.dismissProgress();
				}	
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mDialog.dismissProgress();
			}
		});
	}

	public void getDate() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR); // 年
		// Calendar.MONTH counts from 0, which is why every month string below adds 1.
		month = c.get(Calendar.MONTH); // 月
		day = c.get(Calendar.DATE); // 日
		hour = c.get(Calendar.HOUR_OF_DAY); // 时
		minte = c.get(Calendar.MINUTE); // 分
		ss = c.get(Calendar.SECOND); // 秒
		// Unpadded month/day, the form that convert compares with each bar's getDate() to find
		// today's bar.
		nowDate = (month + 1) + "/" + day;
		String monthy;
		if (month + 1 < 10) {
			monthy = "0" + (month + 1);
		} else {
			monthy = (month + 1) + "";
		}
		String dayd;
		if (day < 10) {
			dayd = "0" + day;
		} else {
			dayd = day + "";
		}
		String hourh;
		if (hour < 10) {
			hourh = "0" + hour;
		} else {
			hourh = hour + "";
		}
		String minteh;
		if (minte < 10) {
			minteh = "0" + minte;
		} else {
			minteh = minte + "";
		}
		String ssh;
		if (ss < 10) {
			ssh = "0" + ss;
		} else {
			ssh = ss + "";
		}
		// Zero-padded year-MM-dd-HH-mm-ss, the same layout the bar tap builds, which
		// date_U.dataOne turns into the numeric day.
		dataJudge = year + "-" + monthy + "-" + dayd + "-" + hourh + "-"
				+ minteh + "-" + ssh;
		data = year + "-" + monthy + "-" + dayd;
		nowdata = year + "-" + monthy + "-" + dayd;

		today = date_U.dataOne(dataJudge);
		LongAddData = Long.parseLong(today);
		// The selection starts at the current moment.
		data1 = LongAddData;
		// The highlighted bar goes back to today's, the last of the 15.
		position = 14;
		curcode = 0;
		String dataTodate = date_U.timet(today);
		mTvDataRecordData.setText(dataTodate + "尿尿记录");
	}

	public void ChartBar() {
		// Before the bars have loaded there is nothing to draw; their reply draws them at the day
		// the arrows chose.
		if (peeCountsList == null) {
			return;
		}
		// Title height is converted to dp so the list can be sized 20 dp shorter than it.
		int height = DensityUtils.px2dip(getActivity(), mllDataRecordTitle.getHeight());
		Log.i("height", height + "");

		// Any day before the moment getDate recorded gets the past-day label.
		if (data1 < LongAddData) {
			mRecordChoose.setText("本日尿尿");
		} else {
			mRecordChoose.setText("今日尿尿");
		}
		// 40 dp per bar, so 15 bars make the list 600 dp wide inside the scroll view.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DensityUtils.dip2px(getActivity(), peeCountsList.size()*40),
				DensityUtils.dip2px(getActivity(), height - 20));

		mHslistview.setLayoutParams(params);
		mAdapter = new QuickAdapter<BabyPeeCount>(getActivity(),
				R.layout.item_data_record_list, peeCountsList) {

			@Override
			protected void convert(final BaseAdapterHelper helper,
					BabyPeeCount item) {
				// Bars scale by barMax: 30 dp per count below 10, 15 below 20, 10 below 30, and 8
				// from 30 up, with the row 200 dp taller than its bar. Example: barMax 12 and a
				// count of 6 give a 90 dp bar in a 290 dp row.
				int i = Integer.parseInt(item.getPeecount());
				LinearLayout linearLayout = helper.getView(R.id.ll_data_record);
				if (barMax < 10) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(
									getActivity(), 30 * i + 200));
					linearLayout.setLayoutParams(params);
				}
				if (barMax >= 10 && barMax < 20) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(
									getActivity(), 15 * i + 200));
					linearLayout.setLayoutParams(params);
				}
				if (barMax >= 20 && barMax < 30) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(
									getActivity(), 10 * i + 200));
					linearLayout.setLayoutParams(params);
				}
				if (barMax >= 30 && barMax < 40) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(
									getActivity(), 8 * i + 200));
					linearLayout.setLayoutParams(params);
				}
				if (barMax >= 40) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(
									getActivity(), 8 * i + 200));
					linearLayout.setLayoutParams(params);
				}
				imageView = helper.getView(R.id.child_img);
				helper.setText(R.id.child_name, item.getPeecount() + "");
				// Default highlight: the bar whose date equals nowDate shows its weekday in the
				// main colour.
				if (nowDate.equals((item.getDate()))) {
					helper.setText(R.id.child_below, item.getWday());
					imageView.setBackgroundResource(R.color.main);
					helper.setTextColorRes(R.id.child_name, R.color.main);
					helper.setTextColorRes(R.id.child_below, R.color.main);
				} else {
					helper.setText(R.id.child_below, item.getDate());
				}
				if (barMax < 10) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							DensityUtils.dip2px(getActivity(), 35), DensityUtils.dip2px(getActivity(),
									30 * i));
					imageView.setLayoutParams(params);
				}
				if (barMax >= 10 && barMax < 20) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							DensityUtils.dip2px(getActivity(), 35), DensityUtils.dip2px(getActivity(),
									15 * i));
					imageView.setLayoutParams(params);
				}
				if (barMax >= 20 && barMax < 30) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							DensityUtils.dip2px(getActivity(), 35), DensityUtils.dip2px(getActivity(),
									10 * i));
					imageView.setLayoutParams(params);
				}
				if (barMax >= 30 && barMax < 40) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							DensityUtils.dip2px(getActivity(), 35), DensityUtils.dip2px(getActivity(),
									8 * i));
					imageView.setLayoutParams(params);
				}
				if (barMax >= 40) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							DensityUtils.dip2px(getActivity(), 35), DensityUtils.dip2px(getActivity(),
									8 * i));
					imageView.setLayoutParams(params);
				}
				// After a pick, the row at position takes the highlight instead. Every other row
				// is repainted plain, which also clears today's highlight, and the count text
				// follows the picked row.
				if (curcode != 0) {
					if (position == helper.getPosition()) {
						imageView.setBackgroundResource(R.color.main);
						helper.setTextColorRes(R.id.child_name, R.color.main);
						helper.setTextColorRes(R.id.child_below, R.color.main);
						helper.setText(R.id.child_below, item.getWday());
						mTvDataRecordConut.setText(peeCountsList.get(position)
								.getPeecount());
					} else {
						imageView.setBackgroundResource(R.color.chart_no);
						helper.setTextColorRes(R.id.child_name,
								R.color.txt_black);
						helper.setTextColorRes(R.id.child_below,
								R.color.txt_black);
						helper.setText(R.id.child_below, item.getDate());
					}
				}
			}
		};
		mHslistview.setAdapter(mAdapter);

		mHslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int itemPosition,
					long id) {
				position = itemPosition;
				mTvDataRecordConut.setText(peeCountsList.get(itemPosition)
						.getPeecount());
				String date = peeCountsList.get(itemPosition).getDate();
				// Bar dates are "M/d". Month and day are split at the slash and zero-padded, then
				// rebuilt into the layout getDate uses, keeping the current time of day.
				String mon = date.substring(0, date.indexOf("/"));
				int monthrecord = Integer.parseInt(mon);
				if (monthrecord < 10) {
					mon = "0" + monthrecord;
				} else {
					mon = monthrecord + "";
				}
				String day = date.substring(date.indexOf("/") + 1);
				int dayrecord = Integer.parseInt(day);
				if (dayrecord < 10) {
					day = "0" + dayrecord;
				} else {
					day = dayrecord + "";
				}
				// A bar of a later month than now is from last year (December in early January).
				int yearrecord = monthrecord > month + 1 ? year - 1 : year;
				mTvDataRecordData.setText(yearrecord + "年" + mon + "月" + day
						+ "日尿尿记录");
				String data = yearrecord + "-" + mon + "-" + day + "-" + hour + "-"
						+ minte + "-" + ss;
				// today and data1 now hold the tapped day, so the arrows step on from it.
				today = date_U.dataOne(data);
				data1 = Long.parseLong(today);
				// These screen measurements are only logged.
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int viewwith = location[0];
				DisplayMetrics dm = new DisplayMetrics();
				windowManager.getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				int screenWidth2 = screenWidth / 2;
				int q = screenWidth2 - viewwith;
				Log.i("Width1", viewwith + "");
				Log.i("Width2", screenWidth + "");
				Log.i("Width22", screenWidth2 + "");
				Log.i("Width41", viewwith + 40 - screenWidth2 + "");
				Log.i("Width42", padding + "");
				curcode = 1;
				 // ChartBar then builds a fresh adapter with curcode 1, so the tapped row is drawn
				 // highlighted.
				 mAdapter.notifyDataSetChanged();
				 ChartBar();

			}
		});
		// 首次显示时滚动到最右边（最新一天）

		if (curcode == 0) {
			// The scroll is posted a few ms later so that it can use the width set above once it
			// is laid out. A picked day keeps the current scroll.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					horizontalScrollView1.scrollTo(mHslistview.getWidth()-50, 0);
				}
			}, 5);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume re-reads the clock, moving LongAddData and today back to the current
		// moment; bars that showed another day are reloaded with today's highlighted.
		boolean picked = curcode != 0;
		getDate();
		if (picked) {
			getDataRecord();
		}
	}
}
