/*
 * Hosts the crop screen for the profile header background. onCreate sets up the same edge-to-edge
 * window and light bar icons as the header background screen and pads the title and footer through
 * ProfileHeaderInsetsListener. It then gives the source path to a UiTask2 on the single-thread
 * executor and wires cancel, rotate and confirm to CropActivityClickListener with indices 0 to 2.
 * cropView and isProcessing are public, so the helpers that receive this activity can reach them.
 * The executor is shut down when the activity is destroyed.
 */
package com.raldevan.app.ui;


import app.ui.handlers.BackPressCallback;
import app.ui.handlers.ProfileHeaderInsetsListener;
import app.ui.handlers.CropActivityClickListener;
import app.ui.handlers.UiTask2;

import app.util.AudioAppUtils;


import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;
import com.raldevan.app.ui.widget.ProfileHeaderCropView;

import app.base.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

/**
 * Crop screen for the profile header background. The source image path is
 * read from the "source_path" intent extra; without it the screen finishes.
 */
public class ProfileHeaderCropActivity extends BaseActivity {

    /**
     * Atomic, so the executor thread and the main thread see the same flag value without locking;
     * it starts false.
     */
    public final AtomicBoolean isProcessing = new AtomicBoolean(false);

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    public ProfileHeaderCropView cropView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_profile_header_crop);

        // Immersive edge-to-edge bootstrap
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        AudioAppUtils.enableEdgeToEdge(getWindow());
        AudioAppUtils.applyStatusBarColor(getWindow(), Color.TRANSPARENT);
        AudioAppUtils.applyNavigationBarColor(getWindow(), Color.BLACK);

        // Status and navigation bar icon appearance, per platform level
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);

        // Back handler 21 is tied to this activity's lifecycle and is removed on destroy.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(
                21, this));

        cropView = findViewById(R.id.crop_view);
        TextView cropTitle = findViewById(R.id.tv_crop_title);
        View footerBg = findViewById(R.id.ll_crop_footer);
        TextView cancelButton = findViewById(R.id.tv_cancel);
        ImageButton rotateButton = findViewById(R.id.ib_rotate);
        TextView confirmButton = findViewById(R.id.tv_confirm);

        // Immersive edge-to-edge inset padding
        ViewCompat.setOnApplyWindowInsetsListener(cropTitle,
                new ProfileHeaderInsetsListener(this, 0));
        
        ViewCompat.setOnApplyWindowInsetsListener(footerBg,
                new ProfileHeaderInsetsListener(this, 1));

        Intent intent = getIntent();
        String sourcePath = intent.getStringExtra("source_path");
        // A null extra and an empty extra both finish the screen; the return stops before the task
        // starts and before any button gets a listener, so nothing can be confirmed without a
        // source.
        if (sourcePath == null || sourcePath.isEmpty()) {
            finish();
            return;
        }

        // The task receives the activity, the value 21 and the path, and it is submitted before
        // the buttons are wired; because the executor has a single thread, it runs ahead of
        // anything submitted later.
        executor.execute(new UiTask2(this, 21, sourcePath));

        cancelButton.setOnClickListener(new CropActivityClickListener(
                this, 0));
        rotateButton.setOnClickListener(new CropActivityClickListener(
                this, 1));
        confirmButton.setOnClickListener(new CropActivityClickListener(
                this, 2));
    }

    @Override
    public final void onDestroy() {
        // Interrupts the source task if it is still running when the screen closes, and rejects
        // further submissions.
        executor.shutdownNow();
        super.onDestroy();
    }
}
