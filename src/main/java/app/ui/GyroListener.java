package app.ui;

/** Told what the gyroscope control does: mode shown or hidden, steering and tilt readings. */
public interface GyroListener {
    void onButtonVisibility(boolean visible, GyroscopeMode mode);

    void onTransferStatusChange(boolean transferring);

    void onDirectionChange(int directionX, int directionY);

    void onYawPitchUpdate(float pitch, float roll);
}
