/*
 * Holds and drives one item view of a paged video detail feed, and the owning activity is reached
 * through host.owner for its main handler, executor, size cache, random source and fullscreen,
 * resumed and muted flags. bindData must run first: it calls resetState, fills the text, counts,
 * avatar and cover from a JSON record, picks one random product and applies any cached video size.
 * onShown, showPreview and playVideo then load and start the player through loadVideoSource, and
 * stopVideo pauses it. setVideoSize, layoutVideo and alignInfoPanel size the video container from
 * its aspect ratio. requestLike and requestFavorite-style calls update the icons and counts at
 * once, and a single request per action is in flight at a time while a later change waits in a
 * pending field.
 */
package app.ui.handlers;

import com.bumptech.glide.Glide;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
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
import app.mall.SessionTokenCache;
import app.mall.TagTextUtils;
import app.mall.VideoActionUiHelper;
import app.prefs.AppPrefs;
import app.ui.TouchDispatcher;
import app.ui.handlers.ImageLoader;

import com.raldevan.app.ui.CoverVideoView;
import com.raldevan.app.ui.ProfileVideoDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public final class VideoDetailPresenter extends RecyclerView.ViewHolder {
  public final FeedAdapter host;
  public final FrameLayout videoContainer;
  public final CoverVideoView videoView;
  public final ImageView coverImage;
  public final View placeholderView;
  public final ImageView overlayImage;
  public final View loadingView;
  public final View infoPanel;
  public final View actionView;
  public final View shareButton;
  public final ImageView avatarImage;
  public final ImageView likeIcon;
  public final ImageView favoriteIcon;
  public final View shopEntry;
  public final TextView likeCountText;
  public final TextView favoriteCountText;
  public final TextView commentCountText;
  public final TextView authorText;
  public final TextView titleText;
  public final TextView viewCountText;
  public final View productCard;
  public final ImageView productImage;
  public final TextView productCategory;
  public final TextView productName;
  public final TextView priceText;
  public final View touchArea;
  public final SeekBar progressBar;
  public final View progressTrack;
  public final View progressFill;
  public final View progressDot;
  public final GestureDetector gestureDetector;
  public final Runnable previewTask;
  public final Runnable delayedShowTask;
  public final Runnable showCoverTask;
  public final Runnable hideCoverTask;
  /**
   * Built at declaration, unlike the other task fields which the constructor creates; resetState
   * removes all five of them from the main handler.
   */
  public final Runnable resetTask = new VideoDetailRunnable(this, 3);

  /**
   * Zero or less means no usable id: like, favorite, size caching and URL lookup are all skipped
   * for it.
   */
  public long videoId;
  /**
   * Id of the video whose like request is in flight, set together with likePending.
   */
  public long likeRequestId;
  public long favoriteRequestId;
  public String videoUrl;
  public JSONObject videoInfo;
  public JSONObject product;
  public boolean liked;
  public boolean favorited;
  public boolean started;
  public boolean stopped;
  public boolean prepared;
  public boolean ended;
  public boolean likePending;
  public boolean favoritePending;
  public boolean adRequested;
  public boolean coverShown;
  public boolean landscape;
  public boolean controlsVisible;
  /**
   * Null means no change is queued; otherwise the like state to send once the in-flight request
   * finishes.
   */
  public Boolean pendingLike;
  public Boolean pendingFavorite;
  /**
   * Zero in either dimension means the size is unknown, and layoutVideo then uses the full-screen
   * layout.
   */
  public int videoWidth;
  public int videoHeight;
  /**
   * The running track and dot size animation, if any; cancelled before a new one starts so two
   * never run at once.
   */
  public ValueAnimator controlAnimator;

  public VideoDetailPresenter(FeedAdapter host, View root) {
    super(root);
    this.showCoverTask = new VideoDetailRunnable(this, 1);
    this.hideCoverTask = new VideoDetailRunnable(this, 2);
    this.host = host;
    videoContainer = root.findViewById(2131298023);
    videoView = root.findViewById(2131298027);
    coverImage = root.findViewById(2131298028);
    placeholderView = root.findViewById(2131297381);
    overlayImage = root.findViewById(2131296592);
    loadingView = root.findViewById(2131296594);
    infoPanel = root.findViewById(2131296559);
    actionView = root.findViewById(2131296731);
    shareButton = root.findViewById(2131296727);
    avatarImage = root.findViewById(2131296490);
    likeIcon = root.findViewById(2131296560);
    favoriteIcon = root.findViewById(2131296557);
    ImageView shareIcon = root.findViewById(2131296573);
    shopEntry = root.findViewById(2131296561);
    likeCountText = root.findViewById(2131297159);
    favoriteCountText = root.findViewById(2131296873);
    commentCountText = root.findViewById(2131296640);
    authorText = root.findViewById(2131296493);
    titleText = root.findViewById(2131298073);
    viewCountText = root.findViewById(2131298074);
    productCard = root.findViewById(2131297472);
    productImage = root.findViewById(2131297479);
    productCategory = root.findViewById(2131297506);
    productName = root.findViewById(2131297480);
    priceText = root.findViewById(2131297505);
    touchArea = root.findViewById(2131297382);
    progressBar = root.findViewById(2131297646);
    progressTrack = root.findViewById(2131297650);
    progressFill = root.findViewById(2131297651);
    progressDot = root.findViewById(2131297649);
    // Zero padding lets the seek bar line up with the separately drawn track, fill and dot views.
    progressBar.setPadding(0, 0, 0, 0);
    controlsVisible = false;
    // Playback is started only by playVideo, and looping keeps a finished clip playing again.
    videoView.setAutoStart(false);
    videoView.setLooping(true);
    videoView.setFitContain(false);
    // One listener instance watches both the container and the item root, so either one's layout
    // change reaches it.
    LayoutChangeListener2 layoutListener = new LayoutChangeListener2(2, this);
    videoContainer.addOnLayoutChangeListener(layoutListener);
    root.addOnLayoutChangeListener(layoutListener);
    this.previewTask = new VideoDetailRunnable(this, 4);
    this.delayedShowTask = new VideoDetailRunnable(this, 5);
    this.gestureDetector = new GestureDetector(root.getContext(), new VideoGestureListener(1, this));
    touchArea.setOnTouchListener(new TouchDispatcher(2, this));
    View previousButton = root.findViewById(2131297158);
    previousButton.setOnClickListener(new VideoDetailClickListener(this, 0));
    View nextButton = root.findViewById(2131296874);
    nextButton.setOnClickListener(new VideoDetailClickListener(this, 1));
    View commentButton = root.findViewById(2131296636);
    commentButton.setOnClickListener(new VideoDetailClickListener(this, 2));
    VideoDetailClickListener shareListener = new VideoDetailClickListener(this, 3);
    root.findViewById(2131297790).setOnClickListener(shareListener);
    // Registers touch feedback on the action buttons, avatar, shop entry and product card
    // together.
    VideoActionUiHelper.enableTouchFeedback(actionView, root.findViewById(2131297158), root.findViewById(2131296874), root.findViewById(2131296636), root.findViewById(2131297790), avatarImage, shopEntry, productCard);
    if (actionView != null) {
      actionView.setClickable(true);
    }
    avatarImage.setOnClickListener(new VideoDetailClickListener(this, 4));
    shopEntry.setOnClickListener(new VideoDetailClickListener(this, 5));
    infoPanel.setOnClickListener(new VideoDetailClickListener(this, 6));
    if (productCard != null) {
      productCard.setOnClickListener(new VideoDetailClickListener(this, 7));
    }
    View progressWrap = root.findViewById(2131297647);
    if (progressWrap != null) {
      // The progress wrapper is raised before actionView, so actionView ends up drawn above it.
      progressWrap.bringToFront();
    }
    VideoActionUiHelper.enableTouchFeedback(progressWrap, progressBar);
    if (actionView != null) {
      actionView.bringToFront();
    }
    progressBar.setOnSeekBarChangeListener(new ProgressSeekListener(3, this));
    videoView.setOnPreparedCallback(new VideoDetailRunnable(this, 10));
    videoView.setOnFirstFrameCallback(new VideoDetailRunnable(this, 11));
    videoView.setOnPlaybackErrorListener(new ProfileVideoListener(this));
    videoView.setOnInfoListener(new VideoInfoListener(this, 1));
    videoView.setOnVideoSizeListener(new ProfileVideoListener(this));
    // Requesting insets right after setting the listener makes the root dispatch them to it.
    ProfileVideoListener insetsListener = new ProfileVideoListener(this);
    ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);
    ViewCompat.requestApplyInsets(root);
  }

  public final void onShown() {
    // Reapplies a cached size first so the container is laid out before the source starts loading.
    applyCachedSize();
    // Loads only when not in fullscreen, not yet prepared, with a URL, and while ended is false;
    // playVideo and showPreview set ended to true, so a play attempt stops this from loading
    // again.
    if (!((ProfileVideoDetailActivity) host.owner).inFullscreenMode && !prepared && !TextUtils.isEmpty(videoUrl) && !ended) {
      loadVideoSource(true);
    }
  }

  /**
   * Returns a recycled holder to its idle state: clears flags, drops every task it posted, shows
   * the cover and empties the player.
   */
  public final void resetState() {
    CoverVideoView player = videoView;
    ended = false;
    started = false;
    stopped = false;
    coverShown = false;
    FeedAdapter ref = host;
    ((ProfileVideoDetailActivity) ref.owner).mainHandler.removeCallbacks(delayedShowTask);
    ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) ref.owner;
    activity.mainHandler.removeCallbacks(previewTask);
    activity.mainHandler.removeCallbacks(showCoverTask);
    activity.mainHandler.removeCallbacks(hideCoverTask);
    activity.mainHandler.removeCallbacks(resetTask);
    if (controlAnimator != null) {
      controlAnimator.cancel();
      controlAnimator = null;
    }
    loadingView.setVisibility(8);
    ImageView overlay = overlayImage;
    if (overlay != null) {
      overlay.setVisibility(8);
      overlay.setAlpha(0.0F);
    }
    showCover();
    // Player reset failures are swallowed so binding can go on with a cover shown.
    try {
      player.resetFrameState();
      player.clearVideo();
    } catch (Exception ignored) {
    }
    prepared = false;
    placeholderView.setVisibility(8);
    setProgressValue(0);
    // Collapses the progress controls without animation.
    setControlsVisible(false, false);
  }

  /**
   * Fills the holder from one video record; resetState runs first so nothing from the previously
   * bound video survives.
   */
  public final void bindData(JSONObject data) {
    resetState();
    videoInfo = data;
    videoId = data.optLong("id", 0L);
    Boolean likedValue = VideoActionUiHelper.parseBooleanField("liked", data);
    liked = likedValue != null && likedValue;
    Boolean favoritedValue = VideoActionUiHelper.parseBooleanField("favorited", data);
    favorited = favoritedValue != null && favoritedValue;
    likePending = false;
    likeRequestId = 0L;
    favoritePending = false;
    pendingLike = null;
    pendingFavorite = null;
    favoriteRequestId = 0L;
    ended = false;
    stopped = false;
    prepared = false;
    coverShown = false;
    adRequested = false;
    JSONArray products = data.optJSONArray("products");
    FeedAdapter ref = host;
    // Picks one product at random when the array has items, e.g. with 3 products nextInt(3) gives
    // index 0, 1 or 2; an empty or missing array gives null.
    product = products != null && products.length() != 0 ? products.optJSONObject(((ProfileVideoDetailActivity) ref.owner).random.nextInt(products.length())) : null;
    landscape = false;
    videoWidth = 0;
    videoHeight = 0;
    videoUrl = MallApi.getVideoUrl(data);
    setProgressValue(0);
    setControlsVisible(false, false);
    if (productCard != null) {
      productCard.setVisibility(8);
    }
    String author = AvatarUtils.getNickname(data);
    // Falls back to the plain author field when no nickname is found; with neither, the author
    // line is hidden.
    if (TextUtils.isEmpty(author)) {
      author = data.optString("author", "").trim();
    }
    if (TextUtils.isEmpty(author)) {
      authorText.setVisibility(8);
    } else {
      authorText.setText("@" + author);
      authorText.setVisibility(0);
    }
    // The title is split into text and tags and joined again; if that gives an empty string the
    // caption field is shown instead.
    AppPrefs parsed = TagTextUtils.parseTagText(data.optString("title", ""));
    ArrayList tags = (ArrayList) parsed.tags;
    String joined = TagTextUtils.joinTextWithTags((String) parsed.text, tags);
    String title = TextUtils.isEmpty(joined) ? data.optString("caption", "") : joined;
    titleText.setText(title);
    String viewCountLabel = MallApi.formatCount(data.optLong("viewCount", 0L)) + ((ProfileVideoDetailActivity) ref.owner).getString(2131887797);
    viewCountText.setText(viewCountLabel);
    // Each count label shows the formatted number, or the given string resource when the count is
    // zero or less.
    String likeLabel = formatCountLabel(2131887309, data.optLong("likeCount", 0L));
    likeCountText.setText(likeLabel);
    String favoriteLabel = formatCountLabel(2131887308, data.optLong("favoriteCount", 0L));
    favoriteCountText.setText(favoriteLabel);
    String commentLabel = formatCountLabel(2131887307, data.optLong("commentCount", 0L));
    commentCountText.setText(commentLabel);
    refreshIcons();
    ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) ref.owner;
    int unusedConst = ProfileVideoDetailActivity.INIT_MARKER;
    String token = SessionTokenCache.getSessionToken(activity);
    AvatarUtils.loadAvatar(avatarImage, data, token);
    ProfileVideoDetailActivity current = (ProfileVideoDetailActivity) ref.owner;
    // The shop entry is shown only when the activity's isWorks flag is set.
    int shopVisibility = current.isWorks ? 0 : 8;
    shopEntry.setVisibility(shopVisibility);
    showCover();
    placeholderView.setVisibility(8);
    loadingView.setVisibility(8);
    String coverUrl = MallApi.getCoverUrl(data);
    long id = videoId;
    Point point = null;
    // Only positive ids are looked up in the activity's size cache.
    if (id > 0L) {
      point = (Point) current.sizeCache.get(id);
    }
    int pointX;
    int pointY;
    // A cached size with both sides positive lays the video out at once; otherwise the container
    // fills the item, centered, and the info panel is hidden until a real size arrives.
    if (point != null
        && (pointX = point.x) > 0
        && (pointY = point.y) > 0) {
      setVideoSize(pointX, pointY);
    } else {
      landscape = false;
      videoWidth = 0;
      videoHeight = 0;
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoContainer.getLayoutParams();
      layoutParams.width = -1;
      layoutParams.height = -1;
      layoutParams.gravity = 17;
      videoContainer.setLayoutParams(layoutParams);
      infoPanel.setVisibility(8);
    }
    long loadId = videoId;
    String url = videoUrl;
    // An empty string replaces a missing cover URL before it goes to the background task.
    String coverValue = coverUrl != null ? coverUrl : "";
    current.executor.execute(new CaptureRunnable(current, current, url, loadId, coverValue, 1));
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    ImageView coverView = coverImage;
    coverView.setScaleType(scaleType);
    if (!TextUtils.isEmpty(coverUrl)) {
      Glide.with(coverView).load(coverUrl).into(coverView);
    } else {
      coverView.setImageDrawable(null);
    }
    // With no URL in the record but a valid id, a TimedTask for this id is handed to the executor.
    if (TextUtils.isEmpty(videoUrl) && videoId > 0L) {
      TimedTask task = new TimedTask(this, videoId, 2);
      current.executor.execute(task);
    }
  }

  public final void setProgressValue(int value) {
    // Clamps to the bar's 0 to 1000 range; the fill width is then that share of the parent width,
    // e.g. 250 on an 800 px parent gives 200 px.
    int clamped = Math.max(0, Math.min(1000, value));
    progressBar.setProgress(clamped);
    View fill = progressFill;
    View parent = (View) fill.getParent();
    int width = (parent == null ? itemView : parent).getWidth();
    // Before layout the width is zero, so only the seek bar value is set and the fill and dot are
    // left as they are.
    if (width <= 0) {
      return;
    }
    int fillWidth = (int) (clamped / 1000.0F * width);
    ViewGroup.LayoutParams layoutParams = fill.getLayoutParams();
    // Layout params are written only when the width changed, avoiding a relayout on every progress
    // tick.
    if (layoutParams.width != fillWidth) {
      layoutParams.width = fillWidth;
      fill.setLayoutParams(layoutParams);
    }
    positionDot(fillWidth);
  }

  // Centers the thumb dot on the end of the filled track.
  public final void positionDot(int centerX) {
    View dot = progressDot;
    if (dot == null) {
      return;
    }
    // A hidden dot is not repositioned; setControlsVisible repositions it when it becomes visible.
    if (dot.getVisibility() != 0) {
      return;
    }
    ViewGroup.LayoutParams layoutParams = dot.getLayoutParams();
    FeedAdapter ref = host;
    int width;
    if (layoutParams != null) {
      width = dot.getLayoutParams().width;
    } else {
      ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) ref.owner;
      int unusedConst = ProfileVideoDetailActivity.INIT_MARKER;
      width = activity.dpToPx(10);
    }
    // A missing or non-positive dot width falls back to 10 dp, and a missing track height to 2 dp.
    if (width <= 0) {
      ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) ref.owner;
      int unusedConst = ProfileVideoDetailActivity.INIT_MARKER;
      width = activity.dpToPx(10);
    }
    View track = progressTrack;
    int height;
    if (track.getLayoutParams() != null) {
      height = track.getLayoutParams().height;
    } else {
      ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) ref.owner;
      int unusedConst = ProfileVideoDetailActivity.INIT_MARKER;
      height = activity.dpToPx(2);
    }
    FrameLayout.LayoutParams dotParams = (FrameLayout.LayoutParams) dot.getLayoutParams();
    dotParams.width = width;
    dotParams.height = width;
    // A negative bottom margin of half the size difference centers the dot on the track, e.g. a 20
    // px dot on a 4 px track gets -8.
    dotParams.bottomMargin = -(width - height) / 2;
    // The left edge is the fill end minus half the dot, clamped at 0, e.g. fill end 200 and dot 20
    // give 190, while fill end 5 gives 0.
    dotParams.leftMargin = Math.max(0, centerX - width / 2);
    dotParams.gravity = 8388691;
    dot.setLayoutParams(dotParams);
  }

  /**
   * Removes both tasks before posting so repeated calls do not stack duplicates: showCoverTask
   * runs next, hideCoverTask 200 ms later.
   */
  public final void scheduleUiUpdates() {
    FeedAdapter ref = host;
    Handler handler = ((ProfileVideoDetailActivity) ref.owner).mainHandler;
    Runnable showTask = showCoverTask;
    handler.removeCallbacks(showTask);
    ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) ref.owner;
    Handler handler1 = activity.mainHandler;
    Runnable hideTask = hideCoverTask;
    handler1.removeCallbacks(hideTask);
    activity.mainHandler.post(showTask);
    activity.mainHandler.postDelayed(hideTask, 200L);
  }

  /**
   * Starts playback if the source is prepared; otherwise hands over to showPreview, which loads
   * the source.
   */
  public final void playVideo() {
    if (TextUtils.isEmpty(videoUrl)) {
      return;
    }
    FeedAdapter ref = host;
    ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) ref.owner;
    // Nothing plays while the activity is in fullscreen mode or not resumed.
    if (activity.inFullscreenMode) {
      return;
    }
    if (!activity.resumed) {
      return;
    }
    ended = true;
    stopped = false;
    // showPreview calls back here only when prepared is true, so the two methods do not call each
    // other in a loop.
    if (!prepared) {
      showPreview();
      return;
    }
    try {
      // Reads the cover's visibility before play so the delayed task below is posted only if the
      // cover was still showing.
      int coverVisible = coverImage.getVisibility() == 0 ? 1 : 0;
      videoView.play();
      started = true;
      loadingView.setVisibility(8);
      applyVolume();
      setControlsVisible(false, true);
      scheduleUiUpdates();
      if (coverVisible != 0) {
        activity.mainHandler.postDelayed(delayedShowTask, 700L);
      }
    } catch (Exception ignored) {
      // On a play failure, prepared is cleared before showPreview so it takes the load path rather
      // than calling back here.
      prepared = false;
      showPreview();
    }
  }

  /**
   * Pauses playback, expands the progress controls with animation, and optionally shows the
   * loading view.
   */
  public final void stopVideo(boolean showLoading) {
    stopped = true;
    ended = false;
    try {
      // A failing pause is ignored so the flags and controls still switch to the stopped state.
      videoView.pausePlayback();
    } catch (Exception ignored) {
    }
    started = false;
    setControlsVisible(true, true);
    if (showLoading) {
      loadingView.setVisibility(0);
    }
  }

  /**
   * Places the info panel 10 dp below the video container, only outside fullscreen, for landscape
   * video, with the panel visible and the container laid out.
   */
  public final void alignInfoPanel() {
    FeedAdapter ref = host;
    if (!((ProfileVideoDetailActivity) ref.owner).inFullscreenMode) {
      if (landscape) {
        View info = infoPanel;
        if (info.getVisibility() == 0) {
          View container = videoContainer;
          int height = container.getHeight();
          int bottom = container.getBottom();
          if (height <= 0) {
            return;
          }
          if (bottom <= 0) {
            return;
          } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) info.getLayoutParams();
            // For example, a container bottom at 600 px and 10 dp as 30 px gives a top margin of
            // 630 px.
            int topOffset = ((ProfileVideoDetailActivity) ref.owner).dpToPx(10) + bottom;
            // When margins and translation already match, only the gravity is set and no new
            // layout params are applied, which avoids a relayout.
            if (layoutParams.topMargin == topOffset && layoutParams.bottomMargin == 0 && Math.abs(info.getTranslationY()) < 0.5F) {
              layoutParams.gravity = 49;
            } else {
              layoutParams.gravity = 49;
              layoutParams.topMargin = Math.max(0, topOffset);
              layoutParams.bottomMargin = 0;
              info.setTranslationY(0.0F);
              info.setLayoutParams(layoutParams);
            }
          }
        }
      }
    }
  }

  /**
   * Non-positive sizes are ignored, and fullscreen mode returns before the size is cached.
   */
  public final void setVideoSize(int newWidth, int newHeight) {
    if (newWidth > 0 && newHeight > 0) {
      ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) host.owner;
      if (activity.inFullscreenMode) {
        return;
      }
      long id = videoId;
      if (id > 0L) {
        activity.cacheVideoSize(id, newWidth, newHeight);
      }
      // Counts as landscape only when noticeably wider than tall.
      boolean wide = newWidth > newHeight * 1.08F;
      // Fields change only when the size or orientation differs, but the layout is redone in both
      // cases, e.g. 1920x1080 is landscape while 1080x1000 is not, since 1080 is not above 1000
      // times 1.08.
      if (wide == landscape
          && newWidth == videoWidth
          && newHeight == videoHeight) {
        layoutVideo();
      } else {
        landscape = wide;
        videoWidth = newWidth;
        videoHeight = newHeight;
        layoutVideo();
      }
    }
  }

  /**
   * Sizes the video container from the item size and the known video size, choosing among three
   * layouts: landscape, wide enough, or full-screen.
   */
  public final void layoutVideo() {
    FeedAdapter ref = host;
    if (((ProfileVideoDetailActivity) ref.owner).inFullscreenMode) {
      return;
    }
    View root = itemView;
    int width = root.getWidth();
    int height = root.getHeight();
    ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) ref.owner;
    // Falls back to the pager size until this item has been measured.
    if (width <= 0 || height <= 0) {
      View pager = activity.viewPager;
      if (pager != null) {
        if (pager.getWidth() > 0) {
          if (activity.viewPager.getHeight() > 0) {
            width = activity.viewPager.getWidth();
            height = activity.viewPager.getHeight();
          }
        }
      }
    }
    // With no size from the item or the pager, a VideoDetailRunnable is posted on the root and
    // this pass stops.
    if (width <= 0) {
      root.post(new VideoDetailRunnable(this, 6));
      return;
    }
    if (height <= 0) {
      root.post(new VideoDetailRunnable(this, 6));
      return;
    }
    View container = videoContainer;
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
    boolean isLandscape = landscape;
    CoverVideoView videoView = this.videoView;
    ImageView cover = coverImage;
    View info = infoPanel;
    // Landscape: full width, height scaled from the aspect ratio but kept 44 dp short of the item,
    // centered, with the info panel placed below the video.
    if (isLandscape
        && videoWidth > 0) {
      if (videoHeight > 0) {
        int maxHeight = Math.max(1, height - activity.dpToPx(44));
        // For example, on 1080x2340 px with 44 dp as 132 px, a 1920x1080 video scales to 608 px,
        // under the 2208 px limit, so the container is 608 px tall.
        int scaledHeight = Math.round((float) videoHeight / videoWidth * width);
        if (scaledHeight <= maxHeight) {
          maxHeight = scaledHeight;
        }
        layoutParams.width = -1;
        layoutParams.height = maxHeight;
        layoutParams.gravity = 17;
        container.setLayoutParams(layoutParams);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoView.setFitContain(false);
        info.setVisibility(0);
        // Continuing the example, top is (2340 - 608) / 2 = 866, so the info panel's top margin is
        // 866 + 608 + 30 = 1504 px.
        int top = (height - maxHeight) / 2;
        FrameLayout.LayoutParams infoParams = (FrameLayout.LayoutParams) info.getLayoutParams();
        infoParams.gravity = 49;
        infoParams.topMargin = Math.max(0, activity.dpToPx(10) + (top + maxHeight));
        infoParams.bottomMargin = 0;
        info.setTranslationY(0.0F);
        info.setLayoutParams(infoParams);
        container.post(new VideoDetailRunnable(this, 7));
        container.requestLayout();
        return;
      }
    }
    int qw = videoWidth;
    if (qw > 0) {
      int rh = videoHeight;
      if (rh > 0) {
        float ratio = (float) qw / rh;
        // Not landscape but with width over height above 0.6025: the height is scaled to the item
        // width and capped at the item height, and the info panel is hidden, e.g. 1000x1000 on a
        // 1080 px item gives 1080 px.
        if (ratio > 0.6025F) {
          int scaled = Math.round((float) rh / qw * width);
          int clamped = scaled <= height ? scaled : height;
          layoutParams.width = -1;
          layoutParams.height = Math.max(1, clamped);
          layoutParams.gravity = 17;
          container.setLayoutParams(layoutParams);
          cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
          videoView.setFitContain(false);
          info.setVisibility(8);
          container.requestLayout();
          return;
        }
      }
    }
    // Unknown size or narrower ratios, e.g. 1080x1920 with ratio 0.5625, fill the whole item.
    layoutParams.width = -1;
    layoutParams.height = -1;
    layoutParams.gravity = 17;
    container.setLayoutParams(layoutParams);
    cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
    videoView.setFitContain(false);
    info.setVisibility(8);
    container.requestLayout();
  }

  /**
   * Prefers a positive cached size for the current id; otherwise lays out again with the sizes
   * already held, and does nothing for an id of zero or less.
   */
  public final void applyCachedSize() {
    ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) host.owner;
    if (activity.inFullscreenMode) {
      return;
    }
    long id = videoId;
    if (id > 0L) {
      Point point = (Point) activity.sizeCache.get(id);
      if (point != null) {
        int pointX = point.x;
        if (pointX > 0) {
          int pointY = point.y;
          if (pointY > 0) {
            setVideoSize(pointX, pointY);
            return;
          }
        }
      }
      if (videoWidth > 0 && videoHeight > 0) {
        layoutVideo();
      }
    }
  }

  /**
   * Fills the product card from one product object; the card is hidden when the bound video has a
   * missing or empty products array.
   */
  public final void bindProduct(JSONObject productInfo) {
    View card = productCard;
    if (card == null) {
      return;
    }
    // With no bound videoInfo the card is shown without checking products.
    JSONObject info = videoInfo;
    if (info != null) {
      JSONArray products = info.optJSONArray("products");
      if (products == null) {
        card.setVisibility(8);
        return;
      }
      if (products.length() == 0) {
        card.setVisibility(8);
        return;
      }
    }
    card.setVisibility(0);
    String imageUrl = productInfo.optString("image", "");
    if (!TextUtils.isEmpty(imageUrl)) {
      ImageView imageView = productImage;
      if (imageView != null) {
        CenterCrop options = new CenterCrop();
        ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) host.owner;
        int unusedConst = ProfileVideoDetailActivity.INIT_MARKER;
        int radius = activity.dpToPx(6);
        // The image is center-cropped and given 6 dp rounded corners.
        RequestBuilder request = (RequestBuilder) Glide.with(imageView).load(imageUrl).transform(options, new RoundedCorners(radius));
        request.into(imageView);
      }
    }
    boolean userBound = productInfo.optBoolean("userBound", false);
    String categoryName = productInfo.optString("categoryName", "");
    // The category falls back to platformName, and the specific literal below marks the product as
    // user bound, like the userBound flag.
    if (TextUtils.isEmpty(categoryName)) {
      categoryName = productInfo.optString("platformName", "");
    }
    if ("用户链接".equals(categoryName)) {
      userBound = true;
    }
    TextView categoryView = productCategory;
    if (categoryView != null) {
      // A user-bound product hides its category; otherwise an empty category shows the fixed
      // default literal.
      if (userBound) {
        categoryView.setVisibility(8);
        categoryView.setText("");
      } else {
        String displayCategory = TextUtils.isEmpty(categoryName) ? "好物" : categoryName;
        categoryView.setVisibility(0);
        categoryView.setText(displayCategory);
      }
    }
    TextView nameView = productName;
    if (nameView != null) {
      nameView.setText(productInfo.optString("name", ""));
    }
    TextView priceView = priceText;
    if (priceView == null) {
      return;
    }
    // Price is shown only when present and not JSON null, prefixed with the yuan sign, e.g. 19.9
    // gives "¥19.9".
    if (productInfo.has("price") && !productInfo.isNull("price")) {
      priceView.setVisibility(0);
      priceView.setText("¥" + productInfo.opt("price"));
    } else {
      priceView.setVisibility(8);
    }
  }

  /**
   * Cancels the pending delayedShowTask and any running fade, then shows the cover fully opaque.
   */
  public final void showCover() {
    ((ProfileVideoDetailActivity) host.owner).mainHandler.removeCallbacks(delayedShowTask);
    ImageView cover = coverImage;
    cover.animate().cancel();
    cover.setAlpha(1.0F);
    cover.setVisibility(0);
  }

  /**
   * Shows the cover and then either plays a prepared source or shows the placeholder, reschedules
   * previewTask 200 ms later and starts loading the source.
   */
  public final void showPreview() {
    FeedAdapter ref = host;
    ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) ref.owner;
    if (activity.inFullscreenMode) {
      return;
    }
    if (!activity.resumed) {
      return;
    }
    stopped = false;
    ended = true;
    loadingView.setVisibility(8);
    showCover();
    boolean noUrl = TextUtils.isEmpty(videoUrl);
    View placeholder = placeholderView;
    // Without a URL there is nothing to load, so the placeholder stays hidden.
    if (noUrl) {
      placeholder.setVisibility(8);
      return;
    }
    if (prepared) {
      placeholder.setVisibility(8);
      playVideo();
      return;
    }
    placeholder.setVisibility(0);
    placeholder.bringToFront();
    ProfileVideoDetailActivity current = (ProfileVideoDetailActivity) ref.owner;
    Handler handler = current.mainHandler;
    Runnable previewRunnable = previewTask;
    handler.removeCallbacks(previewRunnable);
    current.mainHandler.postDelayed(previewRunnable, 200L);
    loadVideoSource(false);
  }

  /**
   * Resolves the stored URL through ImageLoader.resolvePlayableUrl and hands it to the player with
   * autostart off.
   */
  public final void loadVideoSource(boolean showPlaceholderOnError) {
    CoverVideoView videoView = this.videoView;
    try {
      videoView.setAutoStart(false);
      videoView.setFitContain(false);
      videoView.setVideoUri(Uri.parse(ImageLoader.resolvePlayableUrl(itemView.getContext(), videoUrl)));
    } catch (Exception ignored) {
      // On failure the placeholder is hidden only for callers passing false, which is showPreview;
      // onShown passes true and leaves it as it is.
      if (!showPlaceholderOnError) {
        placeholderView.setVisibility(8);
      }
    }
  }

  /**
   * Fades a visible cover to transparent over 120 ms, then runs a VideoDetailRunnable as the end
   * action; a hidden cover is left alone.
   */
  public final void fadeOutCover() {
    View cover = coverImage;
    if (cover.getVisibility() != 0) {
      return;
    }
    cover.animate().cancel();
    cover.animate().alpha(0.0F).setDuration(120L).withEndAction(new VideoDetailRunnable(this, 8)).start();
  }

  public final void applyVolume() {
    // Uses the activity-wide muted flag, so every item plays at the same volume setting.
    float volume = ((ProfileVideoDetailActivity) host.owner).muted ? 0.0F : 1.0F;
    videoView.setVolume(volume, volume);
  }

  /**
   * Marks a like request in flight for this id and sends it off the main thread, with a TimedTask
   * for the same id posted 8 seconds later.
   */
  public final void toggleLike() {
    long id = videoId;
    if (id <= 0L) {
      return;
    }
    likePending = true;
    likeRequestId = id;
    // Callers run setLiked first, so liked and likeCount already hold the new state here; after
    // liking at 10 to 11, wasLiked is true, target false and newCount 10, the values from before
    // the change.
    boolean wasLiked = liked;
    boolean target = !wasLiked;
    JSONObject info = videoInfo;
    long newCount = Math.max(0L, (info != null ? info.optLong("likeCount", 0L) : 0L) + (wasLiked ? -1 : 1));
    VideoActionUiHelper.runAsync(new ResultPostTask(this, id, wasLiked, target, newCount, 0));
    ((ProfileVideoDetailActivity) host.owner).mainHandler.postDelayed(new TimedTask(this, id, 0), 8000L);
  }

  /**
   * A call with false only ever likes: it returns when already liked, e.g. for a repeated gesture;
   * true toggles the like state.
   */
  public final void requestLike(boolean like) {
    if (videoId <= 0L) {
      return;
    }
    if (!like) {
      if (liked) {
        return;
      }
    }
    // The rest runs only when MallApi.requireLogin returns true for the activity.
    if (!MallApi.requireLogin((ProfileVideoDetailActivity) host.owner)) {
      return;
    }
    boolean next = !liked;
    setLiked(next);
    VideoActionUiHelper.pulseAnimate(likeIcon);
    // While a request is in flight, only the latest wanted state is kept in pendingLike instead of
    // sending another request.
    if (likePending) {
      pendingLike = next;
    } else {
      toggleLike();
    }
  }

  /**
   * Sends the queued like state, if any, and clears it; no request is made when the queued state
   * already matches the shown one.
   */
  public final void applyPendingLike() {
    Boolean pending = pendingLike;
    if (pending == null) {
      return;
    }
    if (videoId <= 0L) {
      return;
    }
    boolean value = pending;
    pendingLike = null;
    if (value != liked) {
      setLiked(value);
      VideoActionUiHelper.pulseAnimate(likeIcon);
      toggleLike();
    }
  }

  /**
   * Same flow as toggleLike for the favorite action, with its own pending flag, request id and 8
   * second TimedTask.
   */
  public final void toggleFavorite() {
    long id = videoId;
    if (id <= 0L) {
      return;
    }
    favoritePending = true;
    favoriteRequestId = id;
    boolean wasFavorited = favorited;
    boolean target = !wasFavorited;
    JSONObject info = videoInfo;
    long newCount = Math.max(0L, (info != null ? info.optLong("favoriteCount", 0L) : 0L) + (wasFavorited ? -1 : 1));
    VideoActionUiHelper.runAsync(new ResultPostTask(this, id, wasFavorited, target, newCount, 1));
    ((ProfileVideoDetailActivity) host.owner).mainHandler.postDelayed(new TimedTask(this, id, 1), 8000L);
  }

  /**
   * Sends the queued favorite state, if any, the same way applyPendingLike does for likes.
   */
  public final void applyPendingFavorite() {
    Boolean pending = pendingFavorite;
    if (pending == null) {
      return;
    }
    if (videoId <= 0L) {
      return;
    }
    boolean value = pending;
    pendingFavorite = null;
    if (value != favorited) {
      setFavorited(value);
      VideoActionUiHelper.pulseAnimate(favoriteIcon);
      toggleFavorite();
    }
  }

  /**
   * Moves the shown like count by one from the stored likeCount, never below 0, and writes state
   * and count back into videoInfo so later changes build on it.
   */
  public final void setLiked(boolean value) {
    // An unchanged value only refreshes the icons, so the count is not moved twice.
    if (value == liked) {
      refreshIcons();
      return;
    }
    JSONObject info = videoInfo;
    long newCount = Math.max(0L, (info != null ? info.optLong("likeCount", 0L) : 0L) + (value ? 1 : -1));
    liked = value;
    String label = formatCountLabel(2131887309, newCount);
    likeCountText.setText(label);
    refreshIcons();
    JSONObject current = videoInfo;
    if (current != null) {
      try {
        // JSON write failures are ignored; the views have already been updated.
        current.put("liked", value);
        videoInfo.put("likeCount", newCount);
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Same as setLiked for the favorite state, count and label.
   */
  public final void setFavorited(boolean value) {
    if (value == favorited) {
      refreshIcons();
      return;
    }
    JSONObject info = videoInfo;
    long newCount = Math.max(0L, (info != null ? info.optLong("favoriteCount", 0L) : 0L) + (value ? 1 : -1));
    favorited = value;
    String label = formatCountLabel(2131887308, newCount);
    favoriteCountText.setText(label);
    refreshIcons();
    JSONObject current = videoInfo;
    if (current != null) {
      try {
        current.put("favorited", value);
        videoInfo.put("favoriteCount", newCount);
      } catch (Exception ignored) {
      }
    }
  }

  public final void refreshIcons() {
    boolean isLiked = liked;
    TextView favoriteCount = favoriteCountText;
    boolean isFavorited = favorited;
    VideoActionUiHelper.bindActionStates(likeIcon, likeCountText, isLiked, favoriteIcon, favoriteCount, isFavorited);
  }

  /**
   * Sets the track and fill to the same height, applying layout params only when a height changed.
   */
  public final void setProgressHeight(int height) {
    View track = progressTrack;
    ViewGroup.LayoutParams trackParams = track.getLayoutParams();
    View fill = progressFill;
    ViewGroup.LayoutParams fillParams = fill.getLayoutParams();
    if (trackParams.height != height) {
      trackParams.height = height;
      track.setLayoutParams(trackParams);
    }
    if (fillParams.height != height) {
      fillParams.height = height;
      fill.setLayoutParams(fillParams);
    }
  }

  /**
   * Keeps the dot square and skips the relayout when it already has that size.
   */
  public final void setDotSize(int size) {
    View dot = progressDot;
    ViewGroup.LayoutParams layoutParams = dot.getLayoutParams();
    if (layoutParams.width == size) {
      if (layoutParams.height == size) {
        return;
      }
    }
    layoutParams.width = size;
    layoutParams.height = size;
    dot.setLayoutParams(layoutParams);
  }

  /**
   * Switches the progress controls between the collapsed size, a 2 dp track and 7 dp dot, and the
   * expanded size, a 4 dp track and 10 dp dot.
   */
  public final void setControlsVisible(boolean visible, boolean animated) {
    FeedAdapter ref = host;
    ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) ref.owner;
    int unusedConst = ProfileVideoDetailActivity.INIT_MARKER;
    int sizeSmall = activity.dpToPx(2);
    ProfileVideoDetailActivity current = (ProfileVideoDetailActivity) ref.owner;
    int sizeLarge = current.dpToPx(4);
    int marginSmall = current.dpToPx(7);
    int marginLarge = current.dpToPx(10);
    // Start sizes come from the previous controlsVisible value, read before it is overwritten
    // below.
    int fromSize = controlsVisible ? sizeLarge : sizeSmall;
    int toSize = visible ? sizeLarge : sizeSmall;
    int fromDot = controlsVisible ? marginLarge : marginSmall;
    int toDot = visible ? marginLarge : marginSmall;
    controlsVisible = visible;
    ValueAnimator animator = controlAnimator;
    if (animator != null) {
      animator.cancel();
      controlAnimator = null;
    }
    View dot = progressDot;
    // Animates over 140 ms only when the track size actually changes; a visible dot is shown first
    // so it can grow from the start.
    if (animated) {
      if (fromSize != toSize) {
        if (visible) {
          dot.setVisibility(0);
        }
        animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(140L);
        animator.addUpdateListener(new ValueUpdateListener(this, fromSize, toSize, fromDot, toDot, 1));
        animator.addListener(new ViewFadeAnimatorListener(this, visible, toSize, toDot, 1));
        controlAnimator = animator;
        animator.start();
        return;
      }
    }
    // Without animation the end sizes are applied at once, and the dot is placed at the current
    // fill width or hidden.
    setProgressHeight(toSize);
    if (visible) {
      dot.setVisibility(0);
      setDotSize(toDot);
      positionDot(progressFill.getLayoutParams().width);
    } else {
      dot.setVisibility(8);
    }
  }

  /**
   * Returns the given string resource for counts of zero or less, otherwise the count formatted by
   * MallApi.formatCount.
   */
  public final String formatCountLabel(int emptyRes, long value) {
    String string = itemView.getContext().getString(emptyRes);
    return value <= 0L ? string : MallApi.formatCount(value);
  }
}
