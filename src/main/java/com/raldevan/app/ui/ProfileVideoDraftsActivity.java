/*
 * Shows the user's video drafts in a vertical list, with a count label, an empty-state label and a
 * loading spinner. Each load shows the spinner, hides the empty label, and queues a DraftsLoadTask
 * for this activity on a single background thread. Loads run on create and again on every resume.
 */
package com.raldevan.app.ui;

import app.mall.ActionClickListener;

import app.ui.handlers.DraftItem;
import app.ui.handlers.DraftsLoadTask;
import app.ui.handlers.MultiTypeAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ProfileVideoDraftsActivity extends BaseActivity {

    public static final int DEFAULT_FLAG = 0;

    public RecyclerView recyclerView;
    public TextView countText;
    public TextView emptyText;
    public ProgressBar progressBar;
    public MultiTypeAdapter adapter;
    public final ArrayList<DraftItem> drafts = new ArrayList<>();
    /**
     * Loads run one at a time, so a resume during a slow load queues a second load behind it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileVideoDraftsActivity.class);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        Context context = d_2.E(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_video_drafts);

        recyclerView = findViewById(R.id.drafts_list);
        countText = findViewById(R.id.drafts_count);
        emptyText = findViewById(R.id.drafts_empty);
        progressBar = findViewById(R.id.drafts_loading);
        findViewById(R.id.back_btn).setOnClickListener(new ActionClickListener(23, this));

        adapter = new MultiTypeAdapter(this, 4);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadDrafts();
    }

    /**
     * Because onResume follows onCreate, the first open queues two loads.
     */
    @Override
    public final void onResume() {
        super.onResume();
        loadDrafts();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown rather than shutdownNow, so loads already queued still run after the activity
        // is destroyed.
        executor.shutdown();
    }

    public final void loadDrafts() {
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        executor.execute(new DraftsLoadTask(this, 0));
    }
}
