package com.cy.mmzl.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cy.mmzl.activities.AlarmDetailsActivity;
import com.cy.mmzl.broadcast.AlarmReceiver;

import java.util.Calendar;

/**
 * Started by AlarmManager when a reminder is due: shows (and rings) AlarmDetailsActivity with the
 * reminder's extras, re-arms the reminders, and asks AlarmReceiver to re-arm again just after
 * midnight, since setAlarms only arms times still ahead today.
 */
public class AlarmService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null) {
			Intent show = new Intent(this, AlarmDetailsActivity.class);
			show.putExtras(intent.getExtras());
			show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(show);
		}
		AlarmReceiver.setAlarms(this);
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_MONTH, 1);
		next.set(Calendar.HOUR_OF_DAY, 0);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 5);
		PendingIntent rearm = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), rearm);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
