/*
 * Holder for three device identifiers (Android id, IMEI, MAC address), each private and null until
 * its setter runs.
 */
package app.model;

public class DeviceIdentity {
    private String androidId, imei, macAddress ;

    public String getAndroidId() {
        return androidId;
    }

    public String getImei() {
        return imei;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

}
