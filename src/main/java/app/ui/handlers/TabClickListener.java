/*
 * Handles taps on ProfileLikesDetailActivity's controls: mode 0 closes the activity, mode 1
 * selects the "video" tab and any other mode the "comment" tab.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.ProfileLikesDetailActivity;

public final class TabClickListener implements View.OnClickListener {
    public final ProfileLikesDetailActivity activity;
    public final int mode;

    public TabClickListener(ProfileLikesDetailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ProfileLikesDetailActivity activity;
        switch (this.mode) {
            case (0): {

                activity = this.activity;
                activity.finish();
                return;
            }
            case (1): {
                activity = this.activity;
                // Tapping the tab already shown does nothing; otherwise mode is set before
                // updateTabs, updateIndicator and loadData, which run in that order with true.
                if (!activity.mode.equals("video")) {
                    activity.mode = "video";
                    activity.updateTabs();
                    activity.updateIndicator(true);
                    activity.loadData(true);
                }
                return;
            }
        }

        activity = this.activity;
        if (!activity.mode.equals("comment")) {
            activity.mode = "comment";
            activity.updateTabs();
            activity.updateIndicator(true);
            activity.loadData(true);
        }
    }
}
