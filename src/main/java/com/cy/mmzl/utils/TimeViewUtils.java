/*
 * Drives three wheel pickers that choose a reminder time: a day-offset wheel of four labels (the
 * day itself up to three days before), an hour wheel from 00 to 23 and a minute wheel from 00 to
 * 59. The constructor stores the views and the base date, then fills the wheels and starts them at
 * the current hour and minute. getCurrentDateString renders the chosen label and time for display.
 * getCurrentTime turns the offset into a real date counted back from currentDate. moveDays shifts
 * a stored reminder when the base date changes.
 */
package com.cy.mmzl.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cy.mmzl.R;
import com.fz.baseview.wheelview.WheelVerticalView;
import com.fz.baseview.wheelview.adapter.AbstractWheelTextAdapter;
import com.fz.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimeViewUtils {

	private Calendar calendar;

	private Context context;

	private WheelVerticalView prefix;

	private WheelVerticalView hour;

	private WheelVerticalView minute;

	/**
	 * Chooses which of the two label sets ArrayAdapter builds.
	 */
	private boolean isVero = true;

	private String currentDate;

	public TimeViewUtils(Context context, WheelVerticalView prefix,
			WheelVerticalView hour, WheelVerticalView minute, boolean isVero,
			String currentDate) {
		super();
		this.context = context;
		this.prefix = prefix;
		this.hour = hour;
		this.minute = minute;
		this.isVero = isVero;
		this.currentDate = currentDate;
		this.calendar = Calendar.getInstance();
		// Runs last, because ArrayAdapter reads isVero and the wheel fields must already be
		// assigned.
		initTime();
	}

	private void initTime() {
		prefix.setViewAdapter(new ArrayAdapter(context));
		prefix.setCurrentItem(0);
		hour.setViewAdapter(new WheelAdapter(context, 0, 23, calendar
				.get(Calendar.HOUR)));
		// Both wheels start at 0, so an item index equals its value. For example, at 14:30 hour
		// item 14 and minute item 30 are selected.
		hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		minute.setViewAdapter(new WheelAdapter(context, 0, 59, calendar
				.get(Calendar.MINUTE)));
		minute.setCurrentItem(calendar.get(Calendar.MINUTE));
	}

	/**
	 * Gives the label, a space and HH:mm. For example, offset item 1 with hour 8 and minute 5
	 * gives the "1 day before" label followed by " 08:05".
	 */
	public String getCurrentDateString() {
		return ((ArrayAdapter) prefix.getViewAdapter())
				.getSpecifyText(prefix.getCurrentItem())
				+ " "
				+ ((WheelAdapter) hour.getViewAdapter())
						.getSpecifyText(hour.getCurrentItem())
				+ ":"
				+ ((WheelAdapter) minute.getViewAdapter())
						.getSpecifyText(minute.getCurrentItem());
	}

	/** The date ("yyyy-MM-dd") that the day offset counts from; it follows a changed date. */
	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	/**
	 * remindTime ("yyyy-MM-dd HH:mm:ss") moved by as many days as the date moves from "from" to
	 * "to", so that its day offset and time stay; as it is when one of them does not parse.
	 */
	public static String moveDays(String remindTime, String from, String to) {
		Calendar remind = DateTimeUtils.formatStringToCalendar(remindTime);
		Calendar a = DateTimeUtils.formatStringToCalendar(from + " 00:00:00");
		Calendar b = DateTimeUtils.formatStringToCalendar(to + " 00:00:00");
		if (remind == null || a == null || b == null) {
			return remindTime;
		}
		// The day count is the millisecond difference divided by 86,400,000 and rounded, so a
		// 23-hour day across a clock change still counts as one day (82,800,000 / 86,400,000 ≈
		// 0.96, which rounds to 1).
		remind.add(Calendar.DAY_OF_MONTH, Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000f));
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(remind.getTime());
	}

	/**
	 * Starts from currentDate at midnight and subtracts one day per offset item. The largest item,
	 * 3, gives 259,200,000 ms, which fits in an int. Year, month and day are printed without
	 * padding, so month index 2 prints "3", while hour and minute come from the wheels as two
	 * digits.
	 */
	public String getCurrentTime() {
		Calendar c = DateTimeUtils.formatStringToCalendar(currentDate
				+ " 00:00:00");
		// go back one day for each step of the prefix wheel
		c.setTimeInMillis(c.getTimeInMillis() - prefix.getCurrentItem() * 1000
				* 60 * 60 * 24);
		return (c.get(Calendar.YEAR)) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
				+ c.get(Calendar.DAY_OF_MONTH)
				+ " "
				+ ((WheelAdapter) hour.getViewAdapter())
						.getSpecifyText(hour.getCurrentItem()) + ":"
				+ ((WheelAdapter) minute.getViewAdapter())
						.getSpecifyText(minute.getCurrentItem()) + ":00";
	}

	/**
	 * Shows the integers from min to max. Item i shows min + i as two digits, so for minutes item
	 * 7 shows "07".
	 */
	class WheelAdapter extends AbstractWheelTextAdapter {

		/**
		 * These defaults are always replaced by the constructor.
		 */
		private int min = 2015;

		private int max = 10;
		private int current;

		protected WheelAdapter(Context context, int min, int max, int select) {
			super(context, R.layout.dialog_filter_item, 0);
			setItemTextResource(R.id.filter_item_text);
			this.current = select;
			this.max = max;
			this.min = min;
		}

		public int getItemsCount() {
			// The range is inclusive: 0 to 23 gives 24 items.
			return max - min + 1;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			return view;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return String.format("%02d", min + index);
		}

		public CharSequence getSpecifyText(int index) {
			return String.format("%02d", min + index);
		}
	}

	/**
	 * Four labels whose index equals the number of days getCurrentTime subtracts.
	 */
	class ArrayAdapter extends AbstractWheelTextAdapter {

		private List<String> data;

		protected ArrayAdapter(Context context) {
			super(context, R.layout.dialog_filter_item, 0);
			data = new ArrayList<String>();
			setItemTextResource(R.id.filter_item_text);
			data.add(isVero ? "接种当天" : "体检当天");
			data.add(isVero ? "接种前1天" : "体检前1天");
			data.add(isVero ? "接种前2天" : "体检前2天");
			data.add(isVero ? "接种前3天" : "体检前3天");
		}

		@Override
		public int getItemsCount() {
			return data.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return data.get(index);
		}

		public CharSequence getSpecifyText(int index) {
			return data.get(index);
		}
	}

}
