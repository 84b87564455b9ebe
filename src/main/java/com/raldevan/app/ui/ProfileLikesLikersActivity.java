/*
 * Shows a paged list of the users who liked one video, given by the long extra video_id. onCreate
 * closes the screen when that id is missing or not positive. Otherwise it wires the list, the back
 * listener and a scroll pager, then starts a reset load. load hands a LikersLoader to a
 * single-thread executor with the video id, the page and a sequence number. onDestroy stops that
 * executor.
 */
package com.raldevan.app.ui;

import app.mall.ActionClickListener;

import app.ui.handlers.LikersLoader;
import app.ui.handlers.MultiTypeAdapter;
import app.ui.handlers.RecyclerScrollPager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.d_2;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * List of users who liked a video.
 * Intent extra: video_id.
 */
public final class ProfileLikesLikersActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Runs loader tasks one at a time, in the order they were submitted, off the UI thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ArrayList likers = new ArrayList<>();

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public View emptyView;

    public MultiTypeAdapter adapter;

    public long videoId;
    public int page = 1;
    public boolean loading;
    public boolean hasMore;
    public int requestSeq = 0;
    public long lastTimestamp;
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492931);

        // A missing extra defaults to 0, which fails the positive check below.
        videoId = getIntent().getLongExtra("video_id", 0L);
        if (videoId <= 0L) {
            finish();
            // Returning skips all view setup, so no load starts; onDestroy still works because the
            // executor is created with the object.
            return;
        }

        recyclerView = findViewById(2131297164);
        progressBar = findViewById(2131297165);
        emptyView = findViewById(2131297163);

        findViewById(2131296550).setOnClickListener(new ActionClickListener(21, this));

        adapter = new MultiTypeAdapter(this, 2);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerScrollPager(2, this));

        load(true);
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts a running loader and drops any that are still queued.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Load liker page data.
     *
     * @param reset whether to reset paging.
     */
    public final void load(boolean reset) {
        // Each call takes a new number, so an older loader's seq stops matching requestSeq once a
        // newer load begins.
        final int seq = ++requestSeq;
        if (reset) {
            page = 1;
            hasMore = false;
            likers.clear();
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }

        loading = true;
        // After a reset the list is always empty, so the spinner shows on reset loads only.
        if (reset && likers.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        // The page is copied now, so a later change to `page` does not affect this request.
        final int selectedPage = page;
        LikersLoader loader = new LikersLoader(this, videoId, selectedPage, seq, reset);

        executor.execute(loader);
    }

    public final void updateEmptyState() {
        boolean empty = likers.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
