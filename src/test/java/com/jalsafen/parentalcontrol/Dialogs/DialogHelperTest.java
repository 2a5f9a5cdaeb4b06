/*
 * Shows what declining the shared runtime-permission dialog does in two callers. Both tests reach
 * the dialog through the static DialogHelper.runtimePermissionDialog and press its close button.
 * On LoginActivity the screen finishes. On ProfileTools the option whose switch asked for
 * permission is turned back off in the database and the screen stays open. A last step delivers a
 * refused Android request for location and expects the option to stay off.
 */
package com.jalsafen.parentalcontrol.Dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalsafen.parentalcontrol.Activities.LoginActivity;
import com.jalsafen.parentalcontrol.Activities.ProfileTools;
import com.jalsafen.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.constants.ParentalUtils;
import app.database.AppDataAccess;
import app.model.DeviceConfig;

/** The runtime-permission prompt, declined. */
@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void decline() {
        // Acts on whichever dialog the static holds at that moment, so it must run after the
        // prompt for the switch under test has been shown.
        DialogHelper.runtimePermissionDialog.findViewById(R.id.close_btn).performClick();
    }

    @Test
    public void decliningTheLoginPermissionsClosesTheLogin() {
        // Building the login shows the permission prompt during its setup.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(DialogHelper.runtimePermissionDialog.isShowing());
        decline();
        assertTrue(login.isFinishing());
    }

    @Test
    public void decliningTheSmsCallOrLocationPermissionsTurnsTheToolSwitchOff() {
        AppDataAccess dao = new AppDataAccess(null, context);
        // The profile becomes ParentalUtils' current store and is saved, so ProfileTools and the
        // DAO work on the same profile id.
        ParentalUtils.dataStore = new DeviceConfig();
        ParentalUtils.dataStore.setName("Sara");
        ParentalUtils.dataStore.active = true;
        dao.saveProfile(ParentalUtils.dataStore, false, false, true);
        ProfileTools tools = Robolectric.buildActivity(ProfileTools.class).setup().get();
        tools.smsCallSwitch.performClick();
        // The click turns the option on in the database before the prompt appears; declining must
        // undo it.
        assertTrue(dao.isCallSmsLogOn(ParentalUtils.dataStore.getProfileId()));
        decline();
        assertFalse(dao.isCallSmsLogOn(ParentalUtils.dataStore.getProfileId()));
        assertFalse(tools.isFinishing());
        tools.smsCallSwitch.performClick(); // shown off, so the next tap turns it on again
        assertTrue(dao.isCallSmsLogOn(ParentalUtils.dataStore.getProfileId()));

        // Same sequence for location: the click turns it on and the decline must turn it off.
        tools.locationSwitch.performClick();
        assertTrue(dao.isLocationOn(ParentalUtils.dataStore.getProfileId()));
        decline();
        assertFalse(dao.isLocationOn(ParentalUtils.dataStore.getProfileId()));
        // Android's own request refused
        tools.locationSwitch.performClick();
        // Delivers request code 3 with no permissions and no grants; the location option must stay
        // off.
        tools.onRequestPermissionsResult(3, new String[0], new int[0]);
        assertFalse(dao.isLocationOn(ParentalUtils.dataStore.getProfileId()));
    }
}
