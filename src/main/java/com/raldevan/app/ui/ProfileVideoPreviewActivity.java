/*
 * Plays a recorded video or a saved draft full screen before it is published, with the publish
 * flow attached. onCreate picks the source from the intent extras and lets a stored local draft
 * override it. For a draft id it plays any prefetch URL and queues a detail task on the executor.
 * Otherwise it plays the local path, or shows a toast when no URI resolves. Two flags, one for
 * lifecycle pauses and one for the panel, make sure playback resumes only if this screen paused
 * it. publish() checks the file and the login, runs an asynchronous quota check for non-drafts
 * that calls back into publish(), then starts the upload and returns to the main screen.
 */
package com.raldevan.app.ui;

import app.mall.MallApi;
import app.mall.FeedDraftUploader;
import app.mall.SessionTokenCache;
import app.ui.FinishingIndicator;



import app.util.AudioAppUtils;
import app.util.VideoCacheHandler;

import com.bumptech.glide.d_2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util2.AppUtils;

import app.deeplink.DeepLinkUtils;
import androidx.core.view.ViewCompat;

public class ProfileVideoPreviewActivity extends app.base.BaseActivity {

    public static final int ZERO_FLAG = 0;
    public String videoPath;
    public String playSource;
    public int durationSec;
    /**
     * While true, onResume will not restart playback; only hidePanels resumes it.
     */
    public boolean panelShown;
    public app.prefs.AppPrefs panelController;
    public ProgressBar progressBar;
    public FinishingIndicator statusController;
    /**
     * Set only when onPause stopped a playing video, so onResume does not start a video the user
     * had paused.
     */
    public boolean pausedByActivity;
    /**
     * Set only when showPanels stopped a playing video; kept apart from pausedByActivity so the
     * two pause sources do not clear each other.
     */
    public boolean wasPlaying;
    public CoverVideoView videoView;
    public View bottomBar;
    public View topPanel;
    public View bottomPanel;
    public View backButton;
    public View sideButton;
    public int sourceType;
    public long draftId;
    /**
     * When non-null, publish() lets a non-draft through even though neither local path exists.
     */
    public org.json.JSONObject prefetchInfo;
    public String localDraftId;
    public View coverView;
    /**
     * onDestroy calls shutdown, not shutdownNow, so queued tasks still run after the screen
     * closes.
     */
    public final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
    /** The quota reply fetched for the next publish(); null until it arrives. */
    public app.mall.ValueTriple quotaSummary;

    public ProfileVideoPreviewActivity() {
        new Handler(Looper.getMainLooper());
    }

    /**
     * Empty URLs are left out, so onCreate reads them back as "" through getStringExtraOrEmpty.
     */
    public static Intent createDraftIntent(Context context, long draftId, String prefetchVideoUrl, String prefetchCoverUrl) {
        Intent intent = new Intent(context, ProfileVideoPreviewActivity.class);
        intent.putExtra("draft_id", draftId);
        if (!TextUtils.isEmpty(prefetchVideoUrl)) {
            intent.putExtra("prefetch_video_url", prefetchVideoUrl);
        }
        if (!TextUtils.isEmpty(prefetchCoverUrl)) {
            intent.putExtra("prefetch_cover_url", prefetchCoverUrl);
        }
        return intent;
    }

    /**
     * URI permissions are attached for both the path and the play source, so the started activity
     * can read either one.
     */
    public static Intent createIntent(Context context, String videoPath, String playSource, int durationSec, boolean alreadyOptimized) {
        Intent intent = new Intent(context, ProfileVideoPreviewActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("play_source", playSource);
        intent.putExtra("duration_sec", durationSec);
        intent.putExtra("video_already_optimized", alreadyOptimized);
        AppUtils.addUriPermission(intent, videoPath);
        AppUtils.addUriPermission(intent, playSource);
        return intent;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeepLinkUtils.setLightStatusBar(getWindow(), false);
        // Display cutout short-edge mode exists only from API 28, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 28) {
            android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        AudioAppUtils.enableEdgeToEdge(getWindow());
        AudioAppUtils.applyStatusBarColor(getWindow(), android.graphics.Color.BLACK);
        AudioAppUtils.applyNavigationBarColor(getWindow(), android.graphics.Color.BLACK);
        // Assigned before any of this method's VideoCacheHandler.toUri calls.
        VideoCacheHandler.appContext = getApplicationContext();
        setContentView(com.raldevan.app.R.layout.activity_profile_video_preview);

        View root = findViewById(com.raldevan.app.R.id.profile_video_preview_root);
        if (root != null) {
            root.setFitsSystemWindows(false);
        }

        videoPath = getStringExtraOrEmpty("video_path");
        playSource = getStringExtraOrEmpty("play_source");
        videoPath = AppUtils.firstNonEmptyTrimmed(videoPath, playSource);
        durationSec = getIntent().getIntExtra("duration_sec", 0);
        draftId = getIntent().getLongExtra("draft_id", 0L);
        localDraftId = getStringExtraOrEmpty("local_draft_id");
        // A stored local draft replaces both videoPath and playSource with its own path. Its
        // duration wins only when positive, e.g. a stored 0 with an extra of 12 keeps 12.
        if (!TextUtils.isEmpty(localDraftId)) {
            app.mall.VideoEntry localDraft = MallApi.findLocalDraft(this, localDraftId);
            if (localDraft != null) {
                videoPath = localDraft.videoPath;
                playSource = videoPath;
                durationSec = localDraft.durationSec > 0 ? localDraft.durationSec : durationSec;
            }
        }

        videoView = findViewById(com.raldevan.app.R.id.profile_video_view);
        progressBar = findViewById(com.raldevan.app.R.id.profile_progress_bar);
        coverView = findViewById(com.raldevan.app.R.id.profile_cover_view);
        if (videoView != null) {
            videoView.setFitContain(true);
            videoView.setAlignBottom(false);
        }
        TextView helper = findViewById(com.raldevan.app.R.id.profile_status_text);
        if (helper != null) {
            statusController = new FinishingIndicator(helper);
        }
        bottomBar = findViewById(com.raldevan.app.R.id.profile_bottom_bar);
        panelController = new app.prefs.AppPrefs(videoView, findViewById(com.raldevan.app.R.id.profile_rotate_overlay_root));
        if (videoView != null) {
            videoView.setLooping(true);
            videoView.setOnPreparedCallback(new app.ui.handlers.ProfilePreviewTask(this, 0));
            videoView.setOnPlaybackErrorListener(new app.ui.handlers.ProfilePreviewInsetsListener(this));
        }

        View contentRoot = getWindow().getDecorView();
        // Insets go to the decor view; requestApplyInsets makes the listener run once now instead
        // of waiting for the next inset change.
        ViewCompat.setOnApplyWindowInsetsListener(contentRoot, new app.ui.handlers.ProfilePreviewInsetsListener(this));
        ViewCompat.requestApplyInsets(contentRoot);

        findViewById(com.raldevan.app.R.id.btn_back).setOnClickListener(new app.ui.handlers.PreviewClickListener(this, 0));

        topPanel = findViewById(com.raldevan.app.R.id.profile_top_panel);
        bottomPanel = findViewById(com.raldevan.app.R.id.profile_bottom_panel);
        topPanel.setOnClickListener(new app.ui.handlers.PreviewClickListener(this, 1));
        View btnPublish = findViewById(com.raldevan.app.R.id.btn_publish);
        btnPublish.setOnClickListener(new app.ui.handlers.PreviewClickListener(this, 2));
        View btnBack = findViewById(com.raldevan.app.R.id.btn_return);
        btnBack.setOnClickListener(new app.ui.handlers.PreviewClickListener(this, 3));
        getOnBackPressedDispatcher().addCallback(this, new app.ui.handlers.BackPressCallback(23, this));

        backButton = findViewById(com.raldevan.app.R.id.profile_share_back);
        TextView titleView = findViewById(com.raldevan.app.R.id.profile_share_title);
        sideButton = findViewById(com.raldevan.app.R.id.profile_share_send);
        backButton.setOnClickListener(new app.ui.handlers.PreviewClickListener(this, 4));
        sideButton.setOnClickListener(new app.ui.handlers.PreviewClickListener(this, 5));

        // The draft branch returns early, so the local-path resolution below never runs for a
        // draft.
        if (draftId > 0L) {
            String prefetchVideo = getStringExtraOrEmpty("prefetch_video_url");
            if (!TextUtils.isEmpty(prefetchVideo)) {
                Uri prefetchUri = VideoCacheHandler.toUri(prefetchVideo);
                // If the cache helper returns no URI, the prefetch value is made absolute and
                // parsed as a plain URL instead.
                if (prefetchUri == null) {
                    prefetchUri = Uri.parse(MallApi.toAbsoluteUrl(prefetchVideo));
                }
                if (prefetchUri != null) {
                    prefetchUri.toString();
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    videoView.setVideoUri(prefetchUri);
                }
            }
            // Tells the detail task whether prefetch playback has already started.
            boolean hasPrefetch = !TextUtils.isEmpty(getStringExtraOrEmpty("prefetch_video_url"));
            app.mall.ActionRunnable2 loadDraftDetail = new app.mall.ActionRunnable2(this, hasPrefetch, 11);
            executor.execute(loadDraftDetail);
            return;
        }

        // videoPath is tried before playSource; if neither gives a URI, a toast is shown and the
        // screen stays open without playback.
        Uri targetUri = null;
        if (!TextUtils.isEmpty(videoPath)) {
            targetUri = VideoCacheHandler.toUri(videoPath);
        }
        if (targetUri == null && !TextUtils.isEmpty(playSource)) {
            targetUri = VideoCacheHandler.toUri(playSource);
        }
        if (targetUri == null) {
            app.util.ToastHelper.showToast(
                    this,
                    getString(com.raldevan.app.R.string.profile_share_video_missing),
                    android.widget.Toast.LENGTH_SHORT
            );
            return;
        }
        targetUri.toString();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        videoView.setVideoUri(targetUri);
    }

    @Override
    public void onDestroy() {
        if (statusController != null) {
            statusController.stop();
        }
        super.onDestroy();
        executor.shutdown();
    }

    @Override
    public void onPause() {
        // Pauses only a video that is playing and records that this screen did it.
        if (videoView != null && videoView.isPlayerPlaying()) {
            videoView.pausePlayback();
            pausedByActivity = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts only if onPause stopped it and no panel is open, so an open panel
        // keeps the video paused.
        if (!panelShown && pausedByActivity && videoView != null) {
            videoView.play();
            pausedByActivity = false;
        }
    }

    /**
     * A missing extra becomes "" and a present one is trimmed, so TextUtils.isEmpty checks also
     * catch whitespace-only values.
     */
    public String getStringExtraOrEmpty(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value.trim();
    }

    /**
     * Hides the rotate overlay and pauses the video; wasPlaying is set only if it was actually
     * playing.
     */
    public void showPanels() {
        panelShown = true;
        topPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        if (panelController != null) {
            panelController.setOverlayVisible(false);
        }
        if (videoView != null && videoView.isPlayerPlaying()) {
            videoView.pausePlayback();
            wasPlaying = true;
        }
    }

    /**
     * Resumes playback only when showPanels was the one that paused it.
     */
    public void hidePanels() {
        panelShown = false;
        topPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        if (wasPlaying && videoView != null) {
            videoView.play();
            wasPlaying = false;
        }
    }

    /**
     * Checks run in a fixed order. A server draft with no local draft and no readable file sends
     * the user to the main screen. A non-draft with no file and no prefetchInfo just shows a
     * toast. An empty session token asks for login.
     */
    public void publish() {
        if (draftId > 0L && TextUtils.isEmpty(localDraftId) && !AppUtils.anyFileExists(this, videoPath, playSource)) {
            app.util.ToastHelper.showToast(this, getString(com.raldevan.app.R.string.msg_draft_file_missing), android.widget.Toast.LENGTH_SHORT);
            MainActivity.launch(this);
            finish();
            return;
        }
        if (draftId <= 0L && !AppUtils.anyFileExists(this, videoPath, playSource) && prefetchInfo == null) {
            app.util.ToastHelper.showToast(this, getString(com.raldevan.app.R.string.profile_share_video_unavailable), android.widget.Toast.LENGTH_SHORT);
            return;
        }
        String token = SessionTokenCache.getSessionToken(this);
        if (android.text.TextUtils.isEmpty(token)) {
            app.util.ToastHelper.showToast(this, getString(com.raldevan.app.R.string.profile_share_need_login), android.widget.Toast.LENGTH_SHORT);
            return;
        }
        // The quota request runs on the executor; its reply calls publish() again on the UI thread.
        if (draftId <= 0L) {
            if (quotaSummary == null) {
                executor.execute(new app.runner.UiTaskRunnable(32, this));
                return;
            }
            // The quota reply is used once and cleared, so the next publish() fetches a fresh one.
            app.mall.ValueTriple quota = quotaSummary;
            quotaSummary = null;
            // The quota counts as full when selected is set and index has reached count. The
            // dialog total falls back to 5 when count is 0 or less: selected, index 0, count 0
            // shows 5.
            if (quota.selected && quota.index >= quota.count) {
                int total = quota.count > 0 ? quota.count : 5;
                androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
                dialog.setTitle(com.raldevan.app.R.string.profile_share_quota_title);
                String msg = getString(com.raldevan.app.R.string.profile_share_quota_message, total);
                dialog.setMessage(msg);
                dialog.setPositiveButton(com.raldevan.app.R.string.profile_share_quota_cta, new app.ui.ActionDialogClickListener(8, this));
                dialog.setNegativeButton(com.raldevan.app.R.string.btn_cancel, null);
                dialog.show();
                return;
            }
        }
        String playUrl = AppUtils.pickAvailableValue(this, videoPath, playSource);
        // A zero draft id or zero duration is passed as null rather than 0.
        Long finalDraftId = draftId > 0L ? draftId : null;
        Integer finalDuration = durationSec > 0 ? durationSec : null;
        String finalLocalId = localDraftId;
        common.UploadRequest data = new common.UploadRequest(this, token, playUrl, finalDraftId, finalDuration);
        FeedDraftUploader.start(this, data);
        // The local draft is deleted only after the upload has started; delete errors are
        // swallowed so the move to the main screen still happens.
        if (!TextUtils.isEmpty(finalLocalId)) {
            try {
                MallApi.deleteLocalDraft(this, finalLocalId);
            } catch (Exception ignored) {
            }
        }
        MainActivity.launch(this);
        finish();
    }
}
