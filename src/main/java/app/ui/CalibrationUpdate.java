/*
 * Runnable that passes a calibration offset (angleX, angleY) from a GyroControlView to its
 * listener, but only while the view is active, in MODE2 and has a listener.
 */
package app.ui;

import app.account.SessionStore;

public final class CalibrationUpdate implements Runnable {
    public final GyroControlView view;
    public final float angleX;
    public final float angleY;

    public CalibrationUpdate(GyroControlView view, float angleX, float angleY) {
        this.view = view;
        this.angleX = angleX;
        this.angleY = angleY;
    }

    @Override
    public void run() {
        GyroListener listener = view.listener;
        // The listener must be a SessionStore, or the cast below throws ClassCastException.
        if (listener == null || !view.active || view.mode != GyroscopeMode.MODE2) {
            return;
        }
        ((SessionStore) listener).propagateOffset(angleX, angleY);
    }
}
