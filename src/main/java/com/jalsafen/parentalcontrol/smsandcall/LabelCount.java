package com.jalsafen.parentalcontrol.smsandcall;

/**
 * Plain pair of a label and its count.
 */
public class LabelCount {
    private String label;
    private int count;

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
