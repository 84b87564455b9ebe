package app.debug;

import android.bluetooth.BluetoothDevice;

import app.ui.BluetoothStatusView;

import ble.BleManager;
import ble.GattListener;

/**
 * Kind 11: the status badge's reconnect scan. When the badge's device shows up the scan stops
 * and the device is connected again.
 */
public final class DeviceScanCallback implements GattListener {
    public final BluetoothStatusView view;
    public final BleManager manager;
    public final boolean flag;
    public final int kind;

    public DeviceScanCallback(BluetoothStatusView view, BleManager manager, boolean flag, int kind) {
        this.view = view;
        this.manager = manager;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void onScanResult(BluetoothDevice device, int rssi, String name) {
        String wanted = view.deviceId;
        if (device == null || wanted == null || !wanted.equalsIgnoreCase(device.getAddress())) return;
        manager.stopScan();
        view.reconnecting = true;
        manager.connect(device.getAddress(), name);
    }
}
