/*
 * Converts between epoch timestamps and date or time strings, and counts elapsed calendar days,
 * all in the device's default time zone. The three difference methods follow one pattern: each
 * reads its own timestamp from the PARENTALCONTROL preferences group, stores the given time there
 * if none is saved, then counts whole days between the two dates. Each returns that count only
 * once its own threshold is reached. The other methods keep no state and convert between epoch
 * milliseconds or seconds and strings. On failure they log through ExceptionLogger or print a
 * stack trace, then return a fallback such as 0, null, an empty string or the raw input.
 */
package app.time;

import android.content.Context;
import android.util.Log;

import app.logging.ExceptionLogger;
import app.constants.PrefsHelper;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    /**
     * Counts whole calendar days between the stored LAST_SAVED_DAY timestamp and nowInMillis. Both
     * are cut to local midnight first, so 23:59 one day and 00:01 the next give 1, not 0.
     */
    public static long getDayDifference(Context context, long nowInMillis) {

        try {

            //Convert milliseconds to date and set time to start of day for comparison
            var nowDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(nowInMillis), ZoneId.systemDefault())
                    .truncatedTo(ChronoUnit.DAYS);

            //Check if we have a stored date to compare with
            long savedDayInMillis = PrefsHelper.getLong(context, "PARENTALCONTROL", "LAST_SAVED_DAY");
            // A stored value of 0 is read as "nothing saved yet". The key is written here only in
            // that case, so this method never moves the saved day forward.
            if (savedDayInMillis == 0) {
                //No previous timestamp, store current time as new timestamp
                PrefsHelper.putLong(context, "PARENTALCONTROL", "LAST_SAVED_DAY", nowInMillis);
                // On the first call both dates are equal, so the difference is 0 and the method
                // returns 0.
                savedDayInMillis = nowInMillis;
            }

            //Convert milliseconds to date and set time to start of day for comparison
            var savedDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(savedDayInMillis), ZoneId.systemDefault())
                    .truncatedTo(ChronoUnit.DAYS);

            //Difference between two days to get days
            long dayDifference = Duration.between(savedDate, nowDate).toDays();
            Log.i("changeTime", "dayDifference   " + dayDifference);

            //Return difference if greater than 0
            if (dayDifference > 0) {
                // A negative difference, where the saved time is later than now, falls through and
                // returns 0, the same as an exception does.
                return dayDifference;
            }

        } catch (Exception ig) {
            ExceptionLogger.logException("checkChangeDay", ig);
        }

        return 0;
    }

    /**
     * Same steps as getDayDifference, but keyed on LAST_SAVED_MONTH. The result is a number of
     * days, not months, and it is returned only from 30 days on. For example, 29 days gives 0 and
     * 35 days gives 35.
     */
    public static long getMonthDifference(Context context, long nowInMillis) {

        try {

            //Convert milliseconds to date and set time to start of day for comparison
            var nowDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(nowInMillis), ZoneId.systemDefault())
                    .truncatedTo(ChronoUnit.DAYS);

            //Check if we have a stored date to compare with
            long savedMonthInMillis = PrefsHelper.getLong(context, "PARENTALCONTROL", "LAST_SAVED_MONTH");
            if (savedMonthInMillis == 0) {
                //No previous timestamp, store current time as new timestamp
                PrefsHelper.putLong(context, "PARENTALCONTROL", "LAST_SAVED_MONTH", nowInMillis);
                savedMonthInMillis = nowInMillis;
            }

            //Convert milliseconds to date and set time to start of day for comparison
            var savedDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(savedMonthInMillis), ZoneId.systemDefault())
                    .truncatedTo(ChronoUnit.DAYS);

            //Difference between two days to get days
            long monthDifference = Duration.between(savedDate, nowDate).toDays();
            Log.i("changeTime", "monthDifference   " + monthDifference);

            //Treat 30 or more days as a month
            if (monthDifference > 29) {
                return monthDifference;
            }

        } catch (Exception ig) {
            ExceptionLogger.logException("checkChangeDay", ig);
        }

        return 0;
    }

    /**
     * Same steps as getDayDifference, keyed on LAST_SAVED_WEEK. It returns the day count once it
     * reaches 7, so 6 gives 0, and 7 or 10 come back unchanged.
     */
    public static long getWeekDifference(Context context, long nowInMillis) {

        try {
            //Convert milliseconds to date and set time to start of day for comparison
            var nowDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(nowInMillis), ZoneId.systemDefault())
                    .truncatedTo(ChronoUnit.DAYS);

            //Check if we have a stored date to compare with
            long savedWeekInMillis = PrefsHelper.getLong(context, "PARENTALCONTROL", "LAST_SAVED_WEEK");
            if (savedWeekInMillis == 0) {
                //No previous timestamp, store current time as new timestamp
                PrefsHelper.putLong(context, "PARENTALCONTROL", "LAST_SAVED_WEEK", nowInMillis);
                savedWeekInMillis = nowInMillis;
            }

            //Convert milliseconds to date and set time to start of day for comparison
            var savedDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(savedWeekInMillis), ZoneId.systemDefault())
                    .truncatedTo(ChronoUnit.DAYS);

            //Difference between two days to get days
            long weekDifference = Duration.between(savedDate, nowDate).toDays();
            Log.i("changeTime", "weekDifference   " + weekDifference);

            //One week has minimum 7 days
            if (weekDifference > 6) {
                return weekDifference;
            }

        } catch (Exception ig) {
            ExceptionLogger.logException("checkChangeDay", ig);
        }

        return 0;
    }

    /**
     * Shifts a two-digit hour from "00" to "12" up by twelve, so "03" becomes "15" and "12"
     * becomes "24". Any other string, such as "13" or "3", comes back unchanged. A null input
     * throws inside the try block, is logged, and null is returned.
     */
    public static String mapHour(String lookupHour) {

        try {
            if (lookupHour.equals("00")) lookupHour = "12";
            else if (lookupHour.equals("01")) lookupHour = "13";
            else if (lookupHour.equals("02")) lookupHour = "14";
            else if (lookupHour.equals("03")) lookupHour = "15";
            else if (lookupHour.equals("04")) lookupHour = "16";
            else if (lookupHour.equals("05")) lookupHour = "17";
            else if (lookupHour.equals("06")) lookupHour = "18";
            else if (lookupHour.equals("07")) lookupHour = "19";
            else if (lookupHour.equals("08")) lookupHour = "20";
            else if (lookupHour.equals("09")) lookupHour = "21";
            else if (lookupHour.equals("10")) lookupHour = "22";
            else if (lookupHour.equals("11")) lookupHour = "23";
            else if (lookupHour.equals("12")) lookupHour = "24";
        } catch (Exception ignore) {
            ExceptionLogger.logException(null, ignore);
        }

        return lookupHour;
    }

    /**
     * Returns a three-element array: a two-letter weekday code, the time as HHmm in 24-hour form,
     * and "true" or "false" for PM. The time parameter is read only when isNow is false. Any
     * exception gives null.
     */
    public static String[] getDayTime(boolean isNow, long time, Context context) {

        try {

            Long dateLong;
            if (isNow)
                dateLong = System.currentTimeMillis();
            else
                dateLong = time;

            String hourMinute;
            String hour;

            String currentDay;
            String amPm;

            // get date of the chosen timestamp
            Date date = new Date(dateLong);
            // The Calendar is used only for the AM_PM field. Hour, minute and weekday come from
            // Date's getters, which use the default zone.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // get current hour
            hour = String.valueOf(date.getHours());
            // Zero-padding keeps hourMinute at four digits. For example, 9:05 becomes "0905", and
            // minutes get the same padding on the next line.
            if (hour.length() == 1) {
                hour = "0" + hour;
            }
            // get formatted time with HHmm
            hourMinute = hour + (String.valueOf(date.getMinutes()).length() == 1 ? "0" + String.valueOf(date.getMinutes()) : String.valueOf(date.getMinutes()));

            // get current day
            int day = date.getDay();
            // Index 0 is filled by the switch, because Date.getDay() returns 0 for Sunday through
            // 6 for Saturday. A Wednesday at 14:05 yields {"WE", "1405", "true"}.
            String[] dayStringArray = new String[3];
            switch (day) {
                case 0:
                    currentDay = "SU";
                    dayStringArray[0] = currentDay;
                    break;
                case 1:
                    currentDay = "MO";
                    dayStringArray[0] = currentDay;
                    break;
                case 2:
                    currentDay = "TU";
                    dayStringArray[0] = currentDay;
                    break;
                case 3:
                    currentDay = "WE";
                    dayStringArray[0] = currentDay;
                    break;
                case 4:
                    currentDay = "TH";
                    dayStringArray[0] = currentDay;
                    break;
                case 5:
                    currentDay = "FR";
                    dayStringArray[0] = currentDay;
                    break;
                case 6:
                    currentDay = "SA";
                    dayStringArray[0] = currentDay;
                    break;
            }

            // get amPm
            amPm = calendar.get(Calendar.AM_PM) == Calendar.PM ? "true" : "false";
            // build result array
            dayStringArray[1] = hourMinute;
            // The PM flag is the string "true" or "false", not a boolean.
            dayStringArray[2] = amPm;
            return dayStringArray;
        } catch (Exception e) {
            ExceptionLogger.logException("getDayTime", e);
        }
        return null;
    }

    /**
     * Expects year/month/day separated by slashes, and returns local midnight of that date as an
     * epoch-millisecond string. A null input or fewer than three parts gives null, while a parse
     * failure gives an empty string.
     */
    public static String dateToTimestamp(String dateText) {

        if (dateText == null)
            return null;

        try {
            String[] dateParts = dateText.split("/");

            if (dateParts == null)
                return null;

            if (dateParts.length < 3)
                return null;

            SimpleDateFormat formatterOut = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
            // The parts are reversed to match the day-first pattern, so "yyyy/MM/dd" input becomes
            // "dd-MM-yyyy 00:00:00" before parsing in the default zone.
            Date date = formatterOut.parse(dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0] + " 00:00:00");
            System.out.println("Given Time in milliseconds : " + date.getTime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            return String.valueOf(calendar.getTimeInMillis());
        } catch (Exception ex) {
            ExceptionLogger.logException("getTimeStampFromDate", ex);
        }
        return "";
    }

    /**
     * Takes "H:mm" or "HH:mm" and returns today's date at that hour and minute as epoch
     * milliseconds. Seconds and milliseconds keep the values of the current moment, because only
     * HOUR_OF_DAY and MINUTE are set. Input without a colon or with non-numeric parts is logged
     * and returns "".
     */
    public static String timeToTimestamp(String time) {
        try {
            String[] hourMinute = time.split(":");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hourMinute[0]));
            calendar.set(Calendar.MINUTE, Integer.valueOf(hourMinute[1]));
            return String.valueOf(calendar.getTimeInMillis());
        } catch (Exception ex) {
            ExceptionLogger.logException("getTimeStampFromTime", ex);
        }
        return "";
    }

    public static class TimeFormat {
        public static long getUnixTimeSeconds() {
            try {
                // Integer division drops the milliseconds, so 1500 ms becomes 1 second. The later
                // parse just turns the Long back into a primitive.
                Long now = System.currentTimeMillis() / 1000L;
                return Long.parseLong(now.toString());
            } catch (Exception ignore) {
                ExceptionLogger.logException(null, ignore);
            }
            return 0L;
        }

        /**
         * Parses a compact "yyyyMMdd" string as local midnight and returns it as whole epoch
         * seconds. On ParseException it prints the trace and returns null.
         */
        public static String dateStringToSeconds(String date) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            try {
                Date d = formatter.parse(date);
                long time = d.getTime();
                return Long.toString(time / 1000);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }


        public static String formatDateFromSeconds(long seconds) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                // seconds is scaled to milliseconds for Date. A failure returns the input number
                // as text rather than null.
                return formatter.format(new Date(seconds * 1000));
            } catch (Exception e) {
                e.printStackTrace();
                return String.valueOf(seconds);
            }
        }

        /**
         * Renders epoch seconds as a 14-digit local "yyyyMMddHHmmss" string, or returns null if
         * formatting throws.
         */
        public static String formatCompactDateTime(long seconds) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                return formatter.format(new Date(seconds * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * ms is treated as seconds, since it is multiplied by 1000 like the other formatters. The
         * second branch gives the 12-hour hour with the AM/PM marker.
         */
        public static String formatClock(long ms, boolean is24Hour) {
            try {
                String time = String.valueOf(ms);
                if (is24Hour) {
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                    return formatter.format(new Date(ms * 1000));
                } else {
                    // The text for the "a" marker comes from the default locale, so its wording
                    // can differ between devices.
                    SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
                    return formatter.format(new Date(ms * 1000));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return String.valueOf(ms);
            }
        }

    }

}
