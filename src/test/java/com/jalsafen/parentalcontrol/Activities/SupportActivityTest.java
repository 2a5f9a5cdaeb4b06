/*
 * Checks SupportActivity's offline panel and retry path, with ConnectivityChecker.isConnected
 * replaced by a shadow whose answer the test flips. The checker's package is listed under
 * instrumentedPackages so Robolectric can apply the shadow to it. While the network is down, the
 * connection panel shows and the web view is gone. After the flag is raised, the retry button
 * shows the loading panel, and three simulated seconds later both panels are hidden and the page
 * has been loaded.
 */
package com.jalsafen.parentalcontrol.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;

import app.net.connectivity.ConnectivityChecker;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SupportActivityTest.Network.class, instrumentedPackages = "app.net.connectivity")
public class SupportActivityTest {

    /** The network as the test sets it (the runs resolve every host to the stand-in server). */
    @Implements(ConnectivityChecker.class)
    public static class Network {
        /**
         * Static and never reset, so every test must set it before building the activity.
         */
        static boolean up;

        @Implementation
        protected static boolean isConnected() {
            return up;
        }
    }

    @Test
    public void offlineShowsThePanelAndRetryLoadsThePageOnceOnline() {
        Network.up = false;
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        assertEquals(View.VISIBLE, support.connectionLayout.getVisibility());
        assertEquals(View.GONE, support.webView.getVisibility());
        Network.up = true;
        // The flag is raised before the click, so the retry's connectivity check passes.
        support.tryConnectionButton.performClick();
        assertEquals(View.VISIBLE, support.loadingPanel.getVisibility());
        // Three simulated seconds give the posted load time to complete and hide both panels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, support.connectionLayout.getVisibility());
        assertEquals(View.GONE, support.loadingPanel.getVisibility());
        assertEquals("https://vendor.example/fa-ir/product-support", shadowOf(support.webView).getLastLoadedUrl());
    }
}
