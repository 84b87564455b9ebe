package ble;

import android.bluetooth.BluetoothDevice;

/**
 * Scan results plus optional scan-finished and error callbacks.
 */
public interface GattListener {
    void onScanResult(BluetoothDevice device, int rssi, String name);
    default void onScanFinished() {}
    default void onError(int errorCode) {}
}
