/*
 * Shows one vaccine record for a baby and lets the user edit three things: whether it was given,
 * its inoculation date and its reminder time. initData posts babyid and vaccine_id, keeps the
 * returned Vaccine in mVaccine and renders it through data2View. The menu and the two wheel
 * dialogs change mVaccine and the text views together, and save2Online sends mVaccine's fields.
 * isHasDate is shared state: data2View and the date dialog set it, and it gates the time dialog.
 */
package com.cy.mmzl.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.Vaccine;
import com.cy.mmzl.fragment.AlertVeroFragment;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.utils.DateViewUtils;
import com.cy.mmzl.utils.TimeViewUtils;
import com.cy.mmzl.view.EmptyView;
import com.cy.mmzl.view.MotherDialog;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.baseview.wheelview.WheelVerticalView;
import com.fz.listener.FzCallBack;
import com.fz.utils.DateTimeUtils;
import com.fz.utils.ToastUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class VeroDetailActivity extends MotherActivity {

	private MotherHttpReq mReq;

	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.title_back)
	private TextView mTitleBack;
	@ViewInject(id = R.id.title_right_img, click = "onClick")
	private ImageView mRightImg;
	@ViewInject(id = R.id.emptyview)
	private EmptyView mEmptyView;
	@ViewInject(id = R.id.vero_inoculate, click = "onClick")
	private TextView mVeroInoculate;
	@ViewInject(id = R.id.vero_date, click = "onClick")
	private TextView mVeroDate;
	@ViewInject(id = R.id.vero_time, click = "onClick")
	private TextView mVeroTime;
	@ViewInject(id = R.id.vero_des)
	private TextView mVeroDes;

	private String vaccine_id;
	private String babyid;
	private Vaccine mVaccine;

	/**
	 * True once the record has an inoculation date, from the server or the date dialog; the time
	 * dialog needs it because the reminder is placed relative to that date.
	 */
	private boolean isHasDate = false;
	private boolean isAlarm = false;

	private DateViewUtils utils;
	private TimeViewUtils timeUtils;

	private WheelVerticalView year;
	private WheelVerticalView month;
	private WheelVerticalView day;

	private WheelVerticalView prefix;
	private WheelVerticalView hour;
	private WheelVerticalView minute;

	private MotherDialog dateDialog;
	private MotherDialog timeDialog;
	private int retry = 0;

	@Override
	protected void fzOnCreate(Bundle arg0) {
		setContentView(R.layout.activity_verodetail);
		vaccine_id = getIntent().getStringExtra("vaccine_id");
		babyid = getIntent().getStringExtra("babyid");
		isAlarm = getIntent().getBooleanExtra("isAlarm", false);
		mReq = new MotherHttpReq();
	}

	@Override
	protected void initView() {
		super.initView();
		mTitle.setText("疫苗详情");
	}

	/**
	 * Fills the views from mVaccine. An isvaccine of "0" reads as not inoculated and any other
	 * value as inoculated. With no check date the row shows the vaccine age and a prompt instead,
	 * and isHasDate stays false, so tapping the time row only shows a toast.
	 */
	private void data2View() {
		mTitle.setText(mVaccine.getVaccine_name());
		mRightImg.setImageResource(R.drawable.ic_commit);
		mVeroInoculate.setText(mVaccine.getIsvaccine().equals("0") ? "未接种" : "已接种");
		if (TextUtils.isEmpty(mVaccine.getCheck_date())) {
			mVeroDate.setText(mVaccine.getVaccine_age() + "，请设置具体的接种日期");
			mVeroTime.setText("请设置具体提醒时间");
			isHasDate = false;
		} else {
			mVeroDate.setText(mVaccine.getCheck_date());
			isHasDate = true;
			mVeroTime.setText(initDateAndTime());
		}
		mVeroDes.setText(mVaccine.getVaccine_detail());
	}

	/**
	 * Builds the reminder label from check_date, parsed at midnight, and remind_time, which gives
	 * zero-padded HH:mm text, so 8:05 becomes 08:05.
	 */
	private String initDateAndTime() {
		Calendar dateCalendar = DateTimeUtils.formatStringToCalendar(mVaccine
				.getCheck_date() + " 00:00:00");
			Calendar timeCalendar = DateTimeUtils.formatStringToCalendar(mVaccine
				.getRemind_time());
		String time = String.format("%02d", timeCalendar.get(Calendar.HOUR_OF_DAY))+":"+String.format("%02d", timeCalendar.get(Calendar.MINUTE));
		
		// 接种日与提醒日相差的天数
		Calendar checkDay = Calendar.getInstance();  
		// Hours, minutes, seconds and milliseconds are zeroed on both days so the difference
		// counts calendar days, not the time of day.
		checkDay.set(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);  
		checkDay.set(Calendar.MILLISECOND, 0);
		Calendar remindDay = Calendar.getInstance();  
		remindDay.set(timeCalendar.get(Calendar.YEAR), timeCalendar.get(Calendar.MONTH), timeCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);  
		remindDay.set(Calendar.MILLISECOND, 0);
		// Both calendars sit at midnight, so the millisecond gap divided by one day's milliseconds
		// gives whole days. A check day on the 10th and a reminder on the 7th at 08:30 give 3 and
		// the label 接种前3天 08:30, while the same day gives 接种当天 08:30.
		int days = (int) ((checkDay.getTimeInMillis() - remindDay.getTimeInMillis()) / (1000*3600*24));  
		
		return days == 0 ? "接种当天 " + time : "接种前" + days + "天 " + time;
	}

	@Override
	protected void initEvent() {
		super.initEvent();
	}

	@Override
	protected void initData() {
		super.initData();
		JSONParams params = new JSONParams(true);
		params.put("babyid", babyid);
		params.put("vaccine_id", vaccine_id);
		mReq.post("http://api.babycare.example/app/v1/getbabyvaccinesbyid", params,
				new MotherCallBack<Vaccine>(this, true) {

					@Override
					public void onSuccess(FzHttpResponse<Vaccine> response) {
						super.onSuccess(response);
						// Flag "0" is success, and only then is mVaccine set. The edit handlers,
						// save2Online and setIsAlarm all read it, so they rely on this load having
						// succeeded.
						if (response.getFlag().equals("0")) {
							mVaccine = response.getData();
							data2View();
							// The reminder report is sent only after the record has loaded and
							// been shown, and only when the activity was opened with isAlarm.
							if (isAlarm) {
								setIsAlarm();
							}
							mEmptyView.setVisibility(View.GONE);
						} else {
							mEmptyView.setMode(1);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On a network failure the empty view switches to mode 2, and tapping it
						// runs initData again with the same babyid and vaccine_id.
						mEmptyView.setMode(2);
						mEmptyView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								initData();
							}
						});
					}
				});
	}

	/**
	 * Posts babyid and vaccine_id to the vaccine reminder endpoint. A response flag other than "0"
	 * resends the same request while retry is below 3.
	 */
	private void setIsAlarm() {
		JSONParams params = new JSONParams(true);
		params.put("babyid", babyid);
		params.put("vaccine_id", vaccine_id);
		mReq.post("http://api.babycare.example/app/v1/setvaccineremind", params, new FzCallBack<Vaccine>() {

			@Override
			public void onSuccess(FzHttpResponse<Vaccine> response) {
				super.onSuccess(response);
				if (!response.getFlag().equals("0")) {
					if (retry < 3) {
						setIsAlarm();
						retry++;
					}
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Edits are allowed only when the current baby contact equals "1". For any other value
		// every click here is ignored, including save.
		if(MyApplication.getInstance().getCurrentBabyContact().equals("1")) {
			switch (v.getId()) {
			case R.id.vero_inoculate:
				final MotherDialog dialog = new MotherDialog(this);
				String[] menu = new String[] { "未接种", "已接种" };
				dialog.setMenuItems(menu)
						.setOnMenuClickListener(new MotherDialog.onMenuClickListener() {

							@Override
							public void onMenuClick(View v, int position) {
								switch (position) {
								case 0:
									mVeroInoculate.setText("未接种");
									mVaccine.setIsvaccine("0");
									break;
								case 1:
									mVeroInoculate.setText("已接种");
									mVaccine.setIsvaccine("1");
									break;
								}
								dialog.dismiss();
							}
						}).show();
				break;
			case R.id.vero_date:
				selectDate();
				break;
			case R.id.vero_time:
				if (isHasDate) {
					selectTime();
				}else {
					ToastUtils.showLongToast("请先设置提醒日期");
				}
				break;
			case R.id.title_right_img:
				save2Online();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Creates the dialog and its wheels once. The year null check keeps later calls from inflating
	 * and wiring the layout again, so they only show the existing dialog.
	 */
	private void selectDate() {
		if (dateDialog == null) {
			dateDialog = new MotherDialog(this);
		}
		if (year == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_date,
					null);
			dateDialog.setMotherContentView(view);
			dateDialog.setMotherTitle("设置日期");
			year = (WheelVerticalView) view.findViewById(R.id.date_year);
			month = (WheelVerticalView) view.findViewById(R.id.date_month);
			day = (WheelVerticalView) view.findViewById(R.id.date_day);
			utils = new DateViewUtils(this, year, month, day, 10, 10);
			dateDialog.setDialogOnClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						dateDialog.dismiss();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						String date = utils.getCurrentDate();
						mVeroDate.setText(date);
						isHasDate = true;
						// The reminder keeps its day offset and time: it moves with the date.
						mVaccine.setRemind_time(TimeViewUtils.moveDays(mVaccine.getRemind_time(), mVaccine.getCheck_date(), date));
						// check_date is overwritten only after moveDays has read the old value.
						// Swapping these two lines would make the old and new dates equal and
						// leave the reminder where it was.
						mVaccine.setCheck_date(date);
						dateDialog.dismiss();
						break;
					default:
						break;
					}
				}
			});
		}
		dateDialog.show();
	}

	/**
	 * Reuses the date layout, taking its year, month and day wheels as the prefix, hour and minute
	 * wheels. Like selectDate, it inflates and wires them only on the first call.
	 */
	private void selectTime() {
		if (timeDialog == null) {
			timeDialog = new MotherDialog(this);
		}
		if (prefix == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_date,
					null);
			timeDialog.setMotherContentView(view);
			timeDialog.setMotherTitle("设置提醒时间");
			prefix = (WheelVerticalView) view.findViewById(R.id.date_year);
			hour = (WheelVerticalView) view.findViewById(R.id.date_month);
			minute = (WheelVerticalView) view.findViewById(R.id.date_day);
			timeUtils = new TimeViewUtils(this, prefix, hour, minute, true,
					mVaccine.getCheck_date());
			timeDialog.setDialogOnClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						timeDialog.dismiss();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						String date = timeUtils.getCurrentDateString();
						mVeroTime.setText(date);
						// The label gets the formatted string, while mVaccine gets getCurrentTime,
						// the value later posted as remind_time.
						mVaccine.setRemind_time(timeUtils.getCurrentTime());
						timeDialog.dismiss();
						break;
					default:
						break;
					}
				}
			});
		}
		// Reset on every show, so the wheels follow a date changed in the date dialog after this
		// dialog was first built.
		timeUtils.setCurrentDate(mVaccine.getCheck_date());
		timeDialog.show();
	}

	/**
	 * Posts mVaccine's id, date, reminder time and inoculation status, then parses the raw reply.
	 * Flag 0 pushes the record to AlertVeroFragment's static instance when one exists and closes
	 * the page. Flag 9910 logs the user out, shows an expiry toast and opens LoginActivity. Any
	 * other flag shows a failure toast, and a reply that is not JSON only prints the stack trace.
	 */
	private void save2Online() {
		JSONParams params = new JSONParams(true);
		params.put("babyid", babyid);
		params.put("vaccine_id", mVaccine.getVaccine_id());
		params.put("check_date", mVaccine.getCheck_date());
		params.put("remind_time", mVaccine.getRemind_time());
		params.put("isvacine", mVaccine.getIsvaccine());
		mReq.post(Config.SETVACCINE, params, new MotherCallBack<String>(this,
				true) {

			@Override
			public void onSuccess(FzHttpResponse<String> response) {
				super.onSuccess(response);
				try {
					JSONObject obj = new JSONObject(response.getResponseString());
					String flag = obj.getString("flag");
					if (flag.equals("0")) {
						if (AlertVeroFragment.instance != null) {
							AlertVeroFragment.instance.refreshItem(mVaccine);
						}
						finish();
					}else if (flag.equals("9910")) {
						MyApplication.getInstance().logout();
						ToastUtils.showLongToast("当前登录已过期，请重新登录");
						startActivity(new Intent(VeroDetailActivity.this, LoginActivity.class));
					}else {
						ToastUtils.showLongToast("提交失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
