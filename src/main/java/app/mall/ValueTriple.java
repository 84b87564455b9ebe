/*
 * Immutable holder of an index, a selected flag and a count; the two constructors differ only in
 * argument order, and either one builds the same value.
 */
package app.mall;

public final class ValueTriple {
    public final int index;
    public final boolean selected;
    public final int count;

    public ValueTriple(final boolean status, final int i, final int count) {
        this.selected = status;
        this.index = i;
        this.count = count;
    }

    public ValueTriple(final int i, final boolean status, final int count) {
        this.index = i;
        this.selected = status;
        this.count = count;
    }
}
