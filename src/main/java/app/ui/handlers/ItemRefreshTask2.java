/*
 * A task that works on one adapter position. Kind 0 asks the adapter to preload the feed at that
 * position. Any other kind finds the view holder at that position in the owning fragment's
 * vertical pager and resumes it if it is a FavoritesController.
 */
package app.ui.handlers;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemRefreshTask2 implements Runnable {
    public final int kind;
    public final FeedAdapter target;
    public final int position;

    public ItemRefreshTask2(FeedAdapter p0, int p1, int p2) {
        this.kind = p2;
        this.target = p0;
        this.position = p1;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                target.preloadFeed(position);
                break;
            default: {
                VideoFeedFragment owner = (VideoFeedFragment) target.owner;
                // The pager's first child is taken as its RecyclerView. With no children there is
                // nothing to resume.
                RecyclerView rv = owner.verticalPager.getChildCount() > 0 ? (RecyclerView) owner.verticalPager.getChildAt(0) : null;
                if (rv != null) {
                    // Returns null when the position is not currently laid out; the instanceof
                    // check then skips it.
                    RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
                    if (vh instanceof FavoritesController) {
                        ((FavoritesController) vh).resume();
                    }
                }
            }
        }
    }
}
