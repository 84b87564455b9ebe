package app.ui.handlers;

import android.view.View;

import app.deeplink.DeepLinkUtils;

import activityresult.RequestConfig;
import appdialog.ConfirmDialog;
import resultcontract.ProtocolType;

import com.raldevan.app.ui.ProfileHeaderBgActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Buttons on the picture-source sheet: mode 0 opens the photo picker, and any other mode opens the
 * camera.
 */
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
        ConfirmDialog confirmDialog = this.dialog;
        ProfileHeaderBgActivity profileHeaderBgActivity = this.activity;
        switch (this.mode) {
            default: {
                confirmDialog.dismiss();
                // A result of 0 is taken as the camera permission being granted; only then is the
                // camera started directly.
                if (DeepLinkUtils.checkPermissionCompat(profileHeaderBgActivity, "android.permission.CAMERA") == 0) {
                    profileHeaderBgActivity.launchCamera();
                    return;
                }
                // Without the permission, cropLauncher receives the permission name and the camera
                // is not started here.
                profileHeaderBgActivity.cropLauncher.launch("android.permission.CAMERA");
                return;
            }
            case 0: 
        }
        // The sheet is dismissed before either launcher runs.
        confirmDialog.dismiss();
        ProfileType:
        ;
        ProtocolType protocolType = ProtocolType.DEFAULT;
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.protocol = protocolType;
        profileHeaderBgActivity.photoLauncher.launch(requestConfig);
    }
}
