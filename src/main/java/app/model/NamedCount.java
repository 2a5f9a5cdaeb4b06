/*
 * A name with a boxed Integer count, both set in the constructor; the count may be null.
 */
package app.model;

public class NamedCount {
    String  name ;
    Integer count ;

    public NamedCount(String name, Integer count) {
        this.name = name;
        this.count = count;
    }

    public Integer getCount() {
        return count;
    }

    public String getName() {
        return name;
    }
}
