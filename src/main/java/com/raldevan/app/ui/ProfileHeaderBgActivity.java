/*
 * Registers four result launchers (picking visual media, taking a picture, requesting a permission
 * and starting an activity for result) and hands each one, each inset listener and each click
 * listener the activity plus a distinct integer. onCreate restores the pending capture URI, lays
 * the window out edge to edge, registers the back handler and wires the views to those listeners.
 * launchCamera prepares the output file and starts the picture capture. captureUri links
 * launchCamera to the capture result and is saved across recreation, and the single-thread
 * executor is shut down in onDestroy.
 */
package com.raldevan.app.ui;


import app.ui.handlers.BackPressCallback;
import app.ui.handlers.ProfileHeaderBgInsetsListener;
import app.ui.handlers.ProfileHeaderBgClickListener;

import app.util.AudioAppUtils;
import app.util.ToastHelper;


import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;


import com.bumptech.glide.d_2;
import com.raldevan.app.R;

import app.base.BaseActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.device.DeviceHelper;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

public class ProfileHeaderBgActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    public ImageView profileImage;
    public View overlayView;
    public ImageButton cameraButton;
    /**
     * Single background thread; shutdownNow in onDestroy interrupts whatever it is still running
     * when the screen goes away.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Content URI of the pending capture file, written by launchCamera before the capture starts
     * and saved under "capture_uri" so it survives the activity being recreated during the
     * capture.
     */
    public Uri captureUri;

    /**
     * All launchers are registered in field initializers because the Activity Result API requires
     * registration before the activity reaches STARTED; registering later, for example in a click
     * handler, throws.
     */
    public final ActivityResultLauncher photoLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ProfileHeaderBgInsetsListener(this, 2));

    /**
     * Creates the capture file in the header background directory and launches
     * the capture with its FileProvider URI.
     */
    public final void launchCamera() {
        try {
            File cameraDir = DeviceHelper.getHeaderBgDir(this);
            // mkdirs runs only when the directory is absent, so an existing directory counts as
            // success; a failed create shows the storage error and returns before any URI is made.
            if (!cameraDir.exists() && !cameraDir.mkdirs()) {
                ToastHelper.showToast(this, getString(R.string.error_no_storage), Toast.LENGTH_SHORT);
                return;
            }

            // The file name is fixed, so each capture overwrites the previous one.
            File outputFile = new File(cameraDir, "camera_capture.jpg");

            // The capture is written by another app through this URI, so the file is exposed
            // through the FileProvider whose authority is the package name plus ".fileprovider".
            captureUri = FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider", outputFile);

            // galleryLauncher holds the TakePicture contract, so this starts the camera capture
            // into captureUri.
            galleryLauncher.launch(captureUri);
        } catch (Exception e) {
            e.getMessage();
            // Any failure, including getUriForFile throwing when the file lies outside the
            // provider's configured paths, ends in the same storage error toast as a missing
            // directory.
            ToastHelper.showToast(this, getString(R.string.error_no_storage), Toast.LENGTH_SHORT);
        }
    }

    public final ActivityResultLauncher galleryLauncher =
            registerForActivityResult(new ActivityResultContracts.TakePicture(), new ProfileHeaderBgInsetsListener(this, 3));

    public final ActivityResultLauncher cropLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ProfileHeaderBgInsetsListener(this, 4));

    public final ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ProfileHeaderBgInsetsListener(this, 5));

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null when no capture was started; the restore in onCreate then reads back null.
        outState.putParcelable("capture_uri", captureUri);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored first so that a capture result delivered after recreation finds the URI
            // again.
            captureUri = savedInstanceState.getParcelable("capture_uri");
        }
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_profile_header_bg);

        // Immersive edge-to-edge bootstrap
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        AudioAppUtils.enableEdgeToEdge(getWindow());
        AudioAppUtils.applyStatusBarColor(getWindow(), Color.TRANSPARENT);
        AudioAppUtils.applyNavigationBarColor(getWindow(), Color.BLACK);

        // Status and navigation bar icon appearance, per platform level
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        // false selects light bar icons, which suit the transparent status bar over the content
        // and the black navigation bar.
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);

        // Registered with this activity as the lifecycle owner, so the dispatcher drops the
        // callback when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(
                20, this));

        profileImage = findViewById(R.id.iv_profile_big);
        overlayView = findViewById(R.id.v_bg_overlay);
        cameraButton = findViewById(R.id.ib_camera);
        TextView cameraButtonLabel = findViewById(R.id.tv_camera_label);
        TextView selectTitle = findViewById(R.id.tv_header);

        // Window inset handling for the camera button and the overlay
        ViewCompat.setOnApplyWindowInsetsListener(cameraButton,
                new ProfileHeaderBgInsetsListener(this, 0));
        
        ViewCompat.setOnApplyWindowInsetsListener(overlayView,
                new ProfileHeaderBgInsetsListener(this, 1));

        // Runs after findViewById, so profileImage is already set.
        DeviceHelper.loadHeaderBgInto(profileImage);

        cameraButton.setOnClickListener(new ProfileHeaderBgClickListener(
                this, 0));
        cameraButtonLabel.setOnClickListener(new ProfileHeaderBgClickListener(
                this, 1));

        selectTitle.setOnClickListener(new ProfileHeaderBgClickListener(
                this, 2));
    }

    @Override
    public final void onDestroy() {
        // Called before super so that queued tasks are dropped and the running one is interrupted
        // before teardown.
        executor.shutdownNow();
        super.onDestroy();
    }
}
