/*
 * Gyroscope control states; CalibrationUpdate forwards offsets only in MODE2.
 */
package app.ui;

public enum GyroscopeMode {
    INIT,
    MODE1,
    MODE2
}
