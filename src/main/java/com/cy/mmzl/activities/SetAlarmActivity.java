/*
 * Lets the user create or edit a reminder alarm with wheels for 上午/下午, hour and minute, a
 * repeat-period menu, a ring picker and, for type 40, a recipient picker. The screen's state lives
 * in one AlarmModel plus the week array, mCurrentPeriod, isOnce and remindTo, and updatePeriods
 * and onActivityResult keep these in step. The commit icon posts the values to the add or the edit
 * endpoint, chosen by isAdd. Only when the response body's flag is "0" does setAlarm copy the
 * wheel values into the model, write it to the local database, re-register alarms and finish with
 * RESULT_OK.
 */
package com.cy.mmzl.activities;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.cy.mmzl.R;
import com.cy.mmzl.bean.Ring;
import com.cy.mmzl.broadcast.AlarmReceiver;
import com.cy.mmzl.db.AlarmDBHelper;
import com.cy.mmzl.db.AlarmModel;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.BabyUtils;
import com.cy.mmzl.view.MotherDialog;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.baseview.switchbutton.SwitchButton;
import com.fz.baseview.wheelview.WheelVerticalView;
import com.fz.baseview.wheelview.adapter.AbstractWheelTextAdapter;
import com.fz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAlarmActivity extends MotherActivity {
    /**
     * Request code for SelectRingActivity. onActivityResult also handles plain codes 2
     * (PeriodActivity) and 3 (ContactSelectActivity), so a new request code must not reuse those
     * values.
     */
    private static final int REQUEST_SELECTRING = 10;

    @ViewInject(id = R.id.title)
    private TextView mTitle;

    @ViewInject(id = R.id.title_back)
    private TextView mTitleBack;

    @ViewInject(id = R.id.title_right_img, click = "onClick")
    private ImageView mTitleRgt;

    @ViewInject(id = R.id.alarm_name)
    private EditText mAlarmName;

    @ViewInject(id = R.id.alarm_time)
    private TextView mAlarmTime;

    @ViewInject(id = R.id.alarm_period)
    private TextView mAlarmPeriod;

    @ViewInject(id = R.id.alarm_ringtone)
    private TextView mAlarmRingTone;

    @ViewInject(id = R.id.alarm_remindto)
    private TextView mRemindTo;

    @ViewInject(id = R.id.alarm_periodll, click = "onClick")
    private LinearLayout mAlarmPeriodLL;

    @ViewInject(id = R.id.alarm_ringtonell, click = "onClick")
    private LinearLayout mAlarmRingToneLL;

    @ViewInject(id = R.id.alarm_remindtoll, click = "onClick")
    private LinearLayout mRemindLL;

    @ViewInject(id = R.id.sb_default)
    private SwitchButton mSbDefault;

    @ViewInject(id = R.id.filter_brandww)
    private WheelVerticalView amPmWheel;

    @ViewInject(id = R.id.filter_brandww1)
    private WheelVerticalView hourWheel;

    @ViewInject(id = R.id.filter_brandww2)
    private WheelVerticalView minuteWheel;

    private List<String> amOrPm;
    private List<String> hours;
    private List<String> minutes;

    /**
     * -1 means a new alarm; any other value from the ID extra is loaded through AlarmDBHelper in
     * fzOnCreate.
     */
    private long id = -1;
    /**
     * True when no weekday is selected. updatePeriods sets it, and while it holds, commit and
     * setAlarm send and store a one-off date from compareDate instead of an empty date.
     */
    private boolean isOnce = true;
    /**
     * Server form of the period with Monday first, such as [1,1,1,1,1,0,0] for Monday to Friday,
     * rebuilt from scratch on every updatePeriods call.
     */
    private StringBuffer mCurrentPeriod = new StringBuffer();
    /**
     * Reminder type from the TYPE extra, replaced by the stored type when editing. Type 40 is the
     * only one whose name stays editable and whose remind-to row is shown.
     */
    private int type = 1;
    private String name;

    /**
     * Selected days, Monday at index 0 through Sunday at index 6. AlarmModel is addressed with 1
     * to 6 for indices 0 to 5 and 0 for index 6, so every copy between the two uses that shifted
     * mapping.
     */
    private boolean[] week = new boolean[7];
    private AlarmDBHelper dbHelper = new AlarmDBHelper(this);
    private AlarmModel alarmDetails;
    private boolean isAdd = true;
    private MotherHttpReq mReq;

    /**
     * JSON array text of recipients returned by ContactSelectActivity. A length of two or less, as
     * with "[]" or an empty string, is treated as no recipient by commitAlarm and updateAlarm.
     */
    private String remindTo = "";

    @Override
    protected void fzOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setalarm);

        // A missing ID extra defaults to -1, which selects the add path below; a missing TYPE
        // defaults to 1.
        id = getIntent().getLongExtra("ID", -1);
        type = getIntent().getIntExtra("TYPE", 1);
        name = getIntent().getStringExtra("TITLE");
        // 添加
        if (id == -1) {
            alarmDetails = new AlarmModel();
            alarmDetails.id = -1;
            isAdd = true;
            alarmDetails.name = name;
        } else {
            isAdd = false;
            // Editing: the stored row wins, including its type, over the TYPE extra passed in.
            alarmDetails = dbHelper.getAlarm(id);
            type = alarmDetails.type;
        }

        mReq = new MotherHttpReq();
    }

    protected void initView() {
        super.initView();

        mTitle.setText(getTitle());

        mTitleBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancle, 0, 0, 0);
        mTitleRgt.setImageResource(R.drawable.ic_commit);

        // New alarm: non-40 types get the TITLE extra as a fixed, non-editable name and no
        // remind-to row.
        if (isAdd) {
            if (type == 40) {
                mAlarmName.setText("");
            } else {
                mAlarmName.setText(name);
                mAlarmName.setEnabled(false);
                mRemindLL.setVisibility(View.GONE);
            }

            // A new alarm starts on all seven days, so updatePeriods shows 每天 and clears isOnce.
            for (int i = 0; i < week.length; i++) {
                week[i] = true;
            }
            updatePeriods(week);

            // Default ring id "15" with its label; the ring picker can replace both through
            // REQUEST_SELECTRING.
            alarmDetails.ring = "15";
            mAlarmRingTone.setText("你喜欢我吗？");

            // 是否开启
            mSbDefault.setChecked(true);
        } else {
            mAlarmName.setText(alarmDetails.name);

            // remindTo must be copied from the model here so the recipient check in updateAlarm
            // sees the stored list, not the empty initial value.
            remindTo = alarmDetails.remindTo;
            mRemindTo.setText(getRemindTo(alarmDetails.remindTo));
            mAlarmName.setEnabled(false);
            if (type != 40) {
                mRemindLL.setVisibility(View.GONE);
            } else {
                mAlarmName.setEnabled(true);
            }

            initLocalData();

            // A stored ring that is empty or outside the ids "10" to "15" is reset to "15", so an
            // edited alarm starts from one of those six ids and Ring.getNameById is only asked
            // about them.
            if (TextUtils.isEmpty(alarmDetails.ring)
                    || (!alarmDetails.ring.equals("10")
                            && !alarmDetails.ring.equals("11")
                            && !alarmDetails.ring.equals("12")
                            && !alarmDetails.ring.equals("13")
                            && !alarmDetails.ring.equals("14")
                            && !alarmDetails.ring.equals("15"))) {
                alarmDetails.ring = "15";
                mAlarmRingTone.setText("你喜欢我吗？");
            } else {
                mAlarmRingTone.setText(Ring.getNameById(alarmDetails.ring));
            }

            // 是否开启
            mSbDefault.setChecked(alarmDetails.isEnabled);
        }

        // Must run after isAdd and alarmDetails are set, since it positions the wheels from the
        // stored time when editing.
        initAdapter();
    }

    private void initLocalData() {
        // Model days 1 to 6 fill indices 0 to 5 and model day 0 fills index 6, so the array starts
        // on Monday.
        week[0] = alarmDetails.getRepeatingDay(1);
        week[1] = alarmDetails.getRepeatingDay(2);
        week[2] = alarmDetails.getRepeatingDay(3);
        week[3] = alarmDetails.getRepeatingDay(4);
        week[4] = alarmDetails.getRepeatingDay(5);
        week[5] = alarmDetails.getRepeatingDay(6);
        week[6] = alarmDetails.getRepeatingDay(0);

        updatePeriods(week);
    }

    private void initAdapter() {
        amOrPm = new ArrayList<String>();
        amOrPm.add("上午");
        amOrPm.add("下午");
        amPmWheel.setViewAdapter(new StringWheelAdapter(SetAlarmActivity.this, amOrPm));

        hours = new ArrayList<String>();
        // Hour labels run "01" to "12", so wheel item i shows i+1; setAlarm, commitAlarm and
        // compareDate add the 1 back.
        for (int i = 0; i < 12; i++) {
            hours.add(String.format("%02d", (i + 1)));
        }
        hourWheel.setViewAdapter(new StringWheelAdapter(SetAlarmActivity.this, hours));
        hourWheel.setCyclic(true);
        hourWheel.setVisibleItems(5);

        minutes = new ArrayList<String>();
        // Minute labels run "00" to "59", so the wheel index equals the minute and is read back
        // unchanged.
        for (int i = 0; i < 60; i++) {
            minutes.add(String.format("%02d", i));
        }
        minuteWheel.setVisibleItems(5);
        minuteWheel.setCyclic(true);
        minuteWheel.setViewAdapter(new StringWheelAdapter(SetAlarmActivity.this, minutes));

        if (!isAdd) {
            // Stored hour 0 becomes 24 so that midnight lands on 下午 with index 11 ("12"); stored
            // 12 stays 上午 index 11; stored 15 gives 下午 index 2 ("03").
            int hour = alarmDetails.timeHour == 0 ? 24 : alarmDetails.timeHour;
            if (hour > 12) {
                hourWheel.setCurrentItem(hour - 12 - 1);
                amPmWheel.setCurrentItem(1);
            } else {
                hourWheel.setCurrentItem(alarmDetails.timeHour - 1);
                amPmWheel.setCurrentItem(0);
            }

            minuteWheel.setCurrentItem(alarmDetails.timeMinute);
        } else {
            Calendar calendar = Calendar.getInstance();
            // The same mapping as the edit path above: 12:xx is 上午 12 and 00:xx is 下午 12. For
            // example, 15:00 gives PM and index 2 ("03").
            int hour = calendar.get(Calendar.HOUR_OF_DAY) == 0 ? 24 : calendar.get(Calendar.HOUR_OF_DAY);
            amPmWheel.setCurrentItem(hour > 12 ? 1 : 0);
            hourWheel.setCurrentItem((hour - 1) % 12);

            int minute = calendar.get(Calendar.MINUTE);
            minuteWheel.setCurrentItem(minute);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Keeps the model's enabled flag in step with the switch; setAlarm also reads the switch
        // directly before saving.
        mSbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alarmDetails.isEnabled = isChecked;
            }
        });
    }

    public void onClick(View view) {
        super.onClick(view);
        // Commit goes to the add or edit request by isAdd; the two picker rows start activities
        // whose results arrive in onActivityResult.
        switch (view.getId()) {
            case R.id.title_right_img:
                if (isAdd) {
                    commitAlarm();
                } else {
                    updateAlarm();
                }
                break;
            case R.id.alarm_periodll:
                setPeriod();
                break;
            case R.id.alarm_ringtonell:
                Intent intent2 = new Intent(SetAlarmActivity.this, SelectRingActivity.class);
                intent2.putExtra("TYPE", 1);
                intent2.putExtra("RING", alarmDetails.ring);
                startActivityForResult(intent2, REQUEST_SELECTRING);
                break;
            case R.id.alarm_remindtoll:
                Intent intent3 = new Intent(SetAlarmActivity.this, ContactSelectActivity.class);
                intent3.putExtra("data", alarmDetails.remindTo);
                startActivityForResult(intent3, 3);
                break;
            default:
                break;
        }
    }

    private void setPeriod() {
        final MotherDialog dialog = new MotherDialog(SetAlarmActivity.this, true);
        String[] items = new String[] { "只响一次", "每天", "周一到周五", "自定义" };
        dialog.setMotherTitle("提醒周期")
                .setMenuItems(items)
                .setOnMenuClickListener(new MotherDialog.onMenuClickListener() {
                    @Override
                    public void onMenuClick(View v, int position) {
                        // Positions follow the items array: 0 clears every day (one-off), 1 sets
                        // every day, 2 sets Monday to Friday, 3 opens the custom picker.
                        switch (position) {
                            case 0:
                                for (int i = 0; i < week.length; i++) {
                                    week[i] = false;
                                }
                                updatePeriods(week);
                                break;
                            case 1:
                                for (int i = 0; i < week.length; i++) {
                                    week[i] = true;
                                }
                                updatePeriods(week);
                                break;
                            case 2:
                                // Indices 0 to 4 are Monday to Friday; Saturday and Sunday are
                                // cleared explicitly so an earlier choice does not leak through.
                                for (int i = 0; i < 5; i++) {
                                    week[i] = true;
                                }
                                week[5] = false;
                                week[6] = false;
                                updatePeriods(week);
                                break;
                            case 3:
                                Intent intent = new Intent(SetAlarmActivity.this, PeriodActivity.class);
                                // Reloads week from the model, which updatePeriods keeps equal to
                                // the last choice, and passes it to PeriodActivity; the edited
                                // array comes back under request code 2.
                                week[0] = alarmDetails.getRepeatingDay(1);
                                week[1] = alarmDetails.getRepeatingDay(2);
                                week[2] = alarmDetails.getRepeatingDay(3);
                                week[3] = alarmDetails.getRepeatingDay(4);
                                week[4] = alarmDetails.getRepeatingDay(5);
                                week[5] = alarmDetails.getRepeatingDay(6);
                                week[6] = alarmDetails.getRepeatingDay(0);
                                intent.putExtra("PERIODS", week);
                                startActivityForResult(intent, 2);
                                break;
                            default:
                                break;
                        }
                        // The dialog closes after any choice, including the custom one whose
                        // result arrives later.
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void setAlarm() {
        // Called only from a successful server response, so every value here is taken from the
        // current UI and the saved remind_id.
        alarmDetails.name = mAlarmName.getText().toString().trim();
        alarmDetails.babyId = MyApplication.getInstance().getCurrentBabyID();
        alarmDetails.description = "常规提醒";
        alarmDetails.type = type;
        alarmDetails.relation = MyApplication.getInstance().getCurrentBabyRelation();
        alarmDetails.timeMinute = minuteWheel.getCurrentItem();
        // 上午 maps index i to hour i+1 (index 11 gives 12); 下午 adds 12 and wraps 24 to 0, so 下午
        // index 2 gives 15 and 下午 index 11 gives 0.
        alarmDetails.timeHour = amPmWheel.getCurrentItem() == 0 ? hourWheel.getCurrentItem() + 1
                : (hourWheel.getCurrentItem() + 1 + 12) >= 24 ? 0
                        : hourWheel.getCurrentItem() + 1 + 12;
        alarmDetails.repeatWeekly = true;
        alarmDetails.createAccount = MyApplication.getInstance().getCurrentMobile();
        alarmDetails.isEnabled = mSbDefault.isChecked();
        // isOnce comes from the last updatePeriods call; a repeating alarm stores an empty date.
        if (isOnce) {
            alarmDetails.onceDate = compareDate();
        } else {
            alarmDetails.onceDate = "";
        }

        // The database write sits between cancelAlarms and setAlarms, so re-registration runs
        // after the new or changed row is stored; id below zero means the row does not exist yet.
        AlarmReceiver.cancelAlarms(this);
        if (alarmDetails.id < 0) {
            dbHelper.createAlarm(alarmDetails);
        } else {
            dbHelper.updateAlarm(alarmDetails);
        }
        AlarmReceiver.setAlarms(this);

        // RESULT_OK tells the caller a row was added or changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns without touching any state.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    alarmDetails.alarmTone = (Uri) data
                            .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    mAlarmRingTone.setText(RingtoneManager.getRingtone(SetAlarmActivity.this,
                            alarmDetails.alarmTone).getTitle(SetAlarmActivity.this));
                    break;
                case 2:
                    // The returned array goes through updatePeriods, which writes the model days,
                    // the label, mCurrentPeriod and isOnce together.
                    boolean[] week = data.getBooleanArrayExtra("PERIODS");
                    updatePeriods(week);
                    break;
                case REQUEST_SELECTRING:
                    mAlarmRingTone.setText(data.getStringExtra("NAME"));
                    // The ring label and id are taken from the same result so the display matches
                    // what commit sends.
                    alarmDetails.ring = data.getStringExtra("RING");
                    break;
                case 3:
                    // Both the field and the model are updated, so the commit check, the later
                    // picker call and the label all see the same list.
                    remindTo = data.getStringExtra("RESULT");
                    alarmDetails.remindTo = remindTo;
                    mRemindTo.setText(getRemindTo(remindTo));
                    break;
                default:
                    break;
            }
        }
    }

    private String getRemindTo(String remind) {
        try {
            // Empty input and "[]" both show 无; any exception while formatting also falls back to
            // 无.
            if (TextUtils.isEmpty(remind)) {
                return "无";
            }

            if (!remind.equals("[]")) {
                // Brackets and quotes are stripped and the rest split on commas, so
                // ["a","b","c","d"] shows as a,b,c... and two or three names show in full.
                String s = remind.replace("[", "").replace("]", "").replace("\"", "");
                String[] array = s.split(",");

                if (array.length > 3) {
                    return array[0] + "," + array[1] + "," + array[2] + "...";
                } else {
                    return s;
                }
            } else {
                return "无";
            }
        } catch (Exception e) {
            return "无";
        }
    }


    private void updatePeriods(boolean[] week) {
        // Each call rebuilds the model days, mCurrentPeriod, isOnce and the period label from the
        // given array, so callers only need to pass the array.
        mCurrentPeriod = new StringBuffer();
        alarmDetails.setRepeatingDay(1, week[0]);
        alarmDetails.setRepeatingDay(2, week[1]);
        alarmDetails.setRepeatingDay(3, week[2]);
        alarmDetails.setRepeatingDay(4, week[3]);
        alarmDetails.setRepeatingDay(5, week[4]);
        alarmDetails.setRepeatingDay(6, week[5]);
        alarmDetails.setRepeatingDay(0, week[6]);

        // Seven digits in week order, for example Tuesday and Thursday give [0,1,0,1,0,0,0].
        mCurrentPeriod.append("[").append(week[0] ? "1" : "0").append(",")
                .append(week[1] ? "1" : "0").append(",")
                .append(week[2] ? "1" : "0").append(",")
                .append(week[3] ? "1" : "0").append(",")
                .append(week[4] ? "1" : "0").append(",")
                .append(week[5] ? "1" : "0").append(",")
                .append(week[6] ? "1" : "0").append("]");

        boolean isAll = true;
        StringBuffer period = new StringBuffer();
        // Every day after Monday is prefixed with a full-width comma, and isAll turns false on the
        // first cleared day.
        for (int i = 0; i < week.length; i++) {
            if (week[i]) {
                switch (i) {
                    case 0:
                        period.append("周一");
                        break;
                    case 1:
                        period.append("，周二");
                        break;
                    case 2:
                        period.append("，周三");
                        break;
                    case 3:
                        period.append("，周四");
                        break;
                    case 4:
                        period.append("，周五");
                        break;
                    case 5:
                        period.append("，周六");
                        break;
                    case 6:
                        period.append("，周日");
                        break;
                    default:
                        break;
                }
            }
            if (!week[i]) {
                isAll = false;
            }
        }
        // No day selected means a one-off alarm; the label becomes 只响一次 and isOnce turns true.
        if (period.length() <= 0) {
            period.append("只响一次");
            isOnce = true;
        } else {
            isOnce = false;
        }

        if (isAll) {
            mAlarmPeriod.setText("每天");
        } else {
            // When Monday is not selected the label starts with a comma, so Tuesday and Thursday
            // give ，周二，周四, shown as 周二，周四.
            if (period.indexOf("，") == 0) {
                mAlarmPeriod.setText(period.substring(1));
            } else {
                mAlarmPeriod.setText(period.toString());
            }
        }
    }

    private void commitAlarm() {
        // For type 40 the recipient check comes first, then an empty name blocks the request with
        // a toast.
        if (type == 40 && remindTo.length() <= 2) {
            ToastUtils.showLongToast("您还没有设置被提醒人");
            return;
        }

        if (TextUtils.isEmpty(mAlarmName.getText().toString().trim())) {
            ToastUtils.showLongToast("您还没有设置闹钟名称");
            return;
        }

        JSONParams params = new JSONParams(true);
        params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
        params.put("remind_event", String.valueOf(type));
        // Hour uses the same mapping as setAlarm, and neither part is zero-padded, so 下午 index 2
        // with minute 5 is sent as "15:5" and 下午 12:00 as "0:0".
        params.put(
                "remind_time",
                String.valueOf((amPmWheel.getCurrentItem() == 0 ? hourWheel.getCurrentItem() + 1
                        : (hourWheel.getCurrentItem() + 1 + 12) >= 24 ? 0
                                : hourWheel.getCurrentItem() + 1 + 12))
                        + ":" + String.valueOf(minuteWheel.getCurrentItem()));
        params.put("remind_period", mCurrentPeriod.toString());
        params.put("remind_ring", alarmDetails.ring);
        params.put("remind_caption", mAlarmName.getText().toString().trim());
        // For type 40 the recipient text is parsed into a fastjson array so it is sent as a JSON
        // array; other types send an empty string.
        params.put("remind_to", type == 40 ? JSONArray.parse(remindTo) : "");
        params.put("remind_enable", mSbDefault.isChecked() ? "1" : "0");
        // A one-off alarm sends the next date on which the chosen time occurs; a repeating one
        // sends an empty date.
        if (isOnce) {
            params.put("remind_date", compareDate());
        } else {
            params.put("remind_date", "");
        }
        mReq.post("https://api.example/v1/addbabyremind", params, new MotherCallBack<String>(
                SetAlarmActivity.this, true) {
            @Override
            public void onSuccess(FzHttpResponse<String> response) {
                super.onSuccess(response);

                try {
                    JSONObject object = new JSONObject(response.getResponseString());
                    // A body without flag or msg throws JSONException, which is only printed, so
                    // the screen stays open with nothing saved.
                    String flag = object.getString("flag");
                    String msg = object.getString("msg");

                    // Success is read from the body's flag, while the session and baby checks
                    // below use response.getFlag(). The server's remind_id is kept so setAlarm
                    // stores it with the row.
                    if (flag.equals("0")) {
                        String remindId = object.getJSONObject("data").getString("remind_id");
                        alarmDetails.remind_id = remindId;
                        setAlarm();
                    } else if (response.getFlag().equals("9910")) {
                        MyApplication.getInstance().logout();
                        ToastUtils.showLongToast(R.string.login_expiration);
                        startActivity(new Intent(SetAlarmActivity.this, LoginActivity.class));
                        finish();
                        if (MainActivity.instance != null) {
                            MainActivity.instance.finish();
                        }
                    } else if (response.getFlag().equals("9012")) {
                        BabyUtils.clearBabyInfo();
                        ToastUtils.showLongToast(R.string.baby_remove);
                        // 当选择的宝宝失效时，跳转到我的宝贝页面
                        startActivity(new Intent(SetAlarmActivity.this, MyBabyActivity.class));
                    } else if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showLongToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateAlarm() {
        // Same recipient check as commitAlarm; the existing reminder is addressed by the remind_id
        // stored in the row.
        if (type == 40 && remindTo.length() <= 2) {
            ToastUtils.showLongToast("您还没有设置被提醒人");
            return;
        }

        JSONParams params = new JSONParams(true);
        params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
        params.put("remind_id", alarmDetails.remind_id);
        params.put("remind_event", String.valueOf(type));
        params.put(
                "remind_time",
                String.valueOf((amPmWheel.getCurrentItem() == 0 ? hourWheel.getCurrentItem() + 1
                        : (hourWheel.getCurrentItem() + 1 + 12) >= 24 ? 0
                                : hourWheel.getCurrentItem() + 1 + 12))
                        + ":" + String.valueOf(minuteWheel.getCurrentItem())
                        );
        params.put("remind_period", mCurrentPeriod.toString());
        params.put("remind_ring", alarmDetails.ring);
        params.put("remind_caption", mAlarmName.getText().toString().trim());
        params.put("remind_to", type == 40 ? JSONArray.parse(remindTo) : "");
        params.put("remind_enable", mSbDefault.isChecked() ? "1" : "0");
        if (isOnce) {
            params.put("remind_date", compareDate());
        } else {
            params.put("remind_date", "");
        }
        mReq.post("https://api.example/v1/editbabyremind", params, new MotherCallBack<String>(
                SetAlarmActivity.this, true) {
            @Override
            public void onSuccess(FzHttpResponse<String> response) {
                super.onSuccess(response);

                try {
                    JSONObject object = new JSONObject(response.getResponseString());
                    String flag = object.getString("flag");
                    String msg = object.getString("msg");

                    // On success the remind_id in the response replaces the stored one before
                    // setAlarm updates the existing row (its id is not negative).
                    if (flag.equals("0")) {
                        String remindId = object.getJSONObject("data").getString("remind_id");
                        alarmDetails.remind_id = remindId;
                        setAlarm();
                    } else if (response.getFlag().equals("9910")) {
                        MyApplication.getInstance().logout();
                        ToastUtils.showLongToast(R.string.login_expiration);
                        startActivity(new Intent(SetAlarmActivity.this, LoginActivity.class));
                        finish();
                        if (MainActivity.instance != null) {
                            MainActivity.instance.finish();
                        }
                    } else if (response.getFlag().equals("9012")) {
                        BabyUtils.clearBabyInfo();
                        ToastUtils.showLongToast(R.string.baby_remove);
                        // 当选择的宝宝失效时，跳转到我的宝贝页面
                        startActivity(new Intent(SetAlarmActivity.this, MyBabyActivity.class));
                    } else if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showLongToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void delete() {
        JSONParams params = new JSONParams(true);
        params.put("babyid", MyApplication.getInstance().getCurrentBabyID());
        params.put("remind_id", alarmDetails.remind_id);
        mReq.post("https://api.example/v1/deletebabyremind", params, new MotherCallBack<String>(
                SetAlarmActivity.this, true) {
            @Override
            public void onSuccess(FzHttpResponse<String> response) {
                super.onSuccess(response);

                try {
                    JSONObject object = new JSONObject(response.getResponseString());
                    String flag = object.getString("flag");
                    String msg = object.getString("msg");

                    if (flag.equals("0")) {
                        dbHelper.deleteAlarmByRemindId(alarmDetails.remind_id);
                        AlarmReceiver.cancelAlarms(SetAlarmActivity.this);
                        AlarmReceiver.setAlarms(SetAlarmActivity.this);

                        setResult(RESULT_OK);
                        finish();
                    } else if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showLongToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds today's date at the wheel time and, if that moment is not after now, moves it forward
     * 24 hours, returning yyyy-MM-dd. At 20:00, choosing 上午 08 gives tomorrow's date. 下午 index 11
     * passes hour 24, which a lenient Calendar rolls over to 00:00 of the following day.
     */
    private String compareDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                amPmWheel.getCurrentItem() == 0 ? hourWheel.getCurrentItem() + 1
                        : hourWheel.getCurrentItem() + 1 + 12, minuteWheel.getCurrentItem());

        // A time equal to or before now belongs to tomorrow, so a one-off date is never in the
        // past.
        if (!calendar.after(Calendar.getInstance())) {
            calendar.setTimeInMillis(calendar.getTimeInMillis() + 1000 * 60 * 60 * 24);
        }
        return calendar.get(Calendar.YEAR) + "-"
                + String.format("%02d", calendar.get(Calendar.MONTH) + 1) + "-"
                + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Wheel adapter that shows one string per item from the given list; the item count is the list
     * size.
     */
    private class StringWheelAdapter extends AbstractWheelTextAdapter {
        private List<String> data;

        protected StringWheelAdapter(Context context, List<String> data) {
            super(context, R.layout.dialog_filter_item, 0);
            this.data = data;
            setItemTextResource(R.id.filter_item_text);
        }

        protected StringWheelAdapter(Context context) {
            super(context, R.layout.dialog_filter_item, 0);
            setItemTextResource(R.id.filter_item_text);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The base class inflates or reuses the row from dialog_filter_item, then the text
            // view is filled from the list by index.
            View view = super.getItem(index, cachedView, parent);
            TextView filter = (TextView) view.findViewById(R.id.filter_item_text);
            filter.setText(data.get(index));
            return view;
        }

        @Override
        public int getItemsCount() {
            return data.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return data.get(index);
        }

    }
}
