/*
 * Shows a vertically paged video detail screen that starts from a single video ID passed in the
 * launch intent. createIntent packs the ID, optional prefetched URLs, like and favorite flags and
 * a playlist into extras. onCreate reads them back, seeds videoList with one JSON object built
 * from those extras, and hands that object to a background job on the single-thread executor.
 * Pager pages map onto videoList through wrapIndex, so the list can wrap around. The lifecycle
 * methods play or stop either the adapter's current holder or the fullscreen player, and
 * releaseFullscreen returns the screen to the pager. prefetchVideos queues per-video jobs whose
 * sizes land in sizeCache through cacheVideoSize, which posts UI refreshes to the main thread.
 */
package com.raldevan.app.ui;

import app.mall.AppExecutors;
import app.mall.AvatarUtils;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.mall.VideoViewRecorder;


import app.ui.handlers.BackPressCallback;
import app.ui.handlers.CaptureRunnable;
import app.ui.handlers.DispatchRunnable;
import app.ui.handlers.FeedAdapter;
import app.ui.handlers.InsetsPaddingListener;
import app.ui.handlers.PageChangeDispatcher;
import app.ui.handlers.ProfileVideoClickListener;
import app.ui.handlers.ProfileVideoProgressTask;
import app.ui.handlers.VideoDetailPresenter;
import app.ui.handlers.RefreshVisibleItemsTask;
import app.ui.handlers.TaggedValue;

import app.util.AudioAppUtils;
import app.util.VideoCacheHandler;

import app.deeplink.DeepLinkUtils;


import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import app.base.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AlertDialog;

public class ProfileVideoDetailActivity extends BaseActivity {

    public static final int DEFAULT_CODE = 0;

    private static final String EXTRA_VIDEO_ID = "video_id";
    private static final String EXTRA_OWNER = "owner";
    private static final String EXTRA_FROM_TAB = "from_tab";
    private static final String EXTRA_PREFETCH_VIDEO_URL = "prefetch_video_url";
    private static final String EXTRA_PREFETCH_COVER_URL = "prefetch_cover_url";
    private static final String EXTRA_SOURCE_HOME_OPEN_ID = "source_home_openid";
    private static final String EXTRA_PLAYLIST_IDS = "playlist_ids";
    private static final String EXTRA_PLAYLIST_INDEX = "playlist_index";
    private static final String EXTRA_HAS_LIKED = "has_liked";
    private static final String EXTRA_LIKED = "liked";
    private static final String EXTRA_HAS_FAVORITED = "has_favorited";
    private static final String EXTRA_FAVORITED = "favorited";
    private static final String EXTRA_HAS_STATUS = "has_status";
    private static final String EXTRA_STATUS = "status";
    private static final String EXTRA_PINNED = "pinned";
    /**
     * Scale for the starting page of a wrapping list. For example, with 3 videos, index 1 becomes
     * 3 * 200 + 1 = 601, and wrapIndex(601) = 601 % 3 = 1 maps it back.
     */
    private static final int INFINITE_PAGE_MULTIPLIER = 200;

    /**
     * Must be positive, or onCreate finishes the activity before any views are bound.
     */
    public long videoId;
    /**
     * True only when the caller is the owner and the source tab is exactly "works"; a missing tab
     * counts as an empty string.
     */
    public boolean isWorks;
    /**
     * Trimmed copy of the source-home extra, or an empty string when the extra is absent.
     */
    public String sourceOpenId;
    /**
     * Null unless createIntent was given more than one ID.
     */
    public long[] playlistIds;
    public int startPosition;

    public View pagerHeaderView;
    public ViewPager2 viewPager;
    public ProgressBar loadingProgress;

    /**
     * Backing data for the pager; a page number becomes an index into it through wrapIndex.
     * onCreate always leaves exactly one entry in it.
     */
    public final ArrayList<JSONObject> videoList = new ArrayList<>();
    public FeedAdapter adapter;

    /**
     * Runs background jobs one at a time in submission order. onDestroy calls shutdownNow, so
     * queued jobs are discarded once the screen is gone.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a video ID to its width and height in pixels. A concurrent map lets the executor thread
     * and the main thread use it without extra locking.
     */
    public final ConcurrentHashMap<Long, Point> sizeCache = new ConcurrentHashMap<>();
    public final Random random = new Random();

    public View titleBarView;
    public View overlayView;
    public View bottomBarView;
    public View controlsView;
    public View playButtonContainer;
    public View fullscreenPanel;
    public View playButtonView;
    public ImageView playPauseIcon;
    public TextView timeLabel;
    public SeekBar progressSeekBar;
    public boolean isSeeking;
    /**
     * Holder whose video is shown fullscreen; releaseFullscreen clears it and restores its inline
     * controls.
     */
    public VideoDetailPresenter currentHolder;
    public boolean shouldResumePlayback;
    public boolean wasFullscreen;
    public boolean autoPlayed;
    /**
     * Cleared in onPause and set in onResume; the adapter's owner check in onResume reads it.
     */
    public boolean resumed = true;
    public boolean firstResume = true;

    public boolean inFullscreenMode;
    public boolean muted;
    public static final int INIT_MARKER = 0;
    public static final int PIN_FLAG = 0;
    public static final int REQUEST_CODE = 0;
    public boolean fullscreenPending;
    public CoverVideoView fullscreenVideoView;

    public View fullscreenContainer;
    /**
     * Orientation reapplied by releaseFullscreen when leaving fullscreen.
     */
    public int requestedOrientation = 1;

    /**
     * Separate from mainHandler so releaseFullscreen can cancel only the two fullscreen tasks
     * below, while onDestroy clears mainHandler wholesale.
     */
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    public final ProfileVideoProgressTask hideControlsTask = new ProfileVideoProgressTask(this, 0);
    public final ProfileVideoProgressTask progressUpdateTask = new ProfileVideoProgressTask(this, 5);

    /**
     * Registered in the static AppExecutors.listeners list in onCreate and removed in onDestroy;
     * without the removal, that list would keep a reference to the destroyed activity.
     */
    public final TaggedValue pageListener = new TaggedValue(1, this);
    public boolean initialized = false;
    /** The pager position last selected (an extended position when the list wraps). */
    public int statusFlag;
    /** Set once the paged list has been filled, so a later post does not refill it. */
    public boolean prefetchFlag;
    /** Set once the author's list has been requested for this screen. */
    public volatile boolean authorLoaded;

    /**
     * A null Boolean means the state is unknown. That case writes no has_ flag, so onCreate leaves
     * the key out of the seed JSON. Empty URLs are omitted in the same way.
     */
    public static Intent createIntent(Context context, long videoId, boolean owner, String fromTab, String prefetchVideoUrl, String prefetchCoverUrl, Boolean initialLiked, Boolean initialFavorited, long[] playlistIds, int playlistIndex) {
        Intent intent = new Intent(context, ProfileVideoDetailActivity.class);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        intent.putExtra(EXTRA_OWNER, owner);
        intent.putExtra(EXTRA_FROM_TAB, fromTab);
        if (!TextUtils.isEmpty(prefetchVideoUrl)) {
            intent.putExtra(EXTRA_PREFETCH_VIDEO_URL, prefetchVideoUrl);
        }
        if (!TextUtils.isEmpty(prefetchCoverUrl)) {
            intent.putExtra(EXTRA_PREFETCH_COVER_URL, prefetchCoverUrl);
        }
        if (initialLiked != null) {
            intent.putExtra(EXTRA_HAS_LIKED, true);
            intent.putExtra(EXTRA_LIKED, initialLiked);
        }
        if (initialFavorited != null) {
            intent.putExtra(EXTRA_HAS_FAVORITED, true);
            intent.putExtra(EXTRA_FAVORITED, initialFavorited);
        }
        // A playlist is stored only when it has two or more IDs. The index is clamped into range:
        // with 5 IDs, 9 becomes 4 and -2 becomes 0.
        if (playlistIds != null && playlistIds.length > 1) {
            intent.putExtra(EXTRA_PLAYLIST_IDS, playlistIds);
            intent.putExtra(EXTRA_PLAYLIST_INDEX, Math.max(0, Math.min(playlistIndex, playlistIds.length - 1)));
        }
        return intent;
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        Context context = d_2.E(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Passes false here, which matches the black system bars set below; setStatusBarVisible
        // passes the inverse of its argument to the same call.
        DeepLinkUtils.setLightStatusBar(getWindow(), false);

        // On API 28 and later, lets content extend into the display cutout area on the short
        // edges.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        AudioAppUtils.enableEdgeToEdge(getWindow());
        AudioAppUtils.applyStatusBarColor(getWindow(), Color.BLACK);
        AudioAppUtils.applyNavigationBarColor(getWindow(), Color.BLACK);

        // Stores the application context in a static field before the first prefetch job is queued
        // further down.
        VideoCacheHandler.appContext = getApplicationContext();

        setContentView(R.layout.activity_profile_video_detail);

        Intent intent = getIntent();
        videoId = intent.getLongExtra(EXTRA_VIDEO_ID, 0L);
        String entryTab = intent.getStringExtra(EXTRA_FROM_TAB);
        boolean isOwner = intent.getBooleanExtra(EXTRA_OWNER, false);
        isWorks = isOwner && "works".equals(entryTab == null ? "" : entryTab);
        String openId = intent.getStringExtra(EXTRA_SOURCE_HOME_OPEN_ID);
        sourceOpenId = openId != null ? openId.trim() : "";
        playlistIds = intent.getLongArrayExtra(EXTRA_PLAYLIST_IDS);
        intent.getIntExtra(EXTRA_PLAYLIST_INDEX, 0);
        // An ID of 0 or less closes the screen at once. onDestroy still runs later, but with
        // adapter null and fullscreen off, its steps do nothing harmful.
        if (videoId <= 0) {
            finish();
            return;
        }

        viewPager = findViewById(R.id.viewPager);
        loadingProgress = findViewById(R.id.loadingProgress);
        pagerHeaderView = findViewById(R.id.header_container);
        View root = getWindow().getDecorView();
        // Attaches the insets listener to the decor view, then requests insets so it fires once
        // immediately instead of waiting for the next change.
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsPaddingListener(this, 1));
        ViewCompat.requestApplyInsets(root);

        adapter = new FeedAdapter(this, 5);
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // Keeps two pages on each side of the current one bound.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // ViewPager2 holds its pages in an inner RecyclerView; over-scroll effects are turned off
        // on it. The try block keeps a different child structure from stopping setup.
        try {
            View child = viewPager.getChildAt(0);
            if (child instanceof RecyclerView) {
                ((RecyclerView) child).setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
        } catch (Exception ignored) {
        }

        viewPager.registerOnPageChangeCallback(new PageChangeDispatcher(this, 1));

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(22, this));

        findViewById(R.id.back_btn).setOnClickListener(new ProfileVideoClickListener(this, 4));

        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.VISIBLE);
        }

        // The seed item always has "id". Each other key is added only when its extra exists:
        // status is read only when has_status is set, and pinned whenever the key is present, as
        // putStatusExtras always writes it.
        JSONObject initialV = new JSONObject();
        try {
            initialV.put("id", videoId);
            String prefetchUrl = intent.getStringExtra(EXTRA_PREFETCH_VIDEO_URL);
            String prefetchCover = intent.getStringExtra(EXTRA_PREFETCH_COVER_URL);
            if (prefetchUrl == null) prefetchUrl = "";
            if (prefetchCover == null) prefetchCover = "";
            if (!TextUtils.isEmpty(prefetchUrl)) initialV.put("videoUrl", prefetchUrl);
            if (!TextUtils.isEmpty(prefetchCover)) initialV.put("coverUrl", prefetchCover);
            if (intent.getBooleanExtra(EXTRA_HAS_LIKED, false)) {
                initialV.put("liked", intent.getBooleanExtra(EXTRA_LIKED, false));
            }
            if (intent.getBooleanExtra(EXTRA_HAS_FAVORITED, false)) {
                initialV.put("favorited", intent.getBooleanExtra(EXTRA_FAVORITED, false));
            }
            if (intent.getBooleanExtra(EXTRA_HAS_STATUS, false)) {
                initialV.put("status", intent.getIntExtra(EXTRA_STATUS, 2));
            }
            if (intent.hasExtra(EXTRA_PINNED)) {
                initialV.put("pinned", intent.getBooleanExtra(EXTRA_PINNED, false));
            }
        } catch (Exception ignored) {
        }

        // Replaces the list with the single seed and queues its size job, unless that size is
        // already cached. Only then is the adapter notified and page 0 selected, so the pager
        // never binds an empty list.
        videoList.clear();
        videoList.add(initialV);
        prefetchVideos(videoList);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        
        // Posted to the pager, so it runs after onCreate returns and the adapter data above is in
        // place.
        viewPager.post(new ProfileVideoProgressTask(this, 7));

        executor.execute(new DispatchRunnable(this, 2, initialV));

        // The contains check keeps a second onCreate from registering the same listener twice.
        if (pageListener != null) {
            if (!AppExecutors.listeners.contains(pageListener)) {
                AppExecutors.listeners.add(pageListener);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        if (firstResume) {
            firstResume = false;
        }
        // In fullscreen, only the fullscreen player resumes; the inline holder is left untouched.
        // Author info is refreshed on both paths.
        if (inFullscreenMode) {
            if (fullscreenVideoView != null) fullscreenVideoView.play();
            refreshVideoInfo();
            return;
        }
        // The adapter's current holder shows its preview only when the adapter's owner activity
        // reports itself resumed.
        if (adapter != null) {
            if (((ProfileVideoDetailActivity) adapter.owner).resumed) {
                VideoDetailPresenter holder = (VideoDetailPresenter) adapter.data;
                if (holder != null) holder.showPreview();
            } 
        }
        refreshVideoInfo();
    }

    @Override
    public final void onPause() {
        // Cleared before super.onPause, so anything reading the flag during the pause sees the
        // paused state.
        resumed = false;
        super.onPause();
        if (inFullscreenMode) {
            if (fullscreenVideoView != null) fullscreenVideoView.pausePlayback();
            return;
        }
        if (adapter != null) {
            VideoDetailPresenter holder = (VideoDetailPresenter) adapter.data;
            if (holder != null) holder.stopVideo(true);
        }
    }

    @Override
    public final void onDestroy() {
        if (pageListener != null) {
            AppExecutors.listeners.remove(pageListener);
        }
        releaseFullscreen(false);
        mainHandler.removeCallbacksAndMessages(null);
        if (adapter != null) {
            VideoDetailPresenter holder = (VideoDetailPresenter) adapter.data;
            if (holder != null) {
                holder.resetState();
                adapter.data = null;
            }
        }
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * A true argument hides the bars in the mask and lets a swipe show them briefly; false shows
     * them again. The status-bar icon style is set to the inverse of the argument.
     */
    public final void setStatusBarVisible(boolean visible) {
        Window w = getWindow();
        View rootView = w.getDecorView();
        DeepLinkUtils.setLightStatusBar(w, !visible);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(w, rootView);
        if (visible) {
            controller.hide(7);
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            controller.show(7);
        }
    }

    /**
     * Does nothing unless fullscreen is active. The playback position is read before clearVideo,
     * and stays 0 if reading fails. With resumePlayback set and a prepared holder, the inline
     * player seeks there: leaving fullscreen at 42 s seeks to 42000 ms and plays on.
     */
    public final void releaseFullscreen(boolean resumePlayback) {
        if (!inFullscreenMode) return;

        // Cancels the pending hide and progress tasks first, so neither touches the views nulled
        // below.
        delayHandler.removeCallbacks(hideControlsTask);
        delayHandler.removeCallbacks(progressUpdateTask);
        isSeeking = false;

        int pos = 0;
        if (fullscreenVideoView != null) {
            try {
                pos = fullscreenVideoView.getCurrentPosition();
            } catch (Exception ignored) {
            }
            try {
                fullscreenVideoView.clearVideo();
            } catch (Exception ignored) {
            }
        }
        fullscreenVideoView = null;

        // Detaches the fullscreen container from whatever parent holds it, then drops every
        // reference to its child views.
        if (fullscreenContainer != null) {
            ViewGroup parent = (ViewGroup) fullscreenContainer.getParent();
            if (parent != null) {
                parent.removeView(fullscreenContainer);
            }
        }
        fullscreenContainer = null;
        titleBarView = null;
        overlayView = null;
        bottomBarView = null;
        controlsView = null;
        playButtonContainer = null;
        playButtonView = null;
        playPauseIcon = null;
        timeLabel = null;
        progressSeekBar = null;

        setStatusBarVisible(false);
        // Shows the system bars again and restores the saved orientation before the pager takes
        // input again.
        setRequestedOrientation(requestedOrientation);

        inFullscreenMode = false;
        fullscreenPending = false;

        if (viewPager != null) {
            viewPager.setUserInputEnabled(true);
        }
        if (pagerHeaderView != null) {
            pagerHeaderView.setVisibility(View.VISIBLE);
        }

        VideoDetailPresenter holder = currentHolder;
        currentHolder = null;

        if (holder != null) {
            setControlsVisible(holder, true);
        }

        if (resumePlayback && holder != null) {
            holder.ended = true;
            holder.stopped = false;
            if (holder.prepared) {
                try {
                    holder.videoView.seekTo(pos, null);
                } catch (Exception ignored) {
                }
                holder.playVideo();
            } else {
                // An unprepared holder gets its preview instead of a seek, as there is no player
                // position to restore.
                holder.showPreview();
            }
            holder.layoutVideo();
        }
    }

    /**
     * The info panel is toggled only for landscape holders. The share view is looked up by ID in
     * addition to shareButton, so both references follow the same visibility.
     */
    public static void setControlsVisible(VideoDetailPresenter holder, boolean visible) {
        int vs = visible ? View.VISIBLE : View.GONE;
        if (holder.actionView != null) holder.actionView.setVisibility(vs);
        if (holder.shareButton != null) holder.shareButton.setVisibility(vs);
        if (holder.infoPanel != null) {
            if (holder.landscape) {
                holder.infoPanel.setVisibility(vs);
            }
        }
        View share = holder.itemView.findViewById(R.id.work_list_item_detail_video_share);
        if (share != null) {
            share.setVisibility(vs);
        }
    }

    // Offsets the start page so the looping pager can scroll in both directions.
    public final int toInfinitePosition(int index) {
        int size = videoList.size();
        // A list of zero or one item does not wrap, so its start page is always 0. Out-of-range
        // indexes are clamped before scaling.
        if (size <= 1) return 0;
        int realIndex = Math.max(0, Math.min(index, size - 1));
        return size * INFINITE_PAGE_MULTIPLIER + realIndex;
    }

    public final JSONObject getVideoAt(int page) {
        // Returns null only for an empty list; any page number, including a negative one, maps to
        // an entry.
        if (videoList.size() <= 0) return null;
        int realIndex = wrapIndex(page);
        return videoList.get(realIndex);
    }

    public final int wrapIndex(int page) {
        int size = videoList.size();
        // Java's % keeps the sign of the page, so negatives are shifted up: page -1 with 3 videos
        // gives -1 % 3 = -1, plus 3 = 2.
        if (size <= 0) return 0;
        if (size == 1) return 0;
        int index = page % size;
        if (index < 0) index += size;
        return index;
    }

    /**
     * Reports a view of the video shown on the given page, together with the session token. Items
     * whose "id" is missing or not positive are skipped.
     */
    public final void recordVideoView(int page) {
        JSONObject v = getVideoAt(page);
        if (v == null) return;
        long vId = v.optLong("id", 0);
        if (vId > 0) {
            VideoViewRecorder.recordView(vId, SessionTokenCache.getSessionToken(this));
        }
    }

    /**
     * Sets RESULT_OK with the pin outcome. A later call replaces the earlier result, so the caller
     * receives only the last pin change.
     */
    public final void setPinResult(boolean pinned, long id, long pinnedAt) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result_pin_id", id);
        resultIntent.putExtra("result_pinned", pinned);
        resultIntent.putExtra("result_pinned_at", pinnedAt);
        setResult(RESULT_OK, resultIntent);
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns the first item with that ID, or null. An item without an "id" counts as ID 0.
     */
    public final JSONObject findVideoById(long vId) {
        for (JSONObject v : videoList) {
            if (v.optLong("id", 0) == vId) return v;
        }
        return null;
    }

    /**
     * A true "isDraft" wins. Otherwise a draft must have a non-null "status" equal to 0; a missing
     * or null status means not a draft.
     */
    public static boolean isDraftVideo(JSONObject video) {
        if (video == null) return false;
        if (video.optBoolean("isDraft", false)) return true;
        if (!video.has("status") || video.isNull("status")) return false;
        return video.optInt("status", -1) == 0;
    }

    public final void refreshVideoInfo() {
        // Returns early while finishing or before onCreate has built the adapter and pager.
        if (isFinishing() || adapter == null || viewPager == null) return;
        // Author info is filled in for every list item first, so pages bound later also see it.
        for (JSONObject v : videoList) {
            if (v != null) MallApi.fillAuthorInfo(this, v);
        }
        RecyclerView rv = null;
        if (viewPager.getChildCount() > 0) {
            rv = (RecyclerView) viewPager.getChildAt(0);
        }
        if (rv != null) {
            // findViewHolderForAdapterPosition returns null for unbound positions, so only pages
            // currently bound are redrawn. The nickname falls back to the trimmed "author" field,
            // and the label is hidden when both are empty.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
                if (h instanceof VideoDetailPresenter) {
                    VideoDetailPresenter holder = (VideoDetailPresenter) h;
                    if (holder.videoInfo != null) {
                        MallApi.fillAuthorInfo(holder.itemView.getContext(), holder.videoInfo);
                        String nick = AvatarUtils.getNickname(holder.videoInfo);
                        if (TextUtils.isEmpty(nick)) {
                            nick = holder.videoInfo.optString("author", "").trim();
                        }
                        if (TextUtils.isEmpty(nick)) {
                            holder.authorText.setVisibility(View.GONE);
                        } else {
                            holder.authorText.setText("@" + nick);
                            holder.authorText.setVisibility(View.VISIBLE);
                        }
                        AvatarUtils.loadAvatar(holder.avatarImage, holder.videoInfo, SessionTokenCache.getSessionToken((ProfileVideoDetailActivity) holder.host.owner));
                    }
                }
            }
        }
        // The fullscreen overlay has its own avatar and author views, so they are updated from the
        // fullscreen holder's data by the same rules.
        if (inFullscreenMode && currentHolder != null && fullscreenContainer != null) {
            ImageView fsAvatarImage = fullscreenContainer.findViewById(R.id.fullscreen_avatar);
            TextView fsAuthorText = fullscreenContainer.findViewById(R.id.fullscreen_author);
            JSONObject info = currentHolder.videoInfo;
            if (info != null) {
                MallApi.fillAuthorInfo(this, info);
                if (fsAuthorText != null) {
                    String nick2 = AvatarUtils.getNickname(info);
                    if (TextUtils.isEmpty(nick2)) nick2 = info.optString("author", "").trim();
                    if (TextUtils.isEmpty(nick2)) {
                        fsAuthorText.setVisibility(View.GONE);
                    } else {
                        fsAuthorText.setText("@" + nick2);
                        fsAuthorText.setVisibility(View.VISIBLE);
                    }
                }
                if (fsAvatarImage != null) {
                    AvatarUtils.loadAvatar(fsAvatarImage, info, SessionTokenCache.getSessionToken((ProfileVideoDetailActivity) currentHolder.host.owner));
                }
            }
        }
    }

    /**
     * Returns -1 when no item has that ID.
     */
    public final int indexOfVideo(long vId) {
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).optLong("id", 0) == vId) return i;
        }
        return -1;
    }

    public final void cacheVideoSize(long vId, int width, int height) {
        // Ignores a non-positive ID or dimension. A refresh is posted only when the size is new or
        // has changed: reporting 720x1280 twice for one video posts once.
        if (vId <= 0 || width <= 0 || height <= 0) return;
        Point old = sizeCache.put(vId, new Point(width, height));
        if (old == null || old.x != width || old.y != height) {
            mainHandler.post(new RefreshVisibleItemsTask(width, height, 1, vId, this));
        }
    }

    public final void prefetchVideos(List<JSONObject> list) {
        // Queues one capture job per item with a positive ID whose size is not yet cached. Null
        // items are skipped.
        if (list == null || list.isEmpty()) return;
        Context context = getApplicationContext();
        for (JSONObject it : list) {
            if (it == null) continue;
            long id = it.optLong("id", 0);
            if (id <= 0 || sizeCache.containsKey(id)) continue;
            String urlVideo = MallApi.getVideoUrl(it);
            String urlCover = MallApi.getCoverUrl(it);
            executor.execute(new CaptureRunnable(this, context, urlVideo, id, urlCover, 1));
        }
    }

    public static boolean containsVideoId(ArrayList<JSONObject> list, long vId) {
        for (JSONObject it : list) {
            if (it.optLong("id", 0) == vId) return true;
        }
        return false;
    }

    // Values below 1e11 are taken as seconds and converted to milliseconds.
    public static long parsePinnedAt(JSONObject v) {
        if (v == null) return 0L;
        Object pa = v.opt("pinnedAt");
        if (pa instanceof Number) {
            long l = ((Number) pa).longValue();
            // Positive values below 100000000000 are multiplied by 1000, so 5 becomes 5000. Zero,
            // negatives and larger values are returned as they are.
            if (l > 0 && l < 100000000000L) return l * 1000L;
            return l;
        } else {
            String raw = v.optString("pinnedAt", "").trim();
            // An empty string or the text "null" gives 0, and so does any string that is not a
            // whole number.
            if (raw.isEmpty() || "null".equalsIgnoreCase(raw)) return 0L;
            try {
                long l = Long.parseLong(raw);
                if (l > 0 && l < 100000000000L) return l * 1000L;
                return l;
            } catch (NumberFormatException ignored) {
                return 0L;
            }
        }
    }

    /**
     * Checks in order: a Boolean value, a nonzero number, a string that parses as true, and
     * finally any non-empty "pinnedAt" other than "null".
     */
    public static boolean isPinned(JSONObject video) {
        if (video == null) return false;
        Object pv = video.opt("pinned");
        if (pv instanceof Boolean) return (Boolean) pv;
        if (pv instanceof Number) return ((Number) pv).intValue() != 0;
        if (video.optBoolean("pinned", false)) return true;
        String pat = video.optString("pinnedAt", "").trim();
        return !pat.isEmpty() && !"null".equalsIgnoreCase(pat);
    }

    /**
     * Changes only the first item with that ID. pinnedAt is written as an empty string when
     * unpinning or when the timestamp is not positive, so isPinned then relies on the Boolean.
     */
    public final void updatePinState(boolean isPinned, long vId, long pinnedAt) {
        for (JSONObject v : videoList) {
            if (v != null && v.optLong("id", 0) == vId) {
                try {
                    v.put("pinned", isPinned);
                    v.put("pinnedAt", isPinned && pinnedAt > 0L ? pinnedAt : "");
                } catch (Exception ignored) {
                }
                return;
            }
        }
    }

    public static String formatTime(int ms) {
        // Minutes are not capped at 59: 125000 ms gives "02:05", 3600000 ms gives "60:00", and
        // negative input gives "00:00".
        int s = Math.max(0, ms / 1000);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * Always writes the pinned extra, so onCreate adds "pinned" to the seed item whenever these
     * extras are used.
     */
    public static void putStatusExtras(Intent intent, int status, boolean pinned) {
        intent.putExtra(EXTRA_HAS_STATUS, true);
        intent.putExtra(EXTRA_STATUS, status);
        intent.putExtra(EXTRA_PINNED, pinned);
    }

    // Docks the dialog full width at the bottom of the screen with a dimmed background.
    public static void styleBottomDialog(AlertDialog dialog) {
        Window w = dialog.getWindow();
        if (w == null) return;
        w.setBackgroundDrawableResource(android.R.color.transparent);
        w.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        w.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        lp.y = 0;
        lp.horizontalMargin = 0.0F;
        lp.verticalMargin = 0.0F;
        w.setAttributes(lp);
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        w.setDimAmount(0.45F);
    }

    public final void updatePlayPauseIcon() {
        // Acts only in fullscreen. A player error counts as not playing, the separate play button
        // is always hidden, and the icon shows pause while playing and play otherwise.
        if (!inFullscreenMode) return;
        boolean playing = false;
        try {
            if (fullscreenVideoView != null && fullscreenVideoView.isPlayerPlaying()) {
                playing = true;
            }
        } catch (Exception ignored) {
        }
        if (playButtonView != null) {
            playButtonView.setVisibility(View.GONE);
        }
        if (playPauseIcon != null) {
            playPauseIcon.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }
}
