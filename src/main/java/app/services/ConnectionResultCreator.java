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
        // Position where this object's data ends.
        int dataPosition = SafeParcelReader.validateObjectHeader(in);
        PendingIntent pendingIntent = null;
        int statusCode = 0;
        int legacyVersion = 0;
        String str = null;
        while(in.dataPosition() < dataPosition) {
            int index = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(index)) {
                case 1:
                    // Field ids 1 to 4 are read in any order; missing fields keep the defaults
                    // above.
                    statusCode = SafeParcelReader.readInt(in, index);
                    break;
                case 2:
                    legacyVersion = SafeParcelReader.readInt(in, index);
                    break;
                case 3:
                    pendingIntent = SafeParcelReader.createParcelable(in, index, PendingIntent.CREATOR);
                    break;
                case 4:
                    str = SafeParcelReader.createString(in, index);
                    break;
                default:
                    // Unknown field ids are skipped so parcels with extra fields still read.
                    SafeParcelReader.skipUnknownField(in, index);
            }
        }
        // Checks that reading ended exactly at the object's end.
        SafeParcelReader.ensureAtEnd(in, dataPosition);
        return ConnectionResults.create(statusCode, legacyVersion, pendingIntent, str);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ConnectionResult[size];
    }
}
