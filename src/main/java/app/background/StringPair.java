package app.background;

/**
 * An immutable pair of strings. The constructor accepts nulls.
 */
public final class StringPair {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
