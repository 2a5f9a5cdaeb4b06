package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.GridView;

import com.jalsafen.parentalcontrol.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.constants.ParentalUtils;
import app.database.AppDataAccess;

@RunWith(RobolectricTestRunner.class)
public class ProfileAppsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ParentalUtils.failureCount = 0;
    }

    private static void tapRow(GridView grid, int position) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.getChildAt(position).findViewById(R.id.app_linearLayout).performClick();
    }

    @Test
    public void confirmSavesTheTappedApps() {
        AppDataAccess dao = AppListActivityTest.profileWithApps(context);
        ProfileApps screen = Robolectric.buildActivity(ProfileApps.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = screen.findViewById(R.id.app_gridView);
        tapRow(grid, 0);
        tapRow(grid, 2);
        screen.findViewById(R.id.userDays_btn).performClick();

        assertEquals(List.of("com.alpha", "com.gamma"), AppListActivityTest.timedApps(dao));
        assertTrue(screen.isFinishing());
    }
}
