/*
 * Holds one timing profile (name, icon, note, day code, slot start and end, priority, lock mode,
 * interval) together with its list of TimingEntry rows, each of which points to start and end
 * TimeWindow objects. Identity rests on the id alone: equals and hashCode look at no other field,
 * which fits storing profiles in sets or as map keys by id.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TimingProfile {
    private String id, name, note, icon, dayCode,
            slotStart, slotEnd, repeatDays;
    /**
     * endTime has a setter but no getter, as do repeatDays, lastModified and enabled.
     */
    private int priority, lockMode, endTime, interval;
    private long lastModified;
    private boolean enabled  ;

    public int getPriority() {
        return priority;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the lock mode as decimal text: "0" unblocked, "1" blocked; an unset value gives "0".
     */
    public String getLockMode() {
        return String.valueOf(lockMode);
    }

    public String getInterval() {
        // Decimal text of interval, so an unset interval comes back as "0".
        return String.valueOf(interval);
    }

    /**
     * Starts as an empty list, so getEntries returns a list rather than null unless setEntries has
     * stored null.
     */
    public List<TimingEntry> entries = new ArrayList<>();

    public List<TimingEntry> getEntries(){
        // Returns the held list itself, so callers that add or remove entries change this profile.
        return entries ;
    }

    public String getDayCode() {
        return dayCode;
    }

    public String getSlotEnd() {
        return slotEnd;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        // instanceof is false for null too, which makes the null check above a quick early exit.
        if ( !(obj instanceof TimingProfile)) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        TimingProfile other = (TimingProfile) obj;

        // Profiles with the same id are equal even when every other field differs.
        return other.getId().equals(this.getId());
    }

    @Override
    public int hashCode() {
        // Hashes only id, which matches equals: two profiles whose id is "7" get the same hash
        // whatever else they hold.
        return Objects.hash(this.id);
    }

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getSlotStart() {
        return slotStart;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLockMode(int lockMode) {
        this.lockMode = lockMode;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setEntries(List<TimingEntry> entries) {
        this.entries = entries;
    }

    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setDayCode(String dayCode) {
        this.dayCode = dayCode;
    }

    public void setSlotEnd(String slotEnd) {
        this.slotEnd = slotEnd;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSlotStart(String slotStart) {
        this.slotStart = slotStart;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * One timed row of a profile: ids, day code and label, text fields, flags, timestamps, its
     * start and end windows and an index. comment, summary and tag have setters but no getters.
     */
    public static class TimingEntry {
        public String id, dayCode, dayLabel, comment, summary, tag;
        /**
         * All four flags are false until set.
         */
        public boolean visible, active, deleted, locked;
        public long updatedAt, createdAt;
        /**
         * These windows are separate TimeWindow objects; an entry shares them only if a caller
         * stores the same instance.
         */
        public TimeWindow startRange, endRange;
        public int index;

        public String getId() {
            return id;
        }

        public TimeWindow getEndRange() {
            return endRange;
        }

        public String getDayCode() {
            return dayCode;
        }

        public int getIndex() {
            return index;
        }

        public TimeWindow getStartRange() {
            return startRange;
        }

        public String getDayLabel() {
            return dayLabel;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        public void setUpdatedAt(long updatedAt) {
            this.updatedAt = updatedAt;
        }

        public void setEndRange(TimeWindow endRange) {
            this.endRange = endRange;
        }

        public void setDayCode(String dayCode) {
            this.dayCode = dayCode;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        public void setStartRange(TimeWindow startRange) {
            this.startRange = startRange;
        }

        public void setDayLabel(String dayLabel) {
            this.dayLabel = dayLabel;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }
    }

    /**
     * A time span given as start and end text with a date, plus enabled and repeating flags that
     * default to false.
     */
    public static class TimeWindow {
        public String startTime, endTime, date;
        public boolean enabled, repeating;

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getDate() {
            return date;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isRepeating() {
            return repeating;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setRepeating(boolean repeating) {
            this.repeating = repeating;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
