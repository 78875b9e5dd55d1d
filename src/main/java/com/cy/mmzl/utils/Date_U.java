package com.cy.mmzl.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date conversions of the data screens: a day is held there as epoch seconds in a String.
 */
public class Date_U {

	/**
	 * "yyyy-MM-dd-HH-mm-ss" (fields may be unpadded) to epoch seconds; "0" when it cannot be read.
	 */
	public String dataOne(String time) {
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA).parse(time).getTime() / 1000);
		} catch (ParseException e) {
			return "0";
		}
	}

	/** Epoch seconds to "yyyy-MM-dd". */
	public String timesOne(String seconds) {
		return format("yyyy-MM-dd", seconds);
	}

	/** Epoch seconds to "yyyy年MM月dd日". */
	public String timet(String seconds) {
		return format("yyyy年MM月dd日", seconds);
	}

	private static String format(String pattern, String seconds) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
	}

	/**
	 * True when the "yyyy-MM-dd" date is later than today; today itself is not.
	 */
	public static boolean isAfterToday(String date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			return f.parse(date).after(f.parse(f.format(new Date())));
		} catch (ParseException e) {
			return false;
		}
	}
}
