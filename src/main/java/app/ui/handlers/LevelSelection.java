package app.ui.handlers;

import android.widget.EditText;

import java.util.ArrayList;

/**
 * The state a tap on the region picker's path row works on: the level being chosen, the names
 * picked so far, the index picked at each level, the search query and field, and the list update
 * to run afterwards.
 */
public final class LevelSelection {
    public final int[] level;
    public final ArrayList items;
    public final int[] counts;
    public final String[] names;
    public final EditText label;
    public final Runnable onChanged;

    public LevelSelection(int[] level, ArrayList items, int[] counts, String[] names, EditText label, Runnable onChanged) {
        this.level = level;
        this.items = items;
        this.counts = counts;
        this.names = names;
        this.label = label;
        this.onChanged = onChanged;
    }
}
