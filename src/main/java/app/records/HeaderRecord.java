/*
 * A single key and value pair of strings, both null until their setters run.
 */
package app.records;

public class HeaderRecord {
    String key;
    String value;

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
