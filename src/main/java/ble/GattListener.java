package ble;

import android.bluetooth.BluetoothDevice;

/**
 * Scan results plus optional connect and error callbacks.
 */
public interface GattListener {
    void onScanResult(BluetoothDevice device, int rssi, String name);
    default void onConnected() {}
    default void onError(int errorCode) {}
}
