/*
 * Checks the licence screen in three states, each set up with LANGUAGE 1 before the activity is
 * built. With no licence it shows the trial text. With one licence row written straight into the
 * "licenses" table it shows a list of one. A key with a bad character is refused with a toast: no
 * service is started and the button stays visible.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.view.View;

import com.jalsafen.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.database.ParentalDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PrefsHelper.putInt(app, "PARENTALCONTROL", "LANGUAGE", 1);
    }

    /**
     * setup() runs create, start and resume, so every test sees the screen as fully shown.
     */
    private LicenseActivity open() {
        return Robolectric.buildActivity(LicenseActivity.class).setup().get();
    }

    @Test
    public void trialShowsItsDaysLeft() {
        LicenseActivity screen = open();
        assertEquals(View.VISIBLE, screen.labelLicenseText.getVisibility());
        // The expected text is built from the same resource and ParentalUtils.retryLimit, so the
        // test follows any change to either.
        assertEquals(ParentalUtils.getLocalizedString(app, R.string.trial_license_details, String.valueOf(ParentalUtils.retryLimit)),
                screen.labelLicenseText.getText().toString());
    }

    @Test
    public void storedLicenceIsListed() {
        // Times are Unix seconds and a day is 86400 s. Start is 10 days back and end is 20 days
        // ahead, which fits the 30 days stored.
        long now = System.currentTimeMillis() / 1000;
        ContentValues licence = new ContentValues();
        licence.put("code", "AB12C-DEF34-5GH6I-JK7LM-NOP89");
        licence.put("start", String.valueOf(now - 10 * 86400));
        licence.put("days", "30");
        licence.put("end_time", String.valueOf(now + 20 * 86400));
        licence.put("multi_users", "1");
        new ParentalDatabaseHelper(app).getWritableDatabase().insert("licenses", null, licence);
        LicenseActivity screen = open();
        assertEquals(View.VISIBLE, screen.listlayout.getVisibility());
        // listAppsLicense is a static field, so it holds whatever the most recently created
        // LicenseActivity put in it.
        assertEquals(1, LicenseActivity.listAppsLicense.getAdapter().getCount());
    }

    @Test
    public void malformedKeyIsRefusedWithoutSending() {
        LicenseActivity screen = open();
        // This first click comes before the fields are filled; only the second click, after the
        // service queue is emptied, is checked.
        screen.btnPinCode.performClick();
        screen.edUser.setText("ABCDE");
        screen.edPass.setText("FGHIJ");
        screen.edPhone.setText("KLMNO");
        screen.edEmail.setText("PQRST");
        // The last group has '#', while the other groups, and the stored key above, use only
        // letters and digits.
        screen.edCode.setText("UVW#Y");
        while (shadowOf(app).getNextStartedService() != null) ;
        screen.btnPinCode.performClick();
        assertEquals(ParentalUtils.getLocalizedString(app, R.string.license_invalid), ShadowToast.getTextOfLatestToast());
        // A refused key must start no service at all.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(View.VISIBLE, screen.btnPinCode.getVisibility());
    }
}
