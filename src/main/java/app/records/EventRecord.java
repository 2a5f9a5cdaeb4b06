/*
 * Holds a calendar event's title, description, location, organizer, start and end times and an
 * all-day flag, each set on its own.
 */
package app.records;

public class EventRecord {
    boolean allDay;
    String description;
    String title;
    String location;
    /**
     * startTime and endTime have separate, unchecked setters, so an end earlier than the start is
     * stored as given. allDay stays false until set.
     */
    long endTime;
    String organizer;
    long startTime;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
