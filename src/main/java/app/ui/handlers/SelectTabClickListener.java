/*
 * Click handler for two tabs of a CategorySelector: kind 0 selects mine and any other kind selects
 * public. Clicking the tab already selected does nothing. Otherwise it sets the selection, runs
 * the refresher MultiTaskRunnable, then calls AppUtils.startListLoading with the host activity and
 * the selector, passing true and false.
 */
package app.ui.handlers;

import android.view.View;

import app.base.BaseActivity;
import app.util2.AppUtils;

/** Switches the selector between the "mine" and "public" lists and reloads it. */
public final class SelectTabClickListener implements View.OnClickListener {
    public final int kind;
    public final CategorySelector owner;
    public final MultiTaskRunnable refresher;
    public final BaseActivity host;

    public SelectTabClickListener(CategorySelector owner, MultiTaskRunnable refresher, BaseActivity host, int id) {
        kind = id;
        this.owner = owner;
        this.refresher = refresher;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                CategorySelector selector = owner;
                if (!"mine".equals(selector.selection)) {
                    // The selection is written before refresher runs, so both the refresher and
                    // the loading call see the new value.
                    selector.selection = "mine";
                    refresher.run();
                    AppUtils.startListLoading(host, selector, true, false);
                }
                return;
            }
            default: {
                CategorySelector selector = owner;
                if (!"public".equals(selector.selection)) {
                    selector.selection = "public";
                    refresher.run();
                    AppUtils.startListLoading(host, selector, true, false);
                }
                return;
            }
        }
    }
}
