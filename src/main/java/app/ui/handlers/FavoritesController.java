/*
 * A RecyclerView view holder for one full-screen video feed item. It binds the item's widgets and
 * drives a CoverVideoView through preparation, playback, pausing and reset. It also handles
 * optimistic like and favorite toggles, lays out the video container from the video's aspect
 * ratio, and draws a custom progress bar that animates between a thin and a thick style. Almost
 * every method reaches shared state through the owning VideoFeedFragment (adapter.owner): its
 * mainHandler for delayed tasks, its fullscreen and muted flags, its size cache, its dpToPx
 * conversion and its hidden-openid set. Callbacks created with this holder call back into these
 * methods, selected by an integer code.
 */
package app.ui.handlers;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.mall.AvatarUtils;
import app.mall.MallApi;
import app.mall.UiHelper;
import app.mall.VideoActionUiHelper;
import app.ui.TouchDispatcher;
import app.ui.handlers.ImageLoader;

import com.bumptech.glide.Glide;
import com.raldevan.app.ui.CoverVideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Each instance stays bound to one item at a time through itemId, itemData and videoUrl, and all
 * playback and action state below describes that item.
 */
public final class FavoritesController extends RecyclerView.ViewHolder {

    // --- Owning adapter ---
    public final FeedAdapter adapter;

    // --- State fields ---
    public ValueAnimator likeAnimator;
    /**
     * JSON for the bound item; setLiked and setFavorite write the new flags and counts back into
     * this object, so later reads of likeCount or favoriteCount see the optimistic values.
     */
    public JSONObject itemData;
    public JSONObject pendingData;
    /**
     * A null value means nothing is queued. onLikeClick sets it when a click arrives while a like
     * request is in flight, and applyPendingLike consumes it.
     */
    public Boolean pendingLike;
    public Boolean pendingFavorite;
    public String videoUrl;
    /**
     * Values of zero or below turn off liking, favoriting, comments and size caching for the item.
     */
    public long itemId;
    /**
     * Holds the itemId captured by the latest sendLike. It is passed to the async task and to the
     * delayed callback so they can be matched against the holder's current request.
     */
    public long likeRequestId;
    public long favoriteRequestId;
    /**
     * Natural video dimensions. layoutVideo uses them only when both are positive.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Set true by startPlayback and pause, and cleared by stopPlayback and resetPlayer. resume
     * only starts loading while this is false.
     */
    public boolean stopped;
    public boolean pausedByUser;
    public boolean playing;
    /**
     * Cleared by resetPlayer and by a player failure in startPlayback. pause and startPlayback
     * each branch on it, so it decides between starting the player and loading the video first.
     */
    public boolean prepared;
    /**
     * Set by applyVideoSize when the width exceeds the height by more than 8 percent. layoutVideo
     * and adjustTitleMargin use it to choose the letterboxed layout with a visible bottom bar.
     */
    public boolean portrait;
    public boolean liked;
    public boolean favorited;
    public boolean likeInFlight;
    public boolean favoriteInFlight;
    public boolean coverVisible;
    public boolean controlsHidden;
    /**
     * Current style of the progress bar. setExpanded reads it as the animation's start state
     * before overwriting it.
     */
    public boolean expanded;

    // --- Scheduled tasks and gestures ---
    public final PlaybackTask hideCoverTask;
    /**
     * Each task wraps this holder with its own integer selector. They are posted to and removed
     * from the fragment's mainHandler, so removing them in stop and reset paths cancels the
     * delayed UI steps.
     */
    public final PlaybackTask showControlsTask;
    public final PlaybackTask hideLoadingTask;
    public final PlaybackTask updateProgressTask;
    public final PlaybackTask hideControlsTask;
    public final GestureDetector gestureDetector;

    // --- XML-bound widget fields ---
    public final FrameLayout containerLayout;
    public final CoverVideoView videoView;
    public final ImageView coverImage;
    public final View loadingView;
    public final ImageView playButton;
    public final View pauseButton;
    public final View bottomBar;
    public final View sideActions;
    public final View footerView;
    public final ImageView haloView;
    public final TextView followButton;
    public final ImageView favoriteIcon;
    public final ImageView shareIcon;
    public final TextView likeCountView;
    public final TextView favoriteCountView;
    public final TextView shareCountView;
    public final TextView commentCountView;
    public final TextView playCountView;
    public final TextView bottomBarLabel;
    public final View productPanel;
    public final ImageView productImage;
    public final TextView categoryName;
    public final TextView productNameView;
    public final TextView productPrice;
    public final SeekBar seekBar;
    public final View progressTrack;
    public final View progressThumb;
    public final View thumbView;

    /**
     * Looks up every widget, installs the layout, touch and click listeners and the player
     * callbacks, and applies the initial bottom inset. The casts assume that itemView is a
     * FrameLayout and that adapter.owner is a VideoFeedFragment.
     */
    public FavoritesController(FeedAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        containerLayout = itemView.findViewById(2131298023);
        videoView = itemView.findViewById(2131298027);
        coverImage = itemView.findViewById(2131298028);
        loadingView = itemView.findViewById(2131298024);
        playButton = itemView.findViewById(2131296592);
        pauseButton = itemView.findViewById(2131296594);
        bottomBar = itemView.findViewById(2131296559);
        sideActions = itemView.findViewById(2131297806);
        footerView = itemView.findViewById(2131296540);
        haloView = itemView.findViewById(2131296490);
        followButton = itemView.findViewById(2131296558);
        favoriteIcon = itemView.findViewById(2131296560);
        shareIcon = itemView.findViewById(2131296557);
        ImageView actionIcon = itemView.findViewById(2131296553);
        ImageView extraActionIcon = itemView.findViewById(2131296573);
        likeCountView = itemView.findViewById(2131297159);
        favoriteCountView = itemView.findViewById(2131296873);
        shareCountView = itemView.findViewById(2131296640);
        commentCountView = itemView.findViewById(2131297799);
        playCountView = itemView.findViewById(2131296492);
        bottomBarLabel = itemView.findViewById(2131296586);
        productPanel = itemView.findViewById(2131297472);
        productImage = itemView.findViewById(2131297479);
        categoryName = itemView.findViewById(2131297506);
        productNameView = itemView.findViewById(2131297480);
        productPrice = itemView.findViewById(2131297505);
        seekBar = itemView.findViewById(2131297646);
        progressTrack = itemView.findViewById(2131297650);
        progressThumb = itemView.findViewById(2131297651);
        thumbView = itemView.findViewById(2131297649);
        seekBar.setPadding(0, 0, 0, 0);
        expanded = false;

        // One listener instance is shared by the container and the item view, so a size change in
        // either one reaches the same handler.
        final LayoutChangeListener2 layoutChangeListener = new LayoutChangeListener2(0, this);
        containerLayout.addOnLayoutChangeListener(layoutChangeListener);
        itemView.addOnLayoutChangeListener(layoutChangeListener);

        hideCoverTask = new PlaybackTask(this, 0);
        showControlsTask = new PlaybackTask(this, 1);
        hideLoadingTask = new PlaybackTask(this, 2);
        updateProgressTask = new PlaybackTask(this, 3);
        hideControlsTask = new PlaybackTask(this, 4);
        // Autostart is off so that frames only play after startPlayback. Looping keeps the item
        // replaying while it stays on screen.
        videoView.setAutoStart(false);
        videoView.setLooping(true);
        videoView.setFitContain(false);

        gestureDetector = new GestureDetector(itemView.getContext(), new VideoGestureListener(0, this));

        // Full-size transparent overlay that receives the item's touches
        final TouchDispatcher touchDispatcher = new TouchDispatcher(1, this);
        final FrameLayout fl = (FrameLayout) itemView;
        final View overlayView = new View(itemView.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        overlayView.setLayoutParams(lp);
        // Inserting the overlay at child index 4 puts it above the first four children. The
        // bringToFront calls further down move the seek-bar row and the side actions back above
        // it, so those still receive touches before the overlay does.
        fl.addView(overlayView, 4);
        overlayView.setOnTouchListener(touchDispatcher);
        final View likeActionView = itemView.findViewById(2131297158);
        final View favoriteActionView = itemView.findViewById(2131296874);
        final View shareActionView = itemView.findViewById(2131296636);
        final View commentActionView = itemView.findViewById(2131297790);
        final View videoActionsView = itemView.findViewById(2131297806);
        likeActionView.setOnClickListener(new VideoFeedClickListener2(this, 1));
        favoriteActionView.setOnClickListener(new VideoFeedClickListener2(this, 2));
        shareActionView.setOnClickListener(new VideoFeedClickListener2(this, 4));
        commentActionView.setOnClickListener(new VideoFeedClickListener2(this, 3));
        VideoActionUiHelper.enableTouchFeedback(videoActionsView,
                likeActionView, favoriteActionView, shareActionView, commentActionView,
                followButton, haloView);
        // findViewById can return null, so both uses of this view are guarded.
        if (videoActionsView != null) {
            videoActionsView.setClickable(true);
        }
        final View seekBarRowView = itemView.findViewById(2131297647);
        if (seekBarRowView != null) {
            seekBarRowView.bringToFront();
            VideoActionUiHelper.enableTouchFeedback(seekBarRowView, seekBar);
        }
        if (videoActionsView != null) {
            videoActionsView.bringToFront();
        }
        // Applies the starting inset from the fragment's savedPosition before any later inset
        // update arrives.
        applyBottomInset(((VideoFeedFragment) adapter.owner).savedPosition);
        followButton.setOnClickListener(new VideoFeedClickListener2(this, 5));
        haloView.setOnClickListener(new VideoFeedClickListener2(this, 6));
        productPanel.setOnClickListener(new VideoFeedClickListener2(this, 7));
        bottomBar.setOnClickListener(new VideoFeedClickListener2(this, 8));
        bottomBarLabel.setOnClickListener(new VideoFeedClickListener2(this, 9));
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(1, this));
        final CoverVideoView playView = videoView;
        // Codes 11 and 12 route the prepared and first-frame events back into this holder. Errors
        // and size reports go to a PostDetailCallback that also holds this holder.
        playView.setOnPreparedCallback(new PlaybackTask(this, 11));
        playView.setOnFirstFrameCallback(new PlaybackTask(this, 12));
        playView.setOnPlaybackErrorListener(new PostDetailCallback(this));
        playView.setOnInfoListener(new VideoInfoListener(this, 0));
        playView.setOnVideoSizeListener(new PostDetailCallback(this));
    }

    /**
     * Acts only when a value is queued and the item has an id. A resend happens only when the
     * queued value differs from liked at that moment. For example, pendingLike=true with
     * liked=false calls setLiked(true), pulses favoriteIcon and calls sendLike. pendingLike is
     * cleared first, so a second call does nothing.
     */
    public final void applyPendingLike() {
        if (pendingLike != null && itemId > 0) {
            boolean value = pendingLike;
            pendingLike = null;
            if (value != liked) {
                setLiked(value);
                VideoActionUiHelper.pulseAnimate(favoriteIcon);
                sendLike();
            }
        }
    }

    /**
     * Prefers the fragment's cached size for this itemId, which goes through applyVideoSize.
     * Without a usable entry, it re-runs layoutVideo with the dimensions already known. Fullscreen
     * mode and a missing id skip it.
     */
    public final void applyCachedSize() {
        final VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        if (frag.fullscreen || itemId <= 0L) {
            return;
        }
        Point size = frag.sizeCache.get(itemId);
        if (size != null && size.x > 0 && size.y > 0) {
            applyVideoSize(size.x, size.y);
            return;
        }
        if (videoWidth > 0 && videoHeight > 0) {
            layoutVideo();
        }
    }

    /**
     * A count of zero or below shows the label string from resource labelId instead of a number.
     * Positive counts are formatted by MallApi.formatCount.
     */
    public final String formatCount(int labelId, long value) {
        final Context context = itemView.getContext();
        final String label = context.getString(labelId);
        final String str = label;
        if (value <= 0L) {
            return str;
        }
        return MallApi.formatCount(value);
    }

    /**
     * Cancels any pending hideLoadingTask and any running fade, then restores alpha to 1 so a
     * later showCover appears fully opaque.
     */
    public final void hideCover() {
        VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        frag.mainHandler.removeCallbacks(hideLoadingTask);
        coverImage.animate().cancel();
        coverImage.setVisibility(View.GONE);
        coverImage.setAlpha(1.0F);
    }

    /**
     * Sizes the round thumb and centres it on the end of the filled track. Example: with a 30 px
     * thumb and a 6 px track, bottomMargin = -(30-6)/2 = -12, which centres it vertically on the
     * track. With a fill width of 200, leftMargin = 200-15 = 185, clamped at 0 near the start. It
     * does nothing while the thumb is hidden.
     */
    public final void layoutThumb(int thumbWidth) {
        final FrameLayout.LayoutParams lp;
        int size;
        int height;
        if (thumbView != null && thumbView.getVisibility() == View.VISIBLE) {
            final ViewGroup.LayoutParams layoutParams = thumbView.getLayoutParams();
            if (layoutParams != null) {
                size = thumbView.getLayoutParams().width;
            } else {
                VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
                size = frag.dpToPx(10);
            }
            // A width of zero or below from the layout params falls back to 10 dp.
            final int w = (size > 0) ? size : (((VideoFeedFragment) adapter.owner).dpToPx(10));
            if (progressTrack.getLayoutParams() != null) {
                height = progressTrack.getLayoutParams().height;
            } else {
                VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
                height = frag.dpToPx(2);
            }
            lp = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
            lp.width = w;
            lp.height = w;
            lp.bottomMargin = -(w - height) / 2;
            lp.leftMargin = Math.max(0, thumbWidth - w / 2);
            lp.gravity = 8388691;
            thumbView.setLayoutParams(lp);
        }
    }

    /**
     * Ignores sizes that are zero or negative and does nothing in fullscreen mode. For an item
     * with an id, the size is cached in the fragment first so applyCachedSize can reuse it.
     */
    public final void applyVideoSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        if (frag.fullscreen) {
            return;
        }
        if (itemId > 0L) {
            frag.cacheVideoSize(itemId, width, height);
        }
        // Example: 1920x1080 gives 1920 > 1166.4, so true. 1080x1920 gives false. 1000x1000 gives
        // 1000 > 1080, so false.
        final boolean isPortrait = width > (float) height * 1.08F;
        // When nothing changed, the fields are left as they are but the layout is still refreshed.
        if (isPortrait == portrait && width == videoWidth && height == videoHeight) {
            layoutVideo();
            return;
        }
        portrait = isPortrait;
        videoWidth = width;
        videoHeight = height;
        layoutVideo();
    }

    /**
     * Requires an item id and a logged-in user. It passes the item's commentCount (0 when absent),
     * the current user id and a PostDetailCallback to UiHelper.showRedeemDialog. A null or
     * finishing activity shows nothing.
     */
    public final void openComments() {
        if (itemId <= 0L) {
            return;
        }
        VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        Activity act = frag.getActivity();
        if (!MallApi.requireLogin(act)) {
            return;
        }
        final long count = (itemData != null) ? itemData.optLong("commentCount", 0L) : 0L;
        final Activity safeAct = act;
        if (safeAct != null && !safeAct.isFinishing()) {
            VideoFeedFragment frag2 = (VideoFeedFragment) adapter.owner;
            UiHelper.showRedeemDialog(safeAct, itemId, frag2.currentUserId(), count, new PostDetailCallback(this));
        }
    }

    /**
     * Pauses the player and stores a positive current position as the resume point. Player
     * exceptions are swallowed so the flags and task removals below still run. A user pause also
     * shows the pause button and expands the progress bar with animation.
     */
    public final void stopPlayback(boolean userPause) {
        int pos;
        CoverVideoView playView = videoView;
        if (userPause) {
            pausedByUser = true;
            stopped = false;
        } else {
            stopped = false;
        }
        try {
            pos = playView.getCurrentPosition();
            if (pos > 0) {
                playView.setResumePosition(pos);
            }
            playView.pausePlayback();
        } catch (Exception e) {
        }
        playing = false;
        if (userPause) {
            pauseButton.setVisibility(View.VISIBLE);
            setExpanded(true, true);
        }
        VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        // Removing these three tasks keeps delayed cover or controls updates from firing after the
        // pause.
        frag.mainHandler.removeCallbacks(hideCoverTask);
        VideoFeedFragment frag2 = (VideoFeedFragment) adapter.owner;
        frag2.mainHandler.removeCallbacks(showControlsTask);
        VideoFeedFragment frag3 = (VideoFeedFragment) adapter.owner;
        frag3.mainHandler.removeCallbacks(hideLoadingTask);
    }

    /**
     * Needs a video URL and the fragment's permission to play. When the player is not prepared, it
     * hands over to pause, which loads the video. pause calls back here only once prepared is
     * true, so the two methods do not recurse.
     */
    public final void startPlayback() {
        int pos;
        boolean visible;
        CoverVideoView playView = videoView;
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        if (!frag.isPlaybackAllowed()) {
            return;
        }
        stopped = true;
        pausedByUser = false;
        if (!prepared) {
            pause();
            return;
        }
        try {
            playView.applyVolume();
            // If the player surface already shows a frame, the cover is hidden at once. Otherwise
            // the cover is kept or made visible.
            visible = playView.isTextureVisible();
            if (visible) {
                hideCover();
            } else if (coverImage.getVisibility() != View.VISIBLE) {
                showCover();
            }
            playView.play();
            playing = true;
            pauseButton.setVisibility(View.GONE);
            setExpanded(false, true);
            updateVolume();
            startProgressUpdates();
            final VideoFeedFragment frag2 = frag;
            // While the cover is still showing, hideLoadingTask is posted after 280 ms.
            if (coverImage.getVisibility() == View.VISIBLE) {
                frag2.mainHandler.postDelayed(hideLoadingTask, 280L);
            }
        } catch (Exception e) {
            // Player not usable: reset and go through the preparation path again
            prepared = false;
            pause();
            return;
        }
        try {
            pos = playView.getDuration();
            int cur = playView.getCurrentPosition();
            if (pos > 0) {
                // Progress is in thousandths of the duration. Example: 15000 ms of 60000 ms gives
                // 250.
                setProgress((int) ((float) cur * 1000.0F / (float) pos));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Re-applies the cached size and then starts loading only when not in fullscreen, not
     * prepared, a URL is set and stopped is false. Passing true keeps the loading view visible if
     * loading throws.
     */
    public final void resume() {
        applyCachedSize();
        VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        if (!frag.fullscreen && !prepared && !TextUtils.isEmpty(videoUrl) && !stopped) {
            loadVideo(true);
        }
    }

    /**
     * The fragment's canShowItem decides whether followButton is shown for the bound item.
     */
    public final void updateDetailButton() {
        final VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        boolean canShow = frag.canShowItem(itemData);
        followButton.setVisibility(canShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Each task is removed before it is posted again, so at most one copy of each is pending.
     * hideCoverTask runs on the next handler pass and showControlsTask runs after 200 ms.
     */
    public final void startProgressUpdates() {
        VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        frag.mainHandler.removeCallbacks(hideCoverTask);
        VideoFeedFragment frag2 = (VideoFeedFragment) adapter.owner;
        frag2.mainHandler.removeCallbacks(showControlsTask);
        VideoFeedFragment frag3 = (VideoFeedFragment) adapter.owner;
        frag3.mainHandler.post(hideCoverTask);
        VideoFeedFragment frag4 = (VideoFeedFragment) adapter.owner;
        frag4.mainHandler.postDelayed(showControlsTask, 200L);
    }

    /**
     * Records the current itemId as favoriteRequestId and marks a request in flight. It runs a
     * ProductLoadTask (selector 1) with the current favorited flag, its negation and a count moved
     * one step against that flag. Example: favoriteCount 5 with favorited true gives 4, never
     * below 0. A ScheduledCallback with the same request id is posted 8 s later.
     */
    public final void sendFavorite() {
        if (itemId <= 0L) {
            return;
        }
        final long requestId = itemId;
        favoriteInFlight = true;
        favoriteRequestId = requestId;
        boolean wasFavorited = favorited;
        boolean favoriteAction = !wasFavorited;
        JSONObject snapshot = itemData;
        long baseCount = (snapshot != null) ? snapshot.optLong("favoriteCount", 0L) : 0L;
        long newCount = Math.max(0L, baseCount + (wasFavorited ? -1 : 1));
        VideoActionUiHelper.runAsync(
                new ProductLoadTask(this, requestId, wasFavorited, favoriteAction, newCount, 1));
        final VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        frag.mainHandler.postDelayed(
                new ScheduledCallback(this, requestId, 1), 8000L);
    }

    /**
     * Same flow as sendFavorite but for likes, using likeCount, likeRequestId and selector 0 for
     * both the async task and the delayed callback.
     */
    public final void sendLike() {
        if (itemId <= 0L) {
            return;
        }
        final long requestId = itemId;
        likeInFlight = true;
        likeRequestId = requestId;
        boolean wasLiked = liked;
        boolean likeAction = !wasLiked;
        JSONObject snapshot = itemData;
        long baseCount = (snapshot != null) ? snapshot.optLong("likeCount", 0L) : 0L;
        long newCount = Math.max(0L, baseCount + (wasLiked ? -1 : 1));
        VideoActionUiHelper.runAsync(
                new ProductLoadTask(this, requestId, wasLiked, likeAction, newCount, 0));
        final VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        frag.mainHandler.postDelayed(
                new ScheduledCallback(this, requestId, 0), 8000L);
    }

    /**
     * Skips setLayoutParams when the size is unchanged, which avoids an extra layout request.
     */
    public final void setThumbSize(int size) {
        final ViewGroup.LayoutParams lp = thumbView.getLayoutParams();
        if (lp.width == size && lp.height == size) {
            return;
        }
        lp.width = size;
        lp.height = size;
        thumbView.setLayoutParams(lp);
    }

    /**
     * The track and the filled part always get the same height. Each is updated only when it
     * differs.
     */
    public final void setBarHeight(int height) {
        final ViewGroup.LayoutParams trackParams = progressTrack.getLayoutParams();
        final ViewGroup.LayoutParams thumbParams2 = progressThumb.getLayoutParams();
        if (trackParams.height != height) {
            trackParams.height = height;
            progressTrack.setLayoutParams(trackParams);
        }
        if (thumbParams2.height != height) {
            thumbParams2.height = height;
            progressThumb.setLayoutParams(thumbParams2);
        }
    }

    /**
     * Cancels any pending hideLoadingTask and any running fade, so the cover stays fully visible.
     */
    public final void showCover() {
        final VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        frag.mainHandler.removeCallbacks(hideLoadingTask);
        coverImage.animate().cancel();
        coverImage.setAlpha(1.0F);
        coverImage.setVisibility(View.VISIBLE);
    }

    /**
     * When itemData has no products array, or an empty one, the panel is hidden and the argument
     * is ignored. If itemData is null, the given product is shown. The image is loaded only for a
     * non-empty URL.
     */
    public final void bindProduct(JSONObject product) {
        if (itemData != null) {
            final JSONArray products = itemData.optJSONArray("products");
            if (products == null || products.length() == 0) {
                productPanel.setVisibility(View.GONE);
                return;
            }
        }
        productPanel.setVisibility(View.VISIBLE);
        final String image = product.optString("image", "");
        if (!TextUtils.isEmpty(image)) {
            Glide.with(productImage)
                    .load(image)
                    .transform(new CenterCrop(), new RoundedCorners(
                            ((VideoFeedFragment) adapter.owner).dpToPx(6)))
                    .into(productImage);
        }
        final boolean isUserLink = product.optBoolean("userBound", false);
        final String userBound = product.optString("categoryName", "");
        // The badge text comes from categoryName, falling back to platformName when categoryName
        // is empty.
        final String collaborator = TextUtils.isEmpty(userBound)
                ? product.optString("platformName", "")
                : userBound;
        // The badge is hidden when the text equals this fixed label or when the product has
        // userBound set. Otherwise it shows the text, or a fixed default when the text is empty.
        final boolean hideBadge = "\u7528\u6237\u94fe\u63a5".equals(collaborator) || isUserLink;
        if (hideBadge) {
            categoryName.setVisibility(View.GONE);
            categoryName.setText("");
        } else {
            String badgeText = TextUtils.isEmpty(collaborator) ? "\u597d\u7269" : collaborator;
            categoryName.setVisibility(View.VISIBLE);
            categoryName.setText(badgeText);
        }
        final String name = product.optString("name", "");
        productNameView.setText(name);
        // A price key that is missing or JSON null hides the price. Otherwise the raw value is
        // shown after a currency prefix.
        boolean hasPrice = product.has("price") && !product.isNull("price");
        if (hasPrice) {
            productPrice.setVisibility(View.VISIBLE);
            productPrice.setText("\u00a5" + product.opt("price"));
        } else {
            productPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves videoUrl through ImageLoader.resolveUrl and hands the URI to the player. Autostart
     * stays off, so playback waits for startPlayback. On failure the loading view is hidden unless
     * keepLoadingOnError is set.
     */
    public final void loadVideo(boolean keepLoadingOnError) {
        CoverVideoView playView = videoView;
        try {
            playView.setAutoStart(false);
            playView.setFitContain(false);
            Uri videoUri = Uri.parse(
                    ImageLoader.resolveUrl(itemView.getContext(), videoUrl));
            playView.setVideoUri(videoUri);
        } catch (Exception e) {
            if (!keepLoadingOnError) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs only for the portrait-flagged layout with the bottom bar visible and outside
     * fullscreen. It places the bar 10 dp below the container's bottom edge in its parent. An
     * unmeasured container, with zero height or bottom, is skipped.
     */
    public final void adjustTitleMargin() {
        final VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        if (frag.fullscreen || !portrait || bottomBar.getVisibility() != View.VISIBLE) {
            return;
        }
        final View container = containerLayout;
        int containerBottom = container.getHeight();
        int containerDrawBottom = container.getBottom();
        if (containerBottom <= 0 || containerDrawBottom <= 0) {
            return;
        }
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
        int topMargin = containerDrawBottom + ((VideoFeedFragment) adapter.owner).dpToPx(10);
        // A translation of 0.5 px or more counts as displaced. Without any difference, only the
        // gravity is set and no new layout is requested.
        boolean needsUpdate = lp.topMargin != topMargin || lp.bottomMargin != 0
                || Math.abs(bottomBar.getTranslationY()) >= 0.5F;
        if (!needsUpdate) {
            lp.gravity = 49;
            return;
        }
        lp.gravity = 49;
        lp.topMargin = Math.max(0, topMargin);
        lp.bottomMargin = 0;
        bottomBar.setTranslationY(0.0F);
        bottomBar.setLayoutParams(lp);
    }

    /**
     * Flips favorited optimistically and pulses shareIcon. While a request is in flight, only the
     * latest wanted state is kept in pendingFavorite. Otherwise the request is sent at once.
     */
    public final void onFavoriteClick() {
        if (itemId <= 0L) {
            return;
        }
        VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        if (!MallApi.requireLogin(frag.getActivity())) {
            return;
        }
        boolean nextFavorite = !favorited;
        setFavorite(nextFavorite);
        VideoActionUiHelper.pulseAnimate(shareIcon);
        if (favoriteInFlight) {
            pendingFavorite = nextFavorite;
            return;
        }
        sendFavorite();
    }

    /**
     * Reads the author's openid from AvatarUtils, falling back to itemData's openid field, and
     * gives up when both are empty. It toggles that openid in the fragment's hiddenOpenids,
     * refreshes followButton, syncs the author home with the new membership (true when added) and
     * runs a FavoriteTask on the worker with the previous membership.
     */
    public final void onFollowClick() {
        if (itemData == null) {
            return;
        }
        VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        if (!MallApi.requireLogin(frag.getActivity())) {
            return;
        }
        String openid = AvatarUtils.getOpenId(itemData);
        if (TextUtils.isEmpty(openid)) {
            openid = itemData.optString("openid", "");
        }
        if (TextUtils.isEmpty(openid)) {
            return;
        }
        VideoFeedFragment frag2 = (VideoFeedFragment) adapter.owner;
        boolean alreadyHidden = frag2.hiddenOpenids.contains(openid);
        if (alreadyHidden) {
            frag2.hiddenOpenids.remove(openid);
        } else {
            frag2.hiddenOpenids.add(openid);
        }
        updateDetailButton();
        VideoFeedFragment frag3 = (VideoFeedFragment) adapter.owner;
        frag3.syncAuthorHome(openid, !alreadyHidden);
        VideoFeedFragment frag4 = (VideoFeedFragment) adapter.owner;
        frag4.worker.execute(new FavoriteTask(this, alreadyHidden, openid, 0));
    }

    /**
     * With forceLike false, an item that is already liked is left alone, so such calls can only
     * add a like. Queuing and sending follow the same pattern as onFavoriteClick.
     */
    public final void onLikeClick(boolean forceLike) {
        if (itemId <= 0L) {
            return;
        }
        if (!forceLike && liked) {
            return;
        }
        VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        if (!MallApi.requireLogin(frag.getActivity())) {
            return;
        }
        boolean nextLike = !liked;
        setLiked(nextLike);
        VideoActionUiHelper.pulseAnimate(favoriteIcon);
        if (likeInFlight) {
            pendingLike = nextLike;
            return;
        }
        sendLike();
    }

    /**
     * Pushes both flags to the icons and count views together, so the like and favorite states are
     * redrawn in one call.
     */
    public final void refreshActionIcons() {
        VideoActionUiHelper.bindActionStates(
                favoriteIcon, likeCountView, liked, shareIcon, favoriteCountView, favorited);
    }

    /**
     * Sizes the video container from the item's size, falling back to the vertical pager's size.
     * If neither is measured yet, PlaybackTask code 8 is posted on itemView to try again. There
     * are three cases: the portrait-flagged letterbox with a bottom bar, other videos wider than
     * the 0.6025 ratio fitted to the width, and everything else filling the item.
     */
    public final void layoutVideo() {
        final VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        if (frag.fullscreen) {
            return;
        }
        int width = itemView.getWidth();
        int height = itemView.getHeight();
        if (width <= 0 || height <= 0) {
            if (frag.verticalPager != null
                    && frag.verticalPager.getWidth() > 0
                    && frag.verticalPager.getHeight() > 0) {
                width = frag.verticalPager.getWidth();
                height = frag.verticalPager.getHeight();
            }
        }
        if (width <= 0 || height <= 0) {
            // Not measured yet: retry after layout
            itemView.post(new PlaybackTask(this, 8));
            return;
        }
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) containerLayout.getLayoutParams();
        if (portrait && videoWidth > 0 && videoHeight > 0) {
            // Example: a 1080x2340 item with a 1920x1080 video gives a fit height of
            // 1080/1920*1080 = 608, under the available height of 2340 minus 44 dp. topPadding is
            // (2340-608)/2 = 866, so the bar sits at 866+608+10 dp.
            int availHeight = Math.max(1, height - ((VideoFeedFragment) adapter.owner).dpToPx(44));
            int fitHeight = Math.round((float) videoHeight / videoWidth * width);
            int finalHeight = fitHeight <= availHeight ? fitHeight : availHeight;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = finalHeight;
            lp.gravity = 17;
            containerLayout.setLayoutParams(lp);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            videoView.setFitContain(false);
            bottomBar.setVisibility(View.VISIBLE);
            int topPadding = (height - finalHeight) / 2;
            final FrameLayout.LayoutParams blp = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
            blp.gravity = 49;
            blp.topMargin = Math.max(0, topPadding + finalHeight + ((VideoFeedFragment) adapter.owner).dpToPx(10));
            blp.bottomMargin = 0;
            bottomBar.setTranslationY(0.0F);
            bottomBar.setLayoutParams(blp);
            // PlaybackTask code 9 is posted on the container, so it runs after this relayout has
            // been queued.
            containerLayout.post(new PlaybackTask(this, 9));
            containerLayout.requestLayout();
            return;
        }
        if (videoWidth > 0 && videoHeight > 0
                && (float) videoWidth / (float) videoHeight > 0.6025F) {
            int fitHeight = Math.round((float) videoHeight / videoWidth * width);
            int finalHeight = fitHeight <= height ? fitHeight : height;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = Math.max(1, finalHeight);
            lp.gravity = 17;
            containerLayout.setLayoutParams(lp);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            videoView.setFitContain(false);
            bottomBar.setVisibility(View.GONE);
            containerLayout.requestLayout();
            return;
        }
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = 17;
        containerLayout.setLayoutParams(lp);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoView.setFitContain(false);
        bottomBar.setVisibility(View.GONE);
        containerLayout.requestLayout();
    }

    /**
     * Clamps to 0..1000 before updating the SeekBar. The filled part's width is the value's share
     * of its parent's width. Example: 250 on an 800 px track gives 200. If the track is not
     * measured yet, only the SeekBar changes.
     */
    public final void setProgress(int progressValue) {
        int clamped = Math.max(0, Math.min(1000, progressValue));
        seekBar.setProgress(clamped);
        View track = progressThumb.getParent() != null ? (View) progressThumb.getParent() : itemView;
        int trackWidth = track.getWidth();
        if (trackWidth <= 0) {
            return;
        }
        int thumbPosition = (int) ((float) clamped / 1000.0F * trackWidth);
        final ViewGroup.LayoutParams thumbLp = progressThumb.getLayoutParams();
        if (thumbLp.width != thumbPosition) {
            thumbLp.width = thumbPosition;
            progressThumb.setLayoutParams(thumbLp);
        }
        layoutThumb(thumbPosition);
    }

    /**
     * Prepares or starts playback. It clears the user-pause flag, sets stopped and hides the
     * product panel and pause button. A prepared player goes straight to startPlayback. An
     * unprepared one shows the loading view, posts hideControlsTask again after 200 ms and loads
     * the video. Without a URL, it just hides the loading view.
     */
    public final void pause() {
        CoverVideoView playView = videoView;
        VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        if (!frag.isPlaybackAllowed()) {
            return;
        }
        pausedByUser = false;
        stopped = true;
        productPanel.setVisibility(View.GONE);
        controlsHidden = false;
        pauseButton.setVisibility(View.GONE);
        try {
            playView.applyVolume();
        } catch (Exception ignored) {
        }
        // A prepared player showing frames hides the cover, and an unprepared one shows it. A
        // prepared player without a visible texture leaves the cover as it is.
        if (prepared && playView.isTextureVisible()) {
            hideCover();
        } else if (!prepared) {
            showCover();
        }
        if (TextUtils.isEmpty(videoUrl)) {
            loadingView.setVisibility(View.GONE);
            return;
        }
        if (prepared) {
            loadingView.setVisibility(View.GONE);
            startPlayback();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.bringToFront();
        VideoFeedFragment fragment = (VideoFeedFragment) adapter.owner;
        fragment.mainHandler.removeCallbacks(hideControlsTask);
        VideoFeedFragment fragment2 = (VideoFeedFragment) adapter.owner;
        fragment2.mainHandler.postDelayed(hideControlsTask, 200L);
        loadVideo(false);
    }

    /**
     * The inset is applied only while the fragment reports the navigation bar hidden, and negative
     * values are clamped to 0. Example: with 48 px and the bar hidden, the seek row gets a bottom
     * margin of 48, the footer 12 dp+48 of padding and the side actions 16 dp+48 of margin. With
     * the bar visible, all three fall back to their defaults.
     */
    public final void applyBottomInset(int bottomInsetPx) {
        final VideoFeedFragment fragment = (VideoFeedFragment) adapter.owner;
        final boolean navVisible = fragment.isNavVisible();
        int effectiveInsetPx = 0;
        if (!navVisible) {
            effectiveInsetPx = Math.max(0, bottomInsetPx);
        }
        final View seekBarRow2 = itemView.findViewById(2131297647);
        if (seekBarRow2 != null) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) seekBarRow2.getLayoutParams();
            if (lp.bottomMargin != effectiveInsetPx) {
                lp.bottomMargin = effectiveInsetPx;
                seekBarRow2.setLayoutParams(lp);
            }
            // Each call brings the seek row and side actions to the front, keeping them above the
            // touch overlay added in the constructor.
            seekBarRow2.bringToFront();
        }
        if (footerView != null) {
            if (effectiveInsetPx > 0) {
                footerView.setPadding(
                        footerView.getPaddingLeft(),
                        footerView.getPaddingTop(),
                        footerView.getPaddingRight(),
                        ((VideoFeedFragment) adapter.owner).dpToPx(12) + effectiveInsetPx);
            } else {
                footerView.setPadding(
                        footerView.getPaddingLeft(),
                        footerView.getPaddingTop(),
                        footerView.getPaddingRight(),
                        ((VideoFeedFragment) adapter.owner).dpToPx(12));
            }
        }
        if (sideActions != null) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) sideActions.getLayoutParams();
            final int defaultMarginPx = ((VideoFeedFragment) adapter.owner).dpToPx(16);
            lp.bottomMargin = effectiveInsetPx > 0 ? defaultMarginPx + effectiveInsetPx : defaultMarginPx;
            sideActions.setLayoutParams(lp);
            sideActions.bringToFront();
        }
    }

    /**
     * Both channels are set to 0 when the fragment is muted and to 1 otherwise.
     */
    public final void updateVolume() {
        final VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        float volume = frag.muted ? 0.0F : 1.0F;
        videoView.setVolume(volume, volume);
    }

    /**
     * The count moves by one only when the flag actually changes. Example: count 3, favorited
     * false, setFavorite(true) gives 4. Calling it again with true keeps 4. The text, icons and
     * itemData are refreshed in both cases, and JSON write errors are ignored.
     */
    public final void setFavorite(boolean isFavorite) {
        JSONObject snapshot = itemData;
        long baseCount = (snapshot != null) ? snapshot.optLong("favoriteCount", 0L) : 0L;
        long newCount = isFavorite != favorited
                ? Math.max(0L, baseCount + (isFavorite ? 1 : -1))
                : baseCount;
        favorited = isFavorite;
        String countText = formatCount(2131887308, newCount);
        favoriteCountView.setText(countText);
        refreshActionIcons();
        if (itemData != null) {
            try {
                itemData.put("favorited", favorited);
                itemData.put("favoriteCount", newCount);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * An unchanged state only redraws the icons, leaving the count and itemData untouched.
     * Otherwise the count moves by one, never below 0, and is written back into itemData.
     */
    public final void setLiked(boolean isLiked) {
        if (isLiked == liked) {
            refreshActionIcons();
            return;
        }
        JSONObject snapshot = itemData;
        long baseCount = (snapshot != null) ? snapshot.optLong("likeCount", 0L) : 0L;
        long newCount = Math.max(0L, baseCount + (isLiked ? 1 : -1));
        liked = isLiked;
        String countText = formatCount(2131887309, newCount);
        likeCountView.setText(countText);
        refreshActionIcons();
        if (itemData != null) {
            try {
                itemData.put("liked", liked);
                itemData.put("likeCount", newCount);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The bar is 2 dp thin or 4 dp thick, and the thumb is 7 dp or 10 dp. The start values come
     * from the previous expanded flag, and any running animator is cancelled first. Without
     * animation, or with no height change, the end state is applied at once. Otherwise a 140 ms
     * 0→1 animator drives the update listener between the start and end sizes.
     */
    public final void setExpanded(boolean isExpanded, boolean animate) {
        final VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        final int collapsedBarHeight = frag.dpToPx(2);
        final VideoFeedFragment frag2 = (VideoFeedFragment) adapter.owner;
        final int expandedBarHeight = frag2.dpToPx(4);
        final VideoFeedFragment frag3 = (VideoFeedFragment) adapter.owner;
        final int collapsedThumbSize = frag3.dpToPx(7);
        final VideoFeedFragment frag4 = (VideoFeedFragment) adapter.owner;
        final int expandedThumbSize = frag4.dpToPx(10);
        final int startBarHeight = expanded ? expandedBarHeight : collapsedBarHeight;
        final int endBarHeight = isExpanded ? expandedBarHeight : collapsedBarHeight;
        final int startThumbSize = expanded ? expandedThumbSize : collapsedThumbSize;
        final int endThumbSize = isExpanded ? expandedThumbSize : collapsedThumbSize;
        expanded = isExpanded;
        if (likeAnimator != null) {
            likeAnimator.cancel();
            likeAnimator = null;
        }
        if (!animate || startBarHeight == endBarHeight) {
            setBarHeight(endBarHeight);
            if (isExpanded) {
                thumbView.setVisibility(View.VISIBLE);
                setThumbSize(endThumbSize);
                layoutThumb(progressThumb.getLayoutParams().width);
            } else {
                thumbView.setVisibility(View.GONE);
            }
            return;
        }
        final boolean expanding = isExpanded;
        // When expanding, the thumb is made visible before the animation so that it can grow
        // during it.
        if (expanding) {
            thumbView.setVisibility(View.VISIBLE);
        }
        likeAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        likeAnimator.setDuration(140L);
        likeAnimator.addUpdateListener(new ValueUpdateListener(
                this, startBarHeight, endBarHeight, startThumbSize, endThumbSize, 0));
        likeAnimator.addListener(new ViewFadeAnimatorListener(
                this, expanding, endBarHeight, endThumbSize, 0));
        likeAnimator.start();
    }

    /**
     * Returns the holder to an idle, unprepared state. It clears the playback flags, cancels the
     * bar animator and all four handler tasks, hides the panels and shows the cover. It then
     * resets and clears the player, ignoring player errors, and collapses the bar without
     * animation so a rebound item starts clean.
     */
    public final void resetPlayer() {
        CoverVideoView playView = videoView;
        stopped = false;
        playing = false;
        pausedByUser = false;
        if (likeAnimator != null) {
            likeAnimator.cancel();
            likeAnimator = null;
        }
        VideoFeedFragment frag = (VideoFeedFragment) adapter.owner;
        frag.mainHandler.removeCallbacks(hideCoverTask);
        VideoFeedFragment frag2 = (VideoFeedFragment) adapter.owner;
        frag2.mainHandler.removeCallbacks(showControlsTask);
        VideoFeedFragment frag3 = (VideoFeedFragment) adapter.owner;
        frag3.mainHandler.removeCallbacks(hideLoadingTask);
        VideoFeedFragment frag4 = (VideoFeedFragment) adapter.owner;
        frag4.mainHandler.removeCallbacks(hideControlsTask);
        productPanel.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        showCover();
        try {
            playView.applyVolume();
            playView.resetFrameState();
            playView.clearVideo();
        } catch (Exception ignored) {
        }
        prepared = false;
        loadingView.setVisibility(View.GONE);
        setExpanded(false, false);
    }

    /**
     * Mirrors applyPendingLike for favorites. The queued value is cleared first, and a resend
     * happens only when it differs from favorited at that moment.
     */
    public final void applyPendingFavorite() {
        if (pendingFavorite != null && itemId > 0L) {
            boolean value = pendingFavorite;
            pendingFavorite = null;
            if (value != favorited) {
                setFavorite(value);
                VideoActionUiHelper.pulseAnimate(shareIcon);
                sendFavorite();
            }
        }
    }
}
