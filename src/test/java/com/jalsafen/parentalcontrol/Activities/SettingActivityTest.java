package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Spinner;

import com.jalsafen.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.constants.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SettingActivity settings;

    @Before
    public void setUp() {
        PrefsHelper.putInt(context, "PARENTALCONTROL", "LANGUAGE", 1);
        PrefsHelper.putBoolean(context, "PARENTALCONTROL", "DONT_SHOW_APP_LOCK_WIZARD", true);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void autoLockChoiceIsStored() {
        ((Spinner) settings.findViewById(R.id.autoLock_spinner)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, PrefsHelper.getInt(context, "PARENTALCONTROL", "AUTO_LOCK"));
    }

    @Test
    public void allowUninstallSwitchIsStored() {
        settings.allowUninstallSwitch.performClick();
        assertTrue(PrefsHelper.getBoolean(context, "PARENTALCONTROL", "ALLOW_UNINSTALL_APPS"));
    }
}
