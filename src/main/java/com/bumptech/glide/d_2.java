/*
 * Static helpers shared by the app. They choose, store and apply the UI language, build localized
 * contexts and strings, and tag HTTP requests with that language. They also track a 60 second SMS
 * cooldown per phone number, match device names against configured patterns, pick a camera, load a
 * GlideModule by reflection, and check or post work to the main thread. A stores the language in
 * AppPrefs and k reads it back through AppPrefs, so E, l, getString and a all depend on that
 * stored value. E also keeps the first application context it sees in a, which l, getString,
 * isLanguagePromptDue and k(null) fall back on.
 */
package com.bumptech.glide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import app.api.ApiClient;

import com.bumptech.glide.module.GlideModule;

import ble.DeviceInfo;

import language.LanguageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.AppPrefs;

import core.HttpClient;

import app.runner.StringUtils;

import app.camera.preview.ViewDragUtils;
import androidx.activity.result.ActivityResult;
import androidx.core.os.BundleCompat;
import androidx.core.os.LocaleListCompat;

/** The library code that the minified build merged here (appcompat tooltips, CameraX) runs from the library itself. */
public abstract class d_2 {

    /**
     * Volatile so other threads see the context once E stores it. l and getString return "" while it is
     * still null.
     */
    public static volatile Context a;
    /**
     * Cleared once suppressLayout throws NoSuchMethodError below API 29, so C stops trying it for
     * the rest of the process.
     */
    public static boolean b = true;
    private static final String KEY_APP_LANGUAGE = "app_language";
    private static final String KEY_APP_LANGUAGE_CHOSEN = "app_language_chosen";
    static final String DEFAULT_LANGUAGE = "zh";

    /**
     * Stores the normalized language and marks it as chosen, applies it through LanguageManager,
     * then broadcasts the change with the language as an extra. Each step has its own catch, so a
     * failure in one does not skip the ones after it. For example, "EN-us" is stored, applied and
     * broadcast as "en".
     */
    public static void A(Context context, String language) {
        String normalized = normalizeLanguage(language);
        try {
            ((SharedPreferences) AppPrefs.getInstance(context).prefs).edit()
                .putString(KEY_APP_LANGUAGE, normalized)
                .putBoolean(KEY_APP_LANGUAGE_CHOSEN, true)
                .apply();
        } catch (Exception ignored) {}
        try {
            // "zh" becomes the "zh-CN" tag so the applied locale is Simplified Chinese, matching
            // localeFor; "ru" and "en" pass through unchanged.
            LanguageManager.apply(LocaleListCompat.forLanguageTags("zh".equals(normalized) ? "zh-CN" : normalized));
        } catch (Exception ignored) {}
        try {
            Context app = context.getApplicationContext();
            Intent intent = new Intent("com.raldevan.app.ACTION_LANGUAGE_CHANGED");
            // setPackage limits delivery to receivers in this app's own package.
            intent.setPackage(app.getPackageName());
            intent.putExtra("language", normalized);
            app.sendBroadcast(intent);
        } catch (Exception ignored) {}
    }

    /**
     * Returns true only when no choice was recorded, no language is stored and no key hints at an
     * earlier session. Each false path, except a missing context or an exception, also records the
     * chosen flag, so later calls return false at the first check.
     */
    public static boolean isLanguagePromptDue(Context context) {
        if (context == null) context = a;
        if (context == null) return false;
        try {
            AppPrefs prefs = AppPrefs.getInstance(context);
            if (((SharedPreferences) prefs.prefs).getBoolean(KEY_APP_LANGUAGE_CHOSEN, false)) {
                ((SharedPreferences) prefs.prefs).edit().putBoolean(KEY_APP_LANGUAGE_CHOSEN, true).apply();
                return false;
            }
            String lang = prefs.getLanguage();
            if (lang != null && !lang.isEmpty()) {
                ((SharedPreferences) prefs.prefs).edit().putBoolean(KEY_APP_LANGUAGE_CHOSEN, true).apply();
                return false;
            }
            // Any of these keys means the app was used before. Such users are not prompted;
            // DEFAULT_LANGUAGE is stored for them as their choice.
            boolean hasExistingSession = ((SharedPreferences) prefs.prefs).getBoolean("privacyPolicyAgreed", false)
                || ((SharedPreferences) prefs.prefs).contains("firstLogin")
                || ((SharedPreferences) prefs.prefs).contains("subprograms")
                || ((SharedPreferences) prefs.prefs).contains("downloaded_devices")
                || ((SharedPreferences) prefs.prefs).contains("all_mini_programs_cache");
            if (hasExistingSession) {
                ((SharedPreferences) prefs.prefs).edit().putString(KEY_APP_LANGUAGE, DEFAULT_LANGUAGE).putBoolean(KEY_APP_LANGUAGE_CHOSEN, true).apply();
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Folds a long into an int by XORing its high and low 32 bits, as Long.hashCode does; for
     * example 0x100000001L gives 1 ^ 1 = 0.
     */
    public static int n(long value) {
        return (int)(value ^ (value >>> 32));
    }

    /**
     * Always throws a RuntimeException that wraps e and names the class; it never returns
     * normally.
     */
    public static void D(Class<?> clazz, ReflectiveOperationException e) {
        throw new RuntimeException("Unable to instantiate GlideModule implementation for " + clazz, e);
    }

    public static String programServerUrl(String path) {
        String base = app.net.UrlConnections.resolve("http://203.0.113.10:1217");
        // A null or empty path returns the base alone, and a path without a leading slash gets
        // one; for example "api/x" becomes base + "/api/x".
        return path == null || path.isEmpty() ? base : path.startsWith("/") ? base + path : base + "/" + path;
    }

    public static String serviceUrl(String path) {
        String base = app.net.UrlConnections.resolve("https://service.example");
        if (!"https://service.example".equalsIgnoreCase(base)) {
            "http://service.example".equalsIgnoreCase(base);
        }
        // The path is trimmed before the slash check, so "  v1 " becomes "/v1" before concatPath
        // joins it to the base.
        String p = path == null ? "" : path.trim();
        if (p.isEmpty()) return base;
        if (!p.startsWith("/")) p = "/" + p;
        return StringUtils.concatPath(base, p);
    }

    public static boolean o() {
        // True only when called on the thread that runs the main looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Returns a context whose resources use the stored language and a font scale of 1.0, so the
     * system font size setting is ignored. It also changes the JVM default Locale for the whole
     * process. A null context gives null. The input's theme is carried over through a
     * ContextThemeWrapper; if that wrapping throws, the plain configuration context is returned
     * instead.
     */
    public static Context E(Context context) {
        if (context == null) return null;
        if (a == null) {
            // Set only while a is still null, so later calls never replace the stored application
            // context.
            try { a = context.getApplicationContext(); } catch (Exception ignored) {}
        }
        String lang = k(context);
        Locale locale = localeFor(lang);
        Locale.setDefault(locale);
        // Copies the current configuration so that only the locale and font scale differ from it.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.fontScale = 1.0f;
        config.setLocale(locale);
        // LocaleList needs API 24 or later.
        config.setLocales(new LocaleList(locale));
        Context result = context.createConfigurationContext(config);
        try {
            result = new ContextThemeWrapper(result, context.getTheme());
            // Made now, the wrapper's resources keep the locale: AppCompat can then set no override
            // configuration on it, which would rebuild them from the activity's own locale.
            result.getResources();
        } catch (Exception ignored) {}
        return result;
    }

    /**
     * Falls back to a when the context is null. It returns DEFAULT_LANGUAGE when there is no
     * context, nothing is stored or the read throws; a stored "en-GB" comes back as "en".
     */
    public static String k(Context context) {
        if (context == null) {
            context = a;
        }
        if (context == null) return DEFAULT_LANGUAGE;
        try {
            String lang = AppPrefs.getInstance(context).getLanguage();
            return lang == null || lang.isEmpty() ? DEFAULT_LANGUAGE : normalizeLanguage(lang);
        } catch (Exception e) {
            return DEFAULT_LANGUAGE;
        }
    }

    /**
     * Builds a new localized context through E on every call, so the text follows the stored
     * language even if the application context's own configuration differs. If that throws, the
     * string is read from the plain application context.
     */
    public static String l(int resId) {
        Context context = a;
        if (context == null) return "";
        try {
            return E(context).getString(resId);
        } catch (Exception ignored) {}
        try { return context.getString(resId); } catch (Exception e) { return ""; }
    }

    /**
     * Same fallback order as l, with args passed to the format string.
     */
    public static String getString(int resId, Object... args) {
        Context context = a;
        if (context == null) return "";
        try {
            return E(context).getString(resId, args);
        } catch (Exception ignored) {}
        try { return context.getString(resId, args); } catch (Exception e) { return ""; }
    }

    /**
     * Only ru and en get their own locales; zh and every unrecognized value map to Simplified
     * Chinese.
     */
    public static Locale localeFor(String language) {
        String lang = normalizeLanguage(language);
        switch (lang) {
            case "ru": return Locale.forLanguageTag("ru");
            case "en": return Locale.ENGLISH;
            default: return Locale.SIMPLIFIED_CHINESE;
        }
    }

    /**
     * Matches on a prefix after trimming and lower-casing with Locale.US, so the default locale
     * that E changes cannot affect the result. For example " zh_TW " gives "zh", "ru-RU" gives
     * "ru" and "de" gives "zh".
     */
    public static String normalizeLanguage(String language) {
        if (language == null || language.trim().isEmpty()) return DEFAULT_LANGUAGE;
        String lang = language.trim().toLowerCase(Locale.US);
        if (lang.startsWith("zh")) return "zh";
        if (lang.startsWith("ru")) return "ru";
        if (lang.startsWith("en")) return "en";
        return DEFAULT_LANGUAGE;
    }

    public static void a(HttpURLConnection conn) {
        // Passes null, so the language is read through the stored context a. The header values
        // must be set before the connection connects, because request properties cannot be changed
        // after that.
        String lang = k(null);
        conn.setRequestProperty("X-App-Lang", lang);
        String acceptLanguage;
        switch (normalizeLanguage(lang)) {
            // Accept-Language lists the chosen language first, with a regional variant at weight
            // 0.9.
            case "ru": acceptLanguage = "ru,ru-RU;q=0.9"; break;
            case "en": acceptLanguage = "en,en-US;q=0.9"; break;
            default: acceptLanguage = "zh-CN,zh;q=0.9"; break;
        }
        conn.setRequestProperty("Accept-Language", acceptLanguage);
    }

    // Remaining seconds of the 60 second SMS cooldown for this phone number, rounded up.
    public static int smsCooldownSeconds(Context context, String phone) {
        // The cooldown applies only when the normalized number equals the last stored one; a
        // different number or a non-mobile number gives 0.
        String normalizedPhone = normalizeMainlandMobile(phone);
        long remaining = 0L;
        if (!normalizedPhone.isEmpty()) {
            SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("audio_sms_verify_cooldown", Context.MODE_PRIVATE);
            long lastAt;
            if (normalizedPhone.equals(prefs.getString("login_last_phone", ""))
                    && (lastAt = prefs.getLong("login_last_at_ms", 0L)) > 0L) {
                // For example, 12,001 ms after the send, 47,999 ms remain, and (47,999 + 999) /
                // 1000 gives 48 seconds.
                remaining = Math.max(0, 60 * 1000L - (System.currentTimeMillis() - lastAt));
            }
        }
        if (remaining <= 0) return 0;
        return (int) Math.max(1, (remaining + 999) / 1000);
    }

    public static void startSmsCooldown(Context context, String phone) {
        // Only one number is tracked at a time, so a send to a new number replaces the earlier
        // record. Numbers that fail normalization are not recorded.
        String normalizedPhone = normalizeMainlandMobile(phone);
        if (normalizedPhone.isEmpty()) return;
        context.getApplicationContext()
            .getSharedPreferences("audio_sms_verify_cooldown", Context.MODE_PRIVATE)
            .edit()
            .putString("login_last_phone", normalizedPhone)
            .putLong("login_last_at_ms", System.currentTimeMillis())
            .apply();
    }

    public static void clearSmsCooldown(Context context, String phone) {
        String normalizedPhone = normalizeMainlandMobile(phone);
        SharedPreferences prefs = context.getApplicationContext()
            .getSharedPreferences("audio_sms_verify_cooldown", Context.MODE_PRIVATE);
        // Input that is not a mainland mobile number clears whatever record is stored. A valid
        // number clears the record only if it is the stored one.
        if (normalizedPhone.isEmpty()) {
            prefs.edit().remove("login_last_phone").remove("login_last_at_ms").apply();
            return;
        }
        if (normalizedPhone.equals(prefs.getString("login_last_phone", ""))) {
            prefs.edit().remove("login_last_phone").remove("login_last_at_ms").apply();
        }
    }

    /**
     * From API 29 suppressLayout is called directly. Below that it is tried while b is true, and
     * the first NoSuchMethodError turns C into a no-op.
     */
    public static void C(ViewGroup group, boolean suppress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            group.suppressLayout(suppress);
            return;
        }
        if (!b) return;
        try {
            group.suppressLayout(suppress);
        } catch (NoSuchMethodError e) {
            b = false;
        }
    }

    // Returns the configured device entries whose device_pattern matches one of the device names, one per uuid.
    public static ArrayList matchConfiguredDevices(Context context, List deviceInfos) {
        // Blank names are dropped and the rest are trimmed. Each name is then tested against every
        // config entry in order. Results follow device-name order first, then config order, and
        // the first entry matched for each uuid wins.
        if (deviceInfos == null || deviceInfos.isEmpty()) {
            return new ArrayList<Object>();
        }
        ArrayList<String> devices = new ArrayList<>();
        for (DeviceInfo info : (List<DeviceInfo>) deviceInfos) {
            if (info == null) continue;
            devices.add(info.name);
        }
        ArrayList<Object> deviceList = new ArrayList<>();
        if (devices.isEmpty()) {
            return deviceList;
        }
        ArrayList<String> filteredDevices = new ArrayList<>();
        for (String device : devices) {
            if (device == null || device.trim().isEmpty()) continue;
            filteredDevices.add(device.trim());
        }
        if (filteredDevices.isEmpty()) {
            return deviceList;
        }
        filteredDevices.size();
        JSONArray configList = ViewDragUtils.loadDeviceConfig(context);
        if (configList == null || configList.length() == 0) {
            return deviceList;
        }
        HashSet<String> matchedUuids = new HashSet<>();
        for (String device : filteredDevices) {
            for (int index = 0; index < configList.length(); ++index) {
                try {
                    // An entry that is not a JSON object, or whose device_pattern cannot be read
                    // as a string, is skipped through JSONException.
                    JSONObject config = configList.getJSONObject(index);
                    if (!config.has("device_pattern")) continue;
                    String devicePattern = config.getString("device_pattern");
                    if (devicePattern == null || devicePattern.trim().isEmpty()) continue;
                    try {
                        // find() matches anywhere in the name, so the pattern "ABC" also matches
                        // "XABC-1"; a full match needs anchors in the pattern. An invalid regex
                        // skips only that entry.
                        if (!Pattern.compile(devicePattern).matcher(device).find()) continue;
                        String uuid = config.optString("uuid", "");
                        // optString gives "" when uuid is absent, so all entries without a uuid
                        // count as one, and only the first of them is kept.
                        if (matchedUuids.contains(uuid)) continue;
                        matchedUuids.add(uuid);
                        deviceList.add(config);
                        String.format("\u8bbe\u5907\u540d\u79f0 '%s' \u5339\u914d\u5230 device_pattern '%s' (id=%d, uuid=%s)", device, devicePattern, config.optInt("id", 0), uuid);
                    } catch (PatternSyntaxException ignored) {}
                } catch (JSONException ignored) {}
            }
        }
        deviceList.size();
        return deviceList;
    }

    // Reduces a phone number to an 11 digit mainland mobile number, or "" if it is not one.
    public static String normalizeMainlandMobile(String phone) {
        // A null phone throws NullPointerException here, and so in the cooldown methods above.
        String digits = phone.replaceAll("\\D", "");
        // For example "+86 139 1234 5678" gives the digits "8613912345678"; that is 13 digits
        // starting with 86, so "13912345678" remains.
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        // Longer digit strings keep their last 11 digits; shorter ones are left for the final
        // check to reject.
        if (digits.length() > 11) {
            digits = digits.substring(digits.length() - 11);
        }
        // The result must be 1 followed by exactly ten digits; anything else gives "".
        return digits.matches("^1\\d{10}$") ? digits : "";
    }

    /**
     * Needs a class with a no-argument constructor. A missing class gives
     * IllegalArgumentException, a failed construction gives RuntimeException through D, and an
     * instance of the wrong type gives RuntimeException.
     */
    public static GlideModule v(String moduleClassName) {
        try {
            Class<?> clazz = Class.forName(moduleClassName);
            Object module;
            try {
                module = clazz.getDeclaredConstructor().newInstance();
            }
            catch (InstantiationException e) {
                d_2.D(clazz, e);
                // Never reached, because D always throws; it makes the catch block end abruptly so
                // module counts as assigned after the try.
                throw null;
            }
            catch (IllegalAccessException e) {
                d_2.D(clazz, e);
                throw null;
            }
            catch (NoSuchMethodException e) {
                d_2.D(clazz, e);
                throw null;
            }
            catch (InvocationTargetException e) {
                d_2.D(clazz, e);
                throw null;
            }
            if (module instanceof GlideModule) return (GlideModule) module;
            throw new RuntimeException("Expected instanceof GlideModule, but found: " + module);
        }
        catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unable to find GlideModule implementation", e);
        }
    }

    // A negative id picks the first back-facing camera, falling back to camera 0.
    public static int i(int cameraId) {
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 0) {
            Log.w("com.bumptech.glide.d", "No cameras!");
            return -1;
        }
        // A non-negative id is checked only against the camera count; a negative one is replaced
        // by the first back-facing index.
        boolean explicitRequest = cameraId >= 0;
        if (!explicitRequest) {
            int index = 0;
            // With no back camera the loop ends at numberOfCameras, which fails the range check,
            // and 0 is returned; for example two front cameras give index 2 and then 0.
            while (index < numberOfCameras) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    break;
                }
                index++;
            }
            cameraId = index;
        }
        if (cameraId < numberOfCameras) {
            return cameraId;
        }
        // An explicit id that is out of range gives -1 instead of falling back to camera 0.
        if (explicitRequest) {
            return -1;
        }
        return 0;
    }

    /**
     * An int[] is widened element by element into a new long[]; a long[] is returned as the same
     * array; any other value, null included, gives null.
     */
    public static long[] f(Serializable value) {
        long[] lArray;
        if (value instanceof int[]) {
            int[] ints = (int[]) value;
            lArray = new long[ints.length];
            for (int index = 0; index < ints.length; ++index) {
                lArray[index] = ints[index];
            }
        } else {
            lArray = value instanceof long[] ? (long[]) value : null;
        }
        return lArray;
    }

    /**
     * Below API 34 the untyped result is returned only when it is an ActivityResult, otherwise null.
     */
    public static Object j(Bundle bundle, String key) {
        // From API 34 BundleCompat does the typed lookup.
        if (Build.VERSION.SDK_INT >= 34) {
            return BundleCompat.getParcelable(bundle, key, ActivityResult.class);
        }
        Class<ActivityResult> resultClass = ActivityResult.class;
        Parcelable parcelable = bundle.getParcelable(key);
        if (resultClass.isInstance(parcelable)) {
            return parcelable;
        }
        return null;
    }

    public static void d() {
        // Passes the main-thread test from o to ApiClient.check along with the message.
        ApiClient.check("Not in application's main thread", o());
    }

    public static String toHex(byte[] bArray) {
        // Each byte becomes two lowercase hex digits, and negative bytes print unsigned; for
        // example {-1, 10} gives "ff0a".
        StringBuilder builder = new StringBuilder(2 * bArray.length);
        for (int index = 0; index < bArray.length; ++index) {
            builder.append(String.format("%02x", bArray[index]));
        }
        return builder.toString();
    }

    // Replaces each %s in order; arguments left over are appended in square brackets.
    public static String p(String template, Object... args) {
        // Every argument is turned into a string first, replacing the entries of args in place. A
        // toString that throws is logged and replaced by "<ClassName@hash threw ExceptionClass>".
        for (int index = 0; index < args.length; index++) {
            Object arg = args[index];
            if (arg == null) {
                arg = "null";
            } else {
                try {
                    arg = arg.toString();
                } catch (Exception e) {
                    String objectName = arg.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(arg));
                    Logger.getLogger("com.google.common.base.Strings")
                        .log(Level.WARNING, "Exception during lenientFormat for " + objectName, e);
                    arg = HttpClient.joinToBuilder("<", objectName, " threw ").append(e.getClass().getName()).append(">").toString();
                }
            }
            args[index] = arg;
        }
        // Only a capacity estimate of about 16 characters per argument.
        StringBuilder builder = new StringBuilder(args.length * 16 + template.length());
        int templateStart = 0;
        int argIndex = 0;
        // For example p("a=%s b=%s", 1) gives "a=1 b=%s", and p("x=%s", 1, 2, 3) gives "x=1 [2,
        // 3]".
        for (; argIndex < args.length; argIndex++) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[argIndex]);
            templateStart = placeholderStart + 2;
        }
        builder.append(template, templateStart, template.length());
        if (argIndex < args.length) {
            builder.append(" [");
            builder.append(args[argIndex]);
            for (int rest = argIndex + 1; rest < args.length; rest++) {
                builder.append(", ");
                builder.append(args[rest]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /**
     * Runs the runnable inline on the main thread; on any other thread it posts it to the main
     * looper and passes whether the post succeeded to ApiClient.check.
     */
    public static void z(Runnable runnable) {
        if (o()) {
            runnable.run();
        } else {
            boolean posted = new Handler(Looper.getMainLooper()).post(runnable);
            ApiClient.check("Unable to post to main thread", posted);
        }
    }

}
