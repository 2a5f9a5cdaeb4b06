/*
 * Checks how StatusRepository turns values kept in preferences into trial and licence status.
 * startTrial writes the values that a started trial leaves, with the start moved back by a number
 * of days. status() then reads the combined result through getLicenseStatus. The tests read
 * getSize of that result as a status code and getVersionCode as the days left. The cases are a
 * first run, a fresh trial, an expired trial, the licence key format, and a check that no trial
 * age alone gives the codes 3 or 4.
 */
package app.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.database.AppDataAccess;
import app.model.AppRecord;

@RunWith(RobolectricTestRunner.class)
public class StatusRepositoryTest {
    private final Context c = RuntimeEnvironment.getApplication();

    /** Stores a trial begun daysAgo, the way TrialDialog stores one on Close. */
    private void startTrial(long daysAgo) {
        // Times are Unix seconds. With daysAgo = retryLimit + 1 the end lands one day before now,
        // and daysAgo = -1 puts the start one day ahead.
        long start = System.currentTimeMillis() / 1000 - daysAgo * 86400;
        String end = String.valueOf(start + ParentalUtils.retryLimit * 86400L);
        // The end time is Base64-encoded and then reversed before saveTrialStatus stores it.
        String encodedEnd = new StringBuilder(Base64.getEncoder().encodeToString(end.getBytes())).reverse().toString();
        StatusRepository.saveTrialStatus(c, false, encodedEnd, ParentalUtils.retryLimit);
        // Start and end are also kept as plain strings through saveEncodedConfig, which does its
        // own encoding.
        ParentalUtils.saveEncodedConfig(AppConstants.startTrialKey, String.valueOf(start), c);
        ParentalUtils.saveEncodedConfig(AppConstants.endTrialKey, end, c);
    }

    private AppRecord status() {
        return StatusRepository.getLicenseStatus(c, new AppDataAccess(null, c));
    }

    @Test
    public void firstRunHasNoTrialAndNoLicence() throws Exception {
        // Nothing has been saved, so readTrialStatus returns null rather than an empty object.
        assertNull(StatusRepository.readTrialStatus(c));
        assertEquals(0, status().getSize());
    }

    @Test
    public void savedTrialGivesTrialStatusWithAllItsDays() throws Exception {
        startTrial(0);
        assertEquals(ParentalUtils.retryLimit, StatusRepository.readTrialStatus(c).getInt(AppConstants.remainingDayKey));
        AppRecord s = status();
        assertEquals(0, s.getSize());
        assertEquals(ParentalUtils.retryLimit, s.getVersionCode());
    }

    @Test
    public void trialPastItsEndIsExpired() throws Exception {
        startTrial(ParentalUtils.retryLimit + 1);
        // An end in the past gives negative days left, and both the freshly computed status and
        // the stored one report code 1.
        assertTrue(StatusRepository.getTrialDaysLeft(c) < 0);
        assertEquals(1, status().getSize());
        assertEquals(1, StatusRepository.getStoredStatus(c).getSize());
    }

    @Test
    public void licenceFormatIsChecked() {
        // A valid key is five groups of five uppercase letters or digits joined by hyphens. The
        // failing keys drop a character, use underscores or use lowercase.
        assertTrue(StatusRepository.isValidLicense("AB12C-DEF34-5GH6I-JK7LM-NOP89"));
        assertFalse(StatusRepository.isValidLicense("AB12C-DEF34-5GH6I-JK7LM-NOP8"));
        assertFalse(StatusRepository.isValidLicense("AB12C_DEF34_5GH6I_JK7LM_NOP89"));
        assertFalse(StatusRepository.isValidLicense("ab12c-def34-5gh6i-jk7lm-nop89"));
    }

    @Test
    public void noStoredLicenceNeverGivesLicensed() {
        // Covers a trial starting tomorrow, today, three days ago and one already expired; each
        // startTrial call overwrites the previous trial.
        for (long daysAgo : new long[]{-1, 0, 3, ParentalUtils.retryLimit + 1}) {
            startTrial(daysAgo);
            int size = status().getSize();
            assertNotEquals(3, size);
            assertNotEquals(4, size);
        }
    }
}
