package app.model;

/**
 * Device snapshot. The screen size and density are private, so they change only through the
 * setters; the rest are public fields.
 */
public class DeviceConfig {
    public String serialNumber, model, brand, osVersion, language, timezone ;
    private int screenWidth, screenHeight, density;
    public int ramMb, apiLevel, batteryLevel;
    public boolean rooted;
    public String id, urlQuery;
    private int timeLimit, limitPeriod;

    public String getProfileId() {
        return model;
    }

    public String getUserId() {
        return model;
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

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getRamMb() {
        return ramMb;
    }

    public String getOsVersion() {
        return osVersion;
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

    public String getLanguage() {
        return language;
    }

    public int getApiLevel() {
        return apiLevel;
    }

    public int getDensity() {
        return density;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getTimezone() {
        return timezone;
    }

    public boolean isRooted() {
        return rooted;
    }

    public void setRooted(boolean rooted) {
        this.rooted = rooted;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setRamMb(int ramMb) {
        this.ramMb = ramMb;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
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

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setApiLevel(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
