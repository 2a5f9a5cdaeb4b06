package com.jalsafen.parentalcontrol.smsandcall;

/**
 * Plain holder for one call log entry; the date (ms) and duration (s) are kept as strings. Type 0
 * is outgoing, 1 incoming, any other missed; folder "1" = selected. Equal by number.
 */
public class CallLogItem {

    private int type;
    private String date;
    private String name;
    private String number;
    private String duration;
    /**
     * New items start unselected.
     */
    private String folder = "0";

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * Only the number counts, so two calls from one number are equal and hash alike. A set keeps
     * just one of them, and list removal takes the first with that number.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CallLogItem && java.util.Objects.equals(number, ((CallLogItem) o).number);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(number);
    }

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
