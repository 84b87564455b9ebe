/*
 * Runs deferred work for a WorksTabController, chosen by kind. Kind 0 sizes grid items from the
 * measured RecyclerView width and pushes the height into the adapter. Kind 1 loads the "fav" items
 * and hands them to the UI thread. Any other kind stops playback through the host's fragment,
 * which is cast to MediaControlCallback.
 */
package app.ui.handlers;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final WorksTabController host;

    public DeferredAction(WorksTabController host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (kind) {
        case 0:
            WorksTabController host = this.host;
            View recycler = host.recyclerView;
            if (recycler != null && host.adapter != null) {
                int width = recycler.getWidth() - host.recyclerView.getPaddingLeft() - host.recyclerView.getPaddingRight();
                // A width of 0 or less means the view isn't measured yet, so nothing changes.
                if (width > 0) {
                    int spacing = host.itemSpacing;
                    int columns = host.columnCount;
                    // Items are 4:3 tall relative to the column width.
                    int raw = (width - (columns - 1) * spacing) / columns;
                    int itemHeight = Math.max(1, (raw * 4) / 3);
                    host.extraHeight = itemHeight;
                    WorkListAdapter adapter = host.adapter;
                    adapter.itemHeight = itemHeight;
                    adapter.notifyDataSetChanged();
                    host.updateListHeight();
                    return;
                }
                return;
            }
            return;
        case 1:
            WorksTabController host2 = this.host;
            try {
                // loadItems runs on whatever thread calls run(). Only delivery of the list moves
                // to the UI thread, and only while the fragment is added. Any exception drops the
                // update.
                ArrayList list = host2.loadItems("fav");
                Fragment fragment = ((MediaControlCallback) host2.fragment).getFragment();
                if (fragment.isAdded()) {
                    fragment.requireActivity().runOnUiThread(new MultiTaskRunnable(host2, fragment, list, 12));
                    return;
                }
                return;
            } catch (Exception e) {
                return;
            }
        default:
            ((MediaControlCallback) this.host.fragment).stopPlayback();
            return;
        }
    }
}
