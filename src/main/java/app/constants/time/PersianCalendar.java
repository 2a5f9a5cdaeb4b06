package app.constants.time;

/** Turns a Jalali date into its Gregorian date. */
public class PersianCalendar {

    public static PersianDate convert(PersianDate jalali) {
        // PersianDate is a DateValue, so it goes in as it is. The result keeps a 0-based month.
        DateConverter.DateValue g = new DateConverter().convertGMonthToJMonth(jalali);
        return new PersianDate(g.getYear(), g.getMonth(), g.getDay());
    }

    /** A date with a 0-based month. */
    public static class PersianDate extends DateConverter.DateValue {
        public PersianDate(int year, int month, int day) {
            super(year, month, day);
        }
    }
}
