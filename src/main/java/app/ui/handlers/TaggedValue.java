/*
 * Immutable pair of an integer tag and an arbitrary object value.
 */
package app.ui.handlers;

public final class TaggedValue {
    public final int tag;
    public final Object value;

    public TaggedValue(int i, Object obj) {
        this.tag = i;
        this.value = obj;
    }
}
