/*
 * Runnable bound to a FeedAdapter and an adapter position. Kind 0 asks the adapter to preload the
 * profile at that position. Any other kind finds the video page holder at that position in the
 * detail screen and tells it that it is now shown.
 */
package app.ui.handlers;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevan.app.ui.ProfileVideoDetailActivity;


public final class ItemRefreshTask implements Runnable {
    public final int kind;
    public final FeedAdapter owner;
    public final int position;

    public ItemRefreshTask(FeedAdapter feedAdapter, int position, int kind) {
        this.kind = kind;
        this.owner = feedAdapter;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.preloadProfile(this.position);
                break;
            default:
                // This path requires the adapter's owner to be a ProfileVideoDetailActivity; any
                // other owner throws ClassCastException here.
                ProfileVideoDetailActivity profileVideoDetailActivity = (ProfileVideoDetailActivity) this.owner.owner;
                RecyclerView recyclerView = null;
                // The pager's first child is taken to be its RecyclerView; when the pager has no
                // children, nothing is notified.
                if (profileVideoDetailActivity.viewPager.getChildCount() > 0) {
                    recyclerView = (RecyclerView) profileVideoDetailActivity.viewPager.getChildAt(0);
                }
                if (recyclerView != null) {
                    // Only a VideoDetailPresenter gets onShown; a null or other holder is
                    // skipped.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(this.position);
                    if (holder instanceof VideoDetailPresenter) {
                        ((VideoDetailPresenter) holder).onShown();
                    }
                }
                break;
        }
    }
}
