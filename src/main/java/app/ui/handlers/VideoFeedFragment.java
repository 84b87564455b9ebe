/*
 * Hosts a two-page horizontal pager: page 0 holds a vertical pager of video works and page 1
 * embeds the author home for the current work. Feed requests run one at a time on the single
 * worker thread. Results land in the shared works list through applyLoadResult and appendWorks,
 * which also queue size probes into sizeCache, while markViewed and buildExcludeIds turn watched
 * ids into an exclusion list for later fetches. setupPager must run once page 0 is bound and
 * re-posts itself until then; onDestroyView clears verticalPager and pagerReady so it runs again
 * for the next view. A fullscreen mode plays through fullscreenView with an overlay of status and
 * action views, and suspension pauses playback and hides the app bars while the author page is
 * shown.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raldevan.app.R;
import com.raldevan.app.ui.CoverVideoView;
import com.raldevan.app.ui.MainActivity;
import com.raldevan.app.ui.UserHomeActivity;

import app.account.SessionStore;
import app.deeplink.DeepLinkUtils;
import app.device.DrawableIds;
import app.mall.AvatarUtils;
import app.mall.DeferredTask2;
import app.mall.JsonResult;
import app.mall.MallApi;
import app.mall.PagedJsonResult;
import app.mall.SessionTokenCache;
import app.mall.AppExecutors;
import app.mall.UserStats;
import app.mall.VideoActionUiHelper;
import app.mall.VideoViewRecorder;
import app.mall.ViewAction;
import app.util.AudioAppUtils;
import app.util.ToastHelper;
import display.CutoutHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.navigation.NavigationBarView;

public class VideoFeedFragment extends Fragment {
    /**
     * Page size the feed is assumed to use: in applyLoadResult, a batch of at least this many
     * items means more may follow even when the total says otherwise.
     */
    private static final int FETCH_SIZE = 20;
    /**
     * Cap shared by addRecent, which evicts down to this size, and buildExcludeIds, which never
     * puts more than this many ids in the exclusion list.
     */
    private static final int MAX_RECENT = 120;

    /**
     * Single-threaded, so feed fetches, relation loads and size probes run one after another in
     * submission order. onDestroyView shuts it down and onViewCreated recreates it, which is why
     * it is not final.
     */
    public ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler for delayed UI work. onDestroyView removes every callback and message on
     * it, so nothing posted here runs against a torn-down view.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Random random = new Random();

    public ViewPager2 verticalPager;
    public ViewPager2 horizontalPager;
    public ProgressBar loadingBar;
    public TextView emptyText;
    public View normalPanel;
    public View overlayView;
    public CoverVideoView fullscreenView;
    public View controlsPanel;
    public View statusPanel;
    public View clockPanel;
    public View bottomPanelFooter;
    public View titleBar;
    public View controlsOverlay;
    public ImageView playPauseButton;
    public TextView timeText;
    public SeekBar progressSlider;
    public View seekPanel;
    public ImageView networkIcon;
    public TextView networkLabel;
    public TextView clockText;
    public TextView batteryText;
    public ImageView likeIcon;
    public TextView likeCountText;
    public View likePanel;
    public ImageView commentIcon;
    public TextView commentCountText;
    public View favPanel;
    public ImageView favIcon;
    public TextView favCountText;

    public FeedAdapter feedAdapter;
    public UserHomeFragment authorFragment;
    public FavoritesController fullscreenHolder;

    /**
     * The feed in display order. Index fields such as currentIndex refer into this list, and
     * applyLoadResult clears and refills it.
     */
    public final ArrayList<JSONObject> works = new ArrayList<>();
    /**
     * Author openids read by canShowItem, which rejects their works for a logged-in user, and by
     * syncAuthorHome. loadList empties the set when no user is logged in.
     */
    public final HashSet<String> hiddenOpenids = new HashSet<>();
    /**
     * Video width and height per work id, written through cacheVideoSize. It is a concurrent map
     * because appendWorks queues a probe on worker for each uncached id.
     */
    public final ConcurrentHashMap<Long, Point> sizeCache = new ConcurrentHashMap<>();
    // Insertion-ordered set of recently viewed work ids, capped at MAX_RECENT.
    public final LinkedHashSet<Long> recentIds = new LinkedHashSet<>();
    /**
     * Registered in AppExecutors.listeners from onViewCreated until onDestroyView. The contains
     * check there keeps it from being added twice.
     */
    public final TaggedValue listener = new TaggedValue(0, this);

    /**
     * Id of a work to jump to; a value above zero means a jump is outstanding. playPendingWork
     * zeroes it once the work is in the feed and shown.
     */
    public long pendingWorkId;
    public JSONObject pendingWork;
    /**
     * Incremented by each reloadFeed and handed to its task together with the fresh requestToken.
     */
    public int loadSeq;
    public int currentIndex = 0;
    /**
     * Counts refreshVisibleItems attempts made while the vertical pager's RecyclerView is missing.
     * It is capped at 25 and reset after a successful pass.
     */
    public int retryCount;
    public int totalCount;
    /**
     * Bottom inset applied to feed holders: zero while the navigation bar shows, otherwise
     * scrollOffset clamped to zero or more.
     */
    public int savedPosition;
    public int scrollOffset;
    /**
     * Page number for the next incremental fetch. reloadFeed resets it to 1, and applyLoadResult
     * sets it to 2 after the first page.
     */
    public int nextPage = 1;
    /**
     * Orientation restored when leaving fullscreen; a value of -1 is replaced by portrait.
     */
    public int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public boolean hasMore = true;
    /**
     * Whether playback is wanted. setPlaying writes it, and onResume and isPlaybackAllowed read
     * it.
     */
    public boolean autoPlay = true;
    public boolean resumeHandled = false;
    public boolean detailVisible;
    public boolean fullscreen;

    /**
     * True while the author page is shown. While it is set, setPlaying refuses to start playback
     * and exitFullscreen leaves horizontal swipes disabled.
     */
    public boolean suspended;
    /**
     * Set when playPendingWork has queued a fetch for a work missing from the feed, so repeated
     * calls queue only one fetch.
     */
    public boolean jumpToPending;
    /**
     * Remembers setBarsHidden's last state, so a repeated call with the same value does nothing.
     */
    public boolean barsHidden;

    public boolean recentLoading;
    /** Set while a further feed page is being fetched, so the pager asks for it once. */
    public boolean loadingList;
    /**
     * canShowItem needs this flag set before it shows any item. loadList sets it when no user is
     * logged in.
     */
    public boolean feedLocked;
    /**
     * Guards setupPager so the vertical pager is configured and its page callback registered only
     * once per view.
     */
    public boolean pagerReady;
    public boolean hideRequested;
    public boolean muted;

    /**
     * Openid the embedded author page was last bound to by bindAuthor.
     */
    public String loadedOpenid;
    /**
     * Token of the current feed request. Each reloadFeed creates a fresh one, and a paged result
     * replaces it when the result carries a non-empty label.
     */
    public String requestToken = "";

    /**
     * These three runnables are kept as fields so exitFullscreen can cancel them by identity with
     * removeCallbacks. updateStatusBar also re-posts nowTask every 30 seconds.
     */
    public final FragmentTaskRunnable hideBarsTask = new FragmentTaskRunnable(this, 3);
    public final FragmentTaskRunnable nowTask = new FragmentTaskRunnable(this, 5);
    public final FragmentTaskRunnable hideControlsTask = new FragmentTaskRunnable(this, 6);

    /**
     * Reads a loosely typed isOwner flag. A Boolean is used as is and a number counts when
     * non-zero; anything else is judged by its trimmed, lower-cased text. So 2, "TRUE" and " 1 "
     * all give true, while "yes" or a missing key give false.
     */
    public static boolean readIsOwner(JSONObject item) {
        if (item == null || !item.has("isOwner")) return false;
        Object value = item.opt("isOwner");
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        String text = String.valueOf(value).trim().toLowerCase();
        return "1".equals(text) || "true".equals(text);
    }

    /**
     * Shows or hides all action areas of a feed holder together; exitFullscreen uses it with true
     * to bring them back.
     */
    public static void setActionsVisible(FavoritesController holder, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (holder.sideActions != null) holder.sideActions.setVisibility(visibility);
        if (holder.footerView != null) holder.footerView.setVisibility(visibility);
        if (holder.bottomBar != null) holder.bottomBar.setVisibility(visibility);
        // This extra action view is looked up by its numeric id and may be absent from the item
        // layout, hence the null check.
        View extraActions = holder.itemView.findViewById(2131297647);
        if (extraActions != null) extraActions.setVisibility(visibility);
    }

    /**
     * Divides by 1000 before formatting, so the input is read as milliseconds. For example, 125000
     * gives "02:05" and negative input clamps to "00:00". Minutes are not wrapped, so 3700000
     * gives "61:40".
     */
    public static String formatDuration(int seconds) {
        seconds = Math.max(0, seconds / 1000);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_feed, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onDestroyView shuts the worker down, so a recreated view needs a new executor before any
        // task is submitted.
        if (worker.isShutdown()) worker = Executors.newSingleThreadExecutor();
        horizontalPager = (ViewPager2) view.findViewById(R.id.viewPagerHorizontal);
        loadingBar = (ProgressBar) view.findViewById(R.id.progressBar);
        emptyText = (TextView) view.findViewById(R.id.emptyStateText);
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
        // Installs the insets listener and requests insets right away, so the first layout already
        // receives them.
        InsetsPaddingListener2 insetsListener = new InsetsPaddingListener2(this, 4);
        ViewCompat.setOnApplyWindowInsetsListener(view, insetsListener);
        ViewCompat.requestApplyInsets(view);
        view.post(new ViewAction(2, view));
        // Orientation 0 is horizontal. Page 0 is the feed page, searched by setupPager for the
        // vertical pager, and page 1 hosts the author home in bindAuthor.
        horizontalPager.setOrientation(0);
        horizontalPager.setUserInputEnabled(true);
        horizontalPager.setOffscreenPageLimit(1);
        horizontalPager.setAdapter(new ViewTypeAdapter());
        try {
            // ViewPager2 keeps its RecyclerView as child 0. The touch interceptor is installed on
            // it with the system touch slop; if the child is not there yet, a task is posted
            // instead.
            RecyclerView recyclerView = (RecyclerView) horizontalPager.getChildAt(0);
            if (recyclerView != null) {
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                final int touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
                recyclerView.addOnItemTouchListener(new ViewPagerTouchInterceptor(this, touchSlop));
            } else {
                horizontalPager.post(new FragmentTaskRunnable(this, 2));
            }
        } catch (Exception ignored) {
        }
        horizontalPager.registerOnPageChangeCallback(new PagerPageListener(this, 1));
        horizontalPager.post(new FragmentTaskRunnable(this, 8));
        TaggedValue h = listener;
        if (h != null && !AppExecutors.listeners.contains(h)) {
            AppExecutors.listeners.add(h);
        }
        // Tied to the view lifecycle owner, so the back callback goes away with the view.
        requireActivity().getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(),
                new BackPressCallback(17, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // In fullscreen only the fullscreen player is resumed. Otherwise the feed resumes if
        // playback is wanted and the fragment is visible, author info is refilled, and login state
        // is rechecked through loadList, whose failures are ignored.
        if (fullscreen) {
            if (fullscreenView != null && autoPlay) {
                fullscreenView.play();
            }
        } else {
            if (feedAdapter != null && autoPlay && !isHidden()) {
                feedAdapter.resumeFeedPlayback();
            }
            refreshAuthors();
            try {
                loadList();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (fullscreen) {
            if (fullscreenView != null) fullscreenView.pausePlayback();
        } else if (feedAdapter != null) {
            // feedAdapter.data holds the current feed holder. Here it is only paused with
            // stopPlayback(false), whereas onDestroyView calls resetPlayer on it.
            FavoritesController holder = (FavoritesController) feedAdapter.data;

            if (holder != null) {
                holder.stopPlayback(false);
            }
        }
    }

    @Override
    public final void onDestroyView() {
        // Order matters here. The listener is unregistered and fullscreen is left without
        // resuming. Then every pending main-thread callback is dropped and the holder's player is
        // reset and detached, and only then is the worker interrupted. Clearing verticalPager and
        // pagerReady lets setupPager run again for the next view.
        TaggedValue h = listener;
        if (h != null) {
            AppExecutors.listeners.remove(h);
        }

        exitFullscreen(false);
        mainHandler.removeCallbacksAndMessages(null);
        if (feedAdapter != null) {
            FavoritesController holder = (FavoritesController) feedAdapter.data;

            if (holder != null) {
                holder.resetPlayer();
                feedAdapter.data = null;
            }
        }
        worker.shutdownNow();
        verticalPager = null;
        pagerReady = false;
        super.onDestroyView();
    }

    public final void setSuspended(boolean suspended) {
        this.suspended = suspended;
        // On resume, horizontal swipes are re-enabled, and the pager snaps back to the feed page
        // when the current work has no openid.
        if (horizontalPager != null && !suspended) {
            String openid = getCurrentOpenid();

            horizontalPager.setUserInputEnabled(true);
            if (TextUtils.isEmpty(openid) && horizontalPager.getCurrentItem() != 0) {
                horizontalPager.setCurrentItem(0, false);
            }
        }
        // Suspending without an author to show cannot stay suspended: the pager returns to the
        // feed page and this recurses with false, which shows the bars and resumes playback. If
        // horizontalPager is null in that case, nothing else changes and the flag stays true. With
        // an openid, the author is bound, playback paused and the bars hidden.
        if (suspended) {
            String openid = getCurrentOpenid();

            if (TextUtils.isEmpty(openid)) {
                if (horizontalPager != null) {
                    horizontalPager.setCurrentItem(0, false);
                    setSuspended(false);
                }
            } else {
                bindAuthor(openid);
                setPlaying(false);
                setBarsHidden(true);
            }
        } else {
            setBarsHidden(false);
            // Playback is not restarted in fullscreen, which drives its own view.
            if (!fullscreen)
                setPlaying(true);
        }
    }

    /**
     * Resolves the openid from the item's openid field, then from AvatarUtils.getOpenId, and
     * finally, for the user's own work while logged in, from the session's openid. If none is
     * found, it only shows a toast.
     */
    public final void openAuthorHome(JSONObject item) {
        if (isAdded() && item != null) {
            String openid = item.optString("openid", "").trim();

            if (TextUtils.isEmpty(openid)) {
                String cachedOpenid = AvatarUtils.getOpenId(item);

                if (cachedOpenid != null) openid = cachedOpenid.trim();
            }
            boolean isOwner;
            isOwner = readIsOwner(item)
                    || AvatarUtils.isCurrentUser(requireContext(), openid);
            SessionStore session = SessionStore.getInstance(requireContext());
            if (TextUtils.isEmpty(openid) && isOwner && session.hasUserJson()) {
                String currentOpenid = AvatarUtils.currentOpenId(requireContext());
                if (currentOpenid != null) {
                    openid = currentOpenid.trim();
                }
            }
            if (TextUtils.isEmpty(openid)) {
                ToastHelper.showToast(requireContext(), 2131887315);
            } else {
                // Fullscreen is left first. With a horizontal pager the author is embedded on page
                // 1 and the feed suspended; without one, a separate UserHomeActivity is started.
                if (fullscreen) exitFullscreen(false);
                if (horizontalPager != null) {
                    if (isAdded() && horizontalPager != null) {
                        String trimmed = openid.trim();
                        if (TextUtils.isEmpty(trimmed)) {
                            ToastHelper.showToast(requireContext(), 2131887315);
                            return;
                        }
                        bindAuthor(trimmed);
                        setPlaying(false);
                        setBarsHidden(true);
                        horizontalPager.setCurrentItem(1, true);
                        // Set directly, because the binding, pausing and bar hiding that
                        // setSuspended(true) would do has just been done above.
                        suspended = true;
                    }
                } else {
                    startActivity(UserHomeActivity.createIntent(requireContext(), openid));
                }
            }
        }
    }

    /**
     * Binds the embedded author page to an openid by choosing one of four cases: page 1 not bound
     * yet, author already shown, an existing fragment to reset, or no fragment yet.
     */
    public final void bindAuthor(String openid) {
        if (!isAdded()) return;

        View content = getHolderView(1);

        // The page's view holder is not bound yet, so the call is retried from a posted runnable
        // that carries the openid.
        if (content == null) {
            horizontalPager.post(new ViewPostRunnable(this, 11, openid));
        } else {
            // This author was bound last, or the fragment already shows it, so only the follow
            // state is refreshed and nothing reloads.
            if (authorFragment != null && openid.equals(loadedOpenid)) {
                syncAuthorHome(openid, hiddenOpenids.contains(openid));
                return;
            }

            if (authorFragment != null && openid.equals(authorFragment.openid)) {
                loadedOpenid = openid;
                syncAuthorHome(openid, hiddenOpenids.contains(openid));
                return;
            }

            // An existing fragment is reused, not replaced. The block below wipes every field and
            // view of the previous author, then starts the relations task on the fragment's own
            // executor and reloads its works.
            if (authorFragment != null) {
                UserHomeFragment fragment = authorFragment;
                String trimmed = openid != null ? openid.trim() : "";
                // Reset the embedded author page for the new author.
                if (!TextUtils.isEmpty(trimmed) && !trimmed.equals(fragment.openid)) {
                    fragment.openid = trimmed;
                    fragment.tabType = "works";
                    fragment.followRequestBusy = false;
                    fragment.following = false;
                    fragment.worksLoading = false;
                    fragment.pageNumber = 0;
                    fragment.userStats = UserStats.empty();
                    fragment.defaultNickname = "用户";
                    fragment.signature = "";
                    fragment.profile = null;
                    fragment.pageNumber++;
                    if (fragment.nicknameText != null) {
                        fragment.nicknameText.setText("用户");
                    }
                    if (fragment.subtitleText != null) {
                        fragment.subtitleText.setText(2131888032);
                    }
                    if (fragment.signatureText != null) {
                        fragment.signatureText.setText("");
                    }
                    if (fragment.followingCountText != null) {
                        fragment.followingCountText.setText("0");
                    }
                    if (fragment.fansCountText != null) {
                        fragment.fansCountText.setText("0");
                    }
                    if (fragment.likesCountText != null) {
                        fragment.likesCountText.setText("0");
                    }
                    if (fragment.worksCountText != null) {
                        fragment.worksCountText.setText("0");
                    }
                    if (fragment.followCountText != null) {
                        fragment.followCountText.setText("0");
                    }
                    ImageView avatarView = fragment.avatarImage;
                    if (avatarView != null) {
                        // A failing Glide clear is ignored; the default avatar is shown either
                        // way.
                        try {
                            RequestManager requestManager = Glide.with(avatarView);
                            requestManager.clear(fragment.avatarImage);
                        } catch (Exception ignored) {
                        }
                        AvatarUtils.showDefaultAvatar(fragment.avatarImage);
                    }
                    if (fragment.videoAdapter != null) {
                        fragment.videoAdapter.setData(new ArrayList<>(), false, fragment.tabType);
                    }
                    if (fragment.emptyText != null) {
                        fragment.emptyText.setVisibility(View.GONE);
                    }
                    if (fragment.isAdded()) {
                        fragment.updateTabStyles();
                        fragment.updateViewStates();
                        ProfileRelationsTask task = new ProfileRelationsTask(fragment, fragment.openid, 0);
                        fragment.executor.execute(task);
                        if (!fragment.worksLoading) {
                            fragment.loadVideos(false);
                        }
                    }
                }
                loadedOpenid = openid;
                authorFragment.secondaryPager = new InsetsPaddingListener2(this, 0);
                syncAuthorHome(openid, hiddenOpenids.contains(openid));
                return;
            }

            // No fragment yet: a new one is created flagged as embedded, both pager callbacks are
            // hooked back to this fragment, and it is remembered before the transaction.
            UserHomeFragment fragment = new UserHomeFragment();
            Bundle bundle = new Bundle();

            bundle.putString("openid", openid);
            bundle.putBoolean("embedded", true);
            fragment.setArguments(bundle);
            fragment.parentPager = new InsetsPaddingListener2(this, 1);
            fragment.secondaryPager = new InsetsPaddingListener2(this, 2);
            authorFragment = fragment;
            loadedOpenid = openid;
            // The transaction needs a container id, so a fixed id is assigned when the page view
            // has none.
            int contentId = content.getId();
            if (contentId == View.NO_ID) {
                contentId = 2131296491;
                content.setId(2131296491);
            }
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.add(contentId, fragment, "embedded_author_home");
            // commitNow runs the transaction synchronously, so the fragment is in place before
            // syncAuthorHome below.
            transaction.commitNow();

            syncAuthorHome(openid, hiddenOpenids.contains(openid));
        }
    }

    public final void syncAuthorHome(String openid, boolean blocked) {
        // Does nothing unless the embedded fragment currently shows this openid, so a call for
        // another author is ignored.
        if (authorFragment != null && openid.equals(authorFragment.openid)) {
            // blocked: the feed's follow list (hiddenOpenids) holds the author; the next profile
            // load keeps this state (pendingFlag).
            authorFragment.pendingFlag = true;
            authorFragment.following = blocked;
            // The button is redrawn only once the fragment is attached and its button exists.
            if (authorFragment.isAdded() && authorFragment.followButton != null) {
                authorFragment.updateFollowButton();
            }
        }
    }

    /**
     * With no logged-in user, the feed is locked, hiddenOpenids emptied and every existing isOwner
     * flag cleared. The visible holders are then refreshed and nothing is fetched. Otherwise, or
     * if the login check throws, a task is queued on worker.
     */
    public final void loadList() {
        try {
            if (!SessionStore.getInstance(requireContext()).hasUserJson()) {
                hiddenOpenids.clear();
                feedLocked = true;
                for (int i = 0; i < works.size(); i++) {
                    JSONObject work = works.get(i);
                    if (work == null) continue;
                    try {
                        if (work.has("isOwner")) {
                            // Only items that already carry the key are changed, so no isOwner
                            // field is added.
                            work.put("isOwner", false);
                        }
                    } catch (Exception ignored) {
                    }
                }
                refreshVisibleItems();
                return;
            }
        } catch (Exception ignored) {
        }
        if (!feedLocked) {
            feedLocked = false;
        }
        FragmentTaskRunnable task = new FragmentTaskRunnable(this, 7);
        worker.execute(task);
    }

    /**
     * Returns false unless feedLocked is set and the item has an openid. Logged out, it returns
     * true; logged in, it returns true only for other users' works whose author is not in
     * hiddenOpenids. A failing login check counts as logged out.
     */
    public final boolean canShowItem(JSONObject item) {
        if (!feedLocked || item == null) return false;
        String openid = AvatarUtils.getOpenId(item);
        if (TextUtils.isEmpty(openid)) {
            openid = item.optString("openid", "").trim();
        }
        if (TextUtils.isEmpty(openid)) return false;
        boolean loggedIn = false;
        try {
            loggedIn = SessionStore.getInstance(requireContext()).hasUserJson();
        } catch (Exception ignored) {
        }
        if (!loggedIn) return true;
        if (!readIsOwner(item) && !AvatarUtils.isCurrentUser(requireContext(), openid)) {
            return !hiddenOpenids.contains(openid);
        }
        return false;
    }

    public final void markViewed(int position) {
        // Ignores out-of-range positions and items without a positive id. Otherwise the id is kept
        // locally and the view is reported with currentUserId, which may be null.
        if (position < 0 || position >= works.size()) {
            return;
        }
        JSONObject item = works.get(position);
        long id = item.optLong("id", 0L);
        if (id <= 0L) return;
        addRecent(id);
        VideoViewRecorder.recordView(id, currentUserId());
    }

    /**
     * LinkedHashSet keeps insertion order, and re-adding an id keeps its old place. With 120 ids
     * stored, a new id evicts the one added first, while adding an id already present changes
     * nothing.
     */
    private void addRecent(long id) {
        recentIds.add(id);
        // Evict the oldest entries first (insertion order).
        while (recentIds.size() > MAX_RECENT) {
            Long first = recentIds.iterator().next();

            recentIds.remove(first);

        }
    }

    public final void prefetchRecentIds() {
        // recentLoading turns overlapping calls into no-ops. The exclusion list is built here on
        // the calling thread, before the task is queued.
        if (recentLoading) return;
        recentLoading = true;
        ArrayLoadTask task = new ArrayLoadTask(this, buildExcludeIds(), 1);
        worker.execute(task);
    }

    /** The ids the next fetch must leave out: the recently viewed ones, then those in the feed. */
    public final JSONArray buildExcludeIds() {
        // Recent ids come first, and feed ids are appended only if new; the result is then cut at
        // MAX_RECENT. With 100 recent ids and 40 feed ids, 10 of them recent, there are 130
        // distinct ids and the last 10 feed ids are dropped.
        JSONArray exclude = new JSONArray();
        LinkedHashSet<Long> merged = new LinkedHashSet<>(recentIds);
        for (JSONObject item : works) {
            long id = item.optLong("id", 0L);
            if (id > 0L) {
                merged.add(id);
            }
        }
        int count = 0;
        for (Long value : merged) {
            if (count >= MAX_RECENT) break;
            exclude.put(value);
            count++;
        }
        return exclude;
    }

    public final void updatePlayerState() {
        boolean navVisible = isNavVisible();
        // savedPosition is recomputed even without an adapter, then pushed as the bottom inset to
        // every attached holder that is a FavoritesController.
        savedPosition = navVisible ? 0 : Math.max(0, scrollOffset);
        FeedAdapter adapter = feedAdapter;
        if (adapter == null) return;

        ViewGroup pager = ((VideoFeedFragment) adapter.owner).verticalPager;
        if (pager != null) {
            try {
                RecyclerView recyclerView = (RecyclerView) pager.getChildAt(0);
                if (recyclerView != null) {
                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));

                        if (holder instanceof FavoritesController) {
                            ((FavoritesController) holder).applyBottomInset(savedPosition);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    public final void appendWorks(JSONArray items) {
        // Adds items with a positive id not already in works. Each add is seen by the next check,
        // so an id repeated within one batch is kept once. Duplicate checks are linear scans over
        // works.
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            long id = item.optLong("id", 0L);
            if (id <= 0L) continue;
            boolean duplicate = false;
            for (JSONObject work : works) {
                if (work.optLong("id", 0L) == id) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                works.add(item);
            }
        }
        // The size-probe pass needs a context, so a detached fragment keeps the new works but
        // queues no probes.
        if (items.length() == 0) return;

        Context context = getContext();
        if (context == null) return;

        Context appContext = context.getApplicationContext();

        // Every valid item of the batch without a cached size gets a capture task, including items
        // skipped above as duplicates. The tasks get the application context, not the fragment's.
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            long id = item.optLong("id", 0L);
            if (id <= 0 || sizeCache.containsKey(id)) continue;
            String videoUrl = MallApi.getVideoUrl(item);
            String coverUrl = MallApi.getCoverUrl(item);
            CaptureRunnable task = new CaptureRunnable(this, appContext, videoUrl, id, coverUrl, 0);
            worker.execute(task);
        }
    }

    public final void cacheVideoSize(long id, int width, int height) {
        // Non-positive ids or sizes are rejected. A refresh is posted to the main thread only when
        // the size is new or changed, so storing 720x1280 twice for one id posts once.
        if (id <= 0 || width <= 0 || height <= 0) {
            return;
        }

        Point old = sizeCache.put(id, new Point(width, height));
        if (old == null || old.x != width || old.y != height) {
            mainHandler.post(new RefreshVisibleItemsTask(width, height, 0, id, this));
        }
    }

    public final void refreshVisibleItems() {
        // While the vertical pager has no RecyclerView, this retries every 80 ms at most 25 times,
        // about two seconds, and then stops until a later call. Once found, it resets the counter
        // and updates the detail button on every attached holder, then again on the holder at
        // currentIndex.
        if (feedAdapter == null || verticalPager == null || !isAdded()) return;
        RecyclerView recycler = null;
        if (verticalPager.getChildCount() > 0) {
            recycler = (RecyclerView) verticalPager.getChildAt(0);
        }
        if (recycler == null) {
            if (retryCount < 25) {
                ++retryCount;
                mainHandler.postDelayed(new FragmentTaskRunnable(this, 1), 80L);
            }
        } else {
            retryCount = 0;
            for (int i = 0; i < recycler.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = recycler.getChildViewHolder(recycler.getChildAt(i));

                if (holder instanceof FavoritesController) {
                    ((FavoritesController) holder).updateDetailButton();
                }
            }
            RecyclerView.ViewHolder currentHolder = recycler.findViewHolderForAdapterPosition(currentIndex);

            if (currentHolder instanceof FavoritesController) {
                ((FavoritesController) currentHolder).updateDetailButton();
            }
        }
    }

    // Mirrors the like, comment and favourite state of the holder in the fullscreen overlay.
    public final void syncFullscreenActions(FavoritesController holder) {
        ImageView likeIconView = likeIcon;
        TextView likeCountView = likeCountText;
        // The liked and favourited flags become 0 or 1 and also serve as the typeface style, so an
        // active count is drawn bold and an inactive one normal. Counts are copied as text from
        // the inline holder's views.
        int liked = holder.liked ? 1 : 0;
        CharSequence likeText = holder.likeCountView.getText();
        if (likeIconView != null) {
            likeIconView.setImageResource(DrawableIds.ic_profile_video_like);
            VideoActionUiHelper.tintIcon(likeIconView, liked != 0 ? -119723 : -1);
        }
        if (likeCountView != null) {
            likeCountView.setText(likeText == null ? "" : likeText);
            likeCountView.setTextColor(liked == 0 ? -218103809 : -119723);
            likeCountView.setTypeface(null, liked);
        }
        ImageView commentIconView = commentIcon;
        if (commentIconView != null) {
            commentIconView.setImageResource(DrawableIds.ic_profile_video_comment);
        }
        TextView commentCountView = commentCountText;
        if (commentCountView != null) {
            commentCountView.setText(holder.commentCountView.getText());
            commentCountText.setTextColor(-218103809);
        }
        ImageView favIconView = favIcon;
        TextView favCountView = favCountText;
        int favorited = holder.favorited ? 1 : 0;
        CharSequence favText = holder.favoriteCountView.getText();
        if (favIconView != null) {
            favIconView.setImageResource(DrawableIds.ic_profile_video_fav);
            VideoActionUiHelper.tintIcon(favIconView, favorited != 0 ? -340459 : -1);
        }
        if (favCountView != null) {
            favCountView.setText(favText != null ? favText : "");
            favCountView.setTextColor(favorited != 0 ? -340459 : -218103809);
            favCountView.setTypeface(null, favorited);
        }
    }

    public final void updatePlayPauseButton() {
        // Acts only in fullscreen, and a player that throws is treated as paused. The controls
        // overlay is hidden each time, and the button shows the pause icon while playing and the
        // play icon otherwise.
        if (!fullscreen) return;
        boolean playing = false;
        try {
            CoverVideoView view = fullscreenView;
            if (view != null && view.isPlayerPlaying()) {
                playing = true;
            }
        } catch (Exception ignored) {
        }
        if (controlsOverlay != null) {
            controlsOverlay.setVisibility(View.GONE);
        }
        if (playPauseButton != null) {
            playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause
                    : android.R.drawable.ic_media_play);
        }
    }

    public final void setDetailVisible(boolean value) {
        // Keeps the overlay and the normal panel mutually exclusive. Showing the overlay refreshes
        // its status readouts at once.
        detailVisible = value;
        if (overlayView != null) {
            overlayView.setVisibility(value ? View.VISIBLE : View.GONE);
        }
        if (normalPanel != null) {
            normalPanel.setVisibility(value ? View.GONE : View.VISIBLE);
        }
        if (value) updateStatusBar();
    }

    /**
     * Both modes draw edge to edge with black system bars. Fullscreen lets content into the
     * short-edge cutout on API 28 and up, turns off light status-bar icons, and hides the bars
     * (type mask 3) with swipe-to-show. Leaving fullscreen restores the default cutout mode and
     * light icons and shows the bars.
     */
    public final void applyWindowStyle(boolean fullscreenMode) {
        if (!isAdded()) return;
        Activity activity = requireActivity();
        Window window = activity.getWindow();

        AudioAppUtils.enableEdgeToEdge(window);
        AudioAppUtils.applyStatusBarColor(window, Color.BLACK);
        AudioAppUtils.applyNavigationBarColor(window, Color.BLACK);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            CutoutHelper.setCutoutMode(layoutParams, fullscreenMode ?
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES :
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT);
            window.setAttributes(layoutParams);
        }
        DeepLinkUtils.setLightStatusBar(window, !fullscreenMode);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        if (fullscreenMode) {
            controller.hide(3);
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            return;
        }
        controller.show(3);
    }

    public final void exitFullscreen(boolean allowResume) {
        // Returns at once when not fullscreen and no controls panel remains, so repeated calls, as
        // from onDestroyView and openAuthorHome, do nothing.
        if (!fullscreen && controlsPanel == null) return;
        Handler handler = mainHandler;

        // The three timed tasks are cancelled first, before the views they work on are dropped
        // below.
        handler.removeCallbacks(hideBarsTask);
        handler.removeCallbacks(nowTask);
        handler.removeCallbacks(hideControlsTask);
        hideRequested = false;

        int pos = 0;

        // The playback position is read before the view is cleared; it is used later to seek the
        // inline player when resuming.
        if (fullscreenView != null) {
            pos = fullscreenView.getCurrentPosition();
            fullscreenView.clearVideo();
        }

        if (controlsPanel != null) {
            ViewGroup removeParent = (ViewGroup) controlsPanel.getParent();
            if (removeParent != null) {
                removeParent.removeView(controlsPanel);
            }
        }
        controlsPanel = null;
        fullscreenView = null;
        overlayView = null;
        normalPanel = null;
        statusPanel = null;
        clockPanel = null;
        bottomPanelFooter = null;
        controlsOverlay = null;
        playPauseButton = null;
        networkIcon = null;
        networkLabel = null;
        clockText = null;
        batteryText = null;
        timeText = null;
        progressSlider = null;
        seekPanel = null;
        likeIcon = null;
        likeCountText = null;
        likePanel = null;
        commentIcon = null;
        commentCountText = null;
        favPanel = null;
        favIcon = null;
        favCountText = null;
        fullscreen = false;
        detailVisible = false;
        // Swipes are always re-enabled on the vertical pager, but on the horizontal one only when
        // the author page has not suspended the feed.
        if (verticalPager != null) verticalPager.setUserInputEnabled(true);
        if (horizontalPager != null && !suspended) horizontalPager.setUserInputEnabled(true);
        if (isAdded()) {
            Activity activity = requireActivity();
            applyWindowStyle(false);
            activity.setRequestedOrientation(originalOrientation == -1 ?
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : originalOrientation);
        }
        FavoritesController old = fullscreenHolder;
        fullscreenHolder = null;
        if (old != null) {
            setActionsVisible(old, true);
        }
        // With allowResume, the former fullscreen holder continues inline. A prepared player seeks
        // to the captured position and starts; an unprepared one is paused. A failing seek still
        // starts playback.
        if (allowResume && old != null && old.videoView != null) {
            old.stopped = true;
            old.pausedByUser = false;
            if (old.prepared) {
                try {
                    old.videoView.seekTo(pos, null);
                } catch (Exception ignored) {
                }
                old.startPlayback();
            } else {
                old.pause();
            }
        }
    }

    public final String getCurrentOpenid() {
        // currentIndex is clamped into the list, so index 7 with 5 works reads item 4. The openid
        // field is tried first, then AvatarUtils.getOpenId, and an empty result becomes null.
        if (works.isEmpty()) {
            return null;
        }
        int safeIndex = Math.max(0, Math.min(currentIndex, works.size() - 1));
        JSONObject item = works.get(safeIndex);
        if (item == null) {
            return null;
        }
        String openid = item.optString("openid", "").trim();
        if (TextUtils.isEmpty(openid)) {
            String cachedOpenid = AvatarUtils.getOpenId(item);
            if (cachedOpenid != null) {
                openid = cachedOpenid.trim();
            }
        }
        return TextUtils.isEmpty(openid) ? null : openid;
    }

    public final View getHolderView(int position) {
        // Returns the item view bound at an adapter position of the horizontal pager, or null
        // while that page is not bound; callers retry by posting.
        if (horizontalPager == null || horizontalPager.getChildCount() == 0) {
            return null;
        }
        RecyclerView recyclerView = (RecyclerView) horizontalPager.getChildAt(0);
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    public final void setupPager() {
        // Finds the vertical pager inside horizontal page 0, and re-posts itself and returns until
        // that page is bound. The closing order matters: reloadFeed starts the first fetch,
        // loadList checks login state, and playPendingWork jumps if the target is already present.
        if (!isAdded() || pagerReady) return;
        if (verticalPager == null && isAdded() && horizontalPager != null) {
            View page = getHolderView(0);
            if (page != null) {
                ViewPager2 pager = (ViewPager2) page.findViewById(2131298025);
                if (pager != null) {
                    verticalPager = pager;
                }
            }
        }
        if (verticalPager == null) {
            horizontalPager.post(new FragmentTaskRunnable(this, 0));
            return;
        }
        pagerReady = true;
        if (feedAdapter == null) {
            feedAdapter = new FeedAdapter(this);
        }
        // Orientation 1 is vertical, and two offscreen pages keep the neighbouring videos bound.
        verticalPager.setOrientation(1);
        verticalPager.setOffscreenPageLimit(2);
        RecyclerView.Adapter adapter = verticalPager.getAdapter();
        // The adapter is set only when it differs. feedAdapter is not cleared in onDestroyView, so
        // a rebuilt view reuses it.
        if (adapter != feedAdapter) {
            verticalPager.setAdapter(feedAdapter);
        }
        try {
            RecyclerView recyclerView = (RecyclerView) verticalPager.getChildAt(0);
            if (recyclerView != null) {
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
        } catch (Exception ignored) {
        }
        verticalPager.registerOnPageChangeCallback(new PagerPageListener(this, 0));
        reloadFeed();
        loadList();
        playPendingWork();
    }

    public final boolean isNavVisible() {
        // Uses the navigation root if present, otherwise the bottom nav. Returns false with no
        // activity or neither view, and true only if the chosen view is visible and the bottom
        // nav, when present, is too.
        Activity activity = getActivity();
        if (activity == null) return false;
        View navigation = activity.findViewById(R.id.fl_navigation_bar_limit_root);
        View bottomNavigation = activity.findViewById(R.id.bn_main_bottom_nav);
        if (navigation == null) navigation = bottomNavigation;
        if (navigation == null) return false;
        if (navigation.getVisibility() != View.VISIBLE) return false;
        return bottomNavigation == null || bottomNavigation.getVisibility() == View.VISIBLE;
    }

    public final void updateStatusBar() {
        // Fills the fullscreen clock, network and battery readouts, then re-posts nowTask. Outside
        // fullscreen, or while detached, it returns early and nothing is re-posted.
        if (!fullscreen || !isAdded()) return;
        if (clockText != null) {
            clockText.setText(DateFormat.format("HH:mm", Calendar.getInstance()).toString());
        }
        if (networkIcon != null && networkLabel != null) {
            // type stays 0 when there is no active network, none of the checked transports is
            // present, or the lookup throws; 0 hides both icon and label.
            int type = 0;
            try {
                ConnectivityManager cm = (ConnectivityManager) requireContext()
                        .getSystemService("connectivity");
                Network net = cm == null ? null : cm.getActiveNetwork();
                NetworkCapabilities caps = net == null ? null : cm.getNetworkCapabilities(net);
                if (caps != null) {
                    // Transports 1 or 3 select the wifi icon and transport 0 the cellular icon;
                    // the wifi check comes first.
                    if (caps.hasTransport(1) || caps.hasTransport(3)) {
                        type = 1;
                    } else if (caps.hasTransport(0)) {
                        type = 2;
                    }
                }
            } catch (Exception ignored) {
            }
            if (type == 1) {
                networkIcon.setImageResource(DrawableIds.ic_feed_status_wifi);
                networkIcon.setVisibility(View.VISIBLE);
                networkLabel.setVisibility(View.GONE);
                networkLabel.setText("");
            } else if (type == 2) {
                networkIcon.setImageResource(DrawableIds.ic_feed_status_cellular);
                networkIcon.setVisibility(View.VISIBLE);
                String generation = "";
                try {
                    TelephonyManager telephony = (TelephonyManager) requireContext()
                            .getSystemService("phone");
                    if (telephony != null) {
                        // The data network type is mapped to a generation label; for example, 13
                        // gives "4G" and 20 gives "5G". Unlisted types leave the label empty.
                        int subType = telephony.getDataNetworkType();
                        if (subType == 10 || subType == 15) {
                            generation = "3G";
                        } else if (subType == 20) {
                            generation = "5G";
                        } else if (subType == 12) {
                            generation = "3G";
                        } else if (subType == 13) {
                            generation = "4G";
                        } else {
                            switch (subType) {
                                case 1:
                                case 2:
                                case 4:
                                case 7:
                                    generation = "2G";
                                    break;
                                case 3:
                                case 5:
                                case 6:
                                    generation = "3G";
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                // Fall back to the link bandwidth when the network type gave no answer.
                if (TextUtils.isEmpty(generation)) {
                    try {
                        ConnectivityManager cmm = (ConnectivityManager) requireContext()
                                .getSystemService("connectivity");
                        Network active = cmm == null ? null : cmm.getActiveNetwork();
                        NetworkCapabilities caps = active == null ? null
                                : cmm.getNetworkCapabilities(active);
                        if (caps != null) {
                            int kbps = caps.getLinkDownstreamBandwidthKbps();
                            // For example, 60000 kbps gives "5G" and 8000 gives "4G"; below 5000
                            // there is no label and the label view is hidden.
                            if (kbps >= 50000) {
                                generation = "5G";
                            } else if (kbps >= 5000) {
                                generation = "4G";
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (TextUtils.isEmpty(generation)) {
                    networkLabel.setVisibility(View.GONE);
                } else {
                    networkLabel.setText(generation);
                    networkLabel.setVisibility(View.VISIBLE);
                }
            } else {
                networkIcon.setVisibility(View.GONE);
                networkLabel.setVisibility(View.GONE);
                networkLabel.setText("");
            }
        }
        if (batteryText != null) {
            // Defaults to 100 when neither source answers. Property 4 is used if it lies in
            // 0..100; otherwise the sticky battery broadcast is read without registering a
            // receiver, so level 45 of scale 50 gives 90%.
            int level = 100;
            try {
                BatteryManager manager = (BatteryManager) requireContext()
                        .getSystemService("batterymanager");
                int property;
                if (manager != null && (property = manager.getIntProperty(4)) >= 0 && property <= 100) {
                    level = property;
                } else {
                    Intent battery = requireContext().registerReceiver(null,
                            new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                    if (battery != null) {
                        int l = battery.getIntExtra("level", -1);
                        int scale = battery.getIntExtra("scale", -1);
                        if (l >= 0 && scale > 0) {
                            level = Math.round(l * 100.0f / scale);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            batteryText.setText(level + "%");
        }
        // Removing before posting keeps a single pending refresh, 30 seconds out.
        mainHandler.removeCallbacks(nowTask);
        mainHandler.postDelayed(nowTask, 30000L);
    }

    public final String currentUserId() {
        // Prefers the cached session token and falls back to the stored session key, returning
        // null when both are missing or empty. Only the token lookup is inside the try, so the
        // session-key path still needs the fragment attached.
        try {
            String token = SessionTokenCache.getSessionToken(requireContext());
            if (token != null && !token.isEmpty()) {
                return token;
            }
        } catch (Exception ignored) {
        }
        String sessionKey = SessionStore.getInstance(requireContext()).getSessionKey();
        return sessionKey == null || sessionKey.isEmpty() ? null : sessionKey;
    }

    public final void runOnUi(Runnable runnable) {
        // No-op once detached; otherwise the runnable is wrapped before it goes to the activity's
        // UI thread.
        if (!isAdded()) return;
        requireActivity().runOnUiThread(new ViewPostRunnable(this, 10, runnable));
    }

    public final void refreshAuthors() {
        // Refills author info on every work, then rebinds nickname and avatar on each holder bound
        // at positions 0 to works.size()-1, and finally the fullscreen title and avatar. Names
        // fall back from author to nickname to a default, so author "" and nickname "abc" show
        // "@abc".
        if (!isAdded() || feedAdapter == null) return;
        Context context = requireContext();
        for (JSONObject item : works) {
            MallApi.fillAuthorInfo(context, item);
        }
        if (verticalPager == null) return;
        RecyclerView recycler = null;
        if (verticalPager.getChildCount() > 0) {
            recycler = (RecyclerView) verticalPager.getChildAt(0);
        }
        if (recycler == null) return;
        for (int i = 0; i < works.size(); i++) {
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(i);

            if (holder instanceof FavoritesController) {
                FavoritesController videoHolder = (FavoritesController) holder;
                if (videoHolder.itemData == null) {
                    continue;
                }
                MallApi.fillAuthorInfo(videoHolder.itemView.getContext(), videoHolder.itemData);
                String nickname = videoHolder.itemData.optString("author", "");
                if (TextUtils.isEmpty(nickname)) {
                    nickname = videoHolder.itemData.optString("nickname", "用户");
                }
                // The @-prefixed name goes into playCountView.
                videoHolder.playCountView.setText("@" + nickname);
                AvatarUtils.loadAvatar(videoHolder.haloView, videoHolder
                                .itemData,
                        ((VideoFeedFragment) videoHolder.adapter.owner).currentUserId());
            }
        }
        if (!fullscreen || fullscreenHolder == null) return;

        // The fullscreen avatar and title are looked up by numeric id inside controlsPanel and may
        // be absent.
        ImageView avatar = controlsPanel == null ? null :
                (ImageView) controlsPanel.findViewById(2131297068);
        TextView title = controlsPanel == null ? null :
                (TextView) controlsPanel.findViewById(2131297066);
        JSONObject item = fullscreenHolder.itemData;

        if (item == null) return;
        MallApi.fillAuthorInfo(context, item);
        if (title != null) {
            String nickname = item.optString("author", "");
            if (TextUtils.isEmpty(nickname)) {
                nickname = item.optString("nickname", "用户");
            }
            title.setText("@" + nickname);
        }
        if (avatar != null) {
            AvatarUtils.loadAvatar(avatar, item, currentUserId());
        }
    }

    public final int indexOfWork(long id) {
        // Linear search by id; ids of zero or below never match and give -1.
        if (id <= 0L) return -1;
        for (int i = 0; i < works.size(); i++) {
            if (works.get(i).optLong("id", 0L) == id) {
                return i;
            }
        }
        return -1;
    }

    public final void promotePendingWork() {
        // Puts pendingWork at index 0. Nothing happens if it is already first; a copy elsewhere is
        // removed first, so promotion does not add its id a second time.
        if (pendingWork == null) return;
        long id = pendingWork.optLong("id", 0L);
        if (id <= 0L) return;
        int index = indexOfWork(id);
        if (index == 0) return;
        if (index > 0) {
            works.remove(index);
        }
        works.add(0, pendingWork);
    }

    public final boolean isPlaybackAllowed() {
        // All five must hold: playback wanted, fragment resumed, not hidden, not suspended for the
        // author page, and not in fullscreen, which plays through its own view.
        return autoPlay && isResumed() && !isHidden() && !suspended && !fullscreen;
    }

    public final void applyLoadResult(JsonResult result) {
        // Replaces the feed with a first page. A paged result can replace requestToken with its
        // label and sets totalCount from its page field; a plain result leaves totalCount as it
        // was.
        if (result instanceof PagedJsonResult) {
            PagedJsonResult feedResult = (PagedJsonResult) result;
            String requestId = feedResult.label;
            if (!TextUtils.isEmpty(requestId)) {
                requestToken = requestId;
            }
            totalCount = feedResult.page;
        }
        works.clear();
        JSONArray items = result.items;
        appendWorks(items);
        promotePendingWork();
        feedAdapter.notifyDataSetChanged();
        // More pages are assumed while fewer works than totalCount are held or the batch was full.
        // For example, 20 works of total 50 gives true, and 12 items with total 0 gives false.
        hasMore = works.size() < totalCount || items.length() >= FETCH_SIZE;
        // Page 1 has just been applied, so the next fetch asks for page 2.
        nextPage = 2;
    }

    public final void reloadFeed() {
        // Resets paging, shows the spinner and starts a fresh request. The task gets a new
        // 32-character hex token from a random UUID, an incremented loadSeq and the pending work
        // id. loadingBar and emptyText are used without null checks, so this needs the view.
        loadingBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        nextPage = 1;
        hasMore = true;
        String newToken = UUID.randomUUID().toString().replace("-", "");
        requestToken = newToken;
        int seq = ++loadSeq;
        Context appContext = requireContext().getApplicationContext();
        long jumpToId = pendingWorkId;
        ProductLinkTask task = new ProductLinkTask(this, jumpToId, newToken, appContext, seq);
        worker.execute(task);
    }

    public final void setPlaying(boolean playing) {
        // Starting is refused while suspended, but stopping always applies. In fullscreen only
        // fullscreenView is driven. Inline, starting rechecks login through loadList and then
        // jumps to a pending work or resumes the feed; stopping pauses the current holder.
        if (playing && suspended) return;
        autoPlay = playing;
        if (fullscreen) {
            if (fullscreenView != null) {
                if (playing) fullscreenView.play();
                else fullscreenView.pausePlayback();
            }
        } else if (feedAdapter != null) {
            if (playing) {
                loadList();
                if (pendingWorkId > 0L) {
                    playPendingWork();
                } else {
                    feedAdapter.resumeFeedPlayback();
                }
            } else {
                FavoritesController holder = (FavoritesController) feedAdapter.data;

                if (holder != null) {
                    holder.stopPlayback(false);
                }
            }
        }
    }

    public final void setBarsHidden(boolean hidden) {
        // Acts only inside MainActivity with the bottom nav present, and only on a real change of
        // barsHidden. Hiding sets both bars gone; showing lets MainActivity lay out the bars for
        // the selected tab. Either way the holders' bottom inset is recomputed, since it depends
        // on nav visibility.
        if (!(requireActivity() instanceof MainActivity)) return;
        View nav = requireActivity().findViewById(R.id.bn_main_bottom_nav);
        View toolbar = requireActivity().findViewById(R.id.fl_navigation_bar_limit_root);
        if (nav == null) return;
        if (hidden) {
            if (barsHidden) return;
            barsHidden = true;
            nav.setVisibility(View.GONE);
            if (toolbar != null) toolbar.setVisibility(View.GONE);
        } else {
            if (!barsHidden) return;
            barsHidden = false;
            if (requireActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) requireActivity();
                NavigationBarView bottomNav = (BottomNavigationView) mainActivity.findViewById(R.id.bn_main_bottom_nav);
                if (bottomNav != null) {
                    mainActivity.updateNavLayout(bottomNav.getSelectedItemId());
                }
            } else {
                nav.setVisibility(View.VISIBLE);
                if (toolbar != null) toolbar.setVisibility(View.VISIBLE);
            }
        }
        updatePlayerState();
    }

    public final void playPendingWork() {
        // There are three outcomes. If the target is in the feed, it is scrolled to. If it is the
        // held pendingWork, it is inserted first and shown. Otherwise it is fetched once on
        // worker, guarded by jumpToPending. pendingWorkId is cleared only in the first two cases.
        if (pendingWorkId <= 0L || !isAdded() || feedAdapter == null || verticalPager == null) {
            return;
        }
        long workId = pendingWorkId;
        int index = indexOfWork(workId);
        if (index >= 0) {
            pendingWorkId = 0L;
            scrollToPosition(index);
            return;
        }
        if (pendingWork != null && pendingWork.optLong("id", 0L) == workId) {
            works.add(0, pendingWork);
            feedAdapter.notifyDataSetChanged();
            pendingWorkId = 0L;
            scrollToPosition(0);
        } else if (!jumpToPending) {
            jumpToPending = true;
            DeferredTask2 task = new DeferredTask2(this, workId, 7);
            worker.execute(task);
        }
    }

    public final void scrollToPosition(int position) {
        // Jumps without animation. Playback and view recording happen only when isPlaybackAllowed
        // holds, so a suspended or fullscreen feed moves silently.
        if (verticalPager == null || feedAdapter == null) return;
        if (position < 0 || position >= works.size()) return;
        verticalPager.setCurrentItem(position, false);
        if (isPlaybackAllowed()) {
            feedAdapter.onPageSelected(position);
            markViewed(position);
        }
        if (emptyText != null) emptyText.setVisibility(View.GONE);
    }

    public final void scrollToPendingWork() {
        // Like scrollToPosition, but locates pendingWork by id and leaves pendingWorkId untouched.
        if (pendingWork == null || verticalPager == null || feedAdapter == null) return;
        int index = indexOfWork(pendingWork.optLong("id", 0L));
        if (index < 0) return;
        verticalPager.setCurrentItem(index, false);
        if (isPlaybackAllowed()) {
            feedAdapter.onPageSelected(index);
            markViewed(index);
        }
        if (emptyText != null) emptyText.setVisibility(View.GONE);
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final void onResumeLoad() {
        // Forgets pendingWork when no jump is outstanding, so the reload does not promote a stale
        // work to the top.
        if (!isAdded()) return;
        if (pendingWorkId <= 0L) {
            pendingWork = null;
        }
        reloadFeed();
    }
}
