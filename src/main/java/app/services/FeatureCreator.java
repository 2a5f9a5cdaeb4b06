/*
 * Reads a Feature back from a safe-parcel Parcel by walking tagged fields up to the end given by
 * the object header. ID 1 is the name, 2 is the legacy int version, 3 is the long version, and any
 * other ID is skipped.
 */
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
        int objectEnd = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        int legacyVersion = 0;
        // Defaults to -1 so that a parcel without field 3 makes getVersion fall back to the legacy
        // value.
        long version = -1L;
        while(parcel.dataPosition() < objectEnd) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        version = SafeParcelReader.readLong(parcel, header);
                    }
                } else {
                    legacyVersion = SafeParcelReader.readInt(parcel, header);
                }
            } else {
                name = SafeParcelReader.createString(parcel, header);
            }
        }
        // Confirms that reading ended exactly at the object's end before the Feature is built.
        SafeParcelReader.ensureAtEnd(parcel, objectEnd);
        return new Feature(name, legacyVersion, version);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Feature[size];
    }
}
