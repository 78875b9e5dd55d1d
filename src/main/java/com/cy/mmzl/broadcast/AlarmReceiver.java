/*
 * Schedules stored reminders with AlarmManager. Any broadcast this receiver gets runs setAlarms,
 * which first cancels the PendingIntent of every stored alarm, then for each enabled alarm of the
 * logged-in account sets an exact wake-up at the next matching weekday and at a future one-time
 * date. createPendingIntent builds the same AlarmService intent and request code for cancelling
 * and setting, which is what lets cancelAlarms match earlier alarms.
 */
package com.cy.mmzl.broadcast;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.db.AlarmDBHelper;
import com.cy.mmzl.db.AlarmModel;
import com.cy.mmzl.service.AlarmService;

import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Extra keys under which createPendingIntent hands an alarm's fields to AlarmService.
     */
    public final static String ID = "id";
    public final static String BABY_ID = "babyid";
    public final static String BABY_NAME = "babyname";
    public final static String NAME = "name";
    public final static String TIME_HOUR = "timeHour";
    public final static String TIME_MINUTE = "timeMinute";
    public final static String TONE = "alarmTone";
    public final static String RING = "ring";
    public final static String REMIND_EVENT = "remindEvent";

    @Override
    public void onReceive(Context context, Intent intent) {
        setAlarms(context);
    }

    /**
     * 定时提醒，通过AlarmManager的机制来实现
     */
    public static void setAlarms(Context context) {
        cancelAlarms(context);
        final AlarmDBHelper dbHelper = new AlarmDBHelper(context);
        final List<AlarmModel> alarms = dbHelper.getAlarms();

        if (alarms == null || alarms.size() == 0) {
            return;
        }

        for (AlarmModel alarm : alarms) {
            // Disabled alarms and alarms of other accounts stay off, because cancelAlarms has
            // already run over every stored alarm.
            if (!alarm.isEnabled) {
                continue;
            }
            // 只为当前登录的用户设置提醒
            if(!alarm.createAccount.equals(MyApplication.getInstance().getCurrentMobile())){
                continue;
            }
            boolean alarmSet = false;
            final PendingIntent pIntent = createPendingIntent(context, alarm);

            Calendar calendar = Calendar.getInstance();
            // The days below are compared Sunday first, whatever week the locale starts with.
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
            calendar.set(Calendar.HOUR_OF_DAY, alarm.timeHour);
            calendar.set(Calendar.MINUTE, alarm.timeMinute);
            calendar.set(Calendar.SECOND, 0);

            int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int nowMinute = Calendar.getInstance().get(Calendar.MINUTE);

            Calendar nowCalendar = Calendar.getInstance();
            // Seconds are zeroed to match the target calendar before the after() comparison below.
            nowCalendar.set(Calendar.SECOND, 0);
                //本周内找下一个未过时的重复日，找不到则顺延到下一周
                for (int i = 1; i <= 7; i++) {
                    // Days run 1 to 7, Sunday to Saturday, while getRepeatingDay takes index 0 to
                    // 6. A day qualifies when it is a repeat day, is not earlier in this week,
                    // and, if it is today, its time is still ahead; a time equal to the current
                    // minute counts as passed. Example: on Wednesday (4) at 10:30, an alarm at
                    // 09:00 on Monday and Wednesday fails here, since Monday is earlier and
                    // Wednesday's hour 9 is below 10.
                    if (alarm.getRepeatingDay(i - 1) && i >= nowDay && !(i == nowDay && alarm.timeHour < nowHour)
                            && !(i == nowDay && alarm.timeHour == nowHour && alarm.timeMinute <= nowMinute)) {
                        // Setting DAY_OF_WEEK moves the date within the same Sunday-first week.
                        calendar.set(Calendar.DAY_OF_WEEK, i);
                        setAlarm(context, calendar, pIntent);
                        alarmSet = true;
                        break;
                    }
                }

                if (!alarmSet) {
                    for (int i = 1; i <= 7; i++) {
                        // Only alarms with repeatWeekly roll over: the earliest repeat day up to
                        // today is set and one week added, so the example above fires next Monday
                        // at 09:00.
                        if (alarm.getRepeatingDay(i - 1) && i <= nowDay && alarm.repeatWeekly) {
                            calendar.set(Calendar.DAY_OF_WEEK, i);
                            calendar.add(Calendar.WEEK_OF_YEAR, 1);
                            setAlarm(context, calendar, pIntent);
                            break;
                        }
                    }
                }
            //单次执行提醒，日历匹配及时间判断
            if (!TextUtils.isEmpty(alarm.onceDate)) {
                // onceDate is read as year-month-day with a 1-based month, hence the minus one; a
                // non-numeric part makes Integer.valueOf throw out of setAlarms.
                final String[] split = alarm.onceDate.split("-");
                if (split.length == 3) {
                    calendar.set(Integer.valueOf(split[0]), Integer.valueOf(split[1]) - 1, Integer.valueOf(split[2]));
                    // Calendar is lenient, so an out-of-range day such as 31 in a 30-day month
                    // rolls into the next month; reading the fields back rejects that, and after()
                    // rejects a time not later than now. Because the PendingIntent is the same,
                    // this alarm replaces any weekly one set above.
                    if (calendar.get(Calendar.DAY_OF_MONTH) == Integer.valueOf(split[2]) && (calendar.get(Calendar.MONTH) + 1) == Integer.valueOf(split[1])
                            && calendar.get(Calendar.YEAR) == Integer.valueOf(split[0]) && calendar.after(nowCalendar)) {
                        setAlarm(context, calendar, pIntent);
                    }
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private static void setAlarm(Context context, Calendar calendar, PendingIntent pIntent) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set may be delayed, so setExact keeps the wall-clock time; RTC_WAKEUP
        // wakes the device for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        }
    }

    public static void cancelAlarms(Context context) {
        final AlarmDBHelper dbHelper = new AlarmDBHelper(context);
        final List<AlarmModel> alarms = dbHelper.getAlarms();

        if (alarms == null) {
            return;
        }

        for (AlarmModel alarm : alarms) {
            PendingIntent pIntent = createPendingIntent(context, alarm);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pIntent);
        }

    }

    private static PendingIntent createPendingIntent(Context context, AlarmModel model) {
        final Intent intent = new Intent(context, AlarmService.class);

        intent.putExtra(ID, model.id);
        intent.putExtra(BABY_ID, model.babyId);
        intent.putExtra(BABY_NAME, model.babyName);
        intent.putExtra(NAME, model.name);
        intent.putExtra(TIME_HOUR, model.timeHour);
        intent.putExtra(TIME_MINUTE, model.timeMinute);
        intent.putExtra(TONE, model.alarmTone.toString());
        intent.putExtra(RING, model.ring);
        intent.putExtra(REMIND_EVENT, model.type);

        // The request code is the alarm id narrowed to int; FLAG_UPDATE_CURRENT replaces the
        // extras of a matching existing PendingIntent with the current values.
        return PendingIntent.getService(context, (int) model.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
