/*
 * Applies the server reply to a like or favorite toggle on a video feed item. Mode 0 handles
 * favorites and any other mode handles likes; both follow the same steps on separate fields of
 * VideoItemViewHolder2. A reply is dropped unless requestId still equals the holder's target id,
 * after which the in-flight flag and target id are cleared. If the holder still shows that item
 * and the activity is not finishing, a failure restores the state and count carried here and
 * reports the error, and a success adopts the server's values. A tap queued by
 * VideoFeedClickListener during the request is then replayed when it differs.
 */
package app.ui.handlers;

import android.widget.TextView;

import app.mall.ApiResult;
import app.mall.MallApi;
import app.mall.VideoActionUiHelper;
import app.util.ToastHelper;

import com.raldevan.app.ui.NativeVideoFeedActivity;

import org.json.JSONObject;

public final class LikeStateRunnable implements Runnable {

    /**
     * 0 selects the favorite branch; every other value selects the like branch.
     */
    public final int mode;
    public final VideoItemViewHolder2 owner;
    /**
     * Item id the request was sent for. It is compared with the target id to discard replies from
     * superseded requests, and with itemId to detect that the holder now shows another item.
     */
    public final long requestId;
    public final ApiResult result;
    /**
     * Written back on failure: newState becomes the liked or favorited flag, and count is
     * formatted into the count view.
     */
    public final boolean newState;
    public final long count;
    /**
     * Used as the state on success when the reply JSON has no boolean that parseBooleanField can
     * read.
     */
    public final boolean fallback;

    public LikeStateRunnable(VideoItemViewHolder2 videoItemViewHolder2, long requestId, ApiResult apiResult, boolean newState, long count, boolean fallback, int n) {
        this.mode = n;
        this.owner = videoItemViewHolder2;
        this.requestId = requestId;
        this.result = apiResult;
        this.newState = newState;
        this.count = count;
        this.fallback = fallback;
    }

    @Override
    public final void run() {
        VideoItemViewHolder2 videoItemViewHolder2 = this.owner;
        long l = this.requestId;
        switch (this.mode) {
            default: {
                // A different target id means a newer request owns the holder, so this reply
                // changes nothing, not even the queued tap.
                if (videoItemViewHolder2.likeTargetId != l) return;
                videoItemViewHolder2.likeRequested = false;
                videoItemViewHolder2.likeTargetId = 0L;
                // The flags are cleared even when the holder has moved on, so a new toggle can be
                // sent; the UI is updated only for the same item.
                if (videoItemViewHolder2.itemId == l) {
                    FeedAdapter activityRef = videoItemViewHolder2.listener;
                    if (!((NativeVideoFeedActivity)activityRef.owner).isFinishing()) {
                        ApiResult apiResult = this.result;
                        TextView countView = videoItemViewHolder2.likeCount;
                        if (!apiResult.success) {
                            videoItemViewHolder2.liked = this.newState;
                            countView.setText(MallApi.formatCount(this.count));
                            videoItemViewHolder2.refreshActionState();
                            String message = apiResult.message;
                            // A message with the login marker sends the user to login instead of
                            // showing a toast; a null message falls back to a string resource.
                            boolean loginRequired = MallApi.containsLoginMarker(message);
                            NativeVideoFeedActivity activity = (NativeVideoFeedActivity)activityRef.owner;
                            if (loginRequired) {
                                MallApi.requireLogin(activity);
                            } else {
                                ToastHelper.showToast(activity, message == null ? activity.getString(2131886510) : message, 0);
                            }
                            // A queued tap is discarded after a failure, not retried.
                            videoItemViewHolder2.likedState = null;
                            return;
                        }
                        JSONObject json = apiResult.json;
                        if (json != null) {
                            Boolean liked = VideoActionUiHelper.parseBooleanField("liked", json);
                            videoItemViewHolder2.liked = liked != null ? liked.booleanValue() : this.fallback;
                            // The count changes only when the reply includes likeCount. videoInfo
                            // is updated alongside so later reads of it see the server values, and
                            // exceptions from put are ignored.
                            if (json.has("likeCount")) {
                                long likeCount = json.optLong("likeCount", 0L);
                                countView.setText(MallApi.formatCount(likeCount));
                                JSONObject videoInfo = videoItemViewHolder2.videoInfo;
                                if (videoInfo != null) {
                                    try {
                                        videoInfo.put("liked", videoItemViewHolder2.liked);
                                        videoItemViewHolder2.videoInfo.put("likeCount", likeCount);
                                    } catch (Exception exception) {}
                                }
                            }
                        }
                        videoItemViewHolder2.refreshActionState();
                        // likedState holds the last tap made while the request was in flight.
                        // Example: liked is false, a tap shows true and sends a request, and a
                        // second tap shows false and queues false. The server replies liked true,
                        // so setLiked(false) and toggleLike send a second request.
                        Boolean pending = videoItemViewHolder2.likedState;
                        if (pending != null) {
                            boolean pendingLiked = pending;
                            videoItemViewHolder2.likedState = null;
                            if (pendingLiked != videoItemViewHolder2.liked) {
                                videoItemViewHolder2.setLiked(pendingLiked);
                                VideoActionUiHelper.pulseAnimate(videoItemViewHolder2.likeIcon);
                                videoItemViewHolder2.toggleLike();
                            }
                        }
                        return;
                    }
                }
                // Reached when the holder shows another item or the activity is finishing; the
                // queued tap is dropped.
                videoItemViewHolder2.likedState = null;
                return;
            }
            case 0: 
        }
        // Favorite branch: the same sequence as the like branch, using the favorite fields and the
        // favorited and favoriteCount keys.
        if (videoItemViewHolder2.favoriteTargetId != l) return;
        videoItemViewHolder2.favoriteRequested = false;
        videoItemViewHolder2.favoriteTargetId = 0L;
        if (videoItemViewHolder2.itemId == l) {
            FeedAdapter activityRef = videoItemViewHolder2.listener;
            if (!((NativeVideoFeedActivity)activityRef.owner).isFinishing()) {
                ApiResult apiResult = this.result;
                TextView countView = videoItemViewHolder2.favoriteCount;
                if (!apiResult.success) {
                    videoItemViewHolder2.favorited = this.newState;
                    countView.setText(MallApi.formatCount(this.count));
                    videoItemViewHolder2.refreshActionState();
                    String message = apiResult.message;
                    boolean loginRequired = MallApi.containsLoginMarker(message);
                    NativeVideoFeedActivity activity = (NativeVideoFeedActivity)activityRef.owner;
                    if (loginRequired) {
                        MallApi.requireLogin(activity);
                    } else {
                        ToastHelper.showToast(activity, message == null ? activity.getString(2131886510) : message, 0);
                    }
                    videoItemViewHolder2.favoritedState = null;
                    return;
                }
                JSONObject json = apiResult.json;
                if (json != null) {
                    Boolean favorited = VideoActionUiHelper.parseBooleanField("favorited", json);
                    videoItemViewHolder2.favorited = favorited != null ? favorited.booleanValue() : this.fallback;
                    if (json.has("favoriteCount")) {
                        long favoriteCount = json.optLong("favoriteCount", 0L);
                        countView.setText(MallApi.formatCount(favoriteCount));
                        JSONObject videoInfo = videoItemViewHolder2.videoInfo;
                        if (videoInfo != null) {
                            try {
                                videoInfo.put("favorited", videoItemViewHolder2.favorited);
                                videoItemViewHolder2.videoInfo.put("favoriteCount", favoriteCount);
                            } catch (Exception exception) {}
                        }
                    }
                }
                videoItemViewHolder2.refreshActionState();
                Boolean pending = videoItemViewHolder2.favoritedState;
                if (pending != null) {
                    boolean pendingFavorited = pending;
                    videoItemViewHolder2.favoritedState = null;
                    if (pendingFavorited != videoItemViewHolder2.favorited) {
                        videoItemViewHolder2.setFavorited(pendingFavorited);
                        VideoActionUiHelper.pulseAnimate(videoItemViewHolder2.favoriteIcon);
                        videoItemViewHolder2.toggleFavorite();
                    }
                }
                return;
            }
        }
        videoItemViewHolder2.favoritedState = null;
    }
}
