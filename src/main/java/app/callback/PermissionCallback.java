/*
 * Callback that asks its implementer to request the given permissions for an activity, with a key,
 * a message and a request code.
 */
package app.callback;

import android.app.Activity;

public interface PermissionCallback {
    void requestPermission(String requestKey, String message, String[] permissions, int requestCode, Activity activityContext);
}
