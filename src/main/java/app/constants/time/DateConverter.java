package app.constants.time;

import app.time.JalaliDate;

/** Turns a date picked on the Jalali picker into the Gregorian date that profiles store. */
public class DateConverter {

    public DateValue convertGMonthToJMonth(DateValue jalali) {
        // The picker's month is 0-based and JalaliDate works 1-based, so one is added going in and
        // taken off coming back.
        int[] g = JalaliDate.toGregorian(jalali.getYear(), jalali.getMonth() + 1, jalali.getDay());
        return new DateValue(g[0], g[1] - 1, g[2]);
    }

    /** A date with a 0-based month. */
    public static class DateValue {
        private final int year, month, day;

        public DateValue(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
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
    }
}
