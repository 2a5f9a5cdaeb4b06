package com.jalsafen.parentalcontrol.smsandcall;

/**
 * One SMS: its provider id, date (ms), body, type ("sent" or other), address (the other party's
 * number) and upload status, "1" while selected.
 */
public class SmsRecord {
    /**
     * Every field is a String, the millisecond date included. uploadStatus starts at "0"; every
     * other field is null until its setter runs.
     */
    private String id, date, body, type, address, uploadStatus = "0";

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getBody() {
        return body;
    }

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Only "1" marks the record as selected; any other value, the default "0" included, does not.
     */
    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
