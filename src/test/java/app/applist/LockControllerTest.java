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
import java.util.Locale;

import app.constants.ParentalUtils;
import app.database.AppDataAccess;
import app.model.AppRule;
import app.model.DeviceConfig;
import app.model.ScheduleGroup;
import app.model.TimingProfile;

@RunWith(RobolectricTestRunner.class)
public class LockControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDataAccess dao;
    private String profileId;

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field store = LockController.class.getDeclaredField("dataStore");
        store.setAccessible(true);
        store.set(null, null);
        ParentalUtils.featureEnabled = false;
        dao = new AppDataAccess(null, context);
        DeviceConfig profile = new DeviceConfig();
        profile.setTimezone("Sara");
        profile.setRooted(true);
        dao.saveProfile(profile, false, false, true);
        profileId = profile.getModel();
    }

    @After
    public void tearDown() {
        ParentalUtils.failureCount = 0;
        ParentalUtils.settings = null;
        ParentalUtils.alarmOn = false;
        ParentalUtils.browserApps.clear();
    }

    @Test
    public void deviceCounterIsStoredEveryTenSecondsAndAtTheLimit() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        ScheduleGroup settings = new ScheduleGroup();
        settings.startDate = day.format(System.currentTimeMillis() - 86400000L);
        settings.endDate = day.format(System.currentTimeMillis() + 86400000L);
        settings.zone = profileId;
        settings.deviceRule = new AppRule();
        settings.deviceRule.setEndMinutes(1);
        TimingProfile wholeDay = new TimingProfile();
        wholeDay.setEndDate("00:00");
        wholeDay.setZone("24:00");
        ParentalUtils.browserApps.put("10000", wholeDay);
        ParentalUtils.settings = settings;
        ParentalUtils.alarmOn = true;
        ParentalUtils.failureCount = 3;

        LockController.checkDeviceLock(context, "com.game", null);
        assertNull(dao.getProfileTiming(profileId, "10000"));
        settings.deviceRule.setFlags(59);
        LockController.checkDeviceLock(context, "com.game", null);
        assertEquals(60, dao.getProfileTiming(profileId, "10000").getFlags());
    }

    @Test
    public void dailyAppCountersRollOverWithTheAppsRulePeriod() {
        dao.saveUsageTiming("10003", "30", "0", profileId, "0", "0");
        dao.saveTiming("com.game", profileId, "45", "900", "0", "2", "");
        LockController.resetTimeLocks(dao, context);
        AppRule app = dao.getTimingAppsForUser(profileId, "com.game").get(0);
        assertEquals(0, app.getFlags());
        assertEquals(0, app.getStartMinutes());
        assertEquals(30, dao.getProfileTiming(profileId, "10003").getEndMinutes());
        // the reset writes no rule rows keyed by package
        assertNull(dao.getProfileTiming(profileId, "com.game"));
    }
}
