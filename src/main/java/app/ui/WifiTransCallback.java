/*
 * Bridges WifiTransClient callbacks to a WifiCameraView. Each event is dropped while the view's
 * callbackAttached flag is off; otherwise the work is posted to the view so it runs on the view's
 * UI thread.
 */
package app.ui;

import com.ixrovik.sdk.WifiTransClient;

import app.mall.MultiTaskRunnable;

public final class WifiTransCallback implements WifiTransClient.Callback {
    public final WifiCameraView view;

    public WifiTransCallback(WifiCameraView view) {
        this.view = view;
    }

    @Override
    public final void onConnectionStateChanged(WifiTransClient.ConnectionState state, int mode, long seq, String msg) {
        if (!view.callbackAttached) {
            return;
        }
        view.post(new MultiTaskRunnable(this, 21, state));
    }

    @Override
    public final void onError(String message) {
        if (!view.callbackAttached) {
            return;
        }
        // DeferredAction mode 0 checks callbackAttached again when it runs, before resetting
        // progress.
        view.post(new DeferredAction(this, 0));
    }

    @Override
    public final void onPhotoSaved(String name) {
        if (view.callbackAttached && name != null) {
            view.post(new MultiTaskRunnable(this, 22, name));
        }
    }

    @Override
    public final void onRecordStateChanged(boolean recording) {
        if (!view.callbackAttached) {
            return;
        }
        WifiCameraView v = view;
        boolean prev = v.active;
        // active is updated at once on the calling thread, and the posted UiRunnable receives both
        // the new and the previous state.
        v.active = recording;
        view.post(new UiRunnable(this, recording, prev, 0));
    }

    @Override
    public final void onRecordTimeChanged(int seconds) {
        if (!view.callbackAttached) {
            return;
        }
        view.post(new TaskRunnable3(seconds, 2, this));
    }
}
