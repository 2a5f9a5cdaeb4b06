package com.jalsafen.parentalcontrol.Services;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import app.applist.LockController;

/**
 * The app's accessibility service: when a window comes to the front it runs the Settings and
 * package installer checks of LockController.checkSettingsLock for that window's package, which
 * the enforcement loop leaves to it while the service is enabled.
 */
public class SettingsGuardService extends AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window changes are checked, and events with no package name are skipped because the
        // check needs the package as a string.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            LockController.checkSettingsLock(this, event.getPackageName().toString(), true);
        }
    }

    /**
     * Nothing to stop here, since each event is handled in full inside onAccessibilityEvent.
     */
    @Override
    public void onInterrupt() {
    }
}
