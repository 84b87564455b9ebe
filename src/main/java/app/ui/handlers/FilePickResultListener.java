package app.ui.handlers;

import android.app.Activity;
import android.content.Intent;

import com.raldevan.app.ui.ExternalFilePickBridgeActivity;

/**
 * Mode 0 handles a permission result, and any other mode handles a picker result.
 */
public final class FilePickResultListener implements c.b_2 {
    public final int mode;
    public final ExternalFilePickBridgeActivity activity;

    public FilePickResultListener(ExternalFilePickBridgeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void b(Object value) {
        switch (mode) {
            case 0: {
                Boolean granted = (Boolean) value;
                FilePickBridgeCompanion companion = ExternalFilePickBridgeActivity.TAG;
                // The picker starts whatever the granted value is.
                this.activity.startFilePick();
                break;
            }
            default: {
                c.a_2 result = (c.a_2) value;
                FilePickBridgeCompanion companion = ExternalFilePickBridgeActivity.TAG;
                ExternalFilePickBridgeActivity activity = this.activity;
                activity.cancelNotification();
                if (result.a == Activity.RESULT_OK) {
                    Intent data = result.b;
                    if (data != null) {
                        // Read permission is added so the receiver of the result can open the
                        // returned URI.
                        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.finishWithResult(data);
                        activity.finish();
                        break;
                    }
                }
                // The flag is reset when the pick is cancelled or returns no data, which allows
                // the picker to be started again.
                activity.pickerStarted = false;
                break;
            }
        }
    }
}
