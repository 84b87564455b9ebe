/*
 * Bundles a list with a count that is stored as given rather than taken from the list's size.
 */
package app.ui.handlers;

import java.util.ArrayList;

public final class ListHolder {
    public final ArrayList items;
    public final int count;

    public ListHolder(int i, ArrayList list) {
        this.items = list;
        this.count = i;
    }
}
