package app.ble;

import android.bluetooth.BluetoothDevice;

/** Receives what an app.ble.BleScanner finds; every call arrives on the main thread. */
public interface ScanListener {
    void onScanResult(BluetoothDevice device, int rssi, String name);

    void onScanFinished();

    void onError(int errorCode);
}
