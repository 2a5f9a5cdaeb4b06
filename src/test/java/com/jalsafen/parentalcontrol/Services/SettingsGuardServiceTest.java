/*
 * Checks that SettingsGuardService, once declared and enabled as an accessibility service, reacts
 * to the Settings app or the package installer coming to the front by starting Communication with
 * action "13". Communication must then start LoginActivity with the fromAccessibility extra. The
 * test first sets the static lock flags and two preferences, registers a Settings activity with
 * the shadow package manager, and enables the service in the secure settings. windowOf replays one
 * window-state event per package and returns the login intent, so the caller can check its mode
 * extras.
 */
package com.jalsafen.parentalcontrol.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import app.applist.LockController;
import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;

import com.jalsafen.parentalcontrol.Activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The enabled accessibility service sends Settings and the installer to the login, through Communication. */
@RunWith(RobolectricTestRunner.class)
public class SettingsGuardServiceTest {
    /**
     * Robolectric's application for this test; its shadow records the services and activities that
     * are started, and windowOf reads them in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A window of packageName comes to the front; returns the activity Communication then opens. */
    private Intent windowOf(SettingsGuardService service, String packageName) {
        // Only a TYPE_WINDOW_STATE_CHANGED event is built, and it carries nothing but the window's
        // package name.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
        // getNextStartedService takes the oldest recorded start, so each call consumes the request
        // this event produced. The asserts require that request to target Communication with
        // action "13".
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(Communication.class.getName(), request.getComponent().getClassName());
        assertEquals("13", request.getAction());
        // Robolectric only records started services, so Communication is built and run by hand
        // with the captured intent.
        Robolectric.buildService(Communication.class, request).create().startCommand(0, 1);
        // The login activity is likewise only recorded; its intent is returned for the caller's
        // mode checks.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(AppConstants.fromAccessibilityKey, false));
        return login;
    }

    @Test
    public void settingsAndTheInstallerOpenTheLoginInTheirModes() {
        // The static switches are set explicitly so the outcome does not depend on earlier state:
        // locking and installer blocking on, settings not locked, featureEnabled off.
        LockController.lockEnabled = true;
        LockController.installerBlockEnabled = true;
        LockController.settingsLocked = false;
        ParentalUtils.featureEnabled = false;
        // Cleared so that no earlier LoginActivity is held in the static field.
        LoginActivity.instance = null;
        // Set before the service is created: the wizard counts as complete and uninstalling apps
        // is not allowed.
        PrefsHelper.putBoolean(app, "PARENTALCONTROL", "WIZARD_COMPLETE", true);
        PrefsHelper.putBoolean(app, "PARENTALCONTROL", "ALLOW_UNINSTALL_APPS", false);
        // A Settings activity is registered and given an ACTION_SETTINGS filter with the default
        // category, which lets the package manager resolve that action to it.
        ComponentName settingsApp = new ComponentName("com.android.settings", "com.android.settings.Settings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settingsApp);
        IntentFilter settingsFilter = new IntentFilter(Settings.ACTION_SETTINGS);
        settingsFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settingsApp, settingsFilter);
        // the device lists the services that answer the accessibility intent and are bound by its permission
        ServiceInfo declared = app.getPackageManager().queryIntentServices(
                new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0).get(0).serviceInfo;
        // The first service in the app's package that answers the accessibility interface must be
        // SettingsGuardService, and it must require BIND_ACCESSIBILITY_SERVICE, as read from the
        // manifest.
        assertEquals(SettingsGuardService.class.getName(), declared.name);
        assertEquals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, declared.permission);
        // The flattened component name in ENABLED_ACCESSIBILITY_SERVICES, together with
        // ACCESSIBILITY_ENABLED set to 1, is the state that isAccessibilityEnabled is asserted to
        // accept.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(declared.packageName, declared.name).flattenToString());
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        assertTrue(ParentalUtils.isAccessibilityEnabled(app));
        SettingsGuardService service = Robolectric.buildService(SettingsGuardService.class).create().get();

        // Settings must open the login in settings mode and not in uninstall mode.
        Intent settingsLogin = windowOf(service, "com.android.settings");
        assertTrue(settingsLogin.getBooleanExtra(AppConstants.isSettingModeKey, false));
        assertFalse(settingsLogin.getBooleanExtra(AppConstants.isUninstallModeKey, false));

        // The installer package must open the login in uninstall mode. The first windowOf call
        // already consumed its own starts, so only this event's intents are read here.
        Intent installerLogin = windowOf(service, "com.google.android.packageinstaller");
        assertTrue(installerLogin.getBooleanExtra(AppConstants.isUninstallModeKey, false));
    }
}
