/*
 * Rebuilds a ConnectionResult from a safe-parcel encoded Parcel. The object header gives the end
 * position, and tagged fields are read until that point, each stored by field ID: version, status
 * code, pending intent or error message. Unknown IDs are skipped, and fields that never appear
 * keep their defaults of 0 or null. ensureAtEnd confirms that reading stopped exactly at the
 * object's end before the values go to ConnectionResults.create.
 */
package app.services;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.ConnectionResults;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads [ConnectionResult] objects from a [Parcel].
 */
public final class ConnectionResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int objectEnd = SafeParcelReader.validateObjectHeader(in);
        PendingIntent pendingIntent = null;
        int version = 0;
        int statusCode = 0;
        String errorMessage = null;
        // Each pass consumes one field header plus its payload, so the position moves forward
        // until it reaches objectEnd.
        while(in.dataPosition() < objectEnd) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    statusCode = SafeParcelReader.readInt(in, header);
                    break;
                case 3:
                    pendingIntent = SafeParcelReader.createParcelable(in, header, PendingIntent.CREATOR);
                    break;
                case 4:
                    errorMessage = SafeParcelReader.createString(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }
        SafeParcelReader.ensureAtEnd(in, objectEnd);
        return ConnectionResults.create(version, statusCode, pendingIntent, errorMessage);
    }

    @Override
    public final Object[] newArray(int size) {
        // Lets Parcel allocate typed arrays when reading lists of results.
        return new ConnectionResult[size];
    }
}
