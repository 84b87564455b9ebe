/*
 * Delivers the outcome of a like request (any non-zero mode) or a favorite request (mode 0) to a
 * FavoritesController, with the result already fetched. requestId is compared with both the
 * controller's in-flight request id and its current itemId, so a stale response or one for a
 * rebound row is dropped. On failure, the caller's newState and count are written to the icons,
 * count label and itemData, and the error is surfaced. On success, the server's values are
 * applied, falling back to fallbackState when the field is absent. A queued toggle is then handed
 * to applyPendingLike or applyPendingFavorite.
 */
package app.ui.handlers;

import android.widget.Toast;

import app.mall.ApiResult;
import app.mall.MallApi;
import app.mall.VideoActionUiHelper;
import app.util.ToastHelper;

import com.raldevan.app.R;

import org.json.JSONObject;

public final class ReactionUpdateTask implements Runnable {
    public final int mode;
    public final FavoritesController owner;

    public final long requestId;

    public final boolean fallbackState;
    public final boolean newState;

    public final long count;
    public final ApiResult result;

    public ReactionUpdateTask(
            FavoritesController holder,
            long requestId,
            boolean fallbackState,
            boolean newState,
            long count,
            ApiResult result,
            int mode) {
        this.mode = mode;
        this.owner = holder;
        this.requestId = requestId;
        this.newState = newState;
        this.fallbackState = fallbackState;
        this.count = count;
        this.result = result;
    }

    @Override
    public void run() {
        switch (mode) {
            default: {
                // A response for an older request is ignored
                if (owner.likeRequestId != requestId) {
                    return;
                }
                // The in-flight flag and request id are cleared before the item and attachment
                // checks, so a new request can be sent even when this result is discarded below.
                owner.likeInFlight = false;
                owner.likeRequestId = 0L;
                // When the controller now shows another item, the queued like belonged to the old
                // item and is dropped.
                if (owner.itemId != requestId) {
                    owner.pendingLike = null;
                    return;
                }
                // When the fragment is detached, no UI work is done, and pendingLike is left as it
                // is.
                if (!((VideoFeedFragment) owner.adapter.owner).isAdded()) {
                    return;
                }
                // On failure, newState and count are applied to the liked flag, count label, icons
                // and itemData, so all of them show the same values.
                if (!result.success) {
                    owner.liked = newState;
                    owner.likeCountView.setText(owner.formatCount(R.string.video_like_label, count));
                    owner.refreshActionIcons();
                    if (owner.itemData != null) {
                        try {
                            owner.itemData.put("liked", newState);
                            owner.itemData.put("likeCount", count);
                        } catch (Exception ignored) {
                        }
                    }
                    String error = result.message;
                    // An error containing the login marker sends the user to login instead of
                    // showing a toast. A null message is replaced by the generic operation_failed
                    // string.
                    if (MallApi.containsLoginMarker(error)) {
                        MallApi.requireLogin(((VideoFeedFragment) owner.adapter.owner).getActivity());
                    } else {
                        ToastHelper.showToast(((VideoFeedFragment) owner.adapter.owner).requireContext(), error == null ? ((VideoFeedFragment) owner.adapter.owner).getString(R.string.operation_failed) : error, Toast.LENGTH_SHORT);
                    }
                    // After a failure, the queued toggle is discarded rather than replayed.
                    owner.pendingLike = null;
                    return;
                }
                JSONObject data = result.json;
                // A success without a JSON body changes nothing here, but the queued like is still
                // applied below.
                if (data != null) {
                    // liked comes from parseBooleanField, falling back to fallbackState when the
                    // field is missing or unparseable. The count is only touched when "likeCount"
                    // is present. For example, {"liked":true} updates the icon and itemData but
                    // leaves the count label unchanged.
                    Boolean liked = VideoActionUiHelper.parseBooleanField("liked", data);
                    owner.liked = liked != null ? liked : fallbackState;
                    if (data.has("likeCount")) {
                        // optLong yields 0 when the value cannot be read as a number.
                        long likeCount = data.optLong("likeCount", 0L);
                        owner.likeCountView.setText(owner.formatCount(R.string.video_like_label, likeCount));
                        if (owner.itemData != null) {
                            try {
                                owner.itemData.put("likeCount", likeCount);
                                owner.itemData.put("liked", owner.liked);
                            } catch (Exception ignored) {
                            }
                        }
                    } else if (owner.itemData != null) {
                        try {
                            owner.itemData.put("liked", owner.liked);
                        } catch (Exception ignored) {
                        }
                    }
                    owner.refreshActionIcons();
                }
                owner.applyPendingLike();
                return;
            }
            // Follows the same flow as the like branch, using favoriteRequestId, favoriteInFlight,
            // pendingFavorite, the "favorited" and "favoriteCount" keys, and the favorite count
            // view.
            case 0: {
                // A response for an older request is ignored
                if (owner.favoriteRequestId != requestId) {
                    return;
                }
                owner.favoriteInFlight = false;
                owner.favoriteRequestId = 0L;
                // When the row now shows another item, the queued favorite is dropped, matching
                // the like branch.
                if (owner.itemId != requestId) {
                    owner.pendingFavorite = null;
                    return;
                }
                if (!((VideoFeedFragment) owner.adapter.owner).isAdded()) {
                    return;
                }
                // On failure, the caller's newState and count are restored to the view and
                // itemData before the error is shown.
                if (!result.success) {
                    owner.favorited = newState;
                    owner.favoriteCountView.setText(owner.formatCount(R.string.video_favorite_label, count));
                    owner.refreshActionIcons();
                    if (owner.itemData != null) {
                        try {
                            owner.itemData.put("favorited", newState);
                            owner.itemData.put("favoriteCount", count);
                        } catch (Exception ignored) {
                        }
                    }
                    String error = result.message;
                    if (MallApi.containsLoginMarker(error)) {
                        MallApi.requireLogin(((VideoFeedFragment) owner.adapter.owner).getActivity());
                    } else {
                        ToastHelper.showToast(((VideoFeedFragment) owner.adapter.owner).requireContext(), error == null ? ((VideoFeedFragment) owner.adapter.owner).getString(R.string.operation_failed) : error, Toast.LENGTH_SHORT);
                    }
                    owner.pendingFavorite = null;
                    return;
                }
                JSONObject data = result.json;
                if (data != null) {
                    // A missing or unparseable "favorited" field falls back to fallbackState, and
                    // the favorite count is only changed when "favoriteCount" is present.
                    Boolean favorited = VideoActionUiHelper.parseBooleanField("favorited", data);
                    owner.favorited = favorited != null ? favorited : fallbackState;
                    if (data.has("favoriteCount")) {
                        long favoriteCount = data.optLong("favoriteCount", 0L);
                        owner.favoriteCountView.setText(owner.formatCount(R.string.video_favorite_label, favoriteCount));
                        if (owner.itemData != null) {
                            try {
                                owner.itemData.put("favoriteCount", favoriteCount);
                                owner.itemData.put("favorited", owner.favorited);
                            } catch (Exception ignored) {
                            }
                        }
                    } else if (owner.itemData != null) {
                        try {
                            owner.itemData.put("favorited", owner.favorited);
                        } catch (Exception ignored) {
                        }
                    }
                    owner.refreshActionIcons();
                }
                owner.applyPendingFavorite();
            }
        }
    }
}
