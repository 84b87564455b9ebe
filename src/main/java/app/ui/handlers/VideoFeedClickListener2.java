/*
 * Dispatches taps on one video feed item to the item's FavoritesController and its
 * VideoFeedFragment, with kind choosing the action: 0 and 4 open comments, 1 likes, 2 favorites, 3
 * shares, 5 follows, 6 opens the author's home, 7 lists products, 8 enters fullscreen and any
 * other kind shows the caption in a dialog. Item data comes from the controller's itemData JSON,
 * and the fragment is reached through the adapter's owner. The fullscreen branch fills many
 * fragment fields that its other fullscreen code reads, and it undoes its earlier steps if no
 * content root is found.
 */
package app.ui.handlers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.DrawableIds;
import app.media2.ImageUtils;
import app.mall.ActionClickListener3;
import app.mall.AvatarUtils;
import app.mall.MallApi;
import app.mall.ShareDialogs;
import app.mall.UiUpdateTask;
import app.mall.VideoPublishCallback;
import app.ui.ActionDialogClickListener;

import com.raldevan.app.ui.CoverVideoView;


import org.json.JSONArray;
import org.json.JSONObject;
import androidx.core.view.ViewCompat;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class VideoFeedClickListener2 implements View.OnClickListener {

    /**
     * Fixed at construction; the fullscreen comment panel reuses this class with kind 0.
     */
    public final int kind;
    public final FavoritesController feed;

    public VideoFeedClickListener2(FavoritesController holder, int kind) {
        this.kind = kind;
        this.feed = holder;
    }

    @Override
    public final void onClick(View view) {
        VideoFeedFragment fragment;
        JSONObject item;
        switch (kind) {
            case 0:
                feed.openComments();
                return;
            case 1:
                feed.onLikeClick(true);
                return;
            case 2:
                feed.onFavoriteClick();
                return;
            case 3: {
                // Items without a positive id are not shared, since the share link is built from
                // itemId.
                if (feed.itemId <= 0) {
                    return;
                }
                FeedAdapter adapter3 = feed.adapter;
                JSONObject data = feed.itemData;
                String nickname = "";
                String caption;
                String coverUrl;
                String avatarUrl;
                String openId;
                if (data != null) {
                    // The display name falls back from "nickname" to "author" to "user"; for
                    // example {"nickname":"","author":"A"} yields "A".
                    nickname = feed.itemData.optString("nickname", "");
                    if (TextUtils.isEmpty(nickname)) {
                        nickname = feed.itemData.optString("author", "");
                    }
                    if (TextUtils.isEmpty(nickname)) {
                        nickname = feed.itemData.optString("user", "");
                    }
                    caption = feed.itemData.optString("caption", "");
                    if (TextUtils.isEmpty(caption)) {
                        caption = feed.itemData.optString("title", "");
                    }
                    // The open id comes from "openid", then from AvatarUtils.getOpenId, and if
                    // both are empty and the item is marked isOwner, the signed-in user's open id
                    // is used.
                    String itemOpenId = feed.itemData.optString("openid", "");
                    if (TextUtils.isEmpty(itemOpenId)) {
                        String parsedOpenId = AvatarUtils.getOpenId(feed.itemData);
                        if (parsedOpenId != null) {
                            itemOpenId = parsedOpenId;
                        }
                    }
                    // openId starts as the item's value, so it stays "" rather than null when no
                    // source supplies one.
                    openId = itemOpenId;
                    if (TextUtils.isEmpty(itemOpenId) && feed.itemData.optBoolean("isOwner", false)) {
                        String currentOpenId = AvatarUtils.currentOpenId(((VideoFeedFragment) adapter3.owner).requireContext());
                        if (currentOpenId != null) {
                            openId = currentOpenId;
                        }
                    }
                    coverUrl = MallApi.getCoverUrl(feed.itemData);
                    // The avatar URL is taken from AvatarUtils.getAvatarUrl, else from a non-empty
                    // "avatar" field. resolveUrl then gets the open id and the current user id,
                    // and is told an avatar exists if the item flags one or a URL was found. A
                    // null result becomes "".
                    String avatar = AvatarUtils.getAvatarUrl(feed.itemData);
                    if (avatar == null || avatar.isEmpty()) {
                        String fallbackAvatar = feed.itemData.optString("avatar", "");
                        if (!fallbackAvatar.isEmpty()) {
                            avatar = fallbackAvatar;
                        }
                    }
                    boolean hasAvatar = AvatarUtils.hasAvatarFlag(feed.itemData);
                    avatarUrl = AvatarUtils.resolveUrl(avatar, openId, ((VideoFeedFragment) adapter3.owner).currentUserId(), 0L, hasAvatar || avatar != null && !avatar.isEmpty());
                    if (avatarUrl == null) {
                        avatarUrl = "";
                    }
                } else {
                    // Without item data every share field is empty, and nickname keeps its initial
                    // "".
                    caption = "";
                    coverUrl = "";
                    avatarUrl = "";
                    openId = "";
                }
                String shareUrl = MallApi.buildVideoShareUrl(feed.itemId);
                String shareText = MallApi.buildShareText(shareUrl, nickname, caption);
                // Nothing is shown when no share text could be built.
                if (TextUtils.isEmpty(shareText)) {
                    return;
                }
                // requireActivity throws when the fragment is not attached, so a detached fragment
                // ends the tap here.
                if (!((VideoFeedFragment) adapter3.owner).isAdded()) {
                    return;
                }
                // "video_feed" tags the share as coming from this feed.
                ShareDialogs.showShareDialog(((VideoFeedFragment) adapter3.owner).requireActivity(), new VideoPublishCallback(shareText, shareUrl, coverUrl, nickname, caption, avatarUrl, openId, "video_feed"));
                return;
            }
            case 4:
                feed.openComments();
                return;
            case 5:
                feed.onFollowClick();
                return;
            case 6:
                // itemData is passed as it is, including when it is null.
                fragment = (VideoFeedFragment) feed.adapter.owner;
                item = feed.itemData;
                fragment.openAuthorHome(item);
                return;
            case 7:
                if (feed.itemData == null) {
                    return;
                }
                FeedAdapter adapter4 = feed.adapter;
                if (!((VideoFeedFragment) adapter4.owner).isAdded()) {
                    return;
                }
                // Example: a "products" array with two entries opens a choice dialog over both,
                // with a PostDetailCallback bound to this controller. A missing or empty array
                // hides productPanel instead.
                JSONArray allData = feed.itemData.optJSONArray("products");
                if (allData != null) {
                    if (allData.length() != 0) {
                        ImageUtils.showJsonChoiceDialog(((VideoFeedFragment) adapter4.owner).requireContext(), allData, new PostDetailCallback(feed));
                        return;
                    }
                }
                feed.productPanel.setVisibility(View.GONE);
                return;
            case 8: {
                VideoFeedFragment videoFeedFragment = (VideoFeedFragment) feed.adapter.owner;
                // A tap on a detached fragment is ignored, and so is a tap while fullscreen is
                // already open.
                if (!videoFeedFragment.isAdded() || videoFeedFragment.fullscreen) {
                    return;
                }
                String urlText = feed.videoUrl;
                CoverVideoView player = feed.videoView;
                if (TextUtils.isEmpty(urlText)) {
                    return;
                }
                Activity hostActivity = videoFeedFragment.requireActivity();
                // Flags are set before any view work, and fullscreenHolder records which
                // controller owns the fullscreen view.
                videoFeedFragment.fullscreen = true;
                videoFeedFragment.detailVisible = false;
                videoFeedFragment.fullscreenHolder = feed;
                VideoFeedFragment.setActionsVisible(feed, false);
                int savedPositionMs = 0;
                Bitmap bitmap = null;
                // Position and a still frame are read before inline playback stops; if a call
                // throws, the values not yet read stay 0 and null and fullscreen still opens.
                try {
                    savedPositionMs = player.getCurrentPosition();
                    bitmap = player.captureFrame();
                } catch (Exception ignored) {
                }
                feed.stopPlayback(false);
                // The prior orientation is saved so leaving fullscreen can restore it; 6 is
                // ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
                videoFeedFragment.originalOrientation = hostActivity.getRequestedOrientation();
                videoFeedFragment.applyWindowStyle(true);
                hostActivity.setRequestedOrientation(6);
                ViewGroup root = hostActivity.findViewById(android.R.id.content);
                // Without the content root there is nowhere to attach the overlay, so actions,
                // window style, orientation, fullscreen flags and inline playback are restored and
                // the tap ends.
                if (root == null) {
                    VideoFeedFragment.setActionsVisible(feed, true);
                    videoFeedFragment.applyWindowStyle(false);
                    hostActivity.setRequestedOrientation(videoFeedFragment.originalOrientation);
                    videoFeedFragment.fullscreen = false;
                    videoFeedFragment.fullscreenHolder = null;
                    feed.startPlayback();
                    return;
                }
                // Inflated with root only for layout parameters, then attached explicitly with
                // MATCH_PARENT in both directions, so the overlay covers the whole content area on
                // top of the existing views.
                videoFeedFragment.controlsPanel = LayoutInflater.from(videoFeedFragment.requireContext()).inflate(2131493122, root, false);
                root.addView(videoFeedFragment.controlsPanel, new FrameLayout.LayoutParams(-1, -1));
                // Each lookup stores a child of the overlay in a fragment field. A lookup may
                // return null, which the null checks further down allow for.
                videoFeedFragment.fullscreenView = videoFeedFragment.controlsPanel.findViewById(2131297093);
                ImageView coverImage = videoFeedFragment.controlsPanel.findViewById(2131297094);
                videoFeedFragment.overlayView = videoFeedFragment.controlsPanel.findViewById(2131297102);
                videoFeedFragment.normalPanel = videoFeedFragment.controlsPanel.findViewById(2131297098);
                videoFeedFragment.bottomPanelFooter = videoFeedFragment.controlsPanel.findViewById(2131297101);
                videoFeedFragment.statusPanel = videoFeedFragment.controlsPanel.findViewById(2131297096);
                videoFeedFragment.titleBar = videoFeedFragment.controlsPanel.findViewById(2131297078);
                videoFeedFragment.seekPanel = videoFeedFragment.controlsPanel.findViewById(2131297079);
                videoFeedFragment.controlsOverlay = videoFeedFragment.controlsPanel.findViewById(2131297073);
                videoFeedFragment.playPauseButton = videoFeedFragment.controlsPanel.findViewById(2131297092);
                videoFeedFragment.networkIcon = videoFeedFragment.controlsPanel.findViewById(2131297091);
                videoFeedFragment.networkLabel = videoFeedFragment.controlsPanel.findViewById(2131297090);
                videoFeedFragment.clockText = videoFeedFragment.controlsPanel.findViewById(2131297074);
                videoFeedFragment.batteryText = videoFeedFragment.controlsPanel.findViewById(2131297070);
                videoFeedFragment.timeText = videoFeedFragment.controlsPanel.findViewById(2131297099);
                videoFeedFragment.progressSlider = videoFeedFragment.controlsPanel.findViewById(2131297095);
                videoFeedFragment.likePanel = videoFeedFragment.controlsPanel.findViewById(2131297086);
                videoFeedFragment.likeIcon = videoFeedFragment.controlsPanel.findViewById(2131297088);
                videoFeedFragment.likeCountText = videoFeedFragment.controlsPanel.findViewById(2131297087);
                videoFeedFragment.clockPanel = videoFeedFragment.controlsPanel.findViewById(2131297075);
                videoFeedFragment.commentIcon = videoFeedFragment.controlsPanel.findViewById(2131297077);
                videoFeedFragment.commentCountText = videoFeedFragment.controlsPanel.findViewById(2131297076);
                videoFeedFragment.favPanel = videoFeedFragment.controlsPanel.findViewById(2131297080);
                videoFeedFragment.favIcon = videoFeedFragment.controlsPanel.findViewById(2131297082);
                videoFeedFragment.favCountText = videoFeedFragment.controlsPanel.findViewById(2131297081);
                View exitButton = videoFeedFragment.controlsPanel.findViewById(2131297069);
                TextView captionView = videoFeedFragment.controlsPanel.findViewById(2131297072);
                View captionSpacer = videoFeedFragment.controlsPanel.findViewById(2131297100);
                View authorRow = videoFeedFragment.controlsPanel.findViewById(2131297067);
                TextView authorName = videoFeedFragment.controlsPanel.findViewById(2131297066);
                ImageView authorAvatar = videoFeedFragment.controlsPanel.findViewById(2131297068);
                TextView followButton = videoFeedFragment.controlsPanel.findViewById(2131297083);
                View handle = videoFeedFragment.controlsPanel;
                // Registers an insets listener on the overlay, and requestApplyInsets asks for
                // insets to be dispatched right away rather than at the next change.
                InsetsPaddingListener2 insetsListener = new InsetsPaddingListener2(videoFeedFragment, 3);
                ViewCompat.setOnApplyWindowInsetsListener(handle, insetsListener);
                ViewCompat.requestApplyInsets(handle);
                videoFeedFragment.updateStatusBar();
                // Posts the fragment's nowTask to its main handler once the overlay and its fields
                // exist.
                videoFeedFragment.mainHandler.post(videoFeedFragment.nowTask);
                JSONObject itemData = feed.itemData;
                if (itemData != null) {
                    // The caption is "caption" or else "title". Whether one exists decides the
                    // caption's visibility, the spacer's gravity (top versus centred) and an 8 dp
                    // versus 0 top margin on the author row.
                    String captionText = itemData.optString("caption", "");
                    if (TextUtils.isEmpty(captionText)) {
                        captionText = feed.itemData.optString("title", "");
                    }
                    boolean hasCaption = !TextUtils.isEmpty(captionText);
                    if (captionView != null) {
                        if (hasCaption) {
                            captionView.setText(captionText);
                            captionView.setVisibility(View.VISIBLE);
                        } else {
                            captionView.setText("");
                            captionView.setVisibility(View.GONE);
                        }
                    }
                    if (captionSpacer instanceof LinearLayout) {
                        ((LinearLayout) captionSpacer).setGravity(hasCaption ? Gravity.TOP : Gravity.CENTER_VERTICAL);
                    }
                    if (authorRow != null) {
                        // The row's layout params must be MarginLayoutParams for this cast to
                        // succeed.
                        ViewGroup.MarginLayoutParams rowParams = (ViewGroup.MarginLayoutParams) authorRow.getLayoutParams();
                        rowParams.topMargin = hasCaption ? videoFeedFragment.dpToPx(8) : 0;
                        authorRow.setLayoutParams(rowParams);
                        authorRow.setVisibility(View.VISIBLE);
                    }
                    // The name falls back from "author" to "nickname"; the fixed default is used
                    // only when "nickname" is absent, not when it is empty.
                    String authorText = feed.itemData.optString("author", "");
                    if (TextUtils.isEmpty(authorText)) {
                        authorText = feed.itemData.optString("nickname", "用户");
                    }
                    if (authorName != null) {
                        authorName.setText(authorText);
                        authorName.setVisibility(View.VISIBLE);
                    }
                    if (authorAvatar != null) {
                        authorAvatar.setVisibility(View.VISIBLE);
                        AvatarUtils.loadAvatar(authorAvatar, feed.itemData, videoFeedFragment.currentUserId());
                        // Tapping the avatar goes through ActionClickListener2 with kind 0.
                        authorAvatar.setOnClickListener(new ActionClickListener2(videoFeedFragment, feed, 0));
                    }
                    if (followButton != null) {
                        // Shown only when canShowItem accepts the item; the app.mall
                        // ActionClickListener2 gets kind 6 and the button itself.
                        followButton.setVisibility(videoFeedFragment.canShowItem(feed.itemData) ? View.VISIBLE : View.GONE);
                        followButton.setOnClickListener(new app.mall.ActionClickListener2(videoFeedFragment, feed, followButton, 6));
                    }
                }
                // Brings the fullscreen action views in line with this controller, after the
                // fields above are assigned.
                videoFeedFragment.syncFullscreenActions(feed);
                // Hidden by default; only a frame captured above makes it visible, fitted inside
                // the view, so the picture stays on screen while the fullscreen player prepares.
                // The first-frame callback and the info listener below both receive this view.
                if (coverImage != null) {
                    coverImage.setVisibility(View.GONE);
                    coverImage.setImageDrawable(null);
                    if (bitmap != null) {
                        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        coverImage.setImageBitmap(bitmap);
                        coverImage.setVisibility(View.VISIBLE);
                    }
                }
                // The player does not autostart, loops, fits its content and plays at volume 0 or
                // 1 according to muted. It resumes at the position read from the inline player, so
                // 12000 ms in continues at 12000 ms.
                if (videoFeedFragment.fullscreenView != null) {
                    videoFeedFragment.fullscreenView.setAutoStart(false);
                    videoFeedFragment.fullscreenView.setLooping(true);
                    videoFeedFragment.fullscreenView.setFitContain(true);
                    float volume = videoFeedFragment.muted ? 0.0f : 1.0f;
                    videoFeedFragment.fullscreenView.setVolume(volume, volume);
                    videoFeedFragment.fullscreenView.setOnPreparedCallback(new FragmentTaskRunnable(videoFeedFragment, 4));
                    videoFeedFragment.fullscreenView.setOnFirstFrameCallback(new UiUpdateTask(coverImage, 2));
                    videoFeedFragment.fullscreenView.setOnInfoListener(new CoverHideInfoListener(coverImage, 0));
                    videoFeedFragment.fullscreenView.setVideoUri(Uri.parse(feed.videoUrl));
                    videoFeedFragment.fullscreenView.setResumePosition(savedPositionMs);
                }
                if (videoFeedFragment.normalPanel != null) {
                    // PlaybackToggleListener kinds 0 to 3 go to the normal panel, the overlay, the
                    // exit button and the play/pause button, and the overlay starts hidden.
                    videoFeedFragment.normalPanel.setOnClickListener(new PlaybackToggleListener(videoFeedFragment, 0));
                }
                if (videoFeedFragment.overlayView != null) {
                    videoFeedFragment.overlayView.setVisibility(View.GONE);
                    videoFeedFragment.overlayView.setOnClickListener(new PlaybackToggleListener(videoFeedFragment, 1));
                }
                if (exitButton != null) {
                    exitButton.setOnClickListener(new PlaybackToggleListener(videoFeedFragment, 2));
                }
                if (videoFeedFragment.normalPanel != null) {
                    videoFeedFragment.normalPanel.setVisibility(View.VISIBLE);
                }
                // controlsOverlay gets no listener and is made non-clickable so it does not
                // consume taps.
                if (videoFeedFragment.controlsOverlay != null) {
                    videoFeedFragment.controlsOverlay.setOnClickListener(null);
                    videoFeedFragment.controlsOverlay.setClickable(false);
                }
                if (videoFeedFragment.playPauseButton != null) {
                    videoFeedFragment.playPauseButton.setOnClickListener(new PlaybackToggleListener(videoFeedFragment, 3));
                }
                // Sets the button's initial look before any toggle happens.
                videoFeedFragment.updatePlayPauseButton();
                // The fullscreen like and favorite panels use ActionClickListener2 kinds 2 and 1,
                // and clockPanel opens comments through this class with kind 0.
                if (videoFeedFragment.likePanel != null) {
                    videoFeedFragment.likePanel.setOnClickListener(new ActionClickListener2(videoFeedFragment, feed, 2));
                }
                if (videoFeedFragment.clockPanel != null) {
                    videoFeedFragment.clockPanel.setOnClickListener(new VideoFeedClickListener2(feed, 0));
                }
                if (videoFeedFragment.favPanel != null) {
                    videoFeedFragment.favPanel.setOnClickListener(new ActionClickListener2(videoFeedFragment, feed, 1));
                }
                ImageView soundButton = videoFeedFragment.controlsPanel.findViewById(2131297089);
                if (soundButton != null) {
                    // The icon reflects the current mute state, and ActionClickListener3 kind 17
                    // receives the button itself.
                    soundButton.setImageResource(videoFeedFragment.muted ? DrawableIds.ic_feed_sound_off : DrawableIds.ic_feed_sound_on);
                    soundButton.setOnClickListener(new ActionClickListener3(videoFeedFragment, 17, soundButton));
                }
                if (videoFeedFragment.progressSlider != null) {
                    // Zero padding lets the slider's track span the view's full width.
                    videoFeedFragment.progressSlider.setPadding(0, 0, 0, 0);
                    videoFeedFragment.progressSlider.setOnSeekBarChangeListener(new ProgressSeekListener(0, videoFeedFragment));
                }
                // Paging is disabled so swipes do not move the feed behind the overlay; the
                // horizontal pager is only changed when the vertical one exists.
                if (videoFeedFragment.verticalPager != null) {
                    videoFeedFragment.verticalPager.setUserInputEnabled(false);
                    if (videoFeedFragment.horizontalPager != null) {
                        videoFeedFragment.horizontalPager.setUserInputEnabled(false);
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                // Shows the caption, or the title, in a dialog after stopPlayback(true), and does
                // nothing when both are empty or itemData is null. The OK button and cancel go to
                // listeners holding this controller, with kinds 7 and 2.
                item = feed.itemData;
                if (item != null) {
                    String title2 = item.optString("caption", "");
                    if (TextUtils.isEmpty(title2)) {
                        title2 = feed.itemData.optString("title", "");
                    }
                    if (!TextUtils.isEmpty(title2)) {
                        feed.stopPlayback(true);
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(((VideoFeedFragment) feed.adapter.owner).requireContext());
                        builder.setMessage(title2);
                        builder.setPositiveButton(android.R.string.ok, new ActionDialogClickListener(7, feed));
                        builder.setOnCancelListener(new CancelListener(2, feed));
                        builder.show();
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
