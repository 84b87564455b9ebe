/*
 * Applies the server's answer to a favorite or like toggle on the video detail presenter, carrying
 * the request token, a state and count to restore, and the ApiResult. kind 0 works on the favorite
 * fields and any other kind on the like fields, and both branches take the same steps. A reply is
 * dropped unless its token still equals the presenter's request id, and the UI changes only when
 * the token also equals the presenter's videoId. Failure puts back the passed state and count and
 * reports the error, while success adopts the server's flag and count and then applies the
 * presenter's queued toggle.
 */
package app.ui.handlers;

import android.widget.TextView;

import app.mall.ApiResult;
import app.mall.MallApi;
import app.mall.VideoActionUiHelper;
import app.util.ToastHelper;

import com.raldevan.app.ui.ProfileVideoDetailActivity;

import org.json.JSONObject;

public final class FavoriteUpdateRunnable implements Runnable {

    /**
     * Selects the branch: 0 handles favorites and any other value handles likes.
     */
    public final int kind;
    public final VideoDetailPresenter owner;
    /**
     * Compared both with the presenter's request id and with its videoId, so it carries the id of
     * the video the request was made for.
     */
    public final long requestToken;
    /**
     * Read only on success, as the flag value when the response has no usable boolean field.
     */
    public final boolean previousState;
    /**
     * Read only on failure, where the presenter's flag is set to this value together with count.
     */
    public final boolean newState;
    public final long count;
    public final ApiResult result;

    public FavoriteUpdateRunnable(VideoDetailPresenter owner, long requestToken, boolean previousState, boolean newState, long count, ApiResult result, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.requestToken = requestToken;
        this.previousState = previousState;
        this.newState = newState;
        this.count = count;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                VideoDetailPresenter viewHolder = owner;
                // A newer request has replaced this one and its id no longer matches, so this
                // reply must not clear the pending flag the newer request owns.
                if (viewHolder.favoriteRequestId != requestToken) {
                    return;
                }
                // Cleared before the video check, so a reply for a video the presenter has since
                // left still unlocks new favorite requests.
                viewHolder.favoritePending = false;
                viewHolder.favoriteRequestId = 0L;
                // Example: token 42 and request id 42, but videoId is now 57; the lock is
                // released, the queued toggle for the old video is dropped and nothing is drawn.
                if (viewHolder.videoId != requestToken) {
                    viewHolder.pendingFavorite = null;
                    return;
                }
                FeedAdapter adapter = viewHolder.host;
                // No views are touched once the hosting activity is finishing, and pendingFavorite
                // is kept in that case.
                if (((ProfileVideoDetailActivity) adapter.owner).isFinishing()) {
                    return;
                }
                ApiResult apiResult = result;
                boolean success = apiResult.success;
                TextView countView = viewHolder.favoriteCountText;
                // Failure path: rolls the optimistic change back so the label, the icon and the
                // cached JSON agree again.
                if (!success) {
                    boolean state = newState;
                    viewHolder.favorited = state;
                    long restoredCount = count;
                    countView.setText(viewHolder.formatCountLabel(2131887308, restoredCount));
                    viewHolder.refreshIcons();
                    // videoInfo is the cached item JSON, and keeping it in step means a later
                    // rebind shows the restored values; a JSONException from put is ignored
                    // because the view is already correct.
                    JSONObject info = viewHolder.videoInfo;
                    if (info != null) {
                        try {
                            info.put("favorited", state);
                            info.put("favoriteCount", restoredCount);
                        } catch (Exception ignored) {
                        }
                    }
                    String message = apiResult.message;
                    ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) adapter.owner;
                    // A message carrying the login marker sends the user to login instead of being
                    // shown, and a null message is replaced by a fixed string resource.
                    if (MallApi.containsLoginMarker(message)) {
                        MallApi.requireLogin(activity);
                    } else {
                        ToastHelper.showToast(activity, message == null ? activity.getString(2131886510) : message, 0);
                    }
                    // A queued toggle is discarded after a failure rather than replayed.
                    viewHolder.pendingFavorite = null;
                    return;
                }
                JSONObject response = apiResult.json;
                if (response != null) {
                    // previousState is used when the response has no readable "favorited" boolean.
                    Boolean parsed = VideoActionUiHelper.parseBooleanField("favorited", response);
                    viewHolder.favorited = parsed != null ? parsed.booleanValue() : previousState;
                    // Example: {"favorited":true,"favoriteCount":12} sets the label to 12 and
                    // stores both fields, while {"favorited":true} leaves the label alone and
                    // stores only the flag; optLong yields 0 when the value is not numeric.
                    if (response.has("favoriteCount")) {
                        long newCount = response.optLong("favoriteCount", 0L);
                        countView.setText(viewHolder.formatCountLabel(2131887308, newCount));
                        JSONObject info = viewHolder.videoInfo;
                        if (info != null) {
                            try {
                                info.put("favorited", viewHolder.favorited);
                                info.put("favoriteCount", newCount);
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        JSONObject info = viewHolder.videoInfo;
                        if (info != null) {
                            try {
                                info.put("favorited", viewHolder.favorited);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                // Also runs when the response JSON is null, in which case the flag and the label
                // keep their optimistic values.
                viewHolder.refreshIcons();
                // Replays a toggle made while this request was in flight, which is only possible
                // now that the pending flag is cleared.
                viewHolder.applyPendingFavorite();
                return;
            }
            default: {
                // Mirrors the favorite branch step for step using likeRequestId, likePending,
                // liked, likeCountText and the "liked" and "likeCount" keys.
                VideoDetailPresenter viewHolder = owner;
                if (viewHolder.likeRequestId != requestToken) {
                    return;
                }
                viewHolder.likePending = false;
                viewHolder.likeRequestId = 0L;
                // As above, a reply for a video other than the shown one only releases the lock
                // and drops the queued like.
                if (viewHolder.videoId != requestToken) {
                    viewHolder.pendingLike = null;
                    return;
                }
                FeedAdapter adapter = viewHolder.host;
                if (((ProfileVideoDetailActivity) adapter.owner).isFinishing()) {
                    return;
                }
                ApiResult apiResult = result;
                boolean success = apiResult.success;
                TextView countView = viewHolder.likeCountText;
                // Same rollback as for favorites, using the like label resource.
                if (!success) {
                    boolean state = newState;
                    viewHolder.liked = state;
                    long restoredCount = count;
                    countView.setText(viewHolder.formatCountLabel(2131887309, restoredCount));
                    viewHolder.refreshIcons();
                    JSONObject info = viewHolder.videoInfo;
                    if (info != null) {
                        try {
                            info.put("liked", state);
                            info.put("likeCount", restoredCount);
                        } catch (Exception ignored) {
                        }
                    }
                    String message = apiResult.message;
                    ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) adapter.owner;
                    if (MallApi.containsLoginMarker(message)) {
                        MallApi.requireLogin(activity);
                    } else {
                        ToastHelper.showToast(activity, message == null ? activity.getString(2131886510) : message, 0);
                    }
                    viewHolder.pendingLike = null;
                    return;
                }
                JSONObject response = apiResult.json;
                if (response != null) {
                    // Falls back to previousState when "liked" is absent or cannot be read as a
                    // boolean.
                    Boolean parsed = VideoActionUiHelper.parseBooleanField("liked", response);
                    viewHolder.liked = parsed != null ? parsed.booleanValue() : previousState;
                    if (response.has("likeCount")) {
                        long newCount = response.optLong("likeCount", 0L);
                        countView.setText(viewHolder.formatCountLabel(2131887309, newCount));
                        JSONObject info = viewHolder.videoInfo;
                        if (info != null) {
                            try {
                                info.put("liked", viewHolder.liked);
                                info.put("likeCount", newCount);
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        JSONObject info = viewHolder.videoInfo;
                        if (info != null) {
                            try {
                                info.put("liked", viewHolder.liked);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                viewHolder.refreshIcons();
                // Applies a like tapped while this request was running.
                viewHolder.applyPendingLike();
                return;
            }
        }
    }
}
