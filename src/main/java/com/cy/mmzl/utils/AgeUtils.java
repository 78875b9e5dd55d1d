/*
 * Turns a "yyyy-MM-dd" birthday into an age: Chinese text built from 365-day years and 30-day
 * months, or a whole count of years or months. The text and month methods return an empty string
 * or 0 when parsing fails. getAgeByBirthday compares calendar fields exactly and throws on bad
 * input.
 */
package com.cy.mmzl.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AgeUtils {

	public static void main(String[] args) {
		System.out.println(getAge("2015-08-27"));
	}

	public static String getAge(String birthDay) {
		String s = "";
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date date = df.parse(birthDay);
			// Whole days since midnight of the birthday in the default time zone, at 86,400,000 ms
			// per day.
			long day = (System.currentTimeMillis() - date.getTime())
					/ (24 * 60 * 60 * 1000);
			long y = day / 365;
			long m = (day % 365) / 30;
			// Example: 400 days gives y 1, m 1 (35 / 30) and d 5, so the text is "1岁1个月零5天". A
			// future birthday gives no positive part and returns an empty string.
			long d = (day % 365) % 30;
			StringBuffer sb = new StringBuffer();
			if (y > 0) {
				sb.append(y + "岁");
			}
			if (m > 0) {
				sb.append(m + "个月");
			}
			if (d > 0) {
				// "零" precedes a day count of 1 to 8 only when years or months were already
				// written.
				if (d < 9 && sb.length() > 0) {
					sb.append("零" + d + "天");
				} else {
					sb.append(d + "天");
				}
			}
			s = sb.toString();
		} catch (Exception e) {
		}
		return s;
	}

	public static String getAgeWithoutDay(String birthDay) {
		String s = "";
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date date = df.parse(birthDay);
			long day = (System.currentTimeMillis() - date.getTime())
					/ (24 * 60 * 60 * 1000);
			long y = day / 365;
			long m = (day % 365) / 30;
			long l = (day % 365) % 30;
			StringBuffer sb = new StringBuffer();
			if (y > 0) {
				sb.append(y + "岁");
			}
			if (m > 0) {
				sb.append(m + "个月");
			}
			s = sb.toString();
		} catch (Exception e) {
		}
		return s;
	}

	public static int getAgeByBirthday(String birthDay){
		String[] dayArray = birthDay.split("-");
		if(dayArray.length != 3){
			throw new IllegalArgumentException("The birthDay  format is errorw.It's unbelievable!");
		}
		Calendar birthday = Calendar.getInstance();
		birthday.set(Calendar.YEAR, Integer.valueOf(dayArray[0]));
		birthday.set(Calendar.MONTH, Integer.valueOf(dayArray[1]) - 1);
		birthday.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dayArray[2]));

		Calendar cal = Calendar.getInstance();
		if(cal.before(birthday)){
			throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
		}

		//cal.get(cal.MONTH)返回的是0~11，所以要+1
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH)+1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

		int yearBirth = birthday.get(Calendar.YEAR);
		int monthBirth = birthday.get(Calendar.MONTH)+1;
		int dayOfMonthBirth = birthday.get(Calendar.DAY_OF_MONTH);

		int age = yearNow - yearBirth;   //计算出大概年龄，其中没考虑月，天

		// Subtracts a year when this year's birthday has not come yet: month 8 day 26 checked
		// against birth month 8 day 27 lowers the count by one.
		if(monthNow <= monthBirth){
			if(monthNow == monthBirth){
				if(dayOfMonthNow < dayOfMonthBirth)	age--;
			} else {
				age--;
			}
		}

		return age;
	}
	public static int getMonth(String birthDay) {
		int i = 0;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date date = df.parse(birthDay);
			long day = (System.currentTimeMillis() - date.getTime())
					/ (24 * 60 * 60 * 1000);
			int y = (int) (day / 365);
			int m = (int) ((day % 365) / 30);
			// Example: 400 days gives 12 + 1 = 13 months.
			i = y * 12 + m;
		} catch (Exception e) {
		}
		return i;
	}

}
