/*
 * Platform codes whose toString yields "0" or "1" instead of the constant name.
 */
package app.constants;

public enum Platform {
    ANDROID("0"),
    DESKTOP("1");

    private String value;

    Platform(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
