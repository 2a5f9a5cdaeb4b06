/*
 * Callback told of a setting change, with its type, its mode and three flags.
 */
package app.callback;

public interface SettingChangeListener {
    void onSettingChanged(int changeType, int mode, boolean legacyMode, boolean singleInstance, boolean refresh);
}
