package tasks;

import app.ble.BleGattClient;
import app.ble.DeviceController;
import app.ble.Job;
import app.camera.preview.ViewDragUtils;

/**
 * Kind 16 ties a BleGattClient to the WelcomeSession that owns it, so a disconnect can wake the
 * session; kind 17 is the audio device's info request (0x02) on the stage-1 channel.
 */
public final class Listener implements Job {
    public final int kind;
    public final Object owner;

    public Listener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() throws Exception {
        if (kind == 17) {
            BleGattClient connection = ((DeviceController) owner).connection;
            connection.writeCharacteristicAsync(connection.characteristicFilter, connection.notifyFilter,
                    ViewDragUtils.wrapPacket(0x02, new byte[]{}));
        }
    }
}
