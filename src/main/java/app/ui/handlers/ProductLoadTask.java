/*
 * Sends a like (action 0) or favorite (any other action) request for video id on behalf of the
 * current user. It then posts a ReactionUpdateTask with the result, the two flags and the delay to
 * the owning VideoFeedFragment's mainHandler. The adapter's owner is cast to VideoFeedFragment in
 * each branch, so the task expects an adapter owned by that fragment. The ReactionUpdateTask code
 * is 1 for the like and 0 for the favorite, the reverse of this task's own codes.
 */
package app.ui.handlers;

import com.raldevan.app.R;

import app.mall.ApiResult;
import app.mall.MallApi;

public final class ProductLoadTask implements Runnable {
    public final int action;
    public final FavoritesController presenter;
    public final long id;
    /**
     * flagOne, flagTwo and delay are not read here; they are passed on unchanged to
     * ReactionUpdateTask.
     */
    public final boolean flagOne;
    public final boolean flagTwo;
    public final long delay;

    public ProductLoadTask(FavoritesController feedItemHolder, long id, boolean flagOne, boolean flagTwo, long delay, int action) {
        this.action = action;
        this.presenter = feedItemHolder;
        this.id = id;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.delay = delay;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                long id = this.id;
                FavoritesController feedItemHolder = this.presenter;
                FeedAdapter feedAdapter = feedItemHolder.adapter;
                ApiResult apiResult;
                try {
                    String uid = ((VideoFeedFragment) feedAdapter.owner).currentUserId();
                    // With no current user no request is sent; the result is a failure with a
                    // fixed message, and it is still posted.
                    if (uid == null || uid.isEmpty()) {
                        apiResult = ApiResult.failureOrAppDefault("\u8bf7\u5148\u767b\u5f55");
                    } else {
                        apiResult = MallApi.likeVideo(id, uid);
                    }
                } catch (Exception e) {
                    // The exception's message is used when present; otherwise the fragment's retry
                    // string is used.
                    apiResult = ApiResult.failureOrAppDefault(e.getMessage() != null ? e.getMessage() : ((VideoFeedFragment) feedAdapter.owner).getString(R.string.app_error_please_retry));
                }
                ((VideoFeedFragment) feedAdapter.owner).mainHandler.post(new ReactionUpdateTask(feedItemHolder, id, this.flagOne, this.flagTwo, this.delay, apiResult, 1));
                return;
            }
            default: {
                long id = this.id;
                FavoritesController feedItemHolder2 = this.presenter;
                FeedAdapter feedAdapter2 = feedItemHolder2.adapter;
                ApiResult apiResult2;
                try {
                    String uid2 = ((VideoFeedFragment) feedAdapter2.owner).currentUserId();
                    // Same not-logged-in check as the like branch, before the favorite request.
                    if (uid2 == null || uid2.isEmpty()) {
                        apiResult2 = ApiResult.failureOrAppDefault("\u8bf7\u5148\u767b\u5f55");
                    } else {
                        apiResult2 = MallApi.favoriteVideo(id, uid2);
                    }
                } catch (Exception e2) {
                    apiResult2 = ApiResult.failureOrAppDefault(e2.getMessage() != null ? e2.getMessage() : ((VideoFeedFragment) feedAdapter2.owner).getString(R.string.app_error_please_retry));
                }
                ((VideoFeedFragment) feedAdapter2.owner).mainHandler.post(new ReactionUpdateTask(feedItemHolder2, id, this.flagOne, this.flagTwo, this.delay, apiResult2, 0));
                return;
            }
        }
    }
}
