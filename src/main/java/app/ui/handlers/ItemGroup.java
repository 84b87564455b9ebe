/*
 * Immutable group of list entries with a title and a flag for whether the group is shown expanded.
 */
package app.ui.handlers;

import java.util.List;

public final class ItemGroup {

    public final boolean expanded;
    public final List entries;
    public final String title;

    public ItemGroup(String title, List entries, boolean z2) {
        this.title = title;
        this.expanded = z2;
        this.entries = entries;
    }
}
