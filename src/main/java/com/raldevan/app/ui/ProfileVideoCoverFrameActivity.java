/*
 * Lets the user pick a cover frame from a video. onCreate reads the video and play paths and an
 * optional duration from the intent, wires the views and the touch and click handlers, and hands
 * the inputs to a TaskRunner on a background single-thread executor. Touch handlers call scrubToX,
 * which turns a finger position into progress seconds, moves the cursor through updateCursorLayout
 * and schedules a RechargeTask on the main thread. progress, maxSeconds, ready, frameBitmaps and
 * coverBitmap are shared between these methods, and onDestroy cancels pending work and recycles
 * the bitmaps.
 */
package com.raldevan.app.ui;

import app.mall.RoundOutlineProvider;
import app.mall.TaskRunner;

import app.ui.RechargeTask;

import app.ui.handlers.CoverFrameClickListener;
import app.ui.handlers.LayoutChangeListener;
import app.ui.handlers.VideoCoverTouchListener;

import app.util.ToastHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.d_2;

import com.raldevan.app.R;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProfileVideoCoverFrameActivity extends BaseActivity {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Runs background tasks one at a time in submission order; shutdownNow in onDestroy interrupts
     * whatever is running.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts the debounced scrub tasks onto the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageView videoPreviewImageView;
    public TextView coverTextView;
    public TextView completeTextView;
    public LinearLayout frameStripLayout;
    public View cursorView;
    public FrameLayout frameContainerLayout;

    public String videoPath;
    public String playPath;
    /**
     * Null when the intent carries no positive duration.
     */
    public Integer videoDurationSeconds;

    /**
     * Timeline length in seconds that progress is measured against; a value of zero or less makes
     * scrubToX and updateCursorLayout do nothing.
     */
    public double maxSeconds = 3d;
    /**
     * Seconds along the timeline; scrubToX keeps it between 0 and maxSeconds.
     */
    public double progress;

    /**
     * scrubToX ignores touches until this is true.
     */
    public boolean ready;
    public boolean scrubEnabled;

    public final ArrayList<Bitmap> frameBitmaps = new ArrayList<>();
    public Bitmap coverBitmap;
    /**
     * Latest scheduled scrub task, kept so it can be cancelled before a new one is posted or when
     * the screen is destroyed.
     */
    public RechargeTask pendingScrub;

    public float lastTouchX;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_video_cover_frame);

        videoPath = getIntent().getStringExtra("video_path");
        // A missing extra becomes an empty string, so the single isEmpty check below covers both
        // null and blank input.
        videoPath = videoPath == null ? "" : videoPath.trim();
        final String resolvedPlay = getIntent().getStringExtra("play_source");
        playPath = resolvedPlay == null ? "" : resolvedPlay.trim();

        final int durSec = getIntent().getIntExtra("duration_sec", 0);
        // A duration of zero or less is treated as unknown.
        videoDurationSeconds = durSec > 0 ? durSec : null;

        videoPreviewImageView = findViewById(R.id.iv_profile);
        coverTextView = findViewById(R.id.loadingText);
        completeTextView = findViewById(R.id.tv_save);
        frameStripLayout = findViewById(R.id.frameStrip);
        cursorView = findViewById(R.id.cursorImageView);
        frameContainerLayout = findViewById(R.id.frame_container);

        findViewById(R.id.btnBack).setOnClickListener(new CoverFrameClickListener(this, 0));

        completeTextView.setEnabled(false);
        completeTextView.setTextColor(0xFFFFFFFF);
        completeTextView.setOnClickListener(new CoverFrameClickListener(this, 1));

        View previewCard = findViewById(R.id.card_preview);
        if (previewCard != null) {
            // Eight dp rounded to whole pixels, so at a density of 2.75 the corner radius is 22
            // px.
            float cornerPx = Math.round(8f * getResources().getDisplayMetrics().density);
            previewCard.setOutlineProvider(new RoundOutlineProvider(cornerPx, 1));
            previewCard.setClipToOutline(true);
            previewCard.addOnLayoutChangeListener(new LayoutChangeListener());
        }

        frameContainerLayout.setOnTouchListener(new VideoCoverTouchListener(this, 0));
        cursorView.setOnTouchListener(new VideoCoverTouchListener(this, 1));

        // The screen closes only when both paths are empty; either one is enough to continue.
        if (TextUtils.isEmpty(videoPath) && TextUtils.isEmpty(playPath)) {
            ToastHelper.showToast(this, getString(R.string.error_video_path_invalid), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        coverTextView.setVisibility(View.VISIBLE);

        // The fields are copied into finals so the task receives the values as they are at this
        // point.
        final String maxResourcePath = videoPath;
        final String maxDataSource = playPath;
        final Integer maxDurationSeconds = videoDurationSeconds;
        executor.execute(new TaskRunner(this, maxResourcePath, maxDataSource, maxDurationSeconds, 11));
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(d_2.E(base));
    }

    @Override
    public final void onDestroy() {
        if (pendingScrub != null) {
            mainHandler.removeCallbacks(pendingScrub);
        }
        // Cleared after recycling so later null checks skip a dead bitmap.
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
        recycleFrames();
        executor.shutdownNow();
        super.onDestroy();
    }

    public final void recycleFrames() {
        for (Bitmap bitmap : frameBitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        frameBitmaps.clear();
    }

    public final void updateCursorLayout() {
        final int containerWidth = frameContainerLayout.getWidth();
        final int containerHeight = frameContainerLayout.getHeight();
        // Before the first layout pass the container has no real size, so positioning is skipped.
        if (containerWidth <= 1 || containerHeight <= 1) {
            return;
        }
        if (maxSeconds <= 0) {
            return;
        }

        final int cursorWidth = computeFrameWidth();
        // Example: a 1000 px container, a 100 px cursor, progress 1.5 and maxSeconds 3 give a
        // ratio of 0.5 times 900, so a left margin of 450.
        final int leftMargin = Math.round(
            (float) Math.min(1d, Math.max(0d, progress / maxSeconds))
                * Math.max(0, containerWidth - cursorWidth));
        final FrameLayout.LayoutParams params =
            (FrameLayout.LayoutParams) cursorView.getLayoutParams();
        params.width = cursorWidth;
        params.height = containerHeight;
        params.leftMargin = leftMargin;
        params.topMargin = 0;
        params.gravity = Gravity.TOP | Gravity.START;
        cursorView.setLayoutParams(params);
        // Keeps the cursor drawn above the frame strip.
        cursorView.bringToFront();
    }

    public final int computeFrameWidth() {
        final int containerWidth = frameContainerLayout.getWidth();
        final int containerHeight = frameContainerLayout.getHeight();
        // Guards against division by zero while no frames are loaded.
        final int frameCount = Math.max(frameBitmaps.size(), 1);
        if (containerWidth <= 1) {
            // Before layout the fallback width is 40 dp.
            return Math.round(40f * getResources().getDisplayMetrics().density);
        }
        final int averageFrameWidth = containerWidth / frameCount;
        final int aspectHeight = Math.round(containerHeight * 3f / 4f);
        final int minFrame = Math.round(28f * getResources().getDisplayMetrics().density);
        // Example: width 1000 with 10 frames gives 100, a height of 120 gives 90, and 28 dp at
        // density 3 is 84, so the result is max(84, min(100, 90)) = 90.
        return Math.max(minFrame, Math.min(averageFrameWidth, aspectHeight));
    }

    // Maps the touch position onto the timeline and schedules a debounced frame update.
    public final void scrubToX(float touchX) {
        // Touches before loading finishes, or with no usable timeline, are ignored.
        if (!ready || maxSeconds <= 0) {
            return;
        }
        final int containerWidth = frameContainerLayout.getWidth();
        final int cursorWidth = computeFrameWidth();
        final float maxLeft = Math.max(0, containerWidth - cursorWidth);
        // Centres the cursor under the finger, clamped so it stays inside the container.
        final float nextLeft = Math.min(
            Math.max(0f, touchX - cursorWidth / 2f),
            maxLeft);
        // A maxLeft of zero means the cursor fills the container, so the ratio falls back to 0
        // instead of dividing by zero.
        final double ratio = maxLeft > 0 ? nextLeft / maxLeft : 0d;
        progress = ratio * maxSeconds;
        updateCursorLayout();

        // Only the last position in a burst of moves reaches the task, because each move cancels
        // the previous one.
        if (pendingScrub != null) {
            mainHandler.removeCallbacks(pendingScrub);
        }
        pendingScrub = new RechargeTask(this, progress, 1);
        // The 60 ms delay lets rapid drags settle before the frame update runs.
        mainHandler.postDelayed(pendingScrub, 60L);
    }
}
