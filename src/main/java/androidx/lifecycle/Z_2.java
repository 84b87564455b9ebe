package androidx.lifecycle;

import app.ble.BleListener;
import app.ble.WelcomerFinisher;
import app.ui.handlers.DispatchRunnable2;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;

/**
 * The app's own small classes that the minified build merged under this name in this package.
 * Kind 15: where an audio file was saved (b the file name, c the folder, d the full path, null when
 * the media store holds it). Kind 0: the listener of the mini program's inline audio OTA transfer,
 * which shows its progress and hands its end to the finisher (b) with the device id (c) and name (d).
 */
public final class Z_2 implements BleListener {
    public final int kind;
    public final Object b;
    public final Object c;
    public final Object d;

    public Z_2(Object b, Object c, Object d, int kind) {
        this.kind = kind;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public Z_2(WelcomerFinisher finisher, String deviceId, String deviceName) {
        this(finisher, deviceId, deviceName, 0);
    }

    /** Kind 0, off the main thread: step 0..100, bytes sent and bytes in all. */
    @Override
    public void onStatus(int step, long progress, long total) {
        if (kind != 0) return;
        WelcomerFinisher finisher = (WelcomerFinisher) b;
        finisher.handler.post(new DispatchRunnable2(finisher, step, progress, total, 1));
    }

    /** Kind 0: the transfer ended, done or with the message of its failure. */
    @Override
    public void onConnectionStateChanged(String message, boolean done) {
        if (kind != 0) return;
        WelcomerFinisher finisher = (WelcomerFinisher) b;
        String text = done ? d_2.l(R.string.audio_ota_update_done)
                : message != null && !message.isEmpty() ? message : d_2.l(R.string.ota_failed);
        finisher.startFinishThread(text, (String) c, (String) d, done);
    }
}
