package com.jalsafen.parentalcontrol.Libraries.persionCalender.utils;

import java.util.Calendar;

import app.time.JalaliDate;

/**
 * A Jalali date, today's unless set. Months are 0-based. Conversion is JalaliDate's.
 */
public class PersianCalendarDate {
    private int year, month, day;

    public PersianCalendarDate() {
        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, so 1 is added for JalaliDate and its month has 1 taken off
        // to keep this class 0-based.
        JalaliDate today = new JalaliDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        setPersianDate(today.getYear(), today.getMonth() - 1, today.getDay());
    }

    public void setPersianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getPersianYear() {
        return year;
    }

    public int getPersianMonth() {
        return month;
    }

    public int getPersianDay() {
        return day;
    }

    /** Days in a month (0-based) of a Jalali year: Esfand has 30 when its 30th does not convert to 1 Farvardin. */
    public static int monthLength(int year, int month) {
        // Month indexes 0 to 5 always have 31 days and 6 to 10 always 30; only index 11 depends on
        // the year.
        if (month < 6) return 31;
        if (month < 11) return 30;
        // Round trip through Gregorian: a 30th that does not exist comes back in another month.
        int[] g = JalaliDate.toGregorian(year, 12, 30);
        return new JalaliDate(g[0], g[1], g[2]).getMonth() == 12 ? 30 : 29;
    }
}
