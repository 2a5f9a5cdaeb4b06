/*
 * Checks the per-tool report screen. The test saves a fresh profile and one calendar range for id
 * "10005" on day "SA". It then opens DetailsActivity for that id and checks the title, the visible
 * tab bar, seven day tabs starting with Saturday, and a badge of 1 on that tab.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jalsafen.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.model.DeviceConfig;
import app.model.TimingProfile;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void toolReportShowsItsTitleAndSevenDayTabsWithTheRangeCount() {
        // The title and tab texts below are compared word for word, so they depend on the language
        // this setting selects.
        PrefsHelper.putInt(context, "PARENTALCONTROL", "LANGUAGE", 1);
        AppDataAccess dao = new AppDataAccess(null, context);
        // ParentalUtils.dataStore is static shared state, so this assignment is seen by the
        // activity and by any later code in the same process.
        ParentalUtils.dataStore = new DeviceConfig();
        dao.saveProfile(ParentalUtils.dataStore, false, false, true);
        TimingProfile.TimeWindow start = new TimingProfile.TimeWindow(), end = new TimingProfile.TimeWindow();
        start.setDate("08:00");
        end.setEndTime("10:00");
        // This single row for id "10005" on "SA" is what the Saturday tab's badge counts, so the
        // expected badge text is "1".
        dao.insertAppCalendar("10005", "SA", start, end, "");

        // The intent passes the same id under packageNameKey, so the activity reports on the range
        // inserted above.
        DetailsActivity report = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra(AppConstants.packageNameKey, "10005")).setup().get();
        assertEquals("Report of Bluetooth", ((TextView) report.findViewById(R.id.page_name)).getText().toString());
        assertEquals(View.VISIBLE, report.findViewById(R.id.tab_linearLayout).getVisibility());
        TabLayout tabs = report.tabLayout;
        assertEquals(7, tabs.getTabCount());
        assertEquals("Saturday", tabs.getTabAt(0).getText().toString());
        // The badge is a TextView inside each tab's custom view, not the tab's own text.
        assertEquals("1", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.badge)).getText().toString());
    }
}
