/*
 * Shows one health check for a baby and lets the user edit its done state, check date and reminder
 * time, then submit them. Creation reads the check id, baby id, alarm flag and a Check from the
 * intent. initData then fetches the check from the server, replaces mCheck with it and fills the
 * views through data2View, and optionally registers a reminder via setIsAlarm. Taps go through
 * onClick to a status menu, the date and time wheel dialogs, or save2Online. Each edit writes into
 * mCheck, which save2Online sends back as the source of every submitted value.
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
import com.cy.mmzl.bean.Check;
import com.cy.mmzl.bean.Vaccine;
import com.cy.mmzl.fragment.AlertTestFragment;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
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

public class TestDetailActivity extends MotherActivity
{
    @ViewInject(id = R.id.title)
    private TextView mTitle;
    @ViewInject(id = R.id.title_back)
    private TextView mTitleBack;
    /**
     * Taps on the date row, the time row, the right title image and the status row all land in
     * onClick, which tells them apart by view id.
     */
    @ViewInject(id = R.id.vero_date, click = "onClick")
    private TextView mVeroDate;
    @ViewInject(id = R.id.vero_time, click = "onClick")
    private TextView mVeroTime;
    @ViewInject(click = "onClick", id = R.id.title_right_img)
    private ImageView mRightImg;
    @ViewInject(id = R.id.vero_des)
    private TextView mVeroDes;
    private DateViewUtils utils;
    private MotherDialog dateDialog;
    private MotherDialog timeDialog;
    /**
     * True once mCheck has a check date, either from the server or from the date dialog; onClick
     * refuses to open the reminder-time dialog while it is false.
     */
    private boolean isHasDate = false;
    private TimeViewUtils timeUtils;
    @ViewInject(id = R.id.emptyview)
    private EmptyView mEmptyView;
    @ViewInject(id = R.id.vero_state)
    private TextView vero_state;
    @ViewInject(id = R.id.vero_ss)
    private TextView vero_ss;
    @ViewInject(id = R.id.vero_intr)
    private TextView vero_intr;
    @ViewInject(click = "onClick", id = R.id.vero_inoculate)
    private TextView mVeroInoculate;


    private String babyid;
    private String check_id;
    private MotherHttpReq mReq;
    /**
     * Starts as the intent's copy and is replaced by the server's copy after a successful
     * initData; all edits and the submission go through it.
     */
    private Check mCheck;
    /**
     * When the intent sets it, each successful load also registers a reminder for this check on
     * the server.
     */
    private boolean isAlarm = false;

    protected void fzOnCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_verodetail);
        check_id = getIntent().getStringExtra("check_id");
        babyid = getIntent().getStringExtra("babyid");
        isAlarm = getIntent().getBooleanExtra("isAlarm", false);
        mCheck = (Check) getIntent().getSerializableExtra("data");
        mReq = new MotherHttpReq();

    }

    /**
     * Wheels of the date dialog; year being non-null marks that the dialog's content has already
     * been built.
     */
    private WheelVerticalView year;
    private WheelVerticalView month;
    private WheelVerticalView day;
    /**
     * Wheels of the reminder dialog, placed in the date layout's three wheel slots; prefix being
     * non-null marks that the content has been built.
     */
    private WheelVerticalView prefix;
    private WheelVerticalView hour;
    private WheelVerticalView minute;

    protected void initView()
    {
        super.initView();
        // Fixed title shown until data2View replaces it with the check's name.
        mTitle.setText("体检详情");
    }


    // Describes the reminder as the number of days before the check date plus the time of day
    private String initDateAndTime() {
        // check_date holds only a day, so midnight is appended before parsing; check_time is
        // parsed as a full date and time.
        String checkDate = mCheck.getCheck_date();
        String checkTime = mCheck.getCheck_time();
        Calendar checkDateCalendar = DateTimeUtils.formatStringToCalendar(checkDate + " 00:00:00");
        Calendar checkTimeCalendar = DateTimeUtils.formatStringToCalendar(checkTime);
        // Hours and minutes are zero-padded, so 9 and 5 become 09:05.
        String timeString = String.format("%02d", checkTimeCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", checkTimeCalendar.get(Calendar.MINUTE));
        // Both calendars are reset to midnight with zero milliseconds so that their difference is
        // a whole number of days.
        Calendar tempCheckDate = Calendar.getInstance();
        tempCheckDate.set(checkDateCalendar.get(Calendar.YEAR), checkDateCalendar.get(Calendar.MONTH), checkDateCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        tempCheckDate.set(Calendar.MILLISECOND, 0);
        Calendar tempCheckTime = Calendar.getInstance();
        tempCheckTime.set(checkTimeCalendar.get(Calendar.YEAR), checkTimeCalendar.get(Calendar.MONTH), checkTimeCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        tempCheckTime.set(Calendar.MILLISECOND, 0);
        // Example: a reminder at 09:05 two days before the check gives 2 × 86,400,000 ms /
        // 86,400,000 = 2 and the text 体检前2天 09:05; a reminder on the check day gives 0 and the
        // same-day text.
        int day = (int) ((tempCheckDate.getTimeInMillis() - tempCheckTime.getTimeInMillis()) / (24 * 3600 * 1000));
        if (day != 0) {
            return "体检前" + day + "天" + " " + timeString;
        } else {
            return "体检当天" + " " + timeString;
        }
    }

    protected void initEvent()
    {
        super.initEvent();
    }

    /**
     * Counts re-sends of the reminder request; it is a field and is only ever incremented, so the
     * re-sends are capped at three for the activity's whole lifetime.
     */
    private int retry = 0;
    /**
     * Asks the server to set a reminder for this baby and check; a reply whose flag is not 0 sends
     * the same request again while retry is below 3.
     */
    private void setIsAlarm() {
        JSONParams params = new JSONParams(true);
        params.put("babyid", babyid);
        params.put("check_id", check_id);
        mReq.post("https://api.babycare.example/mmzl/v1/setcheckremind", params, new FzCallBack<Vaccine>() {
            @Override
            public void onSuccess(FzHttpResponse<Vaccine> response) {
                super.onSuccess(response);
                if(!response.getFlag().equals("0")) {
                    if(retry < 3) {
                        setIsAlarm();
                        retry++;
                    }

                }
            }
        });
    }

    /**
     * Copies mCheck into the views and sets isHasDate, so the time row follows whether the server
     * sent a check date; without one, the date row shows the check age with a prompt.
     */
    private void data2View() {
        vero_state.setText("体检状态");
        vero_ss.setText("体检日期");
        vero_intr.setText("体检简介");
        mTitle.setText(mCheck.getCheck_name());
        mRightImg.setImageResource(R.drawable.ic_commit);
        // Any ischeck value other than "0" is shown as checked.
        mVeroInoculate.setText((mCheck.getIscheck().equals("0") ? "未体检" : "已体检"));
        if (TextUtils.isEmpty(mCheck.getCheck_date())) {
            mVeroDate.setText(mCheck.getCheck_age() + "，请设置具体的体检日期");
            mVeroTime.setText("请设置具体提醒时间");
            isHasDate = false;
        } else {
            mVeroDate.setText(mCheck.getCheck_date());
            isHasDate = true;
            mVeroTime.setText(initDateAndTime());
        }
        mVeroDes.setText(mCheck.getCheck_detail());

    }

    /**
     * Loads this check by check_id and babyid. Flag 0 means success: mCheck is replaced, the views
     * are filled, the reminder is registered if isAlarm is set, and the empty view is hidden. Any
     * other flag puts the empty view in mode 1; a request failure puts it in mode 2 and makes a
     * tap on it call initData again.
     */
    protected void initData()
    {
        super.initData();
        JSONParams jsonParams = new JSONParams(true);
        jsonParams.put("check_id", check_id);
        jsonParams.put("babyid", babyid);
        mReq.post("https://api.babycare.example/mmzl/v1/getbabyhealthcheckbyid", jsonParams, new MotherCallBack<Check>(this, true) {
            @Override
            public void onSuccess(FzHttpResponse<Check> response) {
                super.onSuccess(response);
                if(response.getFlag().equals("0")) {
                    mCheck = response.getData();
                    data2View();
                    if(isAlarm) {
                        setIsAlarm();
                    }
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setMode(1);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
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
     * Acts only when the current baby contact value equals "1"; otherwise every tap is ignored.
     * Edits change only mCheck and the views; nothing reaches the server until the commit image
     * calls save2Online.
     */
    public void onClick(View v)
    {
        if (MyApplication.getInstance().getCurrentBabyContact().equals("1")) {
            switch (v.getId()) {
                case R.id.vero_inoculate:
                    final MotherDialog dialog = new MotherDialog(this);
                    String[] str = {"未体检", "已体检"};
                    // Menu position 0 maps to ischeck 0 and position 1 to ischeck 1, which matches
                    // how data2View reads the field.
                    dialog.setMenuItems(str).setOnMenuClickListener(new MotherDialog.onMenuClickListener() {
                        @Override
                        public void onMenuClick(View v, int position) {
                            switch (position) {
                                case 0:
                                    mVeroInoculate.setText("未体检");
                                    mCheck.setIscheck("0");
                                    break;
                                case 1:
                                    mVeroInoculate.setText("已体检");
                                    mCheck.setIscheck("1");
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
                    } else {
                        ToastUtils.showLongToast("请先设置提醒日期");
                    }
                    break;

                case R.id.title_right_img:
                    save2Online();
                    break;
            }
        }
    }

    /**
     * Creates the dialog and its wheel content on first use and only reshows them on later calls.
     */
    private void selectDate()
    {
        if (dateDialog == null) {
            dateDialog = new MotherDialog(this);
        }
        if (year == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
            dateDialog.setMotherContentView(view);
            dateDialog.setMotherTitle("设置日期");

            year = (WheelVerticalView) view.findViewById(R.id.date_year);
            month = (WheelVerticalView) view.findViewById(R.id.date_month);
            day = (WheelVerticalView) view.findViewById(R.id.date_day);
            utils = new DateViewUtils(this, year, month, day, 15, 10);
            dateDialog.setDialogOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Confirming stores the picked date, and because isHasDate becomes true
                        // the reminder-time row can now be opened.
                        case DialogInterface.BUTTON_POSITIVE:
                            String date = utils.getCurrentDate();
                            mVeroDate.setText(date);
                            isHasDate = true;
                            // The reminder keeps its day offset and time: it moves with the date.
                            mCheck.setCheck_time(TimeViewUtils.moveDays(mCheck.getCheck_time(), mCheck.getCheck_date(), date));
                            // This must come after the moveDays call, which reads the old check
                            // date from mCheck to work out the shift.
                            mCheck.setCheck_date(date);
                            dateDialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dateDialog.dismiss();
                            break;
                    }
                }
            });
        }
        dateDialog.show();
    }

    /**
     * Reuses the date layout and treats its three wheels as prefix, hour and minute; like
     * selectDate, it builds the content once and then only reshows it.
     */
    private void selectTime() {
        if(timeDialog == null) {
            timeDialog = new MotherDialog(this);
        }
        if(prefix == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
            timeDialog.setMotherContentView(view);
            timeDialog.setMotherTitle("设置提醒时间");

            prefix = (WheelVerticalView) view.findViewById(R.id.date_year);
            hour = (WheelVerticalView) view.findViewById(R.id.date_month);
            minute = (WheelVerticalView) view.findViewById(R.id.date_day);
            // The picker is built once; the check date it counts from is set at each opening.
            timeUtils = new TimeViewUtils(this, prefix, hour, minute, false, mCheck.getCheck_date());
            timeDialog.setDialogOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The label text and the stored check_time come from separate getters;
                            // the stored value is what save2Online sends as remind_time.
                            String date = timeUtils.getCurrentDateString();
                            mVeroTime.setText(date);
                            mCheck.setCheck_time(timeUtils.getCurrentTime());
                            timeDialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            timeDialog.dismiss();
                            break;
                    }
                }
            });
        }
        timeUtils.setCurrentDate(mCheck.getCheck_date());
        timeDialog.show();
    }

    /**
     * Sends the edited mCheck, using its own check_id rather than the intent's, with check_time
     * sent as remind_time.
     */
    private void save2Online() {
        JSONParams jsonParams = new JSONParams(true);
        jsonParams.put("babyid", babyid);
        jsonParams.put("check_id", mCheck.getCheck_id());
        jsonParams.put("check_date", mCheck.getCheck_date());
        jsonParams.put("remind_time", mCheck.getCheck_time());
        jsonParams.put("ischeck", mCheck.getIscheck());
        mReq.post("https://api.babycare.example/mmzl/v1/sethealthcheck", jsonParams, new MotherCallBack<String>(this, true) {
            @Override
            public void onSuccess(FzHttpResponse<String> response) {
                super.onSuccess(response);
                try {
                    // The flag is read from the raw response text, not from the typed data; a body
                    // that is not JSON or has no flag only prints the exception and leaves the
                    // screen open.
                    JSONObject obj = new JSONObject(response.getResponseString());
                    String flag = obj.getString("flag");
                    if (flag.equals("0")) {
                        // On success the list fragment, if one exists, updates its row from mCheck
                        // before this screen closes.
                        if (AlertTestFragment.instance != null) {
                            AlertTestFragment.instance.refreshItem(mCheck);
                        }
                        finish();
                    } else if(flag.equals("9910")) {
                        MyApplication.getInstance().logout();
                        ToastUtils.showLongToast("当前登录已过期，请重新登录");
                        startActivity(new Intent(TestDetailActivity.this, LoginActivity.class));
                    } else {
                        ToastUtils.showLongToast("提交失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
