package app.media.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import app.api.ApiClient;
import app.ble.BleGattClient;
import app.webbridge.JsBridge;

import ble.BleManager;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Accessory pairing: the static helpers read and check six-digit hex pairing codes; an instance
 * is one pairing job (code, activity, the page's WebView) that app.core.TaskRunner kind 7 runs
 * and that reports to the page as "accessory_bind_result" or "accessory_bind_error".
 */
public final class AppHelper {
    private static final Pattern HEX6 = Pattern.compile("(?i)(?<![0-9a-f])([0-9a-f]{6})(?![0-9a-f])");

    public final Object code;
    public final Object activity;
    public final Object webView;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Object holder;
    public volatile Object source;

    public AppHelper(Activity activity, WebView webView, String code) {
        this.activity = activity;
        this.webView = webView;
        this.code = code;
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static boolean isHexColor(String value) {
        return value != null && value.matches("[0-9A-Fa-f]{6}");
    }

    /** Keeps only the hex digits, upper-cased. */
    public static String normalizeHex(String value) {
        if (value == null) return "";
        return value.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.US);
    }

    /** The first standalone six-digit hex group in scanned or typed text, upper-cased, or null. */
    public static String toHexColorOrNull(String raw) {
        if (raw == null) return null;
        String trimmed = raw.trim();
        if (trimmed.startsWith("#")) trimmed = trimmed.substring(1);
        if (isHexColor(trimmed)) return trimmed.toUpperCase(Locale.US);
        Matcher matcher = HEX6.matcher(trimmed);
        return matcher.find() ? matcher.group(1).toUpperCase(Locale.US) : null;
    }

    /** A six-digit code as its three bytes. */
    public static byte[] parseConfigBytes(String code) {
        if (!isHexColor(code)) throw new IllegalArgumentException("配件码须为 6 位十六进制");
        byte[] bytes = new byte[3];
        for (int i = 0; i < 3; i++) bytes[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    public static String toHexString(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        return sb.toString();
    }

    /** Text for a pairing reply's result code. */
    public static String getMessageForCode(int code) {
        switch (code) {
            case 0: return "配对成功";
            case 2: return "配件码错误";
            case 3: return "配件已被绑定";
            case 4: return "配件数量已满";
            case 5: return "配件无响应";
            case 6: return "请输入 6 位配件码";
            default: return "配对失败 (" + code + ")";
        }
    }

    /** Reports the job's outcome to its page on the main thread. */
    public final void postEvent(boolean success, int resultCode, int arg1, int arg2, String responseHex,
                                String message, String deviceId, String deviceName) {
        final WebView view = (WebView) webView;
        if (view == null) return;
        final JSONObject detail = new JSONObject();
        try {
            detail.put("success", success);
            detail.put("resultCode", resultCode);
            detail.put("arg1", arg1);
            detail.put("arg2", arg2);
            detail.put("accCode", code);
            if (responseHex != null) detail.put("response", responseHex);
            if (message != null) detail.put("message", message);
            if (deviceId != null) detail.put("deviceId", deviceId);
            if (deviceName != null) detail.put("deviceName", deviceName);
        } catch (Exception ignored) {
        }
        mainHandler.post(new PairingEvent(view, success ? "accessory_bind_result" : "accessory_bind_error", detail));
    }

    /** The connected device's name, else the saved scan target's, else the id. */
    public final String getDeviceName(String deviceId) {
        Activity a = (Activity) activity;
        BleManager manager = BleManager.getInstance(a);
        if (manager.isConnected()) {
            String name = manager.getDeviceName();
            if (name != null && !name.isEmpty()) return name;
        }
        JSONObject target = ApiClient.getScanTarget(a);
        if (target != null) {
            String name = target.optString("name", "");
            if (!name.isEmpty()) return name;
        }
        return deviceId;
    }

    /** Drops BleManager's link when it goes to this device, so the pairing client can connect. */
    public final void closeDevice(String deviceId) {
        BleManager manager = BleManager.getInstance((Activity) activity);
        if (manager.isConnected() && manager.targetAddress != null && manager.targetAddress.equalsIgnoreCase(deviceId)) {
            manager.stopAutoReconnect();
            manager.disconnect();
        }
    }

    /** Copies the saved stage-1 and stage-2 ids onto the pairing client. */
    public final void loadWelcomerStages() {
        BleGattClient client = (BleGattClient) source;
        if (client == null) return;
        Activity a = (Activity) activity;
        String s1Svc = ApiClient.getPrefs(a).getString("welcomer_stage1_serviceId", null);
        String s1Write = ApiClient.getPrefs(a).getString("welcomer_stage1_writeCharId", null);
        String s1Notify = ApiClient.getPrefs(a).getString("welcomer_stage1_notifyCharId", null);
        if (s1Svc != null && !s1Svc.isEmpty()) {
            client.characteristicFilter = s1Svc;
            client.notifyFilter = s1Write != null ? s1Write : "";
            client.writeFilter = s1Notify != null ? s1Notify : "";
        }
        String s2Svc = ApiClient.getPrefs(a).getString("welcomer_stage2_serviceId", null);
        String s2Cmd = ApiClient.getPrefs(a).getString("welcomer_stage2_cmdCharId", null);
        String s2Ask = ApiClient.getPrefs(a).getString("welcomer_stage2_askCharId", null);
        if (s2Svc != null && !s2Svc.isEmpty()) {
            client.serviceUuid = s2Svc;
            client.characteristicUuid = s2Cmd != null ? s2Cmd : "";
            client.readFilter = s2Ask != null ? s2Ask : "";
        }
    }

    static final class PairingEvent implements Runnable {
        final WebView view;
        final String type;
        final JSONObject detail;

        PairingEvent(WebView view, String type, JSONObject detail) {
            this.view = view;
            this.type = type;
            this.detail = detail;
        }

        @Override
        public void run() {
            JsBridge.sendBleEvent(view, type, detail);
        }
    }
}
