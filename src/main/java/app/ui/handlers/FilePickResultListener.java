/*
 * Handles two kinds of activity results for the file-pick bridge screen, chosen by mode. Mode 0
 * receives a Boolean result and starts the file pick whatever its value. Any other mode receives
 * the picker's ActivityResult: a successful pick with data is returned as the bridge's result and
 * the screen finishes, otherwise pickerStarted is cleared and the screen stays open.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;

import com.raldevan.app.ui.ExternalFilePickBridgeActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class FilePickResultListener implements ActivityResultCallback {
    /**
     * Selects the branch of onActivityResult; 0 expects a Boolean value, anything else an
     * ActivityResult, so a mismatch fails the cast.
     */
    public final int mode;
    public final ExternalFilePickBridgeActivity activity;

    public FilePickResultListener(ExternalFilePickBridgeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object value) {
        switch (mode) {
            case 0: {
                Boolean granted = (Boolean) value;
                this.activity.startFilePick();
                break;
            }
            default: {
                ActivityResult result = (ActivityResult) value;
                ExternalFilePickBridgeActivity activity = this.activity;
                // Cancelled before the result code is checked, so it happens on success, cancel
                // and empty results alike.
                activity.cancelNotification();
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        // Grants read access to the returned content URI to whoever receives the
                        // result.
                        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.finishWithResult(data);
                        activity.finish();
                        break;
                    }
                }
                activity.pickerStarted = false;
                break;
            }
        }
    }
}
