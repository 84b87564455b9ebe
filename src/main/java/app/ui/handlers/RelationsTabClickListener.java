/*
 * Implements one click listener class for six buttons, selected by mode. Mode 0 closes the
 * activity, and modes 1 to 3 switch to the mutual, following or followers tab. Mode 4 sets the
 * filter to "all" and every other mode sets it to "mutual"; in both cases the filter buttons and
 * the list are then refreshed.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.ProfileRelationsActivity;

public final class RelationsTabClickListener implements View.OnClickListener {
    public final int mode;
    public final ProfileRelationsActivity activity;

    public RelationsTabClickListener(ProfileRelationsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                int i0 = ProfileRelationsActivity.ZERO_FLAG;
                activity.finish();
                return;
            case 1:
                int i1 = ProfileRelationsActivity.ZERO_FLAG;
                activity.switchTab("mutual");
                return;
            case 2:
                int i2 = ProfileRelationsActivity.ZERO_FLAG;
                activity.switchTab("following");
                return;
            case 3:
                int i3 = ProfileRelationsActivity.ZERO_FLAG;
                activity.switchTab("followers");
                return;
            case 4:
                int i4 = ProfileRelationsActivity.ZERO_FLAG;
                // The filter is stored before updateFilterButtons and applyDiffUpdates run, so
                // both of them see the new value.
                activity.currentFilter = "all";
                activity.updateFilterButtons();
                activity.applyDiffUpdates();
                return;
            // Any mode other than 0 to 4, including negative values, applies the "mutual" filter.
            default:
                int code = ProfileRelationsActivity.ZERO_FLAG;
                activity.currentFilter = "mutual";
                activity.updateFilterButtons();
                activity.applyDiffUpdates();
                return;
        }
    }
}
