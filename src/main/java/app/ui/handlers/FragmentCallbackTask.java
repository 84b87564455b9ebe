/*
 * Delayed callback that applies a measured video size to a feed item holder only while the result
 * still belongs to it. It needs the owning VideoFeedFragment to still be added and the holder's
 * itemId to still equal the requestId captured at creation, because the holder may have been
 * rebound to another item.
 */
package app.ui.handlers;

import android.graphics.Point;

public final class FragmentCallbackTask implements Runnable {

    public final int mode;

    public final FavoritesController host;

    public final long requestId;

    public final int primary;

    public final int secondary;

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                FavoritesController host = this.host;
                if (((VideoFeedFragment) host.adapter.owner).isAdded() && host.itemId == this.requestId) {
                    host.applyVideoSize(this.primary, this.secondary);
                }
                return;
            // Every mode other than 0 also requires that no size is cached yet for this requestId,
            // so a cached size wins.
            default:
                FavoritesController host2 = this.host;
                FeedAdapter adapter = host2.adapter;
                if (((VideoFeedFragment) adapter.owner).isAdded() && host2.itemId == this.requestId && ((Point) ((VideoFeedFragment) adapter.owner).sizeCache.get(this.requestId))
                    == null) {
                    host2.applyVideoSize(this.primary, this.secondary);
                }
                return;
        }
    }

    public FragmentCallbackTask(FavoritesController holder, long requestId, int primary, int secondary, int mode) {
        this.mode = mode;
        this.host = holder;
        this.requestId = requestId;
        this.primary = primary;
        this.secondary = secondary;
    }
}
