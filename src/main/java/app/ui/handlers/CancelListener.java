/*
 * Routes a dialog cancel to one of several owners, chosen by type. Type 0 stops a scan on the
 * audio OTA screen, and type 1 closes the media-source screen only when no camera is available.
 * Type 2 starts playback on a FavoritesController.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import android.app.Activity;
import com.raldevan.app.ui.AudioOtaActivity;
import com.raldevan.app.ui.FeedbackMediaSourceActivity;

public final class CancelListener implements DialogInterface.OnCancelListener {

    public final int type;
    /**
     * Cast in onCancel to the class that type expects; a mismatched pair fails with a
     * ClassCastException.
     */
    public final Object target;

    public CancelListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (type) {
            case 0:
                ((AudioOtaActivity) target).stopScan();
                return;
            case 1:
                FeedbackMediaSourceActivity feedbackMediaSourceActivity = (FeedbackMediaSourceActivity) target;
                // When a camera is available, the cancel is ignored and the screen stays open.
                if (!feedbackMediaSourceActivity.cameraAvailable) {
                    feedbackMediaSourceActivity.finish();
                    return;
                }
                return;
            case 2:
                ((FavoritesController) target).startPlayback();
                return;
            // Every type other than 0 to 2 treats the target as an activity and finishes it.
            default:
                Activity barcodeCaptureTask2 = (Activity) target;
                barcodeCaptureTask2.finish();
                return;
        }
    }
}
