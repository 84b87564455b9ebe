/*
 * Shows a profile's relation lists in three tabs (mutual, following, followers), with an
 * all/mutual filter that only narrows the following tab and a search box, and loads pages on one
 * background thread. loadPage resets paging when asked, increments requestId and hands the tab,
 * query, page and that id to a RelationListLoader on the executor. applyDiffUpdates derives
 * visibleItems from allItems and the filter, diffs them into the adapter and sets the count and
 * empty state. switchTab shows a cached copy of allItems from pageCache (keyed by tab and query)
 * at once, then reloads silently. onDestroy cancels pending callbacks and animations and stops the
 * executor.
 */
package com.raldevan.app.ui;

import app.bridge.ActionWrapper;
import app.bridge.ResponseHandler;

import app.mall.EditorActionHandler;
import app.mall.ViewTextWatcher;

import app.runner.StringUtils;
import app.runner.UiTaskRunnable;

import app.ui.handlers.ColorAnimationListener;
import app.ui.handlers.ListDiffCallback;
import app.ui.handlers.ListHolder;
import app.ui.handlers.MultiStateAnimatorListener;
import app.ui.handlers.MultiTypeAdapter;
import app.ui.handlers.UiTask2;
import app.ui.handlers.RecyclerScrollPager;
import app.ui.handlers.RelationItem;
import app.ui.handlers.RelationListLoader;
import app.ui.handlers.RelationsTabClickListener;
import app.ui.handlers.TabIndicatorAnimator;


import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.d_2;

import app.device.DrawableIds;
import app.deeplink.DeepLinkUtils;
import app.media2.ImageUtils;

import app.base.BaseActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ProfileRelationsActivity extends BaseActivity {

    public static final int ZERO_FLAG = 0;
  public TextView allFilterButton;
  public TextView mutualFilterButton;
  public TextView countText;
  public EditText searchEdit;
  public RecyclerView recyclerView;
  public View listContainer;
  public ProgressBar progressBar;
  public View emptyView;
  public ImageView emptyImage;
  public TextView emptyText;
  public MultiTypeAdapter adapter;
  /**
   * Total count used for the count text in every case except the following tab with the mutual
   * filter; switchTab compares it with the cached item count to set hasMore.
   */
  public int totalCount = 0;
  /**
   * Set by loadPage; while true, applyDiffUpdates never shows the empty view for an empty list.
   */
  public boolean loading;
  public boolean hasMore = false;
  /**
   * Incremented on every loadPage, so each loader gets a distinct id.
   */
  public int requestId;
  public UiTask2 pendingRunnable;
  public ValueAnimator indicatorAnimator;
  public View mutualTab;
  public View followingTab;
  public View followersTab;
  public TextView mutualTabText;
  public TextView followingTabText;
  public TextView followersTabText;
  public View tabRow;
  public View followingPanel;
  public View headerView;
  /**
   * A single thread, so loads run one at a time in submission order; shutdownNow in onDestroy
   * stops it.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Every loaded item for the current tab and query, before the mutual filter.
   */
  public final ArrayList<RelationItem> allItems = new ArrayList<RelationItem>();
  /**
   * What the adapter shows: allItems, narrowed by the mutual filter on the following tab.
   */
  public final ArrayList<RelationItem> visibleItems = new ArrayList<RelationItem>();
  /**
   * Snapshots of allItems with their total, keyed by tab, a "|" separator and the search query.
   */
  public final HashMap<String, ListHolder> pageCache = new HashMap<String, ListHolder>();
  public final PathInterpolator interpolator = new PathInterpolator(0.2F, 0.0F, 0.2F, 1.0F);
  public final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
  public String currentTab = "mutual";
  public String currentFilter = "all";
  public String searchQuery = "";
  /**
   * One-based page to request next; reset to 1 on every replacing load.
   */
  public int nextPage = 1;

  /**
   * Offers a one-entry choice dialog for the given item, with a ResponseHandler built for that
   * item.
   */
  public static void showUserMenu(ProfileRelationsActivity activity, RelationItem item) {
    String[] labels = {activity.getString(2131887850)};
    ResponseHandler handler = new ResponseHandler(activity, 8, item);
    ImageUtils.showChoiceDialog(activity, labels, new ActionWrapper(18, handler));
  }

  /**
   * Trims the value and keeps it only if it exactly matches a known tab; null or anything else
   * becomes "mutual". For example, " followers " gives "followers", but "Following" gives "mutual"
   * because the match is case-sensitive.
   */
  public static String normalizeTab(String value) {
    String tab;
    if (value != null) {
      tab = value.trim();
    } else {
      tab = "";
    }
    if (!"following".equals(tab) && !"followers".equals(tab) && !"mutual".equals(tab)) {
      return "mutual";
    }
    return tab;
  }

  /**
   * The active tab gets the darker colour and bold type; the others get the lighter colour and
   * normal type.
   */
  public static void styleTab(TextView view, boolean active) {
    view.setTextColor(active ? 0xFF3F4A5A : 0xFF8E969F);
    view.setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
  }

  @Override
  public final void attachBaseContext(Context context) {
    super.attachBaseContext(d_2.E(context));
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131492932);
    // A missing or unknown "tab" extra falls back to the mutual tab.
    currentTab = normalizeTab(getIntent().getStringExtra("tab"));

    mutualTab = findViewById(2131297861);
    followingTab = findViewById(2131297853);
    followersTab = findViewById(2131297851);
    mutualTabText = (TextView) findViewById(2131297862);
    followingTabText = (TextView) findViewById(2131297854);
    followersTabText = (TextView) findViewById(2131297852);
    tabRow = findViewById(2131297855);
    followingPanel = findViewById(2131297710);
    headerView = findViewById(2131297706);
    allFilterButton = (TextView) findViewById(2131296960);
    mutualFilterButton = (TextView) findViewById(2131296962);
    countText = (TextView) findViewById(2131297715);
    searchEdit = (EditText) findViewById(2131297714);
    recyclerView = (RecyclerView) findViewById(2131297711);
    listContainer = findViewById(2131297712);
    progressBar = (ProgressBar) findViewById(2131297713);
    emptyView = findViewById(2131297707);
    emptyImage = (ImageView) findViewById(2131297708);
    emptyText = (TextView) findViewById(2131297709);

    listContainer.setClipToOutline(true);

    findViewById(2131296550).setOnClickListener(new RelationsTabClickListener(this, 0));
    findViewById(2131297861).setOnClickListener(new RelationsTabClickListener(this, 1));
    findViewById(2131297853).setOnClickListener(new RelationsTabClickListener(this, 2));
    findViewById(2131297851).setOnClickListener(new RelationsTabClickListener(this, 3));
    allFilterButton.setOnClickListener(new RelationsTabClickListener(this, 4));
    mutualFilterButton.setOnClickListener(new RelationsTabClickListener(this, 5));

    adapter = new MultiTypeAdapter(this, 3);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new RecyclerScrollPager(3, this));

    searchEdit.setOnEditorActionListener(new EditorActionHandler(2, this));
    searchEdit.addTextChangedListener(new ViewTextWatcher(this, 4));

    // Initial styling is applied without animation, since there is no previous state to animate
    // from.
    updateTabs(false);
    updateFilterButtons();
    headerView.post(new UiTaskRunnable(20, this));
    // allItems is still empty here, so this is a non-silent full load that clears the list and
    // shows the spinner.
    loadPage(true, !allItems.isEmpty());
  }

  @Override
  public final void onDestroy() {
    // Removes the queued runnable and cancels running animations so that none of them touches
    // views after destruction.
    if (pendingRunnable != null) mainHandler.removeCallbacks(pendingRunnable);
    if (indicatorAnimator != null) indicatorAnimator.cancel();
    if (tabRow != null) tabRow.animate().cancel();
    if (headerView != null) headerView.animate().cancel();
    executor.shutdownNow();
    super.onDestroy();
  }

  /**
   * With replace set, paging restarts at page 1. A silent replace keeps the current items on
   * screen until new data arrives, which switchTab relies on after it restores a cached list. A
   * non-silent replace clears the list first.
   */
  public final void loadPage(boolean replace, boolean silent) {
    final int localRequestId = ++requestId;
    if (replace) {
      nextPage = 1;
      hasMore = false;
      if (!silent) {
        allItems.clear();
        applyDiffUpdates();
      }
    }
    // applyDiffUpdates above runs while loading is still false, so an empty list briefly gets the
    // empty view; the block below hides that view again.
    loading = true;
    // The spinner appears only when nothing is visible, so a silent refresh over cached rows keeps
    // the list shown.
    if (replace && visibleItems.isEmpty()) {
      progressBar.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
      listContainer.setVisibility(View.GONE);
    }

    RelationListLoader runnable = new RelationListLoader(
        this, currentTab, searchQuery, nextPage, localRequestId, replace, silent);
    executor.execute(runnable);
  }

  /**
   * Picks the view and label of the current tab. The indicator width comes from the label when
   * there is one, otherwise from the sum of two dimension resources. TabIndicatorAnimator then
   * moves the indicator, either now or after layout.
   */
  public final void moveIndicator(boolean animated) {
    View tab;
    if ("following".equals(currentTab)) {
      tab = followingTab;
    } else if ("followers".equals(currentTab)) {
      tab = followersTab;
    } else {
      tab = mutualTab;
    }
    if (tab == null || tabRow == null) {
      return;
    }
    TextView active = "following".equals(currentTab)
        ? followingTabText
        : "followers".equals(currentTab)
            ? followersTabText
            : mutualTabText;
    int w;
    if (active != null) {
      w = DeepLinkUtils.computeBadgeWidth(active);
    } else {
      Resources resources = tabRow.getResources();
      int baseWidth = resources.getDimensionPixelSize(2131166024);
      w = resources.getDimensionPixelSize(2131166021) + baseWidth;
    }
    DeepLinkUtils.setIndicatorWidth(w, tabRow);
    Runnable moveTask = new TabIndicatorAnimator(this, tab, active, w, animated);
    // A width of 0 means the view is not measured yet; posting defers the move until after the
    // layout pass, so the animator reads real sizes.
    if (tab.getWidth() == 0 || (active != null && active.getWidth() == 0)) tab.post(moveTask);
    else moveTask.run();
  }

  public final void applyDiffUpdates() {
    // visibleItems is overwritten below, so its old contents are copied first; the diff needs that
    // snapshot.
    ArrayList<RelationItem> previous = new ArrayList<RelationItem>(visibleItems);
    ArrayList<RelationItem> filtered = new ArrayList<RelationItem>();
    // An item passes the mutual filter only when both its following and followed flags are set.
    if ("following".equals(currentTab) && "mutual".equals(currentFilter)) {
      for (RelationItem item : allItems) if (item.following && item.followed) filtered.add(item);
    } else {
      filtered.addAll(allItems);
    }
    ListDiffCallback callback = new ListDiffCallback(previous, filtered);

    DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
    visibleItems.clear();
    visibleItems.addAll(filtered);
    result.dispatchUpdatesTo(adapter);

    // With the mutual filter, totalCount counts the unfiltered list, so the loaded filtered size
    // is shown instead. For example, with totalCount 120 and 7 loaded mutual items, the text shows
    // 7.
    int visibleTotal = "following".equals(currentTab) && "mutual".equals(currentFilter)
        ? visibleItems.size()
        : totalCount;
    if ("following".equals(currentTab)) {
      countText.setText(getString(2131887847, visibleTotal));
    } else if ("followers".equals(currentTab)) {
      countText.setText(getString(2131887846, visibleTotal));
    } else {
      countText.setText(getString(2131887848, visibleTotal));
    }

    if (!loading && visibleItems.isEmpty()) {
      emptyView.setVisibility(View.VISIBLE);
      // A non-empty search query always gets the search message; otherwise the message depends on
      // the tab and, on the following tab, on the filter.
      emptyText.setText(!TextUtils.isEmpty(searchQuery)
          ? getString(2131887836)
          : "following".equals(currentTab)
              ? ("mutual".equals(currentFilter)
                  ? getString(2131887835)
                  : getString(2131887833))
              : "followers".equals(currentTab)
                  ? getString(2131887832)
                  : getString(2131887834));
      // The mutual picture is used only without a query, on the mutual tab or on following with
      // the mutual filter; every other case gets the box picture.
      emptyImage.setImageResource(TextUtils.isEmpty(searchQuery)
          && ("mutual".equals(currentTab) || "following".equals(currentTab) && "mutual".equals(currentFilter))
              ? DrawableIds.ic_relations_empty_mutual
              : DrawableIds.ic_relations_empty_box);
      listContainer.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.GONE);
      // Reaching this branch with an empty list means loading is true, so the list stays hidden
      // behind the spinner.
      listContainer.setVisibility(visibleItems.isEmpty() ? View.GONE : View.VISIBLE);
    }
  }

  public final void saveToCache() {
    // The list is copied, so later changes to allItems do not alter the snapshot. The key uses the
    // same tab, separator and query that switchTab concatenates for its lookup.
    pageCache.put(StringUtils.join(currentTab, "|", searchQuery), new ListHolder(totalCount, new ArrayList<RelationItem>(allItems)));
  }

  /**
   * Selecting the current tab does nothing. A new tab always resets the filter to "all".
   */
  public final void switchTab(String tab) {
    if (currentTab.equals(tab)) {
      return;
    }
    currentTab = tab;
    currentFilter = "all";
    updateTabs(true);
    updateFilterButtons();
    ListHolder cached = pageCache.get(currentTab + "|" + searchQuery);
    if (cached != null) {
      allItems.clear();
      allItems.addAll(cached.items);
      totalCount = cached.count;
      nextPage = 1;
      // For example, 40 cached items out of a total of 95 mean more pages remain.
      hasMore = allItems.size() < totalCount;
      applyDiffUpdates();
    }
    // Reloads even when the cache hit; the silent mode keeps the cached rows visible until fresh
    // data replaces them.
    loadPage(true, true);
  }

  /**
   * Exactly one of the two filter buttons gets the "on" background and the darker text.
   */
  public final void updateFilterButtons() {
    boolean allEnabled = "all".equals(currentFilter);
    allFilterButton.setBackgroundResource(allEnabled ? DrawableIds.bg_relations_filter_on : DrawableIds.bg_relations_filter_off);
    allFilterButton.setTextColor(Color.parseColor(allEnabled ? "#3F4A5A" : "#64748B"));
    mutualFilterButton.setBackgroundResource(allEnabled ? DrawableIds.bg_relations_filter_off : DrawableIds.bg_relations_filter_on);
    mutualFilterButton.setTextColor(Color.parseColor(allEnabled ? "#64748B" : "#3F4A5A"));
  }

  /**
   * The animated path applies the final typefaces through styleTab, then puts back the old
   * colours. ColorAnimationListener can then blend each label from its old colour to its new one
   * over 240 ms.
   */
  public final void updateTabs(boolean animated) {
    if (animated) {
      final int fromMutual = mutualTabText.getCurrentTextColor();
      final int fromFollowing = followingTabText.getCurrentTextColor();
      final int fromFollowers = followersTabText.getCurrentTextColor();
      final int toMutual = "mutual".equals(currentTab) ? 0xFF3F4A5A : 0xFF8E969F;
      final int toFollowing = "following".equals(currentTab) ? 0xFF3F4A5A : 0xFF8E969F;
      final int toFollowers = "followers".equals(currentTab) ? 0xFF3F4A5A : 0xFF8E969F;
      styleTab(mutualTabText, "mutual".equals(currentTab));
      styleTab(followingTabText, "following".equals(currentTab));
      styleTab(followersTabText, "followers".equals(currentTab));
      mutualTabText.setTextColor(fromMutual);
      followingTabText.setTextColor(fromFollowing);
      followersTabText.setTextColor(fromFollowers);
      // Any running colour animation is cancelled so that two animators never write the label
      // colours at once.
      if (indicatorAnimator != null) indicatorAnimator.cancel();
      indicatorAnimator = ValueAnimator.ofFloat(0f, 1f);
      indicatorAnimator.setDuration(240);
      indicatorAnimator.setInterpolator(interpolator);
      indicatorAnimator.addUpdateListener(new ColorAnimationListener(
          this,
          fromMutual,
          toMutual,
          fromFollowing,
          toFollowing,
          fromFollowers,
          toFollowers));
      indicatorAnimator.start();
    } else {
      styleTab(mutualTabText, "mutual".equals(currentTab));
      styleTab(followingTabText, "following".equals(currentTab));
      styleTab(followersTabText, "followers".equals(currentTab));
    }
    moveIndicator(animated);
    boolean following = "following".equals(currentTab);
    // Fades the following panel in over 180 ms. It starts from alpha 0 only when the panel was
    // hidden, so a panel that is partly faded out resumes from its current alpha.
    if (following && (followingPanel.getVisibility() != View.VISIBLE || followingPanel.getAlpha() < 1f)) {
      // Clearing the listener before cancelling keeps a cancelled fade-out's listener from being
      // notified when it ends.
      followingPanel.animate().setListener(null).cancel();
      if (followingPanel.getVisibility() != View.VISIBLE) followingPanel.setAlpha(0f);
      followingPanel.setVisibility(View.VISIBLE);
      followingPanel.animate().alpha(1f).setDuration(180).start();
    } else if (!following && followingPanel.getVisibility() == View.VISIBLE) {
      followingPanel.animate().cancel();
      // Fades the panel out over 120 ms; its visibility is left to MultiStateAnimatorListener when
      // the fade ends.
      followingPanel.animate().alpha(0f).setDuration(120).setListener(new MultiStateAnimatorListener(0, this)).start();
    }
  }
}
