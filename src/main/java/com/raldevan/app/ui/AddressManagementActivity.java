/*
 * Shows the user's address list. onCreate sends users without stored user data away with a toast;
 * otherwise it sets up a RecyclerView backed by FeedAdapter, wires the back and add buttons, and
 * gives the bottom anchor view base padding that InsetsAdjuster then adjusts for window insets.
 * Every onResume queues a UiTaskRunnable on a single-thread executor, so loads run one at a time
 * in submission order. onDestroy shuts the executor down, interrupting any load still running.
 */
package com.raldevan.app.ui;

import app.mall.InsetsAdjuster;
import app.runner.UiTaskRunnable;
import app.ui.handlers.AddressClickListener;
import app.ui.handlers.FeedAdapter;
import app.util.ToastHelper;
import app.account.SessionStore;


import com.bumptech.glide.d_2;
import com.google.android.material.button.MaterialButton;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 地址管理页：展示地址列表并提供「新增地址」入口。
 * <p>
 * 列表由 {@link FeedAdapter} 渲染；每次 {@link #onResume()} 时在后台线程执行加载任务。
 */
public class AddressManagementActivity extends AppCompatActivity {

    /**
     * A single worker means repeated resumes queue their loads instead of running them
     * concurrently.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public FeedAdapter addressAdapter;
    public View listContainer;
    public TextView emptyView;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SessionStore.getInstance(this).hasUserJson()) {
            ToastHelper.showToast(this, getString(2131887583), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        setContentView(2131492895);
        ((ImageButton) findViewById(2131296365)).setOnClickListener(new AddressClickListener(this, 0));
        TextView titleView = findViewById(2131296374);
        if (titleView != null) {
            titleView.setText(2131887145);
        }
        emptyView = findViewById(2131296369);
        // Both fields refer to the same view id, so the list container is the RecyclerView itself.
        listContainer = findViewById(2131296375);
        RecyclerView ry = findViewById(2131296375);
        ry.setLayoutManager(new LinearLayoutManager(this));
        addressAdapter = new FeedAdapter(this);
        ry.setAdapter(addressAdapter);
        ((MaterialButton) findViewById(2131296367)).setOnClickListener(new AddressClickListener(this, 1));
        int pad = getResources().getDimensionPixelSize(2131165265);
        View anchor = findViewById(2131296366);
        // Sets the base bottom padding before any insets arrive, so the anchor is already padded
        // even if no insets pass runs.
        anchor.setPadding(anchor.getPaddingLeft(), anchor.getPaddingTop(), anchor.getPaddingRight(), pad);
        ViewCompat.setOnApplyWindowInsetsListener(anchor, new InsetsAdjuster(pad, 2));
        // Triggers an insets dispatch now instead of waiting for the next layout change.
        ViewCompat.requestApplyInsets(anchor);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on the first show and on every return to the screen.
        executor.execute(new UiTaskRunnable(2, this));
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts a running task and drops any queued ones.
        executor.shutdownNow();
        super.onDestroy();
    }

}
