package app.applist;

import android.content.Context;

import java.io.File;

public class StorageHelper {
    /** The app's own directory on external storage, or its files directory when there is none. */
    public static File getStorageDir(Context context) {
        // Null while external storage is not available, hence the fallback to internal storage.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }
}
