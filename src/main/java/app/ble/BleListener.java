/*
 * Callback contract for connection changes per device address and numeric status events.
 */
package app.ble;

public interface BleListener {
    void onConnectionStateChanged(String deviceAddress, boolean connected);

    void onStatus(int event, long tag, long value);
}
