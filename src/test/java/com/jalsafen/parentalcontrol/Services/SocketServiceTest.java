/*
 * Checks one pass of SocketService's enforcement. A profile active today with a usage timing is
 * saved, the service is created and the main looper is drained once, and the first activity
 * started must be LockActivity with the lock-device flag. onToday is public and static because
 * other tests reuse it to make a profile active for a range ending today.
 */
package com.jalsafen.parentalcontrol.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.applist.LockController;
import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.database.AppDataAccess;
import app.model.DeviceConfig;

import com.jalsafen.parentalcontrol.Activities.LockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The enforcement loop, run by the service on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Switches the profile on, running from yesterday to its last day, today. */
    public static DeviceConfig onToday(DeviceConfig profile) {
        // Dates are written as yyyy/MM/dd with Locale.US, so the digits stay ASCII whatever the
        // default locale is. The start is 86400000 ms, or 24 hours, before now, which gives
        // yesterday's date, and the end is today's date.
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        profile.setActive(true);
        profile.setStartDate(day.format(System.currentTimeMillis() - 86400000L));
        profile.setEndDate(day.format(System.currentTimeMillis()));
        return profile;
    }

    @Test
    public void oneTickLocksTheDeviceWhenItsDailyTimeIsUsedUp() {
        // a fresh process: no rules loaded, no shared store, no lock screen
        ParentalUtils.failureCount = 0;
        // LockController's private static dataStore is nulled through reflection, so it holds
        // nothing left over from an earlier test.
        ReflectionHelpers.setStaticField(LockController.class, "dataStore", null);
        LockActivity.instance = null;
        // Usage-stats access is granted up front, as on a device where the user has allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        DeviceConfig profile = new DeviceConfig();
        profile.setName("Sara");
        onToday(profile);
        AppDataAccess dao = new AppDataAccess(null, app);
        dao.saveProfile(profile, false, false, true);
        // Saves a usage timing under this profile's id; the test expects it to make the daily time
        // count as used up on the first tick.
        dao.saveUsageTiming("10000", "1", "60", profile.getProfileId(), "0", "0");

        // create() alone starts the service. Its loop runs on the main looper, so idle() runs the
        // pending work, which is the single tick the test name refers to.
        Robolectric.buildService(SocketService.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        // The first recorded activity start must be the lock screen in lock-device mode.
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra(AppConstants.isLockDeviceKey, false));
    }
}
