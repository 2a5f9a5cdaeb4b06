// Stand-in for ConnectionResult's package-private (version, statusCode, resolution, message) constructor in play-services-basement.
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResults {
    public static ConnectionResult create(int version, int statusCode, PendingIntent resolution, String message) {
        return new ConnectionResult(version, statusCode, resolution, message);
    }
}
