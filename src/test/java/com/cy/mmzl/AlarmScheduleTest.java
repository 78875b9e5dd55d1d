/*
 * Checks what AlarmReceiver arms on ACTION_BOOT_COMPLETED for reminders stored through
 * AlarmDBHelper, and that a closed ring screen stops listening to phone calls. Every reminder is
 * set one minute before now, so its time today has always passed and its next ring falls on a
 * later day. next() works out that day independently, and each armed PendingIntent's
 * AlarmReceiver.ID extra is matched back to the row id returned by add().
 */
package com.cy.mmzl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cy.mmzl.activities.AlarmDetailsActivity;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.broadcast.AlarmReceiver;
import com.cy.mmzl.db.AlarmDBHelper;
import com.cy.mmzl.db.AlarmModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

/** When the next ring of each kind of reminder is due, as armed after a restart of the phone. */
@RunWith(RobolectricTestRunner.class)
public class AlarmScheduleTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * now is cut to the whole minute, so past keeps the same minute grid as the stored hour and
	 * minute.
	 */
	final LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0), past = now.minusMinutes(1);

	/**
	 * Days are numbered with 0 for Sunday. The id returned by createAlarm is the value the armed
	 * intent carries as AlarmReceiver.ID.
	 */
	long add(String account, boolean enabled, String onceDate, int... sundayFirstDays) {
		AlarmModel m = new AlarmModel();
		m.name = "喂奶";
		m.createAccount = account;
		m.isEnabled = enabled;
		m.timeHour = past.getHour();
		m.timeMinute = past.getMinute();
		m.onceDate = onceDate;
		m.repeatWeekly = true;
		for (int d : sundayFirstDays)
			m.setRepeatingDay(d, true);
		return new AlarmDBHelper(app).createAlarm(m);
	}

	/** The first time (in seconds) after now at the reminder's hour and minute on one of the days (0 = Sunday). */
	long next(int... sundayFirstDays) {
		// getValue() % 7 turns Sunday's 7 into 0. The first candidate is today at past, which is
		// never after now, so a daily reminder gets tomorrow and one for today's weekday gets the
		// same day next week.
		for (LocalDateTime t = now.toLocalDate().atTime(past.toLocalTime());; t = t.plusDays(1))
			for (int d : sundayFirstDays)
				if (t.isAfter(now) && t.getDayOfWeek().getValue() % 7 == d)
					return t.atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	@Test
	public void nextDueTimes() {
		// Only reminders of this mobile are armed: of the five added, the disabled one and the one
		// made by the other account are left out, which leaves 3.
		MyApplication.getInstance().setCurrentMobile("13900000001");
		int today = now.getDayOfWeek().getValue() % 7;
		LocalDate onceDay = now.toLocalDate().plusDays(1);
		long daily = add("13900000001", true, "", 0, 1, 2, 3, 4, 5, 6);
		long weekly = add("13900000001", true, "", today);
		long once = add("13900000001", true, onceDay.toString());
		add("13900000001", false, "", 0, 1, 2, 3, 4, 5, 6);
		add("13900000002", true, "", 0, 1, 2, 3, 4, 5, 6);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRun.idle();
		Map<Long, Long> due = new HashMap<>();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
			due.put(shadowOf(a.operation).getSavedIntent().getLongExtra(AlarmReceiver.ID, 0), a.getTriggerAtMs() / 1000);
		assertEquals(3, due.size());
		assertEquals(next(0, 1, 2, 3, 4, 5, 6), (long) due.get(daily));
		assertEquals(next(today), (long) due.get(weekly));
		// The one-time reminder rings on its date, tomorrow, at the stored time.
		assertEquals(onceDay.atTime(past.toLocalTime()).atZone(ZoneId.systemDefault()).toEpochSecond(), (long) due.get(once));
	}

	/** A reminder's ring screen, once closed, no longer follows the phone's calls. */
	@Test
	public void closedRingLeavesCalls() {
		AppRun.server();
		ActivityController<AlarmDetailsActivity> c = Robolectric.buildActivity(AlarmDetailsActivity.class, new Intent().putExtra("name", "喂奶")).setup();
		c.pause().stop().destroy();
		// After destroy the ring screen must have no telephony events registered.
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(c.get().getSystemService(TelephonyManager.class)).getEventFlags());
	}
}
