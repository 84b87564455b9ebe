/*
 * Runnable that chooses a deferred job by mode. Mode 0 resets the owning camera view's progress.
 * Any other mode submits a BackgroundTask2, built with the application context, to
 * MediaSaver.executor.
 */
package app.ui;

import android.content.Context;

import app.mall.BackgroundTask2;
import app.util.MediaSaver;

public final class DeferredAction implements Runnable {
    public final int mode;
    public final WifiTransCallback owner;

    public DeferredAction(WifiTransCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                WifiTransCallback callback = owner;
                // The flag is checked again when the runnable runs, because the callback can be
                // detached between posting and running.
                if (callback.view.callbackAttached) {
                    callback.view.resetProgress();
                }
                return;
            default:
                Context appContext = owner.view.getContext().getApplicationContext();
                MediaSaver.executor.execute(new BackgroundTask2(appContext, 9));
                return;
        }
    }
}
