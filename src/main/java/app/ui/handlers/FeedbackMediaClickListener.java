/*
 * Handles clicks in the feedback media source dialog. Both modes set cameraAvailable and dismiss
 * the dialog. Mode 0 then takes the camera route and every other mode takes the gallery route. The
 * activity's videoMode decides on either route whether video or images are requested.
 */
package app.ui.handlers;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.raldevan.app.ui.FeedbackMediaSourceActivity;

import app.deeplink.DeepLinkUtils;

// Mode 0 captures with the camera (asking for permissions first), other modes pick from the gallery.
public final class FeedbackMediaClickListener implements View.OnClickListener {

    public final int mode;
    public final FeedbackMediaSourceActivity activity;

    public FeedbackMediaClickListener(FeedbackMediaSourceActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                FeedbackMediaSourceActivity activity = this.activity;
                activity.cameraAvailable = true;
                activity.dismissDialog();
                // Video capture also needs RECORD_AUDIO; a photo needs only CAMERA.
                String[] arrayList = activity.videoMode
                        ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}
                        : new String[]{Manifest.permission.CAMERA};
                int length = arrayList.length;
                // The first permission that is not granted sends the whole array to
                // pickFileLauncher and ends the click. launchCapture runs only when every listed
                // permission is granted. For example, with videoMode set and only CAMERA granted,
                // both permissions are requested again.
                for (int index = 0; index < length; index++) {
                    if (DeepLinkUtils.checkPermissionCompat(activity, arrayList[index]) != PackageManager
                            .PERMISSION_GRANTED) {
                        activity.pickFileLauncher.launch(arrayList);
                        return;
                    }
                }
                activity.launchCapture();
                return;
            default:
                FeedbackMediaSourceActivity activity2 = this.activity;
                activity2.cameraAvailable = true;
                activity2.dismissDialog();
                // The MIME filter follows videoMode, and each case goes through its own launcher.
                if (activity2.videoMode) {
                    activity2.pickMediaLauncher.launch("video/*");
                } else {
                    activity2.pickMediaRetryLauncher.launch("image/*");
                }
                return;
        }
    }

}
