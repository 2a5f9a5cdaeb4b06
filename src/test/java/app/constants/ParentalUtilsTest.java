/*
 * Exercises ParentalUtils helpers one at a time: digit conversion, version comparison, time
 * padding, phone and email checks, and encoded preference storage. It also checks that BitmapUtils
 * returns null on bad input.
 */
package app.constants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParentalUtilsTest {
    @Test
    public void digitsConvertBothWays() {
        assertEquals("\u06F1\u06F4\u06F0\u06F2/\u06F0\u06F9", ParentalUtils.toPersianDigits("1402/09"));
        // The reverse direction also accepts Arabic-Indic digits mixed with Persian ones, and the
        // slash passes through unchanged.
        assertEquals("1402/09", ParentalUtils.toEnglishDigits("\u06F1\u06F4\u06F0\u06F2/\u0660\u0669"));
    }

    @Test
    public void newerVersionComparesAsOne() {
        // Segments compare as numbers, so 10 beats 9. A missing segment counts as zero, which
        // makes "3.0" equal to "3".
        assertEquals(1, ParentalUtils.compareVersion("2.10.0", "2.9"));
        assertEquals(-1, ParentalUtils.compareVersion("2.9", "2.10.0"));
        assertEquals(0, ParentalUtils.compareVersion("3.0", "3"));
    }

    @Test
    public void timeIsZeroPadded() {
        // Each part is padded to two digits, so 7 becomes "07", and two-digit values pass through
        // unchanged.
        assertArrayEquals(new String[]{"07", "05"}, ParentalUtils.formatTime(7, 5));
        assertArrayEquals(new String[]{"23", "45"}, ParentalUtils.formatTime(23, 45));
    }

    @Test
    public void phoneAndEmailAreValidated() {
        assertTrue(ParentalUtils.isMobileNumber("09121234567"));
        assertFalse(ParentalUtils.isMobileNumber("12345"));
        assertTrue(ParentalUtils.isValidEmail("parent@example.com"));
        assertFalse(ParentalUtils.isValidEmail("parent@"));
    }

    @Test
    public void encodedConfigReadsBackAndIsNullWhenMissing() {
        Context c = RuntimeEnvironment.getApplication();
        ParentalUtils.saveEncodedConfig(AppConstants.startTrialKey, "1700000000", c);
        assertEquals("1700000000", ParentalUtils.readEncodedConfig(AppConstants.startTrialKey, c));
        // The raw preference under PARENTALCONTROL differs from the plain value, so
        // saveEncodedConfig transforms the value before storing it.
        assertFalse("1700000000".equals(PrefsHelper.getString(c, "PARENTALCONTROL", AppConstants.startTrialKey)));
        // dateKey is never written in this test, so the read gives null.
        assertNull(ParentalUtils.readEncodedConfig(AppConstants.dateKey, c));
    }

    @Test
    public void bitmapCodecGivesNullOnBadInput() {
        assertNull(BitmapUtils.stringToBitmap(null));
        // A string that is not valid encoded image data also gives null instead of throwing.
        assertNull(BitmapUtils.decode("a=b"));
    }
}
