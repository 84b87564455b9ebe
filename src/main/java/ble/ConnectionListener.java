/*
 * Callback for connection status codes, with an optional ready notification that does nothing by
 * default.
 */
package ble;

public interface ConnectionListener {
    void onStatus(int status);
    default void onReady() {}
}
