/*
 * Feeds search box edits into the region picker. Each change trims the text, stores it in the
 * shared query slot, shows the clear control only for non-empty text and runs RegionListUpdater
 * again to refilter. Only onTextChanged does any work; the other two callbacks are empty.
 */
package app.ui.handlers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class SearchTextWatcher implements TextWatcher {
    public final String[] textHolder;
    public final TextView clearView;
    public final RegionListUpdater owner;

    public SearchTextWatcher(String[] textHolder, TextView clearView, RegionListUpdater owner) {
        this.textHolder = textHolder;
        this.clearView = clearView;
        this.owner = owner;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null sequence counts as empty, and because of the trim, spaces alone count as no
        // query.
        String value = s == null ? "" : s.toString().trim();
        String[] holder = this.textHolder;
        holder[0] = value;
        int visibility = value.isEmpty() ? 8 : 0;
        this.clearView.setVisibility(visibility);
        this.owner.run();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public final void afterTextChanged(Editable s) { }
}
