/*
 * Shows a two-tab screen, a likes list and a comments list, through one RecyclerView and one
 * adapter, and keeps both lists in this activity. onCreate wires the views, the three click
 * listeners and a scroll pager, draws the tab state, queues a runnable on the root view and starts
 * a reset load. loadData hands a LikesLoadTask to a single-thread executor with the current mode,
 * page and a sequence number. `mode` decides which list and which labels currentSize,
 * updateEmptyState, updateTabs and updateIndicator use.
 */
package com.raldevan.app.ui;

import app.runner.UiTaskRunnable;

import app.ui.handlers.LikesLoadTask;
import app.ui.handlers.MultiTypeAdapter;
import app.ui.handlers.RecyclerScrollPager;
import app.ui.handlers.TabClickListener;

import app.device.DrawableIds;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.d_2;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.deeplink.DeepLinkUtils;

/**
 * Likes detail page with a video tab and a comment tab.
 */
public final class ProfileLikesDetailActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Runs load tasks one at a time, in the order they were submitted, off the UI thread;
     * onDestroy stops it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public MultiTypeAdapter adapter;
    public RecyclerView recyclerView;
    public View emptyView;
    public TextView emptyText;
    public ProgressBar progressBar;

    public TextView likesTab;
    public TextView commentsTab;
    public ImageView likesIcon;
    public ImageView commentIcon;
    public View likesTabButton;
    public View commentTabButton;
    public View likesAnchor;
    public View commentAnchor;
    public View indicator;
    public TextView titleView;
    public View rootView;

    /**
     * The two tabs keep separate lists, and currentSize picks one of them by mode.
     */
    public final ArrayList likes = new ArrayList<>();
    public final ArrayList comments = new ArrayList<>();

    /**
     * Any value other than "comment" makes currentSize count the likes list, but updateTabs marks
     * the likes tab only for exactly "video".
     */
    public String mode = "video";
    public int page = 1;
    public boolean loading;
    public boolean hasMore;
    /**
     * Raised by every load, so a task's seq equals this field only until the next load starts.
     */
    public int requestSeq = 0;
    public long lastTimestamp;
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492930);

        titleView = findViewById(2131297190);

        likesTabButton = findViewById(2131297856);
        commentTabButton = findViewById(2131297847);
        likesTab = findViewById(2131297859);
        commentsTab = findViewById(2131297850);
        likesIcon = findViewById(2131297858);
        commentIcon = findViewById(2131297849);
        likesAnchor = findViewById(2131297857);
        commentAnchor = findViewById(2131297848);
        indicator = findViewById(2131297855);

        rootView = findViewById(2131297187);
        recyclerView = findViewById(2131297178);
        progressBar = findViewById(2131297179);
        emptyView = findViewById(2131297174);
        emptyText = findViewById(2131297176);

        findViewById(2131296550).setOnClickListener(new TabClickListener(this, 0));
        likesTabButton.setOnClickListener(new TabClickListener(this, 1));
        commentTabButton.setOnClickListener(new TabClickListener(this, 2));

        adapter = new MultiTypeAdapter(this, 1);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerScrollPager(1, this));

        updateTabs();

        // post queues the runnable on the UI thread, so it runs after onCreate has returned.
        rootView.post(new UiTaskRunnable(19, this));

        loadData(true);
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts a running task and drops any that are still queued.
        executor.shutdownNow();
        super.onDestroy();
    }

    public final int currentSize() {
        return "comment".equals(mode) ? comments.size() : likes.size();
    }

    public final void loadData(boolean reset) {
        final int seq = ++requestSeq;
        if (reset) {
            page = 1;
            hasMore = false;
            // A reset clears both lists, so after a reset the other tab also starts again from
            // page 1.
            likes.clear();
            comments.clear();
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }

        loading = true;
        // After the reset branch the size is always zero, so the spinner shows on every reset load
        // and never on a page-append load.
        if (reset && currentSize() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // The task gets copies of mode and page taken now, so a later tab switch or page change
        // does not alter a request that has already been submitted.
        final String selectedMode = mode;
        final int selectedPage = page;

        boolean isComment = "comment".equals(selectedMode);
        LikesLoadTask task = new LikesLoadTask(this, isComment, selectedPage, selectedMode, seq, reset);

        executor.execute(task);
    }

    public final void updateIndicator(boolean animate) {
        View selectedTab = "comment".equals(mode) ? commentTabButton : likesTabButton;
        View selectedLabel = "comment".equals(mode) ? commentAnchor : likesAnchor;

        Resources resources = indicator.getResources();
        int labelWidth = 0;
        if (selectedLabel != null) {
            labelWidth = selectedLabel.getWidth();
            // Before layout getWidth returns 0, so the label is measured with UNSPECIFIED specs to
            // get its natural width.
            if (labelWidth <= 0) {
                selectedLabel.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );
                labelWidth = selectedLabel.getMeasuredWidth();
            }
        }
        // The indicator width is the label width plus a fixed dimension, raised to at least the
        // minimum dimension; for example an 80px label plus 24 gives 104, and a 120px minimum
        // would raise it to 120.
        labelWidth += resources.getDimensionPixelSize(2131166021);
        int minWidth = resources.getDimensionPixelSize(2131166024);
        labelWidth = Math.max(labelWidth, minWidth);
        DeepLinkUtils.applyViewWidth(labelWidth, indicator);
        float tx = DeepLinkUtils.computeCenterX(selectedTab, selectedLabel, labelWidth);

        // Animated moves take 200 ms; the non-animated path jumps straight there.
        if (animate) {
            indicator.animate().translationX(tx).setDuration(200).start();
        } else {
            indicator.setTranslationX(tx);
        }
    }

    public final void updateEmptyState() {
        boolean empty = currentSize() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);

        if (empty) {
            // The empty message is picked by mode, so only the comment tab shows the comment text.
            int resId = "comment".equals(mode) ? 2131887496 : 2131887570;
            emptyText.setText(resId);
        }
    }

    public final void updateTabs() {
        boolean videoSelected = "video".equals(mode);

        // Typeface style 1 is bold and 0 is normal, so the selected tab gets the first colour in
        // bold text.
        likesTab.setTextColor(videoSelected ? 0xFFFE7105 : 0xFF8E969F);
        likesTab.setTypeface(Typeface.DEFAULT, videoSelected ? 1 : 0);

        commentsTab.setTextColor(!videoSelected ? 0xFFFE7105 : 0xFF8E969F);
        commentsTab.setTypeface(Typeface.DEFAULT, videoSelected ? 0 : 1);

        likesIcon.setImageResource(videoSelected ? DrawableIds.ic_likes_tab_like_on : DrawableIds.ic_likes_tab_like_off);
        commentIcon.setImageResource(videoSelected ? DrawableIds.ic_likes_tab_comment_off : DrawableIds.ic_likes_tab_comment_on);
        if (titleView != null) {
            titleView.setText(videoSelected ? 2131887569 : 2131887495);
        }
    }

    /**
     * Rounds dp times the screen density; for example 3 dp at density 2.75 gives 8.25, which
     * rounds to 8 px.
     */
    public static int dpToPx(ProfileLikesDetailActivity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * A null input gives "". Other input is trimmed and then cut to its first 16 characters, so "
     * abc  " becomes "abc" and a 20-character string keeps its first 16.
     */
    public static String truncate(String s) {
        if (s == null) return "";
        s = s.trim();
        if (s.length() >= 16) {
            return s.substring(0, 16);
        }
        return s;
    }
}
