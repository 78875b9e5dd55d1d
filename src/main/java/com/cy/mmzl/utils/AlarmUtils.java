package com.cy.mmzl.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cy.mmzl.broadcast.AlarmReceiver;

import java.util.Calendar;

public class AlarmUtils {
	/**
	 * Takes an Activity because a toast is shown.
	 */
	public static void setAlarm(Activity context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.HOUR_OF_DAY, 18);
		c.set(Calendar.MINUTE, 10);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Intent i = new Intent(context, AlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		// Fires at 18:10, tomorrow once that has passed today, and wakes the device. Request code 0
		// with an equal intent yields the same PendingIntent, so each call replaces the previous
		// alarm.
		if (c.getTimeInMillis() <= System.currentTimeMillis()) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
		Toast.makeText(context, "闹钟设置成功", Toast.LENGTH_LONG).show();
	}
}
