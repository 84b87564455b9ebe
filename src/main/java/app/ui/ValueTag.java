package app.ui;

/** A text paired with an int value. */
public final class ValueTag {
    public final String text;
    /**
     * Stored as given. No range check is made here.
     */
    public final int count;
    public ValueTag(String text, int count) { this.text = text; this.count = count; }
}
