/*
 * Reports a failure on the audio OTA screen. Each mode hides the progress container and toasts the
 * exception's message. Mode 0 uses a long toast with the raw message. Other modes use a short
 * toast and fall back to the connect-failed string when the message is null or empty.
 */
package app.ui.handlers;

import app.util.ToastHelper;
import com.raldevan.app.R;
import com.raldevan.app.ui.AudioOtaActivity;

public final class AudioOtaErrorRunnable implements Runnable {
    public final Exception error;
    public final int switching;
    public final AudioOtaActivity activity;

    public AudioOtaErrorRunnable(AudioOtaActivity audioOtaActivity, Exception exc, int i) {
        this.switching = i;
        this.activity = audioOtaActivity;
        this.error = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Exception exc = this.error;
        AudioOtaActivity audioOtaActivity = this.activity;
        switch (this.switching) {
            case 0:
                int i = AudioOtaActivity.UNUSED_FLAG;
                audioOtaActivity.progressContainer.setVisibility(8);
                // No fallback is applied in this branch, so a null message is passed on as is.
                ToastHelper.showToast(audioOtaActivity, exc.getMessage(), 1);
                return;
            default:
                int i2 = AudioOtaActivity.UNUSED_FLAG;
                audioOtaActivity.progressContainer.setVisibility(8);
                String message = exc.getMessage();
                if (message == null || message.isEmpty()) {
                    message = audioOtaActivity.getString(R.string.audioOtaConnectFailed);
                }
                ToastHelper.showToast(audioOtaActivity, message, 0);
                return;
        }
    }
}
