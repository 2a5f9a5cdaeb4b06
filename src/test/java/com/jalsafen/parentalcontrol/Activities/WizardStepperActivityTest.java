/*
 * Drives WizardStepperActivity through three cases: the password-step button, the
 * battery-optimisation prompt, and a device where every check the wizard makes is already
 * satisfied. In the last case each grant is made through the platform shadows before the activity
 * is built, so setup sees all of them. The wizard then finishes at once, stores its completion
 * flags and starts MainActivity. Started services and activities are read back from the shadow
 * application or activity.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Recievers.AdminReceiver;
import com.jalsafen.parentalcontrol.Services.Communication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import app.constants.AesUtil;
import app.constants.AppConstants;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.model.ListEntry;

@RunWith(RobolectricTestRunner.class)
public class WizardStepperActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void passwordStepAsksCommunicationForTheLoginInWizardMode() {
        WizardStepperActivity wizard = Robolectric.buildActivity(WizardStepperActivity.class).setup().get();
        // The click must start the Communication service with action 13 and the wizard flag set,
        // not a screen.
        wizard.findViewById(R.id.wiz_btn_set_pass).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(Communication.class.getName(), service.getComponent().getClassName());
        assertEquals("13", service.getAction());
        // A default of false makes the assertion fail when the extra is missing.
        assertTrue(service.getBooleanExtra(AppConstants.isWizardKey, false));
    }

    @Test
    public void aRefusedBatteryPromptIsNotReopenedOnResume() {
        ActivityController<WizardStepperActivity> wizard = Robolectric.buildActivity(WizardStepperActivity.class).setup();
        // Setup itself opens the battery-optimisation prompt, so it is the first activity started.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(wizard.get()).getNextStartedActivity().getAction());
        // A pause and resume, as when the user returns from the refused prompt, must not queue the
        // same request again.
        wizard.pause().resume();
        assertNull(shadowOf(wizard.get()).getNextStartedActivity());
    }

    @Test
    public void everyStepGrantedStoresCompletionAndOpensMain() {
        ListEntry parent = new ListEntry();
        // The parent row stores the password as its SHA-1 hash, so a parent exists when the wizard
        // looks for one.
        parent.setTitle(AesUtil.sha1Hash("13579"));
        parent.setSortOrder(1);
        new AppDataAccess(null, app).insertParent(parent);
        // Marks AdminReceiver as an active device admin.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        // Enables this app's Access service in the secure accessibility setting.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, app.getPackageName() + "/.Services.Access");
        // Allows usage-stats access for this process's uid and package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity.activeInstance = null; // a Main left open by another test would be reused
        WizardStepperActivity wizard = Robolectric.buildActivity(WizardStepperActivity.class).setup().get();
        // With every step already satisfied, the wizard finishes during setup.
        assertTrue(wizard.isFinishing());
        assertEquals(1, PrefsHelper.getInt(app, "PARENTALCONTROL", "DONT_SHOW_AGREEMENT_WIZARD"));
        assertTrue(PrefsHelper.getBoolean(app, "PARENTALCONTROL", "WIZARD_COMPLETE"));
        List<String> started = new ArrayList<>();
        Intent i;
        // Intents without a component, such as implicit settings actions, are skipped; only
        // explicit activities are collected.
        while ((i = shadowOf(app).getNextStartedActivity()) != null)
            if (i.getComponent() != null) started.add(i.getComponent().getClassName());
        assertTrue(started.contains(MainActivity.class.getName()));
    }
}
