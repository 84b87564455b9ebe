/*
 * Click handler for two buttons on SearchActivity. Kind 0 closes the screen; any other kind stops
 * the view model's scanner and schedules a DispatchRunnable, or asks for location permission
 * first.
 */
package app.ui.handlers;

import android.view.View;

import app.emoji.DispatchRunnable;

import com.raldevan.app.ui.SearchActivity;

public final class SearchClickListener implements View.OnClickListener {
    public final int kind;
    public final SearchActivity activity;

    /**
     * Creates the click handler for one of the search screen's buttons.
     */
    public SearchClickListener(SearchActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Handles the click event associated with this callback.
     */
    @Override
    public final void onClick(View view) {
        SearchActivity activity = this.activity;
        switch (this.kind) {
        case 0:
            activity.finish();
            return;
        default:
        SearchActivity searchActivity = activity;
            // Clicks are ignored while the view model reports loading. A null value counts as not
            // loading, because Boolean.TRUE.equals(null) is false.
            if (Boolean.TRUE.equals(searchActivity.viewModel.loading.getValue())) return;
            if (searchActivity.hasLocationPermission()) {
                searchActivity.viewModel.scanner.stopScan();
                // The scanner is stopped first, and the DispatchRunnable runs 150 ms later on the
                // view model's handler. Without location permission, a dialog is shown instead.
                searchActivity.viewModel.handler.postDelayed(new DispatchRunnable(7, searchActivity.viewModel), 150L);
            } else {
                searchActivity.showPermissionDialog();
            }
            return;
        }
    }
}
