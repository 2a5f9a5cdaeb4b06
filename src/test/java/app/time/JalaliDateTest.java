/*
 * Converts Jalali dates to Gregorian with DateConverter and back with JalaliDate, at month and
 * year boundaries. It also makes one check of PersianCalendar.convert.
 */
package app.time;

import static org.junit.Assert.assertEquals;

import app.constants.time.DateConverter;
import app.constants.time.PersianCalendar;

import org.junit.Test;

public class JalaliDateTest {
    private static void assertRoundTrip(String jalali, int gy, int gm, int gd) {
        String[] j = jalali.split("/");
        // convertGMonthToJMonth is given the Jalali parts here and is expected to return Gregorian
        // ones. Months are zero-based on both sides, hence the -1 going in and the +1 coming out.
        DateConverter.DateValue g = new DateConverter().convertGMonthToJMonth(
                new DateConverter.DateValue(Integer.parseInt(j[0]), Integer.parseInt(j[1]) - 1, Integer.parseInt(j[2])));
        assertEquals(gy + "/" + gm + "/" + gd, g.getYear() + "/" + (g.getMonth() + 1) + "/" + g.getDay());
        // toDateString pads month and day to two digits.
        assertEquals(jalali, new JalaliDate(gy, gm, gd).toDateString());
    }

    @Test
    public void roundTripsAtMonthEdge() {
        assertRoundTrip("1402/06/31", 2023, 9, 22);
        assertRoundTrip("1402/07/01", 2023, 9, 23);
    }

    @Test
    public void roundTripsAtYearEdge() {
        // The year edge covers a year whose month 12 ends on day 29 and a year whose month 12 ends
        // on day 30.
        assertRoundTrip("1402/12/29", 2024, 3, 19);
        assertRoundTrip("1403/01/01", 2024, 3, 20);
        assertRoundTrip("1403/12/30", 2025, 3, 20);
        assertRoundTrip("1404/01/01", 2025, 3, 21);
    }

    @Test
    public void persianCalendarGivesGregorian() {
        PersianCalendar.PersianDate g = PersianCalendar.convert(new PersianCalendar.PersianDate(1403, 0, 1));
        // The month is zero-based on input and output: 2 is the third month, the same day that
        // roundTripsAtYearEdge checks as month 3.
        assertEquals("2024/2/20", g.getYear() + "/" + g.getMonth() + "/" + g.getDay());
    }
}
