/*
 * Checks that UsageStatsActivity lists a launcher app used today together with its foreground
 * time. The test installs one launcher app and records one usage entry for it in the shadow
 * UsageStatsManager. It then builds the screen, lays out the list so row views exist, and reads
 * the app name and the formatted time from the first row.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsafen.parentalcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import app.applist.AppListerTest;
import app.constants.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class UsageStatsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherAppsUsedTodayAreListedWithTheirForegroundTime() throws Exception {
        // The language is fixed before the screen is built so its texts resolve the same way in
        // every run.
        PrefsHelper.putInt(context, "PARENTALCONTROL", "LANGUAGE", 1);
        AppListerTest.installLauncherApp(context, "com.game", "Game");
        long now = System.currentTimeMillis();
        // All timestamps are now, so the entry falls inside today. The 125000 ms of foreground
        // time is what the row must show.
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.game").setFirstTimeStamp(now)
                        .setLastTimeStamp(now).setLastTimeUsed(now).setTotalTimeInForeground(125000).build());

        UsageStatsActivity screen = Robolectric.buildActivity(UsageStatsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.pkg_list);
        // A ListView creates its child rows only after measure and layout; without these,
        // getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getCount());
        assertEquals("Game", ((TextView) list.getChildAt(0).findViewById(R.id.appName_textView)).getText().toString());
        // 125000 ms is 125 s, which is 2 min 5 s, shown as 00:02:05.
        assertEquals("00:02:05", ((TextView) list.getChildAt(0).findViewById(R.id.usage_time)).getText().toString());
    }
}
