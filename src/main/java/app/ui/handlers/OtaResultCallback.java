package app.ui.handlers;

import androidx.activity.result.ActivityResultCallback;

/**
 * A small callback of the app; {@code kind} picks which one it is.
 * Kind 9: the result of the OTA page opened from the audio web page, which the page does not read.
 */
public final class OtaResultCallback implements ActivityResultCallback {
    public final int kind;

    public OtaResultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (this.kind) {
            default:
                // Nothing is read from the OTA page's result.
                break;
        }
    }
}
