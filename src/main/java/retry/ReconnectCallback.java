package retry;

import android.bluetooth.BluetoothDevice;

import ble.BleManager;
import ble.GattListener;

import com.raldevan.app.ui.MiniProgramActivity;

/**
 * Scan listener of a reconnect attempt: when the wanted address shows up while the attempt's
 * session is still current, the scan stops and the device is connected.
 */
public final class ReconnectCallback implements GattListener {
    public final MiniProgramActivity activity;
    public final int session;
    public final String address;
    public final BleManager manager;
    public final String name;

    public ReconnectCallback(MiniProgramActivity activity, int session, String address, BleManager manager, String name) {
        this.activity = activity;
        this.session = session;
        this.address = address;
        this.manager = manager;
        this.name = name;
    }

    @Override
    public void onScanResult(BluetoothDevice device, int rssi, String deviceName) {
        if (session != activity.sessionCounter || !activity.isConnectingWindow()) return;
        if (device == null || !address.equalsIgnoreCase(device.getAddress())) return;
        manager.stopScan();
        manager.autoReconnect = true;
        manager.connect(address, name != null && !name.isEmpty() ? name : deviceName);
    }
}
