/*
 * Calls LockController's static checks directly. Each test fills ParentalUtils.settings and
 * cachedSlots by hand and sets failureCount to 3, the value loadSettings leaves after a load, then
 * reads the stored counters back through AppDataAccess. setUp clears LockController's private
 * static dataStore through reflection and saves one active profile. tearDown resets the shared
 * static state so no test leaks into the next.
 */
package app.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import app.constants.ParentalUtils;
import app.database.AppDataAccess;
import app.model.AppRule;
import app.model.DeviceConfig;
import app.model.ScheduleGroup;
import app.model.TimingProfile;

import com.jalsafen.parentalcontrol.Activities.ProfileAppsTest;

@RunWith(RobolectricTestRunner.class)
public class LockControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDataAccess dao;
    private String profileId;

    @Before
    public void setUp() throws Exception {
        // The field is private and static, so reflection resets it; null makes each test start
        // without a stored data access.
        java.lang.reflect.Field store = LockController.class.getDeclaredField("dataStore");
        store.setAccessible(true);
        store.set(null, null);
        ParentalUtils.featureEnabled = false;
        dao = new AppDataAccess(null, context);
        DeviceConfig profile = new DeviceConfig();
        profile.setName("Sara");
        profile.setActive(true);
        // The profile id is read after saveProfile, which assigns it.
        dao.saveProfile(profile, false, false, true);
        profileId = profile.getProfileId();
    }

    @After
    public void tearDown() {
        // failureCount goes back to 0, the reload signal, and the other statics are emptied.
        ParentalUtils.failureCount = 0;
        ParentalUtils.settings = null;
        ParentalUtils.deviceLockOn = false;
        ParentalUtils.cachedSlots.clear();
    }

    @Test
    public void deviceCounterIsStoredEveryTenSecondsAndAtTheLimit() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        ScheduleGroup settings = new ScheduleGroup();
        // Yesterday to tomorrow in yyyy/MM/dd, so today falls inside the date range.
        settings.startDate = day.format(System.currentTimeMillis() - 86400000L);
        settings.endDate = day.format(System.currentTimeMillis() + 86400000L);
        settings.profileId = profileId;
        settings.deviceRule = new AppRule();
        // A 1-minute limit is 60 seconds.
        settings.deviceRule.setLimitMinutes(1);
        TimingProfile wholeDay = new TimingProfile();
        wholeDay.setSlotStart("00:00");
        wholeDay.setSlotEnd("24:00");
        // A 00:00 to 24:00 slot under the device key "10000" covers any time of day the test runs.
        ParentalUtils.cachedSlots.put("10000", wholeDay);
        ParentalUtils.settings = settings;
        ParentalUtils.deviceLockOn = true;
        ParentalUtils.failureCount = 3;

        // The first call counts from 0 to 1 second; 1 is neither a multiple of ten nor the
        // 60-second limit, so no row is stored yet.
        LockController.checkDeviceLock(context, "com.game", null);
        assertNull(dao.getProfileTiming(profileId, "10000"));
        // 59 plus the one second counted by the next call gives 60, equal to the limit, so the
        // counter is written.
        settings.deviceRule.setUsedSeconds(59);
        LockController.checkDeviceLock(context, "com.game", null);
        assertEquals(60, dao.getProfileTiming(profileId, "10000").getUsedSeconds());
    }

    @Test
    public void appCountSavedInItsSlotKeepsTheAppsPeriodCounter() throws Exception {
        java.lang.reflect.Field store = LockController.class.getDeclaredField("dataStore");
        store.setAccessible(true);
        // Unlike setUp, this test installs dao as the data store so checkAppBlock can write
        // through it.
        store.set(null, dao);
        ProfileAppsTest.setUpDevice(context);
        DeviceConfig profile = dao.getActiveProfile();
        // The active profile is saved with blockByRule 1 before the check runs.
        profile.setBlockByRule(1);
        dao.saveProfile(profile, false, false, true);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        ScheduleGroup settings = new ScheduleGroup();
        settings.startDate = day.format(System.currentTimeMillis() - 86400000L);
        settings.endDate = day.format(System.currentTimeMillis() + 86400000L);
        settings.profileId = profileId;
        // a weekly apps rule, on the app's third day: 9 of 2700 seconds used
        AppRule game = new AppRule();
        game.setLabel("com.game");
        game.setLimitMinutes(45);
        game.setUsedSeconds(9);
        game.setPeriodCount(2);
        game.setPeriod(1);
        // The note is built the way loadSettings builds it: 45 × 60 = 2700, then the used seconds.
        game.setNote("2700-9");
        settings.appRules = new HashMap<>();
        settings.appRules.put("com.game", game);
        TimingProfile wholeDay = new TimingProfile();
        wholeDay.setSlotStart("00:00");
        wholeDay.setSlotEnd("24:00");
        ParentalUtils.cachedSlots.put("com.game", wholeDay);
        ParentalUtils.settings = settings;
        ParentalUtils.failureCount = 3;

        // One call counts one second: 9 becomes 10, and the stored period count must stay 2.
        LockController.checkAppBlock("com.game", context);
        AppRule stored = dao.getTimingAppsForUser(profileId, "com.game").get(0);
        assertEquals(10, stored.getUsedSeconds());
        assertEquals(2, stored.getPeriodCount());
    }

    @Test
    public void dailyAppCountersRollOverWithTheAppsRulePeriod() {
        // A "10003" row with limit 30 and an app row with 900 used seconds and period count 2;
        // after the reset, both app counters should be 0 and the limit should still be 30.
        dao.saveUsageTiming("10003", "30", "0", profileId, "0", "0");
        dao.saveTiming("com.game", profileId, "45", "900", "0", "2", "");
        LockController.resetTimeLocks(dao, context);
        AppRule app = dao.getTimingAppsForUser(profileId, "com.game").get(0);
        assertEquals(0, app.getUsedSeconds());
        assertEquals(0, app.getPeriodCount());
        assertEquals(30, dao.getProfileTiming(profileId, "10003").getLimitMinutes());
        // the reset writes no rule rows keyed by package
        assertNull(dao.getProfileTiming(profileId, "com.game"));
    }
}
