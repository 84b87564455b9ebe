package app.mall;


import app.ui.handlers.FeedbackResultCallback;

/**
 * The meaning of the fields depends on the entry point: setVolume reads target as a
 * FeedbackResultCallback, and run as a DeviceController; any other type fails with
 * ClassCastException. media3's own encoder ranking, which the minified build merged here, runs
 * from the library itself.
 */
public final class MediaCodecCandidate implements app.ble.Job {
    public final int first;
    public final int second;
    public final Object target;

    public MediaCodecCandidate(int first, int second, Object target) {
        this.target = target;
        this.first = first;
        this.second = second;
    }
    public MediaCodecCandidate(int first, int second, FeedbackResultCallback callback) {
        this.first = first;
        this.second = second;
        this.target = callback;
    }

    public void setVolume(int volume) {
        int pct = Math.max(0, Math.min(100, volume));
        // pct is clamped to 0..100; for example, first 10, second 200 and pct 50 give 10 + 100 =
        // 110.
        int brightValue = this.first + (this.second * pct / 100);
        FeedbackResultCallback feedbackResultCallback = (FeedbackResultCallback) target;
        MallApi.postOnUiThread(feedbackResultCallback, 3, brightValue, 0, 0, pct);
    }

    @Override
    public void run() {
        app.ble.DeviceController controller = (app.ble.DeviceController) this.target;
        app.ble.BleGattClient bleGattClient = controller.connection;

        // Each value keeps only its low 8 bits.
        byte[] rgb = new byte[3];
        rgb[0] = (byte) this.first;
        rgb[1] = (byte) this.second;
        rgb[2] = (byte) controller.mode;

        bleGattClient.writeCharacteristicAsync(bleGattClient.serviceUuid, bleGattClient.characteristicUuid,
                app.camera.preview.ViewDragUtils.wrapPacket(3, rgb));
    }
}
