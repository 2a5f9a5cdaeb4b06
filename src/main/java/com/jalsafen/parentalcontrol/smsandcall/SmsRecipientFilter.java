package com.jalsafen.parentalcontrol.smsandcall;

import java.util.List;

/**
 * Plain pair of a label and its count; for an app policy the label is the policy id and the
 * addresses are its apps' Base64 icons.
 */
public class SmsRecipientFilter {
    private String label;
    private int count;
    /**
     * addresses is set separately from count, and nothing here keeps count equal to
     * addresses.size().
     */
    private List<String> addresses;

    public List<String> getAddresses() {
        return addresses;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getAddresses.
     */
    public void setAddresses(List<String> addresses) {
        this.addresses = addresses;
    }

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
