/*
 * Runs one step of GATT setup on a shared BleGattClient. Step 0 tears the connection down and
 * clears the client's gatt and connected flag. Every other step requires a connection, discovers
 * services and finds a vendor service by short id, plus two characteristics in it. It then stores
 * their UUIDs in client fields, sets writeType and enables notification on the second
 * characteristic found.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * GATT 步骤任务:
 * step 0 断开并关闭连接; step 1 配置 FF07 服务并使能通知; 其它 step 配置 FF17 服务并使能通知.
 */
public final class GattStepTask implements BleTask {
    public final int step;
    public final BleGattClient connection;

    public GattStepTask(BleGattClient client, int step) {
        this.step = step;
        this.connection = client;
    }

    @Override
    public void run() throws Exception {
        switch (step) {
            case 0: {
                BleGattClient c = connection;
                BluetoothGatt gatt = c.gatt;
                if (gatt != null) {
                    // Disconnect or close failures are swallowed; the fields below are cleared
                    // either way.
                    try { gatt.disconnect(); c.gatt.close(); } catch (Exception ignored) { }
                }
                c.gatt = null;
                c.connected = false;
                break;
            }
            case 1: {
                // 步骤一: 配置 FF07 服务 + 使能 notification.
                BleGattClient c = connection;
                c.checkConnected();
                String svcUuid = "FF07";
                java.util.List<BluetoothGattService> svcs = c.discoverServices(svcUuid);
                BluetoothGattService svc = BleGattClient.findService(svcUuid, svcs);
                if (svc == null) throw new Exception("未找到" + svcUuid + "服务");
                c.characteristicFilter = svc.getUuid().toString();
                BluetoothGattCharacteristic writeChar =
                        BleGattClient.findCharacteristic(svc, "1001", true);
                BluetoothGattCharacteristic notifyChar =
                        BleGattClient.findCharacteristic(svc, "1002", false);
                // By this point characteristicFilter is already updated. A missing characteristic
                // leaves the old write and notify ids beside it.
                if (writeChar == null || notifyChar == null) {
                    throw new Exception("未找到" + svcUuid + "服务的特征值");
                }
                // The field names cross over: notifyFilter gets the 1001 characteristic and
                // writeFilter the 1002 one. Notification is then enabled on writeFilter, that is
                // on 1002.
                c.notifyFilter = writeChar.getUuid().toString();
                c.writeFilter = notifyChar.getUuid().toString();
                // writeType is set only once both characteristics are found; it is 1 after this
                // step and 2 after the other.
                c.writeType = 1;
                c.enableNotification(c.characteristicFilter, c.writeFilter);
                break;
            }
            default: {
                // 步骤二: 配置 FF17 服务 + 使能 notification.
                BleGattClient c = connection;
                c.checkConnected();
                String svcUuid = "FF17";
                java.util.List<BluetoothGattService> svcs = c.discoverServices(svcUuid);
                BluetoothGattService svc = BleGattClient.findService(svcUuid, svcs);
                if (svc == null) throw new Exception("未找到" + svcUuid + "服务");
                // As in step one, serviceUuid is updated before the characteristic check, so a
                // throw below leaves it beside older characteristic ids.
                c.serviceUuid = svc.getUuid().toString();
                BluetoothGattCharacteristic notifyChar =
                        BleGattClient.findCharacteristic(svc, "2001", true);
                BluetoothGattCharacteristic writeChar =
                        BleGattClient.findCharacteristic(svc, "2002", false);
                if (notifyChar == null || writeChar == null) {
                    throw new Exception("未找到" + svcUuid + "服务的特征值");
                }
                // characteristicUuid takes the 2001 characteristic and readFilter the 2002 one;
                // notification is enabled on readFilter, that is on 2002.
                c.characteristicUuid = notifyChar.getUuid().toString();
                c.readFilter = writeChar.getUuid().toString();
                c.writeType = 2;
                c.enableNotification(c.serviceUuid, c.readFilter);
                break;
            }
        }
    }
}
