/*
 * Holds process-wide static state shared across the app: lock flags, schedules, counters and
 * pending requests. It also holds stateless helpers for language and digit conversion, encrypted
 * settings in the PARENTALCONTROL preferences, permission and system-service checks, version
 * comparison and input validation. The static fields keep no value across a process restart.
 */
package app.constants;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Patterns;

import androidx.core.content.ContextCompat;

import app.logging.ExceptionLogger;
import app.model.DeviceConfig;
import app.model.ProfileItem;
import app.model.ScheduleGroup;
import app.model.TimingProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's shared state and small helpers. Each lock switch stands for one key: the device
 * (10000), the camera (10001), the internet (10002), the apps (10003), the mobile data (10004) and
 * the bluetooth (10005).
 */
public class ParentalUtils {
    public static DeviceConfig dataStore;
    public static ScheduleGroup settings;
    /**
     * Both counters start at zero; nothing in this class changes them.
     */
    public static int failureCount, retryCounter;
    /**
     * StatusRepository returns this as the days left when no trial record is stored.
     */
    public static int retryLimit = 7; // trial length in days
    public static int[] toolKeys = {10000, 10001, 10002, 10003, 10004, 10005};
    public static boolean featureEnabled, checking, running, updating, isInProgress, alertShown, blockActive;
    /**
     * This is the one flag that starts true; the other boolean flags declared here start false.
     */
    public static boolean enabled = true;
    public static boolean deviceLockOn, cameraLockOn, bluetoothLockOn, internetLockOn, appsLockOn, dataLockOn;
    public static List<String> lockedKeys = new ArrayList<>();
    /**
     * Unlike the collections around it, this map starts null.
     */
    public static HashMap<String, List<TimingProfile>> slotsByKey;
    public static Map<String, TimingProfile> cachedSlots = new HashMap<>();
    public static List<String> blockedNames = new ArrayList<>();
    public static List<ProfileItem> pendingRequests = new ArrayList<>();

    public static boolean isPersian(Context c) {
        // Only a stored LANGUAGE of 1 selects English; any other value counts as Persian.
        return PrefsHelper.getInt(c, "PARENTALCONTROL", "LANGUAGE") != 1;
    }

    public static boolean shouldLocalizeDigits(Context c) {
        return isPersian(c);
    }

    public static String getLocalizedString(Context c, int resId, Object... args) {
        // The locale is switched on every call, to fa or en according to isPersian, and then the
        // resource is formatted with the given arguments.
        LocaleSwitcher.setAppLocale(c, isPersian(c) ? "fa" : "en");
        return c.getString(resId, args);
    }

    public static String getFormattedString(Context c, int resId, Object... args) {
        return getLocalizedString(c, resId, args);
    }

    public static String toPersianDigits(String s) {
        // Each ASCII digit is shifted into the Extended Arabic-Indic range, so "12:30" becomes
        // "۱۲:۳۰". Other characters stay as they are, and a null argument throws.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
            if (chars[i] >= '0' && chars[i] <= '9')
                chars[i] = (char) ('\u06F0' + chars[i] - '0');
        return new String(chars);
    }

    /** Persian and Arabic-Indic digits to ASCII; null stays null. */
    public static String toEnglishDigits(String s) {
        if (s == null) return null;
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Both the Persian range U+06F0–U+06F9 and the Arabic-Indic range U+0660–U+0669 map to
            // 0–9 by offset, so U+06F7 becomes '7'.
            if (chars[i] >= '\u06F0' && chars[i] <= '\u06F9')
                chars[i] = (char) ('0' + chars[i] - '\u06F0');
            else if (chars[i] >= '\u0660' && chars[i] <= '\u0669')
                chars[i] = (char) ('0' + chars[i] - '\u0660');
        }
        return new String(chars);
    }

    public static String localizeDigits(String s) {
        return toPersianDigits(s);
    }

    public static String eToPersianNumber(String s) {
        return toPersianDigits(s);
    }

    public static String normalizeDigits(String s) {
        return toEnglishDigits(s);
    }

    /** Hidden strings are kept plain, so this hands its argument back. */
    public static String translate(Context c, String s) {
        return s;
    }

    public static void saveEncodedConfig(String key, String value, Context c) {
        try {
            // The value is encrypted with AesUtil before it is stored. A failure is only logged,
            // so the caller cannot tell that the value was not saved.
            PrefsHelper.putString(c, "PARENTALCONTROL", key, AesUtil.encrypt(value, c));
        } catch (Exception e) {
            ExceptionLogger.logException("saveEncodedConfig", e);
        }
    }

    public static String readEncodedConfig(String key, Context c) {
        try {
            String stored = PrefsHelper.getString(c, "PARENTALCONTROL", key);
            // A missing key and a value that fails to decrypt both give null, so readers such as
            // StatusRepository treat a damaged entry as absent.
            return stored == null ? null : AesUtil.decrypt(stored, c);
        } catch (Exception e) {
            ExceptionLogger.logException("readEncodedConfig", e);
            return null;
        }
    }

    /** Runtime permissions of the group still missing, or null when none is. */
    public static List<String> getMissingPermissions(Context c, int group) {
        List<String> wanted = new ArrayList<>();
        // Group numbers not listed fall to the default set of phone state and SMS.
        switch (group) {
            case 2:
                wanted.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS));
                break;
            case 3:
                wanted.addAll(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION));
                break;
            case 4:
                wanted.addAll(Arrays.asList(Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG));
                break;
            case 9:
                wanted.add(Manifest.permission.READ_PHONE_STATE);
                break;
            default:
                wanted.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS));
        }
        // Android 13 grants neither storage permission to apps that target it.
        if (group != 4 && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            wanted.addAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        List<String> missing = new ArrayList<>();
        for (String p : wanted)
            if (ContextCompat.checkSelfPermission(c, p) != PackageManager.PERMISSION_GRANTED)
                missing.add(p);
        // Returns null rather than an empty list, so callers test for null. For example, group 9
        // on Android 12 with only phone state granted gives the two storage permissions.
        return missing.isEmpty() ? null : missing;
    }

    public static boolean hasUsageStatsPermission(Context c) {
        AppOpsManager appOps = (AppOpsManager) c.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), c.getPackageName());
        // MODE_DEFAULT means the app-op was never set for this app, so the manifest permission
        // grant decides instead.
        if (mode == AppOpsManager.MODE_DEFAULT)
            return c.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isAccessibilityEnabled(Context c) {
        String services = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // Matches any service of this package by finding the text "package/" in the
        // colon-separated setting.
        return services != null && services.contains(c.getPackageName() + "/");
    }

    public static boolean isBatteryOptimized(Context c) {
        PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
        // Before API 23 there is no battery optimisation. The version test runs first, so
        // isIgnoringBatteryOptimizations is never called on those versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !pm.isIgnoringBatteryOptimizations(c.getPackageName());
    }

    public static Set<String> getBatteryOptimizeList(Context c) {
        return PrefsHelper.getStringSet(c, "PARENTALCONTROL", "BATTERY_OPTIMIZE_MODELS");
    }

    public static String getAndroidId(Context c) {
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The first 16 hex digits of the id's SHA-1, upper case, in groups of four. */
    public static String formatActivationCode(String androidId) {
        // A digest starting ABCD1234EF567890 gives ABCD-1234-EF56-7890; the lookahead keeps a dash
        // off the end.
        return AesUtil.sha1Hex(androidId).substring(0, 16).toUpperCase().replaceAll("(.{4})(?!$)", "$1-");
    }

    private static String resolvePackage(Context c, Intent intent) {
        // Only activities in the default category are considered; the result is null when nothing
        // resolves.
        ResolveInfo info = c.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    public static String getSettingsPackage(Context c) {
        return resolvePackage(c, new Intent(Settings.ACTION_SETTINGS));
    }

    public static String getHomePackage(Context c) {
        return resolvePackage(c, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
    }

    public static String getCameraPackage(Context c) {
        return resolvePackage(c, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppVersion(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ExceptionLogger.logException("getAppVersion", e);
            return null;
        }
    }

    /** 1 when a is newer than b, -1 when older, 0 when equal, comparing dot-separated numbers. */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0 and parts compare as numbers, so "1.2" equals "1.2.0" and
            // "1.10" is newer than "1.9". A non-numeric part throws NumberFormatException.
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q)
                return p > q ? 1 : -1;
        }
        return 0;
    }

    /** The "what's new" lines stored with the last version received, or null. */
    public static List<String> getFeaturesList(Context c) {
        String features = PrefsHelper.getString(c, "PARENTALCONTROL", "APK_FEATURES");
        // Gives one entry per stored line; the returned list is a modifiable copy.
        return features == null ? null : new ArrayList<>(Arrays.asList(features.split("\n")));
    }

    public static void startServiceIfNotRunning(Class<?> service, Context c) {
        try {
            ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            // The service counts as running when one with the same class name is in the list.
            // Otherwise it is started as a foreground service, which must call startForeground
            // soon after it starts.
            for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE))
                if (service.getName().equals(info.service.getClassName()))
                    return;
            ContextCompat.startForegroundService(c, new Intent(c, service));
        } catch (Exception e) {
            ExceptionLogger.logException("startServiceIfNotRunning", e);
        }
    }

    public static float toDp(float px, Context c) {
        // Pixels are divided by density, so 300 px at density 2.0 gives 150 dp.
        return px / c.getResources().getDisplayMetrics().density;
    }

    /** An Iranian mobile number: 09 and nine digits, or the same after +98 / 0098. */
    public static boolean isMobileNumber(String s) {
        // Digits are normalised first, so Persian digits pass. A null argument throws because
        // toEnglishDigits returns null.
        return toEnglishDigits(s).matches("(\\+98|0098|0)9\\d{9}");
    }

    public static boolean isValidEmail(String s) {
        return Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    public static String padTwoDigits(long v) {
        // Only 0–9 gain a leading zero: 7 gives "07", while 12 stays "12" and -3 stays "-3".
        return v < 10 && v >= 0 ? "0" + v : String.valueOf(v);
    }

    public static String[] formatTime(int hours, int mins) {
        // Hours come first, then minutes, each padded by padTwoDigits.
        return new String[]{padTwoDigits(hours), padTwoDigits(mins)};
    }
}
