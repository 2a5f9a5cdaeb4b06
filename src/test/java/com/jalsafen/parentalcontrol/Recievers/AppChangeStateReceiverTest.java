/*
 * Calls AppChangeStateReceiver.onReceive directly with a package-removed broadcast for one app and
 * checks what the DAO keeps. With EXTRA_REPLACING true, as during an update, the app's policy item
 * id and usage state survive. With it false, the same lookups return null.
 */
package com.jalsafen.parentalcontrol.Recievers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.database.AppDataAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppChangeStateReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDataAccess dao = new AppDataAccess(null, context);

    private void remove(boolean replacing) {
        // The package name travels in the data URI under the package: scheme, as in the platform's
        // own broadcast.
        new AppChangeStateReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.game"))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
    }

    @Test
    public void anUpdateKeepsTheAppsLimitsAndAnUninstallDropsThem() {
        // Seeds an app row and a timing that the test expects to read back as policy item 7 and
        // usage state 1.
        dao.insertApp(context, "com.game", "Game", "", null, "1", 0, "0", 0);
        dao.saveTiming("com.game", "p1", "60", "0", "", "0", "7");
        remove(true);
        assertEquals("7", dao.getPolicyItemIdByPackage("com.game"));
        assertEquals("1", dao.getAppUsageStateByPackage("com.game"));
        remove(false);
        assertNull(dao.getPolicyItemIdByPackage("com.game"));
        assertNull(dao.getAppUsageStateByPackage("com.game"));
    }
}
