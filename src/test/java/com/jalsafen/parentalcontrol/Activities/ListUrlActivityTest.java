/*
 * Checks the visited-sites list, which reads the url_logs table for the active profile that has
 * URL logging on. Rows are written straight into SQLite with log keys that sort by their final two
 * digits. The tests cover 10-row pages newest first, a reset to the first page when the screen
 * returns, deleting a row through the confirm dialog, and an http link that keeps its scheme.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.constants.AppConstants;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.DeviceConfig;

@RunWith(RobolectricTestRunner.class)
public class ListUrlActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDataAccess dao = new AppDataAccess(null, app);

    /**
     * The log key is a fixed prefix plus the two-digit second. For seconds 10 to 99 all keys have
     * the same length, so a later second sorts later; second 21 gives the key ending in 21, which
     * beats 20.
     */
    private void visit(String profileId, String domain, int second) {
        ContentValues v = new ContentValues();
        v.put("log_key", "202403051015" + second);
        v.put("url", domain + "/page");
        v.put("domain", domain);
        v.put("profile_id", profileId);
        new ParentalDatabaseHelper(app).getWritableDatabase().insert("url_logs", null, v);
    }

    /** The active profile, with url logging on, and its visits to site0.com ... site11.com, the last one newest; another profile's visit is newest of all. */
    private String visits(int count) {
        DeviceConfig profile = new DeviceConfig();
        profile.setName("Sara");
        profile.setActive(true);
        profile.setUrlLog(1);
        dao.saveProfile(profile, false, false, true);
        // Site i gets second 10 + i. With 12 visits that covers 10 to 21, so site11.com is this
        // profile's newest.
        for (int i = 0; i < count; i++) visit(profile.getProfileId(), "site" + i + ".com", 10 + i);
        // Profile "99" gets second 59, the newest row in the table, so it would show first if the
        // list did not filter by profile.
        visit("99", "other.com", 59);
        return profile.getProfileId();
    }

    /**
     * A RecyclerView makes no child views until it is measured and laid out. The 1000 x 400 box
     * gives it room for rows, so getChildAt(0) is not null.
     */
    private static RecyclerView list(ListUrlActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 400);
        return list;
    }

    @Test
    public void visitedSitesComeTenAtATimeNewestFirst() {
        visits(12);
        ActivityController<ListUrlActivity> controller = Robolectric.buildActivity(ListUrlActivity.class).setup();
        RecyclerView list = list(controller.get());
        assertEquals(10, list.getAdapter().getItemCount());
        // The first row is site11.com; other.com, though newer, belongs to profile "99" and is
        // left out.
        assertEquals("site11.com", ((TextView) list.getChildAt(0).findViewById(R.id.domainSite_textview)).getText().toString());
        // Scrolling far past the end reaches the last row. The 3 s of looper time lets the next
        // page load, adding the remaining 2 of the 12 rows.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(12, list.getAdapter().getItemCount());
        // back on the screen, the list starts at the first page and pages on from there again
        controller.pause().stop().restart().start().resume();
        list = list(controller.get());
        // A fresh list after the restart shows 10 rows again, not the 12 loaded before.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void aConfirmedDeleteRemovesTheVisit() {
        String profile = visits(2);
        ListUrlActivity screen = Robolectric.buildActivity(ListUrlActivity.class).setup().get();
        // The first row is site1.com, the newer of the two; second_Btn on the static
        // DialogHelper.alertDialog is the confirming button.
        list(screen).getChildAt(0).findViewById(R.id.delete_imageview).performClick();
        DialogHelper.alertDialog.findViewById(R.id.second_Btn).performClick();
        assertEquals(1, screen.adapter.getItemCount());
        // The database is queried again for up to 10 rows from offset 0, to show that the row was
        // deleted from storage and not just from the adapter.
        assertEquals("site0.com", dao.getUrlLogs(10, 0, profile).get(0).getName());
        assertEquals(1, dao.getUrlLogs(10, 0, profile).size());
    }

    @Test
    public void aPlainHttpVisitOpensInTheBrowserWithItsOwnScheme() {
        // visits(0) saves the active profile with no visits of its own, so the plain http row
        // added below is the only one listed.
        String profile = visits(0);
        ContentValues v = new ContentValues();
        v.put("log_key", "20240305101500");
        v.put("url", "http://plain.com/page");
        v.put("domain", "plain.com");
        v.put("profile_id", profile);
        new ParentalDatabaseHelper(app).getWritableDatabase().insert("url_logs", null, v);
        ListUrlActivity screen = Robolectric.buildActivity(ListUrlActivity.class).setup().get();
        list(screen).getChildAt(0).findViewById(R.id.subHeader_textview).performClick();
        // The full url, with its http scheme, is passed to the started screen under
        // AppConstants.googleSearchUrl.
        assertEquals("http://plain.com/page", shadowOf(app).getNextStartedActivity().getStringExtra(AppConstants.googleSearchUrl));
    }
}
