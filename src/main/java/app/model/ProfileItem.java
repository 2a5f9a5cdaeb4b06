/*
 * Groups one TimingProfile.TimingEntry with a start and an end TimeWindow, an id and a label. The
 * windows are held apart from the entry's own startRange and endRange, and nothing here keeps them
 * in step. label has a setter but no getter.
 */
package app.model;

public class ProfileItem {
    public TimingProfile.TimingEntry entry;
    public TimingProfile.TimeWindow startWindow;
    public TimingProfile.TimeWindow endWindow;
    public String id;
    public String label ;

    public TimingProfile.TimeWindow getEndWindow() {
        return endWindow;
    }

    public String getId() {
        return id;
    }

    public TimingProfile.TimeWindow getStartWindow() {
        return startWindow;
    }

    public TimingProfile.TimingEntry getEntry() {
        return entry;
    }

    public void setEndWindow(TimingProfile.TimeWindow endWindow) {
        this.endWindow = endWindow;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStartWindow(TimingProfile.TimeWindow startWindow) {
        this.startWindow = startWindow;
    }

    public void setEntry(TimingProfile.TimingEntry entry) {
        this.entry = entry;
    }
}
