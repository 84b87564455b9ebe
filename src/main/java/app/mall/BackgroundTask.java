package app.mall;

import android.content.Context;

import app.exec.PushRegistrar;
import app.util.MediaSaver;

/**
 * Background work picked by {@code kind}; {@code value} is the kind's string argument. Kind 2
 * uploads a push registration id; kind 3 copies a saved photo into the gallery.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Context context;
    public final String value;

    public BackgroundTask(Context context, String value, int kind) {
        this.kind = kind;
        this.context = context;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                // A failed upload is dropped; the next connect or login sends the id again.
                try {
                    PushRegistrar.registerPushToken(this.context, this.value);
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            case 3:
                // A photo the WiFi camera saved (value is its path) is copied into the gallery.
                try {
                    MediaSaver.saveImage(this.context, this.value);
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            default:
                return;
        }
    }
}
