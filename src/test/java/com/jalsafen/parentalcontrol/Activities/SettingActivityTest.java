/*
 * Drives SettingActivity under Robolectric. setUp stores the language and the app-lock-wizard
 * preferences before it builds the activity, then drains the main looper, so each test starts on a
 * settled settings screen. Most tests touch one control (the spinner, a switch, the phone field or
 * the permission callback) and read back the stored preference, the toast or the started intent.
 * The internet-rule test opens the screen from MainActivity's drawer and then creates
 * SocketService. That test also writes static fields in ParentalUtils and LockController, so it
 * clears them before and after.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Services.SocketService;
import com.jalsafen.parentalcontrol.Services.SocketServiceTest;
import com.jalsafen.parentalcontrol.Services.VpnManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.applist.LockController;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.model.DeviceConfig;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SettingActivity settings;

    @Before
    public void setUp() {
        // These are written before buildActivity so the activity's setup already sees them.
        PrefsHelper.putInt(context, "PARENTALCONTROL", "LANGUAGE", 1);
        PrefsHelper.putBoolean(context, "PARENTALCONTROL", "DONT_SHOW_APP_LOCK_WIZARD", true);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Runs whatever the activity posted during setup, so the assertions see the finished
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theInternetRuleShowsTheVpnRowAndWithoutConsentTheLoopRaisesTheAlert() {
        AppDataAccess dao = new AppDataAccess(null, context);
        DeviceConfig profile = new DeviceConfig();
        profile.setName("Sara");
        SocketServiceTest.onToday(profile);
        dao.saveProfile(profile, false, false, true);
        // the internet rule as ProfileTiming saves it, its minute already used up
        dao.saveUsageTiming("10002", "1", "60", profile.getProfileId(), "0", "0");
        // Clears the shared static so a profile cached by another test in the same JVM does not
        // carry over.
        ParentalUtils.dataStore = null;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navSetting.performClick();
        // Builds the settings screen from the intent MainActivity started on the drawer click, so
        // it opens the way a user reaches it.
        SettingActivity fromDrawer = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, fromDrawer.vpnLayout.getVisibility());
        // Registers an activity for the VPN settings action with the default category, so the
        // shadow package manager can resolve the intent the VPN row fires.
        ComponentName vpnSettings = new ComponentName("com.android.settings", "com.android.settings.VpnSettings");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(vpnSettings);
        IntentFilter filter = new IntentFilter("android.net.vpn.SETTINGS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(vpnSettings, filter);
        fromDrawer.vpnTextView.performClick();
        assertEquals("android.net.vpn.SETTINGS", shadowOf(fromDrawer).getNextStartedActivity().getAction());

        // Zeroes the counter and the lock controller's cached store before the service is created.
        // The store is a private static, so it is set by reflection.
        ParentalUtils.failureCount = 0;
        ReflectionHelpers.setStaticField(LockController.class, "dataStore", null);
        Robolectric.buildService(SocketService.class).create();
        // Advances the main looper by two simulated seconds so timers the service posted can fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(PrefsHelper.getBoolean(context, "PARENTALCONTROL", "VPN_ALERT"));
        Intent started;
        // Drains every queued service start and checks that none is VpnManagerService, because no
        // VPN consent was given.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            assertNotEquals(VpnManagerService.class.getName(), started.getComponent().getClassName());
        // Resets the shared statics again so later tests do not inherit them.
        ParentalUtils.failureCount = 0;
        ParentalUtils.settings = null;
    }

    @Test
    public void autoLockChoiceIsStored() {
        ((Spinner) settings.findViewById(R.id.autoLock_spinner)).setSelection(3);
        // Lets the spinner's selection callback run before the preference is read. Position 3 is
        // expected to be stored as the int 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, PrefsHelper.getInt(context, "PARENTALCONTROL", "AUTO_LOCK"));
    }

    @Test
    public void aPhoneNumberSavedBeforeAnyParentIsRefusedWithoutACrash() {
        ((EditText) settings.findViewById(R.id.phoneNumber_editText)).setText("09121234567");
        // No parent row exists in this test, so the change must end in the failure toast instead
        // of an exception.
        settings.findViewById(R.id.change_phoneNumber_btn).performClick();
        assertEquals(ParentalUtils.getLocalizedString(context, R.string.failed_change_phoneNumber), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPermissionRefusedForGoodOpensTheAppsSettingsPageAndIsNotAskedAgain() {
        // A denial for request code 10 must open the app-details settings page and must not issue
        // a new permission request, which the null last-requested permission confirms.
        settings.onRequestPermissionsResult(10, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        assertNull(shadowOf(settings).getLastRequestedPermission());
    }

    @Test
    public void allowUninstallSwitchIsStored() {
        // One click turns the switch on, and the stored flag must follow it.
        settings.allowUninstallSwitch.performClick();
        assertTrue(PrefsHelper.getBoolean(context, "PARENTALCONTROL", "ALLOW_UNINSTALL_APPS"));
    }
}
