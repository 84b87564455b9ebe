package app.mall;

import android.media.MediaCodecInfo;
import android.util.Size;

import app.ui.handlers.FeedbackResultCallback;

/**
 * The meaning of the fields depends on the entry point: score reads target as a MIME string,
 * setVolume as a FeedbackResultCallback, and run as a DeviceController; any other type fails with
 * ClassCastException.
 */
public final class MediaCodecCandidate implements app.media.CodecFilter, app.ble.Job {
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

    @Override
    public int score(MediaCodecInfo codecInfo) {
        String mime = (String) this.target;
        int targetW = this.first;
        int targetH = this.second;
        int targetArea = targetW * targetH;
        Size size = app.media.CodecSizes.findSupportedSize(codecInfo, mime, targetW, targetH);
        // Lower scores are closer matches, and having no supported size ranks last; for example, a
        // 1920x1080 target against 1280x720 scores 2073600 - 921600 = 1152000.
        if (size == null) return Integer.MAX_VALUE;
        int candidateArea = size.getWidth() * size.getHeight();
        return Math.abs(targetArea - candidateArea);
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
