/*
 * Receives found devices plus the start and stop of each BleScanner scan.
 */
package ble;

public interface ScanListener {
    void onDevice(DeviceInfo d);
    void onStart();
    void onStop();
}
