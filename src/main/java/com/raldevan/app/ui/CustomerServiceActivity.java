/*
 * Runs the customer service chat screen. onCreate binds the views, sets up an adapter over the
 * shared messages list and queues the initial load task on a single-thread executor. Incoming JSON
 * message arrays pass through handleMessages and addMessage, which drop duplicate ids, track the
 * highest id seen and refresh the list. Sending goes through sendMessage: staged media is handed
 * to an upload task, and plain text goes to sendRequest. Both paths are gated by sessionId being
 * positive and by the sendInProgress flag. Photos and videos are copied or captured into files
 * under the cache directory before they are sent.
 */
package com.raldevan.app.ui;

import app.mall.EditorActionHandler;
import app.mall.MallApi;
import app.mall.AvatarUtils;

import app.ui.TaskRunnable;
import app.mall.RoundOutlineProvider;

import app.runner.StringUtils;

import app.ui.handlers.BackgroundTaskRunnable;
import app.ui.handlers.CustomerServiceResultCallback;
import app.ui.handlers.CustomerServiceClickListener;
import app.ui.handlers.CustomerServiceTask;
import app.ui.handlers.FileUploadTask;
import app.ui.handlers.SendMessageTask;
import app.ui.handlers.ChatMessageAdapter;
import app.ui.handlers.ChunkProgressListener;
import app.ui.handlers.ModalClickListener;

import app.util.ToastHelper;

import app.account.SessionStore;


import com.bumptech.glide.d_2;

import com.raldevan.app.R;

import app.base.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

/**
 * 在线客服聊天页（独立 Activity）：
 *
 * - 记录已收到的最大消息 id（{@link #lastMessageId}）。
 * - 双重发送防护（{@link #sendInProgress} + 立即 disable 按钮）。
 * - 消息按 id 去重。
 * - inputMode 仅作 UI 提示，不锁发送。
 */
public class CustomerServiceActivity extends BaseActivity {

    /**
     * These launchers are registered as field initializers because registerForActivityResult must
     * run before the activity is started. Each one shares the same callback class and passes a
     * distinct index from 0 to 3. The contract on each line, not the field name, decides what
     * result arrives: galleryLauncher and captureVideoLauncher return an activity result,
     * pickMediaLauncher takes a picture, and capturePhotoLauncher requests a permission.
     */
    public final ActivityResultLauncher galleryLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CustomerServiceResultCallback(this, 0));
    public final ActivityResultLauncher pickMediaLauncher =
            registerForActivityResult(new ActivityResultContracts.TakePicture(), new CustomerServiceResultCallback(this, 1));
    public final ActivityResultLauncher captureVideoLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CustomerServiceResultCallback(this, 2));
    public final ActivityResultLauncher capturePhotoLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new CustomerServiceResultCallback(this, 3));

    /**
     * A single worker thread runs the load, upload and send tasks one at a time, in the order they
     * were queued; mainHandler is used to get back onto the UI thread.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set with compareAndSet in sendMessage and sendRequest, so a second tap during a send returns
     * early; it must go back to false when the task ends, or no later send is accepted.
     */
    public final AtomicBoolean sendInProgress = new AtomicBoolean(false);

    /**
     * Stays 0 until a session is known, and every send and upload entry point refuses to act while
     * it is 0 or less.
     */
    public long sessionId;
    /**
     * Highest positive id that addMessage has seen, including ids of messages it then rejected for
     * having no content or images.
     */
    public long lastMessageId;
    public final ArrayList<ModalClickListener> messages = new ArrayList<>();
    /**
     * Only positive ids are recorded here, so messages without an id are never treated as
     * duplicates.
     */
    public final HashSet<Long> seenMessageIds = new HashSet<>();
    public ChatMessageAdapter messageAdapter;
    public RecyclerView messageList;
    public TextView statusText;
    public TextView bannerView;
    public EditText inputField;
    public TextView sendButton;
    /** The prefill text, sent once the session is open. */
    public String pendingMessage;
    /** The prefill was sent; cleared again when that send fails. */
    public boolean autoSent;
    /**
     * Set first in onDestroy; it is atomic so background tasks can check it from the worker
     * thread.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Saved in onSaveInstanceState and restored in onCreate, so the target of a running capture
     * survives the activity being recreated while the camera app is open.
     */
    public Uri captureUri;
    /** The camera choice was a video (else a photo), kept across the permission request. */
    public boolean mediaReady;

    // 媒体预览区
    public android.widget.FrameLayout mediaPreviewBox;
    public android.widget.ImageView mediaPreview;
    public android.widget.ImageView mediaBadge;
    public java.io.File stagedFile;
    public boolean stagedIsVideo;
    public final TaskRunnable pollRunnable = new app.ui.TaskRunnable(7, this);

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    /**
     * The extra is trimmed, and a null or blank prefill is left out entirely. For example, "  hi "
     * is passed as "hi", while "   " leaves pendingMessage null.
     */
    public static void startWithPrefill(Context context, String prefill) {
        Intent intent = new Intent(context, CustomerServiceActivity.class);
        if (prefill != null && !prefill.trim().isEmpty()) {
            intent.putExtra("prefill", prefill.trim());
        }
        context.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("capture_uri", captureUri);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // captureUri is restored before the layout and launchers are used, so a capture result
        // that arrives after recreation still finds its Uri.
        if (savedInstanceState != null) {
            captureUri = savedInstanceState.getParcelable("capture_uri");
        }
        setContentView(R.layout.activity_customer_service);
        pendingMessage = getIntent().getStringExtra("prefill");

        ((ImageButton) findViewById(R.id.backButton)).setOnClickListener(new CustomerServiceClickListener(this, 1));
        messageList = findViewById(R.id.messageList);
        statusText = findViewById(R.id.statusText);
        bannerView = findViewById(R.id.bannerView);
        inputField = findViewById(R.id.inputField);
        sendButton = findViewById(R.id.sendButton);
        // 媒体预览区初始化。
        mediaPreviewBox = findViewById(R.id.mediaPreviewBox);
        mediaPreview = findViewById(R.id.mediaPreview);
        mediaBadge = findViewById(R.id.mediaBadge);
        // Clipping to the outline is needed for the rounded outline provider to actually round the
        // drawn preview.
        mediaPreview.setClipToOutline(true);
        mediaPreview.setOutlineProvider(new RoundOutlineProvider(12, 3));
        mediaPreview.setOnClickListener(new CustomerServiceClickListener(this, 2));
        findViewById(R.id.mediaPreviewClose).setOnClickListener(new CustomerServiceClickListener(this, 3));

        // The adapter holds the same messages list object, so every change to that list must be
        // followed by a notify call on messageAdapter.
        messageAdapter = new ChatMessageAdapter(messages,
                SessionStore.getInstance(this).getProfile(),
                AvatarUtils.sessionKeyOf(SessionStore.getInstance(this)),
                MallApi.resolveTimestamp(SessionStore.getInstance(this).getProfile(),
                        SessionStore.getInstance(this).getAvatarVersion()));
        messageList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        messageList.setAdapter(messageAdapter);

        // 加媒体按钮及底部 sheet 的各选项。
        ImageButton addMediaButton = findViewById(R.id.addMediaButton);
        View mediaSheet = findViewById(R.id.mediaSheet);
        addMediaButton.setOnClickListener(new ChunkProgressListener(this, mediaSheet, addMediaButton, 0));
        findViewById(R.id.mediaSheetGallery).setOnClickListener(new ChunkProgressListener(this, mediaSheet, addMediaButton, 1));
        findViewById(R.id.mediaSheetCameraPhoto).setOnClickListener(new ChunkProgressListener(this, mediaSheet, addMediaButton, 2));

        sendButton.setOnClickListener(new CustomerServiceClickListener(this, 0));

        inputField.setOnEditorActionListener(new EditorActionHandler(1, this));

        // The loading status is shown before CustomerServiceTask 0 is queued; since it is the
        // first task on the executor, it runs before any send.
        statusText.setText(getString(R.string.loading_chat));
        statusText.setVisibility(View.VISIBLE);
        backgroundExecutor.execute(new CustomerServiceTask(this, 0));
    }

    @Override
    public final void onDestroy() {
        // destroyed is set before the executor is shut down so that running tasks can see it.
        // removeCallbacks drops any queued pollRunnable, and shutdownNow interrupts the current
        // task and discards queued ones.
        destroyed.set(true);
        mainHandler.removeCallbacks(pollRunnable);
        backgroundExecutor.shutdownNow();
        MallApi.sendUnreadDirtyBroadcast(this);
        super.onDestroy();
    }

    /**
     * Adds each non-null item without animation, then issues one notifyDataSetChanged for the
     * whole batch. A firstLoad that adds nothing and leaves the list empty still notifies, so the
     * adapter can show its empty state.
     */
    public final void handleMessages(boolean firstLoad, JSONArray list) {
        if (list == null || list.length() == 0) return;
        boolean changed = false;
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) continue;
            if (addMessage(item, false)) changed = true;
        }
        // snapshot is the same list object, not a copy.
        ArrayList<ModalClickListener> snapshot = messages;
        if (changed) {
            messageAdapter.notifyDataSetChanged();
            if (!snapshot.isEmpty()) {
                // Posting lets the scroll task run after the RecyclerView has laid out the new
                // rows.
                messageList.post(new CustomerServiceTask(this, 2));
            }
        } else if (firstLoad && snapshot.isEmpty()) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when a row was appended. The id is marked as seen before the content
     * check, so a message rejected for being empty will not be accepted later under the same id.
     * For example, ids 5 and then 3 leave lastMessageId at 5.
     */
    public final boolean addMessage(JSONObject payload, boolean animate) {
        long id = payload.optLong("id", 0L);
        if (id > 0L) {
            if (seenMessageIds.contains(id)) return false;
            seenMessageIds.add(id);
            if (id > lastMessageId) lastMessageId = id;
        }
        // A missing senderType counts as ADMIN; only "USER", in any letter case, is shown as the
        // user's own message.
        String senderType = payload.optString("senderType", "ADMIN");
        String content = payload.optString("content", "");
        int imageCount = payload.optInt("imageCount", 0);
        if (TextUtils.isEmpty(content) && imageCount <= 0) return false;
        // 命中旧品牌 / 旧欢迎词 / 旧时段文案的关键词时，改用 i18n 的 customer_service_message 覆盖展示。
        if (!TextUtils.isEmpty(content)) {
            String trimmed = content.trim();
            if (!trimmed.isEmpty()
                    && (trimmed.contains("ZENTRO 商城客服")
                    || trimmed.contains("ZENTRO商城客服")
                    || trimmed.contains("ZENTRO商城")
                    || trimmed.contains("欢迎咨询 NOVAMART 在线客服")
                    || trimmed.contains("Welcome to NOVAMART support")
                    || trimmed.contains("Добро пожаловать в поддержку NOVAMART")
                    || (trimmed.contains("NOVAMART") && (
                            trimmed.contains("客服在线时间")
                                    || trimmed.contains("24 小时内回复")
                                    || trimmed.contains("24小时内回复")
                                    || trimmed.contains("within 24 hours")
                                    || trimmed.contains("We’re online weekdays")
                                    || trimmed.contains("We're online weekdays")
                                    || trimmed.contains("Мы на связи в будни")
                                    || trimmed.contains("в течение 24 часов"))))) {
                content = getString(R.string.customer_service_message);
            }
        }
        java.util.List<String> mediaTypes = new ArrayList<>();
        JSONArray typesArr = payload.optJSONArray("mediaTypes");
        // Builds exactly imageCount entries, defaulting each to image when the mediaTypes array is
        // missing or too short. For example, imageCount 2 with ["VIDEO"] gives ["video", "image"].
        for (int i = 0; i < imageCount; i++) {
            String t = typesArr != null ? typesArr.optString(i, "image") : "image";
            mediaTypes.add("video".equalsIgnoreCase(t) ? "video" : "image");
        }
        ModalClickListener message = new ModalClickListener(
                id,
                "USER".equalsIgnoreCase(senderType),
                content,
                payload.optString("createTime", ""),
                payload.optLong("sessionId", sessionId),
                mediaTypes);
        messages.add(message);
        // Only the animate path notifies here, with a single-item insert; callers that pass false,
        // such as handleMessages, must notify the adapter themselves.
        if (animate) {
            messageAdapter.notifyItemInserted(messages.size() - 1);
            if (!messages.isEmpty()) {
                messageList.post(new CustomerServiceTask(this, 2));
            }
        }
        return true;
    }

    public final void setInputMode(int inputMode) {
        // 输入模式仅作 UI 提示：inputMode=1 时隐藏 banner，并切换 hint 文案；不锁定发送。
        boolean isBusinessHours = inputMode == 1;
        if (bannerView != null) {
            bannerView.setVisibility(isBusinessHours ? View.GONE : View.VISIBLE);
        }
        if (inputField != null) {
            inputField.setHint(isBusinessHours ? getString(R.string.customer_service_business_hours_hint)
                    : getString(R.string.customer_service_after_hours_hint));
        }
    }

    // -- 媒体选择 / 拍摄 / 暂存预览 -----------------------------------------

    public final void clearStagedMedia() {
        // The result of delete is ignored; the fields and views are reset either way.
        if (stagedFile != null) {
            stagedFile.delete();
        }
        stagedFile = null;
        stagedIsVideo = false;
        mediaPreview.setImageDrawable(null);
        mediaBadge.setVisibility(View.GONE);
        mediaPreviewBox.setVisibility(View.GONE);
    }

    /**
     * Copies the content at uri into a fixed name per media kind, so each new staging replaces the
     * previous pending file. If the directory cannot be made or the stream is null, it throws
     * IllegalStateException; copy errors surface as IOException. The copy is blocking file I/O.
     */
    public final java.io.File copyUriToStage(boolean isVideo, Uri uri) throws IOException {
        java.io.File stageRoot = new java.io.File(getCacheDir(), "cs-stage");
        if (!stageRoot.exists() && !stageRoot.mkdirs()) throw new IllegalStateException("stage");
        java.io.File out = new java.io.File(stageRoot, "pending" + (isVideo ? ".mp4" : ".jpg"));
        if (out.exists()) {
            // If the old file cannot be deleted, a timestamped name keeps the new copy from
            // writing into it.
            if (!out.delete()) {
                // 万一删不掉，用一个时间戳后缀避免覆盖。
                out = new java.io.File(stageRoot,
                        "pending-" + System.currentTimeMillis() + (isVideo ? ".mp4" : ".jpg"));
            }
        }
        try (java.io.InputStream in = getContentResolver().openInputStream(uri);
             java.io.OutputStream os = new java.io.FileOutputStream(out)) {
            if (in == null) throw new IllegalStateException("stage");
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) os.write(buf, 0, len);
        }
        return out;
    }

    /**
     * captureUri is set before the launch so the result callback can find the file the camera
     * wrote to.
     */
    public final void launchVideoCapture() {
        Uri uri = createCaptureUri(true);
        if (uri == null) return;
        captureUri = uri;
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // 录制时长限制为 60s。
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        // A quality of 0 asks the camera app for low-quality video.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        // The grant flags let the camera app write into the FileProvider Uri, which it could not
        // do otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        captureVideoLauncher.launch(intent);
    }

    /**
     * 为相机 launcher 准备一个目标 Uri —— FileProvider 暴露该路径给拍摄 app 写入。
     */
    public final Uri createCaptureUri(boolean isVideo) {
        // A millisecond timestamp gives each capture its own file. Any failure returns null, and
        // launchVideoCapture then returns without launching anything.
        try {
            java.io.File dir = new java.io.File(getCacheDir(), "cs-capture");
            if (!dir.exists() && !dir.mkdirs()) return null;
            java.io.File out = new java.io.File(dir,
                    (isVideo ? "v-" : "p-") + System.currentTimeMillis() + (isVideo ? ".mp4" : ".jpg"));
            if (!out.exists() && !out.createNewFile()) return null;
            // The authority must match the FileProvider declared for this package, or
            // getUriForFile throws and this method returns null.
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", out);
        } catch (Exception ignored) {
            return null;
        }
    }

    public final void sendMessage() {
        String text = inputField.getText() == null ? "" : StringUtils.textOf(inputField);
        // 文字、暂存媒体、或两者一起 — 只要有点内容就发；都没有就直接返回（不弹 toast）。
        if (text.isEmpty() && stagedFile == null) return;
        // The staged file and its kind are copied into locals so the upload task keeps this pair
        // even if the staging changes afterwards.
        java.io.File staged = stagedFile;
        boolean stagedVideo = stagedIsVideo;
        if (staged != null) {
            // 有暂存媒体时交给后台任务上传。
            if (sessionId <= 0L || !sendInProgress.compareAndSet(false, true)) return;
            sendButton.setEnabled(false);
            ToastHelper.show(this, getString(R.string.customer_service_uploading), 0);
            // Any typed text travels with the upload as a caption, and the input field is not
            // cleared here.
            backgroundExecutor.execute(new FileUploadTask(this, staged, stagedVideo, sessionId, text));
            return;
        }
        sendRequest(text, false);
    }

    /**
     * With uploadFirst true the input text is kept. Without a session the user sees the loading
     * toast and the flag is never taken.
     */
    public final void sendRequest(String text, boolean uploadFirst) {
        if (sessionId <= 0L) {
            ToastHelper.show(this, getString(R.string.loading_chat), 0);
            return;
        }
        // The flag is taken before the button is disabled and the task is queued, so concurrent
        // taps cannot queue two sends.
        if (!sendInProgress.compareAndSet(false, true)) return;
        sendButton.setEnabled(false);
        if (!uploadFirst) inputField.setText("");
        backgroundExecutor.execute(new SendMessageTask(this, sessionId, text, uploadFirst));
    }

    public final void hideKeyboard() {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && inputField != null) {
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
    }

    /**
     * This does not take sendInProgress, so uploads through this path are not blocked by a text
     * send in progress; they only queue behind it on the executor.
     */
    public final void uploadMedia(boolean isVideo, Uri source) {
        if (sessionId <= 0L) return;
        backgroundExecutor.execute(new BackgroundTaskRunnable(this, source, isVideo, 1));
    }

}
