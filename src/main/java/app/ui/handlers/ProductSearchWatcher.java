package app.ui.handlers;

import android.text.Editable;
import android.text.TextWatcher;

import app.base.BaseActivity;

/**
 * Search box of the product-link sheet. Each change replaces the pending search (the selector's
 * pollTask), which runs after a short pause: MultiTaskRunnable kind 10 stores the query and
 * reloads the list.
 */
public final class ProductSearchWatcher implements TextWatcher {
    public final CategorySelector selector;
    public final BaseActivity activity;

    public ProductSearchWatcher(CategorySelector selector, BaseActivity activity) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public final void afterTextChanged(Editable s) {
        CategorySelector selector = this.selector;
        if (selector.pollTask != null) {
            selector.mainHandler.removeCallbacks(selector.pollTask);
        }
        selector.pollTask = new MultiTaskRunnable(selector, s == null ? "" : s.toString(), this.activity, 10);
        selector.mainHandler.postDelayed(selector.pollTask, 300L);
    }
}
