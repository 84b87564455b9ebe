/*
 * Full-screen viewer for feedback media in one of two modes chosen by the "video" extra. Video
 * mode plays a single URL from the "video_url" extra in a looping view with tap-to-show controls.
 * Image mode pages through the static previewItems list that createIntent fills before launching,
 * with a page counter kept current by a page-change listener. onPause pauses a playing video and
 * shows its controls.
 */
package com.raldevan.app.ui;



import app.bridge.ActionWrapper;
import app.mall.ActionClickListener;
import app.ui.handlers.FeedbackMediaPageListener;
import app.ui.handlers.FeedbackMediaPreviewClickListener;
import app.ui.handlers.ImageLoader;
import app.ui.handlers.ImagePagerAdapter;
import app.util.AudioAppUtils;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import app.base.BaseActivity;

import java.util.ArrayList;
import androidx.core.view.WindowInsetsControllerCompat;

public class FeedbackMediaPreviewActivity extends BaseActivity {

    /**
     * The list travels in this static field rather than in the intent, so it must be set by
     * createIntent before the activity starts; if it is null or empty at onCreate, the activity
     * closes.
     */
    public static ArrayList<String> previewItems;

    public CoverVideoView videoView;
    public View videoControls;

    public static Intent createIntent(Context context, ArrayList<String> items, int index) {
        // A copy is taken so later changes to the caller's list do not change what the pager
        // shows.
        previewItems = new ArrayList<>(items);
        Intent intent = new Intent(context, FeedbackMediaPreviewActivity.class);
        intent.putExtra("video", false);
        intent.putExtra("index", index);
        ClipData clipData = null;
        for (String item : items) {
            if (item == null || !item.startsWith("content:")) {
                continue;
            }
            Uri uri = Uri.parse(item);
            if (clipData == null) {
                clipData = ClipData.newUri(context.getContentResolver(), "feedback-preview", uri);
                intent.setData(uri);
            } else {
                clipData.addItem(new ClipData.Item(uri));
            }
        }
        if (clipData != null) {
            // FLAG_GRANT_READ_URI_PERMISSION applies to the intent data and every ClipData URI,
            // letting this activity read content URIs that the caller was granted.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setClipData(clipData);
        }
        return intent;
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        AudioAppUtils.enableEdgeToEdge(window);
        AudioAppUtils.applyStatusBarColor(window, Color.BLACK);
        // Light status bar icons on the black background
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
        setContentView(2131492912);

        ImageButton closeButton = findViewById(R.id.previewCloseBtn);
        closeButton.setOnClickListener(new ActionClickListener(16, this));

        if (getIntent().getBooleanExtra("video", false)) {
            String videoUrl = getIntent().getStringExtra("video_url");
            // A missing or blank URL closes the screen at once instead of showing an empty player.
            if (videoUrl == null || videoUrl.trim().isEmpty()) {
                finish();
                return;
            }
            Uri uri = Uri.parse(ImageLoader.normalizeUrl(videoUrl.trim()));
            videoView = findViewById(R.id.previewVideoView);
            videoControls = findViewById(R.id.previewVideoControls);
            View playButton = findViewById(R.id.previewPlayButton);
            videoView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            videoView.setFitContain(true);
            videoView.setLooping(true);
            videoView.setAutoStart(true);
            videoView.setSkipRotationProbe(true);
            videoView.setOnPlaybackErrorListener(new ActionWrapper(13, this));
            playButton.setOnClickListener(new FeedbackMediaPreviewClickListener(this, videoControls, 0));
            videoControls.setOnClickListener(new FeedbackMediaPreviewClickListener(this, videoControls, 1));
            videoView.setVideoUri(uri);
            // Returning here leaves the image pager hidden in video mode.
            return;
        }

        if (previewItems == null || previewItems.isEmpty()) {
            finish();
            return;
        }
        int startIndex = getIntent().getIntExtra("index", 0);
        ViewPager2 pager = findViewById(R.id.previewPager);
        TextView indicator = findViewById(R.id.previewPageIndicator);
        pager.setVisibility(View.VISIBLE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        pager.setAdapter(new ImagePagerAdapter(previewItems, dm.widthPixels, dm.heightPixels));
        // Clamps the requested index into the list, so 7 with 3 items becomes 2 and -1 becomes 0.
        int safeStart = Math.max(0, Math.min(startIndex, previewItems.size() - 1));
        // false jumps straight to the page without a smooth-scroll animation.
        pager.setCurrentItem(safeStart, false);
        updatePageIndicator(indicator, safeStart, previewItems.size());
        pager.registerOnPageChangeCallback(new FeedbackMediaPageListener(this, indicator, previewItems));
    }

    @Override
    public final void onPause() {
        // A playing video is paused when the screen leaves the foreground, and its controls are
        // shown so the user can resume it.
        if (videoView != null && videoView.isPlayerPlaying()) {
            videoView.pausePlayback();
            if (videoControls != null) {
                videoControls.setVisibility(View.VISIBLE);
            }
        }
        super.onPause();
    }

    public static void updatePageIndicator(TextView indicator, int currentIndex, int total) {
        // A single item (or none) needs no counter; otherwise the index is shown one-based, so
        // index 0 of 4 reads "1/4".
        if (total <= 1) {
            indicator.setVisibility(View.GONE);
            return;
        }
        indicator.setVisibility(View.VISIBLE);
        indicator.setText((currentIndex + 1) + "/" + total);
    }
}
