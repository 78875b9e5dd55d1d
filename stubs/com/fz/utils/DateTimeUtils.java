// Stands in for the maker's date helpers (com.fz library).
package com.fz.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

	/** value parsed with pattern, or null when it does not parse. */
	public static Date string2Date(String pattern, String value) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(value);
		} catch (ParseException | RuntimeException e) {
			return null;
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" as a Calendar, or null when it does not parse. */
	public static Calendar formatStringToCalendar(String dateTime) {
		Date d = string2Date("yyyy-MM-dd HH:mm:ss", dateTime);
		if (d == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	public static String getNowTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
}
