/*
 * Handles taps on the controls of a video feed item held by VideoItemViewHolder2, with action
 * choosing the control. Action 0 toggles playback, 1 likes, 2 favorites, and any other value opens
 * the dialog from UiHelper.showRedeemDialog. Like and favorite update the UI at once. They then
 * either send a toggle or, while a request is in flight, store the wanted state for
 * LikeStateRunnable to reconcile when the reply arrives.
 */
package app.ui.handlers;

import android.view.View;

import app.bridge.ActionWrapper;
import app.mall.UiHelper;
import app.mall.MallApi;
import app.mall.VideoActionUiHelper;

import com.raldevan.app.ui.NativeVideoFeedActivity;

import org.json.JSONObject;

public final class VideoFeedClickListener implements View.OnClickListener {

    public final int action;
    public final VideoItemViewHolder2 feed;

    public VideoFeedClickListener(VideoItemViewHolder2 videoItemViewHolder2, int n) {
        this.action = n;
        this.feed = videoItemViewHolder2;
    }

    @Override
    public final void onClick(View view) {
        VideoItemViewHolder2 videoItemViewHolder2 = this.feed;
        switch (this.action) {
            default: {
                // Needs a positive itemId and requireLogin returning true. The dialog gets
                // commentCount from videoInfo (0 when absent) and an ActionWrapper bound to this
                // holder.
                if (videoItemViewHolder2.itemId <= 0L) break;
                FeedAdapter activityRef = videoItemViewHolder2.listener;
                if (!MallApi.requireLogin((NativeVideoFeedActivity)activityRef.owner)) break;
                JSONObject videoInfo = videoItemViewHolder2.videoInfo;
                long commentCount = videoInfo != null ? videoInfo.optLong("commentCount", 0L) : 0L;
                long itemId = videoItemViewHolder2.itemId;
                NativeVideoFeedActivity nativeVideoFeedActivity = (NativeVideoFeedActivity)activityRef.owner;
                UiHelper.showRedeemDialog(nativeVideoFeedActivity, itemId, nativeVideoFeedActivity.resolveUserId(), commentCount, new ActionWrapper(17, videoItemViewHolder2));
                break;
            }
            case 2: {
                if (videoItemViewHolder2.itemId <= 0L || !MallApi.requireLogin((NativeVideoFeedActivity)videoItemViewHolder2.listener.owner)) break;
                // The new state is shown and animated before any request is made, so the icon
                // follows every tap.
                boolean favorited = !videoItemViewHolder2.favorited;
                videoItemViewHolder2.setFavorited(favorited);
                VideoActionUiHelper.pulseAnimate(videoItemViewHolder2.favoriteIcon);
                // While a favorite request is in flight, only the latest wanted state is kept.
                // Example: the shown state is true with a request pending; a tap shows false and
                // stores false, and a second tap shows true and stores true.
                if (videoItemViewHolder2.favoriteRequested) {
                    videoItemViewHolder2.favoritedState = favorited;
                    break;
                }
                videoItemViewHolder2.toggleFavorite();
                break;
            }
            case 1: {
                if (videoItemViewHolder2.itemId <= 0L || !MallApi.requireLogin((NativeVideoFeedActivity)videoItemViewHolder2.listener.owner)) break;
                boolean liked = !videoItemViewHolder2.liked;
                videoItemViewHolder2.setLiked(liked);
                VideoActionUiHelper.pulseAnimate(videoItemViewHolder2.likeIcon);
                if (videoItemViewHolder2.likeRequested) {
                    videoItemViewHolder2.likedState = liked;
                    break;
                }
                videoItemViewHolder2.toggleLike();
                break;
            }
            case 0: {
                // Playback needs no login or item id check.
                if (videoItemViewHolder2.playing) {
                    videoItemViewHolder2.pausePlayback();
                    break;
                }
                videoItemViewHolder2.startPlayback();
            }
        }
    }
}
