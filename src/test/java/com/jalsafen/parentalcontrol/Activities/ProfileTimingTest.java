/*
 * Robolectric tests of ProfileTiming and the SetTimeActivity flow it opens: a start-hour page,
 * then an end-hour page, then a day page. setUp saves a profile named Sara and makes it
 * ParentalUtils.dataStore. ProfileTiming is opened with an int "PKG" extra, and ranges are read
 * back from the database under that number as a string, with Saturday as "SA". The page helper
 * idles the looper and finds the flow's pages by fragment type. The addSaturdayRange overloads all
 * end in the same 08:00 to 10:00 Saturday entry, started from a ProfileTiming, from a bare Intent,
 * or from an already built SetTimeActivity.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsafen.parentalcontrol.R;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.fragments.DayTimeFragment;
import app.fragments.EndTimeFragment;
import app.fragments.TimePickerFragment;
import app.model.DeviceConfig;

@RunWith(RobolectricTestRunner.class)
public class ProfileTimingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDataAccess dao;

    @Before
    public void setUp() {
        PrefsHelper.putInt(context, "PARENTALCONTROL", "LANGUAGE", 1);
        dao = new AppDataAccess(null, context);
        ParentalUtils.dataStore = new DeviceConfig();
        ParentalUtils.dataStore.setName("Sara");
        dao.saveProfile(ParentalUtils.dataStore, false, false, true);
    }

    /** ProfileTiming's set-time button, then 08:00 to 10:00 on Saturday in SetTimeActivity. */
    private SetTimeActivity addSaturdayRange(ProfileTiming timing) {
        // Goes through ProfileTiming's button, so SetTimeActivity gets the extras ProfileTiming
        // puts in its intent.
        return addSaturdayRange(openSetTime(timing).get());
    }

    private SetTimeActivity addSaturdayRange(Intent intent) {
        // Builds SetTimeActivity straight from an intent, with no ProfileTiming screen open.
        return addSaturdayRange(Robolectric.buildActivity(SetTimeActivity.class, intent).setup().get());
    }

    private SetTimeActivity addSaturdayRange(SetTimeActivity setTime) {
        // Start 08:00 and end 10:00, then Saturday ticked and confirmed on the day page.
        pick(page(setTime, TimePickerFragment.class), 8);
        pick(page(setTime, EndTimeFragment.class), 10);
        View days = page(setTime, DayTimeFragment.class).getView();
        days.findViewById(R.id.saturday_checkBox).performClick();
        days.findViewById(R.id.ok_Btn).performClick();
        return setTime;
    }

    private static ActivityController<SetTimeActivity> openSetTime(ProfileTiming timing) {
        timing.findViewById(R.id.setTime_button).performClick();
        // Pops the intent from this activity's own queue of started activities.
        Intent intent = shadowOf(timing).getNextStartedActivity();
        return Robolectric.buildActivity(SetTimeActivity.class, intent).setup();
    }

    private static Fragment page(SetTimeActivity activity, Class<? extends Fragment> type) {
        // Idling first commits pending fragment transactions, so a page shown after a button press
        // is in the manager. The first fragment of the type is returned, or an AssertionError
        // naming the type is thrown.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f;
        throw new AssertionError(type.getSimpleName());
    }

    private static void pick(Fragment fragment, int hour) {
        ((NumberPicker) fragment.getView().findViewById(R.id.hour_numberPicker)).setValue(hour);
        ((NumberPicker) fragment.getView().findViewById(R.id.minute_numberPicker)).setValue(0);
        fragment.getView().findViewById(R.id.next_Btn).performClick();
    }

    private static ActivityController<ProfileTiming> open(int pkg) {
        // The package number is passed as an int under "PKG".
        return Robolectric.buildActivity(ProfileTiming.class, new Intent().putExtra("PKG", pkg)).setup();
    }

    @Test
    public void toolRangeIsStoredAndShownInTheDayTab() {
        ActivityController<ProfileTiming> controller = open(10000);
        TextView saved = addSaturdayRange(controller.get()).findViewById(R.id.save_textView);
        assertTrue(saved.isShown());
        // The first save shows the saved note naming the day.
        assertEquals("The usage time was saved:\nSaturday", saved.getText().toString());
        // The same range added again on the same ProfileTiming is refused as overlapping, so only
        // one row is stored for Saturday.
        SetTimeActivity again = addSaturdayRange(controller.get());
        assertFalse(again.findViewById(R.id.save_textView).isShown());
        assertEquals("Not saved, the range overlaps one already set:\nSaturday",
                ((TextView) again.findViewById(R.id.fullTime_textView)).getText().toString());
        assertEquals(1, dao.getCalendarEventsByPackageAndDay("10000", "SA").size());
        // Pausing and resuming makes the screen reload its ranges; the manual layout then creates
        // the RecyclerView's row views.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = controller.get().findViewById(R.id.time_recycleView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("08:00", ((TextView) list.getChildAt(0).findViewById(R.id.startTime_textView)).getText().toString());
        assertEquals("10:00", ((TextView) list.getChildAt(0).findViewById(R.id.endTime_textView)).getText().toString());
        // A second resume must not add another badge: exactly one child of the Saturday tab holds
        // a badge view, and it reads "1".
        controller.pause().resume();
        ViewGroup saturday = ProfileTiming.dayTabs.getTabAt(0).view;
        int badges = 0;
        for (int i = 0; i < saturday.getChildCount(); i++)
            if (saturday.getChildAt(i).findViewById(R.id.badge) != null) badges++;
        assertEquals(1, badges);
        assertEquals("1", ((TextView) saturday.findViewById(R.id.badge)).getText().toString());
        // the badge's circle takes room only where there is a count
        ViewGroup sunday = ProfileTiming.dayTabs.getTabAt(1).view;
        // Measured with UNSPECIFIED specs: Saturday's badge container has width, while Sunday's,
        // with no count, measures 0.
        saturday.measure(0, 0);
        sunday.measure(0, 0);
        assertTrue(saturday.findViewById(R.id.badgeCotainer).getMeasuredWidth() > 0);
        assertEquals(0, sunday.findViewById(R.id.badgeCotainer).getMeasuredWidth());
    }

    @Test
    public void dayTabListsItsRangeAgainWhenTheScreenIsRecreated() {
        ActivityController<ProfileTiming> controller = open(10000);
        addSaturdayRange(controller.get());
        // recreate builds a new ProfileTiming the way a configuration change does; the day list
        // must fill again from the database.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = controller.get().findViewById(R.id.time_recycleView);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void appsRuleRangeIsStoredAndTheAppsButtonOpensTheAppList() {
        ActivityController<ProfileTiming> controller = open(10003);
        addSaturdayRange(controller.get());
        assertEquals(1, dao.getCalendarEventsByPackageAndDay("10003", "SA").size());
        controller.pause().resume();
        // After the resume, the apps button on the 10003 screen starts AppListActivity.
        controller.get().findViewById(R.id.apps_btn).performClick();
        assertEquals(AppListActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTimeScreenRecreatedByARotationStillSavesTheRange() {
        ProfileTiming timing = open(10000).get();
        // The set-time screen is recreated before any page is filled, as on a rotation, and the
        // range must still be saved.
        addSaturdayRange(openSetTime(timing).recreate().get());
        assertEquals("08:00", dao.getCalendarEventsByPackageAndDay("10000", "SA").get(0).getStartRange().getDate());
    }

    @Test
    public void anAfternoonStartKeepsItsHourAndPmWhenItsPageIsShownAgainOnA12HourClock() {
        // TIME_12_24 set to "12" makes the pickers use a 12-hour clock with an AM/PM choice.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        SetTimeActivity setTime = openSetTime(open(10000).get()).get();
        Fragment start = page(setTime, TimePickerFragment.class), end = page(setTime, EndTimeFragment.class);
        // PM then hour 3 gives 15:00 as the start; PM then hour 5 gives 17:00 as the end.
        start.getView().findViewById(R.id.pm_textView).performClick();
        pick(start, 3);
        end.getView().findViewById(R.id.pm_textView).performClick();
        pick(end, 5);
        // back from the days to the start: its page was let go and is built again
        page(setTime, DayTimeFragment.class).getView().findViewById(R.id.close_btn).performClick();
        end.getView().findViewById(R.id.close_btn).performClick();
        page(setTime, TimePickerFragment.class).getView().findViewById(R.id.next_Btn).performClick();
        end.getView().findViewById(R.id.next_Btn).performClick();
        View days = page(setTime, DayTimeFragment.class).getView();
        days.findViewById(R.id.saturday_checkBox).performClick();
        days.findViewById(R.id.ok_Btn).performClick();
        // A stored start of 15:00 shows that hour 3 with PM survived the rebuild of the start
        // page.
        assertEquals("15:00", dao.getCalendarEventsByPackageAndDay("10000", "SA").get(0).getStartRange().getDate());
    }

    @Test
    public void aRangeForANewPolicyWhoseScreenIsGoneIsReportedNotSaved() {
        // "10006" is passed under AppConstants.packageNameKey with no ProfileTiming behind it, and
        // the flow reports the range as not saved.
        SetTimeActivity setTime = addSaturdayRange(new Intent().putExtra(AppConstants.packageNameKey, "10006"));
        assertFalse(setTime.findViewById(R.id.save_textView).isShown());
        assertEquals("Could not be saved:\nSaturday", ((TextView) setTime.findViewById(R.id.error_textView)).getText().toString());
    }
}
