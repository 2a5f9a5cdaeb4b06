/*
 * Turns each call into one debug line under the AnalyticsTracker tag, prefixed by its kind such as
 * "track", "screen" or "event". Nothing is kept or sent.
 */
package app.applist;

import android.content.Context;
import android.util.Log;

/** Records in the log the tags callers send after a local change and the network session edges. */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static AnalyticsTracker instance;

    public AnalyticsTracker(Context context) {
        // Each construction replaces the shared instance, so getInstance gives null until one
        // tracker has been built and the newest one after that. The context is not kept.
        instance = this;
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void start() {
        Log.d(TAG, "start");
    }

    public void startSession() {
        Log.d(TAG, "session start");
    }

    public void stopSession() {
        Log.d(TAG, "session stop");
    }

    public void track(String tag) {
        Log.d(TAG, "track " + tag);
    }

    public void trackScreen(String tag) {
        Log.d(TAG, "screen " + tag);
    }

    public void refresh(String tag) {
        Log.d(TAG, "refresh " + tag);
    }

    public void logEvent(String tag) {
        Log.d(TAG, "event " + tag);
    }
}
