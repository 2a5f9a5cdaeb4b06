package com.jalsafen.parentalcontrol.smsandcall;

/**
 * A message-shaped row with an address; a policy's app row: date = Base64 icon, address = app
 * name, type = used seconds.
 */
public class SmsLogItem extends SmsRecord {
    /**
     * This field hides SmsRecord's own address. The accessors below override SmsRecord's, so
     * through either type the value lands here and SmsRecord's address stays null.
     */
    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
