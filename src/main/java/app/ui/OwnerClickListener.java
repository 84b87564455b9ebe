package app.ui;

import android.view.View;

/**
 * Click handler for a GyroControlView; actionId selects the branch, and ids above 2 restart
 * calibration.
 */
public final class OwnerClickListener implements View.OnClickListener {
    public final int actionId;
    public final GyroControlView owner;

    public OwnerClickListener(GyroControlView owner, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (actionId) {
            case 0:
                try {
                    // Dismiss failures are swallowed, since the dialog may already be detached.
                    owner.mode2Dialog.dismiss();
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 1:
                // Acts as a toggle: resets when active, otherwise behaves as an icon click.
                if (owner.active) {
                    owner.reset();
                    return;
                } else {
                    owner.onIconClicked();
                    return;
                }
            case 2:
                owner.reset();
                return;
            default:
                // Clears the stored offset and initial reading and raises all calibration flags,
                // so the next sensor event recalibrates.
                GyroControlView control = owner;
                control.calibrated = true;
                control.needsCalibration = true;
                control.awaitingCalibration = true;
                control.calibrationOffset = null;
                control.gyroscopeInit = null;
                control.removeGuide();
                // Re-registration happens only while active; an inactive control keeps just the
                // reset flags.
                if (control.active && control.sensorManager != null) {
                    control.sensorManager.unregisterListener(control);
                    if (control.sensorManager != null) {
                        // The rotation vector is preferred and the accelerometer is the fallback;
                        // with neither, the listener stays unregistered. Rate 1 is
                        // SENSOR_DELAY_GAME.
                        if (control.hasRotationSensor && control.rotationVectorSensor != null) {
                            control.sensorManager.registerListener(control, control.rotationVectorSensor, 1);
                            return;
                        } else if (control.accelerometerSensor != null) {
                            control.sensorManager.registerListener(control, control.accelerometerSensor, 1);
                            return;
                        } else {
                            return;
                        }
                    }
                    return;
                }
                return;
        }
    }
}
