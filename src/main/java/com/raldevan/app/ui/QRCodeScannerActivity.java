/*
 * Runs a camera QR scanner and routes each decoded text. onCreate styles a dark status bar, builds
 * the views, then either starts scanning at once or asks for the camera permission, and
 * onRequestPermissionsResult starts it once the permission is granted. startScanner hands decoding
 * to a ViewCallback built for this activity. handleResult then returns the raw text, dispatches a
 * deep link, forwards a UUID or hex share code to MainActivity, or shows a toast. The lifecycle
 * methods pause and resume the camera view and the frame animation together, and onDestroy
 * releases the animator and the executor.
 */
package com.raldevan.app.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


import app.account.ViewCallback;
import app.base.BaseActivity;
import app.bridge.ActionWrapper;
import app.image.CornerTransform;
import app.deeplink.DeepLinkUtils;
import app.media.util.DeepLinkTarget;
import app.prefs.AppPrefs;
import app.ui.handlers.QRCodeScannerRunnable;
import app.ui.handlers.QRScannerClickListener;
import app.util.AudioAppUtils;
import app.util.ToastHelper;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import miniprogram.download.MiniProgramManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

public class QRCodeScannerActivity extends BaseActivity {

    public static final int DEFAULT_FLAG = 0;

    public static final int DEFAULT_ID = 0;

    public DecoratedBarcodeView barcodeScanner;
    public ImageButton backButton;

    public View scanFrameView;
    public ImageView scanIndicator;
    public View rootLayout;
    public ValueAnimator scanAnimator;
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(),
            new ActionWrapper(19, this)
    );
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Cleared on every handleResult path that keeps the activity open, so a rejected code leaves
     * the scanner ready for the next one.
     */
    public boolean scanInProgress = false;
    /**
     * Set from the "return_raw_result" extra; when true, handleResult hands the trimmed text back
     * to the caller and does no routing.
     */
    public boolean returnRawResult = false;

    @Override
    public final void attachBaseContext(Context newBase) {
        Context updated = d_2.E(newBase);
        super.attachBaseContext(updated);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        DeepLinkUtils.setLightStatusBar(window, false);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        AudioAppUtils.applyStatusBarColor(window, 0);
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        insetsController.setAppearanceLightStatusBars(false);

        setContentView(R.layout.activity_qr_scanner);

        // The null check guards the extra lookup; a missing intent means routed mode.
        returnRawResult = getIntent() != null &&
                getIntent().getBooleanExtra("return_raw_result", false);

        barcodeScanner = findViewById(R.id.barcode_scanner);
        backButton = findViewById(R.id.scanner_back);

        // Setup scanning frame animation
        scanFrameView = findViewById(R.id.scan_frame);
        scanIndicator = findViewById(R.id.scan_indicator);

        rootLayout = findViewById(R.id.scanner_root);
        new BeepManager(this);
        AppPrefs.init(this);
        new MiniProgramManager(this);

        findViewById(R.id.btn_qr_gallery).setOnClickListener(new QRScannerClickListener(this, 1));
        TextView scannerTitle = findViewById(R.id.scanner_title);
        // The Typeface.create overload that takes a numeric weight exists only from API 28, so
        // older devices keep the layout's typeface; 700 is the bold weight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Typeface tf = scannerTitle.getTypeface();
            if (tf != null) {
                scannerTitle.setTypeface(Typeface.create(tf, 700, false));
            }
        }

        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new CornerTransform(23));

        backButton.setOnClickListener(new QRScannerClickListener(this, 0));

        // With the permission already held, scanning starts at once and the request is skipped.
        // Otherwise onRequestPermissionsResult starts the scanner later.
        if (DeepLinkUtils.checkPermissionCompat(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startScanner();
            return;
        }
        // The request code 2001 must match the check in onRequestPermissionsResult, or a grant
        // will never start the scanner.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 2001);
    }

    // 统一处理扫码结果：兼容链接与分享码
    public final void handleResult(String raw) {
        // Null or whitespace-only input counts as an invalid code: the user gets a toast and the
        // flag is released.
        if (raw == null || raw.trim().isEmpty()) {
            Handler handler = ToastHelper.mainHandler;
            ToastHelper.showToast(this, getString(R.string.mall_invalid_qr), Toast.LENGTH_SHORT);
            scanInProgress = false;
            return;
        }
        final String text = raw.trim();
        // Raw mode stores the text under "scan_result_text" with RESULT_OK and skips all deep-link
        // and share-code parsing.
        if (returnRawResult) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("scan_result_text", text);
            setResult(RESULT_OK, resultIntent);
            finish();
            return;
        }
        // Deep links are tried first. A parsed target is dispatched with the source "scan". If
        // dispatch throws, the activity stays open with an invalid-code toast instead of
        // finishing.
        DeepLinkTarget target = DeepLinkUtils.parseDeepLink(text);
        if (target != null) {
            try {
                DeepLinkUtils.dispatchDeepLink(this, target, "scan");
            } catch (Exception e) {
                Handler handler = ToastHelper.mainHandler;
                ToastHelper.showToast(this, getString(R.string.mall_invalid_qr), Toast.LENGTH_SHORT);
                scanInProgress = false;
                return;
            }
            finish();
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            String value = text.trim();
            // 排除链接、路径和查询串，只接受纯 UUID 或十六进制分享码
            boolean looksLikeLink = value.contains("://") || value.contains("/") || value.contains("?")
                    || value.contains("#")
                    || value.toLowerCase().contains("shop.example")
                    || value.toLowerCase().contains("store.example")
                    || value.toLowerCase().contains("pages/");
            // Anything that looks like a URL, path, query or fragment is rejected here, so only
            // bare codes reach the patterns below.
            if (!looksLikeLink) {
                // Both patterns are case-insensitive. For example,
                // "123E4567-e89b-12d3-a456-426614174000" matches the 8-4-4-4-12 UUID form, and
                // "abcdef0123456789" (16 hex chars) matches the share form. A 15-char or 65-char
                // hex string matches neither and ends at the unsupported toast.
                boolean isUuid = value.matches("(?i)^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$");
                boolean isShare = value.matches("(?i)^[0-9a-f]{16,64}$");
                if (isUuid || isShare) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("scan_uuid", text);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task
                    // instead of stacking a new one, and it drops the activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
        }
        // Reached when the text is neither a deep link nor a bare UUID or share code.
        Handler handler = ToastHelper.mainHandler;
        ToastHelper.showToast(this, getString(R.string.scan_unsupported_code), Toast.LENGTH_SHORT);
        scanInProgress = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The camera view is resumed only while the permission is held; without it, resume would
        // try to open a camera it cannot use.
        if (DeepLinkUtils.checkPermissionCompat(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            barcodeScanner.resume();
            // Ensure scan frame animation resumes if it was paused
            Animator animator = scanAnimator;
            // Only a paused animator is resumed. One that was cancelled or never started is left
            // to startScanner.
            if (animator != null && animator.isPaused()) {
                scanAnimator.resume();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pausing here releases the camera while the activity is in the background; onResume
        // reopens it.
        barcodeScanner.pause();
        // Pause scan frame animation
        if (scanAnimator != null && scanAnimator.isStarted()) {
            scanAnimator.pause();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (scanAnimator != null) {
            scanAnimator.cancel();
            scanAnimator = null;
        }
        // shutdownNow also interrupts any running task, so no work outlives the activity.
        executor.shutdownNow();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2001) {
            // Re-checks the permission state instead of reading grantResults, which can be empty
            // if the request was interrupted.
            if (DeepLinkUtils.checkPermissionCompat(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startScanner();
            } else {
                Handler handler = ToastHelper.mainHandler;
                ToastHelper.showToast(this, getString(R.string.scan_permission_needed), Toast.LENGTH_SHORT);
            }
        }
    }

    public final void startScanner() {
        DecoratedBarcodeView scanner = barcodeScanner;
        ViewCallback resultCallback = new ViewCallback(13, this);
        // 设置解码回调并启动解码
        scanner.decodeContinuous(resultCallback);
        barcodeScanner.resume();
        if (scanFrameView != null && scanIndicator != null) {
            // Any earlier animator is cancelled first. startScanner can run more than once, for
            // example after a late permission grant, and two animators would then drive the
            // indicator at once.
            if (scanAnimator != null) {
                scanAnimator.cancel();
                scanAnimator = null;
            }
            // Posting defers the animation setup until the frame view has been attached and laid
            // out, so its size is known.
            scanFrameView.post(new QRCodeScannerRunnable(this, 3));
        }
    }
}
