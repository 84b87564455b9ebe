package app.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.device.DeviceHelper;
import app.mall.BackgroundTask2;
import app.mall.MallApi;
import app.mall.TaskRunnable;
import app.mall.TaskRunner;
import app.util.BleScanUtils;

import com.bumptech.glide.d_2;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Usage statistics sent to the program server: the app-open record ({@code /statistics/add}) and
 * the mini-program open and close records ({@code /statistics/appOpenAndClose}). A record that
 * could not be sent is kept in the preferences "raldevan_statistics" and sent again later.
 */
public final class StatsReporter {
    public static final String PREFS = "raldevan_statistics";
    public static final AtomicBoolean appOpenInFlight = new AtomicBoolean(false);
    public static final AtomicBoolean retryInFlight = new AtomicBoolean(false);
    public static volatile long lastAppOpenMillis;

    private static final Pattern IP = Pattern.compile("^[0-9]{1,3}(\\.[0-9]{1,3}){3}$|^[0-9a-fA-F:]{2,39}$");

    private StatsReporter() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, 0);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Posts a record; true when the server took it. */
    public static boolean postJson(String path, JSONObject body) {
        try {
            ProgramApi.postJson(path, body);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static JSONObject buildStatsJson(Context context, String deviceId, String ip, boolean retry) throws org.json.JSONException {
        JSONObject json = new JSONObject();
        json.put("deviceId", deviceId);
        json.put("platform", "android");
        json.put("osVersion", Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "");
        json.put("deviceModel", Build.MODEL != null ? Build.MODEL : "");
        MallApi.addClientInfo(context, json);
        if (ip != null && !ip.isEmpty()) {
            json.put("ip", ip);
        }
        json.put("lastOpenTime", prefs(context).getString("last_open_time", "-"));
        json.put("retry", retry);
        return json;
    }

    public static void addTimestamps(JSONObject json) {
        try {
            json.put("openTime", now());
            json.put("timestamp", System.currentTimeMillis());
        } catch (Exception ignored) {
        }
    }

    public static void savePendingAppOpen(Context context, JSONObject json) {
        prefs(context).edit().putString("pending_app_open_json", json.toString()).apply();
    }

    /** Sends an app-open record left from an earlier failed attempt. */
    public static void flushPendingAppOpen(Context context) {
        String pending = prefs(context).getString("pending_app_open_json", null);
        if (pending == null) {
            return;
        }
        try {
            if (postJson("/statistics/add", new JSONObject(pending))) {
                prefs(context).edit().remove("pending_app_open_json").apply();
            }
        } catch (Exception e) {
            prefs(context).edit().remove("pending_app_open_json").apply();
        }
    }

    public static void triggerAppOpen(Context context) {
        if (appOpenInFlight.compareAndSet(false, true)) {
            new Thread(new BackgroundTask2(context.getApplicationContext(), 2), "stats-app-open").start();
        }
    }

    /** Remembers the time and device of the last delivered app-open record. */
    public static void markOpenSeeded(Context context, String deviceId) {
        prefs(context).edit().putString("last_open_time", now()).putString("last_open_device", deviceId).apply();
    }

    /** After a delivered app-open record, the mini-program records still waiting go too. */
    public static void retryEnrich(Context context, String deviceId) {
        flushPendingMiniOpen(context);
    }

    /** The first address the lookup endpoints give, waiting at most three seconds; else the last known one. */
    public static String resolvePublicIp(Context context) {
        String[] endpoints = {d_2.programServerUrl("/statistics/ip")};
        Object lock = new Object();
        String[] result = new String[1];
        AtomicInteger remaining = new AtomicInteger(endpoints.length);
        for (String endpoint : endpoints) {
            new Thread(new TaskRunner(endpoint, lock, result, remaining), "stats-ip").start();
        }
        long deadline = System.currentTimeMillis() + 3000L;
        synchronized (lock) {
            while (result[0] == null && remaining.get() > 0) {
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0L) {
                    break;
                }
                try {
                    lock.wait(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        if (result[0] != null) {
            prefs(context).edit().putString("public_ip", result[0]).apply();
            return result[0];
        }
        return prefs(context).getString("public_ip", null);
    }

    /** The address an endpoint reports, as plain text or as {ip} / {data: {ip}}; null when none. */
    public static String fetchPublicIp(String endpoint) {
        try {
            HttpURLConnection conn = (HttpURLConnection) app.net.UrlConnections.open(endpoint);
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            try {
                if (conn.getResponseCode() != 200) {
                    return null;
                }
                String text = MallApi.readAll(conn.getInputStream()).trim();
                if (text.startsWith("{")) {
                    JSONObject json = new JSONObject(text);
                    JSONObject data = json.optJSONObject("data");
                    text = (data != null ? data : json).optString("ip", "").trim();
                }
                return IP.matcher(text).matches() ? text : null;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- mini-program records

    private static JSONObject pendingMini(Context context) {
        try {
            return new JSONObject(prefs(context).getString("pending_mini_open", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Keeps an open record until it has been sent. */
    public static void savePendingMini(Context context, String uuid, String openUuid, String deviceId, String bleMac) {
        try {
            JSONObject record = new JSONObject();
            record.put("appUUID", uuid);
            record.put("appOpenType", 0);
            record.put("deviceId", deviceId);
            record.put("openUUID", openUuid);
            if (bleMac != null) {
                record.put("bleMac", bleMac);
            }
            cacheOpenEvent(context, record);
        } catch (Exception ignored) {
        }
    }

    public static synchronized void cacheOpenEvent(Context context, JSONObject event) {
        try {
            JSONObject all = pendingMini(context);
            all.put(event.optString("openUUID", "") + ":" + event.optInt("appOpenType", 0), event);
            prefs(context).edit().putString("pending_mini_open", all.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    public static synchronized void clearPendingMini(Context context, String openUuid) {
        JSONObject all = pendingMini(context);
        for (Iterator<String> it = all.keys(); it.hasNext(); ) {
            if (it.next().startsWith(openUuid + ":")) {
                it.remove();
            }
        }
        prefs(context).edit().putString("pending_mini_open", all.toString()).apply();
    }

    private static synchronized void clearPendingMiniKey(Context context, String key) {
        JSONObject all = pendingMini(context);
        all.remove(key);
        prefs(context).edit().putString("pending_mini_open", all.toString()).apply();
    }

    /** Sends the kept open records on a background thread. */
    public static void flushPendingMiniOpen(Context context) {
        Context app = context.getApplicationContext();
        JSONObject all = pendingMini(app);
        if (all.length() == 0) {
            return;
        }
        new Thread(() -> {
            for (Iterator<String> it = all.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONObject record = all.optJSONObject(key);
                if (record != null && postJson("/statistics/appOpenAndClose", record)) {
                    clearPendingMiniKey(app, key);
                }
            }
        }, "stats-mini-flush").start();
    }

    /** Reports a mini-program open again once the device's MAC is known. */
    public static void reportMiniOpen(Context context, String uuid, String openUuid, String deviceName) {
        Context app = context.getApplicationContext();
        new Thread(new TaskRunnable(uuid, DeviceHelper.getDeviceId(app), openUuid, resolveBleMac(app, deviceName), app, 2), "stats-mini-open").start();
    }

    /** The MAC in the device name's suffix ("name_AABBCCDDEEFF"), else the last one found. */
    public static String resolveBleMac(Context context, String deviceName) {
        String mac = BleScanUtils.macFromSuffix(deviceName);
        if (mac != null) {
            prefs(context).edit().putString("last_ble_mac", mac).apply();
            return mac;
        }
        return context != null ? prefs(context).getString("last_ble_mac", null) : null;
    }

    public static void fillBleMac(Context context, JSONObject record) {
        try {
            if (record.has("bleMac") || context == null) {
                return;
            }
            String mac = prefs(context).getString("last_ble_mac", null);
            if (mac != null) {
                record.put("bleMac", mac);
            }
        } catch (Exception ignored) {
        }
    }
}
