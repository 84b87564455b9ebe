/*
 * Watches scrolling of the owner's content view and starts a background page load when the user
 * nears the end of the list. The owner's disconnecting flag serves as the in-flight guard: it is
 * set here before a ProbeTask thread starts, and this listener never clears it.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/** Scroll listener that triggers loading more audio materials. */
public final class LoadMoreScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final AudioSceneView owner;

    public LoadMoreScrollListener(AudioSceneView owner) {
        this.owner = owner;
    }

    @Override
    public final void onScrollChanged() {
        ViewGroup scroll = owner.contentScroll;
        if (scroll == null || owner.selectedKey == null) {
            return;
        }
        View child = scroll.getChildAt(0);
        if (child == null) {
            return;
        }
        // The remaining distance is the child's bottom minus the visible bottom. For example,
        // bottom 3000 with scrollY 2300 and height 500 leaves 200 px, which loads when dp(240) is
        // larger. A load also needs more pages, no load in flight, autoScroll on, and a non-empty
        // firmwareVersion or pendingUrl.
        if (child.getBottom() - (owner.contentScroll.getScrollY() + owner.contentScroll.getHeight())
                < owner.dp(240)
                && owner.selectedKey != null && owner.hasMore && !owner.disconnecting
                && owner.autoScroll && (owner.firmwareVersion != null && !owner.firmwareVersion.isEmpty()
                        || owner.pendingUrl != null && !owner.pendingUrl.isEmpty())) {
            // Set before the thread starts so later scroll events do not start a second load. The
            // next page is requested as pageSize + 1.
            owner.disconnecting = true;
            new Thread(new ProbeTask(owner, owner.firmwareVersion, owner.pendingUrl, owner.pageSize + 1, owner.progressPercent), "mat-load-more").start();
        }
    }
}
