package com.cy.mmzl.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cy.mmzl.activities.AlarmDetailsActivity;
import com.cy.mmzl.broadcast.AlarmReceiver;

/**
 * Started by AlarmManager when a reminder is due: shows (and rings) AlarmDetailsActivity with the
 * reminder's extras and re-arms the reminders (the next one is due).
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
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
