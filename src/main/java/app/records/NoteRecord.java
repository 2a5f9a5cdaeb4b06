/*
 * Holds a note's body text, author name, pinnedBy value, tag, colour string and long timestamp.
 * Each field is package-private and is set by its own unchecked setter.
 */
package app.records;

public class NoteRecord {
    /**
     * setColorHex stores any string as given, and nothing here checks that it is a hex colour.
     */
    String colorHex;
    String bodyText;
    String pinnedBy;
    String authorName;
    long timestamp;
    String tag;

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setPinnedBy(String pinnedBy) {
        this.pinnedBy = pinnedBy;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
