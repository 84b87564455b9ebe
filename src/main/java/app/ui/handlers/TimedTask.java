/*
 * Carries deferred work for a VideoDetailPresenter, with timestamp acting as the request id. For
 * kinds 0 and 1, the id is a token: the pending like or favorite is applied only if the presenter
 * still holds this exact id, so an older queued task does nothing. The default kind calls MallApi
 * on whatever thread runs this task. It then returns the result to the UI thread through a
 * MallBackgroundTask of kind 5.
 */
package app.ui.handlers;

import app.mall.ApiResult;
import app.mall.MallApi;
import app.mall.MallBackgroundTask;
import app.mall.SessionTokenCache;

import com.raldevan.app.ui.ProfileVideoDetailActivity;

/**
 * Runnable bound to a VideoDetailPresenter and a request id; kind selects the action:
 * 0 = finish a pending like, 1 = finish a pending favorite, other = load the video detail.
 */
public final class TimedTask implements Runnable {
    public final long timestamp;
    public final VideoDetailPresenter owner;
    public final int kind;

    public TimedTask(VideoDetailPresenter host, long param, int kind) {
        this.kind = kind;
        this.owner = host;
        this.timestamp = param;
    }

    @Override
    public final void run() {
        long id = this.timestamp;
        VideoDetailPresenter enclosing = this.owner;
        switch (kind) {
            case 0:
                boolean like = enclosing.likePending;
                // For example, likeRequestId 42 with a task id of 41 is ignored. On a match, the
                // flag and id are cleared before applyPendingLike, so a repeat run finds nothing
                // pending.
                if (like && enclosing.likeRequestId == id) {
                    enclosing.likePending = false;
                    enclosing.likeRequestId = 0L;
                    enclosing.applyPendingLike();
                    return;
                }
                return;
            case 1:
                boolean fav = enclosing.favoritePending;
                // The same token rule as the like branch, applied to the favorite fields.
                if (fav && enclosing.favoriteRequestId == id) {
                    enclosing.favoritePending = false;
                    enclosing.favoriteRequestId = 0L;
                    enclosing.applyPendingFavorite();
                    return;
                }
                return;
            default:
                // host.owner must be a ProfileVideoDetailActivity; any other owner fails this
                // cast.
                ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) enclosing.host.owner;
                String token = SessionTokenCache.getSessionToken(activity);
                ApiResult result = MallApi.fetchVideoDetail(id, token);
                MallBackgroundTask sub = new MallBackgroundTask(enclosing, id, result, 5);
                ((ProfileVideoDetailActivity) enclosing.host.owner).runOnUiThread(sub);
                return;
        }
    }
}
