package com.jalsafen.parentalcontrol.smsandcall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsafen.parentalcontrol.Activities.SetTimeActivity;
import com.jalsafen.parentalcontrol.R;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.fragments.DayTimeFragment;
import app.fragments.EndTimeFragment;
import app.fragments.TimePickerFragment;
import app.model.DeviceConfig;
import app.model.TimingProfile;

@RunWith(RobolectricTestRunner.class)
public class CreateNewPolicyActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static View page(SetTimeActivity activity, Class<? extends Fragment> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getSimpleName());
    }

    private static void pick(View page, int hour) {
        ((NumberPicker) page.findViewById(R.id.hour_numberPicker)).setValue(hour);
        ((NumberPicker) page.findViewById(R.id.minute_numberPicker)).setValue(0);
        page.findViewById(R.id.next_Btn).performClick();
    }

    @Test
    public void chosenAppsGetTheAddedSlotOnceThePolicyIsSaved() {
        PrefsHelper.putInt(app, "PARENTALCONTROL", "LANGUAGE", 1);
        AppDataAccess dao = new AppDataAccess(null, app);
        ParentalUtils.dataStore = new DeviceConfig();
        ParentalUtils.dataStore.setTimezone("Sara");
        ParentalUtils.dataStore.setRooted(true);
        dao.saveProfile(ParentalUtils.dataStore, false, false, true);
        dao.insertApp(app, "com.game", "Game", "", null, "0", 0, "0", 0);

        CreateNewPolicyActivity screen = Robolectric.buildActivity(CreateNewPolicyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView apps = screen.findViewById(R.id.select_apps_recycler_view);
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 1000);
        apps.getChildAt(0).performClick();
        screen.nextButton.performClick();

        screen.findViewById(R.id.setTime_button).performClick();
        SetTimeActivity setTime = Robolectric.buildActivity(SetTimeActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        pick(page(setTime, TimePickerFragment.class), 8);
        pick(page(setTime, EndTimeFragment.class), 10);
        View days = page(setTime, DayTimeFragment.class);
        days.findViewById(R.id.saturday_checkBox).performClick();
        days.findViewById(R.id.ok_Btn).performClick();
        screen.nextButton.performClick();

        List<TimingProfile> slots = dao.getAppUseTimeMap().get("com.game");
        assertEquals(1, slots.size());
        assertEquals("SA", slots.get(0).getStartDate());
        assertEquals("08:00", slots.get(0).getEndDate());
        assertEquals("10:00", slots.get(0).getZone());
    }
}
