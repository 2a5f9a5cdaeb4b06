/*
 * Puts one launcher app into Robolectric's package manager, runs AppLister.loadApps and reads the
 * stored app back through AppDataAccess. This checks that the app's name and lock mode follow the
 * default-block preference.
 */
package app.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.model.TimingProfile;

@RunWith(RobolectricTestRunner.class)
public class AppListerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Installs a package with one MAIN/LAUNCHER activity. */
    public static void installLauncherApp(Context context, String pkg, String label) throws Exception {
        // The package is registered first, then a Main activity with a MAIN/LAUNCHER filter; the
        // label is set on both the application and the activity.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void launcherAppsAreImportedBlockedWhenNewAppsAreBlockedByDefault() throws Exception {
        installLauncherApp(context, "com.game", "Game");
        // With the default-block preference set to "1", the imported app is expected to have lock
        // mode "1".
        PrefsHelper.putString(context, "PARENTALCONTROL", "APP_DEFUALT_BLOCK", "1");
        // loadApps is expected to return true when it imports the app.
        assertTrue(new AppLister(context).loadApps(context, null, false));
        TimingProfile game = null;
        // AppDataAccess is built with a null helper here; if com.game is missing, game stays null
        // and the test fails with an exception at getName.
        for (TimingProfile app : new AppDataAccess(null, context).getApps())
            if (app.getId().equals("com.game")) game = app;
        assertEquals("Game", game.getName());
        assertEquals("1", game.getLockMode());
    }
}
