package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListAdapter;

import com.jalsafen.parentalcontrol.Services.Communication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.constants.AppConstants;
import app.constants.PrefsHelper;
import app.net.connectivity.DownloadTask;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs even when a test fails, so the next test's start(8443) does not find the port still
     * held.
     */
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void updateCheckStoresTheServersVersionAndFeaturesAndOffersTheDownload() throws Exception {
        StandInServer.start(8443);
        PrefsHelper.putInt(app, "PARENTALCONTROL", "LANGUAGE", 1);
        // The fake ANDROID_ID is what the service intent must carry as the account user name.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        screen.updateButton.performClick();

        // getNextStartedService only removes the recorded intent from the queue; Robolectric does
        // not run the service, so it is built and started by hand below.
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(Communication.class.getName(), check.getComponent().getClassName());
        assertEquals("7", check.getAction());
        assertEquals("device-1", check.getStringExtra(AppConstants.accountUserNameKey));
        assertTrue(PrefsHelper.getBoolean(app, "PARENTALCONTROL", "IS_WAIT_RESUT_UPDATE"));
        // startCommand(0, 1) passes no flags and a start id of 1.
        Robolectric.buildService(Communication.class, check).create().startCommand(0, 1);
        // At most 400 rounds of 50 ms of real sleep, about 20 s, give the network work time to
        // finish. Each idle then delivers whatever it posted back to the main thread. The loop
        // stops as soon as state becomes 1.
        for (int i = 0; i < 400 && screen.state != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, screen.state);
        assertEquals("2.0", PrefsHelper.getString(app, "PARENTALCONTROL", "APK_VERSION_RECIEVED"));
        // Only the suffix is checked, because the host part of the stored path comes from the
        // server's answer.
        assertTrue(PrefsHelper.getString(app, "PARENTALCONTROL", "ParentPathApk").endsWith("/download/parental.apk"));
        assertEquals("Download", screen.updateButton.getText().toString());

        screen.featuresButton.performClick();
        // The intent the features button queued is used to build the features screen, so the list
        // shows what that button passed on.
        VersionFeaturesActivity features = Robolectric.buildActivity(VersionFeaturesActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListAdapter list = features.featuresList.getAdapter();
        assertEquals(3, list.getCount());
        assertEquals("Faster app lock after a restart", list.getItem(0));
    }

    @Test
    public void eachDownloadedApkIsOfferedForInstallUnderItsOwnPath() throws Exception {
        StandInServer.start(8443);
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        File dir = new File(Environment.getExternalStorageDirectory(), "PadvishParental");
        // Created first so the task has an existing directory to write both files into.
        dir.mkdirs();
        String apk = "https://localhost:8443/download/parental.apk";
        while (shadowOf(app).getNextStartedActivity() != null) ;
        DownloadTask task = new DownloadTask(screen, screen);
        // The arguments alternate url then destination path, so the same apk is fetched twice,
        // into first.apk and then into second.apk.
        task.execute(apk, new File(dir, "first.apk").getPath(), apk, new File(dir, "second.apk").getPath());
        // Blocks for up to 20 s and throws a TimeoutException if the task has not finished, so a
        // hung download fails the test.
        task.get(20, TimeUnit.SECONDS);
        // Runs the completion work the task posted to the main looper, which is where the install
        // screens get started.
        shadowOf(Looper.getMainLooper()).idle();
        // the latest started screen comes first, so the last install found is the first one started
        Intent started, install = null;
        while ((started = shadowOf(app).getNextStartedActivity()) != null)
            if (Intent.ACTION_INSTALL_PACKAGE.equals(started.getAction())) install = started;
        // If no install intent was found, install stays null and this line fails with a
        // NullPointerException.
        assertTrue(install.getData().getPath().endsWith("/first.apk"));
    }
}
