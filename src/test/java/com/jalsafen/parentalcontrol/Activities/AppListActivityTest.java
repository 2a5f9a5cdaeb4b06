/*
 * Drives AppListActivity on a saved profile with a daily limit. Cells on the front page are
 * clicked, and the days button then saves timing rules, which timedApps reads back as sorted
 * package names. The activity relies on static state in ParentalUtils: profileWithApps sets
 * dataStore, and tearDown resets blockActive and failureCount so the next test starts clean.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalsafen.parentalcontrol.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.fragments.AppListFragment;
import app.model.AppRule;
import app.model.DeviceConfig;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ParentalUtils.blockActive = false;
        ParentalUtils.failureCount = 0;
    }

    /** A saved profile with a 30 minute daily limit and three installed apps, as ProfileTiming leaves them. */
    static AppDataAccess profileWithApps(Context context) {
        PrefsHelper.putInt(context, "PARENTALCONTROL", "LANGUAGE", 1);
        AppDataAccess dao = new AppDataAccess(null, context);
        for (String name : new String[]{"Alpha", "Beta", "Gamma"})
            dao.insertApp(context, "com." + name.toLowerCase(), name, null, null, "0", 0, "0", 0);
        ParentalUtils.dataStore = new DeviceConfig();
        ParentalUtils.dataStore.setName("Sara");
        ParentalUtils.dataStore.setTimeLimit(30);
        // Saving gives the profile the user id that timedApps and getProfileTiming look up.
        dao.saveProfile(ParentalUtils.dataStore, false, false, true);
        return dao;
    }

    static List<String> timedApps(AppDataAccess dao) {
        List<String> packages = new ArrayList<>();
        List<AppRule> rules = dao.getTimingAppsForUser(ParentalUtils.dataStore.getUserId(), null);
        // No rules gives null, which becomes an empty list. Sorting makes the comparison
        // independent of storage order.
        if (rules != null) for (AppRule rule : rules) packages.add(rule.getLabel());
        packages.sort(null);
        return packages;
    }

    @Test
    public void twoPickedCellsAreTimedWithTheAppsRule() {
        AppDataAccess dao = profileWithApps(context);
        // Set to 3 beforehand, so the test can see a successful save reset it to 0.
        ParentalUtils.failureCount = 3;
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        View page = page(list);
        // The first two cells hold Alpha and Beta, in insertion order.
        page.findViewById(R.id.app11_linearLayout).performClick();
        page.findViewById(R.id.app12_linearLayout).performClick();
        list.findViewById(R.id.userDays_btn).performClick();

        assertEquals(List.of("com.alpha", "com.beta"), timedApps(dao));
        // The 30-minute limit from dataStore is stored on the profile timing with id "10003".
        assertEquals(30, dao.getProfileTiming(ParentalUtils.dataStore.getUserId(), "10003").getLimitMinutes());
        assertEquals(0, ParentalUtils.failureCount);
        assertTrue(list.isFinishing());
    }

    /** The page of cells in front (select-all builds the pages again). */
    private static View page(AppListActivity list) {
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        // If several pages have views, the last one in the fragment manager's list wins.
        for (Fragment f : list.getSupportFragmentManager().getFragments())
            if (f instanceof AppListFragment && f.getView() != null) page = f.getView();
        return page;
    }

    @Test
    public void anAppPickedBeforeSelectAllAndThenUnpickedIsNotTimed() {
        AppDataAccess dao = profileWithApps(context);
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        page(list).findViewById(R.id.app11_linearLayout).performClick();
        // Select-all rebuilds the pages, so the front page is looked up again after the posted
        // work runs. Unpicking Alpha after that must not leave its earlier pick in place.
        list.findViewById(R.id.selectAll_checkBox).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        page(list).findViewById(R.id.app11_linearLayout).performClick();
        list.findViewById(R.id.userDays_btn).performClick();

        assertEquals(List.of("com.beta", "com.gamma"), timedApps(dao));
    }

    @Test
    public void backOnTheSearchBarClosesItAndShowsTheWholeListAgain() {
        profileWithApps(context);
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        list.findViewById(R.id.search_imageView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Typing filters the list. Back then closes the search bar instead of the activity, and
        // the third cell shows again.
        list.searchEditText.setText("Alpha");
        list.onBackPressed();

        assertFalse(list.isFinishing());
        assertEquals(View.VISIBLE, page(list).findViewById(R.id.app13_linearLayout).getVisibility());
    }
}
