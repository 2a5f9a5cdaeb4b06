package app.services;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads [Feature] objects from a [Parcel].
 */
public final class FeatureCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Position where this object's data ends.
        int finalize = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        int legacyVersion = 0;
        // The -1 default means "not set", so a parcel without field 3 falls back to legacyVersion.
        long version = -1L;
        while(parcel.dataPosition() < finalize) {
            int beginningPosition = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(beginningPosition);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        // Skips unknown field ids so parcels carrying extra fields still read.
                        SafeParcelReader.skipUnknownField(parcel, beginningPosition);
                    } else {
                        version = SafeParcelReader.readLong(parcel, beginningPosition);
                    }
                } else {
                    legacyVersion = SafeParcelReader.readInt(parcel, beginningPosition);
                }
            } else {
                name = SafeParcelReader.createString(parcel, beginningPosition);
            }
        }
        // Checks that reading stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, finalize);
        return new Feature(name, legacyVersion, version);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Feature[size];
    }
}
