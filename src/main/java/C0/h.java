package C0;

import androidx.activity.result.ActivityResultCallback;

/**
 * Small callbacks of the app that the minified build merged into one class in this package;
 * {@code kind} picks which one it is.
 * Kind 9: the result of the OTA page opened from the audio web page, which the page does not read.
 */
public final class h implements ActivityResultCallback {
    public final int kind;

    public h(int kind) {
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
