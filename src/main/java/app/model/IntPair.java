/*
 * Mutable pair of ints, both 0 until set, and also writable directly as public fields.
 */
package app.model;

public class IntPair {
    public int first ;
    public int second ;

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
