package app.time;

import java.util.Locale;

/**
 * A Gregorian date (1-based month) held as its Jalali year, month (1-based) and day. The
 * conversions count days in 33-year Jalali and 400-year Gregorian cycles.
 */
public class JalaliDate {
    private final int year, month, day;

    public JalaliDate(int gYear, int gMonth, int gDay) {
        int[] monthDays = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int leapCountYear = gMonth > 2 ? gYear + 1 : gYear;
        int days = 355666 + 365 * gYear + (leapCountYear + 3) / 4 - (leapCountYear + 99) / 100 + (leapCountYear + 399) / 400 + gDay + monthDays[gMonth - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        year = jy;
        month = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        day = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
    }

    /** Jalali y/m/d (1-based month) to Gregorian {year, month (1-based), day}. */
    public static int[] toGregorian(int jy, int jm, int jd) {
        jy += 1595;
        int days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        int gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthLengths = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0, gd = days + 1;
        while (gd > monthLengths[gm]) gd -= monthLengths[gm++];
        return new int[]{gy, gm + 1, gd};
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** "yyyy/MM/dd", the form callers split on "/" again. */
    public String toDateString() {
        return String.format(Locale.US, "%04d/%02d/%02d", year, month, day);
    }

    public String format() {
        return toDateString();
    }

    public String getFormattedDate() {
        return toDateString();
    }

    public String toDisplayDate() {
        return toDateString();
    }

    public String toJalaliString() {
        return toDateString();
    }
}
