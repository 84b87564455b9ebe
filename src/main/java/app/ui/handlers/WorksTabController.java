/*
 * Runs a five-tab media grid (works, draft, fav, like, history): it shows each tab's list in a
 * RecyclerView adapter, keeps one list per tab in listCache, and fetches fresh lists on a single
 * background thread. loadCurrentTab bumps a request counter and queues a BackgroundTask, and
 * applyLoadedItems keeps only the result whose token still matches. submitList is the one place
 * lists reach the adapter; on the works tab it merges local upload placeholders and watches
 * dismissed ids. It then sets the empty-state views and re-arms a 5 second timeout.
 * syncUploadProgress folds the shared upload draft into the grid on every submit. Most methods
 * return early until bindViews has set rootView and the adapter, and releaseViews clears them
 * again.
 */
package app.ui.handlers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.SessionStore;
import app.bridge.Action;
import colors.ColorResolver;
import app.deeplink.DeepLinkUtils;
import app.mall.ActionClickListener3;
import app.mall.DraftRecord;
import app.mall.FeedDraftHolder;
import app.mall.FeedDraftUploader;
import app.mall.JsonResult;
import app.mall.MallApi;
import app.mall.MallFeedManager;
import app.mall.MediaItem;
import app.mall.TexturePool;
import app.mall.ThreadPools;
import app.mall.UploadDraft;
import app.mall.VideoViewRecorder;
import app.mall.WorksCache;
import app.ui.BackgroundTask;
import app.util.ToastHelper;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import androidx.fragment.app.Fragment;

public final class WorksTabController implements ResultCallback {
    /**
     * Order here sets the order of click listeners, label updates and styling; each key is a value
     * currentTab can take.
     */
    public static final TabSpec[] tabs = new TabSpec[5];

    static {
        tabs[0] = new TabSpec("works", 2131297642, 2131887820, 2131887807);
        tabs[1] = new TabSpec("draft", 2131297638, 2131887816, 2131887803);
        tabs[2] = new TabSpec("fav", 2131297639, 2131887817, 2131887804);
        tabs[3] = new TabSpec("like", 2131297641, 2131887819, 2131887806);
        tabs[4] = new TabSpec("history", 2131297640, 2131887818, 2131887805);
    }
    /**
     * Every tab key except works; loadCurrentTab walks exactly these four entries.
     */
    public static final String[] reloadKeys = new String[]{"draft", "history", "like", "fav"};

    /**
     * One worker thread, so tab loads and the reload follow-up run one at a time in submission
     * order.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Posts the two DraftSyncTask instances onto the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public View rootView;
    public RecyclerView recyclerView;
    public TextView emptyTitle;
    public View emptyPanel;
    public TextView emptyMessage;
    public View loginButton;
    public TextView footerText;
    public WorkListAdapter adapter;
    public ProgressBar loadingBar;

    /**
     * Tab key to the last list known for that tab. Writers store fresh ArrayList copies, so the
     * adapter's list and the cached one are not shared.
     */
    public final HashMap<String, List<MediaItem>> listCache = new HashMap<>();
    /**
     * Used with itemSpacing by the grid layout, the spacing decoration and the height math in
     * updateListHeight.
     */
    public int columnCount = 3;
    public int itemSpacing = 1;

    /**
     * Row height in pixels used by updateListHeight; while it is 0 or less, sizing is deferred to
     * a posted DeferredAction instead.
     */
    public int extraHeight = 0;
    public String currentTab = "works";
    /**
     * Incremented by each loadCurrentTab; a loaded result whose token differs from this value is
     * dropped.
     */
    public int loadRequestId;

    /**
     * Set when the matching task is posted and cleared by cancelScheduledUpdates; timeoutArmed is
     * also reset on every submitList.
     */
    public boolean refreshPending;
    public boolean timeoutArmed;

    /**
     * Together with lastUploadId, lets a finished upload be handled once per draft id; both reset
     * when no upload is active.
     */
    public boolean uploadDone;
    public long lastUploadId;
    public long lastSyncTime;
    public boolean syncing;
    /**
     * Local placeholders shown at the top of the works list until the server list catches up. An
     * id is negative (minus the draft id) when the server id is unknown.
     */
    public final ArrayList<MediaItem> pendingUploads = new ArrayList<>();
    /**
     * Positive server ids of finished uploads, watched in submitList until the server reports them
     * published (status 2) or dropped (status 3 or failed).
     */
    public final HashSet<Long> dismissedIds = new HashSet<>();

    /**
     * delayedShowTask is posted by scheduleDelayedShow; timeoutTask is posted by submitList 5
     * seconds after a list with pending items.
     */
    public final DraftSyncTask delayedShowTask = new DraftSyncTask(this, 0);
    public final DraftSyncTask timeoutTask = new DraftSyncTask(this, 1);

    public final Fragment fragment;

    /**
     * The argument must also be a Fragment, or this cast throws ClassCastException; every later
     * call casts the field back to MediaControlCallback.
     */
    public WorksTabController(MediaControlCallback fragmentHolder) {
        fragment = (Fragment) fragmentHolder;
    }

    /**
     * Linear search over tabs for the empty-state resource. A null or unknown key matches nothing
     * and gets the fixed fallback id.
     */
    public static int tabLabelResource(String key) {
        for (TabSpec tab : tabs) {
            if (tab.key.equals(key)) {
                return tab.emptyRes;
            }
        }
        return 2131887807;
    }

    @Override
    public final void onResult(MediaItem result) {
        // A processing item only shows a toast; a failed one shows its own statusText, or a
        // default string when that is empty. Only other statuses open the item.
        String status = result.transcodeStatus;
        if ("processing".equals(status)) {
            ToastHelper.showToast(((MediaControlCallback) fragment).getFragment().requireContext(), 2131887748);
        } else if ("failed".equals(status)) {
            String statusText = result.statusText;
            if (statusText.isEmpty()) {
                statusText = ((MediaControlCallback) fragment).getFragment().requireContext().getString(2131887685);
            }
            ToastHelper.showToast(((MediaControlCallback) fragment).getFragment().requireContext(), statusText, 0);
        } else {
            long itemId = result.id;
            // On the draft tab, an item being saved (tag or status) only shows a toast. A tagged
            // item passes its tag to setSource; an untagged one opens through updateMedia.
            if ("draft".equals(currentTab)) {
                String extra = result.tag;
                if ("__saving__".equals(extra) || "saving".equals(status)) {
                    ToastHelper.showToast(((MediaControlCallback) fragment).getFragment().requireContext(), 2131887709);
                } else if (extra != null && !extra.isEmpty() && !"__saving__".equals(extra)) {
                    ((MediaControlCallback) fragment).setSource(extra);
                } else {
                    ((MediaControlCallback) fragment).updateMedia(itemId, result.coverUrl, result.previewUrl);
                }
            } else {
                boolean isWorksTab = "works".equals(currentTab);
                // Works on a copy of the adapter list, or an empty list when no adapter is bound.
                List<MediaItem> items = adapter != null ? adapter.copyItems() : new ArrayList<>();
                long[] ids = null;
                int currentIndex = 0;
                // ids are only built for two or more items, so a single item gets null.
                // currentIndex stays 0 if the id is absent. Example: ids 5, 9, 12 with 9 clicked
                // give ids [5, 9, 12] and currentIndex 1.
                if (items.size() > 1) {
                    ids = new long[items.size()];
                    for (int i = 0; i < items.size(); i++) {
                        ids[i] = items.get(i).id;
                        if (items.get(i).id == itemId) {
                            currentIndex = i;
                        }
                    }
                }
                ((MediaControlCallback) fragment).configure(result.id, isWorksTab, currentTab, result.liked,
                        result.favorited, result.coverUrl, result.previewUrl,
                        ids, currentIndex, result.status, result.pinned);
            }
        }
    }

    @Override
    public final void onCancel() {
        // Before the host is ready the stop is handed to a DeferredAction posted through the host;
        // otherwise playback stops at once.
        if (!((MediaControlCallback) fragment).isReady()) {
            ((MediaControlCallback) fragment).post(new DeferredAction(this, 2));
        } else {
            ((MediaControlCallback) fragment).stopPlayback();
        }
    }

    public final void removeItem(long itemId) {
        // Ids of 0 or less are ignored, so negative-id upload placeholders cannot be removed here.
        if (rootView == null || adapter == null || itemId <= 0) return;
        // clean cache
        for (String key : new ArrayList<>(listCache.keySet())) {
            List<MediaItem> cached = listCache.get(key);
            if (cached == null || cached.isEmpty()) {
                continue;
            }
            ArrayList<MediaItem> kept = new ArrayList<>(cached.size());
            for (MediaItem ci : cached) {
                if (ci.id != itemId) {
                    kept.add(ci);
                }
            }
            listCache.put(key, kept);
        }
        ArrayList<MediaItem> current = new ArrayList<>(adapter.copyItems());
        boolean found = false;
        // Walks backward so remove(i) does not skip the next element; every entry with the id is
        // removed, duplicates included.
        for (int i = current.size() - 1; i >= 0; i--) {
            if (current.get(i).id == itemId) {
                current.remove(i);
                found = true;
            }
        }
        // Other tabs without a match keep their current list. The works tab resubmits anyway, so
        // placeholders and dismissed ids are merged again.
        if (!found && !"works".equals(currentTab)) {
            return;
        }
        // The empty label is non-zero, so if the list ends empty submitList shows the empty state.
        submitList(tabLabelResource(currentTab), current);
        Fragment host = ((MediaControlCallback) fragment).getFragment();
        // Clears the disk works cache, so the next works load does not bring back the removed
        // item.
        if (host.isAdded()) {
            WorksCache.clear(host.requireContext());
        }
    }

    public final void updateItemStatus(boolean pinned, long itemId, long newStatus) {
        if (rootView == null || adapter == null || itemId <= 0) return;
        // Status changes only apply to the works list, so the tab is forced to works first.
        if (!"works".equals(currentTab)) {
            currentTab = "works";
            updateTabStyles();
        }
        ArrayList<MediaItem> current = adapter.copyItems();
        for (int i = 0; i < current.size(); i++) {
            MediaItem vi = current.get(i);
            if (vi.id == itemId) {
                // copy with new status
                MediaItem updated = vi.withPinned(newStatus, pinned);
                current.set(i, updated);
                MediaItem.sortItems(current);
                // The updated list goes to the cache and the grid at once; loadCurrentTab then
                // fetches the server's version after the disk cache is cleared.
                listCache.put("works", new ArrayList<>(current));
                submitList(0, current);
                Fragment host = ((MediaControlCallback) fragment).getFragment();
                if (host.isAdded()) {
                    WorksCache.clear(host.requireContext());
                }
                loadCurrentTab();
                return;
            }
        }
        // item not found, refresh
        reloadList();
    }

    /**
     * True while placeholders or dismissed ids are outstanding, or any item is still processing or
     * has status 1. submitList uses it to decide whether to re-arm timeoutTask.
     */
    public final boolean hasPendingItems(ArrayList<MediaItem> items) {
        if (!pendingUploads.isEmpty() || !dismissedIds.isEmpty()) {
            return true;
        }
        for (MediaItem item : items) {
            if ("processing".equals(item.transcodeStatus)) {
                return true;
            }
            if (item.status == 1) {
                return true;
            }
        }
        return false;
    }

    public final void cancelScheduledUpdates() {
        refreshPending = false;
        mainHandler.removeCallbacks(delayedShowTask);
        timeoutArmed = false;
        mainHandler.removeCallbacks(timeoutTask);
    }

    public final void releaseViews() {
        // CopyOnWriteArrayList iterators walk a snapshot, so removing from the list during the
        // loop is allowed. Entries for this controller and for collected controllers are dropped.
        CopyOnWriteArrayList listeners = ThreadPools.LISTENERS;
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            Reference ref = (WeakReference) iterator.next();
            WorksTabController l = (WorksTabController) ref.get();
            if (l == null || l == this) {
                listeners.remove(ref);
            }
        }
        // Pending tasks are removed before the views are released. Clearing rootView and adapter
        // makes later calls return early.
        cancelScheduledUpdates();
        rootView = null;
        adapter = null;
    }

    public final void bindViews(View view) {
        // If the container is missing, nothing is bound and the adapter stays null, so most other
        // methods do nothing.
        rootView = view.findViewById(2131297637);
        if (rootView == null) {
            return;
        }
        recyclerView = rootView.findViewById(2131297634);
        emptyTitle = rootView.findViewById(2131297635);
        emptyPanel = rootView.findViewById(2131297632);
        emptyMessage = rootView.findViewById(2131297633);
        loginButton = rootView.findViewById(2131297630);
        footerText = rootView.findViewById(2131297631);
        loadingBar = rootView.findViewById(2131297636);
        // A new adapter on each bind; the old one is not reused.
        adapter = new WorkListAdapter(this);
        if (recyclerView != null) {
            View anchor = view;
            columnCount = 3;
            // Spacing comes from a dimension resource, rounded to pixels and never below 1.
            itemSpacing = Math.max(1, Math.round(anchor.getContext().getResources().getDimension(2131166017)));
            GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), columnCount);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setBackgroundColor(Color.TRANSPARENT);
            recyclerView.setNestedScrollingEnabled(false);
            // Remove existing item decorations
            while (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            // Add spacing
            recyclerView.addItemDecoration(
                    new GridSpacingItemDecoration(columnCount, itemSpacing, 1));
            // The same deferred action updateListHeight posts while extraHeight is unknown, run
            // once the view has been laid out.
            recyclerView.post(new DeferredAction(this, 0));
        }

        for (TabSpec tab : tabs) {
            TextView tv = rootView.findViewById(tab.viewId);
            // Tabs hidden with GONE get no click listener and are skipped by styling.
            if (tv != null && tv.getVisibility() != View.GONE) {
                tv.setOnClickListener(new ActionClickListener3(this, 27, tab));
            }
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(new HostClickListener(this, 0));
        }

        refreshLabels();
        if (footerText != null) {
            footerText.setOnClickListener(new HostClickListener(this, 1));
        }
        updateTabStyles();
        scheduleDelayedShow();
        // Prunes collected entries and then registers this controller weakly in the shared list,
        // so the list alone does not keep it alive.
        CopyOnWriteArrayList listeners = ThreadPools.LISTENERS;
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            Reference ref = (WeakReference) iterator.next();
            if (ref.get() == null) {
                listeners.remove(ref);
            }
        }
        listeners.add(new WeakReference<>(this));
    }

    public final void checkCachedList(String key) {
        List<MediaItem> cached = listCache.get(key);
        if (cached != null) cached.size();
    }

    /**
     * Blocking fetch of one tab's list. Failure throws IllegalStateException with the server
     * message, the fallback string, or "load failed" when detached. Unknown keys map to works and
     * fav maps to the API name favorite.
     */
    public final ArrayList<MediaItem> loadItems(String key) {
        String sessionKey = ((MediaControlCallback) fragment).getVideoId();
        String apiTab = "history".equals(key) ? "history"
                : ("draft".equals(key) ? "draft"
                : ("like".equals(key) ? "like"
                : ("fav".equals(key) ? "favorite" : "works")));
        // Drafts always come from the network; items that fromJson cannot parse are skipped.
        if ("draft".equals(key)) {
            JsonResult result = MallApi.getVideoList(60, sessionKey, "draft");
            if (!result.ok) {
                throw new IllegalStateException(result.message != null ? result.message : ((MediaControlCallback) fragment).getFragment().requireContext().getString(2131887153));
            }
            ArrayList<MediaItem> items = new ArrayList<>();
            for (int i = 0; i < result.items.length(); i++) {
                MediaItem item = MediaItem.fromJson(result.items.optJSONObject(i));
                if (item != null) {
                    items.add(item);
                }
            }
            // an upload still in progress shows as a placeholder at the top
            UploadDraft uploading = FeedDraftUploader.currentDraft;
            // Only an upload whose draft status is uploading or saving adds a placeholder at index
            // 0.
            if (uploading != null && ("uploading".equals(uploading.status) || "saving".equals(uploading.status))) {
                items.add(0, MediaItem.savingPlaceholder(uploading.title));
            }
            return items;
        }
        Fragment host = ((MediaControlCallback) fragment).getFragment();
        // Application context when attached, null when detached. Without a context, works falls
        // through to the network path.
        Context ctx = host.isAdded() ? host.requireContext().getApplicationContext() : null;
        if ("works".equals(apiTab) && ctx != null) {
            return WorksCache.getWorks(ctx, sessionKey, true);
        }
        JsonResult result = MallApi.getVideoList(60, sessionKey, apiTab);
        if (!result.ok) {
            throw new IllegalStateException(result.message != null ? result.message : (ctx != null ? ctx.getString(2131887153) : "load failed"));
        }
        ArrayList<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < result.items.length(); i++) {
            MediaItem item = MediaItem.fromJson(result.items.optJSONObject(i));
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Covers all five tab keys between the works/draft check and the reloadKeys loop. While the
     * host is not ready the tab shows and caches an empty list and no request is made. An unknown
     * key skips both checks.
     */
    public final void loadCurrentTab() {
        String currentTab = this.currentTab;
        boolean isWorksOrDraft = "works".equals(currentTab) || "draft".equals(currentTab);
        if (isWorksOrDraft && !((MediaControlCallback) fragment).isReady()) {
            ArrayList empty = new ArrayList();
            int label = tabLabelResource(currentTab);
            submitList(label, empty);
            listCache.put(currentTab, new ArrayList());
            return;
        }
        for (int i = 0; i < 4; i++) {
            if (reloadKeys[i].equals(currentTab)) {
                if (!((MediaControlCallback) fragment).isReady()) {
                    ArrayList empty2 = new ArrayList();
                    int label2 = tabLabelResource(currentTab);
                    submitList(label2, empty2);
                    listCache.put(currentTab, new ArrayList());
                    return;
                }
                break;
            }
        }
        // An empty works grid is filled from the memory cache, or else from the disk cache for the
        // current session, so it is not blank while the load runs.
        if ("works".equals(currentTab)) {
            WorkListAdapter ada = adapter;
            if (ada == null || ada.copyItems().isEmpty()) {
                List<MediaItem> cachedWorks = listCache.get("works");
                if (cachedWorks != null && !cachedWorks.isEmpty()) {
                    submitList(0, new ArrayList<>(cachedWorks));
                } else {
                    Fragment host = ((MediaControlCallback) fragment).getFragment();
                    if (host.isAdded()) {
                        android.content.Context ctx = host.requireContext();
                        SessionStore ss = SessionStore.getInstance(ctx);
                        String sndKey = ss.getSessionKey();
                        ArrayList<MediaItem> diskCache = WorksCache.loadCachedWorks(ctx, sndKey);
                        if (diskCache != null && !diskCache.isEmpty()) {
                            listCache.put("works", new ArrayList<>(diskCache));
                            submitList(0, new ArrayList<>(diskCache));
                        }
                    }
                }
            }
        }
        // Taken before queueing, so any later call makes this request's result stale.
        int requestToken = ++loadRequestId;
        WorkListAdapter currentAdapter = adapter;
        boolean hasItems = currentAdapter != null && !currentAdapter.copyItems().isEmpty();
        // The bar shows only while the grid is empty; a non-empty cached list for the tab hides it
        // again.
        if (loadingBar != null) {
            loadingBar.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        }
        if (!hasItems) {
            List<MediaItem> cached = listCache.get(currentTab);
            if (cached != null && !cached.isEmpty() && loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
        } else if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        // The task carries the tab key and the token, so a result that lands after the user
        // switches tab still goes to the right cache entry.
        backgroundExecutor.execute(new BackgroundTask(this, currentTab, requestToken, 13));
    }

    /**
     * A tab's list came back from the background load. Only the newest request counts; the list
     * is cached for its tab and shown when that tab is still the current one. A failure keeps
     * what is shown and reports the message.
     */
    public final void applyLoadedItems(int requestToken, String key, String error, ArrayList<MediaItem> items) {
        // Stale results return before touching anything, including the loading bar.
        if (requestToken != loadRequestId) return;
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        Fragment host = ((MediaControlCallback) fragment).getFragment();
        if (error != null) {
            if (host.isAdded()) {
                ToastHelper.showToast(host.requireContext(), error, 0);
            }
            return;
        }
        listCache.put(key, new ArrayList<>(items));
        if (key.equals(currentTab)) {
            // An empty result passes the tab's empty label; a non-empty one passes 0, which hides
            // the empty views.
            submitList(items.isEmpty() ? tabLabelResource(key) : 0, new ArrayList<>(items));
        }
    }

    /**
     * Saves the outgoing tab's list, then shows the new tab's cached list at once. The history
     * cache is dropped when VideoViewRecorder.viewRecorded is set, so stale history is not shown.
     * Every path ends in loadCurrentTab.
     */
    public final void selectTab(String tab) {
        if (!tab.equals(currentTab)) {
            if (adapter != null) {
                listCache.put(currentTab, new ArrayList<>(adapter.copyItems()));
            }
            currentTab = tab;
            updateTabStyles();
            if ("history".equals(tab) && VideoViewRecorder.viewRecorded) {
                listCache.remove(tab);
            } else {
                List<MediaItem> cached = listCache.get(tab);
                // With no cache entry the adapter keeps its old items until the load returns.
                if (cached != null) {
                    int label = cached.isEmpty() ? tabLabelResource(tab) : 0;
                    submitList(label, new ArrayList<>(cached));
                }
            }
        } else {
            // Reselecting the current tab only restyles, clears history if needed, and reloads.
            currentTab = tab;
            updateTabStyles();
            if ("history".equals(tab) && VideoViewRecorder.viewRecorded) {
                listCache.remove(tab);
            }
        }
        loadCurrentTab();
    }

    public final void submitList(int emptyRes, ArrayList<MediaItem> items) {
        ArrayList<MediaItem> finalItems;
        // Only the works list is merged with placeholders and checked against dismissed ids; other
        // tabs are shown as given.
        if ("works".equals(currentTab)) {
            ArrayList<MediaItem> merged = new ArrayList<>(items);
            // drop local upload placeholders that the server list has caught up with
            Iterator<MediaItem> it = pendingUploads.iterator();
            while (it.hasNext()) {
                MediaItem pending = it.next();
                // A placeholder without a server id is dropped once any positive-id server item is
                // processing in its place.
                if (pending.id <= 0) {
                    for (MediaItem serverItem : merged) {
                        if (serverItem.id > 0 && "processing".equals(serverItem.transcodeStatus)) {
                            // a server item is already processing in its place
                            it.remove();
                            break;
                        }
                    }
                } else {
                    MediaItem match = null;
                    for (MediaItem serverItem : merged) {
                        if (serverItem.id == pending.id) {
                            match = serverItem;
                            break;
                        }
                    }
                    // A placeholder with a server id is dropped once that item stops processing or
                    // its preview URL differs from the placeholder's.
                    if (match != null && (!"processing".equals(match.transcodeStatus) || !match.previewUrl.equals(pending.previewUrl))) {
                        // server item finished processing or changed
                        it.remove();
                    }
                }
            }
            if (!pendingUploads.isEmpty()) {
                merged = new ArrayList<>(merged);
                boolean found;
                // Walks backward and inserts at 0, so placeholders keep their order at the top
                // before sorting: pending [A, B] gives B inserted, then A, giving [A, B, ...].
                for (int i = pendingUploads.size() - 1; i >= 0; i--) {
                    MediaItem pv = pendingUploads.get(i);
                    found = false;
                    for (MediaItem sv : merged) {
                        if (sv.id == pv.id) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        merged.add(0, pv);
                    }
                }
            }
            MediaItem.sortItems(merged);
            // A dismissed id stays until its item shows up. Status 2 that is neither processing
            // nor failed counts as published; status 3 or failed drops it quietly.
            if (!dismissedIds.isEmpty()) {
                Iterator<Long> dit = dismissedIds.iterator();
                boolean removed = false;
                while (dit.hasNext()) {
                    long did = dit.next();
                    MediaItem match = null;
                    for (MediaItem item : merged) {
                        if (item.id == did) {
                            match = item;
                            break;
                        }
                    }
                    if (match != null) {
                        long mid = match.id;
                        String ms = match.transcodeStatus;
                        int ws = match.status;
                        if (mid > 0 && ws == 2 && !"processing".equals(ms) && !"failed".equals(ms)) {
                            dit.remove();
                            removed = true;
                        } else if (ws == 3 || "failed".equals(ms)) {
                            dit.remove();
                        }
                    }
                }
                if (removed) {
                    // an upload got published: reset the feed so it reloads
                    try {
                        // A publish resets the shared feed manager's state and posts an Action to
                        // its listener. Any exception here is swallowed so the list update still
                        // goes on.
                        MallFeedManager manager = MallFeedManager.INSTANCE;
                        manager.initialized.set(true);
                        manager.feedData = null;
                        manager.loading = false;
                        manager.prefetchStarted.set(false);
                        MainTabResultListener observer = manager.listener;
                        if (observer != null) {
                            manager.mainHandler.post(new Action(3, observer));
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            finalItems = merged;
        } else {
            finalItems = items;
        }
        // Passed to the adapter as true only for a non-empty works list.
        boolean isWorks = "works".equals(currentTab) && !finalItems.isEmpty();
        WorkListAdapter current = adapter;
        if (current != null) {
            current.setData(finalItems, isWorks, currentTab);
            syncUploadProgress();
        }
        boolean isEmpty = finalItems.isEmpty();
        boolean isWorks2 = "works".equals(currentTab);
        // The works tab uses the empty panel and every other tab uses emptyTitle. An empty fav
        // list with a non-zero label shows emptyTitle; an empty works list shows the panel.
        boolean showEmpty = emptyRes != 0 && isEmpty && isWorks2;
        if (emptyPanel != null) {
            emptyPanel.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        }
        if (emptyMessage != null && showEmpty) {
            emptyMessage.setText(emptyRes);
        }
        if (emptyTitle != null) {
            if (emptyRes != 0 && isEmpty && !showEmpty) {
                emptyTitle.setText(emptyRes);
                emptyTitle.setVisibility(View.VISIBLE);
            } else {
                emptyTitle.setVisibility(View.GONE);
            }
        }
        // The timeout is cancelled on every submit and re-armed for 5000 ms only while
        // hasPendingItems holds.
        timeoutArmed = false;
        mainHandler.removeCallbacks(timeoutTask);
        if (hasPendingItems(finalItems)) {
            timeoutArmed = true;
            mainHandler.postDelayed(timeoutTask, 5000L);
        }
        updateListHeight();
        if ("works".equals(currentTab) || "fav".equals(currentTab)) {
            checkCachedList("works");
            checkCachedList("fav");
        }
    }

    /**
     * Reads the shared FeedDraftHolder draft, whose content field holds the upload stage, and
     * updates the adapter's progress row.
     */
    public final void syncUploadProgress() {
        if (adapter == null) {
            return;
        }
        DraftRecord upload = FeedDraftHolder.currentDraft;
        if (upload != null) {
            if ("done".equals(upload.content) || "error".equals(upload.content)) {
                adapter.setProgressInfo(new TexturePool("", false, "", 0));
                // A finished upload is handled once: the guard needs uploadDone false and either
                // no tracked id or the same draft id.
                if (!uploadDone && (lastUploadId == 0 || upload.draftId == lastUploadId)) {
                    uploadDone = true;
                    lastUploadId = upload.draftId;
                    Fragment host = ((MediaControlCallback) fragment).getFragment();
                    if ("done".equals(upload.content)) {
                        // Switches to the works tab first, so the submitList below goes through
                        // the works merge.
                        cacheWorksList();
                        long itemId = 0L;
                        if (!android.text.TextUtils.isEmpty(upload.coverUrl)) {
                            try {
                                // The server item id is read from coverUrl's trimmed text;
                                // non-numeric text leaves 0.
                                itemId = Long.parseLong(upload.coverUrl.trim());
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        // coverUrl "123" gives trackId 123, which is added to dismissedIds. No id
                        // with draftId 7 gives -7, which is only used as a placeholder id.
                        long trackId = itemId > 0 ? itemId : -Math.abs(upload.draftId);
                        if (trackId > 0) {
                            dismissedIds.add(trackId);
                        }
                        // remove duplicates
                        boolean exists = false;
                        // A placeholder is added at most once per trackId, even if the done state
                        // is seen again.
                        for (MediaItem pi : pendingUploads) {
                            if (pi.id == trackId) { exists = true; break; }
                        }
                        if (!exists) {
                            // The placeholder is created with status 1 and processing, so
                            // hasPendingItems keeps the timeout armed until the server catches up.
                            MediaItem placeholder = new MediaItem(trackId, "", 1, "", "processing",
                                    upload.title.trim(), "", "0", "0", false, 0L,
                                    System.currentTimeMillis(), null, null, null);
                            pendingUploads.add(placeholder);
                        }

                        // build merged
                        ArrayList<MediaItem> base = null;
                        // The base list is the memory cache if non-empty, else the disk cache
                        // (which also fills the memory cache), else the adapter's items on the
                        // works tab, else empty.
                        List<MediaItem> cached = listCache.get("works");
                        if (cached != null && !cached.isEmpty()) {
                            base = new ArrayList<>(cached);
                        } else {
                            Fragment currentHost = ((MediaControlCallback) fragment).getFragment();
                            if (currentHost.isAdded()) {
                                Context ctx = currentHost.requireContext();
                                SessionStore ss = SessionStore.getInstance(ctx);
                                String sk = ss.getSessionKey();
                                ArrayList<MediaItem> dc = WorksCache.loadCachedWorks(ctx, sk);
                                if (dc != null && !dc.isEmpty()) {
                                    listCache.put("works", new ArrayList<>(dc));
                                    base = new ArrayList<>(dc);
                                }
                            }
                        }
                        if (base == null) {
                            if (adapter != null && "works".equals(currentTab)) {
                                base = adapter.copyItems();
                            } else {
                                base = new ArrayList<>();
                            }
                        }
                        // remove pendingUploads duplicates
                        ArrayList<MediaItem> merged = base;
                        {
                            // Server items sharing an id with a placeholder are removed;
                            // submitList then puts the placeholders back at the top.
                            HashSet<Long> pIds = new HashSet<>();
                            for (MediaItem pi : pendingUploads) {
                                pIds.add(pi.id);
                            }
                            ArrayList<MediaItem> dedup = new ArrayList<>();
                            for (MediaItem sv : merged) {
                                if (!pIds.contains(sv.id)) {
                                    dedup.add(sv);
                                }
                            }
                            merged = dedup;
                        }
                        submitList(0, merged);
                        if (host.isAdded()) {
                            WorksCache.clear(host.requireContext());
                            ToastHelper.showToast(host.requireContext(), 2131887811);
                        }
                        // After showing the merged list, the works tab is fetched again to get the
                        // server's copy.
                        reloadList();
                    } else if ("error".equals(upload.content) && host.isAdded()) {
                        String uploadError = !android.text.TextUtils.isEmpty(upload.localPath)
                                ? upload.localPath
                                : host.requireContext().getString(2131887810);
                        ToastHelper.showToast(host.requireContext(), uploadError, 1);
                    }
                    // The shared draft is cleared after done or error, so the finished state is
                    // not handled again.
                    FeedDraftHolder.currentDraft = null;
                }
            } else if ("uploading".equals(upload.content) || "saving".equals(upload.content)) {
                // A new draft id starts tracking. When another tab is showing, it switches to
                // works and reloads so the upload row is visible.
                if (upload.draftId != lastUploadId) {
                    lastUploadId = upload.draftId;
                    uploadDone = false;
                    // re-fetch works
                    if (!"works".equals(currentTab)) {
                        cacheWorksList();
                        reloadList();
                    }
                }
                int progress = upload.status;
                if ("saving".equals(upload.content)) {
                    // Saving is held between 96 and 99 and uploading between 0 and 99. Saving at
                    // 40 shows 96, uploading at 120 shows 99, and -5 shows 0.
                    progress = Math.min(99, Math.max(progress, 96));
                } else {
                    progress = Math.min(99, Math.max(0, progress));
                }
                String stage = "saving".equals(upload.content)
                        ? ((MediaControlCallback) fragment).getFragment().getString(2131887532)
                        : ((MediaControlCallback) fragment).getFragment().getString(2131887533);
                TexturePool progressInfo = new TexturePool(
                        upload.title,
                        true,
                        stage,
                        progress);
                adapter.setProgressInfo(progressInfo);
                updateListHeight();
                // Returns early because the height was already updated just above.
                return;
            } else {
                // Any other stage, or no draft, hides the progress row and resets the tracking
                // state.
                adapter.setProgressInfo(new TexturePool("", false, "", 0));
                lastUploadId = 0;
                uploadDone = false;
            }
        } else {
            adapter.setProgressInfo(new TexturePool("", false, "", 0));
            lastUploadId = 0;
            uploadDone = false;
        }
        updateListHeight();
    }

    public final void updateListHeight() {
        if (recyclerView == null || adapter == null) {
            return;
        }
        if (extraHeight > 0) {
            int totalHeight;
            int count = adapter.getItemCount();
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            if (params != null) {
                if (count <= 0) {
                    totalHeight = 0;
                } else {
                    // Rows round up. Example: 7 items, 3 columns, extraHeight 120 and spacing 2
                    // give 3 rows and 360 + 2 * 2 = 364 pixels.
                    int rows = (count + columnCount - 1) / columnCount;
                    int baseHeight = extraHeight * rows;
                    int spacingCount = Math.max(0, rows - 1);
                    totalHeight = baseHeight + spacingCount * itemSpacing;
                }
                params.height = totalHeight;
                recyclerView.setLayoutParams(params);
            }
        } else {
            // Without a row height, sizing waits for the posted DeferredAction.
            recyclerView.post(new DeferredAction(this, 0));
        }
    }

    /**
     * Does nothing before bindViews. Otherwise it drops stale history, reloads the current tab,
     * and, when the host is ready, queues a DeferredAction on the same single worker behind that
     * load.
     */
    public final void reloadList() {
        if (rootView == null) {
            return;
        }
        if (VideoViewRecorder.viewRecorded) {
            listCache.remove("history");
        }
        loadCurrentTab();
        if (!((MediaControlCallback) fragment).isReady()) {
            checkCachedList("works");
        } else {
            backgroundExecutor.execute(new DeferredAction(this, 1));
        }
    }

    public final void scheduleDelayedShow() {
        refreshPending = true;
        // Removes the task before posting it, so at most one copy is queued.
        mainHandler.removeCallbacks(delayedShowTask);
        mainHandler.post(delayedShowTask);
    }

    /**
     * Reapplies tab labels and the footer text from resources, then refreshes the text of
     * whichever empty view is visible and redraws the adapter.
     */
    public final void refreshLabels() {
        if (rootView == null) {
            return;
        }
        Context context = rootView.getContext();
        for (TabSpec tab : tabs) {
            TextView tv = rootView.findViewById(tab.viewId);
            if (tv != null) {
                tv.setText(context.getString(tab.labelRes));
            }
        }
        if (footerText != null) {
            footerText.setText(2131887712);
        }
        updateTabStyles();
        int emptyRes = tabLabelResource(currentTab);
        boolean emptyVisible = emptyTitle != null && emptyTitle.getVisibility() == View.VISIBLE;
        if (emptyVisible && emptyRes != 0) {
            emptyTitle.setText(emptyRes);
        }
        if (emptyMessage != null && emptyPanel != null && emptyPanel.getVisibility() == View.VISIBLE && emptyRes != 0) {
            emptyMessage.setText(emptyRes);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Off the works tab, this saves the current tab's list and switches to works. It then shows
     * the cached works list (even an empty one, with its label) or else the disk cache. On the
     * works tab it only snapshots the adapter into the cache.
     */
    public final void cacheWorksList() {
        boolean isWorks = "works".equals(currentTab);
        if (!isWorks) {
            if (adapter != null) {
                listCache.put(currentTab, new ArrayList<>(adapter.copyItems()));
            }
            currentTab = "works";
            updateTabStyles();
            List<MediaItem> cached = listCache.get("works");
            if (cached != null) {
                int emp = cached.isEmpty() ? tabLabelResource("works") : 0;
                submitList(emp, new ArrayList<>(cached));
                return;
            }
            cached = listCache.get("works");
            if (cached != null && !cached.isEmpty()) {
                submitList(0, new ArrayList<>(cached));
                return;
            }
            Fragment host = ((MediaControlCallback) fragment).getFragment();
            if (host.isAdded()) {
                Context ctx = host.requireContext();
                SessionStore ss = SessionStore.getInstance(ctx);
                String sndKey = ss.getSessionKey();
                ArrayList<MediaItem> diskCache = WorksCache.loadCachedWorks(ctx, sndKey);
                if (diskCache != null && !diskCache.isEmpty()) {
                    listCache.put("works", new ArrayList<>(diskCache));
                    submitList(0, new ArrayList<>(diskCache));
                }
            }
        } else {
            if (adapter != null) {
                listCache.put("works", new ArrayList<>(adapter.copyItems()));
            }
        }
    }

    public final void updateTabStyles() {
        if (rootView == null) {
            return;
        }
        Context context = rootView.getContext();
        // Selected tabs get the active color, bold text and the badge style; the others get the
        // inactive color. Text size unit 2 is scaled pixels.
        int activeColor = ColorResolver.resolve(context, 2131100641);
        int inactiveColor = ColorResolver.resolve(rootView.getContext(), 2131100642);
        for (TabSpec tab : tabs) {
            TextView tv = rootView.findViewById(tab.viewId);
            if (tv == null || tv.getVisibility() == View.GONE) {
                continue;
            }
            boolean selected = tab.key.equals(currentTab);
            tv.setTextColor(selected ? activeColor : inactiveColor);
            tv.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tv.setTextSize(2, 15.0f);
            DeepLinkUtils.applyBadgeStyle(tv, selected, activeColor);
        }
        if (footerText != null) {
            // The footer only shows on the draft tab.
            footerText.setVisibility("draft".equals(currentTab) ? View.VISIBLE : View.GONE);
        }
    }
}
