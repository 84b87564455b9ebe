/*
 * Toggles fullscreen on MallWebActivity in two steps. Any non-zero mode may run off the UI thread;
 * it records the requested state in fullscreen and posts a mode 0 instance to the UI thread only
 * when the state actually changes. Mode 0 applies the state through applyFullscreen. However, if
 * the web view is no longer alive and fullscreen was requested, it resets the flag to false
 * instead.
 */
package app.ui.handlers;

import com.raldevan.app.ui.MallWebActivity;

public final class MallWebUpdater implements Runnable {
    public final int mode;
    public final MallWebActivity activity;
    public final boolean enabled;

    public MallWebUpdater(MallWebActivity _this, boolean enabled, int mode) {
        this.mode = mode;
        this.activity = _this;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        boolean enabled = this.enabled;
        MallWebActivity _this = activity;
        switch (mode) {
            case 0:
                int flag = MallWebActivity.emptyCode;
                // Resetting fullscreen to false means a later request to enable it counts as a
                // change and is posted again, instead of being dropped as a duplicate.
                if (!_this.isWebViewAlive() && enabled) {
                    _this.fullscreen = false;
                } else {
                    _this.applyFullscreen(enabled);
                }
                break;
            default:
                // Comparing first turns repeated requests for the same state into no-ops, so no
                // extra UI-thread work is posted.
                if (_this.fullscreen != enabled) {
                    _this.fullscreen = enabled;
                    _this.runOnUiThread(new MallWebUpdater(_this, enabled, 0));
                }
                break;
        }
    }
}
