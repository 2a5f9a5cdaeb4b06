/*
 * Checks both states of VersionFeaturesActivity by building it before and after APK_FEATURES is
 * stored. With nothing stored, the empty layout shows and the list is gone. With a
 * newline-separated string, each line becomes one adapter row.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.constants.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class VersionFeaturesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a fresh activity, so it reads the preferences as they are at that moment.
     */
    private VersionFeaturesActivity open() {
        return Robolectric.buildActivity(VersionFeaturesActivity.class).setup().get();
    }

    @Test
    public void featuresAreListedOrTheEmptyViewShows() {
        VersionFeaturesActivity none = open();
        assertEquals(View.VISIBLE, none.emptyLayout.getVisibility());
        assertEquals(View.GONE, none.featuresList.getVisibility());
        PrefsHelper.putString(app, "PARENTALCONTROL", "APK_FEATURES", "Faster lock\nNew reports");
        VersionFeaturesActivity some = open();
        assertEquals(View.VISIBLE, some.featuresList.getVisibility());
        // The stored string has one newline, so it splits into two rows.
        assertEquals(2, some.featuresList.getAdapter().getCount());
    }
}
