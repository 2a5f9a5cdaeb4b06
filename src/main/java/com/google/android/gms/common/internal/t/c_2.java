package com.google.android.gms.common.internal.t;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Writes parcel fields as a header of id and length followed by the content.
 */
public class c_2 {
  public static int a(Parcel parcel) {
    // Opens the outer object header; the caller must pass the returned position to b once all
    // fields are written.
    return m(parcel, 20293);
  }

  public static void b(Parcel parcel, int headerPosition) {
    o(parcel, headerPosition);
  }

  public static void c(Parcel parcel, int fieldId, boolean value) {
    p(parcel, fieldId, 4);
    parcel.writeInt(value ? 1 : 0);
  }

  public static void d(Parcel parcel, int fieldId, Bundle bundle, boolean nullVable) {
    // A null value writes a zero-length header only when nullVable is set; otherwise the field is
    // left out.
    if (bundle == null) {
      if (nullVable) {
        p(parcel, fieldId, 0);
        return;
      }
      return;
    }
    int writeHeaderStart = m(parcel, fieldId);
    parcel.writeBundle(bundle);
    o(parcel, writeHeaderStart);
  }

  public static void e(Parcel parcel, int fieldId, double value) {
    p(parcel, fieldId, 8);
    parcel.writeDouble(value);
  }

  public static void f(Parcel parcel, int fieldId, IBinder value, boolean nullVable) {
    if (value == null) {
      if (nullVable) {
        p(parcel, fieldId, 0);
        return;
      }
      return;
    }
    int writeHeaderStart = m(parcel, fieldId);
    parcel.writeStrongBinder(value);
    o(parcel, writeHeaderStart);
  }

  public static void g(Parcel parcel, int fieldId, int value) {
    p(parcel, fieldId, 4);
    parcel.writeInt(value);
  }

  public static void h(Parcel parcel, int fieldId, long value) {
    p(parcel, fieldId, 8);
    parcel.writeLong(value);
  }

  public static void i(Parcel parcel, int fieldId, Parcelable parcelable, int flag, boolean nullVable) {
    if (parcelable == null) {
      if (nullVable) {
        p(parcel, fieldId, 0);
        return;
      }
      return;
    }
    int writeHeaderStart = m(parcel, fieldId);
    parcelable.writeToParcel(parcel, flag);
    o(parcel, writeHeaderStart);
  }

  public static void j(Parcel parcel, int fieldId, String value, boolean nullVable) {
    if (value == null) {
      if (nullVable) {
        p(parcel, fieldId, 0);
        return;
      }
      return;
    }
    int writeHeaderStart = m(parcel, fieldId);
    parcel.writeString(value);
    o(parcel, writeHeaderStart);
  }

  /**
   * Each element gets a presence int: 0 for null, or 1 followed by its size and content.
   */
  public static <T extends Parcelable> void k(Parcel parcel, int fieldId, T[] array, int flag, boolean nullVable) {
    if (array == null) {
      if (nullVable) {
        p(parcel, fieldId, 0);
        return;
      }
      return;
    }
    int writeHeaderStart = m(parcel, fieldId);
    int length = array.length;
    parcel.writeInt(length);
    for (int i = 0; i < length; i++) {
      T item = array[i];
      if (item == null) {
        parcel.writeInt(0);
      } else {
        n(parcel, item, flag);
      }
    }
    o(parcel, writeHeaderStart);
  }

  public static <T extends Parcelable> void l(Parcel parcel, int fieldId, List<T> list, boolean nullVable) {
    if (list == null) {
      if (nullVable) {
        p(parcel, fieldId, 0);
        return;
      }
      return;
    }
    int writeHeaderStart = m(parcel, fieldId);
    int size = list.size();
    parcel.writeInt(size);
    for (int i = 0; i < size; i++) {
      T item = list.get(i);
      if (item == null) {
        parcel.writeInt(0);
      } else {
        n(parcel, item, 0);
      }
    }
    o(parcel, writeHeaderStart);
  }

  // Writes a header with a placeholder length and returns the position where the content starts
  private static int m(Parcel parcel, int fieldId) {
    // The upper 16 bits all set mark that the real length follows as the next int.
    parcel.writeInt(fieldId | -65536);
    parcel.writeInt(0);
    return parcel.dataPosition();
  }

  // Writes a presence marker, then patches it with the size of the written parcelable
  private static <T extends Parcelable> void n(Parcel parcel, T parcelable, int flag) {
    int dataPosition = parcel.dataPosition();
    parcel.writeInt(1);
    int dataPosition2 = parcel.dataPosition();
    parcelable.writeToParcel(parcel, flag);
    int dataPosition3 = parcel.dataPosition();
    // Seeks back to overwrite the presence marker with the content size, then returns to the end,
    // so the 1 is never left in place.
    parcel.setDataPosition(dataPosition);
    parcel.writeInt(dataPosition3 - dataPosition2);
    parcel.setDataPosition(dataPosition3);
  }

  // Fills in the length placeholder written by m()
  private static void o(Parcel parcel, int startPosition) {
    int dataPosition = parcel.dataPosition();
    // The placeholder sits in the 4 bytes just before the start, so that is where the length is
    // patched in.
    parcel.setDataPosition(startPosition - 4);
    parcel.writeInt(dataPosition - startPosition);
    parcel.setDataPosition(dataPosition);
  }

  // Short lengths are packed into the upper half of the field id, long ones follow in a separate int
  private static void p(Parcel parcel, int fieldId, int contentLength) {
    // Lengths below 65535 fit in the upper 16 bits, e.g. id 2 with length 4 writes 0x00040002;
    // 65535 itself would clash with the marker.
    if (contentLength < 65535) {
      parcel.writeInt(fieldId | (contentLength << 16));
      return;
    }
    parcel.writeInt(fieldId | -65536);
    parcel.writeInt(contentLength);
  }
}
