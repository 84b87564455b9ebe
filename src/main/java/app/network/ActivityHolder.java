package app.network;

/**
 * Small callbacks merged into one class, created with (kind, target); the target is read under
 * the names activity, owner, target, value and view. Kind 11 tells a BluetoothStatusView of the
 * connection states, kind 20 tells the full-screen audio OTA how its transfer goes, kind 21 hands
 * the accessories a scan finds to the mini program page that asked for them.
 */
public final class ActivityHolder implements ble.ConnectionListener, app.ble.BleListener, app.ble.ScanListener {
    public final int kind;
    public final Object target;
    public final Object activity;
    public final Object owner;
    public final Object value;
    public final Object view;

    public ActivityHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.activity = target;
        this.owner = target;
        this.value = target;
        this.view = target;
    }

    @Override
    public void onStatus(int status) {
        if (kind == 11) ((app.ui.BluetoothStatusView) target).onStateChanged(status);
    }

    /** Kind 20, off the main thread: step 0..100, bytes sent and bytes in all. */
    @Override
    public void onStatus(int step, long progress, long total) {
        com.raldevan.app.ui.AudioOtaActivity activity = (com.raldevan.app.ui.AudioOtaActivity) target;
        int percent = total > 0 ? (int) (progress * 100 / total) : step;
        activity.runOnUiThread(() -> activity.updateProgress(percent));
    }

    /** Kind 20: the transfer ended, done or with the message of its failure. */
    @Override
    public void onConnectionStateChanged(String message, boolean done) {
        com.raldevan.app.ui.AudioOtaActivity activity = (com.raldevan.app.ui.AudioOtaActivity) target;
        // The screen's own handler shows the result panel, or the failure as a toast.
        String text = done || message != null && !message.isEmpty() ? message : activity.getString(com.raldevan.app.R.string.ota_failed);
        activity.runOnUiThread(new app.ui.handlers.BackgroundTaskRunnable(this, text, done, 0));
    }

    private android.webkit.WebView scanPage() {
        com.raldevan.app.ui.MiniProgramActivity activity = (com.raldevan.app.ui.MiniProgramActivity) target;
        java.lang.ref.Reference<android.webkit.WebView> ref = activity.scanWebView != null ? activity.scanWebView : activity.webView;
        return ref != null ? ref.get() : null;
    }

    /** Kind 21. */
    @Override
    public void onDeviceFound(int rssi, String name, String address) {
        try {
            org.json.JSONObject d = new org.json.JSONObject();
            d.put("deviceId", address);
            d.put("deviceName", name);
            d.put("rssi", rssi);
            app.webbridge.JsBridge.sendBleEvent(scanPage(), "ble_scan_device", d);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onScanFinished() {
        app.webbridge.JsBridge.sendBleEvent(scanPage(), "ble_scan_finished", new org.json.JSONObject());
    }

    @Override
    public void onError(int errorCode) {
        try {
            org.json.JSONObject d = new org.json.JSONObject();
            d.put("errorCode", errorCode);
            app.webbridge.JsBridge.sendBleEvent(scanPage(), "ble_scan_failed", d);
        } catch (Exception ignored) {
        }
    }
}
