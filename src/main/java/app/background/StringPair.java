/*
 * Immutable pair of two strings, exposed as key and value.
 */
package app.background;

public final class StringPair {
    public final String key;
    public final String value;

    public StringPair(String first, String second) {
        this.key = first;
        this.value = second;
    }
}
