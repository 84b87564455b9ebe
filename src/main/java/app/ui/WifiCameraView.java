/*
 * Builds a full-screen camera view in code and drives a WifiTransClient that feeds the preview.
 * The view holds a zoomable preview, a progress ring, a timer, a button row, a photo overlay and a
 * disconnected panel. initClient creates the client lazily and binds it to the preview, the record
 * button and the callback. startPreview and resumeCamera then start it, and
 * onConnectionStateChanged syncs the UI with its state. Attach and detach resume, stop or release
 * the client. VisibilityBroadcaster keeps a weak reference to the current instance and is told
 * whether the view is enabled and visible. The client is always bound before start and stopped
 * before release.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevan.app.miniprogram.components.RnCornerButton;
import com.ixrovik.activity.customview.ProgressView;
import com.ixrovik.sdk.WifiTransClient;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

import app.account.DialogUtil;
import app.account.SessionStore;
import app.core.AppUtils;
import app.deeplink.DeepLinkUtils;
import app.mall.ActionClickListener3;
import app.mall.ActionRunnable2;
import app.mall.DismissHandler;
import app.preview.PreviewView2;
import app.recording.VideoRecorder;

public final class WifiCameraView extends FrameLayout {

    /**
     * Volatile so other threads see the latest value. It is set just before setCallback and
     * cleared before the client is stopped.
     */
    public volatile boolean callbackAttached;

    /**
     * The connection-lost prompt that is currently open. It is dismissed and cleared on detach or
     * release.
     */
    public Dialog dialog;
    /**
     * Tracks whether the last client.start call returned without throwing. resumeCamera uses it to
     * avoid restarting a running client.
     */
    public boolean started;
    public boolean active;
    public final ProgressView progressView;
    public final android.widget.TextView timerText;
    /**
     * Static, so it is shared by every instance. At most one connection-lost prompt is open at a
     * time across all of them.
     */
    public static boolean permissionDialogShown;
    public final FrameLayout overlay;
    public final FrameLayout preview;
    public final PreviewView2 gl;
    public final FrameLayout contentFrame;
    public final Button primary;
    public final Button camera;
    public final Button select_camera;
    public final Button take_photo;
    public final android.widget.LinearLayout disconnected_panel;
    public final ScaleGestureDetector scaleDetector;
    /**
     * Replaced on each takePhoto and cancelled by resetProgress, so only one countdown runs at a
     * time.
     */
    public CountDownTimer countdownTimer;
    /**
     * Set on detach or release and cleared on attach. While it is true, no connection-lost prompt
     * is shown.
     */
    public boolean stopped;
    /**
     * When this is true at detach, the client is stopped but kept, not released. It is cleared on
     * attach, detach and release.
     */
    public boolean pendingRelease;
    /**
     * The connection state seen last. onConnectionStateChanged compares against it to detect a
     * loss.
     */
    public boolean connected;
    public boolean readyToRecord;
    /**
     * updatePreviewTransform reads zoomScale, translateX and translateY and applies them to the
     * preview frame. A scale of 1 with no translation is the untransformed view.
     */
    public float zoomScale = 1.0f;
    public float translateX = 0.0f;
    public float translateY = 0.0f;
    public float touchStartX = 0.0f;
    public float touchStartY = 0.0f;
    public boolean touchActive = false;
    /**
     * Created once, and handed to the client each time bindCallback runs.
     */
    public final WifiTransCallback callback;
    public WifiTransClient client;
    public SessionStore sm;

    public WifiCameraView(Context context, JSONObject jsonObject) {
        super(context);
        // This only lasts a moment, because the onConnectionStateChanged(DISCONNECTED) call at the
        // end of the constructor sets it back to false.
        readyToRecord = true;
        callback = new WifiTransCallback(this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.TRANSPARENT);
        if (jsonObject != null) {
            // A value that Color.parseColor accepts, such as "#FF0000", replaces the transparent
            // background. A value it rejects is ignored and the background stays transparent.
            String color = jsonObject.optString("backgroundColor", "");
            if (!color.isEmpty())
                try {
                    setBackgroundColor(Color.parseColor(color));
                } catch (IllegalArgumentException ignored) {}
        }
        removeAllViews();
        Context throwable = getContext();
        // Root frame that stacks contentFrame and then disconnected_panel, so the panel draws on
        // top.
        FrameLayout sg_brasil = new FrameLayout(throwable);
        sg_brasil.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentFrame = new FrameLayout(throwable);
        contentFrame.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentFrame.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        preview = new FrameLayout(throwable);
        preview.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        preview.setClipChildren(true);
        preview.setClipToPadding(true);
        gl = new PreviewView2(throwable);
        gl.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        preview.addView(gl);
        contentFrame.addView(preview);
        // The scale detector and the touch listener are both built with this view. The preview
        // frame stays clickable but not focusable, so it receives touches without taking focus.
        scaleDetector = new ScaleGestureDetector(throwable, new ScaleHandler(0, this));
        preview.setClickable(true);
        preview.setFocusable(false);
        preview.setOnTouchListener(new TouchHandler(0, this));
        // The ring's fields are set directly. Its tag is later used as the log tag in takePhoto.
        ProgressView circleProgressView = new ProgressView(throwable);
        circleProgressView.tag = "ProgressView";
        circleProgressView.progress = 0;
        circleProgressView.text = "0%";
        circleProgressView.maxProgress = 100;
        progressView = circleProgressView;
        progressView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressView.setVisibility(View.GONE);
        contentFrame.addView(progressView);
        timerText = new TextView(throwable);
        LayoutParams layoutParams_1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gravity 49 is TOP | CENTER_HORIZONTAL, so the timer sits centred, 36dp below the top.
        layoutParams_1.gravity = 49;
        layoutParams_1.topMargin = dpToPx(36);
        timerText.setLayoutParams(layoutParams_1);
        // 0x66000000 is black with an alpha of 0x66, so the timer's backing is partly see-through.
        timerText.setBackgroundColor(0x66000000);
        timerText.setPadding(dpToPx(12), dpToPx(6), dpToPx(12), dpToPx(6));
        timerText.setText("00:00");
        timerText.setTextColor(0xFFFF3333);
        timerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        timerText.setVisibility(View.GONE);
        contentFrame.addView(timerText);
        LinearLayout throwable_1 = new LinearLayout(throwable);
        LayoutParams dp7 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gravity 81 is BOTTOM | CENTER_HORIZONTAL. The row is hidden after its buttons are added.
        dp7.gravity = 81;
        dp7.bottomMargin = dpToPx(28);
        throwable_1.setLayoutParams(dp7);
        throwable_1.setOrientation(LinearLayout.HORIZONTAL);
        primary = new Button(throwable);
        LinearLayout.LayoutParams layoutParams_2 = new LinearLayout.LayoutParams(dpToPx(120), dpToPx(48));
        layoutParams_2.rightMargin = dpToPx(16);
        primary.setLayoutParams(layoutParams_2);
        primary.setText(throwable.getString(2131888281));
        throwable_1.addView(primary);
        camera = new Button(throwable);
        LinearLayout.LayoutParams layoutParams_3 = new LinearLayout.LayoutParams(dpToPx(140), dpToPx(48));
        layoutParams_3.rightMargin = dpToPx(16);
        camera.setLayoutParams(layoutParams_3);
        camera.setText(throwable.getString(2131888282));
        throwable_1.addView(camera);
        select_camera = new Button(throwable);
        select_camera.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(120), dpToPx(48)));
        select_camera.setText(throwable.getString(2131888280));
        throwable_1.addView(select_camera);
        contentFrame.addView(throwable_1);
        throwable_1.setVisibility(View.GONE);
        // The overlay is transparent but clickable, so when visible it takes the touches meant for
        // the views below. It starts hidden.
        overlay = new FrameLayout(throwable);
        overlay.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(0x00000000);
        overlay.setClickable(true);
        overlay.setFocusable(true);
        overlay.setVisibility(View.GONE);
        take_photo = new Button(throwable);
        LayoutParams layoutParams2 = new LayoutParams(dpToPx(180), dpToPx(48));
        // Gravity 17 centres the button inside the overlay.
        layoutParams2.gravity = 17;
        take_photo.setLayoutParams(layoutParams2);
        take_photo.setText(throwable.getString(2131888285));
        overlay.addView(take_photo);
        take_photo.setVisibility(View.GONE);
        contentFrame.addView(overlay);
        android.widget.LinearLayout linearLayout = new android.widget.LinearLayout(throwable);
        linearLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
        linearLayout.setGravity(android.view.Gravity.CENTER);
        linearLayout.setPadding(dpToPx(24), dpToPx(24), dpToPx(24), dpToPx(24));
        linearLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // The same layout is reached through both disconnected_panel and linearLayout_1. It is
        // hidden at the end of construction, and onConnectionStateChanged hides it again on every
        // call.
        android.widget.LinearLayout linearLayout_1 = disconnected_panel = linearLayout;
        TextView textView = new TextView(throwable);
        textView.setText(throwable.getString(2131888286));
        textView.setTextColor(android.graphics.Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        LinearLayout.LayoutParams layoutParams_4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_4.bottomMargin = dpToPx(18);
        textView.setLayoutParams(layoutParams_4);
        android.widget.LinearLayout linearLayout_2 = disconnected_panel;
        linearLayout_2.addView(textView);
        Button button = new Button(throwable);
        android.widget.LinearLayout.LayoutParams layoutParams_5 = new android.widget.LinearLayout.LayoutParams(dpToPx(180),
            dpToPx(48));
        button.setLayoutParams(layoutParams_5);
        button.setText(throwable.getString(2131888284));
        android.widget.LinearLayout linearLayout_3 = disconnected_panel;
        linearLayout_3.addView(button);
        sg_brasil.addView(contentFrame);
        sg_brasil.addView(disconnected_panel);
        addView(sg_brasil);
        linearLayout_1.setVisibility(View.GONE);
        // Codes 0 to 3 tell one listener class which button was pressed. The camera button gets no
        // listener here, because bindRecordButton hands it to the client.
        button.setOnClickListener(new WifiConnectClickListener(this, 0));
        primary.setOnClickListener(new WifiConnectClickListener(this, 1));
        select_camera.setOnClickListener(new WifiConnectClickListener(this, 2));
        take_photo.setOnClickListener(new WifiConnectClickListener(this, 3));
        // Sets up the disconnected UI. connected is still false, so no loss is detected and no
        // prompt is shown.
        onConnectionStateChanged(WifiTransClient.ConnectionState.DISCONNECTED);
        // Registers this view, then reports it as disabled and not visible until a connection
        // arrives.
        VisibilityBroadcaster.quickActionView = new WeakReference<>(this);
        VisibilityBroadcaster.setEnabled(false);
        VisibilityBroadcaster.setOverallVisible(false);
    }

    /**
     * Unwraps nested ContextWrappers until an Activity is found. For example, a theme wrapper
     * around an Activity returns that Activity. A null context, or a chain that ends without an
     * Activity, returns null.
     */
    public static Activity findActivity(Context context) {
        if (context == null)
            return null;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public final void onConnectionStateChanged(WifiTransClient.ConnectionState state) {
        // flag is true only for CONNECTED. disconnected is true only on a change from connected to
        // not connected: a second DISCONNECTED in a row gives false.
        boolean flag = state == WifiTransClient.ConnectionState.CONNECTED;
        boolean disconnected = connected && !flag;
        connected = flag;
        VisibilityBroadcaster.setEnabled(flag);
        android.widget.LinearLayout panel = disconnected_panel;
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
        FrameLayout content = this.contentFrame;
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
        // The view stays VISIBLE in every state and only its alpha changes. It shows fully only
        // when connected and overallVisible are both true, and is transparent otherwise.
        boolean flag2 = flag && VisibilityBroadcaster.overallVisible;
        setVisibility(View.VISIBLE);
        setAlpha(flag2 ? 1f : 0f);
        // Not clickable, so touches are not taken by this view itself.
        setClickable(false);
        setFocusable(false);
        if (flag2) {
            resumePreview();
        }
        // On connect, the photo overlay is hidden, the toggle text is refreshed and the preview is
        // resumed.
        if (flag) {
            this.readyToRecord = true;
            FrameLayout overlay = this.overlay;
            if (overlay != null) {
                overlay.setVisibility(View.GONE);
            }
            updateToggleText();
            resumePreview();
            return;
        }
        // On any state other than connected, progress, the timer and the record button text are
        // reset.
        this.readyToRecord = false;
        FrameLayout overlay = this.overlay;
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
        resetProgress();
        android.widget.TextView timer = this.timerText;
        if (timer != null) {
            timer.setText("00:00");
            this.timerText.setVisibility(View.GONE);
        }
        Button record = this.camera;
        if (record != null) {
            record.setText(this.getContext().getString(2131888282));
        }
        // Only a connection that was just lost shows the prompt
        if (!disconnected || this.stopped || !this.isAttachedToWindow()) {
            return;
        }
        Activity activity = findActivity(this.getContext());
        // Prompting stops here if the activity is gone or finishing, if another DialogUtil dialog
        // is showing, or if a prompt is already open.
        if (activity == null || activity.isFinishing() || DialogUtil.dialogShowing || permissionDialogShown) {
            return;
        }
        // The flag is set before the dialog is built, so a reentrant call cannot open a second
        // prompt.
        permissionDialogShown = true;
        Context context = this.getContext();
        ViewRef dismissRef = new ViewRef(this);
        ViewRef actionRef = new ViewRef(this);
        Dialog promptDialog = null;
        Activity host = findActivity(context);
        if (host != null && !host.isFinishing()) {
            // A full-screen translucent dialog. Back can cancel it, but a touch outside cannot.
            promptDialog = new Dialog(host, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            View content2 = LayoutInflater.from(host).inflate(2131493008, null, false);
            promptDialog.setContentView(content2);
            promptDialog.setCancelable(true);
            promptDialog.setCanceledOnTouchOutside(false);
            View closeView = content2.findViewById(2131298123);
            View dismissView = content2.findViewById(2131298120);
            TextView titleView = (TextView) content2.findViewById(2131298126);
            TextView messageView = (TextView) content2.findViewById(2131298121);
            RnCornerButton dismissButton = (RnCornerButton) content2.findViewById(2131298124);
            RnCornerButton actionButton = (RnCornerButton) content2.findViewById(2131298122);
            LinearLayout buttonBar = (LinearLayout) content2.findViewById(2131298119);
            View divider = content2.findViewById(2131298118);
            closeView.setOnClickListener(new ClickRouter(4));
            titleView.setText(2131886513);
            messageView.setText(2131888274);
            dismissButton.setVisibility(View.VISIBLE);
            dismissButton.setText(host.getString(2131886508));
            dismissButton.applyNormalStyle();
            actionButton.setText(host.getString(2131888275));
            actionButton.applyPressedStyle();
            AppUtils.layoutDualButtons(host, buttonBar, divider, dismissButton, actionButton);
            // The same dismiss runnable is shared by the dismiss area, the dismiss button and the
            // action button.
            DismissRunnable dismissRunnable = new DismissRunnable(promptDialog, 0);
            dismissView.setOnClickListener(new DismissClickListener(dismissRunnable, 0));
            dismissButton.setOnClickListener(new DismissClickListener(dismissRunnable, 1));
            actionButton.setOnClickListener(new ActionClickListener3(dismissRunnable, 6, actionRef));
            promptDialog.setOnDismissListener(new DismissHandler(2, dismissRef));
            try {
                promptDialog.show();
            } catch (Throwable ignored) {
                // If show throws, the shared flag and the owner's dialog are cleared so that a
                // later loss can prompt again.
                WifiCameraView owner = dismissRef.view;
                permissionDialogShown = false;
                owner.dialog = null;
                promptDialog = null;
            }
        }
        this.dialog = promptDialog;
        // When there was no live host, nothing was shown, so the flag is released.
        if (promptDialog == null) {
            permissionDialogShown = false;
        }
    }

    public final void updatePreviewTransform() {
        if (preview == null) {
            return;
        }
        try {
            // Centres the pivot so scaling grows the preview evenly on all sides.
            preview.setPivotX(preview.getWidth() / 2.0f);
            preview.setPivotY(preview.getHeight() / 2.0f);
        } catch (Exception ignored) {}
        float width = preview.getWidth();
        float height = preview.getHeight();
        // A preview that has not been laid out, with width or height 0, skips clamping and applies
        // the translation as it stands.
        if (width > 0 && height > 0) {
            // Keep the zoomed preview inside its frame
            float extra = zoomScale - 1.0f;
            // The scaled frame sticks out by (zoom - 1) × size / 2 on each side. For example,
            // width 1000 at zoom 1.5 gives maxX 250, so a translateX of 400 is clamped to 250.
            float maxX = width * extra / 2.0f;
            float maxY = height * extra / 2.0f;
            translateX = Math.max(-maxX, Math.min(maxX, translateX));
            translateY = Math.max(-maxY, Math.min(maxY, translateY));
            // At zoom 1 or below, any pan is cleared. This also covers zoom below 1, where maxX
            // goes negative and the clamp would give a nonzero value.
            if (zoomScale <= 1.001f) {
                translateY = 0f;
                translateX = 0f;
            }
        }
        preview.setScaleX(zoomScale);
        preview.setScaleY(zoomScale);
        preview.setTranslationX(translateX);
        preview.setTranslationY(translateY);
    }

    public void setOverallVisibleFromQuickAction(boolean overallVisible) {
        // post queues the work on the view's UI thread, so callers on any thread can use this
        // method.
        post(new ActionRunnable2(this, overallVisible, 5));
    }

    public final void startPreview() {
        try {
            // The recorder gets the application context even when the view is not yet attached.
            Context context = findActivity(this.getContext());
            if (context != null) {
                VideoRecorder recorder = VideoRecorder.getInstance();
                recorder.context = context.getApplicationContext();
            }
        } catch (Throwable ignored) {}

        if (!this.isAttachedToWindow()) {
            return;
        }

        // The preview resumes before the permission check, so it renders even while the permission
        // is still missing.
        this.resumePreview();
        if (!this.hasStoragePermission()) {
            this.requestStoragePermission();
            return;
        }
        // Without storage permission the method has already returned, so no client exists yet.
        // Here the client is created if needed, then rebound, which also covers a client that
        // already existed.
        this.initClient();
        if (this.client != null) {
            try {
                if (this.gl != null) {
                    this.client.attachPreviewView(this.gl);
                }
                if (this.camera != null) {
                    this.client.bindRecordButton(this.camera);
                }
                this.bindCallback();
            } catch (Throwable ignored) {}

            // Restart the client from a stopped state
            try {
                // stop comes before start so that a running client restarts from scratch.
                this.client.stop();
            } catch (Throwable ignored) {}

            this.started = false;
            try {
                // started stays false when start throws.
                this.client.start();
                this.started = true;
            } catch (Throwable ignored) {
                this.started = false;
            }

            try {
                // Syncs the UI with whatever state the client now reports.
                this.onConnectionStateChanged(this.client.getConnectionState());
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Works like startPreview, but does not resume the preview first and starts the client only
     * when started is false, so a running client is left alone.
     */
    public final void resumeCamera() {
        if (!this.isAttachedToWindow()) {
            return;
        }

        if (!this.hasStoragePermission()) {
            this.requestStoragePermission();
            return;
        }
        this.initClient();
        if (this.client != null) {
            try {
                if (this.gl != null) {
                    this.client.attachPreviewView(this.gl);
                }
                if (this.camera != null) {
                    this.client.bindRecordButton(this.camera);
                }
                this.bindCallback();
            } catch (Throwable ignored) {}

            if (!this.started) {
                try {
                    this.client.start();
                    this.started = true;
                } catch (Throwable ignored) {
                    this.started = false;
                }
            }
            try {
                this.onConnectionStateChanged(this.client.getConnectionState());
            } catch (Throwable ignored) {}
        }
    }

    public final void openWifiSettings() {
        try {
            Context context = this.getContext();
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            if (!(context instanceof Activity)) {
                // 268435456 is FLAG_ACTIVITY_NEW_TASK, which startActivity needs when the context
                // is not an Activity.
                intent.addFlags(268435456);
            }
            context.startActivity(intent);
        } catch (Throwable ignored) {}
    }

    public final void takePhoto() {
        // Without storage permission no progress is shown and no photo is taken.
        if (!hasStoragePermission()) {
            requestStoragePermission();
            return;
        }
        if (progressView != null && primary != null) {
            // resetProgress cancels any earlier countdown before a new one is created.
            resetProgress();
            primary.setEnabled(false);
            progressView.setVisibility(View.VISIBLE);
            progressView.setMax(100);
            ProgressView progress = progressView;
            String text = getProgressText(0);
            progress.progress = 100;
            progress.text = text;
            Log.e(progress.tag, "startCircleProgressView=setProgressAndText");
            progress.postInvalidate();
            countdownTimer = new ButtonCountdownTimer(this).start();
        }
        try {
            // Progress stays up only when client.takePhoto returns true. A null client, a false
            // result or an exception all reset it.
            if (client != null && client.takePhoto()) {
                return;
            }
        } catch (Throwable ignored) {}
        resetProgress();
    }

    /**
     * Always releases the client, unlike onDetachedFromWindow, which can keep it.
     * VisibilityBroadcaster's enabled and visible flags are left untouched.
     */
    public final void releaseResources() {
        pendingRelease = false;
        stopped = true;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable ignored) {}
        }
        dialog = null;
        permissionDialogShown = false;
        resetProgress();
        if (client != null) {
            callbackAttached = false;
            try {
                client.stop();
            } catch (Throwable ignored) {}
            try {
                client.release();
            } catch (Throwable ignored) {
            }
            client = null;
            // Sounds are released only on this path, so sm stays set when client is already null.
            releaseSounds();
        }
        started = false;
        // The reference is cleared only if it still points at this view, so a newer instance's
        // registration survives.
        if (VisibilityBroadcaster.quickActionView.get() == this) {
            VisibilityBroadcaster.quickActionView = new WeakReference<>(null);
        }
    }

    public final String getProgressText(int progress) {
        try {
            return getContext().getString(2131888276, progress);
        } catch (Exception ex) {
            // Fallback text when the resource lookup throws. For example, 40 gives "Receiving
            // image: 40%".
            return "Receiving image: " + progress + "%";
        }
    }

    public final int dpToPx(int dp) {
        // The fractional result is truncated. For example, 36dp at density 2.75 gives 99px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public final boolean hasStoragePermission() {
        // From API 29 the permission is treated as granted. Below that, WRITE_EXTERNAL_STORAGE is
        // checked.
        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        }
        return DeepLinkUtils.checkPermissionCompat(getContext(),
            "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    public final void bindCallback() {
        if (client != null) {
            // The field becomes true even if setCallback then throws.
            callbackAttached = true;
            try {
                client.setCallback(callback);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Does nothing when a client already exists, or when gl is null. The client is only created
     * and bound here; starting it is left to the callers.
     */
    public final void initClient() {
        if (client != null) {
            return;
        }
        if (gl == null) {
            return;
        }
        Context appContext = getContext().getApplicationContext();
        try {
            // Creates the photo and video folders under the app's external files directories,
            // skipping any directory the system returns as null.
            File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir != null) {
                new File(dir, "DemoCamPhotos").mkdirs();
            }
            File videosDir = appContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (videosDir != null) {
                new File(videosDir, "DemoCamVideos").mkdirs();
            }
        } catch (Throwable ignored) {}
        try {
            client = new WifiTransClient(appContext);
        } catch (Throwable ignored) {
            client = null;
            return;
        }
        try {
            SessionStore soundManager = new SessionStore(25);
            // A pool of up to five streams. Five sound resources are loaded with priorities 1 to
            // 5. Any failure leaves sm null.
            SoundPool soundPool_1 = new SoundPool(5, 1, 5);
            soundManager.target = soundPool_1;
            soundPool_1.load(appContext, 2131820569, 1);
            soundPool_1.load(appContext, 2131820568, 2);
            soundPool_1.load(appContext, 2131820548, 3);
            soundPool_1.load(appContext, 2131820570, 4);
            soundPool_1.load(appContext, 2131820544, 5);
            sm = soundManager;
        } catch (Throwable ignored) {
            sm = null;
        }
        try {
            Context context = findActivity(getContext());
            VideoRecorder recorder = VideoRecorder.getInstance();
            if (context != null) {
                appContext = context;
            }
            // The Activity is preferred when one is found, but both paths store an application
            // context.
            if (appContext != null) {
                recorder.context = appContext.getApplicationContext();
            }
        } catch (Throwable ignored) {}
        try {
            client.attachPreviewView(gl);
            client.bindRecordButton(camera);
        } catch (Throwable ignored) {}
        bindCallback();
    }

    /**
     * Does nothing without an Activity, when the permission is already held, or on API 29 and
     * above. The result comes back to the Activity with request code 18001.
     */
    public final void requestStoragePermission() {
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }
        if (hasStoragePermission()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            return;
        }
        if (DeepLinkUtils.checkPermissionCompat(activity,
            "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            DeepLinkUtils.requestPermissionsCompat(activity,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 18001);
        }
    }

    /**
     * Safe to call repeatedly: it cancels any countdown, hides the ring and re-enables the primary
     * button.
     */
    public final void resetProgress() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (primary != null) {
            primary.setEnabled(true);
        }
    }

    public final void updateToggleText() {
        android.widget.TextView toggle = this.select_camera;
        if (toggle == null) {
            return;
        }
        // The toggle button's label follows readyToRecord, which onConnectionStateChanged sets
        // from the connection state.
        toggle.setText(this.readyToRecord ? this.getContext().getString(2131888280) : this.getContext().getString(2131888285));
    }

    public final void resumePreview() {
        if (gl != null) {
            // Each call has its own try, so a failure in onResume does not skip requestRender.
            try {
                gl.onResume();
            } catch (Throwable ignored) {}
            try {
                gl.requestRender();
            } catch (Throwable ignored) {}
        }
    }

    private void releaseSounds() {
        if (sm != null) {
            try {
                ((SoundPool) sm.target).release();
            } catch (Throwable ignored) {}
            sm = null;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing stopped allows connection-lost prompts again. The view then re-registers and
        // resumes, and resumeCamera leaves an already started client running.
        pendingRelease = false;
        stopped = false;
        VisibilityBroadcaster.quickActionView = new WeakReference<>(this);
        resumePreview();
        resumeCamera();
    }

    @Override
    public final void onDetachedFromWindow() {
        // A pending release keeps the client alive across the detach
        boolean preserveClient = pendingRelease;
        // The flag is used once: the next detach releases the client unless pendingRelease is set
        // again.
        pendingRelease = false;
        stopped = true;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable ignored) {}
        }
        dialog = null;
        permissionDialogShown = false;
        resetProgress();
        if (client != null) {
            callbackAttached = false;
            try {
                client.stop();
            } catch (Throwable ignored) {}
            // The client is always stopped here. It is released and nulled, along with the sounds,
            // only when it is not being preserved.
            started = false;
            if (!preserveClient) {
                try {
                    client.release();
                } catch (Throwable ignored) {}
                client = null;
                releaseSounds();
            }
        }
        // On a full teardown the broadcaster is disabled and overall visibility is set to true,
        // unlike the false set by the constructor. The weak reference is cleared only if it is
        // this view.
        if (!preserveClient) {
            VisibilityBroadcaster.setEnabled(false);
            VisibilityBroadcaster.setOverallVisible(true);
            if (VisibilityBroadcaster.quickActionView.get() == this) {
                VisibilityBroadcaster.quickActionView = new WeakReference<>(null);
            }
        }
        super.onDetachedFromWindow();
    }

}
