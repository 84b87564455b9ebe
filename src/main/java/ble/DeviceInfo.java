/*
 * Scan result entry whose equality and hash depend only on address, so two results for the same
 * address compare equal whatever their name or rssi.
 */
package ble;

public final class DeviceInfo {
    public String address;
    public String name;
    public int rssi;
    @Override public boolean equals(final Object o) {
        return o instanceof DeviceInfo && address.equals(((DeviceInfo)o).address);
    }
    @Override public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }
}
