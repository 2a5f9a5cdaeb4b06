/*
 * Opens three screens with Robolectric and checks one result on each. ProfileInfo saves a new
 * profile with dates picked in the Persian calendar. DetailsActivity charts stored usage, and
 * DownloadActivity is shown on a first run.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalsafen.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.database.AppDataAccess;
import app.model.DeviceConfig;
import app.model.TimedValue;
import app.time.JalaliDate;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

@RunWith(RobolectricTestRunner.class)
public class AppsProfilesScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void pick(ProfileInfo screen, int layout, Calendar day) {
        // The field is clicked before onDateSet, as a user would open the picker from it. The
        // Gregorian day is converted to Jalali and passed with a zero-based month, as a date
        // picker passes it.
        screen.findViewById(layout).performClick();
        JalaliDate j = new JalaliDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        screen.onDateSet(null, j.getYear(), j.getMonth() - 1, j.getDay());
    }

    @Test
    public void persianDatesAreStoredAsGregorianAndTheProfileIsSaved() {
        // With no profile in dataStore the screen starts empty, so saving inserts a new profile.
        ParentalUtils.dataStore = null;
        ProfileInfo screen = Robolectric.buildActivity(ProfileInfo.class).setup().get();
        ((EditText) screen.findViewById(R.id.userName_editText)).setText("Sara");
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, 10);
        pick(screen, R.id.location_et_start_date, start);
        pick(screen, R.id.location_et_end_date, end);
        screen.findViewById(R.id.saveAccount_btn).performClick();
        assertTrue(screen.isFinishing());
        DeviceConfig saved = new AppDataAccess(null, context).getProfiles(null, null).get(0);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        // The dates come back in Gregorian form as yyyy/MM/dd.
        assertEquals(day.format(start.getTime()), saved.getStartDate());
        assertEquals(day.format(end.getTime()), saved.getEndDate());
    }

    @Test
    public void toolReportChartsStoredSecondsAsMinutes() {
        Calendar today = Calendar.getInstance();
        TimedValue usage = new TimedValue();
        usage.setName("10005");
        // Calendar.MONTH is zero-based and no part is padded; the usage date key is stored in that
        // form.
        usage.setValue(today.get(Calendar.YEAR) + "/" + today.get(Calendar.MONTH) + "/" + today.get(Calendar.DATE));
        // 3725 seconds, expected on the chart as 3725 / 60 ≈ 62.08 minutes.
        usage.setTimestamp(3725);
        new AppDataAccess(null, context).saveUsage(usage);
        Intent intent = new Intent(context, DetailsActivity.class).putExtra(AppConstants.packageNameKey, "10005");
        DetailsActivity screen = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        ComboLineColumnChartView chart = screen.findViewById(R.id.chart);
        // Column 30 is the one the test expects to hold today's usage.
        float value = chart.getComboLineColumnChartData().getColumnChartData().getColumns().get(30).getValues().get(0).getValue();
        assertEquals(3725 / 60f, value, 0.01f);
    }

    @Test
    public void firstRunShowsTheUpdateButton() {
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // With no earlier download state, the update button holder is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.update_button_holder).getVisibility());
    }
}
