/*
 * Handles taps on a row of the profile relations list. The hosting ProfileRelationsActivity is
 * reached through the data field of the holder's adapter. Action 0 opens the user's home page by
 * openId, action 3 queues a BackgroundTaskRunnable on the activity's executor, and every other
 * action opens the user menu for the row's item.
 */
package app.ui.handlers;

import android.content.Context;
import android.view.View;

import com.raldevan.app.ui.ProfileRelationsActivity;
import com.raldevan.app.ui.UserHomeActivity;

// Click handler for a row of the relations list; the action index selects the behaviour.
public final class ProfileRelationsClickListener implements View.OnClickListener {

    public final int action;
    public final RelationItem item;
    public final RelationViewHolder holder;

    public ProfileRelationsClickListener(RelationViewHolder holder, RelationItem item, int action) {
        this.action = action;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        RelationItem item = this.item;
        RelationViewHolder holder = this.holder;
        switch (action) {

            case 0: {
                // The cast throws ClassCastException if the adapter's data field holds something
                // other than a ProfileRelationsActivity.
                Context activity = (ProfileRelationsActivity) holder.adapter.data;
                int i = ProfileRelationsActivity.ZERO_FLAG;
                activity.startActivity(UserHomeActivity.createIntent(activity, item.openId));
                break;
            } case 1: {
                ProfileRelationsActivity.showUserMenu((ProfileRelationsActivity) holder.adapter.data, item);
                break;
            } case 2: {
                ProfileRelationsActivity.showUserMenu((ProfileRelationsActivity) holder.adapter.data, item);
                break;
            } case 3: {
                ProfileRelationsActivity activity3 = (ProfileRelationsActivity) holder.adapter.data;
                int i2 = ProfileRelationsActivity.ZERO_FLAG;
                // Action 3's work runs on the activity's executor, not on the click thread; the
                // task gets the item, the flag true and selector 5.
                BackgroundTaskRunnable task = new BackgroundTaskRunnable(activity3, item, true, 5);
                activity3.executor.execute(task);
                break;
            } default: {
                ProfileRelationsActivity.showUserMenu((ProfileRelationsActivity) holder.adapter.data, item);
                break;
            }
        }
    }
}
