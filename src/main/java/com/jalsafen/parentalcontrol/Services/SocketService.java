/*
 * Keeps a service alive that listens for system broadcasts at runtime and runs the
 * parental-control checks on a timer. onCreate shows a foreground notification on Android 8 and
 * later, registers five receivers through register, builds the data access object and queues the
 * first tick. Each tick runs enforce. enforce reloads ParentalUtils.settings from the active
 * profile whenever ParentalUtils.failureCount is 0, and passes the last known foreground package
 * to the LockController checks. onDestroy stops the tick before it unregisters the receivers.
 */
package com.jalsafen.parentalcontrol.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import app.applist.LockController;
import app.constants.ParentalUtils;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.logging.ExceptionLogger;
import app.model.AppRule;
import app.model.DeviceConfig;
import app.model.ScheduleGroup;

import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Recievers.AppChangeStateReceiver;
import com.jalsafen.parentalcontrol.Recievers.BluetoothReceiver;
import com.jalsafen.parentalcontrol.Recievers.HardwareButtonReceiver;
import com.jalsafen.parentalcontrol.Recievers.NetworkChangeReceiver;
import com.jalsafen.parentalcontrol.Recievers.UserPresentReciever;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The long-lived background service (foreground from Android 8): it registers the receivers whose
 * broadcasts no longer reach manifest receivers and runs the enforcement loop, one tick a second
 * while the screen is on, since LockController counts one second per call.
 */
public class SocketService extends Service {
    /**
     * Set in onCreate and nulled in onDestroy, so getInstance returns null whenever no service
     * object is alive.
     */
    private static SocketService instance;
    /**
     * Holds every receiver added through register, so onDestroy can unregister exactly the objects
     * that were registered.
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    /**
     * Bound to the main looper, so enforce runs on the main thread, the same thread that receives
     * the broadcasts registered here without a handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppDataAccess dataAccess;
    /**
     * Holds the last non-null package reported as foreground, kept between ticks so the checks
     * still have a package when getForegroundPackage returns null.
     */
    private String currentPackage;

    /**
     * Reposts itself 1000 ms after enforce returns, so the period is one second plus the time
     * enforce takes; enforce catches its own exceptions, so a failing tick cannot break the chain.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            enforce();
            handler.postDelayed(this, 1000);
        }
    };

    public static SocketService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // From Android 8 a notification needs a channel, and startForeground keeps the service
        // from being stopped as a background service; older versions run it without a
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("parental", getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            // startForeground needs a non-zero id; this notification uses 1 and the channel
            // created just above.
            startForeground(1, new Notification.Builder(this, "parental").setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(android.R.drawable.ic_lock_lock).build());
        }
        register(new UserPresentReciever(), filter(Intent.ACTION_USER_PRESENT, Intent.ACTION_SCREEN_OFF));
        register(new HardwareButtonReceiver(), filter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        register(new NetworkChangeReceiver(), filter(ConnectivityManager.CONNECTIVITY_ACTION));
        register(new BluetoothReceiver(), filter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Package broadcasts carry a package: URI, so without the data scheme below this filter
        // would match none of them.
        IntentFilter packages = filter(Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_INSTALL, Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        register(new AppChangeStateReceiver(), packages);
        // The first tick is queued with post rather than run inline, so it only runs after
        // onCreate returns and dataAccess is already set.
        dataAccess = new AppDataAccess(new ParentalDatabaseHelper(this), this);
        handler.post(tick);
    }

    /**
     * Builds one filter that matches any of the given actions; with no actions it would match
     * nothing.
     */
    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    /**
     * The receiver is recorded before it is registered, so onDestroy unregisters it even if it is
     * the last one added.
     */
    private void register(BroadcastReceiver r, IntentFilter filter) {
        receivers.add(r);
        registerReceiver(r, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // registers everything again and restarts the tick, and a null intent is harmless because
        // it is never read.
        return START_STICKY;
    }

    /**
     * One tick: (re)loads the rules when a save has set failureCount back to 0, then runs the
     * checks on the last package that came to the front.
     */
    void enforce() {
        // Every exception is logged and swallowed here, so the runnable still reposts itself
        // afterwards.
        try {
            // While the screen is off, nothing is loaded, counted or checked, and currentPackage
            // keeps its value for the next interactive tick.
            if (!((PowerManager) getSystemService(POWER_SERVICE)).isInteractive()) {
                return;
            }
            // loadSettings ends by setting failureCount to 3, so the rules are read once for each
            // reset to 0 and not on every tick.
            if (ParentalUtils.failureCount == 0) {
                loadSettings();
            }
            LockController.refreshLockSettings(this);
            // A null result does not clear currentPackage; the checks below keep using the
            // previous package.
            String foreground = LockController.getForegroundPackage(this);
            if (foreground != null) {
                currentPackage = foreground;
            }
            // The device check runs even before any package is known, so it may receive null; the
            // app and camera checks run only with a package.
            LockController.checkDeviceLock(this, currentPackage, dataAccess);
            if (currentPackage != null) {
                LockController.checkAppBlock(currentPackage, this);
                LockController.checkCameraLock(this, currentPackage);
            }
            // The wifi, bluetooth and settings checks are also called with a package that may be
            // null.
            LockController.checkWifiLock(this, currentPackage);
            LockController.checkBluetoothLock(this, currentPackage);
            LockController.checkSettingsLock(this, currentPackage);
        } catch (Exception e) {
            ExceptionLogger.logException("enforce", e);
        }
    }

    /** Puts the active profile's dates and rules into ParentalUtils.settings and opens the gate. */
    void loadSettings() {
        // The slot caches are emptied first, so nothing cached for the previous rules survives the
        // reload.
        ParentalUtils.lockedKeys.clear();
        ParentalUtils.slotsByKey = null;
        ParentalUtils.cachedSlots.clear();
        // With no active profile, settings stays null and null is still published below, which
        // drops any earlier rules.
        DeviceConfig profile = dataAccess.getActiveProfile();
        ScheduleGroup settings = null;
        if (profile != null) {
            String id = profile.getProfileId();
            settings = new ScheduleGroup();
            settings.setStartDate(profile.getStartDate());
            settings.setEndDate(profile.getEndDate());
            settings.setProfileId(id);
            // Each profile-level rule is the profile's timing row under its key: "10000" becomes
            // the device rule, "10001" camera, "10002" wifi and "10005" bluetooth.
            settings.saveDeviceRule(dataAccess.getProfileTiming(id, "10000"));
            settings.saveCameraRule(dataAccess.getProfileTiming(id, "10001"));
            settings.saveWifiRule(dataAccess.getProfileTiming(id, "10002"));
            settings.saveBluetoothRule(dataAccess.getProfileTiming(id, "10005"));
            HashMap<String, AppRule> appRules = new HashMap<>();
            // Called with a null package argument; a null list leaves the app map empty, not null.
            List<AppRule> apps = dataAccess.getTimingAppsForUser(id, null);
            if (apps != null) {
                // For example, a rule with a 45-minute limit and 9 used seconds gets the note
                // "2700-9".
                for (AppRule rule : apps) {
                    // checkAppBlock reads "limit seconds-used seconds"
                    rule.setNote(rule.getLimitMinutes() * 60 + "-" + rule.getUsedSeconds());
                    // Keyed by label, so a later rule with the same label replaces the earlier
                    // one.
                    appRules.put(rule.getLabel(), rule);
                }
            }
            settings.setAppRules(appRules);
        }
        ParentalUtils.settings = settings;
        // The value 3 stops enforce from calling this method again until some code sets
        // failureCount back to 0, as CreateNewPolicyActivity does after a save.
        ParentalUtils.failureCount = 3;
    }

    @Override
    public void onDestroy() {
        // The pending tick is removed first, so enforce cannot run after the receivers are gone.
        handler.removeCallbacks(tick);
        for (BroadcastReceiver r : receivers) {
            unregisterReceiver(r);
        }
        receivers.clear();
        // Cleared before super.onDestroy, so getInstance stops handing out this service.
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; onBind returns null.
        return null;
    }
}
