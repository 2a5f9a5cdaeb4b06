package app.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.services.wrappers.PackageWrappers;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zzt;

/**
 * Turns availability results and error codes into intents, pending intents and text.
 */
public class ServiceAvailability {

    /**  The version code reported in the client tag. */
    public static final int clientVersion = AvailabilityBase.servicesVersion;
    private static final ServiceAvailability instance = new ServiceAvailability();

    ServiceAvailability() {}

    /**  Builds the tag passed along with the resolution intent. */
    private static String buildClientTag(Context context, String clientTag) {
        StringBuilder stringbuilder = new StringBuilder();
        // Example: version 100, tag "x", package a.b with versionCode 3 gives "gcore_100-x-a.b-3";
        // any missing part leaves its slot empty.
        stringbuilder.append("gcore_");
        stringbuilder.append(clientVersion);
        stringbuilder.append("-");
        if (!TextUtils.isEmpty(clientTag)) {
            stringbuilder.append(clientTag);
        }
        stringbuilder.append("-");
        if (context != null) {
            stringbuilder.append(context.getPackageName());
        }
        stringbuilder.append("-");
        if (context != null) {
            try {
                int versionCode = PackageWrappers.of(context).getPackageInfo(context.getPackageName(), 0).versionCode;
                stringbuilder.append(versionCode);
            } catch (PackageManager.NameNotFoundException exception) {
                // If the package is not found, the version code slot is left empty.
                ;
            }
        }

        return stringbuilder.toString();
    }

    /**
     * Returns the intent that resolves the given error code, or null if there is none.
     */
    public Intent getResolutionIntent(Context context, int errorCode, String clientTag) {
        // Missing services and a required update share a resolution, disabled services have
        // their own, and every other code has none.
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                if (context != null && com.google.android.gms.common.util.DeviceProperties.isWearableWithoutPlayStore(context)) {
                    return zzt.zza();
                } else {
                    return zzt.zzb("com.google.android.gms", buildClientTag(context, clientTag));
                }
            case ConnectionResult.SERVICE_DISABLED:
                return zzt.zzc("com.google.android.gms");
        }
        return null;
    }

    // Builds a pending intent for the given error code.
    public PendingIntent getPendingIntent(Context context, int errorCode, int requestCode) {
        return createPendingIntent(context, errorCode, requestCode, null);
    }

    // Builds a pending intent for the given error code and client tag.
    public PendingIntent createPendingIntent(Context context, int errorCode, int requestCode, String clientTag) {
        Intent intent = getResolutionIntent(context, errorCode, clientTag);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent rather
        // than making a new one.
        return intent == null ? null : PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Text for the given error code.
    public String getErrorString(int errorCode) {
        return AvailabilityBase.errorString(errorCode);
    }

    public int getAvailability(Context context) {
        return checkAvailability(context, clientVersion);
    }

    /** Returns the availability status, replaced by SERVICE_UPDATING when the base check asks for it. */
    public int checkAvailability(Context context, int minVersion) {
        int status = AvailabilityBase.checkServicesAvailable(context, minVersion);
        // Whether SERVICE_UPDATING replaces the base result is left to AvailabilityBase.
        return AvailabilityBase.needsStatusOverride(context, status) ? ConnectionResult.SERVICE_UPDATING : status;
    }

    public boolean isUserRecoverableError(int errorCode) {
        return AvailabilityBase.isRecoverableError(errorCode);
    }

}
