/*
 * Holds one link's href, target, label and relation strings and a long checkedAt value. All fields
 * are package-private, and each setter overwrites its field without conditions.
 */
package app.records;

public class LinkRecord {
    String href;
    long checkedAt;
    String target;
    String label;
    String relation;

    public void setHref(String href) {
        this.href = href;
    }

    public void setCheckedAt(long checkedAt) {
        this.checkedAt = checkedAt;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

}
