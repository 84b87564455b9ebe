/*
 * Holds one option for a choice list: a shown label, an integer value, and a selected flag that
 * can be changed.
 */
package app.ui.handlers;

public final class ChoiceItem {
    public final String label;
    public final int value;
    /**
     * Not final, so the selection can be toggled after the item is built.
     */
    public boolean selected;

    public ChoiceItem(int value, String label, boolean selected) {
        this.label = label;
        this.value = value;
        this.selected = selected;
    }
}
