/*
 * Rebuilds the cascading region picker for the current level: the title text, the row of chips for
 * chosen levels, and the filtered list of candidate names at this level. levels, indices and query
 * are arrays shared with the caller, so changes made elsewhere, such as SearchTextWatcher writing
 * query[0], are picked up on the next run. The candidate list walks down tree through each
 * ScanGroup's filters, following indices for every level already chosen.
 */
package app.ui.handlers;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AudioAppUtils;
import app.util.ScanGroup;

import java.util.ArrayList;
import java.util.List;

public final class RegionListUpdater implements Runnable {
    public final TextView statusView;
    public final Context context;
    public final int[] levels;
    public final FeedAdapter adapter;
    public final ArrayList names;
    public final List tree;
    public final int[] indices;
    public final View emptyView;
    public final String[] query;
    public final EditText searchInput;
    public final RegionAdapter suggestionAdapter;
    public final TextView clearButton;

    public RegionListUpdater(TextView statusView, Context context, int[] levels, FeedAdapter adapter, ArrayList names, List tree, int[] indices, View emptyView, String[] query, EditText searchInput, RegionAdapter suggestionAdapter, TextView clearButton) {
        this.statusView = statusView;
        this.context = context;
        this.levels = levels;
        this.adapter = adapter;
        this.names = names;
        this.tree = tree;
        this.indices = indices;
        this.emptyView = emptyView;
        this.query = query;
        this.searchInput = searchInput;
        this.suggestionAdapter = suggestionAdapter;
        this.clearButton = clearButton;
    }

    @Override
    public final void run() {
        Context context = this.context;
        // levels[0] picks the title: 1, 2 and 3 each have their own string, and 0 or any other
        // value shares the last one.
        String s = this.levels[0] == 1 ? context.getString(2131886690) : this.levels[0] == 2 ? context.getString(2131886691) : this.levels[0] == 3 ? context.getString(2131886693) : context.getString(2131886692);
        this.statusView.setText(s);
        int choiceLevel = this.levels[0];
        ArrayList chips = new ArrayList();
        for (int i = 0; i < this.names.size(); ++i) {
            String name = (String)this.names.get(i);
            // Placeholder names get no chip, but the kept chips keep their position in names as
            // their index, so each chip still carries the level it was taken from.
            if (!AudioAppUtils.isPlaceholderName(name)) {
                chips.add(new ChoiceItem(i, name, false));
            }
        }
        // When names has exactly levels[0] entries, the current level has no pick yet, so a
        // selected prompt chip for that level is appended; with two names at level 2 that chip
        // gets index 2. Otherwise a chip picked by fromEnd is marked selected, and if there are no
        // chips a default selected chip with index 0 is added.
        if (this.names.size() == choiceLevel) {
            s = choiceLevel == 1 ? context.getString(2131886694) : choiceLevel == 2 ? context.getString(2131886695) : choiceLevel == 3 ? context.getString(2131886697) : context.getString(2131886696);
            chips.add(new ChoiceItem(choiceLevel, s, true));
        } else if (!chips.isEmpty()) {
            ((ChoiceItem) app.util.InlineHelpers.fromEnd(1, chips)).selected = true;
        } else {
            chips.add(new ChoiceItem(0, context.getString(2131886696), true));
        }
        // The adapter's own backing list is cleared and refilled in place rather than replaced,
        // and the adapter is then told that the whole data set changed.
        ArrayList adapterItems = (ArrayList) this.adapter.data;
        adapterItems.clear();
        adapterItems.addAll(chips);
        this.adapter.notifyDataSetChanged();
        int choiceLevel2 = this.levels[0];
        ArrayList suggestions = new ArrayList();
        if (choiceLevel2 <= 0) {
            for (ScanGroup node : (List<ScanGroup>)this.tree) {
                suggestions.add(node.key);
            }
        } else {
            List cur = this.tree;
            int size = cur.size();
            int idx = this.indices[0];
            // Each stored index is clamped into the list's range before use: with 5 nodes an index
            // of 7 becomes 4, and a negative index becomes 0.
            int safe = size - 1;
            if (safe >= 0 && idx >= 0) {
                if (idx > safe) idx = safe;
            } else {
                idx = 0;
            }
            ScanGroup node1 = (ScanGroup)cur.get(idx);
            List lv1 = node1.filters;
            if (choiceLevel2 == 1) {
                for (ScanGroup n : (List<ScanGroup>)lv1) {
                    suggestions.add(n.key);
                }
            } else if (!lv1.isEmpty()) {
                int s2 = lv1.size();
                int idx2 = this.indices[1];
                int safe2 = s2 - 1;
                if (safe2 >= 0 && idx2 >= 0) {
                    if (idx2 > safe2) idx2 = safe2;
                } else {
                    idx2 = 0;
                }
                ScanGroup node2 = (ScanGroup)lv1.get(idx2);
                List lv2 = node2.filters;
                if (choiceLevel2 == 2) {
                    for (ScanGroup n : (List<ScanGroup>)lv2) {
                        suggestions.add(n.key);
                    }
                } else if (!lv2.isEmpty()) {
                    int s3 = lv2.size();
                    int idx3 = this.indices[2];
                    int safe3 = s3 - 1;
                    if (safe3 >= 0 && idx3 >= 0) {
                        if (idx3 > safe3) idx3 = safe3;
                    } else {
                        idx3 = 0;
                    }
                    ScanGroup node3 = (ScanGroup)lv2.get(idx3);
                    for (ScanGroup n : (List<ScanGroup>)node3.filters) {
                        suggestions.add(n.key);
                    }
                }
            }
        }
        // The search box is shown only at level 3 with more than 12 candidates: 12 candidates keep
        // it hidden and 13 show it.
        boolean showSearch = this.levels[0] == 3 && suggestions.size() > 12;
        this.emptyView.setVisibility(showSearch ? 0 : 8);
        // When search is hidden, any leftover query is dropped. If the input still holds text, it
        // is cleared and this run stops early. SearchTextWatcher, when attached to that input,
        // reacts to the change by running this updater again with the empty query.
        if (!showSearch) {
            if (!this.query[0].isEmpty()) {
                this.query[0] = "";
            }
            if (this.searchInput.getText() != null && this.searchInput.getText().length() > 0) {
                this.searchInput.setText("");
                return;
            }
        }
        String normalized = this.query[0];
        ArrayList items = new ArrayList();
        for (int i = 0; i < suggestions.size(); ++i) {
            String name = (String)suggestions.get(i);
            // An empty query keeps every candidate; otherwise matching is a case-sensitive
            // substring test. Each option keeps its index in the unfiltered suggestions list, so
            // filtering does not shift positions.
            boolean matches = normalized.isEmpty();
            if (matches || name.contains(normalized)) {
                items.add(new RegionOption(name, i));
            }
        }
        // The name already chosen at this level, if any, is handed to the adapter as its
        // selection; at a level not yet chosen it is null.
        String committed = this.levels[0] < this.names.size() ? (String)this.names.get(this.levels[0]) : null;
        ArrayList candidates = this.suggestionAdapter.items;
        candidates.clear();
        candidates.addAll(items);
        this.suggestionAdapter.selectedName = committed;
        this.suggestionAdapter.notifyDataSetChanged();
        this.clearButton.setVisibility(this.query[0].isEmpty() ? 8 : 0);
    }
}
