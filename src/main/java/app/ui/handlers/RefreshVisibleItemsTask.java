/*
 * Pushes a video's width and height to the visible view holders that show the item with itemId.
 * Mode 0 treats target as a VideoFeedFragment and looks for FavoritesController holders under
 * verticalPager; any other mode treats it as a ProfileVideoDetailActivity and looks for
 * VideoDetailPresenter holders under viewPager. Only holders attached to the RecyclerView at that
 * moment are reached, so rows bound later don't get the size from this task.
 */
package app.ui.handlers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevan.app.ui.ProfileVideoDetailActivity;


public final class RefreshVisibleItemsTask implements Runnable {
    public final int mode;
    public final Object target;
    public final long itemId;
    public final int width;
    public final int height;

    /**
     * Arguments come in the order width, height, mode, itemId, target, which differs from the
     * field order.
     */
    public RefreshVisibleItemsTask(int width, int height, int mode, long itemId, Object target) {
        this.mode = mode;
        this.target = target;
        this.itemId = itemId;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        int width = this.width;
        int height = this.height;
        RecyclerView rv;
        switch (this.mode) {
            case 0: {

                // Mode 0 needs a VideoFeedFragment target for this cast; a detached fragment, a
                // missing pager or an itemId of 0 or below ends the task without changes.
                VideoFeedFragment fragment = (VideoFeedFragment)this.target;
                if (!fragment.isAdded()) {
                    return;
                }
                if (fragment.verticalPager == null) {
                    return;
                }
                if (this.itemId <= 0L) {
                    return;
                }
                RecyclerView recyclerView = null;
                if (fragment.verticalPager.getChildCount() > 0) {
                    // The pager's first child is taken as its RecyclerView; with no children there
                    // is nothing to update.
                    recyclerView = (RecyclerView) fragment.verticalPager.getChildAt(0);
                }
                if (recyclerView != null) {
                    for (int i = 0; i < recyclerView.getChildCount(); ++i) {
                        View child = recyclerView.getChildAt(i);
                        if (child != null) {
                            RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                            if (vh instanceof FavoritesController) {
                                FavoritesController holder = (FavoritesController) vh;
                                // There is no break, so every attached holder with a matching id
                                // is resized, not just the first.
                                if (holder.itemId == this.itemId) {
                                    holder.applyVideoSize(width, height);
                                }
                            }
                        }
                    }
                }
                return;
            }
        }

        // Every mode other than 0 lands here with the same guards, using isFinishing in place of
        // isAdded.
        ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity)this.target;
        if (activity.isFinishing()) {
            return;
        }
        if (activity.viewPager == null) {
            return;
        }
        if (this.itemId <= 0L) {
            return;
        }
        rv = null;
        if (activity.viewPager.getChildCount() > 0) {
            rv = (RecyclerView) activity.viewPager.getChildAt(0);
        }
        if (rv != null) {
            int i = 0;
            while (i < rv.getChildCount()) {
                View child = rv.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder vh = rv.getChildViewHolder(child);
                    if (vh instanceof VideoDetailPresenter) {
                        VideoDetailPresenter holder = (VideoDetailPresenter) vh;
                        if (holder.videoId == this.itemId) {
                            holder.setVideoSize(width, height);
                        }
                    }
                    ++i;
                    continue;
                }
                ++i;
            }
        }
    }
}
