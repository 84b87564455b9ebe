/*
 * Holds an integer index paired with a label string, both fixed at construction.
 */
package app.background;

public final class IndexedLabel {
    public final int index;
    public final String label;

    public IndexedLabel(int index, String label) {
        this.index = index;
        this.label = label;
    }
}
