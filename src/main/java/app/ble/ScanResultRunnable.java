package app.ble;

import app.account.WebViewCallbacks;
import app.image.CornerTransform;
import app.ui.handlers.BleScanCallback;

import ble.BleManager;
import ble.ConnectionListener;
import ble.GattListener;

/**
 * Delivers one value to a listener on the main thread; kind picks the listener type: 0 a scan
 * failure to an app.ble.ScanListener, 1 a battery percentage to BleManager's rssiListener, 2 a
 * connection state to a ConnectionListener, 3 a scan failure to the scan listener of the
 * BleManager behind a BleScanCallback, 4 a login request from a page to its host.
 */
public final class ScanResultRunnable implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;
    public final String feature;
    public final String message;

    public ScanResultRunnable(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
        this.feature = null;
        this.message = null;
    }

    public ScanResultRunnable(WebViewCallbacks host, int pendingStep, String feature, String message) {
        this.value = pendingStep;
        this.kind = 4;
        this.target = host;
        this.feature = feature;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((ScanListener) target).onError(value);
                break;
            case 1:
                ((CornerTransform) target).onBatteryLevel(value);
                break;
            case 2:
                ((ConnectionListener) target).onStatus(value);
                break;
            case 3: {
                GattListener listener = ((BleManager) ((BleScanCallback) target).target).scanListener;
                if (listener != null) listener.onError(value);
                break;
            }
            default:
                ((WebViewCallbacks) target).onProgress(value);
                break;
        }
    }
}
