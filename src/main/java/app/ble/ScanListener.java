package app.ble;

/** Receives what an app.ble.BleScanner finds; every call arrives on the main thread. */
public interface ScanListener {
    /** A named device seen for the first time in this scan. */
    void onDeviceFound(int rssi, String name, String address);

    void onScanFinished();

    void onError(int errorCode);
}
