/*
 * Name and value text stamped with a long timestamp. All three are public, default to null or 0,
 * and have no unit fixed for the timestamp.
 */
package app.model;

public class TimedValue {
    public String name, value ;
    public long timestamp ;

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
