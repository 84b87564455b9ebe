/*
 * Connects the shared BleGattClient to one address as a serial task. It fails fast when the
 * adapter is missing or off, and can tear down the current GATT first. It returns early when
 * already connected to the same address, and otherwise calls connect up to three times, rethrowing
 * the last failure.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * 连接任务: 检查蓝牙是否打开, 需要时先断开旧连接, 然后最多重试 3 次连接目标地址.
 */
public final class ConnectTask2 implements BleTask {
    public final BleGattClient connection;
    public final String address;
    public final boolean autoReconnect;

    public ConnectTask2(BleGattClient client, String addr, boolean reconnect) {
        this.connection = client;
        this.address = addr;
        this.autoReconnect = reconnect;
    }

    @Override
    public void run() throws Exception {
        BleGattClient c = connection;
        BluetoothManager bm = (BluetoothManager)
                c.context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter ad = bm != null ? bm.getAdapter() : null;
        if (ad == null || !ad.isEnabled()) {
            throw new Exception("请先打开手机蓝牙");
        }
        // With autoReconnect set, any existing GATT is dropped and the flags are cleared, even if
        // disconnect or close throws.
        if (autoReconnect && c.gatt != null) {
            try { c.gatt.disconnect(); c.gatt.close(); } catch (Exception ignored) { }
            c.gatt = null;
            c.connected = false;
            Thread.sleep(400);
        }
        // serviceFilter holds the last requested address, so repeating a request without a forced
        // reconnect does nothing.
        if (!autoReconnect && c.connected && address.equals(c.serviceFilter)) return;
        c.serviceFilter = address;
        Exception lastEx = null;
        // 失败后依次等待 1s / 2s / 3s
        for (int i = 0; i < 3; i++) {
            try { c.connect(address); return; } catch (Exception e) {
                lastEx = e;
                // The pauses are i=0 → 1000 ms, i=1 → 2000 ms and i=2 → min(4000, 3000) = 3000 ms;
                // a pause also follows the third failure, before the throw.
                Thread.sleep(Math.min((1 << i) * 1000, 3000));
            }
        }
        throw lastEx != null ? lastEx : new Exception("连接失败");
    }
}
