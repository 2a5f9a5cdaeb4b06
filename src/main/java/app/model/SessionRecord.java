/*
 * Mutable holder for one session or location entry: user, language, coordinates and cell tower
 * codes as strings, counts of logins and sessions, a start time as a long, and an active flag.
 * Every value is stored as given, with no parsing or range check.
 */
package app.model;

/**
 * A location log record: latitude, longitude, the cell tower (cell id, LAC, MCC, MNC) and the time
 * (s). Only sessionKey is private; every other field can also be written directly.
 */
public class SessionRecord {
    /**
     * Coordinates and tower codes are Strings, so null means unset and no numeric range applies.
     */
    public String userName, latitude, mcc, language, time, lac, cellId ;
    public String longitude, mnc ;
    private String sessionKey ;
    /**
     * The counts and startedAt default to 0 and active defaults to false; this class fixes no unit
     * for startedAt.
     */
    public int loginCount, sessionCount;
    public long startedAt;
    public boolean active;

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCellId() {
        return cellId;
    }

    public String getTime() {
        return time;
    }

    public String getLac() {
        return lac;
    }

    public String getLatitude() {
        return latitude;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public String getLanguage() {
        return language;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isActive() {
        return active;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }
}
