package app.model;

/**
 * Session and device details. Only sessionKey is private; every other field can also be written
 * directly.
 */
public class SessionRecord {
    public String userName, token, model, language, email, phone, os ;
    public String deviceId, imei ;
    private String sessionKey ;
    public int loginCount, sessionCount;
    public long startedAt;
    public boolean active;

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOs() {
        return os;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getModel() {
        return model;
    }

    public String getImei() {
        return imei;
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

    public void setOs(String os) {
        this.os = os;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setImei(String imei) {
        this.imei = imei;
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
