package app.services;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

/**
 * Availability checks and error texts, taken from the Play services utility.
 */
public class AvailabilityBase {
    public static final int servicesVersion = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;

    public static int checkServicesAvailable(Context context, int minVersion) {
        return GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(context, minVersion);
    }

    /** True when the status should be reported as SERVICE_UPDATING. */
    public static boolean needsStatusOverride(Context context, int status) {
        return GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(context, status);
    }

    public static String errorString(int errorCode) {
        return GooglePlayServicesUtilLight.getErrorString(errorCode);
    }

    public static boolean isRecoverableError(int errorCode) {
        return GooglePlayServicesUtilLight.isUserRecoverableError(errorCode);
    }

    public static Resources getResources(Context context) {
        return GooglePlayServicesUtilLight.getRemoteResource(context);
    }
}
