package com.raldevan.app.ui;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


import app.account.DialogUtil;
import app.base.BaseActivity;
import app.mall.FeedDraftUploader;
import app.mall.DraftRecord;
import app.mall.FeedDraftHolder;
import app.mall.MallApi;
import app.mall.MallBackgroundTask;
import app.mall.SessionTokenCache;
import app.mall.TagTextUtils;
import app.mall.ValueTriple;
import app.mall.VideoEntry;
import app.prefs.AppPrefs;
import app.publish.PublishTask;
import app.runner.StringUtils;
import app.runner.UiTaskRunnable;
import app.ui.handlers.BackPressCallback;
import app.ui.handlers.MultiTaskRunnable;
import app.ui.handlers.PublishActivityClickListener;
import app.ui.handlers.PublishDialogClickListener;
import app.ui.handlers.VideoPublishCallback;
import app.util.ToastHelper;
import app.util.VideoCacheHandler;
import app.util2.AppUtils;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.bumptech.glide.RequestBuilder;

public class ProfileVideoPublishActivity extends BaseActivity {

    public String fallbackText;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final ArrayList<String> tags = new ArrayList<>();
    public String videoPath;
    public String playSource;
    public String localDraftId;
    public boolean hasCover = false;
    public String draftText;
    public boolean draftCoverSet = false;
    public String primaryLabel = "";
    public String secondaryLabel = "";
    public String caption = "";
    public String locationName = "";
    public final ArrayList<Long> mentions = new ArrayList<>();
    public boolean isFirstLoad = true;
    public long videoLength = 0;
    public Integer publishMode;
    public boolean shareable;
    public JSONObject extraPayload;

    public View editProfileBtn;

    // 原始状态快照，用于实时比对
    public String snapshotText = "";
    public String snapshotTags = "";
    public boolean snapshotOriginalEdited = false;
    public String snapshotDraftText = "";
    public String snapshotKey = "";

    public final ActivityResultLauncher mediaPickLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(),
                    new VideoPublishCallback(this, 0));


    public boolean pendingSave = false;
    public boolean isSubmitting = false;

    public long editId = 0;
    public static final int DEFAULT_ID = 0;
    public int durationSec = 0;

    public boolean isReedit = false;
    /** The quota reply fetched for the next publish(false); null until it arrives. */
    public ValueTriple quotaSummary;

    @Override
    public final void attachBaseContext(Context newBase) {
        Context updated = d_2.E(newBase);
        super.attachBaseContext(updated);
    }

    public EditText contentEdit;
    public ImageView coverImage;
    public TextView coverLoadingText;
    public TextView topActionText;
    public View topDivider;
    public View scheduleRow;
    public View publishBtn;
    public TextView publishText;
    public View saveBtn;
    public TextView saveText;
    public TextView topSubtitle;
    public View topicLayout;
    public TextView selectedTopicText;
    
    // 封面加载状态（updateCover 中使用）
    public boolean isCoverLoading = false;

    public final ActivityResultLauncher coverPickLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new VideoPublishCallback(this, 3));

    public static Intent createIntent(Context context, long editId, String initialText, boolean isReedit) {
        Intent intent = new Intent(context, ProfileVideoPublishActivity.class);
        intent.putExtra("edit_id", editId);
        intent.putExtra("initial_text", initialText == null ? "" : initialText);
        intent.putExtra("reedit", isReedit);
        return intent;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoCacheHandler.appContext = getApplicationContext();
        setContentView(R.layout.activity_profile_video_publish);

        videoPath = normalizeTextValue(getIntent().getStringExtra("video_path"));
        playSource = normalizeTextValue(getIntent().getStringExtra("play_source"));
        videoPath = AppUtils.firstNonEmptyTrimmed(videoPath, playSource);
        durationSec = getIntent().getIntExtra("duration_sec", 0);
        editId = getIntent().getLongExtra("edit_id", 0);
        localDraftId = normalizeTextValue(getIntent().getStringExtra("local_draft_id"));
        isReedit = getIntent().getBooleanExtra("reedit", false);

        String initialText = normalizeTextValue(getIntent().getStringExtra("initial_text"));

        // 从草稿模块进入且携带 local_draft_id 时，直接从本地草稿读取视频、时长和封面
        if (!TextUtils.isEmpty(localDraftId)) {
            VideoEntry localDraft = MallApi.findLocalDraft(this, localDraftId);
            if (localDraft != null) {
                videoPath = localDraft.videoPath;
                playSource = videoPath;
                int draftSec = localDraft.durationSec;
                durationSec = draftSec > 0 ? draftSec : durationSec;
                if (!TextUtils.isEmpty(localDraft.coverPath)) {
                    draftText = localDraft.coverPath;
                    draftCoverSet = true;
                }
                // 如果传入的 initialText 为空，用草稿的标题+描述作为兜底
                if (initialText.isEmpty() && (!TextUtils.isEmpty(localDraft.title) || !TextUtils.isEmpty(localDraft.description))) {
                    initialText = (localDraft.title == null ? "" : localDraft.title)
                            + "\n" + (localDraft.description == null ? "" : localDraft.description);
                }
            }
        }

        contentEdit = findViewById(R.id.content_edit);
        coverImage = findViewById(R.id.cover_image);
        coverLoadingText = findViewById(R.id.cover_loading_text);
        topActionText = findViewById(R.id.top_action_text);
        topDivider = findViewById(R.id.top_divider);
        scheduleRow = findViewById(R.id.schedule_row);
        publishBtn = findViewById(R.id.publish_btn);
        publishText = findViewById(R.id.publish_text);
        saveBtn = findViewById(R.id.save_btn);
        saveText = findViewById(R.id.save_text);
        topSubtitle = findViewById(R.id.top_subtitle);
        editProfileBtn = findViewById(R.id.edit_profile);
        editProfileBtn.setVisibility(View.GONE);
        selectedTopicText = findViewById(R.id.selected_topic_text);
        topicLayout = findViewById(R.id.topic_layout);

        // 如果没有草稿 ID，从 intent 的 initialText 设置内容
        if (TextUtils.isEmpty(localDraftId)) {
            if (!initialText.isEmpty()) {
                AppPrefs parsed = TagTextUtils.parseTagText(initialText);
                contentEdit.setText((String) parsed.text);
                tags.clear();
                tags.addAll((ArrayList) parsed.tags);
            }
        } else {
            // 从草稿模块进入，用本地草稿的标题+描述作为正文（已有封面逻辑在上方）
            VideoEntry localDraft = MallApi.findLocalDraft(this, localDraftId);
            if (localDraft != null) {
                String draftText = (TextUtils.isEmpty(localDraft.title) && TextUtils.isEmpty(localDraft.description))
                        ? ""
                        : (localDraft.title == null ? "" : localDraft.title)
                        + "\n"
                        + (localDraft.description == null ? "" : localDraft.description);
                AppPrefs parsed = TagTextUtils.parseTagText(draftText);
                contentEdit.setText((String) parsed.text);
                tags.clear();
                tags.addAll((ArrayList) parsed.tags);
            }
        }

        findViewById(R.id.btn_back).setOnClickListener(new PublishActivityClickListener(this, 0));

        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(24, this));

        findViewById(R.id.cover_container).setOnClickListener(new PublishActivityClickListener(this, 1));

        publishBtn.setOnClickListener(new PublishActivityClickListener(this, 2));
        saveBtn.setOnClickListener(new PublishActivityClickListener(this, 3));

        findViewById(R.id.publish_more).setOnClickListener(new PublishActivityClickListener(this, 4));

        editProfileBtn.setOnClickListener(new PublishActivityClickListener(this, 5));

        topicLayout.setOnClickListener(new PublishActivityClickListener(this, 6));

        updateSubtitle();
        updateTagsView();
        isFirstLoad = true;

        if (editProfileBtn != null) {
            editProfileBtn.setVisibility(View.VISIBLE);
        }
        topActionText.setVisibility(View.GONE);
        topActionText.setOnClickListener(null);

        // 如果是编辑已有视频，加载数据
        if (editId > 0) {
            UiTaskRunnable task = new UiTaskRunnable(24, this);
            executor.execute(task);
            return;
        }

        if (!TextUtils.isEmpty(videoPath)) {
            loadCover();
        } else {
            updateCover();
        }
        // 记录初始快照用于实时比对
        captureSnapshot();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    private String normalizeTextValue(String value) {
        return value == null ? "" : value;
    }

    public final void captureSnapshot() {
        snapshotText = StringUtils.safeTrim(contentEdit);
        snapshotTags = android.text.TextUtils.join("\u0001", tags);
        snapshotOriginalEdited = originalEdited;
        snapshotDraftText = draftText == null ? "" : draftText;
        snapshotKey = buildSnapshotKey();
    }

    public final String buildSnapshotKey() {
        return mentions + "|" + primaryLabel + "|" + secondaryLabel;
    }

    public final void loadCover() {
        if (originalEdited || isCoverLoading || draftCoverSet || TextUtils.isEmpty(videoPath)) {
            updateCover();
            return;
        }
        isCoverLoading = true;
        coverLoadingText.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.GONE);

        String videoPathCap = videoPath;
        String playSourceCap = playSource;
        MultiTaskRunnable task = new MultiTaskRunnable(this, videoPathCap, playSourceCap, 11);
        executor.execute(task);
    }

    public final void updateCover() {
        if (isCoverLoading) {
            coverLoadingText.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.GONE);
            return;
        }

        String finalSrc = resolveSource();

        if (!TextUtils.isEmpty(finalSrc) && MallApi.isVideoUrl(finalSrc)) {
            // 视频地址不能直接作为封面显示：未设置草稿封面时重新取封面
            if (!draftCoverSet && !TextUtils.isEmpty(videoPath)) {
                coverLoadingText.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.GONE);
                loadCover();
            } else {
                coverLoadingText.setVisibility(View.GONE);
                coverImage.setVisibility(View.GONE);
            }
        } else {
            coverLoadingText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(finalSrc)) {
                coverImage.setVisibility(View.VISIBLE);
                Comparable glideSource = MallApi.resolveMediaSource(finalSrc);
                if (glideSource != null) {
                    ((RequestBuilder) Glide.with(this).load(glideSource).centerCrop()).into(coverImage);
                }
                View coverLoadingOverlay = findViewById(R.id.cover_loading_overlay);
                if (coverLoadingOverlay != null) {
                    coverLoadingOverlay.setVisibility(View.VISIBLE);
                    coverLoadingOverlay.bringToFront();
                }
            } else {
                coverImage.setVisibility(View.GONE);
            }
        }
    }

    public final void updateTagsView() {
        if (selectedTopicText == null) return;
        if (tags.isEmpty()) {
            // 无标签时显示占位符
            selectedTopicText.setText(R.string.mall_tk_tag_placeholder);
            selectedTopicText.setTextColor(0xFF8A8A8E);
        } else {
            // 有标签时，用#前缀显示每个标签
            StringBuilder tagBuilder = new StringBuilder();
            int i = 0;
            while (i < tags.size()) {
                if (i > 0) tagBuilder.append("  ");
                tagBuilder.append("#").append(tags.get(i));
                i++;
            }
            selectedTopicText.setText(tagBuilder.toString());
            selectedTopicText.setTextColor(0xFFFE7208);
        }
    }

    public boolean originalEdited = false;

    public final String resolveSource() {
        if (!TextUtils.isEmpty(draftText) && !MallApi.isVideoUrl(draftText)) return draftText;
        if (!TextUtils.isEmpty(videoPath)) return videoPath;
        if (!TextUtils.isEmpty(fallbackText)) return fallbackText;
        return null;
    }

    public final void updateSubtitle() {
        if (topSubtitle == null) return;
        boolean hasTags = !mentions.isEmpty() || videoLength > 0;
        boolean hasLabel = !TextUtils.isEmpty(primaryLabel) || !TextUtils.isEmpty(secondaryLabel);
        if (!hasTags && !hasLabel) {
            topSubtitle.setVisibility(View.GONE);
            topSubtitle.setText("");
            return;
        }
        int count = mentions.size();
        if (count <= 0 && videoLength > 0) count = 1;
        String text = TextUtils.isEmpty(secondaryLabel) ? primaryLabel : secondaryLabel;
        if (!TextUtils.isEmpty(locationName)) {
            text = TextUtils.isEmpty(text) ? locationName : locationName + " · " + text;
        }
        if (count > 1) {
            text = (TextUtils.isEmpty(text) ? "" : StringUtils.appendSeparator(text, " · ")) + count;
        }
        if (text.length() > 36) text = text.substring(0, 36) + "\u2026";
        topSubtitle.setText(text);
        topSubtitle.setVisibility(View.VISIBLE);
    }

    public final void hideKeyboard() {
        if (contentEdit != null) {
            contentEdit.clearFocus();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            View root = getCurrentFocus();
            if (root == null) root = getWindow().getDecorView();
            imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    hideKeyboard();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void setPublishingState(boolean loading, boolean draft) {
        publishBtn.setEnabled(!loading);
        saveBtn.setEnabled(!loading);
        publishBtn.setAlpha(loading ? 0.55f : 1f);
        saveBtn.setAlpha(loading ? 0.55f : 1f);
        if (publishText != null) {
            publishText.setText(loading && !draft ? R.string.mall_tk_publishing : R.string.publish);
        }
        if (saveText != null) {
            saveText.setText(loading && draft ? R.string.mall_tk_saving : R.string.mall_tk_drafts_save);
        }
    }

    public final void confirmExit() {
        if (isSubmitting) return;
        View focused = getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        String currentText = contentEdit.getText().toString().trim();
        String currentTags = android.text.TextUtils.join("\u0001", tags);
        String currentKey = buildSnapshotKey();
        boolean isEdited = !snapshotText.equals(currentText)
                || !snapshotTags.equals(currentTags)
                || originalEdited != snapshotOriginalEdited
                || (originalEdited && !(draftText == null ? "" : draftText).equals(snapshotDraftText))
                || !currentKey.equals(snapshotKey);
        if (!isEdited) {
            finish();
            return;
        }
        DialogUtil.showConfirm(
                this,
                getString(R.string.mall_tk_exit_publish_title),
                getString(R.string.mall_tk_exit_publish_msg),
                getString(R.string.mall_tk_exit_publish_save),
                getString(R.string.mall_tk_exit_publish_discard),
                new PublishDialogClickListener(this, 0)
        );
    }

    public final void publish(boolean saveDraft) {
        if (isSubmitting) return;
        hideKeyboard();
        if (editId <= 0 && !AppUtils.anyFileExists(this, videoPath, playSource) && extraPayload == null) {
            ToastHelper.showToast(this, getString(R.string.mall_tk_upload_video_first), Toast.LENGTH_SHORT);
            return;
        }
        if (!saveDraft && editId <= 0 && !AppUtils.anyFileExists(this, videoPath, playSource)) {
            ToastHelper.showToast(this, getString(R.string.mall_tk_upload_video_first), Toast.LENGTH_SHORT);
            return;
        }

        String token = SessionTokenCache.getSessionToken(this);
        if (TextUtils.isEmpty(token)) {
            ToastHelper.showToast(this, getString(R.string.mall_tk_session_missing), Toast.LENGTH_SHORT);
            return;
        }

        // 发布新视频前先检查配额
        // The request runs on the executor; its reply calls publish(false) again on the UI thread.
        if (!saveDraft && editId <= 0) {
            if (quotaSummary == null) {
                executor.execute(new UiTaskRunnable(30, this));
                return;
            }
            ValueTriple summary = quotaSummary;
            quotaSummary = null;
            if (summary.selected) {
                int usedCount = summary.index;
                int quota = summary.count;
                if (usedCount >= quota) {
                    int limit = quota <= 0 ? 5 : quota;
                    MaterialAlertDialogBuilder warnBuilder = new MaterialAlertDialogBuilder(this);
                    warnBuilder.setTitle(R.string.mall_tk_quota_inactive_title);
                    String msg = getString(R.string.mall_tk_quota_inactive_msg, limit);
                    warnBuilder.setMessage(msg);
                    warnBuilder.setPositiveButton(R.string.mall_tk_confirm, new PublishDialogClickListener(this, 1));
                    warnBuilder.setNegativeButton(R.string.mall_tk_cancel, null);
                    warnBuilder.show();
                    return;
                }
            }
        }

        isSubmitting = true;
        setPublishingState(true, saveDraft);
        String content = StringUtils.safeTrim(contentEdit);
        String textWithTags = TagTextUtils.joinTextWithTags(content, tags);

        if (saveDraft) {
            if (saveDraft) {
                String preview = resolveSource() != null ? resolveSource() : draftText;
                String localPath = AppUtils.pickAvailableValue(this, videoPath, playSource);
                Long safeEditId = editId > 0 ? Long.valueOf(editId) : null;
                Integer safeDurationSec = durationSec > 0 ? Integer.valueOf(durationSec) : null;
                String safeLocalDraftId = localDraftId;
                app.mall.VideoPublishCallback publishTask = new app.mall.VideoPublishCallback(this, token, localPath, safeEditId,
                        textWithTags, safeDurationSec, safeLocalDraftId, preview);
                long taskId = System.currentTimeMillis();
                FeedDraftHolder.currentDraft = new DraftRecord(1, publishTask.getValue(), "uploading", taskId, null, null);
                Log.i("MallFeedPublishTask",
                        "publish env USE_PROD_ENV=true DEBUG=false MALL_API=https://www.shop.example taskId="
                        + taskId);
                String logPath = null;
                if (!TextUtils.isEmpty(localPath)) {
                    logPath = localPath;
                }
                if (!TextUtils.isEmpty(logPath)) {
                    // 计算路径摘要，结果未被使用
                    String trimmedPath = logPath.trim();
                    if (!trimmedPath.startsWith("content://") && trimmedPath.length() > 64) {
                        trimmedPath.substring(trimmedPath.length() - 60);
                    }
                }
                Context applicationContext = getApplicationContext();
                FeedDraftHolder.executor.execute(new MallBackgroundTask(publishTask, taskId, applicationContext, 1));
                MainActivity.launch(this);
                finish();
                return;
            }
            isSubmitting = false;
            setPublishingState(false, false);
            return;
        }

        if (!isReedit) {
            Integer mode = publishMode;
            if (mode != null && mode.intValue() == 2) {
                Long safeEditId = editId > 0 ? Long.valueOf(editId) : null;
                Integer safeDurationSec = durationSec > 0 ? Integer.valueOf(durationSec) : null;
                executor.execute(new app.mall.TaskRunnable(this, token, safeEditId, textWithTags, safeDurationSec, 11));
                return;
            }
        }

        String preview = resolveSource() != null ? resolveSource() : draftText;
        String localPath = AppUtils.pickAvailableValue(this, videoPath, playSource);
        Long safeEditId = editId > 0 ? Long.valueOf(editId) : null;
        Integer safeDurationSec = durationSec > 0 ? Integer.valueOf(durationSec) : null;
        String safeLocalDraftId = localDraftId;
        FeedDraftUploader.start(this, new PublishTask(this, token, localPath, safeEditId, textWithTags, safeDurationSec, preview));
        if (!TextUtils.isEmpty(safeLocalDraftId)) {
            try {
                MallApi.deleteLocalDraft(this, safeLocalDraftId);
            } catch (Exception e) {
                // 删除本地草稿失败时忽略
            }
        }
        MainActivity.launch(this);
        finish();
    }
}
