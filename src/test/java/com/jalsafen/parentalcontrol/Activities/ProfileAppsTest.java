/*
 * Robolectric tests of ProfileApps, where apps are picked for a profile's time rule, and of
 * SocketService enforcing that rule on the main looper. Helpers are public or package-level so
 * other test classes can make an admin device, report a foreground app and step the enforcement
 * loop. The first test picks two apps under a rule saved like ProfileTiming's apps rule, then runs
 * the service second by second. It expects LockActivity for the first app only once its time
 * passes the limit, and checks that the second app's seconds are stored. tearDown resets the
 * ParentalUtils statics the loop changes, because statics live on between tests in the same JVM.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Recievers.AdminReceiver;
import com.jalsafen.parentalcontrol.Services.SocketService;
import com.jalsafen.parentalcontrol.Services.SocketServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import app.applist.LockController;
import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.database.AppDataAccess;
import app.fragments.AppListFragment;
import app.model.DeviceConfig;
import app.model.TimingProfile;
import app.time.TimeUtil;

@RunWith(RobolectricTestRunner.class)
public class ProfileAppsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // failureCount is set back to zero and settings cleared, so the next test starts from a
        // clean state.
        ParentalUtils.failureCount = 0;
        ParentalUtils.settings = null;
    }

    private static void tapRow(GridView grid, int position) {
        // Measure and layout make the GridView create its cell views. A tap on the cell's layout
        // and a tap on its checkbox are different actions: tapRow uses the first and tickBox the
        // second.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.getChildAt(position).findViewById(R.id.app_linearLayout).performClick();
    }

    private static void tickBox(GridView grid, int position) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.getChildAt(position).findViewById(R.id.item_checkBox).performClick();
    }

    /** A device after the wizard: the app is its admin, and it has a settings app. */
    public static void setUpDevice(Context context) {
        // Makes AdminReceiver the active device admin in the shadow DevicePolicyManager.
        shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(context, AdminReceiver.class));
        // Registers a settings activity that answers ACTION_SETTINGS. CATEGORY_DEFAULT is added
        // because queries with MATCH_DEFAULT_ONLY return only activities whose filter carries it.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(settings, filter);
    }

    /** Puts a package in front, as the usage events report it (a moment ago, so the next query's end is after it). */
    public static void bringToFront(Context context, String pkg) {
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(pkg, System.currentTimeMillis() - 100, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /** Runs the enforcement loop for whole seconds and gives the next screen it started. */
    public static Intent tick(int seconds) {
        // Runs every task due within that many seconds. Only the first activity started is
        // returned; any others stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** An active profile of today with three apps and the apps rule that ProfileTiming saves: one minute a day, all day today. */
    static AppDataAccess activeProfileWithAppsRule(Context context) {
        // profileWithApps also puts the profile in ParentalUtils.dataStore, which onToday then
        // dates for today.
        AppDataAccess dao = AppListActivityTest.profileWithApps(context);
        DeviceConfig profile = SocketServiceTest.onToday(ParentalUtils.dataStore);
        dao.saveProfile(profile, false, false, true);
        // The rule is stored under the key "10003", the same key ProfileTimingTest opens for the
        // apps rule.
        dao.saveUsageTiming("10003", "1", "0", profile.getUserId(), "0", "0");
        // The start window's date is "00:00" and the end's end time is "24:00", covering the whole
        // day.
        TimingProfile.TimeWindow start = new TimingProfile.TimeWindow(), end = new TimingProfile.TimeWindow();
        start.setDate("00:00");
        end.setEndTime("24:00");
        // The range is stored for the day value that TimeUtil.getDayTime gives at index 0.
        dao.insertAppCalendar("10003", TimeUtil.getDayTime(true, 0L, context)[0], start, end, "");
        return dao;
    }

    @Test
    public void tappedAppsAreCountedWithTheAppsRuleAndLockedWhenTheirTimeIsUsedUp() {
        AppDataAccess dao = activeProfileWithAppsRule(context);
        // a fresh start: the profile as the list reads it, with no limit in memory
        ParentalUtils.dataStore = dao.getProfiles(ParentalUtils.dataStore.getUserId(), null).get(0);
        // Taps the first and third cells (Alpha and Gamma); the days button then saves the
        // selection and closes the screen.
        ProfileApps screen = Robolectric.buildActivity(ProfileApps.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = screen.findViewById(R.id.app_gridView);
        tapRow(grid, 0);
        tapRow(grid, 2);
        screen.findViewById(R.id.userDays_btn).performClick();

        // timedApps lists the packages that have timing rows, in the order they come back.
        assertEquals(List.of("com.alpha", "com.gamma"), AppListActivityTest.timedApps(dao));
        assertTrue(screen.isFinishing());

        // Clears LockController's private static profile and the lock and login screens' instance
        // fields, so the service starts without state left by earlier steps or tests.
        ReflectionHelpers.setStaticField(LockController.class, "dataStore", null);
        LockActivity.instance = null;
        LoginActivity.instance = null;
        setUpDevice(context);
        // Only create is run; the loop then runs on the main looper as tick advances it.
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create();
        bringToFront(context, "com.alpha");
        // 30 seconds in front stays under the limit, so no screen is started.
        assertNull(tick(30));
        // a save elsewhere makes the loop load the rules again; the count goes on from the stored one
        ParentalUtils.failureCount = 0;
        // 30 + 29 = 59 seconds, still under the 60-second limit.
        assertNull(tick(29));
        // Two more seconds make 61, past the limit, so the loop starts LockActivity with the
        // package in its extras.
        Intent lock = tick(2);
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.alpha", lock.getStringExtra(AppConstants.packageNameKey));

        bringToFront(context, "com.gamma");
        // A one-second tick registers the switch to Gamma, and the loop below drains whatever was
        // started meanwhile, so the next null really means no new screen.
        tick(1);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        assertNull(tick(20));
        // The stored seconds equal the last 20-second run, under the minute, so Gamma is not
        // locked.
        assertEquals(20, dao.getTimingAppsForUser(ParentalUtils.dataStore.getUserId(), "com.gamma").get(0).getUsedSeconds());
        // Destroying the service stops its loop before later tests run on the same looper.
        service.destroy();
    }

    @Test
    public void aPageOfTheAppGridOverTheProfileScreenShowsAllItsApps() {
        AppListActivityTest.profileWithApps(context);
        // Clears AppListActivity.instance before ProfileApps is built, so the page is shown over
        // the profile screen, not over an app list.
        AppListActivity.instance = null;
        ProfileApps screen = Robolectric.buildActivity(ProfileApps.class).setup().get();
        AppListFragment page = AppListFragment.newInstance(0);
        // The fragment is added with no container and committed at once; its view is still
        // created, so getView is not null.
        screen.getSupportFragmentManager().beginTransaction().add(page, null).commitNow();
        // app13 is the grid cell that shows Gamma on page 0.
        View gamma = page.getView().findViewById(R.id.app13_linearLayout);
        assertEquals(View.VISIBLE, gamma.getVisibility());
        assertEquals("Gamma", ((TextView) page.getView().findViewById(R.id.appName13_textView)).getText().toString());
    }

    @Test
    public void anAppTickedTwiceAndThenTappedOffIsNotTimed() {
        AppDataAccess dao = AppListActivityTest.profileWithApps(context);
        ProfileApps screen = Robolectric.buildActivity(ProfileApps.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = screen.findViewById(R.id.app_gridView);
        // The first tick on cell 0 redraws the list with all boxes unticked, so the second tick
        // acts on a fresh box.
        tickBox(grid, 0);
        // the list is drawn again with every box unticked
        tickBox(grid, 0);
        // Row taps then select cell 0 and cell 1; only Beta ends up timed, so the taps and ticks
        // on cell 0 cancel out.
        tapRow(grid, 0);
        tapRow(grid, 1);
        screen.findViewById(R.id.userDays_btn).performClick();
        assertEquals(List.of("com.beta"), AppListActivityTest.timedApps(dao));
    }
}
