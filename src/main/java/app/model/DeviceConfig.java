/*
 * Mutable record of one device or profile configuration that mixes public fields with private ones
 * behind accessors. Nothing here checks or links the values, so each setter just overwrites its
 * own field.
 */
package app.model;

/**
 * A child profile: its row id, name, avatar, start and end date ("y/m/d"), whether it is active,
 * its block-by-rule and url-log settings. The screen width, block by rule and url log are private,
 * so they change only through the setters; the rest are public fields.
 */
public class DeviceConfig {
    /**
     * All of these strings default to null; the dates are kept as raw text and are never parsed
     * here.
     */
    public String serialNumber, profileId, avatar, startDate, endDate, name ;
    private int screenWidth, blockByRule, urlLog;
    public int ramMb, apiLevel, batteryLevel;
    /**
     * active is false until setActive or a direct write changes it.
     */
    public boolean active;
    /**
     * id and urlQuery have no getters or setters, so they are read and written only as public
     * fields.
     */
    public String id, urlQuery;
    /**
     * timeLimit and limitPeriod are private, so they change only through their setters; both start
     * at 0.
     */
    private int timeLimit, limitPeriod;

    public String getProfileId() {
        return profileId;
    }

    /**
     * Alias of getProfileId: both read the same field, so a call to setProfileId changes what each
     * of them returns.
     */
    public String getUserId() {
        return profileId;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public int getLimitPeriod() {
        return limitPeriod;
    }

    public void setLimitPeriod(int limitPeriod) {
        this.limitPeriod = limitPeriod;
    }

    public int getBlockByRule() {
        return blockByRule;
    }

    public int getRamMb() {
        return ramMb;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getApiLevel() {
        return apiLevel;
    }

    public int getUrlLog() {
        return urlLog;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBlockByRule(int blockByRule) {
        this.blockByRule = blockByRule;
    }

    public void setRamMb(int ramMb) {
        this.ramMb = ramMb;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setApiLevel(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    public void setUrlLog(int urlLog) {
        this.urlLog = urlLog;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
