/*
 * Gets adapter states and failure codes; BleScanner sends 2 when no usable adapter exists and 1 on
 * a SecurityException.
 */
package ble;

public interface StatusListener {
    void onState(int state);
    void onFailure(int statusCode);
}
