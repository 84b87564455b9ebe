/*
 * Starts work for a search result when its row is clicked, through the SearchActivity reached from
 * the adapter's callback. The click must pass several guards: the busy and pending flags taken
 * when the listener was made, a missing uuid, an item already loading, and no network. Only then
 * is progress marked at zero and a TaskRunner run on the activity's executor.
 */
package app.ui.handlers;

import android.view.View;

import miniprogram.download.MiniProgramManager;
import app.mall.TaskRunner;
import app.network.ActivityHolder;
import app.util.ToastHelper;
import com.raldevan.app.ui.SearchActivity;

import java.util.Objects;

import org.json.JSONObject;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class SearchItemClickListener implements View.OnClickListener {
    public final VideoListAdapter host;
    public final boolean busy;
    public final boolean pending;
    public final JSONObject item;

    public SearchItemClickListener(VideoListAdapter host, boolean busy, boolean pending, JSONObject item, int variant) {
        this.host = host;
        this.busy = busy;
        this.pending = pending;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        ActivityHolder callback = this.host.callback;
        // busy and pending were captured when this listener was created, so a later state change
        // needs a new listener to take effect.
        if (callback != null && !this.busy && !this.pending) {
            SearchActivity activity = (SearchActivity) callback.activity;
            JSONObject item = this.item;
            Objects.toString(item);
            String uuid = item.optString("uuid", "");
            if (uuid.isEmpty()) {
                ToastHelper.showToast(activity, activity.getString(2131888016), 0);
                return;
            }
            // An entry in loadingStates means this uuid is already being handled, so a second tap
            // only shows a toast.
            if (activity.adapter.loadingStates.containsKey(uuid)) {
                ToastHelper.showToast(activity, activity.getString(2131888005), 0);
                return;
            }
            // Progress is recorded before the network check, so it is recorded even when the
            // dialog below ends the click.
            activity.adapter.updateProgress(uuid, 0.0F);
            MiniProgramManager checker = new MiniProgramManager(activity);
            if (!checker.isNetworkAvailable()) {
                // Not ready: explain with a dialog instead of starting the task
                MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(activity);
                dialog.setTitle(2131886669);
                dialog.setMessage(2131886668);
                dialog.setPositiveButton(2131886509, null);
                dialog.show();
                return;
            }
            TaskRunner task = new TaskRunner(activity, uuid, checker, item, 13);
            activity.executor.execute(task);
        }
    }
}
