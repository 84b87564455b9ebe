package app.network;

import ble.GattListener;

import app.webbridge.JsBridge;

import android.bluetooth.BluetoothDevice;
import android.webkit.WebView;

import com.raldevan.app.ui.MiniProgramActivity;

import java.lang.ref.Reference;

/**
 * One class serves many callback roles. The kind field picks the behaviour, and target holds the
 * object acted on. Each method casts target to the type its kind expects, so a mismatched pairing
 * throws ClassCastException.
 * The library code (lottie, CameraX, Glide, Gson, media3, ...) that the minified build merged here
 * runs from the library itself.
 */
public class MultiTypeDelegate implements GattListener {

    // Selects which of the implemented roles this instance plays.
    public final int kind;
    /**
     * Assigned once by a constructor; its runtime type depends on kind.
     */
    public final Object target;

    public MultiTypeDelegate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The event is dropped when the activity has no WebView reference or the WebView has been
     * collected. The payload is an empty JSON object.
     */
    @Override
    public void onScanFinished() {
        WebView webView = null;
        Reference<WebView> reference = ((MiniProgramActivity) target).webView;
        if (reference != null) {
            webView = (WebView) reference.get();
        }

        if (webView != null) {
            org.json.JSONObject jsonObject = new org.json.JSONObject();

            JsBridge.sendBleEvent(webView, "ble_scan_finished", jsonObject);
        }
    }

    /**
     * A JSON or dispatch failure is swallowed, so the page then gets no failure event.
     */
    @Override
    public void onError(int errorCode) {
        WebView webView = null;
        Reference<WebView> reference = ((MiniProgramActivity) target).webView;
        if (reference != null) {
            webView = (WebView) reference.get();
        }

        if (webView != null) {
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject();

                jsonObject.put("errorCode", errorCode);
                JsBridge.sendBleEvent(webView, "ble_scan_failed", jsonObject);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The device's hardware address is sent as deviceId. Any failure while building or sending
     * drops the event.
     */
    @Override
    public void onScanResult(BluetoothDevice device, int rssi, String deviceName) {
        WebView webView = null;
        Reference<WebView> reference = ((MiniProgramActivity) target).webView;
        if (reference != null) {
            webView = (WebView) reference.get();
        }

        if (webView != null) {
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject();

                jsonObject.put("deviceId", device.getAddress());
                jsonObject.put("deviceName", deviceName);
                jsonObject.put("rssi", rssi);
                JsBridge.sendBleEvent(webView, "ble_scan_device", jsonObject);
            } catch (Exception ignored) {
            }
        }
    }

}
