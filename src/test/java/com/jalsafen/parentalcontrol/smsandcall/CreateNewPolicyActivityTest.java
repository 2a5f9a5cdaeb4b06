/*
 * Tests policy creation through CreateNewPolicyActivity and its effect on enforcement. savePolicy
 * drives the screen to select one app, adds one whole-day slot directly to timeSlots as
 * SetTimeActivity would, and saves. The second test instead goes through SetTimeActivity's three
 * picker pages, using the page and pick helpers. The first test then runs SocketService ticks
 * through ProfileAppsTest helpers and triggers BroadCastAlarmManager's daily reset, checking that
 * an app runs inside its slot and is locked on a day with no slot. Static state on ParentalUtils,
 * LockController, LockActivity and LoginActivity is set or cleared by hand around the run.
 */
package com.jalsafen.parentalcontrol.smsandcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsafen.parentalcontrol.Activities.LockActivity;
import com.jalsafen.parentalcontrol.Activities.LoginActivity;
import com.jalsafen.parentalcontrol.Activities.ProfileAppsTest;
import com.jalsafen.parentalcontrol.Activities.SetTimeActivity;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Recievers.BroadCastAlarmManager;
import com.jalsafen.parentalcontrol.Services.SocketService;
import com.jalsafen.parentalcontrol.Services.SocketServiceTest;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.applist.LockController;
import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.fragments.DayTimeFragment;
import app.fragments.EndTimeFragment;
import app.fragments.TimePickerFragment;
import app.model.DeviceConfig;
import app.model.TimingProfile;
import app.time.TimeUtil;

@RunWith(RobolectricTestRunner.class)
public class CreateNewPolicyActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Drains the main looper first so pending fragment transactions are committed, then returns
     * the view of the first fragment of the given type. A missing page fails with the type's
     * simple name.
     */
    private static View page(SetTimeActivity activity, Class<? extends Fragment> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Sets the hour and zeroes the minutes, so 8 becomes 08:00, then presses next to move to the
     * following page.
     */
    private static void pick(View page, int hour) {
        ((NumberPicker) page.findViewById(R.id.hour_numberPicker)).setValue(hour);
        ((NumberPicker) page.findViewById(R.id.minute_numberPicker)).setValue(0);
        page.findViewById(R.id.next_Btn).performClick();
    }

    /** Saves a policy through the screen: the app picked in the list, one slot of a whole day added as SetTimeActivity adds it. */
    private static void savePolicy(String pkg, String day) {
        // setup() brings the activity to the resumed state, and the extra idle lets posted work
        // reach the app list before it is laid out.
        CreateNewPolicyActivity screen = Robolectric.buildActivity(CreateNewPolicyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView apps = screen.findViewById(R.id.select_apps_recycler_view);
        // Measuring and laying out into 1000 by 1000 pixels makes the RecyclerView create its
        // child rows; without this step getChildCount is 0 and nothing can be clicked.
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 1000);
        // Rows are matched by the package name stored as the tag of pkn_linearLayout, and clicking
        // app_linearLayout selects that row.
        for (int i = 0; i < apps.getChildCount(); i++)
            if (pkg.equals(apps.getChildAt(i).findViewById(R.id.pkn_linearLayout).getTag()))
                apps.getChildAt(i).findViewById(R.id.app_linearLayout).performClick();
        // The first next moves past app selection. The slot is then added straight to timeSlots,
        // and the second next saves the policy.
        screen.nextButton.performClick();
        // A slot keyed by the given day code and running from 00:00 to 24:00 covers the whole of
        // that day.
        TimingProfile.TimingEntry slot = new TimingProfile.TimingEntry();
        slot.setId(day);
        slot.setStartRange(new TimingProfile.TimeWindow());
        slot.getStartRange().setDate("00:00");
        slot.setEndRange(new TimingProfile.TimeWindow());
        slot.getEndRange().setEndTime("24:00");
        screen.timeSlots.add(slot);
        screen.nextButton.performClick();
        // Finishing this screen means the next savePolicy call builds a fresh one.
        screen.finish();
    }

    @Test
    public void aPolicyAppRunsInsideItsSlotAndIsLockedOutsideIt() throws Exception {
        AppDataAccess dao = new AppDataAccess(null, app);
        // ParentalUtils.dataStore holds the profile the screens work on; onToday makes it active
        // from yesterday through today.
        ParentalUtils.dataStore = new DeviceConfig();
        ParentalUtils.dataStore.setName("Sara");
        SocketServiceTest.onToday(ParentalUtils.dataStore);
        dao.saveProfile(ParentalUtils.dataStore, false, false, true);
        // Two apps are placed in the database: com.game gets a slot today, and com.chat gets a
        // slot only on the day after.
        dao.insertApp(app, "com.game", "Game", "", null, "0", 0, "0", 0);
        dao.insertApp(app, "com.chat", "Chat", "", null, "0", 0, "0", 0);
        // Day codes for today and for 24 hours ahead, each taken from element 0 of what getDayTime
        // returns.
        String today = TimeUtil.getDayTime(true, 0L, app)[0];
        String otherDay = TimeUtil.getDayTime(false, System.currentTimeMillis() + 86400000L, app)[0];
        savePolicy("com.game", today);
        // Without the pause, both saves could fall in one millisecond and get the same policy id.
        Thread.sleep(5); // a policy's id is the millisecond of its save
        savePolicy("com.chat", otherDay);

        // The service starts with no LockController store, no lock screen and no login screen held
        // from the saves above.
        ReflectionHelpers.setStaticField(LockController.class, "dataStore", null);
        LockActivity.instance = null;
        LoginActivity.instance = null;
        // ProfileAppsTest sets up the device and puts a package in front. The asserts treat
        // tick(n) as n seconds of enforcement and its result as the activity started during them,
        // or null if none was started.
        ProfileAppsTest.setUpDevice(app);
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create();
        ProfileAppsTest.bringToFront(app, "com.game");
        // Twenty ticks with com.game in front, inside today's slot: no activity starts, and 20
        // used seconds are recorded against the app.
        assertNull(ProfileAppsTest.tick(20));
        String profileId = ParentalUtils.dataStore.getUserId();
        assertEquals(20, dao.getTimingAppsForUser(profileId, "com.game").get(0).getUsedSeconds());
        // the day's reset, as the daily alarm runs it, keeps the app in its policy and zeroes its count
        long yesterday = System.currentTimeMillis() - 86400000L;
        // Setting LAST_SAVED_DAY 24 hours back makes the receiver see a new day. The loop waits up
        // to 100 rounds of 50 ms for the receiver to overwrite that value, which marks the reset
        // as done.
        PrefsHelper.putLong(app, "PARENTALCONTROL", "LAST_SAVED_DAY", yesterday);
        new BroadCastAlarmManager().onReceive(app, new Intent());
        for (int i = 0; i < 100 && PrefsHelper.getLong(app, "PARENTALCONTROL", "LAST_SAVED_DAY") == yesterday; i++)
            Thread.sleep(50);
        // Both policies must survive the reset while com.game's count drops to 0, and five more
        // ticks must still start nothing.
        assertEquals(2, dao.getPolicies().size());
        assertEquals(0, dao.getTimingAppsForUser(profileId, "com.game").get(0).getUsedSeconds());
        assertNull(ProfileAppsTest.tick(5));

        // com.chat's only slot is on the next day, so a single tick today must start LockActivity
        // naming com.chat.
        ProfileAppsTest.bringToFront(app, "com.chat");
        Intent lock = ProfileAppsTest.tick(1);
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.chat", lock.getStringExtra(AppConstants.packageNameKey));
        // Destroying the service and resetting failureCount and settings keeps this test's static
        // state out of later tests.
        service.destroy();
        ParentalUtils.failureCount = 0;
        ParentalUtils.settings = null;
    }

    @Test
    public void chosenAppsGetTheAddedSlotOnceThePolicyIsSaved() {
        PrefsHelper.putInt(app, "PARENTALCONTROL", "LANGUAGE", 1);
        AppDataAccess dao = new AppDataAccess(null, app);
        ParentalUtils.dataStore = new DeviceConfig();
        ParentalUtils.dataStore.setName("Sara");
        ParentalUtils.dataStore.setActive(true);
        dao.saveProfile(ParentalUtils.dataStore, false, false, true);
        dao.insertApp(app, "com.game", "Game", "", null, "0", 0, "0", 0);

        CreateNewPolicyActivity screen = Robolectric.buildActivity(CreateNewPolicyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView apps = screen.findViewById(R.id.select_apps_recycler_view);
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 1000);
        // With one app in the database, the first child row is com.game, and clicking the row
        // itself selects it.
        apps.getChildAt(0).performClick();
        screen.nextButton.performClick();

        // setTime_button starts SetTimeActivity. That start is only recorded, so the activity is
        // built from the recorded intent and driven here.
        screen.findViewById(R.id.setTime_button).performClick();
        SetTimeActivity setTime = Robolectric.buildActivity(SetTimeActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Start 08:00 and end 10:00, then Saturday is ticked and ok pressed; the assertions below
        // expect this as day code SA.
        pick(page(setTime, TimePickerFragment.class), 8);
        pick(page(setTime, EndTimeFragment.class), 10);
        View days = page(setTime, DayTimeFragment.class);
        days.findViewById(R.id.saturday_checkBox).performClick();
        days.findViewById(R.id.ok_Btn).performClick();
        // This last next saves the policy, after which getAppUseTimeMap must map com.game to
        // exactly this one slot.
        screen.nextButton.performClick();

        List<TimingProfile> slots = dao.getAppUseTimeMap().get("com.game");
        assertEquals(1, slots.size());
        assertEquals("SA", slots.get(0).getDayCode());
        assertEquals("08:00", slots.get(0).getSlotStart());
        assertEquals("10:00", slots.get(0).getSlotEnd());
    }
}
