/*
 * Public-field list row: a key, a title, a subtitle and a sort order that defaults to 0. Nothing
 * here sorts by that order or checks keys for duplicates.
 */
package app.model;

public class ListEntry {
    public int sortOrder;
    public String key, title, subtitle;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
