/*
 * Drives three wheel views as a birthday picker covering the last 81 years. Changing the year or
 * month wheel rebuilds the day wheel to that month's length and clamps the selected day.
 * getCurrentDate joins the three selections into a zero-padded year-month-day string in the format
 * AgeUtils parses.
 */
package com.cy.mmzl.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cy.mmzl.R;
import com.fz.baseview.wheelview.AbstractWheel;
import com.fz.baseview.wheelview.OnWheelChangedListener;
import com.fz.baseview.wheelview.WheelVerticalView;
import com.fz.baseview.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.Calendar;
import java.util.List;

public class BirthdayViewUtils {
	private WheelVerticalView day, month, year;
	private Context context;
	private boolean isDate = true;

	public BirthdayViewUtils(Context context, WheelVerticalView year,
			WheelVerticalView month, WheelVerticalView day) {
		this.context = context;
		this.year = year;
		this.month = month;
		this.day = day;
		initDate();
	}

	private void initDate() {
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				updateDays();
			}
		};
		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		// year
		year.setViewAdapter(new WheelAdapter(context, curYear - 80, curYear, 0));
		// Index 0 is the current year minus 80 and index 80 is the current year, so index 45
		// selects the year 35 before now.
		year.setCurrentItem(45);
		year.addChangingListener(listener);

		// month
		int curMonth = Calendar.getInstance().get(Calendar.MONTH); // MONTH Value from 0-11
		month.setViewAdapter(new WheelAdapter(context, 1, 12, 7));
		// The 0-based Calendar month equals the wheel index because the month wheel starts at 1.
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);

		// day
		updateDays();
		// Days are 1-based, so today's day of month minus one is its index.
		day.setCurrentItem(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
				- 1);
	}

	public String getCurrentDate() {
		return ((WheelAdapter) year.getViewAdapter()).getSpecifyText(year.getCurrentItem())
				+ "-"
				+ ((WheelAdapter) month.getViewAdapter()).getSpecifyText(month.getCurrentItem())
				+ "-"
				+ ((WheelAdapter) day.getViewAdapter()).getSpecifyText(day.getCurrentItem());
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// Day 1, so that today's 29th-31st does not roll a shorter month into the next.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// the year wheel starts 80 years before the current year
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 80
				+ year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new WheelAdapter(context, 1, maxDays, calendar
				.get(Calendar.DAY_OF_MONTH) - 1));
		// Keeps the picked day when it fits: with day 31 picked and a 30-day month chosen, min(30,
		// 31) gives index 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	public class ArrayAdapter extends AbstractWheelTextAdapter {
		private List<String> data;

		public ArrayAdapter(Context context, List<String> data) {
			super(context, R.layout.dialog_filter_item, 0);
			setItemTextResource(R.id.filter_item_text);
			this.data = data;

		}
 
		@Override
		public int getItemsCount() {

			return data.size();
		}

		@Override
		protected CharSequence getItemText(int i) {
			return data.get(i);
		}

	}

	class WheelAdapter extends AbstractWheelTextAdapter {
		/**
		 * Items run from min to max inclusive; the constructor replaces these defaults.
		 */
		private int min = 2015, max = 10, current;

		protected WheelAdapter(Context context, int min, int max, int current) {
			super(context, R.layout.dialog_filter_item, 0);
			setItemTextResource(R.id.filter_item_text);
			this.current = current;
			this.max = max;
			this.min = min;
		}

		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		protected CharSequence getItemText(int index) {

			// Index 0 shows min, and %02d pads one-digit values, so month 3 shows as "03".
			return String.format("%02d", min + index);
		}

		public CharSequence getSpecifyText(int index) {
			return String.format("%02d", min + index);
		}
	}
}
