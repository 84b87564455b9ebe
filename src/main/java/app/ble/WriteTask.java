/*
 * Forwards one payload to the device. run reads the controller's current connection and passes its
 * serviceUuid, characteristicUuid and data to writeCharacteristicAsync. That method runs the write
 * on the main thread and blocks until it finishes, fails or hits the 30 s limit.
 */
package app.ble;

/** Writes a data payload to the BLE device via the connection's GATT service. */
public final class WriteTask implements Job {

    public final int type;
    public final DeviceController controller;
    public final byte[] data;

    /**
     * data is kept by reference, so changing the array before run alters what is sent.
     */
    public WriteTask(DeviceController controller, byte[] data, int type) {
        this.type = type;
        this.controller = controller;
        this.data = data;
    }

    @Override
    public final void run() {
        // Every case, default included, makes the same call, so type has no effect on what is
        // written. The connection is read when run executes, not at construction.
        switch (type) {
            case 5 -> {
                BleGattClient connection = controller.connection;
                connection.writeCharacteristicAsync(connection.serviceUuid, connection.characteristicUuid, data);
            }
            default -> {
                BleGattClient connection = controller.connection;
                connection.writeCharacteristicAsync(connection.serviceUuid, connection.characteristicUuid, data);
            }
            case 0 -> {
                BleGattClient connection = controller.connection;
                connection.writeCharacteristicAsync(connection.serviceUuid, connection.characteristicUuid, data);
            }
            case 1 -> {
                BleGattClient connection = controller.connection;
                connection.writeCharacteristicAsync(connection.serviceUuid, connection.characteristicUuid, data);
            }
            case 2 -> {
                BleGattClient connection = controller.connection;
                connection.writeCharacteristicAsync(connection.serviceUuid, connection.characteristicUuid, data);
            }
            case 3 -> {
                BleGattClient connection = controller.connection;
                connection.writeCharacteristicAsync(connection.serviceUuid, connection.characteristicUuid, data);
            }
            case 4 -> {
                BleGattClient connection = controller.connection;
                connection.writeCharacteristicAsync(connection.serviceUuid, connection.characteristicUuid, data);
            }
        }
    }
}
