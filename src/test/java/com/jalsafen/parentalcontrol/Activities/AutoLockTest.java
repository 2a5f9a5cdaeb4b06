/*
 * Checks the auto-lock timer on the main looper's virtual clock. The test stores a delay setting
 * of 1 and a locked flag, then sends the home-key close-system-dialogs broadcast straight to the
 * receiver. It expects the flag to be cleared at once, still clear after 29 s, and set again after
 * 31 s.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalsafen.parentalcontrol.Recievers.HardwareButtonReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.constants.PrefsHelper;

/** The auto-lock timer that the home key starts (LockController.checkAutoLock with lock=true). */
@RunWith(RobolectricTestRunner.class)
public class AutoLockTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void homeKeyLocksTheAppAfterTheChosenDelay() {
        PrefsHelper.putInt(context, "PARENTALCONTROL", "AUTO_LOCK", 1); // 30 s
        PrefsHelper.putBoolean(context, "PARENTALCONTROL", "IS_LOCKED_PADVISH", true);
        new HardwareButtonReceiver().onReceive(context, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertFalse(PrefsHelper.getBoolean(context, "PARENTALCONTROL", "IS_LOCKED_PADVISH"));
        // idleFor moves the main looper's clock forward and runs only the tasks due by then, so a
        // lock posted for 30 s has not run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(PrefsHelper.getBoolean(context, "PARENTALCONTROL", "IS_LOCKED_PADVISH"));
        // Two more seconds brings the total to 31 s, one second past the 30 s delay, so the posted
        // lock has now run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(PrefsHelper.getBoolean(context, "PARENTALCONTROL", "IS_LOCKED_PADVISH"));
    }
}
