/*
 * Routes clicks from one listener class to the feed fragment or favorites controller, picking the
 * action by kind: 0 opens the item's author home, 1 runs the favorite click and schedules a
 * follow-up task, and any other value runs the like click and then syncs fullscreen actions.
 */
package app.ui.handlers;

import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final FavoritesController item;
    public final VideoFeedFragment presenter;

    public ActionClickListener2(VideoFeedFragment p, FavoritesController vh, int kind) {
        this.kind = kind;
        this.presenter = p;
        this.item = vh;
    }

    @Override public void onClick(View v) {
        // Values other than 0 and 1 fall to the default branch.
        switch (kind) {
            case 0: {
                VideoFeedFragment p = presenter;
                p.openAuthorHome(item.itemData);
                return;
            }
            case 1: {
                VideoFeedFragment p = presenter;
                FavoritesController vh = item;
                vh.onFavoriteClick();
                // The follow-up runs 400 ms later on the fragment's main handler.
                p.mainHandler.postDelayed(new UiTask2(p, 12, vh), 400L);
                return;
            }
            default: {
                VideoFeedFragment p = presenter;
                FavoritesController vh = item;
                vh.onLikeClick(true);
                // Runs after the like click so that the sync sees its result.
                p.syncFullscreenActions(vh);
                return;
            }
        }
    }
}
