/*
 * Holds one profile's rule set: five single rules (device, camera, data, wifi and Bluetooth) and
 * per-app rules kept as a list and as a String-keyed map, together with start and end dates and an
 * owner name.
 */
package app.model;

import java.util.HashMap;
import java.util.List;

/**
 * A keyed group of app rules. dataRule has a setter but no getter. rules and appRules are
 * held separately and not kept in sync.
 */
public class ScheduleGroup {
    public String profileId;
    /**
     * The five single rules are written through save methods rather than set methods, and each one
     * is null until it is saved.
     */
    public AppRule bluetoothRule, cameraRule, dataRule, wifiRule, deviceRule;
    public List<AppRule> rules;
    /**
     * setAppRules keeps the caller's map itself, so later changes the caller makes to that map
     * show through getAppRules.
     */
    public HashMap<String, AppRule> appRules;
    /**
     * ownerName can be set but has no getter; both dates are plain strings and are never parsed
     * here.
     */
    public String startDate, endDate, ownerName;

    public String getStartDate() {
        return startDate;
    }

    public HashMap<String, AppRule> getAppRules() {
        return appRules;
    }

    public AppRule getDeviceRule() {
        return deviceRule;
    }

    public AppRule getCameraRule() {
        return cameraRule;
    }

    public AppRule getWifiRule() {
        return wifiRule;
    }

    public AppRule getBluetoothRule() {
        return bluetoothRule;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setAppRules(HashMap<String, AppRule> appRules) {
        this.appRules = appRules;
    }

    public void saveDeviceRule(AppRule deviceRule) {
        this.deviceRule = deviceRule;
    }

    public void saveCameraRule(AppRule cameraRule) {
        this.cameraRule = cameraRule;
    }

    public void saveDataRule(AppRule dataRule) {
        this.dataRule = dataRule;
    }

    public void saveWifiRule(AppRule wifiRule) {
        this.wifiRule = wifiRule;
    }

    public void setRules(List<AppRule> rules) {
        this.rules = rules;
    }

    public void saveBluetoothRule(AppRule bluetoothRule) {
        this.bluetoothRule = bluetoothRule;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }
}
