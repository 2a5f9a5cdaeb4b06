package app.applist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.constants.ParentalUtils;

/**
 * The parent's temporary exemption: when the window ends, the settings exemption (featureEnabled)
 * and the installer block are put back as the flags given ask.
 */
public class TimeoutDialog {
    /**
     * Two minutes: 2 * 60 * 1000 = 120000 ms.
     */
    private static final long WINDOW_MILLIS = 2 * 60 * 1000;
    /**
     * Bound to the main looper, so the restore runs on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable pending;

    public static void showTimeoutAlert(Context context, final boolean restoreFeature, final boolean restoreInstaller, boolean unused) {
        // Only one window runs at a time. A new call drops the pending restore and starts the two
        // minutes again.
        cancelTimer();
        pending = new Runnable() {
            @Override
            public void run() {
                if (restoreFeature)
                    ParentalUtils.featureEnabled = false;
                if (restoreInstaller)
                    LockController.installerBlockEnabled = true;
                // Cleared so that a later cancelTimer has nothing to remove.
                pending = null;
            }
        };
        handler.postDelayed(pending, WINDOW_MILLIS);
    }

    public static void cancelTimer() {
        // Removes only the restore still waiting, and the flags keep their current values.
        if (pending != null)
            handler.removeCallbacks(pending);
        pending = null;
    }
}
