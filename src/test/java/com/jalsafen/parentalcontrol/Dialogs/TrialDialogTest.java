/*
 * Reaches TrialDialog the way the app does: it runs Communication with action 9 and builds
 * whichever started activity is the TrialDialog. One test closes the dialog on a first run and
 * reads the license status from StatusRepository. The other first stores a trial end one day in
 * the past and expects the expired text. setUp fixes the language preference so the localized
 * strings compare equal.
 */
package com.jalsafen.parentalcontrol.Dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Services.Communication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

import app.applist.StatusRepository;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.model.AppRecord;

@RunWith(RobolectricTestRunner.class)
public class TrialDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PrefsHelper.putInt(app, "PARENTALCONTROL", "LANGUAGE", 1);
    }

    /** Communication action 9 (after login), then the TrialDialog it starts. */
    private TrialDialog loginOpensTrialDialog() {
        // Calls create, then one start command with start id 1, so the service handles the action
        // as it would from a real start.
        Robolectric.buildService(Communication.class, new Intent(app, Communication.class).setAction("9")).create().startCommand(0, 1);
        Intent i;
        // Skips any other activities the service started. If none of them is a TrialDialog, the
        // helper fails the test.
        while ((i = shadowOf(app).getNextStartedActivity()) != null)
            if (TrialDialog.class.getName().equals(i.getComponent().getClassName()))
                return Robolectric.buildActivity(TrialDialog.class, i).setup().get();
        throw new AssertionError("no TrialDialog");
    }

    @Test
    public void closeOnTheFirstRunStartsTheTrial() throws Exception {
        TrialDialog dialog = loginOpensTrialDialog();
        dialog.findViewById(R.id.close_button).performClick();
        assertTrue(dialog.isFinishing());
        // The license status is read back from StatusRepository after the close, and both checked
        // fields come from that one record.
        AppRecord status = StatusRepository.getLicenseStatus(app);
        assertEquals(0, status.getSize());
        assertEquals(ParentalUtils.retryLimit, status.getVersionCode());
    }

    @Test
    public void pastItsEndTheTrialDialogShowsTheExpiredText() {
        // The end is in seconds since the epoch, 86400 s (one day) before now.
        String end = String.valueOf(System.currentTimeMillis() / 1000 - 86400);
        // The stored value is the end's decimal string, Base64-encoded and then reversed. For an
        // end of 100, the string 100 encodes to MTAw, which is stored as wATM.
        StatusRepository.saveTrialStatus(app, false, new StringBuilder(Base64.getEncoder().encodeToString(end.getBytes())).reverse().toString(), 0);
        TrialDialog dialog = loginOpensTrialDialog();
        assertEquals(ParentalUtils.getLocalizedString(app, R.string.expired_terial_text),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }
}
