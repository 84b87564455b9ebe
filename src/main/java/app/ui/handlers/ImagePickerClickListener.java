/*
 * Handles the two buttons of a bottom-sheet image-source chooser for ProfileHeaderBgActivity. Mode
 * 0 dismisses the sheet and opens the system photo picker limited to images. Any other mode
 * dismisses the sheet and either starts the camera or hands the camera permission name to
 * cropLauncher.
 */
package app.ui.handlers;

import android.view.View;

import app.deeplink.DeepLinkUtils;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.raldevan.app.ui.ProfileHeaderBgActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ImagePickerClickListener implements View.OnClickListener {

    public final int mode;
    public final ProfileHeaderBgActivity activity;
    public final BottomSheetDialog dialog;

    public ImagePickerClickListener(ProfileHeaderBgActivity profileHeaderBgActivity, BottomSheetDialog dialog, int n) {
        this.mode = n;
        this.activity = profileHeaderBgActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        BottomSheetDialog confirmDialog = this.dialog;
        ProfileHeaderBgActivity profileHeaderBgActivity = this.activity;
        switch (this.mode) {
            default: {
                confirmDialog.dismiss();
                // When checkPermissionCompat returns 0 the camera launches directly; any other
                // value sends the camera permission name to cropLauncher instead.
                if (DeepLinkUtils.checkPermissionCompat(profileHeaderBgActivity, "android.permission.CAMERA") == 0) {
                    profileHeaderBgActivity.launchCamera();
                    return;
                }
                profileHeaderBgActivity.cropLauncher.launch("android.permission.CAMERA");
                return;
            }
            // Mode 0 leaves the switch and continues to the photo-picker code below.
            case 0: 
        }
        confirmDialog.dismiss();
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build();
        profileHeaderBgActivity.photoLauncher.launch(request);
    }
}
