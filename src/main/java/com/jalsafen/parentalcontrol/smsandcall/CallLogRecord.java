package com.jalsafen.parentalcontrol.smsandcall;

/**
 * Plain holder for one call log entry; the date is kept as a string.
 */
public class CallLogRecord {

    private int type;
    private String date;
    private String name;
    private String number;

    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;

    }
}
