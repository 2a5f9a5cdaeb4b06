package app.services;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads [Feature] objects from a [Parcel].
 */
public final class FeatureCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Position where this object's data ends.
        int finalize = com.google.android.gms.common.internal.t.b_2.p(parcel);
        String name = null;
        int legacyVersion = 0;
        // The -1 default means "not set", so a parcel without field 3 falls back to legacyVersion.
        long version = -1L;
        while(parcel.dataPosition() < finalize) {
            int beginningPosition = com.google.android.gms.common.internal.t.b_2.j(parcel);
            int fieldId = com.google.android.gms.common.internal.t.b_2.g(beginningPosition);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        // Skips unknown field ids so parcels carrying extra fields still read.
                        com.google.android.gms.common.internal.t.b_2.o(parcel, beginningPosition);
                    } else {
                        version = com.google.android.gms.common.internal.t.b_2.m(parcel, beginningPosition);
                    }
                } else {
                    legacyVersion = com.google.android.gms.common.internal.t.b_2.l(parcel, beginningPosition);
                }
            } else {
                name = com.google.android.gms.common.internal.t.b_2.c(parcel, beginningPosition);
            }
        }
        // Checks that reading stopped exactly at the object's end.
        com.google.android.gms.common.internal.t.b_2.f(parcel, finalize);
        return new Feature(name, legacyVersion, version);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Feature[size];
    }
}
