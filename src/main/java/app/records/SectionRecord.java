/*
 * Describes a section by key, kind, anchor, heading, summary and footer, all strings that stay
 * null until set. Fields are package-private, and each setter replaces its value without checks.
 */
package app.records;

public class SectionRecord {
    String anchor;
    String key;
    String footer;
    String summary;
    String kind;
    String heading;

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

}
