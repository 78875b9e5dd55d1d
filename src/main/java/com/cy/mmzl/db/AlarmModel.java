/*
 * A plain mutable holder for one reminder, filled by AlarmDBHelper from cursor rows or server
 * replies and written back through toValues.
 */
package com.cy.mmzl.db;

import android.net.Uri;

/**
 * One row of the local reminders table. Repeat days are indexed 0 = Sunday ... 6 = Saturday.
 */
public class AlarmModel {
	/**
	 * -1 means the reminder is not stored yet; createAlarm replaces it with the row id.
	 */
	public long id = -1;
	public String remind_id;
	public String babyId;
	public String babyName;
	public String name;
	public String description;
	public int type;
	public String relation;
	public int timeHour;
	public int timeMinute;
	public boolean repeatWeekly;
	public String onceDate;
	public Uri alarmTone = Uri.EMPTY;
	public String ring;
	public String remindTo = "";
	public boolean isEnabled = true;
	public String createAccount = "";
	private boolean[] repeatingDays = new boolean[7];

	/**
	 * day must be 0 to 6; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public boolean getRepeatingDay(int day) {
		return repeatingDays[day];
	}

	public void setRepeatingDay(int day, boolean on) {
		repeatingDays[day] = on;
	}
}
