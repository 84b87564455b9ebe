/*
 * Shows the user's media history as a three-column grid and opens the detail screen for a tapped
 * item. onCreate builds the grid and posts a HistoryRunnable in mode 1 to the list, and
 * updateItemSize sizes the cells from the list's measured width. Each onResume shows the progress
 * bar and submits a HistoryRunnable in mode 0 to a single background thread. onResult, the
 * ResultCallback entry point, rejects blank or still-transcoding items and passes the ids of the
 * whole items list to the detail intent so the detail screen can page through them.
 */
package com.raldevan.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.d_2;

public class ProfileVideoHistoryActivity extends app.base.BaseActivity implements app.ui.handlers.ResultCallback {

    public static final int ZERO_FLAG = 0;
    /**
     * Column count, shared by the layout manager, the spacing decoration and the width division in
     * updateItemSize, so all three stay in step.
     */
    public final int spanCount = 3;
    public int itemSpacing = 4;
    /**
     * One thread, so tasks submitted on repeated resumes run one after another, never in parallel;
     * onDestroy interrupts it with shutdownNow.
     */
    public final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
    /**
     * The order of this list sets the ids array and the start index that onResult hands to the
     * detail screen.
     */
    public final java.util.ArrayList<app.mall.MediaItem> items = new java.util.ArrayList<>();
    public RecyclerView recyclerView;
    public TextView emptyView;
    public ProgressBar progressBar;
    public app.ui.handlers.WorkListAdapter adapter;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.raldevan.app.R.layout.activity_profile_history);

        recyclerView = findViewById(com.raldevan.app.R.id.history_list);
        emptyView = findViewById(com.raldevan.app.R.id.history_empty);
        progressBar = findViewById(com.raldevan.app.R.id.history_progress);
        findViewById(com.raldevan.app.R.id.btn_back).setOnClickListener(new app.mall.ActionClickListener(24, this));

        // The dimension is rounded and floored at 1, e.g. 3.6 px gives 4 and 0.4 px gives 0 then
        // 1, so spacing is never zero.
        itemSpacing = Math.max(1, Math.round(getResources().getDimension(com.raldevan.app.R.dimen.publish_thumbnail_spacing)));
        adapter = new app.ui.handlers.WorkListAdapter(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new app.ui.handlers.GridSpacingItemDecoration(spanCount, itemSpacing, 0));
        // Posted rather than run now because the list has not been laid out yet and its width is
        // still 0.
        recyclerView.post(new app.ui.handlers.HistoryRunnable(this, 1));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the screen to a loading state before the background task is queued.
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        app.ui.handlers.HistoryRunnable task = new app.ui.handlers.HistoryRunnable(this, 0);
        executor.execute(task);
    }

    /**
     * If the list has no width yet, the same mode-1 runnable is posted again and the method
     * returns. Otherwise each cell gets a 3:4 height: a 1080 px list with 4 px spacing and no
     * padding gives (1080 - 8) / 3 = 357 wide and 357 * 4 / 3 = 476 high.
     */
    public static void updateItemSize(ProfileVideoHistoryActivity activity) {
        if (activity.recyclerView.getWidth() <= 0) {
            activity.recyclerView.post(new app.ui.handlers.HistoryRunnable(activity, 1));
            return;
        }
        int availableWidth = activity.recyclerView.getWidth() - (activity.itemSpacing * (activity.spanCount - 1))
                - activity.recyclerView.getPaddingLeft()
                - activity.recyclerView.getPaddingRight();
        int itemWidth = availableWidth / activity.spanCount;
        // Floored at 1 so padding and spacing wider than the list cannot give a zero or negative
        // height.
        int itemHeight = Math.max(1, itemWidth * 4 / 3);
        activity.adapter.itemHeight = itemHeight;
        // A full rebind makes every visible cell take the new height.
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onResult(app.mall.MediaItem item) {
        if (item.coverUrl == null || item.coverUrl.trim().isEmpty()) {
            app.util.ToastHelper.showToast(this, getString(com.raldevan.app.R.string.toast_history_missing), android.widget.Toast.LENGTH_SHORT);
            return;
        }
        if ("processing".equals(item.transcodeStatus)) {
            app.util.ToastHelper.showToast(this, getString(com.raldevan.app.R.string.msg_video_transcoding), android.widget.Toast.LENGTH_SHORT);
            return;
        }
        long[] ids = null;
        int index = 0;
        // With zero or one item, ids stays null and index stays 0. If the item's id is not in the
        // list, index stays 0; if an id appears twice, the last match wins.
        if (items.size() > 1) {
            ids = new long[items.size()];
            for (int i = 0; i < items.size(); i++) {
                ids[i] = items.get(i).id;
                if (items.get(i).id == item.id) {
                    index = i;
                }
            }
        }
        Intent intent = ProfileVideoDetailActivity.createIntent(
                this,
                item.id,
                false,
                "history",
                item.coverUrl,
                item.previewUrl,
                item.liked,
                item.favorited,
                ids,
                index
        );
        ProfileVideoDetailActivity.putStatusExtras(intent, item.status, item.pinned);
        startActivity(intent);
    }

    @Override
    public void onCancel() {
        // no-op
    }

    @Override
    public void onDestroy() {
        // Interrupts the background task before the activity is torn down.
        executor.shutdownNow();
        super.onDestroy();
    }

}
