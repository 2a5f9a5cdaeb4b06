/*
 * Saves one policy straight through AppDataAccess.savePolicy, with com.game and a Saturday 08:00
 * to 10:00 slot, then opens PolicyListActivity. The test checks the listed row's title and that
 * rebinding the row does not add a second item decoration to its icon list. It then checks that
 * confirming the delete removes the policy, its timings and its calendar entries, and that the
 * empty text is shown.
 */
package com.jalsafen.parentalcontrol.smsandcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.model.DeviceConfig;
import app.model.TimingProfile;

@RunWith(RobolectricTestRunner.class)
public class PolicyListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedPolicyIsListedAndAConfirmedDeleteDropsItsAppsAndSlots() {
        PrefsHelper.putInt(app, "PARENTALCONTROL", "LANGUAGE", 1);
        AppDataAccess dao = new AppDataAccess(null, app);
        ParentalUtils.dataStore = new DeviceConfig();
        ParentalUtils.dataStore.setName("Sara");
        ParentalUtils.dataStore.setActive(true);
        dao.saveProfile(ParentalUtils.dataStore, false, false, true);
        // The TimingProfile id is the package name, and the entry id is the day code SA.
        TimingProfile game = new TimingProfile();
        game.setId("com.game");
        TimingProfile.TimingEntry saturday = new TimingProfile.TimingEntry();
        saturday.setId("SA");
        saturday.setStartRange(new TimingProfile.TimeWindow());
        saturday.getStartRange().setDate("08:00");
        saturday.setEndRange(new TimingProfile.TimeWindow());
        saturday.getEndRange().setEndTime("10:00");
        // savePolicy returns the policy's key, which is used below to check that its timings and
        // calendar entries are gone.
        String policy = dao.savePolicy(List.of(game), List.of(saturday));

        PolicyListActivity screen = Robolectric.buildActivity(PolicyListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.policies_recyclerView);
        // Measuring and laying out makes the list create its row so its views can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        // The single saved policy must be titled "Policy 1", after trimming surrounding spaces.
        assertEquals("Policy 1", ((TextView) list.getChildAt(0).findViewById(R.id.text_view_plan_tittle)).getText().toString().trim());
        // bound again, as after scrolling: its icons keep one spacing
        list.getAdapter().notifyDataSetChanged();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, ((RecyclerView) list.getChildAt(0).findViewById(R.id.holder_image_views_recycler_view)).getItemDecorationCount());

        list.getChildAt(0).findViewById(R.id.image_view_delete_plan).performClick();
        // The delete icon opens DialogHelper's alert, and its second_Btn confirms the delete.
        DialogHelper.alertDialog.findViewById(R.id.second_Btn).performClick();
        assertTrue(dao.getPolicies().isEmpty());
        assertEquals(0, dao.countProfileTimings(policy));
        assertTrue(dao.getCalendarEntries("SA", policy).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.policies_empty_textView).getVisibility());
    }
}
