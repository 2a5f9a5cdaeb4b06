/*
 * Describes a named feature with a version, serialized in safe-parcel format as field 1 name,
 * field 2 legacy int version and field 3 long version. getVersion returns the long version unless
 * it is -1, in which case it returns the legacy value. equals, hashCode and toString all use the
 * name plus this effective version, so the legacy field is ignored once a real version is set.
 * FeatureCreator rebuilds instances from parcels.
 */
package app.services;

import android.os.Parcel;
import android.os.Parcelable;

public class Feature extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {

    /** Name of the feature. */
    private final String name;

    /** Legacy version, used when [version] is -1. */
    @Deprecated
    private final int legacyVersion;

    /** Version of the feature; -1 means it is not set. */
    private final long version;

    /** Constructs a Feature instance with specified values. */
    public Feature(String name, int legacyVersion, long version) {
       this.name = name;
       this.legacyVersion = legacyVersion;
       this.version = version;
    }

    @Override
    public boolean equals(Object o) {
       boolean areEqual = false;
       if (o instanceof Feature) {
          Feature other = (Feature)o;
          // Names match when both are null or both are equal strings. For example, Feature("a", 3,
          // -1) equals Feature("a", 0, 3) because both effective versions are 3.
          if (this.getName() != null && this.getName().equals(other.getName()) ||
                  this.getName() == null && other.getName() == null) {
             if (this.getVersion() == other.getVersion()) {
                areEqual = true;
             }
          }
       }
       return areEqual;
    }

    public String getName() {
       return this.name;
    }

    @Override
    public int hashCode() {
       // Hashes the same name and effective version that equals compares, keeping the two
       // consistent.
       return com.google.android.gms.common.internal.Objects.hashCode(new Object[]{this.getName(), this.getVersion()});
    }

    public long getVersion() {
       long version = this.version;
       long legacyVersion = this.legacyVersion;
       return version == -1L ? legacyVersion : version;
    }

    @Override
    public String toString() {
        return com.google.android.gms.common.internal.Objects.toStringHelper(this)
                .add("name", this.getName())
                .add("version", this.getVersion()).toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int dataPosition = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(out);
        String name = this.getName();
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(out, 1, name, false);
        int legacyVersion = this.legacyVersion;
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(out, 2, legacyVersion);
        // Field 3 receives the effective version. A feature built with version -1 and legacy 5
        // writes 5 here, and once read back it has version 5 and legacy 5, so it stays equal to
        // the original.
        long version = this.getVersion();
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeLong(out, 3, version);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(out, dataPosition);
    }

    /** Creator to unmarshall data from [Parcel] */
    public static final Parcelable.Creator<Feature> CREATOR = new FeatureCreator();
}
