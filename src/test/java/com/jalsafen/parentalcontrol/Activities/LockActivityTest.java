/*
 * Starts LockActivity with the extras a lock would carry and checks what it shows. A device lock
 * shows the lock title and the time-finished text. Its visible login button starts the
 * Communication service with action "13" and finishes the screen. A camera lock shows the camera
 * title and hides that button completely.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Services.Communication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.constants.AppConstants;

/** LockActivity started with the extras LockController puts. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private LockActivity open(Intent extras) {
        // setClass points the given intent at LockActivity, so callers pass only extras; setup()
        // carries the screen through to resume.
        return Robolectric.buildActivity(LockActivity.class, extras.setClass(context, LockActivity.class)).setup().get();
    }

    @Test
    public void deviceLockShowsItsTextAndTheButtonAsksForTheLogin() {
        // "10000" under packageNameKey with isLockDeviceKey set is the device-wide lock case.
        LockActivity lock = open(new Intent().putExtra(AppConstants.packageNameKey, "10000").putExtra(AppConstants.isLockDeviceKey, true));
        assertEquals(context.getString(R.string.Lock_device), ((TextView) lock.findViewById(R.id.Child_Lock_tv_name)).getText().toString());
        assertEquals(context.getString(R.string.use_device_time_finish), ((TextView) lock.findViewById(R.id.detaildLock_textView)).getText().toString());
        View button = lock.findViewById(R.id.login_textView);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The service is read from the activity's shadow, as the click starts it from the lock
        // screen.
        Intent service = shadowOf(lock).getNextStartedService();
        assertEquals(Communication.class.getName(), service.getComponent().getClassName());
        assertEquals("13", service.getAction());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void cameraLockShowsCameraWithoutTheButton() {
        LockActivity lock = open(new Intent().putExtra(AppConstants.packageNameKey, "com.example.camera").putExtra(AppConstants.isCameraLockKey, true));
        assertEquals(context.getString(R.string.camera), ((TextView) lock.findViewById(R.id.Child_Lock_tv_name)).getText().toString());
        // GONE rather than INVISIBLE: the button takes no room at all in the camera case.
        assertEquals(View.GONE, lock.findViewById(R.id.login_textView).getVisibility());
    }
}
