package app.services.wrappers;

import android.content.Context;

import com.google.android.gms.common.wrappers.PackageManagerWrapper;
import com.google.android.gms.common.wrappers.Wrappers;

/**
 * Gives the package manager wrapper for a context.
 */
public class PackageWrappers {
    public static PackageManagerWrapper of(Context context) {
        return Wrappers.packageManager(context);
    }
}
