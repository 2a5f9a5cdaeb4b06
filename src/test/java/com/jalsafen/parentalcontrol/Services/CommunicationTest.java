/*
 * Drives a licence check end to end. StandInServer is started on port 8443, a LicenseActivity is
 * created in its loading state, and Communication is started with action "5" and a licence key
 * extra. The test then pumps the main looper until the localized refusal toast appears, and checks
 * that the screen shows its PIN-code button again. stopServer runs after each test, so the server
 * is down before the next test starts it.
 */
package com.jalsafen.parentalcontrol.Services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import app.constants.AppConstants;
import app.constants.ParentalUtils;

import com.jalsafen.parentalcontrol.Activities.LicenseActivity;
import com.jalsafen.parentalcontrol.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** A whole server job through Communication against the running stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTest {
    /**
     * Runs after the test whether it passed or failed, so the server it started is stopped in both
     * cases.
     */
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void refusedLicenceKeyIsShownOnTheLicenceScreen() throws Exception {
        StandInServer.start(8443);
        // A known ANDROID_ID is placed in the secure settings before the service runs, so anything
        // the job reads from there is fixed.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        LicenseActivity screen = Robolectric.buildActivity(LicenseActivity.class).create().get();
        // The screen is put into its loading state here, and the last assert expects the refusal
        // handling to make btnPinCode VISIBLE again.
        screen.setLoading(true);
        Intent intent = new Intent(screen, Communication.class).setAction("5")
                .putExtra(AppConstants.licenseKey, "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY");
        Robolectric.buildService(Communication.class, intent).create().startCommand(0, 1);
        String refusal = ParentalUtils.getLocalizedString(screen, R.string.license_invalid);
        // The reply arrives off the main thread. Each round sleeps 50 ms and drains the main
        // looper, for at most 400 rounds, about 20 seconds. The loop stops as soon as the latest
        // toast equals the refusal text, and the assert below reports a timeout.
        for (int i = 0; i < 400 && !refusal.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.btnPinCode.getVisibility());
    }
}
