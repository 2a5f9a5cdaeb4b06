/*
 * Robolectric tests of ProfileInfo: they type a name, pick the start and end dates through the
 * screen's DatePickerDialog, and save. The profile is then read back from the database, or found
 * refused. setUp fixes the language, grants the phone-state and SMS permissions, and gives
 * ParentalUtils.dataStore a blank DeviceConfig for the screen to fill. A start date of tomorrow is
 * saved and closes the screen; a start of yesterday saves nothing, shows a toast and leaves the
 * screen open.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.jalsafen.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.model.DeviceConfig;

@RunWith(RobolectricTestRunner.class)
public class ProfileInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDataAccess dao = new AppDataAccess(null, app);

    @Before
    public void setUp() {
        PrefsHelper.putInt(app, "PARENTALCONTROL", "LANGUAGE", 1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        ParentalUtils.dataStore = new DeviceConfig();
    }

    /**
     * Shifts today by whole days; Calendar rolls the month and year over, so day(10) at month end
     * falls in the next month.
     */
    private static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return c;
    }

    /**
     * The click on the date field opens the picker, reached as the latest dialog. Calendar.MONTH
     * and DatePicker both count months from 0, so the value passes through unchanged.
     */
    private static void pick(ProfileInfo screen, int field, Calendar date) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date listener posted by the positive button, so the field holds the date
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ProfileInfo fillAndSave(int startFromToday) {
        ProfileInfo screen = Robolectric.buildActivity(ProfileInfo.class).setup().get();
        ((EditText) screen.findViewById(R.id.userName_editText)).setText("Sara");
        pick(screen, R.id.location_et_start_date, day(startFromToday));
        pick(screen, R.id.location_et_end_date, day(10));
        // The save reads the name and both dates from the screen.
        screen.findViewById(R.id.saveAccount_btn).performClick();
        return screen;
    }

    @Test
    public void newProfileIsSavedWithItsNameAndDates() {
        ProfileInfo screen = fillAndSave(1);
        // Locale.US keeps the digits in the ASCII yyyy/MM/dd form the profile stores.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        DeviceConfig saved = dao.getProfiles(null, null).get(0);
        assertEquals("Sara", saved.getName());
        assertEquals(format.format(day(1).getTime()), saved.getStartDate());
        assertEquals(format.format(day(10).getTime()), saved.getEndDate());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void startDateInThePastIsRefused() {
        ProfileInfo screen = fillAndSave(-1);
        // getProfiles returns null when no row was saved.
        assertNull(dao.getProfiles(null, null));
        assertEquals(ParentalUtils.getLocalizedString(app, R.string.set_start_date_profile_current), ShadowToast.getTextOfLatestToast());
        // A refused date leaves the screen open for another try.
        assertFalse(screen.isFinishing());
    }
}
