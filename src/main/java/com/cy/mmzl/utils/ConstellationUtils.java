/*
 * Maps a calendar month and day to a Chinese zodiac sign name. It takes either explicit numbers or
 * a Date, which it reads through one static Calendar that every call shares.
 */
package com.cy.mmzl.utils;

import java.util.Calendar;
import java.util.Date;

public class ConstellationUtils {

    /**
     * Shared by all calls of the Date overload. Each call overwrites its time with setTime before
     * reading month and day.
     */
    static private Calendar calendar = Calendar.getInstance();

    /**
     * Tests all twelve ranges in turn without else, but the ranges never overlap, so at most one
     * branch assigns. For (12, 25) only the last test matches; month 13 matches nothing and
     * returns the empty string.
     */
    static public String getConstellation(int month,int day) {
        String star = "";
        if ((month == 1 && day >= 20) ||
                (month == 2 && day <= 18))
            star = "水瓶座";
        if ((month == 2 && day >= 19) ||
                (month == 3 && day <= 20))
            star = "双鱼座";
        if ((month == 3 && day >= 21) ||
                (month == 4 && day <= 19))
            star = "白羊座";
        if ((month == 4 && day >= 20) ||
                (month == 5 && day <= 20))
            star = "金牛座";
        if ((month == 5 && day >= 21) ||
                (month == 6 && day <= 21))
            star = "双子座";
        if ((month == 6 && day >= 22) ||
                (month == 7 && day <= 22))
            star = "巨蟹座";
        if ((month == 7 && day >= 23) ||
                (month == 8 && day <= 22))
            star = "狮子座";
        if ((month == 8 && day >= 23) ||
                (month == 9 && day <= 22))
            star = "处女座";
        if ((month == 9 && day >= 23) ||
                (month == 10 && day <= 22))
            star = "天秤座";
        if ((month == 10 && day >= 23) ||
                (month == 11 && day <= 21))
            star = "天蝎座";
        if ((month == 11 && day >= 22) ||
                (month == 12 && day <= 21))
            star = "射手座";
        // This range crosses the year end, so it needs both a December test and a January test.
        if ((month == 12 && day >= 22) ||
                (month == 1 && day <= 19))
            star = "摩羯座";

        return star;
    }

    /**
     * 根据出生日期计算星座
     *
     * @return String
     */
    static public String getConstellation(Date date) {
        // Returned unchanged if anything in the try block throws.
        String s = "未知";
        try {
            calendar.setTime((date));

            // Calendar.MONTH is zero-based, so January reads 0 and becomes 1 to match the month
            // numbers the int overload tests.
            int month =calendar.get(Calendar.MONTH)+1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            s = getConstellation(month, day);
            return s;
        } catch (Exception e) {
            return s;
        }

    }
}
