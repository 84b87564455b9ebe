package app.mall;

import android.content.Context;

import app.exec.PushRegistrar;

/**
 * Background work picked by {@code kind}; {@code value} is the kind's string argument. Kind 2
 * uploads a push registration id.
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
            default:
                return;
        }
    }
}
