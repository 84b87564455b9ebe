/*
 * Hosts a bottom sheet that lets the user either capture a photo or video with the camera or pick
 * one from the gallery, then returns the chosen URI as the activity result. The activity itself
 * shows only an empty FrameLayout. Its result launchers are registered as fields, and the
 * callbacks they share hand URIs back to returnResult. Whenever capture fails or nothing is
 * returned, the sheet is shown again. pendingUri holds the camera output target and is kept across
 * recreation through the saved state.
 */
package com.raldevan.app.ui;

import app.mall.ActionClickListener3;
import app.media2.ImageUtils;
import app.ui.handlers.ActivityTransitions;
import app.ui.handlers.CancelListener;
import app.ui.handlers.DialogShowListener;
import app.ui.handlers.FeedbackMediaCallback;
import app.ui.handlers.FeedbackMediaClickListener;
import app.util.ToastHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;


import com.bumptech.glide.d_2;
import com.raldevan.app.R;


import app.base.BaseActivity;

import java.io.File;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class FeedbackMediaSourceActivity extends BaseActivity {

    /**
     * Read from the "mode_video" extra; it picks the capture action, the file extension and the
     * sheet's texts, and it is echoed in the result.
     */
    public boolean videoMode;
    public boolean cameraAvailable;
    public Uri pendingUri;
    public BottomSheetDialog sourceDialog;
    public final ActivityResultLauncher pickMediaLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new FeedbackMediaCallback(this, 1));
    /**
     * Same contract and same callback index as pickMediaLauncher, so a result from either is
     * handled the same way.
     */
    public final ActivityResultLauncher pickMediaRetryLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new FeedbackMediaCallback(this, 1));
    public final ActivityResultLauncher takePictureLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), new FeedbackMediaCallback(this, 2));
    public final ActivityResultLauncher captureVideoLauncher = registerForActivityResult(new ActivityResultContracts.CaptureVideo(), new FeedbackMediaCallback(this, 3));
    public final ActivityResultLauncher pickFileLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new FeedbackMediaCallback(this, 0));

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 34 and above the enter transition goes through the ActivityTransitions helper;
        // older versions clear the animation with overridePendingTransition(0, 0).
        if (Build.VERSION.SDK_INT >= 34) {
            ActivityTransitions.resetTransition(this);
        } else {
            overridePendingTransition(0, 0);
        }
        videoMode = getIntent().getBooleanExtra("mode_video", false);
        if (savedInstanceState != null) {
            // The camera output URI is restored after recreation so a capture started before the
            // activity was destroyed can still be matched to its file.
            pendingUri = savedInstanceState.getParcelable("pending_uri");
        }
        setContentView(new FrameLayout(this));
        showSourceDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pending_uri", pendingUri);
    }

    @Override
    public final void finish() {
        // The dialog is dismissed before finishing so the window is not leaked. dismissDialog also
        // removes the cancel listener, so finishing does not trigger the cancel path.
        dismissDialog();
        if (Build.VERSION.SDK_INT >= 34) {
            ActivityTransitions.finishTransition(this);
        }
        super.finish();
        // Before API 34 the exit animation can only be cleared after super.finish().
        if (Build.VERSION.SDK_INT < 34) {
            overridePendingTransition(0, 0);
        }
    }

    public final void showSourceDialog() {
        // Guards stop a sheet from appearing on a finishing activity and stop a second sheet from
        // stacking on one that is already showing, since failure paths call this again.
        if (isFinishing()) {
            return;
        }
        if (sourceDialog != null && sourceDialog.isShowing()) {
            return;
        }
        View contentView = getLayoutInflater().inflate(2131492960, null);
        TextView title = contentView.findViewById(R.id.mediaSourceTitle);
        title.setText(videoMode ? 2131887042 : 2131887041);
        ImageView cameraIcon = contentView.findViewById(R.id.optionCameraIcon);
        TextView cameraLabel = contentView.findViewById(R.id.optionCameraLabel);
        cameraIcon.setImageResource(videoMode ? R.drawable.ic_feedback_source_video : R.drawable.ic_feedback_source_camera);
        cameraLabel.setText(videoMode ? 2131887046 : 2131887073);
        View cameraOption = contentView.findViewById(R.id.optionCamera);
        cameraOption.setContentDescription(getString(videoMode ? 2131887046 : 2131887073));
        cameraOption.setOnClickListener(new FeedbackMediaClickListener(this, 0));
        View galleryOption = contentView.findViewById(R.id.optionGallery);
        galleryOption.setContentDescription(getString(2131887040));
        galleryOption.setOnClickListener(new FeedbackMediaClickListener(this, 1));
        // Stored before show so the duplicate check above and dismissDialog can see it.
        BottomSheetDialog dialog = new BottomSheetDialog(this, 2131952393);
        dialog.setContentView(contentView);
        dialog.setOnShowListener(new DialogShowListener(dialog, 0));
        dialog.setOnCancelListener(new CancelListener(1, this));
        contentView.findViewById(R.id.optionCancel).setOnClickListener(new ActionClickListener3(this, 13, dialog));
        sourceDialog = dialog;
        dialog.show();
        // Expansion is applied after show, once the sheet exists in the window.
        ImageUtils.expandBottomSheet(dialog);
    }

    public final void dismissDialog() {
        BottomSheetDialog dialog = sourceDialog;
        // The field is cleared before dismissing so a later showSourceDialog call is not blocked
        // by a dialog that is going away.
        sourceDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnCancelListener(null);
            dialog.dismiss();
        }
    }

    public final void launchCapture() {
        try {
            File cameraDir = new File(getFilesDir(), "feedback");
            // The capture file lives in a "feedback" folder under app-internal storage; if the
            // folder cannot be made, the camera is marked unavailable and the sheet returns.
            if (!cameraDir.exists() && !cameraDir.mkdirs()) {
                cameraAvailable = false;
                ToastHelper.showToast(this, getString(2131887005), Toast.LENGTH_SHORT);
                showSourceDialog();
                return;
            }
            // The name is "cam_" plus the current milliseconds, with .mp4 in video mode and .jpg
            // otherwise, so repeated captures get distinct files.
            String fileName = videoMode
                ? "cam_" + System.currentTimeMillis() + ".mp4"
                : "cam_" + System.currentTimeMillis() + ".jpg";
            File cameraFile = new File(cameraDir, fileName);
            // Only video mode creates the empty file ahead of launch; photo mode passes a URI to a
            // file that does not exist yet.
            if (videoMode && !cameraFile.exists() && !cameraFile.createNewFile()) {
                cameraAvailable = false;
                ToastHelper.showToast(this, getString(2131887005), Toast.LENGTH_SHORT);
                showSourceDialog();
                return;
            }
            // The authority is the package name plus ".fileprovider" and must match the provider
            // declared for this app; getUriForFile throws if the file's path is not configured,
            // which the catch below handles.
            pendingUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
            if (videoMode) {
                captureVideoLauncher.launch(pendingUri);
            } else {
                takePictureLauncher.launch(pendingUri);
            }
        } catch (Exception e) {
            // Any failure while preparing or launching the capture takes the same path: camera
            // marked unavailable, a toast, and the sheet shown again.
            cameraAvailable = false;
            ToastHelper.showToast(this, getString(2131887005), Toast.LENGTH_SHORT);
            showSourceDialog();
        }
    }

    public final void returnResult(Uri uri) {
        // A null URI, for example from a cancelled pick, reopens the sheet instead of finishing
        // with no result.
        if (uri == null) {
            showSourceDialog();
            return;
        }
        Intent result = new Intent();
        result.setData(uri);
        result.putExtra("result_uri", uri);
        result.putExtra("mode_video", videoMode);
        // The URI is set both as data and as the "result_uri" extra with the read-grant flag, and
        // -1 is RESULT_OK.
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(-1, result);
        finish();
    }
}
