package mall;

import app.ble.BleGattClient;
import app.ble.DeviceController;
import app.ble.Job;
import app.camera.preview.ViewDragUtils;

/** The audio device's buffer request (0x04): buffer size (big-endian) and buffer count. */
public final class NoOpClickListener implements Job {
    public final int bufferSize;
    public final int bufferCount;
    public final DeviceController controller;

    public NoOpClickListener(int bufferSize, int bufferCount, DeviceController controller) {
        this.bufferSize = bufferSize;
        this.bufferCount = bufferCount;
        this.controller = controller;
    }

    @Override
    public void run() throws Exception {
        BleGattClient connection = controller.connection;
        byte[] payload = {(byte) (bufferSize >> 8), (byte) bufferSize, (byte) bufferCount};
        connection.writeCharacteristicAsync(connection.serviceUuid, connection.characteristicUuid,
                ViewDragUtils.wrapPacket(0x04, payload));
    }
}
