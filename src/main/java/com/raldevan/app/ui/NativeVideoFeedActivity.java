/*
 * Plays a vertically paged video feed full screen. onCreate draws into the display cutout with
 * black system bars, wires a ViewPager2 to a FeedAdapter and a page-change dispatcher, shows the
 * progress bar and starts the first fetch on a single worker thread. appendVideos merges fetched
 * items into the videos list by id. The lifecycle methods start, pause or stop whichever holder
 * the adapter keeps in its data field.
 */
package com.raldevan.app.ui;


import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.base.BaseActivity;
import app.deeplink.DeepLinkUtils;
import app.mall.ActionClickListener;
import app.account.SessionStore;
import app.ui.handlers.BackPressCallback;
import app.ui.handlers.FeedAdapter;
import app.ui.handlers.NativeVideoFeedRunnable;
import app.ui.handlers.PageChangeDispatcher;
import app.ui.handlers.VideoItemViewHolder2;
import app.util.AudioAppUtils;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import androidx.core.view.ViewCompat;

/**
 * 原生视频流播放页面。
 *
 * 以纵向翻页的方式浏览视频列表。
 */
public class NativeVideoFeedActivity extends BaseActivity {

    public static final int DEFAULT_FLAG = 0;

    public ViewPager2 pager;

    public ProgressBar progressBar;
    public TextView hintText;
    public FeedAdapter adapter;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ArrayList<JSONObject> videos = new ArrayList<>();

    public int page = 1;
    public boolean hasMore;

    public boolean autoPlay = true;
    public int retryCount = 0;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    /**
     * 初始化视频流容器并加载首批视频数据。
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeepLinkUtils.setLightStatusBar(getWindow(), false);

        // Cutout mode exists only from API 28. Short-edges mode lets the content extend into the
        // cutout along the short screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        AudioAppUtils.enableEdgeToEdge(getWindow());
        AudioAppUtils.applyStatusBarColor(getWindow(), android.graphics.Color.BLACK);
        AudioAppUtils.applyNavigationBarColor(getWindow(), android.graphics.Color.BLACK);

        setContentView(R.layout.activity_native_video_feed);

        pager = findViewById(R.id.pager);

        progressBar = findViewById(R.id.progress);
        hintText = findViewById(R.id.tv_hint);
        View btnClose = findViewById(R.id.btn_close);
        ViewCompat.setOnApplyWindowInsetsListener(btnClose, new app.image.CornerTransform(19));
        adapter = new FeedAdapter(this, 3);
        pager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // Keeps one page on each side of the current one already created, so the next video's view
        // exists before the user swipes to it.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(new PageChangeDispatcher(this, 0));
        btnClose.setOnClickListener(new ActionClickListener(20, this));
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(16, this));
        progressBar.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);
        page = 1;
        autoPlay = true;
        executor.execute(new NativeVideoFeedRunnable(this, 0));
    }

    /**
     * Adds each object in arr that has a positive id not already in videos, keeping the array
     * order. Non-object entries and ids of 0 or below are skipped, so ids 5, 0, 5, 7 with 5
     * already held add only 7. Every entry scans the whole list, so the cost grows with list size
     * times batch size.
     */
    public final void appendVideos(org.json.JSONArray arr) {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null) continue;
            long id = obj.optLong("id", 0);
            if (id <= 0) continue;
            boolean exists = false;
            for (JSONObject o : videos) {
                if (o.optLong("id", 0) == id) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                videos.add(obj);
            }
        }
    }

    /**
     * 恢复当前页播放状态。
     */
    @Override
    public final void onResume() {
        super.onResume();

        // adapter.data is cast to the current video holder; when it is null, resuming does not
        // start any playback.
        VideoItemViewHolder2 holder = (VideoItemViewHolder2) adapter.data;
        if (holder != null) {
            holder.startPlayback();
        }
    }

    /**
     * 页面离开前台时暂停当前播放。
     */
    @Override
    public final void onPause() {
        super.onPause();
        VideoItemViewHolder2 holder = (VideoItemViewHolder2) adapter.data;
        if (holder != null) {
            holder.pausePlayback();
        }
    }

    /**
     * 停止当前播放并关闭线程池。
     */
    @Override
    public final void onDestroy() {

        // Playback is stopped and the adapter's reference cleared before the executor shuts down.
        // An exception from stopPlayback is ignored so that teardown still completes.
        VideoItemViewHolder2 holder = (VideoItemViewHolder2) adapter.data;
        if (holder != null) {
            try {
                holder.videoView.stopPlayback();
            } catch (Exception ignored) {
            }
            holder.playing = false;
            adapter.data = null;
        }
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Returns the cached session token if it is non-empty, otherwise the stored session key if
     * that is non-empty, otherwise null. An exception from the token lookup falls through to the
     * session key.
     */
    public final String resolveUserId() {
        try {
            String token = app.mall.SessionTokenCache.getSessionToken(this);
            if (token != null && !token.isEmpty()) {
                return token;
            }
        } catch (Exception ignored) {
        }
        String sessionKey = SessionStore.getInstance(this).getSessionKey();
        if (sessionKey != null && !sessionKey.isEmpty()) {
            return sessionKey;
        }
        return null;
    }

}
