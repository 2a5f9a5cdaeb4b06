/*
 * Describes one chapter by index, heading, label, anchor, excerpt, word count, status, path and
 * revision. Every field is package-private, and each setter copies its argument in without checks.
 */
package app.records;

public class ChapterRecord {
    String owner;
    /**
     * This is a plain long with no bounds check, so 0 is both the default before setIndex runs and
     * a value a caller may set on purpose. The field alone cannot tell the two apart.
     */
    long index;
    String note;
    String anchor;
    String label;
    String heading;
    String status;
    long wordCount;
    String excerpt;
    String path;
    String revision;

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public void setWordCount(long wordCount) {
        this.wordCount = wordCount;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

}
