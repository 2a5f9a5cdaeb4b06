/*
 * Decides whether the device, the foreground app, the camera, internet access or Bluetooth must be
 * blocked under the parental settings held in ParentalUtils, and carries out each block.
 * refreshLockSettings loads the shared static caches (lockedKeys, slotsByKey) and turns them into
 * per-resource flags. Each check method runs only while ParentalUtils.failureCount equals 3 and
 * settings exist. It then tests the settings' date range and compares a used count with a limit,
 * finds the matching time slot through findTimeSlot, caches it in cachedSlots and passes it to
 * applyTimeLock, which counts use inside the slot and blocks outside it. Blocking starts
 * LockActivity, asks the Communication service for action "10" or "13", disables the camera
 * through device admin, starts the VPN firewall, or turns the radios off. resetTimeLocks rolls the
 * stored counters over by period and sets failureCount to 0, which stops every check until it is 3
 * again.
 */
package app.applist;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.callback.CountdownListener;
import app.model.AppRule;
import app.model.DeviceConfig;
import app.model.TimingProfile;
import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.time.TimeUtil;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.Activities.LockActivity;
import com.jalsafen.parentalcontrol.Activities.LoginActivity;
import com.jalsafen.parentalcontrol.Libraries.AppLockTimer;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Recievers.AdminReceiver;
import com.jalsafen.parentalcontrol.Services.Communication;
import com.jalsafen.parentalcontrol.Services.VpnManagerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The class is used mostly through its static methods and static fields, so all callers share one
 * set of adapters, stores and flags. The instance role is only as the CountdownListener that
 * checkAutoLock hands to AppLockTimer.
 */
public class LockController implements CountdownListener {
    /**
     * Gate read by shouldBlockSettings: while false, the settings app is never reported as
     * blocked.
     */
    public static boolean lockEnabled;
    /**
     * Gate read by shouldBlockPackageInstaller: while false, the installer is never reported as
     * blocked.
     */
    public static boolean installerBlockEnabled;
    /**
     * When true, shouldBlockPackageInstaller returns false at once, whatever the preferences say.
     */
    public static boolean settingsLocked;
    public static boolean bootLocked;
    /**
     * Fetched lazily with getDefaultAdapter wherever it is null. It stays null on a device without
     * Bluetooth, and every use checks for that.
     */
    private static BluetoothAdapter bluetoothAdapter;
    /**
     * Filled lazily together with adminComponent whenever it is null. Every camera path repeats
     * that setup before calling isAdminActive, so the order of first use does not matter.
     */
    public static DevicePolicyManager devicePolicyManager;
    /**
     * Names the AdminReceiver component that device-policy calls act for. Camera changes only take
     * effect while this admin is active.
     */
    public static ComponentName adminComponent;
    private static ParentalDatabaseHelper dbHelper;
    /**
     * Null until initStores runs, which refreshLockSettings does. checkAppBlock and applyTimeLock
     * call it without a null check, so a check that runs before any refresh ends in the caller's
     * catch block.
     */
    private static AppDataAccess dataStore;

    static {
        // Both gates start open at class load, so the settings and installer checks apply until
        // some caller clears them.
        lockEnabled = true;
        installerBlockEnabled = true;
    }

    /**
     * Builds the database helper and data access once per process, keyed on dataStore being null.
     * A failure is printed and leaves both fields as they were, so the next call tries again.
     */
    private static void initStores(Context context) {
        if (context == null) {
            return;
        }
        try {
            if (dataStore == null) {
                dbHelper = new ParentalDatabaseHelper(context);
                dataStore = new AppDataAccess(dbHelper, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when packageName equals the settings package, lockEnabled is set,
     * ParentalUtils.featureEnabled is off and the wizard-complete preference is true. A null
     * context or package, any other package, or an exception gives false.
     */
    public static boolean shouldBlockSettings(Context context, String packageName) {
        boolean shouldBlock = false;
        try {
            if (context != null) {
                if (packageName != null) {
                    if (packageName.equals(ParentalUtils.getSettingsPackage(context))) {
                        if (LockController.lockEnabled && !ParentalUtils.featureEnabled) {
                            Log.d("<<<--->>>", "101");
                            // Until the setup wizard has finished, the settings app stays
                            // reachable even with the lock on.
                            boolean wizardCompleted = PrefsHelper.getBoolean(context, "PARENTALCONTROL", "WIZARD_COMPLETE");
                            shouldBlock = wizardCompleted;
                        } else {
                            shouldBlock = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shouldBlock;
    }

    /**
     * The package test is a substring match, so any package name containing
     * ".android.packageinstaller" counts. Blocking also needs the uninstall-allowed preference
     * off, the wizard finished and featureEnabled off. Any exception gives false.
     */
    public static boolean shouldBlockPackageInstaller(Context context, String packageName) {
        boolean blockInstaller = false;
        try {
            if (context != null && packageName != null && installerBlockEnabled && !LockController.settingsLocked && packageName.contains(".android.packageinstaller")) {
                Log.d("<<<packageinstaller>>>", "100");
                boolean wizardCompleted = PrefsHelper.getBoolean(context, "PARENTALCONTROL", "WIZARD_COMPLETE");
                // The allow-uninstall preference wins: while it is true, the installer is never
                // blocked, even after the wizard is done.
                if (!(PrefsHelper.getBoolean(context, "PARENTALCONTROL", "ALLOW_UNINSTALL_APPS"))) {
                    if (wizardCompleted && !ParentalUtils.featureEnabled) {
                        Log.d("<<<--->>>", "100");
                        blockInstaller = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blockInstaller;
    }

    /**
     * Starts the device lock screen when the whole device is out of allowed time. The result is
     * true only when packageName equals this app's own package (with failureCount 3 and settings
     * present). Every other path returns false, including the paths that start LockActivity.
     * dataAccess is only checked for null to trigger initStores.
     */
    public static boolean checkDeviceLock(Context context, String packageName, AppDataAccess dataAccess) {
        String[] dayTime;
        try {
            // All device checks stay off until failureCount is exactly 3; resetTimeLocks sets it
            // back to 0.
            if (ParentalUtils.failureCount == 3) {
                if (ParentalUtils.settings != null) {
                    if (packageName == null || !packageName.equals(context.getPackageName())) {
                        if (!ParentalUtils.featureEnabled) {
                            if (context != null) {
                                if (dataAccess == null) {
                                    LockController.initStores(context);
                                }
                                // Without usage-stats access the device lock is never applied, and
                                // the method still returns false.
                                if (ParentalUtils.hasUsageStatsPermission(context)) {
                                    if (!ParentalUtils.featureEnabled || !packageName.equals(ParentalUtils.getSettingsPackage(context))) {
                                        // deviceLockOn comes from refreshLockSettings and is true
                                        // only when key "10000" is among the locked keys.
                                        if (ParentalUtils.deviceLockOn) {
                                            // dayTime holds the current day code in [0] and the
                                            // time as "HHmm" in [1]; these are the formats
                                            // findTimeSlot and applyTimeLock compare against.
                                            dayTime = TimeUtil.getDayTime(true, 0L, context);
                                            if (dayTime == null) {
                                                return false;
                                            }
                                            // Times are compared in whole seconds. The strings
                                            // from dateToTimestamp are parsed as longs and divided
                                            // by 1000 to match. A non-numeric string throws
                                            // NumberFormatException, which the outer catch logs
                                            // before the method returns false.
                                            long currentTime = System.currentTimeMillis() / 1000L;
                                            String startDate = TimeUtil.dateToTimestamp(ParentalUtils.settings.getStartDate());
                                            String endDate = TimeUtil.dateToTimestamp(ParentalUtils.settings.getEndDate());
                                            long startTime = Long.parseLong(startDate) / 1000L;
                                            long endTime = Long.parseLong(endDate) / 1000L + 86399L; // the end day counts whole
                                            if (startTime <= currentTime && currentTime <= endTime) {
                                                // A null device rule inside the date range means the
                                                // device has no allowance at all, so it is locked at
                                                // once without looking at time slots.
                                                AppRule appRule = ParentalUtils.settings.getDeviceRule();
                                                if (appRule == null) {
                                                    LoginActivity loginActivityIn = LoginActivity.getInstance();
                                                    // The lock screen is started only when neither
                                                    // LockActivity nor LoginActivity is showing, so
                                                    // repeated checks do not stack screens.
                                                    if (LockActivity.getInstance() == null && loginActivityIn == null) {
                                                        Intent lockIntent = new Intent(context, LockActivity.class);
                                                        // NEW_TASK is required to start an activity
                                                        // from a non-activity context.
                                                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        // The package extra carries the key string "10000"
                                                        // rather than a package name; LockActivity tells the
                                                        // cases apart by the isLockDevice flag.
                                                        lockIntent.putExtra(AppConstants.packageNameKey, String.valueOf(10000));
                                                        lockIntent.putExtra(AppConstants.isLockDeviceKey, true);
                                                        context.startActivity(lockIntent);
                                                    }
                                                    return false;
                                                }
                                                // This is the rule's limit minutes converted to
                                                // seconds, for example 90 becomes 5400. The used
                                                // count in getUsedSeconds is compared against it; while
                                                // the count is lower, the time-slot logic decides,
                                                // and otherwise the device is locked outright.
                                                int limitSeconds = appRule.getLimitMinutes() * 60;
                                                String profileId = ParentalUtils.settings.getProfileId();
                                                // The used count is read from the rule object kept
                                                // in settings; applyTimeLock raises it by one on
                                                // each call inside a slot.
                                                int usedSeconds = appRule.getUsedSeconds();
                                                appRule.getPeriod();
                                                if (usedSeconds < limitSeconds) {
                                                    if (dayTime[0] == null || dayTime[1] == null) {
                                                        return false;
                                                    }
                                                    // Time slots are cached in cachedSlots under the key
                                                    // string. Once a slot is cached it is not looked up
                                                    // again, even after the clock leaves it. A null
                                                    // result from findTimeSlot is stored too, so the
                                                    // lookup repeats on each call until a slot is found.
                                                    TimingProfile profile = ParentalUtils.cachedSlots.get(String.valueOf(10000));
                                                    if (profile == null) {
                                                        TimingProfile slot = LockController.findTimeSlot(String.valueOf(10000), dayTime);
                                                        ParentalUtils.cachedSlots.put(String.valueOf(10000), slot);
                                                        profile = slot;
                                                    }
                                                    // Mode 10000 makes applyTimeLock count device use
                                                    // inside the slot and start the device lock screen
                                                    // outside it or when no slot matched.
                                                    applyTimeLock(profile, dayTime, 10000, String.valueOf(10000), context, profileId, appRule);
                                                } else {
                                                    // Limit reached: the lock screen is started whenever
                                                    // LockActivity is absent; this branch does not look
                                                    // at LoginActivity.
                                                    LockActivity lockActivity = LockActivity.getInstance();
                                                    if (lockActivity == null) {
                                                        Intent lockIntent = new Intent(context, LockActivity.class);
                                                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        lockIntent.putExtra(AppConstants.packageNameKey, String.valueOf(10000));
                                                        lockIntent.putExtra(AppConstants.isLockDeviceKey, true);
                                                        context.startActivity(lockIntent);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Reached for any package other than this app once the gates above have
                        // been passed, whether or not anything was locked.
                        return false;
                    }
                    return true;
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            // Any failure, such as a bad date string or a null rule field, is logged under this
            // tag and the method returns false.
            ExceptionLogger.logException("checkIsLockDevice", e);
        }
        return false;
    }


    /**
     * Locks a single app by its package name. The order is: skip this app, require failureCount 3
     * and settings, apply the default block for newer APKs, require a rule map and a non-settings
     * package, require blockByRule 1 on the stored active profile, then test the date range and
     * the app's own limit, and finally hand off to applyTimeLock in mode 10003. All exceptions end
     * in the catch block with nothing locked.
     */
    public static void checkAppBlock(String packageName, Context context) {
        String[] dayTime;
        try {
            Log.d("runningPkg", "checkLockApps  :  " + packageName);
            // This app's own package is never blocked; the check returns before any gate or
            // preference is read.
            if (context.getPackageName().equals(packageName)) {
                return;
            }
            ExceptionLogger.logMessage("APPS", "88_");
            if (ParentalUtils.failureCount == 3) {
                ExceptionLogger.logMessage("APPS", "888_");
                if (ParentalUtils.settings != null) {
                    ExceptionLogger.logMessage("APPS", "8888_ ");
                    if (packageName == null || !packageName.equals(context.getPackageName())) {
                        // When the default-block preference is "1", every package whose APK file
                        // was modified after the stored date is locked, whether or not it has a
                        // rule. Example: stored 5000 and file time 7000 lock the app; file time
                        // 4000 falls through to the rule checks.
                        String appDefaultBlock = PrefsHelper.getStringOrZero(context, "PARENTALCONTROL", "APP_DEFUALT_BLOCK");
                        if (appDefaultBlock != null && appDefaultBlock.equals("1")) {
                            // The stored date is parsed as a long; a missing or non-numeric value
                            // throws, and the catch block ends the check without locking.
                            long installTime = Long.parseLong(PrefsHelper.getString(context, "PARENTALCONTROL", "APP_DEFUALT_BLOCK_DATE"));
                            // getPackageModifiedTime gives -1 for a package the PackageManager
                            // cannot find, so such a package never passes this comparison.
                            long packageModifiedTime = LockController.getPackageModifiedTime(context, packageName);
                            if (packageModifiedTime > installTime) {
                                LoginActivity loginActivity = LoginActivity.getInstance();
                                if (LockActivity.getInstance() == null && loginActivity == null) {
                                    Intent lockIntent = new Intent(context, LockActivity.class);
                                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    lockIntent.putExtra(AppConstants.packageNameKey, packageName);
                                    lockIntent.putExtra(AppConstants.isLockDeviceKey, false);
                                    context.startActivity(lockIntent);
                                }
                                return;
                            }
                        }
                        // With no rule map there is nothing to enforce, so the app stays open.
                        if (ParentalUtils.settings.getAppRules() == null) {
                            return;
                        }
                        ExceptionLogger.logMessage("APPS", "888888_");
                        String settingsPkg = ParentalUtils.getSettingsPackage(context);
                        // The settings app is left to checkSettingsLock and is never blocked by
                        // app rules.
                        if (settingsPkg.equals(packageName)) {
                            return;
                        }
                        DeviceConfig activeProfile = new DeviceConfig();
                        // The new DeviceConfig is replaced at once; only the stored active profile
                        // is used. Blocking by rule happens only when its getBlockByRule value is
                        // 1.
                        activeProfile = dataStore.getActiveProfile();
                        // getActiveProfile's result is used without a null check; a null profile
                        // throws here and the check ends in the catch block.
                        if (activeProfile.getBlockByRule() == 1) {
                            dayTime = TimeUtil.getDayTime(true, 0L, context);
                            if (dayTime == null) {
                                return;
                            }
                            ExceptionLogger.logMessage("APPS", "99");
                            long currentTime = System.currentTimeMillis() / 1000L;
                            String startDate = TimeUtil.dateToTimestamp(ParentalUtils.settings.getStartDate());
                            String endDate = TimeUtil.dateToTimestamp(ParentalUtils.settings.getEndDate());
                            long startTime = Long.parseLong(startDate) / 1000L;
                            long endTime = Long.parseLong(endDate) / 1000L + 86399L; // the end day counts whole
                            // get returns null both for an unlisted package and for a package
                            // listed with a null rule. The loop below tells the two apart:
                            // unlisted packages return unblocked, and listed ones with a null rule
                            // are locked outright.
                            AppRule appRule = ParentalUtils.settings.getAppRules().get(packageName);
                            boolean isSearch = false;
                            Iterator iterator = ParentalUtils.settings.getAppRules().entrySet().iterator();
                            while (true) {
                                if (!iterator.hasNext()) {
                                    break;
                                }
                                Map.Entry mapEntry = (Map.Entry) iterator.next();
                                if (packageName.equals(mapEntry.getKey())) {
                                    isSearch = true;
                                    break;
                                }
                            }
                            // A package that is not a key in the rule map is not managed and is
                            // never blocked here.
                            if (!isSearch) {
                                return;
                            }
                            // A listed package with a null rule has no allowance, so it is locked
                            // at once with isLockDevice false.
                            if (appRule == null) {
                                LoginActivity loginActivityIn = LoginActivity.getInstance();
                                if (LockActivity.getInstance() == null && loginActivityIn == null) {
                                    Intent lockIntent = new Intent(context, LockActivity.class);
                                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    lockIntent.putExtra(AppConstants.packageNameKey, packageName);
                                    lockIntent.putExtra(AppConstants.isLockDeviceKey, false);
                                    context.startActivity(lockIntent);
                                }
                                return;
                            }
                            // Outside the settings' date range app rules do not apply; the method
                            // returns without locking.
                            if (startTime <= currentTime && currentTime <= endTime) {
                                // The app path reads its counts from the note string rather than
                                // getLimitMinutes and getUsedSeconds. applyTimeLock's default
                                // branch rewrites the note as "limit-used" on each counted tick,
                                // so the two stay in step.
                                String note = appRule.getNote();
                                // The note must be "a-b" with two integers, limit seconds and used
                                // seconds, for example "60-5" gives 60 and 5. If the limit is greater
                                // than the used time, the app goes through the time-slot path; otherwise it is
                                // blocked at once. A malformed note throws into the catch
                                // block.
                                String[] parts = note.split("-");
                                int limitSeconds = Integer.valueOf(parts[0]);
                                int usedSeconds = Integer.valueOf(parts[1]);
                                ExceptionLogger.logMessage("APPS", "10");
                                String profileId = ParentalUtils.settings.getProfileId();
                                if (usedSeconds < limitSeconds) {
                                    if (dayTime[0] == null || dayTime[1] == null) {
                                        return;
                                    }
                                    // Slots are cached under the package name itself, so each app
                                    // has its own cache entry next to the numeric tool keys.
                                    TimingProfile timeSlot = ParentalUtils.cachedSlots.get(packageName);
                                    if (timeSlot == null) {
                                        TimingProfile slot = LockController.findTimeSlot(packageName, dayTime);
                                        ParentalUtils.cachedSlots.put(packageName, slot);
                                        timeSlot = slot;
                                    }
                                    // Mode 10003 makes applyTimeLock count use inside the slot,
                                    // send action "10" to Communication outside it, and start
                                    // LockActivity when no slot matched.
                                    applyTimeLock(timeSlot, dayTime, 10003, packageName, context, profileId, appRule);
                                    return;
                                } else {
                                    // Limit reached: the app is locked at once unless a lock or
                                    // login screen is already showing. Both branches return.
                                    LoginActivity loginActivityIn = LoginActivity.getInstance();
                                    if (LockActivity.getInstance() == null && loginActivityIn == null) {
                                        Intent lockIntent = new Intent(context, LockActivity.class);
                                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        lockIntent.putExtra(AppConstants.packageNameKey, packageName);
                                        lockIntent.putExtra(AppConstants.isLockDeviceKey, false);
                                        context.startActivity(lockIntent);
                                        return;
                                    }
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        } catch (Exception e) {
            // The message is logged under a second tag as well; getMessage may be null for some
            // exceptions.
            ExceptionLogger.logException("checkAppBlock", e);
            ExceptionLogger.logMessage("APPS_Exception", e.getMessage());
        }
    }

    /**
     * Turns Bluetooth off when it is on, bluetoothLockOn is set and either no rule exists in the
     * active date range or the used count has reached the limit. Otherwise the time slot decides.
     */
    public static void checkBluetoothLock(Context context, String packageName) {
        String[] dayTime;
        try {
            if (ParentalUtils.failureCount == 3) {
                if (ParentalUtils.settings != null) {
                    if (LockController.bluetoothAdapter == null) {
                        // The adapter is fetched again here because refreshLockSettings may not
                        // have run in this process yet.
                        LockController.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    // bluetoothLockOn is set by refreshLockSettings only when key 10005 is locked
                    // and an adapter exists.
                    if (LockController.bluetoothAdapter != null && ParentalUtils.bluetoothLockOn && LockController.bluetoothAdapter.isEnabled()) {
                        dayTime = TimeUtil.getDayTime(true, 0L, context);
                        if (dayTime == null) {
                            return;
                        }
                        long currentTime = System.currentTimeMillis() / 1000L;
                        String startDate = TimeUtil.dateToTimestamp(ParentalUtils.settings.getStartDate());
                        String endDate = TimeUtil.dateToTimestamp(ParentalUtils.settings.getEndDate());
                        long startTime = Long.parseLong(startDate) / 1000L;
                        long endTime = Long.parseLong(endDate) / 1000L + 86399L; // the end day counts whole
                        if (startTime <= currentTime && currentTime <= endTime) {
                            AppRule appRule = ParentalUtils.settings.getBluetoothRule();
                            if (appRule == null) {
                                // A null Bluetooth rule inside the date range gives no allowance,
                                // so the radio is turned off at once.
                                LockController.bluetoothAdapter.disable();
                                return;
                            }
                            int limitSeconds = appRule.getLimitMinutes() * 60;
                            String profileId = ParentalUtils.settings.getProfileId();
                            int usedSeconds = appRule.getUsedSeconds();
                            appRule.getPeriod();
                            if (usedSeconds < limitSeconds) {
                                if (dayTime[0] == null || dayTime[1] == null) {
                                    return;
                                }
                                // Bluetooth slots are cached under the key "10005", the same key
                                // applyTimeLock is given below.
                                TimingProfile profile = ParentalUtils.cachedSlots.get(String.valueOf(10005));
                                if (profile == null) {
                                    TimingProfile slot = LockController.findTimeSlot(String.valueOf(10005), dayTime);
                                    ParentalUtils.cachedSlots.put(String.valueOf(10005), slot);
                                    profile = slot;
                                }
                                // Mode 10005 counts use inside the slot and turns the adapter off
                                // outside it or when no slot matched.
                                applyTimeLock(profile, dayTime, 10005, String.valueOf(10005), context, profileId, appRule);
                                return;
                            } else {
                                LockController.bluetoothAdapter.disable();
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        } catch (Exception e) {
            ExceptionLogger.logException("checkLockBluetooth", e);
        }
    }

    /**
     * Handles the camera in two ways. When the camera lock is on and the camera app is in front,
     * it applies the same date, limit and time-slot checks as the other tools and blocks through
     * LockActivity and device-admin camera policy. For any other foreground package, or with the
     * lock off, it re-enables a camera that device admin had disabled. This app's own package
     * returns at once.
     */
    public static void checkCameraLock(Context context, String packageName) {
        String[] dayTime;
        LoginActivity loginActivityIn;
        LoginActivity loginIn;
        try {
            if (context.getPackageName().equals(packageName)) {
                return;
            }
            if (ParentalUtils.failureCount == 3) {
                if (ParentalUtils.settings != null) {
                    // cameraLockOn is set by refreshLockSettings when key 10001 is locked. A null
                    // packageName throws here and ends in the outer catch block.
                    if (ParentalUtils.cameraLockOn && packageName.equals(ParentalUtils.getCameraPackage(context))) {
                        dayTime = TimeUtil.getDayTime(true, 0L, context);
                        if (dayTime == null) {
                            return;
                        }
                        long currentTime = System.currentTimeMillis() / 1000L;
                        String startDateString = TimeUtil.dateToTimestamp(ParentalUtils.settings.getStartDate());
                        String endDateString = TimeUtil.dateToTimestamp(ParentalUtils.settings.getEndDate());
                        long startDate = Long.parseLong(startDateString) / 1000L;
                        long endDate = Long.parseLong(endDateString) / 1000L + 86399L; // the end day counts whole
                        // Outside the date range the camera is neither blocked nor re-enabled; the
                        // method returns here.
                        if (startDate > currentTime || currentTime > endDate) {
                            return;
                        }
                        AppRule appRule = ParentalUtils.settings.getCameraRule();
                        // A null camera rule means no allowance: the lock screen is started and
                        // the camera is disabled if the admin is active. If either step throws,
                        // the fallback starts LockActivity with isLockDevice false instead of the
                        // camera flag.
                        if (appRule == null) {
                            try {
                                loginIn = LoginActivity.getInstance();
                                if (LockActivity.getInstance() == null && loginIn == null) {
                                    Intent lockIntent = new Intent(context, LockActivity.class);
                                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    lockIntent.putExtra(AppConstants.packageNameKey, packageName);
                                    lockIntent.putExtra(AppConstants.isCameraLockKey, true);
                                    context.startActivity(lockIntent);
                                }
                                if (LockController.devicePolicyManager == null) {
                                    LockController.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                                    LockController.adminComponent = new ComponentName(context, AdminReceiver.class);
                                }
                                // setCameraDisabled needs an active device admin, so the call is
                                // skipped, not attempted, when the admin is off.
                                if (LockController.devicePolicyManager.isAdminActive(LockController.adminComponent)) {
                                    LockController.devicePolicyManager.setCameraDisabled(LockController.adminComponent, true);
                                }
                            } catch (Exception e) {
                                loginIn = LoginActivity.getInstance();
                                if (LockActivity.getInstance() == null && loginIn == null) {
                                    Intent lockIntent = new Intent(context, LockActivity.class);
                                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    lockIntent.putExtra(AppConstants.packageNameKey, packageName);
                                    lockIntent.putExtra(AppConstants.isLockDeviceKey, false);
                                    context.startActivity(lockIntent);
                                }
                                e.printStackTrace();
                            }
                            return;
                        }

                        // Limit in seconds from the rule's minutes, for example 15 minutes gives
                        // 900; while the used count is below it the time slot decides.
                        int limitSeconds = appRule.getLimitMinutes() * 60;
                        String profileId = ParentalUtils.settings.getProfileId();
                        int usedSeconds = appRule.getUsedSeconds();
                        appRule.getPeriod();
                        if (usedSeconds < limitSeconds) {
                            if (dayTime[0] == null || dayTime[1] == null) {
                                return;
                            }
                            TimingProfile profile = ParentalUtils.cachedSlots.get(String.valueOf(10001));
                            if (profile == null) {
                                TimingProfile slot = LockController.findTimeSlot(String.valueOf(10001), dayTime);
                                ParentalUtils.cachedSlots.put(String.valueOf(10001), slot);
                                profile = slot;
                            }
                            // Mode 10001 counts use and re-enables the camera inside the slot, and
                            // disables it and shows the lock screen outside the slot or with no
                            // slot.
                            applyTimeLock(profile, dayTime, 10001, String.valueOf(10001), context, profileId, appRule);
                            ExceptionLogger.logMessage("sendData_____", "8");
                        } else {
                            // Limit reached: the lock screen and the admin camera block are
                            // applied together, with the same fallback screen if either throws.
                            ExceptionLogger.logMessage("sendData_____", "7");
                            try {
                                loginActivityIn = LoginActivity.getInstance();
                                if (LockActivity.getInstance() == null && loginActivityIn == null) {
                                    Intent lockIntent = new Intent(context, LockActivity.class);
                                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    lockIntent.putExtra(AppConstants.packageNameKey, packageName);
                                    lockIntent.putExtra(AppConstants.isCameraLockKey, true);
                                    context.startActivity(lockIntent);
                                }

                                if (LockController.devicePolicyManager == null) {
                                    LockController.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                                    LockController.adminComponent = new ComponentName(context, AdminReceiver.class);
                                }
                                if (LockController.devicePolicyManager.isAdminActive(LockController.adminComponent)) {
                                    LockController.devicePolicyManager.setCameraDisabled(LockController.adminComponent, true);
                                }
                            } catch (Exception e) {
                                loginActivityIn = LoginActivity.getInstance();
                                if (LockActivity.getInstance() == null && loginActivityIn == null) {
                                    Intent lockIntent = new Intent(context, LockActivity.class);
                                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    lockIntent.putExtra(AppConstants.packageNameKey, packageName);
                                    lockIntent.putExtra(AppConstants.isLockDeviceKey, false);
                                    context.startActivity(lockIntent);
                                }
                                e.printStackTrace();
                            }
                        }
                        return;
                    }
                    // Reached when the camera lock is off or a different app is in front. A camera
                    // left disabled by an earlier block is switched back on, but only while the
                    // admin is active.
                    try {
                        if (LockController.devicePolicyManager == null) {
                            LockController.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                            LockController.adminComponent = new ComponentName(context, AdminReceiver.class);
                        }
                        if (LockController.devicePolicyManager.getCameraDisabled(LockController.adminComponent) && LockController.devicePolicyManager.isAdminActive(LockController.adminComponent)) {
                            LockController.devicePolicyManager.setCameraDisabled(LockController.adminComponent, false);
                        }
                    } catch (Exception e) {
                        loginIn = LoginActivity.getInstance();
                        if (LockActivity.getInstance() == null && loginIn == null) {
                            Intent lockIntent = new Intent(context, LockActivity.class);
                            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            lockIntent.putExtra(AppConstants.packageNameKey, packageName);
                            lockIntent.putExtra(AppConstants.isLockDeviceKey, false);
                            context.startActivity(lockIntent);
                        }
                        e.printStackTrace();
                    }
                    return;
                }
                return;
            }
            return;
        } catch (Exception e) {
            ExceptionLogger.logException("checkLockCamera", e);
        }
    }

    /**
     * Neither check runs here while the accessibility service is enabled (SettingsGuardService then
     * runs them with fromAccessibility true) or when the package is this app. The installer check is
     * tried first, so for an installer package only the uninstall mode is sent. Both paths hand off
     * to the Communication service with action "13" and skip when the login screen is already up.
     */
    public static void checkSettingsLock(Context context, String packageName) {
        checkSettingsLock(context, packageName, false);
    }

    /**
     * fromAccessibility is passed on to the Communication service so it knows which caller asked
     * for the login screen.
     */
    public static void checkSettingsLock(Context context, String packageName, boolean fromAccessibility) {
        if (context == null) {
            return;
        }
        try {
            // By operator precedence this reads: own package, or (not fromAccessibility and
            // accessibility enabled). A call from the accessibility service therefore runs even
            // while that service is enabled.
            if (context.getPackageName().equals(packageName) || !fromAccessibility && ParentalUtils.isAccessibilityEnabled(context)) {
                return;
            }
            // The installer test is tried first; when it matches, the settings test is not
            // evaluated at all.
            if (LockController.shouldBlockPackageInstaller(context, packageName)) {
                if (LoginActivity.getInstance() != null) {
                    return;
                }
                Intent openBackgroundIntent = new Intent(context, Communication.class);
                // Action "13" is the Communication request shared with checkAutoLock; the mode
                // flags in the extras tell it why it was asked.
                openBackgroundIntent.setAction(String.valueOf(13));
                Bundle extras = new Bundle();
                extras.putBoolean(AppConstants.isUninstallModeKey, true);
                extras.putBoolean(AppConstants.fromAccessibilityKey, fromAccessibility);
                openBackgroundIntent.putExtras(extras);
                // Intent.putExtras copies the Bundle's values into the intent's own extras.
                context.startService(openBackgroundIntent);
            } else if (LockController.shouldBlockSettings(context, packageName) && LoginActivity.getInstance() == null) {
                Intent openBackgroundIntent = new Intent(context, Communication.class);
                openBackgroundIntent.setAction(String.valueOf(13));
                Bundle extras = new Bundle();
                // The flag is put directly on the intent; merging the Bundle afterwards does not
                // remove it.
                openBackgroundIntent.putExtra(AppConstants.isSettingModeKey, true);
                extras.putBoolean(AppConstants.fromAccessibilityKey, fromAccessibility);
                openBackgroundIntent.putExtras(extras);
                context.startService(openBackgroundIntent);
            }
        } catch (Exception e) {
            ExceptionLogger.logException("checkLockSettings", e);
        }
    }

    /**
     * Controls internet access through the VPN firewall, with the FIREWALL_STATUSE preference
     * recording whether it is meant to be on. A null rule or a used-up limit starts the firewall;
     * a count below the limit passes to the time slot, and applyTimeLock stops the firewall inside
     * the slot.
     */
    public static void checkWifiLock(Context context, String packageName) {
        String[] dayTime;
        try {
            // When this app itself is in front, the firewall is stopped and its preference cleared
            // before any gate is checked, so this happens even while failureCount is not 3.
            if (context.getPackageName().equals(packageName)) {
                PrefsHelper.putBoolean(context, "PARENTALCONTROL", "FIREWALL_STATUSE", false);
                VpnManagerService.stopFirewall(context);
                return;
            }
            if (ParentalUtils.failureCount == 3) {
                if (ParentalUtils.settings != null) {
                    ExceptionLogger.logMessage("INTERNET", "1");
                    // internetLockOn is set by refreshLockSettings when key 10002 is locked.
                    if (ParentalUtils.internetLockOn) {
                        ExceptionLogger.logMessage("INTERNET", "2");
                        dayTime = TimeUtil.getDayTime(true, 0L, context);
                        if (dayTime == null) {
                            return;
                        }
                        long currentTime = System.currentTimeMillis() / 1000L;
                        String startDate = TimeUtil.dateToTimestamp(ParentalUtils.settings.getStartDate());
                        String endDate = TimeUtil.dateToTimestamp(ParentalUtils.settings.getEndDate());
                        long startTime = Long.parseLong(startDate) / 1000L;
                        long endTime = Long.parseLong(endDate) / 1000L + 86399L; // the end day counts whole
                        ExceptionLogger.logMessage("INTERNET", "3");
                        if (startTime <= currentTime && currentTime <= endTime) {
                            ExceptionLogger.logMessage("INTERNET", "4");
                            AppRule appRule = ParentalUtils.settings.getWifiRule();
                            // A null internet rule inside the date range means no allowance, so
                            // the firewall is started and its preference set at once.
                            if (appRule == null) {
                                PrefsHelper.putBoolean(context, "PARENTALCONTROL", "FIREWALL_STATUSE", true);
                                VpnManagerService.startFirewall(context);
                                return;
                            } else {
                                int limitSeconds = appRule.getLimitMinutes() * 60;
                                String profileId = ParentalUtils.settings.getProfileId();
                                int usedSeconds = appRule.getUsedSeconds();
                                appRule.getPeriod();
                                ExceptionLogger.logMessage("INTERNET", "5");
                                if (usedSeconds < limitSeconds) {
                                    if (dayTime[0] == null || dayTime[1] == null) {
                                        return;
                                    }
                                    TimingProfile profile = ParentalUtils.cachedSlots.get(String.valueOf(10002));
                                    if (profile == null) {
                                        ExceptionLogger.logMessage("INTERNET", "11");
                                        TimingProfile slot = LockController.findTimeSlot(String.valueOf(10002), dayTime);
                                        // The slot may be null when nothing matches, so the debug
                                        // log is kept in its own try and cannot stop the caching
                                        // below.
                                        try {
                                            ExceptionLogger.logMessage("INTERNET", "13" + "  " + slot.getSlotStart());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        ParentalUtils.cachedSlots.put(String.valueOf(10002), slot);
                                        profile = slot;
                                    }
                                    // Mode 10002 stops the firewall on each counted tick inside
                                    // the slot and blocks outside it, by firewall on Android 10
                                    // and later or by turning Wi‑Fi off on older versions.
                                    applyTimeLock(profile, dayTime, 10002, String.valueOf(10002), context, profileId, appRule);
                                    ExceptionLogger.logMessage("INTERNET", "6");
                                    return;
                                } else {
                                    // Limit reached: the firewall is started on every Android
                                    // version, with no Wi‑Fi change.
                                    ExceptionLogger.logMessage("INTERNET", "7");
                                    PrefsHelper.putBoolean(context, "PARENTALCONTROL", "FIREWALL_STATUSE", true);
                                    VpnManagerService.startFirewall(context);
                                    return;
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        } catch (Exception e) {
            ExceptionLogger.logException("checkLockWifi", e);
        }
    }

    /**
     * Applies a cached time slot. When the current time is inside the slot, the use is counted;
     * outside it, or with no slot, the resource is blocked by mode. Mode 10003 stands for a single
     * app and appPackage names it; the other modes use their own number as the key. profileId is
     * the active profile's id, held in the settings' profileId, and is stored with each save.
     */
    private static void applyTimeLock(TimingProfile profile, String[] dayTimePair, int mode, String appPackage, Context context, String profileId, AppRule appRule) {
        LoginActivity appLoginActivity;
        LockActivity appLockActivity;
        try {
            // Both screens are looked up once on entry, so every branch below decides on the state
            // as it was when the method began.
            appLoginActivity = LoginActivity.getInstance();
            appLockActivity = LockActivity.getInstance();
            // A null profile skips both slot switches and goes straight to the no-slot switch
            // further down.
            if (profile != null) {
                ExceptionLogger.logMessage("sendData_____", "3");
                // The slot bounds are "HH:mm" strings with the colons stripped and read as
                // numbers, for example "08:30" gives 830. The slot starts at the getSlotStart value,
                // which is inclusive, and ends before the getSlotEnd value.
                long slotStart = Long.parseLong(profile.getSlotStart().replace(":", ""));
                long slotEnd = Long.parseLong(profile.getSlotEnd().replace(":", ""));
                String dayTime = dayTimePair[1];
                // dayTimePair[1] is "HHmm"; it is split, joined with a colon and stripped again,
                // so "0945" becomes 945, which is then compared with slot bounds such as 830 and
                // 1200. A slot whose end is not after its start never contains any time.
                long now = Long.parseLong((dayTime.substring(0, 2) + ":" + dayTime.substring(2, 4)).replace(":", ""));
                // inside the time slot: count the use and save it every ten counts or at the limit
                if (now >= slotStart && now < slotEnd) {
                    // Each call inside the slot adds one to the used count in getUsedSeconds. The rule
                    // is saved to settings every time, but to the database only when the count (in
                    // seconds) is a multiple of 10 or reaches the limit, getLimitMinutes * 60. Mode
                    // 10003 has no case here and goes to default.
                    switch (mode) {
                        case 10000:
                            ExceptionLogger.logMessage("sendData_____", "6");
                            // The count rises by one per call, so its unit is set by how often the
                            // caller runs the checks.
                            appRule.setUsedSeconds(appRule.getUsedSeconds() + 1);
                            ParentalUtils.settings.saveDeviceRule(appRule);
                            Log.d("deviceParental", "" + (appRule.getUsedSeconds() + 1));
                            // Example with a 2‑minute limit (120): counts 7 and 11 are kept only
                            // in settings, while 10, 20 and 120 are also written to the database.
                            if (appRule.getUsedSeconds() % 10 != 0 && appRule.getUsedSeconds() != appRule.getLimitMinutes() * 60) {
                                return;
                            }
                            dataStore.saveUsageTiming(String.valueOf(10000), String.valueOf(appRule.getLimitMinutes()), String.valueOf(appRule.getUsedSeconds()), profileId, String.valueOf(appRule.getPeriod()), String.valueOf(appRule.getPeriodCount()));
                            return;
                        case 10001:
                            ExceptionLogger.logMessage("sendData_____", "4");
                            // Camera use inside the slot is counted like the device, with the same
                            // save rule.
                            appRule.setUsedSeconds(appRule.getUsedSeconds() + 1);
                            ParentalUtils.settings.saveCameraRule(appRule);
                            Log.d("cameraLogUsedTime", "" + appRule.getUsedSeconds());
                            if (appRule.getUsedSeconds() % 10 == 0 || appRule.getUsedSeconds() == appRule.getLimitMinutes() * 60) {
                                dataStore.saveUsageTiming(String.valueOf(10001), String.valueOf(appRule.getLimitMinutes()), String.valueOf(appRule.getUsedSeconds()), profileId, String.valueOf(appRule.getPeriod()), String.valueOf(appRule.getPeriodCount()));
                            }
                            // Inside the slot the camera is re-enabled on every tick, undoing any
                            // block set while the time was outside the slot.
                            if (LockController.devicePolicyManager == null) {
                                LockController.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                                LockController.adminComponent = new ComponentName(context, AdminReceiver.class);
                            }
                            if (LockController.devicePolicyManager.isAdminActive(LockController.adminComponent)) {
                                LockController.devicePolicyManager.setCameraDisabled(LockController.adminComponent, false);
                            }
                            return;
                        case 10002:
                            // Inside the slot the firewall is stopped and its preference cleared
                            // on every tick before counting.
                            PrefsHelper.putBoolean(context, "PARENTALCONTROL", "FIREWALL_STATUSE", false);
                            VpnManagerService.stopFirewall(context);
                            appRule.setUsedSeconds(appRule.getUsedSeconds() + 1);
                            ParentalUtils.settings.saveWifiRule(appRule);
                            Log.d("wifiLogUsedTime", "" + appRule.getUsedSeconds());
                            if (appRule.getUsedSeconds() % 10 != 0 && appRule.getUsedSeconds() != appRule.getLimitMinutes() * 60) {
                                return;
                            }
                            dataStore.saveUsageTiming(String.valueOf(10002), String.valueOf(appRule.getLimitMinutes()), String.valueOf(appRule.getUsedSeconds()), profileId, String.valueOf(appRule.getPeriod()), String.valueOf(appRule.getPeriodCount()));
                            return;
                        case 10004:
                            // Mode 10004 only counts and saves; it has no case in the blocking
                            // switches below, where it reaches default and nothing is blocked.
                            appRule.setUsedSeconds(appRule.getUsedSeconds() + 1);
                            ParentalUtils.settings.saveDataRule(appRule);
                            Log.d("dataLogUsedTime", "" + appRule.getUsedSeconds());
                            if (appRule.getUsedSeconds() % 10 != 0 && appRule.getUsedSeconds() != appRule.getLimitMinutes() * 60) {
                                return;
                            }
                            dataStore.saveUsageTiming(String.valueOf(10004), String.valueOf(appRule.getLimitMinutes()), String.valueOf(appRule.getUsedSeconds()), profileId, String.valueOf(appRule.getPeriod()), String.valueOf(appRule.getPeriodCount()));
                            return;
                        case 10005:
                            // Bluetooth use is counted and saved on the same schedule; the adapter
                            // is left as it is inside the slot.
                            appRule.setUsedSeconds(appRule.getUsedSeconds() + 1);
                            ParentalUtils.settings.saveBluetoothRule(appRule);
                            Log.d("bluetoothLogUsedTime", "" + appRule.getUsedSeconds());
                            if (appRule.getUsedSeconds() % 10 != 0 && appRule.getUsedSeconds() != appRule.getLimitMinutes() * 60) {
                                return;
                            }
                            dataStore.saveUsageTiming(String.valueOf(10005), String.valueOf(appRule.getLimitMinutes()), String.valueOf(appRule.getUsedSeconds()), profileId, String.valueOf(appRule.getPeriod()), String.valueOf(appRule.getPeriodCount()));
                            return;
                        default: {
                            // Works on the rule stored in settings for appPackage, which may be a
                            // different object from appRule. The joined line always has four
                            // parts, so period always comes from parts[3]; the app's period
                            // counter, periodCount, is stored back unchanged. Example: 30 limit
                            // minutes, 4 used and period 1 give "1800-4-0-1".
                            AppRule rule = ParentalUtils.settings.getAppRules().get(appPackage);
                            String line = rule.getLimitMinutes() * 60 + "-" + rule.getUsedSeconds() + "-0-" + rule.getPeriod();
                            String[] parts = line.split("-");
                            int targetTime = Integer.valueOf(parts[0]);
                            int usedTime = Integer.valueOf(parts[1]);
                            int periodCount = appRule.getPeriodCount();
                            int period = parts.length == 4 ? Integer.valueOf(parts[3]) : periodCount;
                            if (usedTime == 0) {
                                // On the first counted tick (used 0) a row with zero usage, the
                                // current Unix time and the slot's note is saved before counting
                                // starts.
                                dataStore.saveTiming(appPackage, profileId, String.valueOf(targetTime / 60), "0", String.valueOf(TimeUtil.TimeFormat.getUnixTimeSeconds()), String.valueOf(periodCount), profile.getNote());
                            }
                            int newUsedTime = Integer.valueOf(parts[1]) + 1;
                            // The note is rewritten so that checkAppBlock's "limit-used" parse
                            // sees the new count; for example "1800-4" becomes "1800-5".
                            ParentalUtils.settings.getAppRules().get(appPackage).setNote(targetTime + "-" + newUsedTime);
                            ParentalUtils.settings.getAppRules().get(appPackage).setUsedSeconds(newUsedTime);
                            Log.d("checkUseTime", "" + newUsedTime);
                            // The database write happens when the new count is a multiple of 10 or
                            // when appRule's own used count equals the target in seconds; other
                            // ticks only update settings.
                            if (newUsedTime % 10 != 0 && appRule.getUsedSeconds() != targetTime) {
                                return;
                            }
                            Log.d("checkUseTime", appPackage + " used time is :  " + newUsedTime);
                            dataStore.saveTiming(appPackage, profileId, String.valueOf(appRule.getLimitMinutes()), String.valueOf(newUsedTime), String.valueOf(TimeUtil.TimeFormat.getUnixTimeSeconds()), String.valueOf(periodCount), profile.getNote());
                            return;
                        }
                    }
                }
                // outside the time slot: block the tool
                switch (mode) {
                    // Outside the device slot the device lock screen is started unless a lock or
                    // login screen is already showing.
                    case 10000:
                        ExceptionLogger.logMessage("sendData_____", "6");
                        if (appLockActivity == null && appLoginActivity == null) {
                            Intent lockIntent = new Intent(context, LockActivity.class);
                            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            lockIntent.putExtra(AppConstants.packageNameKey, String.valueOf(10000));
                            lockIntent.putExtra(AppConstants.isLockDeviceKey, true);
                            context.startActivity(lockIntent);
                        }
                        return;
                    // Outside the camera slot the camera is disabled first and the lock screen is
                    // then shown with the localized camera label as its package extra.
                    case 10001:
                        ExceptionLogger.logMessage("sendData_____", "5");
                        if (LockController.devicePolicyManager == null) {
                            LockController.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                            LockController.adminComponent = new ComponentName(context, AdminReceiver.class);
                        }
                        if (LockController.devicePolicyManager.isAdminActive(LockController.adminComponent)) {
                            LockController.devicePolicyManager.setCameraDisabled(LockController.adminComponent, true);
                        }
                        if (appLockActivity == null && appLoginActivity == null) {
                            Intent lockIntent = new Intent(context, LockActivity.class);
                            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            lockIntent.putExtra(AppConstants.packageNameKey, ParentalUtils.getLocalizedString(context, R.string.camera));
                            lockIntent.putExtra(AppConstants.isCameraLockKey, true);
                            context.startActivity(lockIntent);
                        }
                        ExceptionLogger.logMessage("sendData_____", "6");
                        return;
                    case 10002:
                        // Apps targeting Android 10 or later can no longer switch Wi‑Fi with
                        // setWifiEnabled, so the firewall is used there instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            PrefsHelper.putBoolean(context, "PARENTALCONTROL", "FIREWALL_STATUSE", true);
                            VpnManagerService.startFirewall(context);
                            return;
                        }
                        // On older versions only Wi‑Fi is turned off; the firewall is left as it
                        // is.
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager.isWifiEnabled()) {
                            wifiManager.setWifiEnabled(false);
                        }
                        return;
                    // Outside the app's slot the Communication service is asked for action "10"
                    // with the package name. Unlike the other modes, this does not check for a
                    // lock or login screen.
                    case 10003:
                        Intent openAppIntent = new Intent(context, Communication.class);
                        openAppIntent.setAction(String.valueOf(10));
                        Bundle extras = new Bundle();
                        extras.putString(AppConstants.packageNameKey, appPackage);
                        openAppIntent.putExtras(extras);
                        context.startService(openAppIntent);
                        return;
                    case 10005:
                        // Outside the Bluetooth slot the adapter is turned off, provided the
                        // device has one.
                        if (LockController.bluetoothAdapter == null) {
                            LockController.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        }
                        if (LockController.bluetoothAdapter != null) {
                            LockController.bluetoothAdapter.disable();
                        }
                        return;
                    default:
                        return;
                }
            }
            // no time slot found: block the tool
            switch (mode) {
                case 10000:
                    // With no slot the device lock screen is started, with the same guard as in
                    // the branches above.
                    if (appLockActivity == null && appLoginActivity == null) {
                        Intent lockIntent = new Intent(context, LockActivity.class);
                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        lockIntent.putExtra(AppConstants.packageNameKey, String.valueOf(10000));
                        lockIntent.putExtra(AppConstants.isLockDeviceKey, true);
                        context.startActivity(lockIntent);
                    }
                    return;
                case 10001:
                    // break is the only way out of this switch that leaves the try block normally,
                    // so mode 10001 is the only mode to reach the camera block below.
                    break;
                case 10002:
                    // With no slot, internet is blocked both ways: the firewall is started, then
                    // Wi‑Fi is turned off in its own try so that a failure there does not undo the
                    // firewall.
                    ExceptionLogger.logMessage("INTERNET", "10");
                    PrefsHelper.putBoolean(context, "PARENTALCONTROL", "FIREWALL_STATUSE", true);
                    VpnManagerService.startFirewall(context);
                    try {
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager.isWifiEnabled()) {
                            wifiManager.setWifiEnabled(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 10003:
                    // With no slot an app is locked with LockActivity directly, not through the
                    // Communication service used outside a slot.
                    if (appLockActivity == null && appLoginActivity == null) {
                        Intent lockIntent = new Intent(context, LockActivity.class);
                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        lockIntent.putExtra(AppConstants.packageNameKey, appPackage);
                        lockIntent.putExtra(AppConstants.isLockDeviceKey, false);
                        context.startActivity(lockIntent);
                    }
                    return;
                case 10005:
                    if (LockController.bluetoothAdapter == null) {
                        LockController.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    if (LockController.bluetoothAdapter != null) {
                        LockController.bluetoothAdapter.disable();
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            // Returning here keeps any failure in the code above from falling through into the
            // camera block.
            e.printStackTrace();
            ExceptionLogger.logMessage("sendData_____Exception", e.getMessage());
            return;
        }
        // camera without a time slot
        try {
            // The admin camera block comes first; the lock screen follows only when no lock or
            // login screen is showing.
            if (LockController.devicePolicyManager == null) {
                LockController.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                LockController.adminComponent = new ComponentName(context, AdminReceiver.class);
            }
            if (LockController.devicePolicyManager.isAdminActive(LockController.adminComponent)) {
                LockController.devicePolicyManager.setCameraDisabled(LockController.adminComponent, true);
            }
            if (appLockActivity == null && appLoginActivity == null) {
                Intent lockIntent = new Intent(context, LockActivity.class);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                lockIntent.putExtra(AppConstants.packageNameKey, ParentalUtils.getLocalizedString(context, R.string.camera));
                lockIntent.putExtra(AppConstants.isCameraLockKey, true);
                context.startActivity(lockIntent);
                ExceptionLogger.logMessage("sendData_____", "2222");
            }
        } catch (Exception e) {
            // If the policy step throws, the lock screen is still tried; a failure to start it is
            // logged and ends the method.
            if (appLockActivity == null && appLoginActivity == null) {
                try {
                    Intent lockIntent = new Intent(context, LockActivity.class);
                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    lockIntent.putExtra(AppConstants.packageNameKey, ParentalUtils.getLocalizedString(context, R.string.camera));
                    lockIntent.putExtra(AppConstants.isCameraLockKey, true);
                    context.startActivity(lockIntent);
                } catch (Exception startError) {
                    startError.printStackTrace();
                    ExceptionLogger.logMessage("sendData_____Exception", startError.getMessage());
                    return;
                }
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns the first slot for the key whose day code equals dayTime[0] and whose "HH:mm" range
     * holds the current time, from the getSlotStart value (inclusive) to the getSlotEnd value
     * (exclusive). Returns null for a null key, no cache, no list, no match or any parse error.
     */
    public static TimingProfile findTimeSlot(String packageName, String[] dayTime) {
        if (packageName == null) {
            return null;
        }
        try {
            // The slot cache is built only by refreshLockSettings; before that every lookup
            // returns null.
            if (ParentalUtils.slotsByKey == null) {
                return null;
            }
            List<TimingProfile> profiles = ParentalUtils.slotsByKey.get(packageName);
            if (profiles == null) {
                return null;
            }
            ExceptionLogger.logMessage("EXPORT", packageName + " ");
            for (TimingProfile profile : profiles) {
                String slotStartText = profile.getSlotStart();
                String slotDay = profile.getDayCode();
                String slotEndText = profile.getSlotEnd();
                // Bounds are "HH:mm" strings with the colons removed, so "07:15" gives 715.
                long slotStart = Long.parseLong(slotStartText.replace(":", ""));
                long slotEnd = Long.parseLong(slotEndText.replace(":", ""));
                // dayTime[1] must hold at least four characters; a shorter value throws, and the
                // method returns null.
                String curTime = dayTime[1].substring(0, 2) + ":" + dayTime[1].substring(2, 4);
                String currentDay = dayTime[0];
                long curTimeLong = Long.valueOf(curTime.replace(":", ""));
                // Profiles are tried in list order and the first match wins, so overlapping slots
                // for the same day resolve to the earliest one in the list.
                if (slotDay.equals(currentDay) && curTimeLong >= slotStart && curTimeLong < slotEnd) {
                    return profile;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the last-modified time of the package's APK file in milliseconds, or -1 when the
     * PackageManager does not know the package. File.lastModified gives 0 when the file cannot be
     * read.
     */
    private static long getPackageModifiedTime(Context context, String packageName) {
        try {
            String path = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
            File file = new File(path);
            return file.lastModified();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * Replays the last 5 seconds of usage events. The result is the
     * last package that came forward and did not go back, or null if nothing changed in that
     * window.
     */
    public static String getForegroundPackage(Context context) {
        String runningPackage = null;
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long currentTimeMillis = System.currentTimeMillis();
        // Only the last 5000 ms of events are read, so an app that came forward earlier and stayed
        // there yields null.
        UsageEvents usageEvents = usageStatsManager.queryEvents(currentTimeMillis - 5000, currentTimeMillis);
        while (usageEvents.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);
            // Both branches apply the same rule; the older-version branch also writes debug logs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int eventType = event.getEventType();
                if (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    runningPackage = event.getPackageName();
                } else if (eventType == UsageEvents.Event.MOVE_TO_BACKGROUND && event.getPackageName().equals(runningPackage)) {
                    runningPackage = null;
                }
            } else {
                int eventType = event.getEventType();
                if (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    runningPackage = event.getPackageName();
                    Log.d("sendData", "getRunningPackageName  state is  MOVE_TO_FOREGROUND");
                } else if (eventType == UsageEvents.Event.MOVE_TO_BACKGROUND && event.getPackageName().equals(runningPackage)) {
                    Log.d("sendData", "getRunningPackageName  state is  MOVE_TO_BACKGROUND");
                    runningPackage = null;
                }
            }
        }
        return runningPackage;
    }

    /**
     * Finds the most recently used package. Before Lollipop it asks ActivityManager for the top
     * task; from Lollipop on it needs usage access and reads the last day's daily usage stats.
     * With onlyTopApp false, when this app is on top and the app just below it is the settings or
     * home app, that app is returned instead. Null comes back for a null context, no usage access,
     * no stats, or an exception after which nothing was found.
     */
    public static String getTopPackage(Context context, boolean onlyTopApp) {
        String latestApp = null;
        ArrayList<String> appList = new ArrayList<>();
        try {
            if (context == null) {
                return null;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
                if (tasks != null) {
                    // get(0) on an empty task list throws, the catch block logs it, and null is
                    // returned.
                    return tasks.get(0).topActivity.getPackageName();
                }
                return null;
            }
            boolean usageAccessGranted = true;
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // The app-op check covers usage access granted from system settings, which a plain
            // permission check would not show.
            int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName());
            // MODE_DEFAULT falls back to the manifest permission check. Otherwise only
            // MODE_ALLOWED counts as granted.
            if (mode != AppOpsManager.MODE_DEFAULT ? mode != AppOpsManager.MODE_ALLOWED : context.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS") != PackageManager.PERMISSION_GRANTED) {
                usageAccessGranted = false;
            }
            if (!usageAccessGranted) {
                return null;
            }
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            Calendar calendar = Calendar.getInstance();
            long endTime = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            long startTime = calendar.getTimeInMillis();
            List<UsageStats> usageStatsList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
            if (usageStatsList == null) {
                return null;
            }
            // Keys are last-used times, so iteration runs from oldest to newest. Two packages with
            // the same timestamp keep only the one put last.
            SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
            for (UsageStats usageStats : usageStatsList) {
                mySortedMap.put(Long.valueOf(usageStats.getLastTimeUsed()), usageStats);
            }
            if (!mySortedMap.isEmpty()) {
                latestApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                for (UsageStats usageStats : mySortedMap.values()) {
                    appList.add(usageStats.getPackageName());
                }
            }
            if (!onlyTopApp) {
                if (appList.size() >= 2) {
                    // This is the same package as the last key above; the list is needed to reach
                    // the one just below it.
                    latestApp = appList.get(appList.size() - 1);
                    if (latestApp.equals(context.getPackageName())) {
                        // this app is on top: report the app below it if that is the settings or home app
                        String pkg = appList.get(appList.size() - 2);
                        if (pkg.equals(ParentalUtils.getSettingsPackage(context))) {
                            return pkg;
                        }
                        if (pkg.equals(ParentalUtils.getHomePackage(context))) {
                            return pkg;
                        }
                        // When the app below is neither settings nor home, this app's own package
                        // is reported as on top.
                        return latestApp;
                    }
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logException("getTopActivty", e);
        }
        return latestApp;
    }

    /**
     * Gives the same answer as getTopPackage(context, true): the newest package from the last
     * day's usage stats on Lollipop and later, or the top task before that. Null comes back when
     * usage access is missing or nothing is found.
     */
    public static String getRecentPackage(Context context) {
        String runningPackage = null;
        if (context == null) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                boolean usageAccessGranted = true;
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName());
                if (mode != AppOpsManager.MODE_DEFAULT ? mode != AppOpsManager.MODE_ALLOWED : context.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS") != PackageManager.PERMISSION_GRANTED) {
                    usageAccessGranted = false;
                }
                if (!usageAccessGranted) {
                    return null;
                }
                UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                Calendar calendar = Calendar.getInstance();
                long endTime = calendar.getTimeInMillis();
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                long startTime = calendar.getTimeInMillis();
                List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
                if (appList != null) {
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                    for (UsageStats usageStats : appList) {
                        mySortedMap.put(Long.valueOf(usageStats.getLastTimeUsed()), usageStats);
                    }
                    if (!mySortedMap.isEmpty()) {
                        runningPackage = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
                if (tasks != null) {
                    runningPackage = tasks.get(0).topActivity.getPackageName();
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logException("getTopActivty", e);
        }
        return runningPackage;
    }

    /**
     * Loads the locked keys and time slots into the static caches the first time only; later calls
     * reuse them and just recompute the flags. To reload, the caller must empty lockedKeys or
     * null slotsByKey first.
     */
    public static void refreshLockSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            LockController.initStores(context);
            // lockedKeys must already be a non-null list; it is reloaded only while empty, so a
            // database that returns no locked packages is read again on each refresh.
            if (ParentalUtils.lockedKeys.size() == 0) {
                List<String> lockedApps = dataStore.getLockedPackages();
                if (lockedApps != null) {
                    ParentalUtils.lockedKeys = new ArrayList<>();
                    ParentalUtils.lockedKeys.clear();
                    ParentalUtils.lockedKeys.addAll(lockedApps);
                }
            }
            if (ParentalUtils.slotsByKey == null) {
                // The map is set before loading, so if getAppUseTimeMap returns null the cache
                // stays empty but non-null and is not reloaded on later calls.
                ParentalUtils.slotsByKey = new HashMap<>();
                HashMap<String, List<TimingProfile>> groupedMap = dataStore.getAppUseTimeMap();
                if (groupedMap != null) {
                    ParentalUtils.slotsByKey.clear();
                    ParentalUtils.slotsByKey.putAll(groupedMap);
                }
            }
            // Each flag mirrors the presence of one numeric key in lockedKeys. The check methods
            // read these flags instead of the list.
            if (ParentalUtils.lockedKeys.contains(String.valueOf(10000))) {
                ParentalUtils.deviceLockOn = true;
            } else {
                ParentalUtils.deviceLockOn = false;
            }
            if (ParentalUtils.lockedKeys.contains(String.valueOf(10001))) {
                ParentalUtils.cameraLockOn = true;
            } else {
                ParentalUtils.cameraLockOn = false;
            }
            // The Bluetooth flag also needs an adapter, so it stays false on a device without
            // Bluetooth even when key "10005" is locked.
            if (ParentalUtils.lockedKeys.contains(String.valueOf(10005))) {
                if (LockController.bluetoothAdapter == null) {
                    LockController.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                if (LockController.bluetoothAdapter != null) {
                    ParentalUtils.bluetoothLockOn = true;
                } else {
                    ParentalUtils.bluetoothLockOn = false;
                }
            } else {
                ParentalUtils.bluetoothLockOn = false;
            }
            if (ParentalUtils.lockedKeys.contains(String.valueOf(10002))) {
                ParentalUtils.internetLockOn = true;
            } else {
                ParentalUtils.internetLockOn = false;
            }
            if (ParentalUtils.lockedKeys.contains(String.valueOf(10003))) {
                ParentalUtils.appsLockOn = true;
            } else {
                ParentalUtils.appsLockOn = false;
            }
            if (ParentalUtils.lockedKeys.contains(String.valueOf(10004))) {
                ParentalUtils.dataLockOn = true;
            } else {
                ParentalUtils.dataLockOn = false;
            }
        } catch (Exception e) {
            ExceptionLogger.logException("lockSetter", e);
        }
    }

    /**
     * Lifts the admin camera block when the admin is active; otherwise it does nothing. Errors are
     * logged and not thrown.
     */
    public static void enableCamera(Context context) {
        if (context == null) {
            return;
        }
        try {
            if (LockController.devicePolicyManager == null) {
                LockController.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                LockController.adminComponent = new ComponentName(context, AdminReceiver.class);
            }
            if (LockController.devicePolicyManager.isAdminActive(LockController.adminComponent)) {
                LockController.devicePolicyManager.setCameraDisabled(LockController.adminComponent, false);
            }
        } catch (Exception e) {
            ExceptionLogger.logException("openCamera", e);
        }
    }

    /**
     * Resets or advances usage counters for each key in toolKeys and then clears failureCount,
     * which turns every check off until it is set to 3 again. Modes 0, 1 and 2 give periods of 1,
     * 7 and 30; any other mode leaves the counters untouched.
     */
    public static void resetTimeLocks(AppDataAccess dataStore, Context context) {
        try {
            // With no active profile nothing is reset and failureCount is left as it is.
            DeviceConfig appProfile = dataStore.getActiveProfile();
            if (appProfile == null) {
                return;
            }
            int[] systemAppKeys = ParentalUtils.toolKeys;
            int resetMode = -1;
            for (int i = 0; i < systemAppKeys.length; i++) {
                int appKey = systemAppKeys[i];
                // The tool's own row is read for every key, including 10003, where it is only used
                // as the tool row that is saved for each timed app.
                AppRule toolRule = dataStore.getProfileTiming(appProfile.getProfileId(), String.valueOf(appKey));
                if (appKey == 10003) {
                    List<AppRule> timingApps = dataStore.getTimingAppsForUser(appProfile.getProfileId(), null);
                    if (timingApps != null) {
                        for (AppRule timingApp : timingApps) {
                            // For key 10003 the period is taken from each timed app in turn, not
                            // from the tool row.
                            resetMode = timingApp.getPeriod();
                            int limitMinutes = timingApp.getLimitMinutes();
                            int usedSeconds = timingApp.getUsedSeconds();
                            String packageName = timingApp.getLabel();
                            int periodCount = timingApp.getPeriodCount();
                            int limit;
                            if (resetMode == 0) {
                                limit = 1;
                            } else if (resetMode == 1) {
                                limit = 7;
                            } else if (resetMode == 2) {
                                limit = 30;
                            } else {
                                continue;
                            }
                            // Timed apps roll over when their period count is greater than the
                            // limit. Example, daily (limit 1): count 1 advances to 2, and count 2
                            // resets to 0.
                            if (periodCount > limit) {
                                if (toolRule != null)
                                    dataStore.saveUsageTiming(String.valueOf(appKey), String.valueOf(toolRule.getLimitMinutes()), String.valueOf(0), appProfile.getProfileId(), String.valueOf(timingApp.getPeriod()), String.valueOf(0));
                                dataStore.saveTiming(packageName, appProfile.getProfileId(), String.valueOf(limitMinutes), String.valueOf(0), String.valueOf(TimeUtil.TimeFormat.getUnixTimeSeconds()), String.valueOf(0), timingApp.getNote());
                            } else {
                                int nextCount = periodCount + 1;
                                if (toolRule != null)
                                    dataStore.saveUsageTiming(String.valueOf(appKey), String.valueOf(toolRule.getLimitMinutes()), String.valueOf(toolRule.getUsedSeconds()), appProfile.getProfileId(), String.valueOf(timingApp.getPeriod()), String.valueOf(nextCount));
                                // Advancing keeps the app's used seconds and limit and stores the
                                // next period count with the current Unix time and the app's note.
                                dataStore.saveTiming(packageName, appProfile.getProfileId(), String.valueOf(timingApp.getLimitMinutes()), String.valueOf(usedSeconds), String.valueOf(TimeUtil.TimeFormat.getUnixTimeSeconds()), String.valueOf(nextCount), timingApp.getNote());
                            }
                        }
                    }
                } else if (toolRule != null) {
                    resetMode = toolRule.getPeriod();
                    int periodCount = toolRule.getPeriodCount();
                    int limit;
                    if (resetMode == 0) {
                        limit = 1;
                    } else if (resetMode == 1) {
                        limit = 7;
                    } else if (resetMode == 2) {
                        limit = 30;
                    } else {
                        continue;
                    }
                    // Tools roll over when their period count is equal to or greater than the
                    // limit. Example, weekly (limit 7): count 6 advances to 7, and count 7 resets
                    // used seconds and count to 0.
                    if (periodCount >= limit) {
                        dataStore.saveUsageTiming(String.valueOf(appKey), String.valueOf(toolRule.getLimitMinutes()), String.valueOf(0), appProfile.getProfileId(), String.valueOf(toolRule.getPeriod()), String.valueOf(0));
                    } else {
                        dataStore.saveUsageTiming(String.valueOf(appKey), String.valueOf(toolRule.getLimitMinutes()), String.valueOf(toolRule.getUsedSeconds()), appProfile.getProfileId(), String.valueOf(toolRule.getPeriod()), String.valueOf(periodCount + 1));
                    }
                }
            }
            ParentalUtils.failureCount = 0;
            // A lock screen that is still showing is closed once the counters have been reset.
            LockActivity activity = LockActivity.getInstance();
            if (activity != null) {
                activity.finish();
            }
        } catch (Exception e) {
            ExceptionLogger.logException("resetTimeToolsLock", e);
        }
    }

    /**
     * Timer callback required by CountdownListener; both callbacks do nothing here.
     */
    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
    }

    /**
     * With lock true, maps the auto-lock preference 0 to 5 to delays of 500, 30000, 60000, 120000,
     * 300000 and 600000; any other value keeps 30. It then clears the stored locked flag and
     * starts AppLockTimer with this instance as listener. With lock false, when the wizard is
     * finished and the locked flag is set, it asks Communication for action "13" in non-settings
     * mode and finishes the given activity if no login screen is showing. In that case it returns
     * true even when a login screen is already up.
     */
    public boolean checkAutoLock(Context context, Activity activity, boolean lock) {
        try {
            if (lock) {
                int millis = 30;
                int lockMode = PrefsHelper.getInt(context, "PARENTALCONTROL", "AUTO_LOCK");
                if (lockMode == 0) {
                    millis = 500;
                } else if (lockMode == 1) {
                    millis = 30000;
                } else if (lockMode == 2) {
                    millis = 60000;
                } else if (lockMode == 3) {
                    millis = 120000;
                } else if (lockMode == 4) {
                    millis = 300000;
                } else if (lockMode == 5) {
                    millis = 600000;
                }
                // The locked flag is cleared before the timer starts; the lock-false branch acts
                // only while it is set.
                PrefsHelper.putBoolean(context, "PARENTALCONTROL", "IS_LOCKED_PADVISH", false);
                new AppLockTimer().startLockTimer(millis, this, context);
            } else {
                boolean isComplete = PrefsHelper.getBoolean(context, "PARENTALCONTROL", "WIZARD_COMPLETE");
                boolean isLocked = PrefsHelper.getBoolean(context, "PARENTALCONTROL", "IS_LOCKED_PADVISH");
                if (isComplete && isLocked) {
                    if (LoginActivity.getInstance() == null) {
                        Log.d("<<<13", "13");
                        Intent startBackgroundIntent = new Intent(context, Communication.class);
                        startBackgroundIntent.setAction(String.valueOf(13));
                        Bundle extras = new Bundle();
                        // isSettingMode false tells the Communication service that this request
                        // comes from the auto-lock path rather than from the settings guard.
                        extras.putBoolean(AppConstants.isSettingModeKey, false);
                        startBackgroundIntent.putExtras(extras);
                        context.startService(startBackgroundIntent);
                        if (activity != null)
                            activity.finish();
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logException("checkAutoLockPadvish", e);
        }
        // Reached for lock true, for an unfinished wizard or cleared locked flag, and after any
        // exception.
        return false;
    }
}
