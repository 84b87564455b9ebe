/*
 * Binds one video feed row: its player, cover, counters and like and favorite buttons, with taps
 * sent to VideoFeedClickListener by mode. A like or favorite tap reads the stored count from
 * videoInfo, works out the count after the toggle, and starts a VideoFeedLoadTask through
 * VideoActionUiHelper.runAsync without changing the shown state itself. setLiked and setFavorited
 * change the shown state: the flag, the counter text, the icons through refreshActionState, and
 * the values stored in videoInfo.
 */
package app.ui.handlers;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.mall.MallApi;
import app.mall.VideoActionUiHelper;
import app.ui.PlayerErrorListener;
import app.ui.VideoPreparedListener;

import org.json.JSONObject;
import androidx.recyclerview.widget.RecyclerView;


public final class VideoItemViewHolder2 extends RecyclerView.ViewHolder {
    public final FeedAdapter listener;
    public final VideoView videoView;
    public final ImageView coverImage;
    public final ProgressBar progressBar;
    public final ImageView playIcon;
    public final ImageView thumbnailIcon;
    public final ImageView likeIcon;
    public final ImageView favoriteIcon;
    public final TextView likeCount;
    public final TextView favoriteCount;
    public final TextView titleView;
    public final TextView nameView;
    public final TextView timeView;
    /**
     * JSON for the bound item; counts and flags are read from it and written back, and a null
     * value makes every count start from 0.
     */
    public JSONObject videoInfo;
    /**
     * An id of 0 or less makes toggleLike and toggleFavorite return without sending anything.
     */
    public long itemId;
    public boolean liked;
    public boolean favorited;
    public Boolean likedState;
    public Boolean favoritedState;
    /**
     * Set by toggleLike to the item id the like request was started for.
     */
    public long likeTargetId;
    /**
     * Set by toggleFavorite to the item id the favorite request was started for.
     */
    public long favoriteTargetId;
    public boolean likeRequested;
    public boolean favoriteRequested;
    /**
     * startPlayback does nothing while this is null or empty.
     */
    public String playUrl;
    public boolean playing;

    public VideoItemViewHolder2(FeedAdapter host, View root) {
        super(root);
        this.listener = host;
        this.videoView = (VideoView) root.findViewById(2131298027);
        this.coverImage = (ImageView) root.findViewById(2131298028);
        this.progressBar = (ProgressBar) root.findViewById(2131298024);
        this.playIcon = (ImageView) root.findViewById(2131296594);
        this.thumbnailIcon = (ImageView) root.findViewById(2131296490);
        this.likeIcon = (ImageView) root.findViewById(2131296560);
        this.favoriteIcon = (ImageView) root.findViewById(2131296557);
        ImageView shareIcon = (ImageView) root.findViewById(2131296553);
        this.likeCount = (TextView) root.findViewById(2131297159);
        this.favoriteCount = (TextView) root.findViewById(2131296873);
        this.titleView = (TextView) root.findViewById(2131296640);
        this.nameView = (TextView) root.findViewById(2131296492);
        this.timeView = (TextView) root.findViewById(2131296586);
        // One mode 0 listener serves the video, cover, root and play icon, so taps on any of them
        // act the same.
        VideoFeedClickListener clickListener = new VideoFeedClickListener(this, 0);
        this.videoView.setOnClickListener(clickListener);
        this.coverImage.setOnClickListener(clickListener);
        root.setOnClickListener(clickListener);
        this.playIcon.setOnClickListener(clickListener);
        View likeHit = root.findViewById(2131297158);
        View favoriteHit = root.findViewById(2131296874);
        View shareHit = root.findViewById(2131296636);
        // Every view in this array gets touch feedback, while only the last three get click
        // listeners below.
        View[] hitTargets = {root.findViewById(2131297806), likeHit, favoriteHit, shareHit};
        likeHit.setOnClickListener(new VideoFeedClickListener(this, 1));
        favoriteHit.setOnClickListener(new VideoFeedClickListener(this, 2));
        shareHit.setOnClickListener(new VideoFeedClickListener(this, 3));
        VideoActionUiHelper.enableTouchFeedback(hitTargets);
        // Prepared and error callbacks hold this holder, so they can act on its views.
        this.videoView.setOnPreparedListener(new VideoPreparedListener(4, this));
        this.videoView.setOnErrorListener(new PlayerErrorListener(1, this));
    }

    public final void setFavorited(boolean favorited) {
        // Calling with the current value only refreshes the icons; the count is not changed, so a
        // repeated call never counts twice.
        if (favorited != this.favorited) {
            long base = videoInfo != null ? videoInfo.optLong("favoriteCount", 0L) : 0L;
            int deltaInt = favorited ? 1 : -1;
            // The count comes from the stored value, not the shown text: stored 10 and becoming
            // favorited gives 11; stored 0 and becoming unfavorited stays 0 because of Math.max.
            long count = Math.max(0L, base + (long) deltaInt);
            this.favorited = favorited;
            this.favoriteCount.setText(MallApi.formatCount(count));
            refreshActionState();
            if (this.videoInfo != null) {
                // JSON write failures are ignored; the view already shows the new state.
                try {
                    this.videoInfo.put("favorited", this.favorited);
                    this.videoInfo.put("favoriteCount", count);
                } catch (Exception e) {
                }
            }
        } else {
            refreshActionState();
        }
    }

    public final void setLiked(boolean liked) {
        if (liked != this.liked) {
            long base = videoInfo != null ? videoInfo.optLong("likeCount", 0L) : 0L;
            int deltaInt = liked ? 1 : -1;
            // Same rule as favorites: stored 7 likes and becoming unliked gives 6; a stored 0
            // never goes below 0.
            long count = Math.max(0L, base + (long) deltaInt);
            this.liked = liked;
            this.likeCount.setText(MallApi.formatCount(count));
            refreshActionState();
            if (this.videoInfo != null) {
                try {
                    this.videoInfo.put("liked", this.liked);
                    this.videoInfo.put("likeCount", count);
                } catch (Exception e) {
                }
            }
        } else {
            refreshActionState();
        }
    }

    public final void pausePlayback() {
        VideoView player = this.videoView;
        // Player exceptions are ignored, and the flag and play icon are reset in every case.
        try {
            if (player.isPlaying()) {
                player.pause();
            }
        } catch (Exception e) {
        }
        this.playing = false;
        this.playIcon.setVisibility(0);
    }

    public final void startPlayback() {
        VideoView player = this.videoView;
        // With no play URL nothing changes, and playing keeps its old value.
        if (TextUtils.isEmpty(this.playUrl)) {
            return;
        }
        try {
            // start is skipped if already playing; the flag and the hidden icon and cover are
            // applied only if no exception is thrown.
            if (!player.isPlaying()) {
                player.start();
            }
            this.playing = true;
            this.playIcon.setVisibility(8);
            this.coverImage.setVisibility(8);
        } catch (Exception e) {
        }
    }

    public final void toggleFavorite() {
        long id = this.itemId;
        if (id <= 0) {
            return;
        }
        this.favoriteRequested = true;
        this.favoriteTargetId = id;
        boolean previous = this.favorited;
        boolean requested = !previous;
        long base = videoInfo != null ? videoInfo.optLong("favoriteCount", 0L) : 0L;
        // fallbackCount is the expected count after the toggle: 5 favorites and not favorited
        // gives 6; 0 favorites and favorited gives 0, not -1.
        int deltaInt = previous ? -1 : 1;
        long fallbackCount = Math.max(0L, base + deltaInt);
        // Task mode 1 is the favorite request; the new and previous states both go to the task,
        // and this.favorited is left unchanged here.
        VideoActionUiHelper.runAsync(new VideoFeedLoadTask(this, id, requested, fallbackCount, previous, 1));
    }

    public final void toggleLike() {
        long id = this.itemId;
        if (id <= 0) {
            return;
        }
        this.likeRequested = true;
        this.likeTargetId = id;
        boolean previous = this.liked;
        boolean requested = !previous;
        long base = videoInfo != null ? videoInfo.optLong("likeCount", 0L) : 0L;
        int deltaInt = previous ? -1 : 1;
        // Example: 12 likes and already liked gives a fallback of 11.
        long fallbackCount = Math.max(0L, base + deltaInt);
        // Task mode 0 is the like request, started with the same arguments as the favorite one.
        VideoActionUiHelper.runAsync(new VideoFeedLoadTask(this, id, requested, fallbackCount, previous, 0));
    }

    public final void refreshActionState() {
        // Pushes the current like and favorite flags and counter views to the helper, which draws
        // both buttons in a single call.
        VideoActionUiHelper.bindActionStates(this.likeIcon, this.likeCount, this.liked, this.favoriteIcon, this.favoriteCount, this.favorited);
    }
}
