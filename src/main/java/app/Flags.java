/*
 * Holds two fixed boolean switches: debugging on, strict checking off.
 */
package app;

public final class Flags {

    public static final boolean debugMode = true;

    public static final boolean strictMode = false;

}
