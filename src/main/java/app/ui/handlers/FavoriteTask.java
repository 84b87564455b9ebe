/*
 * Follow toggle for an author, split into two steps chosen by kind. Kind 0 reads the current user
 * id from the owning VideoFeedFragment. It calls MallApi.toggleFollow with that id and the stored
 * openid, then hands the ApiResult to the fragment's runOnUi as a DispatchRunnable of kind 4.
 * Without a user id it instead queues a kind 1 task on runOnUi. That task puts the openid into or
 * takes it out of hiddenOpenids according to enabled, refreshes the detail button, syncs the
 * author home and calls MallApi.requireLogin.
 */
package app.ui.handlers;

import app.mall.ApiResult;
import app.mall.DispatchRunnable;
import app.mall.MallApi;

public final class FavoriteTask implements Runnable {
    public final int kind;
    public final FavoritesController target;
    public final boolean enabled;
    public final String tag;

    public FavoriteTask(FavoritesController target, boolean targetFavorite, String rollbackFavorite, int variant) {
        kind = variant;
        this.target = target;
        enabled = targetFavorite;
        tag = rollbackFavorite;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                FavoritesController holder1 = target;
                String string = ((VideoFeedFragment) holder1.adapter.owner).currentUserId();

                boolean bl = enabled;
                String openid = tag;
                VideoFeedFragment vff1 = (VideoFeedFragment) holder1.adapter.owner;
                // A null or empty user id skips the network call entirely, and the same enabled
                // flag and openid are carried unchanged into the kind 1 task.
                if (string == null || string.isEmpty()) {
                    vff1.runOnUi(new FavoriteTask(holder1, bl, openid, 1));
                } else {

                    ApiResult apiResult = MallApi.toggleFollow(string, openid);
                    vff1.runOnUi(new DispatchRunnable(4, holder1, apiResult, openid, bl));

                }
                break;
            default:
                FavoritesController holdersecond = target;
                boolean bol2 = enabled;
                String openidsecond = tag;
                if (bol2) {
                    ((VideoFeedFragment) holdersecond.adapter.owner).hiddenOpenids.add(openidsecond);
                } else {
                    ((VideoFeedFragment) holdersecond.adapter.owner).hiddenOpenids.remove(openidsecond);
                }
                holdersecond.updateDetailButton();
                ((VideoFeedFragment) holdersecond.adapter.owner).syncAuthorHome(openidsecond, bol2);
                MallApi.requireLogin(((VideoFeedFragment) holdersecond.adapter.owner).getActivity());
                break;
        }
    }
}
