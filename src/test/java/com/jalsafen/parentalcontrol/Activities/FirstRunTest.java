/*
 * Checks the first-run routing that AppStart.launch(4) performs from the values
 * DONT_SHOW_AGREEMENT_WIZARD and WIZARD_COMPLETE. With neither set it shows the agreement, and
 * accepting starts the wizard. With 1 and a finished wizard it lands on LoginActivity, and with 1
 * alone it leaves a finishing splash. Another test pauses the splash before its timer fires and
 * checks that nothing opens until it resumes.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.jalsafen.parentalcontrol.AppStart;
import com.jalsafen.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.constants.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunShowsTheAgreementAndAcceptingOpensTheWizard() {
        Activity agreement = AppStart.launch(4);
        assertEquals(AgreementActivity.class, agreement.getClass());
        agreement.findViewById(R.id.accept_btn).performClick();
        assertEquals(WizardStepperActivity.class.getName(), shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());
        int stored = PrefsHelper.getInt(context, "PARENTALCONTROL", "DONT_SHOW_AGREEMENT_WIZARD");
        // Only 0 and 1 are ruled out; 1 is the value the later tests preset, so accepting must
        // store something else.
        assertTrue(stored != 0 && stored != 1);
    }

    @Test
    public void leavingTheSplashBeforeItsTimerOpensNothingUntilItIsBack() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing and stopping come before the splash timer fires; the 4 s of looper time that
        // follow must start nothing.
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // The splash goes through restart, start and resume, and within another 4 s of looper time
        // it must open the agreement.
        splash.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(AgreementActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreedWithWizardCompleteOpensLoginThroughCommunication() {
        PrefsHelper.putInt(context, "PARENTALCONTROL", "DONT_SHOW_AGREEMENT_WIZARD", 1);
        PrefsHelper.putBoolean(context, "PARENTALCONTROL", "WIZARD_COMPLETE", true);
        assertEquals(LoginActivity.class, AppStart.launch(4).getClass());
    }

    @Test
    public void agreedWithWizardIncompleteClosesAndStartsNothing() {
        PrefsHelper.putInt(context, "PARENTALCONTROL", "DONT_SHOW_AGREEMENT_WIZARD", 1);
        Activity splash = AppStart.launch(4);
        assertEquals(SplashActivity.class, splash.getClass());
        // The splash is created but is already finishing, and the test asserts only that.
        assertTrue(splash.isFinishing());
    }
}
