/*
 * Named quota with used and limit counts. name is reached only through its setter or the public
 * field, and nothing here compares used with limit.
 */
package app.model;

public class Quota {
    public String name;
    public int used, limit;

    public int getLimit() {
        return limit;
    }

    public int getUsed() {
        return used;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public void setName(String name) {
        this.name = name;
    }
}
