/*
 * Immutable pair of a text and a float ratio, both set in the constructor.
 */
package app.ui.handlers;

public final class StringFloatPair {
    public final String text;
    public final float ratio;

    public StringFloatPair(String str, float f) {
        this.text = str;
        this.ratio = f;
    }
}
