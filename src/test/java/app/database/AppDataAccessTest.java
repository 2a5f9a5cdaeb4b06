/*
 * Runs AppDataAccess against the Robolectric application's database, one table at a time: calendar
 * slots, the app list with paging and filters, profiles, the parent password and usage timing.
 * setUp saves one profile and leaves it in the static ParentalUtils.dataStore, so every test
 * starts with a stored profile whose id is "1". The start and end helpers build TimeWindow objects
 * that carry only a start time or only an end time; insertAppCalendar receives them in that form.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.constants.ParentalUtils;
import app.model.DeviceConfig;
import app.model.ListEntry;
import app.model.TimingProfile;

@RunWith(RobolectricTestRunner.class)
public class AppDataAccessTest {
    private AppDataAccess dao;

    @Before
    public void setUp() {
        // The first argument is null in every use here; only the context is passed.
        dao = new AppDataAccess(null, RuntimeEnvironment.getApplication());
        ParentalUtils.dataStore = profile("Sara", false);
        // Saving sets the profile id on this same object, which saveProfileInsertsThenUpdates
        // reads back.
        dao.saveProfile(ParentalUtils.dataStore, false, false, true);
    }

    private static DeviceConfig profile(String name, boolean active) {
        DeviceConfig p = new DeviceConfig();
        p.setName(name);
        p.setActive(active);
        return p;
    }

    private static TimingProfile.TimeWindow start(String time) {
        TimingProfile.TimeWindow w = new TimingProfile.TimeWindow();
        w.setDate(time);
        return w;
    }

    private static TimingProfile.TimeWindow end(String time) {
        TimingProfile.TimeWindow w = new TimingProfile.TimeWindow();
        w.setEndTime(time);
        return w;
    }

    // app_calendar

    @Test
    public void insertAppCalendarSavesOnceAndRejectsBadSlots() {
        // Return codes: 1 for a stored slot, and 0 for an exact copy or for a slot overlapping
        // 08:00-10:00. A slot whose end is before its start gives -3, and one with no start gives
        // -2.
        assertEquals(1, dao.insertAppCalendar("10000", "SA", start("08:00"), end("10:00"), ""));
        assertEquals(0, dao.insertAppCalendar("10000", "SA", start("08:00"), end("10:00"), ""));
        assertEquals(0, dao.insertAppCalendar("10000", "SA", start("09:00"), end("11:00"), ""));
        assertEquals(-3, dao.insertAppCalendar("10000", "SU", start("10:00"), end("08:00"), ""));
        assertEquals(-2, dao.insertAppCalendar("10000", "SU", start(null), end("08:00"), ""));
        // A slot that begins exactly where another ends does not count as an overlap, so it is
        // stored.
        assertEquals(1, dao.insertAppCalendar("10000", "SA", start("10:00"), end("12:00"), ""));
        assertEquals(2, dao.getCalendarEventsByPackageAndDay("10000", "SA").size());
        // A day with no slots gives null, not an empty list.
        assertNull(dao.getCalendarEventsByPackageAndDay("10000", "SU"));
    }

    // apps

    @Test
    public void queryAppsPagesByTwentyAndFilters() {
        for (int i = 0; i < 45; i++) {
            // Names are zero-padded, so name order matches index order. The first five apps get
            // flag "1" and the other forty get "0".
            dao.insertApp(null, "pkg" + i, String.format("App %02d", i), "", null, i < 5 ? "1" : "0", 0, "0", 0);
        }
        // Pages hold 20 rows, so offset 40 leaves 45 - 40 = 5 and offset 20 starts at "App 20".
        // Passing true removes the page limit, so offset 20 then returns the remaining 25.
        assertEquals(20, dao.queryApps(0, null, false, 0).size());
        assertEquals(5, dao.queryApps(0, null, false, 40).size());
        assertEquals("App 20", dao.queryApps(0, null, false, 20).get(0).getName());
        assertEquals(25, dao.queryApps(0, null, true, 20).size());
        // Type 1 selects the five apps flagged "1". Type 2 gives a full page of 20 drawn from the
        // forty flagged "0".
        assertEquals(5, dao.queryApps(1, null, false, 0).size());
        assertEquals(20, dao.queryApps(2, null, false, 0).size());
        // "App 1" matches App 10 through App 19, ten rows; the zero padding keeps App 01 out.
        assertEquals(10, dao.queryApps(0, "App 1", true, 0).size());
        assertNull(dao.queryApps(0, "none", false, 0));
        assertEquals(45, dao.countApps(true));
    }

    // profiles

    @Test
    public void saveProfileInsertsThenUpdates() {
        DeviceConfig saved = ParentalUtils.dataStore;
        assertEquals("1", saved.getProfileId());
        saved.setName("Sara B");
        assertTrue(dao.saveProfile(saved, false, false, true));
        List<DeviceConfig> profiles = dao.getProfiles(null, null);
        assertEquals(1, profiles.size());
        assertEquals("Sara B", profiles.get(0).getName());
        assertTrue(dao.hasProfileName("Sara B"));
        // A profile that was never saved gets the id "-1".
        assertEquals("-1", dao.getProfileId(profile("Ali", false)));
    }

    @Test
    public void oneProfileIsActiveAfterChangeProfileState() {
        DeviceConfig first = ParentalUtils.dataStore, second = profile("Ali", true);
        first.setActive(true);
        dao.saveProfile(first, false, false, true);
        dao.saveProfile(second, false, false, true);
        // After changeProfileState(null), saving the second profile again as active makes it the
        // active one. Passing its own id to changeProfileState then leaves no active profile at
        // all.
        dao.changeProfileState(null);
        second.setActive(true);
        dao.saveProfile(second, false, false, true);
        assertEquals(second.getProfileId(), dao.getActiveProfile().getProfileId());
        dao.changeProfileState(second.getProfileId());
        assertNull(dao.getActiveProfile());
    }

    // parent

    @Test
    public void parentPasswordIsCheckedAndChangedOnlyWithTheOldHash() {
        ListEntry parent = new ListEntry();
        parent.setTitle("hash1");
        parent.setSortOrder(1);
        parent.setSubtitle("09120000000");
        // The title holds the password hash and the subtitle holds the phone number.
        assertTrue(dao.insertParent(parent));
        assertTrue(dao.hasProfile("hash1"));
        assertFalse(dao.hasProfile("hash2"));
        parent.setTitle("hash2");
        // The old hash must match the stored one. With a wrong one nothing changes, and hash1
        // still matches.
        assertFalse(dao.updateParentPassword("wrong", parent));
        assertTrue(dao.hasProfile("hash1"));
        assertTrue(dao.updateParentPassword("hash1", parent));
        assertTrue(dao.hasProfile("hash2"));
        assertFalse(dao.hasProfile("hash1"));
    }

    // profile_timing and timing_apps

    @Test
    public void updateUsedTimeResetsOnlyItsPeriod() {
        // These profile timings differ in the fifth argument, the period that updateUsedTime
        // matches. Both start with 30 used seconds.
        dao.saveUsageTiming("10000", "60", "30", "1", "0", "0");
        dao.saveUsageTiming("10001", "60", "30", "1", "1", "0");
        dao.saveUsageTiming("10003", "60", "0", "1", "1", "0");
        dao.saveTiming("pkg", "1", "60", "30", "0", "0", "");
        // Resetting period 0 clears only 10000. Profile 10001 and the app timing keep their 30
        // seconds until period 1 is reset.
        dao.updateUsedTime("0");
        assertEquals(0, dao.getProfileTiming("1", "10000").getUsedSeconds());
        assertEquals(30, dao.getProfileTiming("1", "10001").getUsedSeconds());
        assertEquals(30, dao.getTimingAppsForUser("1", null).get(0).getUsedSeconds());
        dao.updateUsedTime("1");
        assertEquals(0, dao.getProfileTiming("1", "10001").getUsedSeconds());
        assertEquals(0, dao.getTimingAppsForUser("1", null).get(0).getUsedSeconds());
    }
}
