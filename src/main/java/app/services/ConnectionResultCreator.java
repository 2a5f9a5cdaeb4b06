package app.services;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads [ConnectionResult] objects from a [Parcel].
 */
public final class ConnectionResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // Position where this object's data ends.
        int dataPosition = com.google.android.gms.common.internal.t.b_2.p(in);
        PendingIntent pendingIntent = null;
        int statusCode = 0;
        int legacyVersion = 0;
        String str = null;
        while(in.dataPosition() < dataPosition) {
            int index = com.google.android.gms.common.internal.t.b_2.j(in);
            switch (com.google.android.gms.common.internal.t.b_2.g(index)) {
                case 1:
                    // Field ids 1 to 4 are read in any order; missing fields keep the defaults
                    // above.
                    statusCode = com.google.android.gms.common.internal.t.b_2.l(in, index);
                    break;
                case 2:
                    legacyVersion = com.google.android.gms.common.internal.t.b_2.l(in, index);
                    break;
                case 3:
                    pendingIntent = com.google.android.gms.common.internal.t.b_2.b(in, index, PendingIntent.CREATOR);
                    break;
                case 4:
                    str = com.google.android.gms.common.internal.t.b_2.c(in, index);
                    break;
                default:
                    // Unknown field ids are skipped so parcels with extra fields still read.
                    com.google.android.gms.common.internal.t.b_2.o(in, index);
            }
        }
        // Checks that reading ended exactly at the object's end.
        com.google.android.gms.common.internal.t.b_2.f(in, dataPosition);
        return new ConnectionResult(statusCode, legacyVersion, pendingIntent, str);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ConnectionResult[size];
    }
}
