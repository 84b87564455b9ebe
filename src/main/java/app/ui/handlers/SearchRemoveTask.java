package app.ui.handlers;

import android.os.Handler;

import com.raldevan.app.ui.SearchActivity;

import app.util.ToastHelper;

public final class SearchRemoveTask implements Runnable {
    public final SearchActivity activity;
    public final String query;
    public final int action;

    public SearchRemoveTask(SearchActivity activity, String query, int action) {
        this.action = action;
        this.activity = activity;
        this.query = query;
    }

    @Override
    public final void run() {
        String itemId = this.query;
        SearchActivity searchActivity = this.activity;
        switch (this.action) {
            case 0: {
                VideoListAdapter adapter = searchActivity.adapter;
                adapter.loadingStates.remove(itemId);
                adapter.progressMap.remove(itemId);
                int pos = adapter.indexOfUuid(itemId);
                // An item that is no longer in the list stops here, with its state already
                // cleared.
                if (pos < 0) {
                    break;
                }
                adapter.notifyItemChanged(pos);
                // Finishing requires a callback and a non-null item at that position. Otherwise
                // the row is only redrawn.
                if (adapter.callback != null && pos < adapter.items.size() && adapter.items.get(pos) != null) {
                    ((SearchActivity) adapter.callback.owner).finish();
                    break;
                }
                break;
            }
            case 1: {
                VideoListAdapter adapter = searchActivity.adapter;
                adapter.loadingStates.remove(itemId);
                adapter.progressMap.remove(itemId);
                int pos = adapter.indexOfUuid(itemId);
                if (pos >= 0) {
                    adapter.notifyItemChanged(pos);
                }
                // Unlike action 0, a missing item still gets the toast, because only the redraw
                // depends on the position.
                Handler mainHandler = ToastHelper.mainHandler;
                ToastHelper.showToast(searchActivity, searchActivity.getString(2131888007), 0);
                break;
            }
            default: {
                VideoListAdapter adapter = searchActivity.adapter;
                adapter.loadingStates.remove(itemId);
                adapter.progressMap.remove(itemId);
                int pos = adapter.indexOfUuid(itemId);
                if (pos >= 0) {
                    adapter.notifyItemChanged(pos);
                }
                // Works the same as action 1, but shows a different message string.
                Handler mainHandler = ToastHelper.mainHandler;
                ToastHelper.showToast(searchActivity, searchActivity.getString(2131888006), 0);
                break;
            }
        }
    }
}
