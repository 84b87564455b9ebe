/*
 * Handles the two capture buttons in the customer-service media sheet. Each button closes the
 * sheet and sets mediaReady, false for mode 0 and true for any other mode, before the permission
 * check, so the flag holds on both paths. If the camera check returns 0, capture starts directly;
 * otherwise the camera permission is requested through capturePhotoLauncher.
 */
package app.ui.handlers;

import android.net.Uri;
import android.view.View;

import com.raldevan.app.ui.CustomerServiceActivity;

import app.deeplink.DeepLinkUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;


public final class ServiceImageClickListener implements View.OnClickListener {

    public final int mode;
    public final CustomerServiceActivity activity;
    public final BottomSheetDialog dialog;

    public ServiceImageClickListener(CustomerServiceActivity activity, BottomSheetDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        CustomerServiceActivity a = this.activity;
        switch (mode) {
            case 0:
                dialog.dismiss();
                a.mediaReady = false;
                if (DeepLinkUtils.checkPermissionCompat(a, "android.permission.CAMERA") == 0) {
                    // The new uri is kept in captureUri before launching. If createCaptureUri
                    // returns null, nothing is launched, and the sheet is already closed.
                    Uri uri = a.createCaptureUri(false);
                    if (uri != null) {
                        a.captureUri = uri;
                        a.pickMediaLauncher.launch(uri);
                    }
                } else {
                    a.capturePhotoLauncher.launch("android.permission.CAMERA");
                }
                break;
            default:
                dialog.dismiss();
                a.mediaReady = true;
                if (DeepLinkUtils.checkPermissionCompat(a, "android.permission.CAMERA") == 0) {
                    a.launchVideoCapture();
                } else {
                    a.capturePhotoLauncher.launch("android.permission.CAMERA");
                }
                break;
        }
    }
}
