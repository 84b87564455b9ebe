/*
 * Collects a feedback report: a type chosen from four chips, a description whose counter shows its
 * length against 500, a body field, and images plus one video shown as thumbnails. Picked media
 * arrive through mediaPickerLauncher, and refreshThumbnails redraws the thumbnail row from
 * videoUri and imageUris after each change. While a submission runs, setSending locks the form and
 * shows the progress panel, updateProgress turns progress values into status text and a
 * percentage, and showConfirmDialog asks before cancelling. uploadTask carries a cancel flag and
 * the open HTTP connection, which onDestroy uses to stop an upload still in flight.
 */
package com.raldevan.app.ui;

import app.mall.SsaFormatLine;
import app.mall.LazyDiskCacheHolder;
import app.mall.ViewTextWatcher;
import app.mall.ActionClickListener3;


import app.ui.RunnableClickListener;

import app.ui.handlers.BackPressCallback;
import app.ui.handlers.FeedbackRemoveRunnable;
import app.ui.handlers.FeedbackDialogClickListener;
import app.ui.handlers.FeedbackResultCallback;
import app.ui.handlers.FeedbackClickListener;
import app.ui.handlers.FeedbackTask;

import app.util.AudioAppUtils;

import app.api.ApiClient;


import app.device.DrawableIds;

import app.core.AppUtils;

import app.account.DialogUtil;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.bumptech.glide.d_2;
import com.google.android.material.button.MaterialButton;

import com.raldevan.app.R;

import app.base.BaseActivity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class FeedbackActivity extends BaseActivity {

    public static final int DEFAULT_TYPE = 0;

    public EditText descriptionInput;

    public EditText bodyInput;

    public FlowLayout thumbnailLayout;

    public ImageButton backButton;

    public TextView clearButton;

    public TextView counterText;

    public View addButton;

    /**
     * Compared with each chip's tag as a string, so it must equal some chip's tag for any chip to
     * show as selected.
     */
    public String selectedType = "bug";

    public Uri videoUri;

    /**
     * Raw list of Uri. Its positions are the indices bound into each image tile's remove and open
     * actions, so refreshThumbnails must run after any change to the list.
     */
    public final ArrayList imageUris = new ArrayList();

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity reaches STARTED as the result API requires.
     */
    public final ActivityResultLauncher mediaPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FeedbackResultCallback(this));

    /**
     * A single worker runs one task at a time; shutdownNow in onDestroy interrupts it.
     */
    public final ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Atomic, so reads and writes from different threads see one value. openPreview,
     * updateProgress and showConfirmDialog all check it.
     */
    public final AtomicBoolean sending = new AtomicBoolean(false);

    public MaterialButton submitButton;

    public MaterialButton cancelButton;

    public ProgressBar progressBar;

    public TextView percentText;

    public TextView progressText;

    public View progressPanel;

    public ImageView progressIcon;

    public Animation spinAnimation;

    /**
     * As onDestroy shows, its flag is used as an AtomicBoolean cancel marker and its value as the
     * HttpURLConnection. It is set to null when sending ends.
     */
    public LazyDiskCacheHolder uploadTask;

    public Dialog progressDialog;

    public Dialog confirmDialog;

    public BackPressCallback backPressedCallback;

    public ViewTextWatcher textWatcher;

    @Override
    public final void attachBaseContext(Context baseContext) {
        super.attachBaseContext(d_2.E(baseContext));
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to ApiClient.trackTouch before normal dispatch, and the result
        // of normal dispatch is returned unchanged.
        ApiClient.trackTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        AudioAppUtils.enableEdgeToEdge(window);
        AudioAppUtils.applyStatusBarColor(window, -1);
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        insetsController.setAppearanceLightStatusBars(true);
        setContentView(R.layout.activity_feedback);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new FeedbackClickListener(this, 0));
        clearButton = (TextView) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new FeedbackClickListener(this, 1));
        descriptionInput = (EditText) findViewById(R.id.input_description);
        bodyInput = (EditText) findViewById(R.id.input_body);
        counterText = (TextView) findViewById(R.id.text_counter);
        thumbnailLayout = (FlowLayout) findViewById(R.id.layout_thumbnails);
        addButton = findViewById(R.id.btn_add_media);
        // Chips with no view in the layout are skipped, both here and in updateChips.
        int[] chipIds = new int[]{R.id.chip_bug, R.id.chip_penalty, R.id.chip_performance, R.id.chip_feature};
        int index = 0;
        while (index < chipIds.length) {
            View chip = findViewById(chipIds[index]);
            if (chip != null) {
                chip.setOnClickListener(new ActionClickListener3(this, 11, chip));
            }
            index++;
        }
        // Draws the default selection once the chips are wired.
        updateChips();
        progressPanel = findViewById(R.id.layout_submit_progress);
        progressIcon = (ImageView) findViewById(R.id.image_progress_icon);
        progressText = (TextView) findViewById(R.id.text_progress);
        percentText = (TextView) findViewById(R.id.text_progress_percent);
        progressBar = (ProgressBar) findViewById(R.id.progress_upload);
        cancelButton = (MaterialButton) findViewById(R.id.btn_cancel_submit);
        cancelButton.setOnClickListener(new FeedbackClickListener(this, 2));
        spinAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_indefinite);
        // The counter is filled before the watcher is attached, so it is correct before the first
        // edit.
        updateCounter();
        textWatcher = new ViewTextWatcher(this, 3);
        descriptionInput.addTextChangedListener(textWatcher);
        addButton.setOnClickListener(new FeedbackClickListener(this, 3));
        submitButton = (MaterialButton) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new FeedbackClickListener(this, 4));
        if (bodyInput != null) {
            ApiClient.configureEditText(bodyInput, null, null);
        }
        // With no media picked yet, this leaves only the add button in the row.
        refreshThumbnails();
        backPressedCallback = new BackPressCallback(10, this);
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    public final void updateChips() {
        int[] chipIds = new int[]{R.id.chip_bug, R.id.chip_penalty, R.id.chip_performance, R.id.chip_feature};
        int index = 0;
        while (index < chipIds.length) {
            TextView chip = (TextView) findViewById(chipIds[index]);
            if (chip != null) {
                // String.valueOf turns a missing tag into the text null, and that text is what
                // gets compared.
                boolean selected = selectedType.equals(String.valueOf(chip.getTag()));
                chip.setBackgroundResource(selected ? DrawableIds.bg_feedback_chip_on : DrawableIds.bg_feedback_chip_off);
                chip.setTextColor(selected ? Color.WHITE : Color.parseColor("#666666"));
            }
            index++;
        }
    }

    /**
     * Builds one tile of the given pixel size: a center-cropped Glide image, an optional play icon
     * for video, and a remove label in the top-end corner. Taps on the tile run openAction, and
     * taps on the label run removeAction.
     */
    public final FrameLayout createThumbnail(Uri uri, boolean video, int width, int height, Runnable removeAction, Runnable openAction) {
        FrameLayout container = new FrameLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        ImageView thumb = new ImageView(this);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((RequestBuilder) Glide.with(this).load(uri).centerCrop()).into(thumb);
        container.addView(thumb, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.setOnClickListener(new RunnableClickListener(2, openAction));
        if (video) {
            ImageView playIcon = new ImageView(this);
            // Converts 28 dp to pixels, adding 0.5 before the cast to round. At density 1.33, 28 ×
            // 1.33 = 37.24, plus 0.5 is 37.74, which casts to 37.
            int playSize = (int) ((28.0F * getResources().getDisplayMetrics().density) + 0.5F);
            FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(playSize, playSize, Gravity.CENTER);
            playIcon.setLayoutParams(playParams);
            playIcon.setImageResource(android.R.drawable.ic_media_play);
            // The icon takes no clicks or focus and is hidden from accessibility, so taps reach
            // the tile and screen readers skip it.
            playIcon.setClickable(false);
            playIcon.setFocusable(false);
            playIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            container.addView(playIcon);
        }
        TextView remove = new TextView(this);
        // -2 is WRAP_CONTENT on both sides. The 4 dp margin value also serves as the label's side
        // padding.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END);
        int margin = (int) ((4.0F * getResources().getDisplayMetrics().density) + 0.5F);
        params.setMargins(0, margin, margin, 0);
        remove.setLayoutParams(params);
        remove.setBackgroundResource(DrawableIds.bg_feedback_thumb_close);
        remove.setGravity(Gravity.CENTER);
        remove.setText("×");
        remove.setTextColor(Color.WHITE);
        remove.setTextSize(14.0F);
        remove.setPadding(margin, 0, margin, 0);
        remove.setContentDescription(getString(R.string.feedback_remove_thumb_close));
        remove.setOnClickListener(new RunnableClickListener(3, removeAction));
        container.addView(remove);
        return container;
    }

    /**
     * The source activity is told whether to offer video, and its result comes back through
     * FeedbackResultCallback.
     */
    public final void openMediaSource(boolean videoMode) {
        Intent intent = new Intent(this, FeedbackMediaSourceActivity.class);
        intent.putExtra("mode_video", videoMode);
        mediaPickerLauncher.launch(intent);
    }

    public final void openPreview(int imageIndex, boolean openVideo) {
        // Previews are blocked while a submission is running.
        if (sending.get()) {
            return;
        }
        if (openVideo) {
            Uri mediaUri = videoUri;
            if (mediaUri != null) {
                String videoPath = mediaUri.toString();
                // The static previewItems is cleared before a video preview is opened.
                FeedbackMediaPreviewActivity.previewItems = null;
                Intent intent = new Intent(this, FeedbackMediaPreviewActivity.class);
                intent.putExtra("video", true);
                intent.putExtra("video_url", videoPath);
                // For content URIs, the read grant is attached through both data and ClipData so
                // the preview activity can open the stream. Other schemes are passed only as the
                // string extra.
                if ("content".equals(mediaUri.getScheme())) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setData(mediaUri);
                    intent.setClipData(ClipData.newUri(getContentResolver(), "feedback-preview", mediaUri));
                }
                startActivity(intent);
            }
            return;
        }
        if (!imageUris.isEmpty()) {
            // Works on a copy of the list and drops null entries. imageIndex is passed through as
            // given.
            ArrayList mediaItems = new ArrayList(imageUris);
            ArrayList mediaUrls = new ArrayList();
            for (Uri mediaUri : (ArrayList<Uri>) mediaItems) {
                if (mediaUri != null) {
                    mediaUrls.add(mediaUri.toString());
                }
            }
            startActivity(FeedbackMediaPreviewActivity.createIntent(this, mediaUrls, imageIndex));
        }
    }

    public final void refreshThumbnails() {
        if (thumbnailLayout == null || addButton == null) {
            return;
        }
        // Walking from the last child down keeps the remaining indices valid while views are
        // removed. Every child except the add button is removed.
        int index = thumbnailLayout.getChildCount() - 1;
        while (index >= 0) {
            if (thumbnailLayout.getChildAt(index) != addButton) {
                thumbnailLayout.removeViewAt(index);
            }
            index--;
        }
        float density = getResources().getDisplayMetrics().density;
        // Tiles are 110 by 92 dp with 8 dp spacing. At density 3.0 that gives 330 by 276 px tiles
        // with 24 px gaps.
        int width = (int) ((110.0F * density) + 0.5F);
        int height = (int) ((92.0F * density) + 0.5F);
        int spacing = (int) ((8.0F * density) + 0.5F);
        thumbnailLayout.horizontalSpacing = Math.max(0, spacing);
        thumbnailLayout.verticalSpacing = Math.max(0, spacing);
        thumbnailLayout.requestLayout();
        // The video tile, if there is one, comes first, followed by the images in list order.
        if (videoUri != null) {
            thumbnailLayout.addView(createThumbnail(videoUri, true, width, height, new FeedbackTask(this, 0), new FeedbackTask(this, 1)));
        }
        int i = 0;
        while (i < imageUris.size()) {
            Uri imageUri = (Uri) imageUris.get(i);
            // The index i is fixed when the tile is built, so after any removal the row must be
            // rebuilt to keep the tiles pointing at the right entries.
            thumbnailLayout.addView(createThumbnail(imageUri, false, width, height, new FeedbackRemoveRunnable(this, i, 1), new FeedbackRemoveRunnable(this, i, 0)));
            i++;
        }
        // The add button is taken out and, when shown, added back, which keeps it as the last
        // tile.
        thumbnailLayout.removeView(addButton);
        // The add button is hidden only once both the image slots and the video slot are used.
        if (imageUris.size() >= 5 && videoUri != null) {
            addButton.setVisibility(8);
        } else {
            addButton.setVisibility(View.VISIBLE);
            thumbnailLayout.addView(addButton);
        }
    }

    public final void updateCounter() {
        int length = descriptionInput != null ? descriptionInput.length() : 0;
        // An absent description counts as 0 against the fixed limit of 500.
        counterText.setText(getString(R.string.feedback_counter, length, 500));
    }

    public final void updateProgress(SsaFormatLine progress) {
        // Updates are dropped when the activity is finishing, the views are missing, no submission
        // is running, or the current task's cancel flag is set. This stops late progress from a
        // cancelled upload from overwriting the form.
        if (isFinishing() || progressText == null || !sending.get() || uploadTask != null && ((AtomicBoolean) uploadTask.flag).get()) {
            return;
        }
        // A state of 1 shows the uploading text with refY and posX. A state of 2 with posY 3 shows
        // the processed text with 3, and with posY 0 it shows the submitting text. Any state other
        // than 1, 2 or 3 shows preparing.
        int status = AppUtils.resolveState(progress.flags);
        String statusText;
        if (status == 1) {
            statusText = getString(R.string.feedback_submit_state_uploading, progress.refY, progress.posX);
        } else if (status == 2) {
            statusText = progress.posY > 0
                    ? getString(R.string.feedback_submit_state_processed, progress.posY)
                    : getString(R.string.feedback_submit_state_submitting);
        } else if (status == 3) {
            statusText = getString(R.string.feedback_submit_state_success);
        } else {
            statusText = getString(R.string.feedback_submit_state_preparing);
        }
        progressText.setText(statusText);
        // refX drives both the bar and the percentage text; for example, 40 sets the bar to 40 and
        // the text to 40%.
        int value = progress.refX;
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
        if (percentText != null) {
            percentText.setText(value + "%");
        }
    }

    /**
     * One switch for the whole form: true locks the inputs and shows the spinning progress panel,
     * and false unlocks them and clears uploadTask.
     */
    public final void setSending(boolean value) {
        sending.set(value);
        if (progressPanel != null) {
            progressPanel.setVisibility(value ? View.VISIBLE : View.GONE);
        }
        if (progressIcon != null) {
            if (value) {
                if (spinAnimation == null) {
                    spinAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_indefinite);
                }
                // Clearing before starting restarts the spin from the beginning when this is
                // called while already sending.
                progressIcon.clearAnimation();
                progressIcon.startAnimation(spinAnimation);
            } else {
                progressIcon.clearAnimation();
            }
        }
        if (submitButton != null) {
            submitButton.setEnabled(!value);
            submitButton.setText(value ? R.string.feedback_submit_btn_sending : R.string.feedback_btn_submit);
        }
        if (cancelButton != null) {
            cancelButton.setEnabled(value);
            cancelButton.setText(R.string.btn_cancel);
        }
        if (descriptionInput != null) {
            descriptionInput.setEnabled(!value);
        }
        if (backButton != null) {
            // The back button stays enabled in both states, so back remains available during a
            // send.
            backButton.setEnabled(true);
            backButton.setAlpha(1.0F);
        }
        if (clearButton != null) {
            clearButton.setEnabled(!value);
            clearButton.setAlpha(value ? 0.4F : 1.0F);
        }
        if (addButton != null) {
            addButton.setEnabled(!value);
        }
        // When starting, only a leftover progressDialog is closed. When stopping, the task
        // reference and the confirm dialog are released too.
        if (value) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            return;
        }
        uploadTask = null;
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = null;
    }

    public final void showConfirmDialog() {
        // Does nothing unless a submission is running, and does not open a second dialog while one
        // is already showing.
        if (!sending.get() || isFinishing()) {
            return;
        }
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            // The confirm and keep labels go to the two buttons, and FeedbackDialogClickListener
            // handles the choice.
            confirmDialog = DialogUtil.showTwoButtonDialog(this, getString(R.string.feedback_submit_cancel_title), getString(R.string.feedback_submit_cancel_message), getString(R.string.feedback_submit_cancel_confirm), getString(R.string.feedback_submit_cancel_keep), true, true, null, new FeedbackDialogClickListener(this, 0));
        }
    }

    @Override
    public final void onDestroy() {
        // Setting the cancel flag first makes updateProgress ignore any further updates.
        // Disconnecting then closes the connection, and any errors from disconnecting are ignored.
        if (uploadTask != null) {
            ((AtomicBoolean) uploadTask.flag).set(true);
            HttpURLConnection connection = (HttpURLConnection) uploadTask.value;
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (progressIcon != null) {
            progressIcon.clearAnimation();
        }
        // shutdownNow interrupts the worker and discards any queued tasks.
        uploadExecutor.shutdownNow();
        super.onDestroy();
        // The watcher is detached after super.onDestroy, so the input stops reporting to this
        // activity.
        if (descriptionInput != null && textWatcher != null) {
            descriptionInput.removeTextChangedListener(textWatcher);
        }
    }


}
