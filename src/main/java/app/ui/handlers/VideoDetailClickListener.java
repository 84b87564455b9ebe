/*
 * Handles taps on the controls of one video page in the profile video detail screen, with the
 * action code fixed at construction choosing the branch: like, favorite, comments, share, author
 * navigation, works management, fullscreen, or products. Each branch reads the presenter's video
 * id, its video JSON and its flags, and most cast the presenter's host owner to the detail
 * activity to reach screen-wide state. The share and author branches resolve missing fields
 * through fallback chains of JSON keys and helper lookups. The fullscreen branch writes many
 * activity fields that the other listeners it installs are given the activity to work with.
 */
package app.ui.handlers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.AppUtils;
import app.account.SessionStore;
import app.device.DrawableIds;
import app.media.util.FallbackDataSource;
import app.media2.ImageUtils;
import app.mall.ActionClickListener2;
import app.mall.ActionClickListener3;
import app.mall.AvatarUtils;
import app.mall.DialogShowListener2;
import app.mall.DismissClickListener;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.mall.ShareDialogs;
import app.mall.TagTextUtils;
import app.mall.UiHelper;
import app.mall.UiUpdateTask;
import app.mall.VideoActionUiHelper;
import app.mall.VideoPublishCallback;
import app.util.ToastHelper;

import com.raldevan.app.ui.CoverVideoView;
import com.raldevan.app.ui.ProfileVideoDetailActivity;
import com.raldevan.app.ui.UserHomeActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Click handler for the buttons of a video page in the profile video detail screen;
 * {@code action} selects which button this instance serves.
 */
public final class VideoDetailClickListener implements View.OnClickListener {
    /**
     * Branch selector; 0 to 6 pick a specific button, and any other value falls through to the
     * products branch.
     */
    public final int action;
    /**
     * Presenter for the page whose buttons this listener serves; branches that need the activity
     * cast host.owner to ProfileVideoDetailActivity, so the listener only works under that host.
     */
    public final VideoDetailPresenter detail;

    public VideoDetailClickListener(VideoDetailPresenter detail, int action) {
        this.action = action;
        this.detail = detail;
    }

    @Override
    public final void onClick(View view) {
        // Local alias used by every branch below.
        VideoDetailPresenter vh = detail;
        switch (action) {
            case 0: {
                // Like is delegated entirely to the presenter, with no id or login check here.
                vh.toggleLike();
                return;
            }
            case 1: {
                // Favorite: toggle and pulse, then send now or remember while a request is pending.
                if (vh.videoId > 0) {
                    ProfileVideoDetailActivity act = (ProfileVideoDetailActivity) vh.host.owner;
                    // requireLogin returning false ends the tap before any state changes, so a
                    // logged-out user never sees the icon flip.
                    if (!MallApi.requireLogin(act)) {
                        return;
                    }
                    // The UI is updated optimistically: the new state and the pulse animation are
                    // applied before any request is made.
                    boolean newFav = !vh.favorited;
                    vh.setFavorited(newFav);
                    VideoActionUiHelper.pulseAnimate(vh.favoriteIcon);
                    // While a favorite request is still pending, only the latest wanted value is
                    // remembered instead of starting a second request; for example, two taps
                    // during one request leave pendingFavorite at the original state.
                    if (vh.favoritePending) {
                        vh.pendingFavorite = newFav;
                    } else {
                        vh.toggleFavorite();
                    }
                }
                return;
            }
            case 2: {
                    {
                        ProfileVideoDetailActivity act = (ProfileVideoDetailActivity) vh.host.owner;
                        long vid = vh.videoId;
                        JSONObject video = vh.videoInfo;
                        // An unknown id returns before the login check, so no login prompt appears
                        // for a page without a video.
                        if (vid <= 0) {
                            return;
                        }
                        if (MallApi.requireLogin(act)) {
                            // The comment count defaults to 0 when there is no video JSON or no
                            // commentCount key.
                            long commentCount = 0;
                            if (video != null) {
                                commentCount = video.optLong("commentCount", 0);
                            }
                            String token = SessionTokenCache.getSessionToken(act);
                            // The dialog gets the id, the session token and the count, plus a
                            // FallbackDataSource bound to the count text view with mode 2.
                            UiHelper.showRedeemDialog(act, vid, token, commentCount,
                                    new FallbackDataSource(act, video, vh.commentCountText, 2));
                        }
                    }
                return;
            }
            case 3: {
                // Share: compose the share link and text, then show the share dialog.
                if (vh.videoInfo != null) {
                    ProfileVideoDetailActivity act = (ProfileVideoDetailActivity) vh.host.owner;
                    // The presenter's id is preferred; when it is not positive, the activity's
                    // videoId is used instead.
                    long vidVal = vh.videoId;
                    if (vidVal <= 0) {
                        vidVal = act.videoId;
                    }
                    // The author name is tried under "nickname", then "nickName", then "author",
                    // and ends as an empty string if all three are absent.
                    String nickname = vh.videoInfo.optString("nickname", "");
                    if (TextUtils.isEmpty(nickname)) {
                        nickname = vh.videoInfo.optString("nickName", "");
                    }
                    if (TextUtils.isEmpty(nickname)) {
                        nickname = vh.videoInfo.optString("author", "");
                    }
                    // The title is split into plain text and tags, then rejoined; if the rejoined
                    // result is empty, the stripped text is kept as the share title.
                    String parsed = vh.videoInfo.optString("title", "");
                    app.prefs.AppPrefs parseTagResult = TagTextUtils.parseTagText(parsed);
                    java.util.ArrayList<String> tags = (java.util.ArrayList<String>) parseTagResult.tags;
                    parsed = (String) parseTagResult.text;
                    String tagged = TagTextUtils.joinTextWithTags(parsed, tags);
                    if (!TextUtils.isEmpty(tagged)) {
                        parsed = tagged;
                    }
                    // The author openid comes from the "openid" key first, then from
                    // AvatarUtils.getOpenId, whose null result leaves it empty.
                    String openid = vh.videoInfo.optString("openid", "");
                    if (TextUtils.isEmpty(openid)) {
                        String oid = AvatarUtils.getOpenId(vh.videoInfo);
                        if (oid != null) {
                            openid = oid;
                        }
                    }
                    // Only on the user's own works, or a video flagged isOwner, does a
                    // still-missing openid fall back to the current user's openid.
                    if (TextUtils.isEmpty(openid) && (act.isWorks || vh.videoInfo.optBoolean("isOwner", false))) {
                        String me = AvatarUtils.currentOpenId(act);
                        if (me != null) {
                            openid = me;
                        }
                    }
                    // The avatar comes from the helper first, and the raw "avatar" key is used
                    // only when the helper gives null or empty.
                    String cover = MallApi.getCoverUrl(vh.videoInfo);
                    String avatar = AvatarUtils.getAvatarUrl(vh.videoInfo);
                    if (avatar == null || avatar.isEmpty()) {
                        String fallbackAvatar = vh.videoInfo.optString("avatar", "");
                        if (!fallbackAvatar.isEmpty()) {
                            avatar = fallbackAvatar;
                        }
                    }
                    // The avatar is treated as present when the helper flag says so or a non-empty
                    // URL was found.
                    boolean hasAvatarFlag = AvatarUtils.hasAvatarFlag(vh.videoInfo) || (avatar != null && !avatar.isEmpty());
                    String token = SessionTokenCache.getSessionToken(act);
                    String resolvedAvatar = AvatarUtils.resolveUrl(avatar, openid, token, 0, hasAvatarFlag);
                    // A null resolved avatar becomes an empty string before it is passed to the
                    // share callback.
                    String safeAvatar = resolvedAvatar != null ? resolvedAvatar : "";
                    // Example: video id 42 gives "id=42&scene=profile&fromShare=1" before any
                    // openid is appended.
                    String shareQuery = "id=" + vidVal + "&scene=profile&fromShare=1";
                    // The openid is trimmed and URL-encoded for the query; UTF-8 is always
                    // supported in Java, so the raw fallback in the catch is not expected to run.
                    // The callback below still receives the untrimmed openid.
                    String effectiveOpenId = openid != null ? openid.trim() : "";
                    if (!effectiveOpenId.isEmpty()) {
                        try {
                            shareQuery = shareQuery + "&openid=" + URLEncoder.encode(effectiveOpenId, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            shareQuery = shareQuery + "&openid=" + effectiveOpenId;
                        }
                    }
                    // The base address goes through UrlConnections.resolve, and the query is
                    // appended directly after its trailing question mark.
                    String shareUrl = AppUtils.concat(app.net.UrlConnections.resolve("https://v.videohub.example/pages/video/detail?"), shareQuery);
                    String shareText = MallApi.buildShareText(shareUrl, nickname, parsed);
                    // An empty share text aborts silently, with no dialog and no toast.
                    if (TextUtils.isEmpty(shareText)) {
                        return;
                    }
                    // The callback carries the text, link, cover, name, title, avatar and openid,
                    // tagged with the source label "video_detail".
                    ShareDialogs.showShareDialog(act,
                            new VideoPublishCallback(shareText, shareUrl, cover, nickname, parsed, safeAvatar, openid, "video_detail"));
                }
                return;
            }
            case 4: {
                // Avatar/nickname click: open the author's home, or go back when it is the page we came from.
                ProfileVideoDetailActivity act = (ProfileVideoDetailActivity) vh.host.owner;
                JSONObject videoData = vh.videoInfo;
                if (videoData == null) {
                    // Without video JSON there is no author to open, so a string-resource toast is
                    // shown instead.
                    ToastHelper.showToast(act, act.getString(2131887315), 0);
                    return;
                }
                // The openid is resolved in order: the trimmed "openid" key, then the trimmed
                // helper result, then the activity's sourceOpenId, which is used untrimmed.
                String openid = videoData.optString("openid", "").trim();
                if (TextUtils.isEmpty(openid)) {
                    String oid = AvatarUtils.getOpenId(videoData);
                    if (oid != null) {
                        openid = oid.trim();
                    }
                }
                if (TextUtils.isEmpty(openid)) {
                    String source = act.sourceOpenId;
                    if (!TextUtils.isEmpty(source)) {
                        openid = source;
                    }
                }
                if (TextUtils.isEmpty(openid)) {
                    ToastHelper.showToast(act, act.getString(2131887315), 0);
                    return;
                }
                SessionStore store = SessionStore.getInstance(act);
                // Despite its name, this flag marks the author as the current user: true for
                // isOwner videos, in works mode, or when the stored profile's openid equals the
                // author's.
                boolean loggedIn = videoData.optBoolean("isOwner", false) || act.isWorks;
                if (!loggedIn && store.hasUserJson()) {
                    String uoid = AvatarUtils.getOpenId(store.getProfile());
                    if (!TextUtils.isEmpty(uoid) && uoid.equals(openid)) {
                        loggedIn = true;
                    }
                }
                String autoOpen = act.sourceOpenId;
                // When the author is the user whose page opened this screen, going back reaches
                // that page, so the activity finishes instead of stacking another home screen.
                boolean isCurrentUser = !TextUtils.isEmpty(autoOpen) && autoOpen.equals(openid);
                if (isCurrentUser) {
                    // Fullscreen is released before finishing so orientation and the overlay are
                    // restored first; the same order is used below.
                    if (act.inFullscreenMode) {
                        act.releaseFullscreen(false);
                    }
                    act.finish();
                    return;
                }
                // Another user's author, or no stored user JSON, opens that author's home screen.
                if (!loggedIn || !store.hasUserJson()) {
                    Intent intent = UserHomeActivity.createIntent(act, openid);
                    act.startActivity(intent);
                    return;
                }
                // The author is the logged-in user with a stored profile, so the screen closes
                // rather than opening a new home.
                if (act.inFullscreenMode) {
                    act.releaseFullscreen(false);
                }
                act.finish();
                return;
            }
            case 5: {
                // Works management dialog (pin, edit, schedule, status, delete).
                    {
                        ProfileVideoDetailActivity act = (ProfileVideoDetailActivity) vh.host.owner;
                        JSONObject video = vh.videoInfo;
                        // The dialog is shown only in works mode, with video JSON present, and
                        // while the activity is not finishing.
                        if (act.isWorks && video != null && !act.isFinishing()) {
                            // The JSON id is used when present, otherwise the activity's videoId.
                            long videoId = video.optLong("id", act.videoId);
                            boolean pinned = ProfileVideoDetailActivity.isPinned(video);
                            String msgVideoName = video.optString("title", "");
                            // Draft and published state are read from the activity's entry for
                            // this id when findVideoById finds one, otherwise from the presenter's
                            // JSON.
                            JSONObject currentVideo = act.findVideoById(videoId);
                            if (currentVideo == null) {
                                currentVideo = video;
                            }
                            boolean isDraft = ProfileVideoDetailActivity.isDraftVideo(currentVideo);
                            // Published means not a draft with a non-null status of 1, 2 or 3; a
                            // status of 0, a missing status or a null status all count as not
                            // published.
                            boolean isPublished = !ProfileVideoDetailActivity.isDraftVideo(currentVideo)
                                    && currentVideo.has("status") && !currentVideo.isNull("status")
                                    && ((currentVideo.optInt("status", -1) == 1)
                                    || (currentVideo.optInt("status", -1) == 2)
                                    || (currentVideo.optInt("status", -1) == 3));
                            LayoutInflater inflater = LayoutInflater.from(act);
                            View v = inflater.inflate(2131492997, null);
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(act, 2131952287);
                            builder.setView(v);
                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(true);
                            // The show listener gets the dialog and mode 7.
                            dialog.setOnShowListener(new DialogShowListener2(dialog, 7));

                            TextView stickBtn = (TextView) v.findViewById(2131297624);
                            // The pin row text is chosen by the current pinned state, so the same
                            // row serves both pin and unpin.
                            stickBtn.setText(pinned ? 2131887730 : 2131887726);
                            View editItem = v.findViewById(2131297622);
                            View editDivider = v.findViewById(2131297623);
                            // The edit row appears only for drafts. The dividers are null-checked
                            // but the rows are not, so the layout must contain both rows.
                            if (isDraft) {
                                editItem.setVisibility(View.VISIBLE);
                                if (editDivider != null) editDivider.setVisibility(View.VISIBLE);
                            } else {
                                editItem.setVisibility(View.GONE);
                                if (editDivider != null) editDivider.setVisibility(View.GONE);
                            }
                            View scheduleItem = v.findViewById(2131297625);
                            View scheduleDivider = v.findViewById(2131297626);
                            // The schedule row appears only for published videos.
                            if (isPublished) {
                                scheduleItem.setVisibility(View.VISIBLE);
                                if (scheduleDivider != null) scheduleDivider.setVisibility(View.VISIBLE);
                            } else {
                                scheduleItem.setVisibility(View.GONE);
                                if (scheduleDivider != null) scheduleDivider.setVisibility(View.GONE);
                            }

                            // One shared dismiss listener, with mode 5, closes the dialog from the
                            // cancel row.
                            View.OnClickListener dismissClick = new DismissClickListener(dialog, 5);
                            v.findViewById(2131297620).setOnClickListener(dismissClick);

                            // Edit and schedule share one listener class, told apart by mode 0 and
                            // 1, each given the flag that decided its row's visibility.
                            editItem.setOnClickListener(new PublishClickListener(act, dialog, isDraft, videoId, msgVideoName, 0));
                            scheduleItem.setOnClickListener(new PublishClickListener(act, dialog, isPublished, videoId, msgVideoName, 1));
                            v.findViewById(2131297627).setOnClickListener(
                                    new ActionClickListener2(videoId, act, dialog, video));
                            // The pin row's listener receives the id, the activity, the dialog and
                            // the presenter's JSON.
                            stickBtn.setOnClickListener(
                                    new VideoFavoriteClickListener(videoId, act, dialog, video));
                            v.findViewById(2131297621).setOnClickListener(
                                    new VideoDeleteClickListener(act, dialog, videoId));

                            Window w = dialog.getWindow();
                            // Bottom-sheet styling is applied only when the dialog has a window.
                            if (w != null) ProfileVideoDetailActivity.styleBottomDialog(dialog);
                            dialog.show();
                        }
                    }
                return;
            }
            case 6: {
                // Switch the inline player to a landscape fullscreen player.
                ProfileVideoDetailActivity act = (ProfileVideoDetailActivity) vh.host.owner;
                // Fullscreen starts only when not already active, a video URL exists, and the
                // presenter marks the video as landscape.
                if (!act.inFullscreenMode
                        && !TextUtils.isEmpty(vh.videoUrl)
                        && vh.landscape) {
                    // Fullscreen state is set before any view work, and currentHolder records
                    // which page owns it for later handlers.
                    act.inFullscreenMode = true;
                    act.fullscreenPending = false;
                    act.currentHolder = vh;
                    // Capture the current playback position and frame to resume from in fullscreen.
                    int resumePositionMs = 0;
                    Bitmap initialFrame = null;
                    try {
                        resumePositionMs = vh.videoView.getCurrentPosition();
                        initialFrame = vh.videoView.captureFrame();
                    } catch (Exception ignored) {
                    }
                    vh.stopVideo(false);
                    ProfileVideoDetailActivity.setControlsVisible(vh, false);
                    // The current orientation is saved so it can be restored on exit and on the
                    // rollback below.
                    act.requestedOrientation = act.getRequestedOrientation();
                    act.setStatusBarVisible(true);
                    act.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    ViewGroup decor = (ViewGroup) act.findViewById(android.R.id.content);
                    // Without a content view the switch is rolled back: status bar, orientation
                    // and flag are restored, and inline playback resumes.
                    if (decor == null) {
                        act.setStatusBarVisible(false);
                        act.setRequestedOrientation(act.requestedOrientation);
                        act.inFullscreenMode = false;
                        vh.playVideo();
                        return;
                    }
                    // Inflating with decor as parent but without attaching gives correct layout
                    // params; the view is then added filling the whole content area.
                    act.fullscreenContainer = LayoutInflater.from(act).inflate(
                            2131493122, decor, false);
                    decor.addView(act.fullscreenContainer, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    // Bind fullscreen views.
                    act.fullscreenVideoView = (CoverVideoView) act.fullscreenContainer.findViewById(2131297093);
                    ImageView fsCover = (ImageView) act.fullscreenContainer.findViewById(2131297094);
                    act.titleBarView = act.fullscreenContainer.findViewById(2131297102);
                    act.overlayView = act.fullscreenContainer.findViewById(2131297098);
                    act.bottomBarView = act.fullscreenContainer.findViewById(2131297101);
                    act.controlsView = act.fullscreenContainer.findViewById(2131297096);
                    act.playButtonContainer = act.fullscreenContainer.findViewById(2131297078);
                    act.fullscreenPanel = act.fullscreenContainer.findViewById(2131297079);
                    act.playButtonView = act.fullscreenContainer.findViewById(2131297073);
                    act.playPauseIcon = (ImageView) act.fullscreenContainer.findViewById(2131297092);
                    act.timeLabel = (TextView) act.fullscreenContainer.findViewById(2131297099);
                    act.progressSeekBar = (SeekBar) act.fullscreenContainer.findViewById(2131297095);
                    // Apply window insets to the fullscreen layout.
                    InsetsPaddingListener padHandler =
                                    new InsetsPaddingListener(act,0);
                    // Requesting insets right after installing the listener applies the padding
                    // now instead of waiting for the next insets dispatch.
                    ViewCompat.setOnApplyWindowInsetsListener(act.fullscreenContainer, padHandler);
                    ViewCompat.requestApplyInsets(act.fullscreenContainer);
                    View fsBackBtn = act.fullscreenContainer.findViewById(2131297069);
                    // Video info overlay (caption + author).
                    TextView fsCaption = (TextView) act.fullscreenContainer.findViewById(2131297072);
                    TextView fsUsername = (TextView) act.fullscreenContainer.findViewById(2131297066);
                    ImageView fsAvatar = (ImageView) act.fullscreenContainer.findViewById(2131297068);
                    View fsFollowBtn = act.fullscreenContainer.findViewById(2131297083);
                    // Hide the follow button.
                    if (fsFollowBtn != null) {
                        // The follow button is hidden in this fullscreen view.
                        fsFollowBtn.setVisibility(View.GONE);
                    }
                    // Set video info.
                    if (vh.videoInfo != null) {
                        // The caption is the title rejoined with its tags, falling back to the
                        // "caption" key when that is empty; with no caption at all the view is
                        // hidden.
                        String caption = vh.videoInfo.optString("title", "");
                        app.prefs.AppPrefs tagResult = TagTextUtils.parseTagText(caption);
                        java.util.ArrayList<String> allTags = (java.util.ArrayList<String>) tagResult.tags;
                        String cleanText = (String) tagResult.text;
                        String fullCaption = TagTextUtils.joinTextWithTags(cleanText,
                                allTags);
                        if (TextUtils.isEmpty(fullCaption)) {
                            fullCaption = vh.videoInfo.optString("caption", "");
                        }
                        if (fsCaption != null) {
                            if (!TextUtils.isEmpty(fullCaption)) {
                                fsCaption.setText(fullCaption);
                                fsCaption.setVisibility(View.VISIBLE);
                            } else {
                                fsCaption.setVisibility(View.GONE);
                            }
                        }
                        // The author name falls back to the "author" key and then to a fixed
                        // default label.
                        String nickname = AvatarUtils.getNickname(
                                vh.videoInfo);
                        if (TextUtils.isEmpty(nickname)) {
                            nickname = vh.videoInfo.optString("author", "用户");
                        }
                        if (fsUsername != null) {
                            fsUsername.setText(nickname);
                        }
                        if (fsAvatar != null) {
                            // The avatar load uses the session token taken from the host activity.
                            String authToken = SessionTokenCache
                                    .getSessionToken((ProfileVideoDetailActivity) vh.host.owner);
                            AvatarUtils.loadAvatar(fsAvatar, vh.videoInfo, authToken);
                        }
                    }
                    if (fsCover != null) {
                        // Keep the cover hidden unless a captured frame can be shown until the first frame renders.
                        fsCover.setVisibility(View.GONE);
                        fsCover.setImageDrawable(null);
                        if (initialFrame != null) {
                            fsCover.setScaleType(
                                    ImageView.ScaleType.FIT_CENTER);
                            fsCover.setImageBitmap(initialFrame);
                            fsCover.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set the back button.
                    if (fsBackBtn != null) {
                        // Back, overlay, title bar and play icon all share
                        // ProfileVideoClickListener, told apart by modes 0 to 3.
                        fsBackBtn.setOnClickListener(
                                new ProfileVideoClickListener(act,0));
                    }
                    // Mute button reflects the current mute state.
                    ImageView fsMuteBtn = (ImageView) act.fullscreenContainer.findViewById(2131297089);
                    if (fsMuteBtn != null) {
                        // The mute icon reflects act.muted at entry; its clicks go to
                        // ActionClickListener3 with mode 24.
                        fsMuteBtn.setImageResource(
                                act.muted
                                        ? DrawableIds.ic_feed_sound_off
                                        : DrawableIds.ic_feed_sound_on);
                        fsMuteBtn.setOnClickListener(
                                new ActionClickListener3(act,24,fsMuteBtn));
                    }
                    // Set the touch area.
                    if (act.overlayView != null) {
                        act.overlayView.setOnClickListener(
                                new ProfileVideoClickListener(act,1));
                        act.overlayView.setVisibility(View.VISIBLE);
                    }
                    // Top bar starts hidden.
                    if (act.titleBarView != null) {
                        // The title bar starts hidden, with its own click mode 2.
                        act.titleBarView.setVisibility(View.GONE);
                        act.titleBarView.setOnClickListener(
                                new ProfileVideoClickListener(act,2));
                    }
                    // The play/pause view does not take clicks itself.
                    if (act.playButtonView != null) {
                        // The play button container takes no clicks, so only the play/pause icon
                        // with mode 3 handles play/pause taps.
                        act.playButtonView.setOnClickListener(null);
                        act.playButtonView.setClickable(false);
                    }
                    if (act.playPauseIcon != null) {
                        act.playPauseIcon.setOnClickListener(
                                new ProfileVideoClickListener(act,3));
                    }
                    // Set the progress bar (drag to seek).
                    if (act.progressSeekBar != null) {
                        // Zero padding lets the seek bar span its full width; dragging is handled
                        // by ProgressSeekListener in mode 2.
                        act.progressSeekBar.setPadding(0, 0, 0, 0);
                        act.progressSeekBar.setOnSeekBarChangeListener(
                                new ProgressSeekListener(2,act));
                    }
                    // The icon is refreshed before the player is configured, so it shows the state
                    // at the moment of entry.
                    act.updatePlayPauseIcon();
                    // Configure the fullscreen player: looping, contained fit, volume, callbacks.
                    if (act.fullscreenVideoView != null) {
                        // Autostart is off, so playback does not begin as soon as the URI is set;
                        // the prepared callback receives the activity with mode 1.
                        act.fullscreenVideoView.setAutoStart(false);
                        act.fullscreenVideoView.setLooping(true);
                        act.fullscreenVideoView.setFitContain(true);
                        // Restore the mute state.
                        float vol = act.muted ? 0.0f : 1.0f;
                        act.fullscreenVideoView.setVolume(vol, vol);
                        act.fullscreenVideoView.setOnPreparedCallback(
                                new ProfileVideoProgressTask(act,1));
                        // The first-frame callback and the info listener are both given the cover
                        // view holding the captured frame.
                        act.fullscreenVideoView.setOnFirstFrameCallback(
                                new UiUpdateTask(fsCover,4));
                        act.fullscreenVideoView.setOnInfoListener(
                                new CoverHideInfoListener(fsCover,1));
                        act.fullscreenVideoView.setVideoUri(Uri.parse(vh.videoUrl));
                        // The resume position is the inline playback position in milliseconds
                        // captured above, or 0 if that capture failed.
                        act.fullscreenVideoView.setResumePosition(resumePositionMs);
                    }
                    // Disable paging of the outer ViewPager2 while in fullscreen.
                    if (act.viewPager != null) {
                        // Swipe paging of the outer pager is disabled so horizontal gestures in
                        // fullscreen don't switch pages; the pager header is hidden too.
                        act.viewPager.setUserInputEnabled(false);
                    }
                    if (act.pagerHeaderView != null) {
                        act.pagerHeaderView.setVisibility(View.GONE);
                    }
                }
                return;
            }
            default: {
                // Products: show the product list, or hide the product card when there is none.
                if (vh.videoInfo != null && !((ProfileVideoDetailActivity) vh.host.owner).isFinishing()) {
                    JSONArray products = vh.videoInfo.optJSONArray("products");
                    // A missing or empty "products" array hides the product card and shows no
                    // dialog.
                    if (products == null || products.length() == 0) {
                        if (vh.productCard != null) {
                            vh.productCard.setVisibility(View.GONE);
                        }
                        return;
                    }
                    // The choice dialog lists the products array, and the selection is handed to a
                    // ProfileVideoListener bound to this presenter.
                    ProfileVideoListener cb = new ProfileVideoListener(vh);
                    ImageUtils.showJsonChoiceDialog((ProfileVideoDetailActivity) vh.host.owner, products, cb);
                }
                return;
            }
        }
    }
}
