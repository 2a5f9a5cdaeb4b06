/*
 * Checks that UsageStatsAdapter.formatTimestamp shows a past last-used time as a date written in
 * Persian digits.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.GregorianCalendar;

import app.constants.ParentalUtils;

@RunWith(RobolectricTestRunner.class)
public class UsageStatsAdapterTest {
    @Test
    public void lastUsedDateIsShownAsItsJalaliDate() {
        // Calendar months start at 0, so month 2 here is March.
        long used = new GregorianCalendar(2024, 2, 7, 12, 0).getTimeInMillis();
        CharSequence shown = UsageStatsAdapter.formatTimestamp(used, System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT, RuntimeEnvironment.getApplication());
        // The expected text is passed through toPersianDigits, so the test compares against the
        // digit form the formatter returns.
        assertEquals(ParentalUtils.toPersianDigits("1402/12/17"), shown.toString());
    }
}
