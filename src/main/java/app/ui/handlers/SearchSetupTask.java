/*
 * Runs one of three SearchActivity steps chosen by rounds. Round 1 fetches the program list, hands
 * a non-empty result to the repository and posts round 0 on mainHandler; round 0 then filters the
 * view model's device list and gives it to the adapter. Round 2, like any other value, pushes
 * panelView down below the status bar.
 */
package app.ui.handlers;

import app.remote.ProgramApi;

import com.raldevan.app.ui.SearchActivity;

import java.util.List;

import org.json.JSONArray;

public final class SearchSetupTask implements Runnable {
    public final SearchActivity activity;
    public final int rounds;

    public SearchSetupTask(SearchActivity activity, int rounds) {
        this.rounds = rounds;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SearchActivity activity;
        switch (this.rounds) {
            case (0): {
                activity = this.activity;

                // The device list may not be set yet; an absent or empty list leaves the adapter
                // untouched.
                List<Object> devices = (List)activity.viewModel.devices.getValue();
                if (devices == null || devices.isEmpty()) {
                    return;
                }
                // The adapter receives the list returned by matchConfiguredDevices, not the raw
                // devices.
                var filteredList = com.bumptech.glide.d_2.matchConfiguredDevices(activity, devices);
                activity.adapter.setItems(filteredList);
                return;
            }
            case (1): {
                activity = this.activity;
                try {
                    // Any exception from the fetch or the load is swallowed, leaving the list as
                    // it was; an empty array skips both the load and the round-0 refresh.
                    JSONArray ja = ProgramApi.getInstance().fetchProgramList();
                    if (ja.length() > 0) {
                        activity.repository.loadPrograms(ja);
                        activity.mainHandler.post(new SearchSetupTask(activity, 0));
                    }
                } catch (Exception ignored) {}
                return;
            }
            case (2): {
                activity = this.activity;
                int statusBarHeight = 0;
                // getIdentifier returns 0 when the platform dimension is absent, and the status
                // bar height then counts as 0.
                int resourceId =               activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0)
                {
                    statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
                }

                int paddingTop = activity.panelView.getPaddingTop();
                int dp = 16;
                // Adds to the current top padding: with 0 padding, a 72 px status bar and density
                // 3.0 the new top is 72 + 48 = 120 px, and each further run adds 120 again.
                int paddingTop2 = paddingTop + statusBarHeight + (int) (activity.getResources().getDisplayMetrics().density * dp);
                activity.panelView.setPadding(activity.panelView.getPaddingLeft(), paddingTop2,
                        activity.panelView.getPaddingRight(), activity.panelView.getPaddingBottom());
                return;
            }
        }

        activity = this.activity;
        int statusBarHeight = 0;
        int resourceId =               activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }

        int paddingTop = activity.panelView.getPaddingTop();
        int dp = 16;
        int paddingTop2 = paddingTop + statusBarHeight + (int) (activity.getResources().getDisplayMetrics().density * dp);
        activity.panelView.setPadding(activity.panelView.getPaddingLeft(), paddingTop2,
                activity.panelView.getPaddingRight(), activity.panelView.getPaddingBottom());
    }
}
