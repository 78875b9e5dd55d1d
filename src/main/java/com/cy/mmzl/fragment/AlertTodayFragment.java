/*
 * Shows the alarms of one day, chosen as a whole-day offset from today that the two arrow buttons
 * move. initData shifts the calendar by that offset. Today and later days are read from the local
 * alarm database on a worker thread and handed back through the Handler. Past days are fetched
 * from the server. Each load takes a number from a shared counter, and a result whose number is no
 * longer current is dropped. A receiver registered in onAttach reloads the day when alarms are
 * added, deleted or updated, or when the baby changes; onDestroy unregisters it.
 */
package com.cy.mmzl.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.activities.SetAlarmActivity;
import com.cy.mmzl.bean.Alarms;
import com.cy.mmzl.broadcast.AlarmReceiver;
import com.cy.mmzl.db.AlarmDBHelper;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.view.EmptyView;
import com.cy.mmzl.view.MotherDialog;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AlertTodayFragment extends BaseFragment {

	@ViewInject(id = R.id.listview)
	private PullToRefreshListView mDisplay;
	@ViewInject(id = R.id.emptyview)
	private EmptyView mEmptyView;
	@ViewInject(click = "onClick", id = R.id.today_forward)
	private ImageView mForward;
	@ViewInject(click = "onClick", id = R.id.today_preview)
	private ImageView mPreview;
	@ViewInject(id = R.id.today_date)
	private TextView mDate;

	private Calendar calendar;
	private MotherHttpReq mReq;
	private FzProgressDialog mDialog;
	private AlarmDBHelper dbHelper;
	private QuickAdapter<Alarms> mAdapter;
	private MotherDialog mDeleteDialog;

	/**
	 * Days away from today: 0 is today, negative values are past days, positive values are later
	 * days.
	 */
	private int Offset = 0;

	/**
	 * Mobile number of the signed-in account; only alarms whose creator matches it can be edited
	 * or deleted.
	 */
	private String mainAccount;
	private List<Alarms> alarmsData;
	private boolean isMain = false;
	/**
	 * Relation to the current baby, shown at the start of each row's detail text and refreshed on
	 * a baby-change broadcast.
	 */
	private String relation;
	// Counts the loads of a day; only the result of the last one is shown.
	private int loads;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		return inflater.inflate(R.layout.fragment_alerttoday, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		receiver = new MyReceiver();
		IntentFilter inf = new IntentFilter("com_cy_mmzl_action_addalarm");
		inf.addAction("com_cy_mmzl_action_deletealarm");
		inf.addAction("com_cy_mmzl_action_updatealarm");
		inf.addAction("com.by.cy.actionbabychange");
		activity.registerReceiver(receiver, inf);
		mReq = new MotherHttpReq();
		// The calendar is created here because initView already formats it through getDate.
		calendar = Calendar.getInstance();
		mDialog = new FzProgressDialog(getActivity());
		mDeleteDialog = new MotherDialog(getActivity());
		mainAccount = MyApplication.getInstance().getCurrentMobile();
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		relation=MyApplication.getInstance().getCurrentBabyRelation();
		mDate.setText(getDate());
		mDisplay.setMode(PullToRefreshBase.Mode.DISABLED);
		mDisplay.getRefreshableView().setDividerHeight(0);
		dbHelper = new AlarmDBHelper(getActivity());

		mAdapter = new QuickAdapter<Alarms>(getActivity(),
				R.layout.item_todayalarm) {

			@Override
			protected void convert(BaseAdapterHelper helper, final Alarms item) {
				View ll = helper.getView(R.id.today_ll);
				// Deleting is offered only for today's alarms that this account created and that
				// have a local id other than -1. Returning true consumes the long press so the
				// row's click does not also fire; returning false leaves the click to run.
				ll.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						long localId = item.getId();
						if (mainAccount.equals(item.getCreate_account())
								&& Offset == 0 && localId != -1) {
							mDeleteDialog
									.setMessage("确定删除此闹钟？")
									.setMotherTitle("提示")
									.setDialogOnClickListener(
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (which == DialogInterface.BUTTON_POSITIVE) {
														delete(item
																.getRemind_id());
													}
													mDeleteDialog.dismiss();
												}
											}).show();
							return true;
						}
						return false;
					}
				});
				ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long localId = item.getId();
						// Any row of today or a later day that this account created and that has a
						// local id opens the alarm editor with that id.
						if (Offset >= 0
								&& mainAccount.equals(item
										.getCreate_account())
								&& localId != -1) {
							Intent intent = new Intent(getActivity(),
									SetAlarmActivity.class);
							intent.putExtra("ID", localId);
							startActivity(intent);
						}
					}
				});
				View lu = helper.getView(R.id.today_line_up);
				View ld = helper.getView(R.id.today_line_down);
				// The timeline connectors are cut at the ends: the first row hides the line above
				// it and the last row hides the line below it.
				if (helper.getPosition() == 0) {
					lu.setVisibility(View.INVISIBLE);
					ld.setVisibility(View.VISIBLE);
				} else if (helper.getPosition() == getCount() - 1) {
					lu.setVisibility(View.VISIBLE);
					ld.setVisibility(View.INVISIBLE);
				} else {
					lu.setVisibility(View.VISIBLE);
					ld.setVisibility(View.VISIBLE);
				}
				// A single row is both first and last, so both lines are hidden; this overrides
				// the first-row branch above, which left the lower line visible.
				if (helper.getPosition() == 0 && getCount() == 1) {
					lu.setVisibility(View.INVISIBLE);
					ld.setVisibility(View.INVISIBLE);
				}
				View mBg = helper.getView(R.id.today_state_bg);

				mBg.setBackgroundResource(R.drawable.img_alarm_4);
				helper.setText(R.id.today_state_title, item.getRemind_time());
				CheckBox mCheckBox = helper.getView(R.id.today_check);
				if (item.isInAlarmed()) {
					mCheckBox.setChecked(true);
					mCheckBox.setText("已提醒");
				} else {
					mCheckBox.setChecked(false);
					mCheckBox.setText("未提醒");
				}
				helper.setText(R.id.today_title, item.getRemind_caption());
				// Event "40" gets a different detail label from all other event codes.
				if (item.getRemind_event().equals("40")) {
					helper.setText(R.id.today_detail, relation + "，自定义提醒");
				} else {
					helper.setText(R.id.today_detail, relation + "，常规提醒");
				}
				ImageView imgview = helper.getView(R.id.today_img);
				int resid;
				switch (item.getRemind_event()) {
				case "1":
					resid = R.drawable.ic_eatmilk;
					break;
				case "2":
					resid = R.drawable.ic_apple;
					break;
				case "3":
					resid = R.drawable.ic_meat;
					break;
				case "4":
					resid = R.drawable.ic_medicine;
					break;
				case "11":
					resid = R.drawable.ic_takeshower;
					break;
				case "12":
					resid = R.drawable.ic_brush;
					break;
				case "13":
					resid = R.drawable.ic_wash;
					break;
				case "21":
					resid = R.drawable.ic_interact;
					break;
				case "22":
					resid = R.drawable.ic_abc;
					break;
				case "23":
					resid = R.drawable.ic_music;
					break;
				case "31":
					resid = R.drawable.ic_gym;
					break;
				case "32":
					resid = R.drawable.ic_swim;
					break;
				case "33":
					resid = R.drawable.ic_play;
					break;
				case "40":
					resid = R.drawable.ic_userdefine;
					break;
				default:
					resid = -1;
				}
				// Unknown events keep whatever image the view already shows
				if (resid != -1) {
					imgview.setImageResource(resid);
				}
			}
		};
		mDisplay.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mDisplay.setAdapter(mAdapter);
		mEmptyView.setVisibility(View.GONE);
	}

	/**
	 * Deletes on the server first. Only on flag "0" does it cancel the scheduled alarms, remove
	 * the local row, and then schedule alarms again, so the scheduling runs after the row is gone.
	 * Any other flag shows the server's message if there is one.
	 */
	private void delete(final String remindId) {
		JSONParams params = new JSONParams(true);
		params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
		params.put("remind_id", remindId);
		mReq.post("http://api.host.example/v1/deletebabyremind", params, new MotherCallBack<String>(getActivity(),
				true) {
			@Override
			public void onSuccess(FzHttpResponse<String> response) {
				super.onSuccess(response);
				try {
					JSONObject object = new JSONObject(
							response.getResponseString());
					String flag = object.getString("flag");
					String msg = object.getString("msg");
					if (flag.equals("0")) {
						AlarmReceiver.cancelAlarms(getActivity());
						dbHelper.deleteAlarmByRemindId(remindId);
						AlarmReceiver.setAlarms(getActivity());
					} else {
						if (!TextUtils.isEmpty(msg)) {
							ToastUtils.showLongToast(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mDisplay.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.today_forward:
			// The forward button moves one day back and the preview button one day ahead; both
			// reload.
			--Offset;
			initData();
			break;
		case R.id.today_preview:
			++Offset;
			initData();
			break;
		}
	}

	@Override
	protected void initData() {
		super.initData();
		// Starts again from the current time on every load, so the offset is never applied twice.
		calendar = Calendar.getInstance();
		calendar.set(Calendar.SECOND, 0);
		// The cast makes the product a long. As an int it would overflow beyond about 24 days
		// (2^31 / 86,400,000 ≈ 24.8). For example, Offset -2 subtracts 172,800,000 ms.
		long tim = calendar.getTimeInMillis() + (long) Offset * 1000 * 60 * 60
				* 24;
		calendar.setTimeInMillis(tim);
		mDialog.showProgress();
		mDate.setText(getDate());
		// Takes a new load number. The worker thread sends it as the message's what, so
		// handleMessage can tell whether this load is still the latest.
		final int load = ++loads;
		// Today and later days come from the local database, past days from the server
		if (Offset >= 0) {
			new Thread() {
				@Override
				public void run() {
					handler.obtainMessage(load, dbHelper.getCurrentDateAlarm(MyApplication
							.getInstance().getCurrentBabyID(), calendar)).sendToTarget();
				}
			}.start();
		} else {
			getOnline();
		}
	}

	private void getOnline() {
		// Reuses the current number rather than taking a new one, so a retry from the error view
		// counts as the current load.
		final int load = loads;
		JSONParams params = new JSONParams(true);
		params.put("babyid",MyApplication.getInstance().getCurrentBabyID());
		// Month and day are sent without zero padding: month index 2 with day 5 becomes "-3-5"
		// after the year.
		params.put("date", calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH));
		mReq.post("http://api.host.example/v1/getbabyhistoryreminds", params, new MotherCallBack<Alarms>(getActivity()) {
			@Override
			public void onSuccess(FzHttpResponse<Alarms> response) {
				super.onSuccess(response);
				// A reply for a day left since then is dropped.
				if (load != loads) {
					return;
				}
				if (response.getFlag().equals("0")) {
					List<Alarms> data = response.getDatalist();
					mAdapter.replaceAll(data);
					mEmptyView.setVisibility(View.GONE);
				} else {
					// Any non-"0" flag shows the empty view in mode 1; on failure it shows mode 2,
					// and tapping it fetches the same day again.
					mEmptyView.setMode(1);
				}
				mDialog.dismissProgress();
				mDisplay.onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (load != loads) {
					return;
				}
				mEmptyView.setMode(2);
				mEmptyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getOnline();
					}
				});
				mDisplay.onRefreshComplete();
				mDialog.dismissProgress();
			}
		});
	}

	/**
	 * Built with no Looper argument, so it runs on the thread that creates the fragment. The
	 * adapter and dialogs are therefore updated there and not on the loader thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loader thread sends its load's number and alarms; an older load that finishes
			// later is dropped.
			if (msg.what != loads) {
				return;
			}
			alarmsData = (List<Alarms>) msg.obj;
			mAdapter.replaceAll(alarmsData);
			mDialog.dismissProgress();
			mDisplay.onRefreshComplete();
			// Only an empty today shows the hint for adding a reminder. Other days with no alarms
			// keep the empty view hidden.
			if (Offset == 0 && alarmsData.size() == 0) {
				mEmptyView.setMode(1);
				mEmptyView.setText("点击右上角，可以添加提醒哟！");
			} else {
				if (mEmptyView.getVisibility() == View.VISIBLE) {
					mEmptyView.setVisibility(View.GONE);
				}
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	private MyReceiver receiver;

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// Updates relation before reloading, so the rebuilt rows use the new baby's relation.
			// Every registered action reloads the current day.
			if(action.equals("com.by.cy.actionbabychange")){
				relation = MyApplication.getInstance().getCurrentBabyRelation();
			}
			initData();
		}
	}

	/**
	 * Formats the shown day with month and day padded to two digits, for example month index 2
	 * becomes "03".
	 */
	private String getDate() {
		return String.valueOf(calendar.get(Calendar.YEAR)) + "年"
				+ String.format("%02d", calendar.get(Calendar.MONTH) + 1) + "月"
				+ String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))
				+ "日";
	}
}
