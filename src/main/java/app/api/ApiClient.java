package app.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.account.ApiResult;
import app.account.CountryCode;
import app.account.SessionStore;
import app.mall.MallApi;
import app.mall.QrEncoder;
import app.mall.StringResult;
import app.util.DelayedViewListTask;

import com.raldevan.app.RaldevanApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The client of the account and audio server (the base that {@code d_2.serviceUrl} builds): sign-in,
 * verification codes, passwords, the user's info, the country list and the {@code /audio/...}
 * calls, answered by {@code {code, message|msg, data}} with code 0 or 200 for success. It also
 * holds the small helpers its callers share: the saved BLE device ids, the staggered entrance
 * animations of the audio pages, the keyboard helpers of the account forms and argument checks.
 */
public final class ApiClient {
    public static final String BLE_PREFS = "welcomer_ble";

    private ApiClient() {
    }

    // ---------------------------------------------------------------- transport

    public static String apiUrl(String path) {
        return com.bumptech.glide.d_2.serviceUrl(path);
    }

    /** POSTs body as JSON, with the account token when one is given; null when no reply came. */
    public static JSONObject postJson(String path, String token, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) app.net.UrlConnections.open(apiUrl(path));
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            com.bumptech.glide.d_2.a(conn); // the app's language, which the server answers in
            if (token != null && !token.trim().isEmpty()) {
                conn.setRequestProperty("Authorization", "Bearer " + token.trim());
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write((body != null ? body : new JSONObject()).toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            return MallApi.parseReply(status, MallApi.readAll(status >= 400 ? conn.getErrorStream() : conn.getInputStream()));
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static JSONObject post(String path, JSONObject body) {
        return postJson(path, null, body);
    }

    public static JSONObject postAudio(String path, String token, JSONObject body) {
        return postJson(path, token, body);
    }

    public static JSONObject postRequest(String path, String token, JSONObject body) {
        return postJson(path, token, body);
    }

    /** Code 0 or 200, or success true. */
    public static boolean isSuccess(JSONObject reply) {
        if (reply == null) {
            return false;
        }
        int code = reply.optInt("code", -1);
        return code == 0 || code == 200 || reply.optBoolean("success", false);
    }

    public static String errorMessage(JSONObject reply) {
        String message = MallApi.extractErrorMessage(null, reply);
        return message != null ? message : reply == null ? "网络或服务器无响应" : "请求失败";
    }

    /** A sign-in reply: success carries the token in message and the user in json. */
    public static ApiResult toResult(JSONObject reply) {
        if (reply == null) {
            return ApiResult.error("网络或服务器无响应");
        }
        if (!isSuccess(reply)) {
            return ApiResult.error(errorMessage(reply));
        }
        JSONObject data = reply.optJSONObject("data");
        String token = data != null ? data.optString("token", "").trim() : "";
        return ApiResult.ok(token.isEmpty() ? null : token, data);
    }

    public static StringResult toStringResult(JSONObject reply) {
        if (isSuccess(reply)) {
            return new StringResult(true, null);
        }
        return StringResult.failure(errorMessage(reply));
    }

    /** A mall-style reply as an app.mall.ApiResult whose json is the data object. */
    public static app.mall.ApiResult parseResponse(JSONObject reply) {
        if (!isSuccess(reply)) {
            return app.mall.ApiResult.failure(errorMessage(reply));
        }
        JSONObject data = reply.optJSONObject("data");
        return app.mall.ApiResult.successWithJson(data != null ? data : new JSONObject());
    }

    /** Adds the region, upper-cased, as countryCode; a blank region adds nothing. */
    public static void putRegion(String region, JSONObject body) throws org.json.JSONException {
        if (region != null && !region.trim().isEmpty()) {
            body.put("countryCode", region.trim().toUpperCase(Locale.ROOT));
        }
    }

    private static ApiResult login(String path, JSONObject body) {
        try {
            return toResult(post(path, body));
        } catch (Exception e) {
            return ApiResult.error(e.getMessage());
        }
    }

    private static StringResult call(String path, String token, JSONObject body) {
        try {
            return toStringResult(postJson(path, token, body));
        } catch (Exception e) {
            return StringResult.failure(e.getMessage());
        }
    }

    private static app.mall.ApiResult fetchObject(String path, String token, JSONObject body) {
        try {
            return parseResponse(postJson(path, token, body));
        } catch (Exception e) {
            return app.mall.ApiResult.failure(e.getMessage());
        }
    }

    private static String storedToken() {
        RaldevanApplication app = RaldevanApplication.instance;
        return app != null ? SessionStore.getInstance(app).getToken() : null;
    }

    // ---------------------------------------------------------------- sign-in and passwords

    public static ApiResult accountLogin(String account, String password, String region) {
        try {
            JSONObject body = new JSONObject();
            body.put("account", account != null ? account.trim() : "");
            body.put("password", password != null ? password : "");
            putRegion(region, body);
            return login("/mall/mini/audioAuth/loginByPassword", body);
        } catch (Exception e) {
            return ApiResult.error(e.getMessage());
        }
    }

    public static ApiResult loginWithPassword(String account, String password, String region) {
        return accountLogin(account, password, region);
    }

    /** Signs in (or registers, by scene) with a phone and the code sent to it. */
    public static ApiResult codeLogin(String phone, String code, String region, String scene) {
        try {
            JSONObject body = new JSONObject();
            body.put("phone", phone != null ? phone.trim() : "");
            body.put("code", code != null ? code.trim() : "");
            putRegion(region, body);
            body.put("scene", scene != null && !scene.isEmpty() ? scene : "login");
            return login("/mall/mini/audioAuth/loginByPhone", body);
        } catch (Exception e) {
            return ApiResult.error(e.getMessage());
        }
    }

    /** Sends a code to a phone for a scene (login, register, cancel, ...). */
    public static ApiResult submitAction(String phone, String region, String scene) {
        try {
            JSONObject body = new JSONObject();
            body.put("phone", phone != null ? phone.trim() : "");
            putRegion(region, body);
            body.put("scene", scene != null && !scene.isEmpty() ? scene : "login");
            return login("/mall/mini/audioAuth/sendPhoneVerifyCode", body);
        } catch (Exception e) {
            return ApiResult.error(e.getMessage());
        }
    }

    /** Checks the account-deletion code (and password); success carries the user. */
    public static ApiResult verifyAudioCancel(String account, String code, String password, String action) {
        try {
            JSONObject body = new JSONObject();
            body.put("account", account != null ? account.trim() : "");
            body.put("code", code != null ? code.trim() : "");
            body.put("password", password != null ? password : "");
            body.put("action", action);
            return toResult(postJson("/audio/audioUser/verifyCancel", storedToken(), body));
        } catch (Exception e) {
            return ApiResult.error(e.getMessage());
        }
    }

    /** Sends a code to the phone for changing the password. */
    public static StringResult submitPassword(String phone) {
        return sendCode("/mall/mini/audioAuth/sendPhoneVerifyCode", "phone", phone, null, "change");
    }

    /** Sends a code to the e-mail address for changing the password. */
    public static StringResult changePassword(String email, String accountToken) {
        return sendCode("/mall/mini/audioAuth/sendEmailVerifyCode", "email", email, null, "change");
    }

    public static StringResult requestPhoneReset(String phone) {
        return sendCode("/mall/mini/audioAuth/sendPhoneVerifyCode", "phone", phone, null, "reset");
    }

    public static StringResult requestEmailReset(String email, String countryCode) {
        return sendCode("/mall/mini/audioAuth/sendEmailVerifyCode", "email", email, countryCode, "reset");
    }

    private static StringResult sendCode(String path, String key, String account, String region, String scene) {
        try {
            JSONObject body = new JSONObject();
            body.put(key, account != null ? account.trim() : "");
            putRegion(region, body);
            body.put("scene", scene);
            return call(path, null, body);
        } catch (Exception e) {
            return StringResult.failure(e.getMessage());
        }
    }

    public static StringResult resetPasswordByPhone(String phone, String code, String password) {
        return reset("/mall/mini/audioAuth/resetPasswordByPhone", "phone", phone, null, null, code, password);
    }

    public static StringResult resetPasswordByEmail(String email, String countryCode, String code, String password) {
        return reset("/mall/mini/audioAuth/resetPasswordByEmail", "email", email, countryCode, null, code, password);
    }

    /** Sets a new password for the signed-in account with the code sent to its bound e-mail. */
    public static StringResult resetPasswordWithEmail(String email, String accountToken, String code, String password) {
        return reset("/mall/mini/audioAuth/resetPasswordByEmail", "email", email, null, null, code, password);
    }

    /** Sets a new password for the signed-in account with the code sent to its bound phone. */
    public static StringResult resetPasswordWithToken(String phone, String code, String password) {
        return resetPasswordByPhone(phone, code, password);
    }

    private static StringResult reset(String path, String key, String account, String region, String username, String code, String password) {
        try {
            JSONObject body = new JSONObject();
            body.put(key, account != null ? account.trim() : "");
            putRegion(region, body);
            if (username != null && !username.isEmpty()) {
                body.put("username", username);
            }
            body.put("code", code != null ? code.trim() : "");
            body.put("password", password != null ? password : "");
            return call(path, null, body);
        } catch (Exception e) {
            return StringResult.failure(e.getMessage());
        }
    }

    /** Whether the signed-in account has a password: data.hasPassword of the user's info. */
    public static app.mall.ApiResult queryPasswordFlag(String sessionKey) {
        return fetchUserInfo(sessionKey);
    }

    /** The signed-in user's info (token, phone, e-mail, hasPassword, ...). */
    public static app.mall.ApiResult fetchUserInfo(String token) {
        return fetchObject("/audio/audioUser/info", token, new JSONObject());
    }

    public static app.mall.ApiResult fetchProfile(String token) {
        return fetchUserInfo(token);
    }

    /** The signed-in user's info; the profile screen passes the user's phone. */
    public static app.mall.ApiResult fetch(String phone) {
        return fetchUserInfo(storedToken());
    }

    /**
     * The regions offered at sign-in: success, the CountryCode list, the message and the default
     * region code, as QrEncoder's (success, items, message, detail).
     */
    public static QrEncoder fetchCountryList() {
        try {
            JSONObject reply = post("/mall/mini/audioAuth/countries", new JSONObject());
            if (!isSuccess(reply)) {
                return new QrEncoder(false, null, errorMessage(reply), null);
            }
            Object data = reply.opt("data");
            JSONArray list = data instanceof JSONArray ? (JSONArray) data
                    : data instanceof JSONObject ? ((JSONObject) data).optJSONArray("list") : null;
            ArrayList<CountryCode> countries = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                CountryCode code = CountryCode.fromJson(list.optJSONObject(i));
                if (code != null) {
                    countries.add(code);
                }
            }
            String defaultCode = data instanceof JSONObject ? ((JSONObject) data).optString("defaultCode", "") : "";
            return new QrEncoder(true, countries, null, defaultCode);
        } catch (Exception e) {
            return new QrEncoder(false, null, e.getMessage(), null);
        }
    }

    public static QrEncoder fetch() {
        return fetchCountryList();
    }

    public static QrEncoder loadQrEncoder() {
        return fetchCountryList();
    }

    // ---------------------------------------------------------------- saved BLE device

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(BLE_PREFS, 0);
    }

    public static SharedPreferences getPreferences(Context context) {
        return getPrefs(context);
    }

    public static SharedPreferences getBlePrefs(Context context) {
        return getPrefs(context);
    }

    /** Stores the audio device's address and name; null removes them. */
    public static void saveDevice(Context context, String deviceId, String name) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (deviceId == null || deviceId.isEmpty()) {
            editor.remove("welcomer_deviceId").remove("welcomer_device");
        } else {
            JSONObject info = new JSONObject();
            try {
                info.put("deviceId", deviceId);
                info.put("name", name != null && !name.isEmpty() ? name : deviceId);
            } catch (Exception ignored) {
            }
            editor.putString("welcomer_deviceId", deviceId).putString("welcomer_device", info.toString());
        }
        editor.apply();
    }

    public static void clearDevice(Context context, String deviceId, String name) {
        saveDevice(context, deviceId, name);
    }

    /** {deviceId, name} of the saved audio device, or null. */
    public static JSONObject getSavedDeviceInfo(Context context) {
        String json = getPrefs(context).getString("welcomer_device", null);
        try {
            return json != null ? new JSONObject(json) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject getScanTarget(Context context) {
        return getSavedDeviceInfo(context);
    }

    public static JSONObject getWelcomerInfo(Context context) {
        return getSavedDeviceInfo(context);
    }

    public static JSONObject loadUserInfo(Context context) {
        return getSavedDeviceInfo(context);
    }

    /** Stage-1 ids: service, write characteristic, notify characteristic. */
    public static void saveStage1Ids(Context context, String serviceId, String writeCharId, String notifyCharId) {
        putIds(context, "welcomer_stage1_", new String[]{"serviceId", "writeCharId", "notifyCharId"}, serviceId, writeCharId, notifyCharId);
    }

    public static void saveFilters(Context context, String serviceId, String writeCharId, String notifyCharId) {
        saveStage1Ids(context, serviceId, writeCharId, notifyCharId);
    }

    /** Stage-2 ids: service, command characteristic, ask characteristic. */
    public static void saveStage2Ids(Context context, String serviceId, String cmdCharId, String askCharId) {
        putIds(context, "welcomer_stage2_", new String[]{"serviceId", "cmdCharId", "askCharId"}, serviceId, cmdCharId, askCharId);
    }

    public static void saveServiceConfig(Context context, String serviceId, String cmdCharId, String askCharId) {
        saveStage2Ids(context, serviceId, cmdCharId, askCharId);
    }

    public static void saveUuids(Context context, String serviceId, String cmdCharId, String askCharId) {
        saveStage2Ids(context, serviceId, cmdCharId, askCharId);
    }

    /** The toy channel the BLE manager found: service, command and notify characteristics. */
    public static void saveChannelConfig(Context context, String serviceId, String cmdCharId, String notifyCharId) {
        putIds(context, "ble_channel_", new String[]{"serviceId", "cmdCharId", "notifyCharId"}, serviceId, cmdCharId, notifyCharId);
    }

    private static void putIds(Context context, String prefix, String[] keys, String... values) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        for (int i = 0; i < keys.length; i++) {
            if (values[i] == null) {
                editor.remove(prefix + keys[i]);
            } else {
                editor.putString(prefix + keys[i], values[i]);
            }
        }
        editor.apply();
    }

    // ---------------------------------------------------------------- entrance animations

    /** Hides a view and fades it in after the delay; the pending task joins the list. */
    public static void scheduleView(View view, long delayMs, ArrayList tasks) {
        view.setAlpha(0f);
        view.setTranslationY(dpToPx(8, view));
        DelayedViewListTask task = new DelayedViewListTask(view, delayMs, tasks, 0);
        tasks.add(task);
        view.postDelayed(task, delayMs);
    }

    public static void animateIn(View view, long delayMs, ArrayList tasks) {
        scheduleView(view, delayMs, tasks);
    }

    /** The fade-in itself, run when the delay is over. */
    public static void applyDelayed(View view, long delayMs, ArrayList tasks) {
        view.animate().alpha(1f).translationY(0f).setDuration(260L).start();
    }

    /** Cancels the pending fade-ins and shows their views as they are. */
    public static void cancelAll(ArrayList tasks) {
        for (Object task : new ArrayList<Object>(tasks)) {
            if (task instanceof DelayedViewListTask) {
                View view = ((DelayedViewListTask) task).view;
                view.removeCallbacks((Runnable) task);
                view.animate().cancel();
                view.setAlpha(1f);
                view.setTranslationY(0f);
            }
        }
        tasks.clear();
    }

    public static void cancelAnimations(ArrayList tasks) {
        cancelAll(tasks);
    }

    public static void clearTasks(ArrayList tasks) {
        cancelAll(tasks);
    }

    /** The visible children of a group, or the view itself. */
    public static void collectViews(View root, ArrayList out) {
        if (root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    out.add(child);
                }
            }
        } else if (root != null) {
            out.add(root);
        }
    }

    public static void collectChildren(View root, ArrayList out) {
        collectViews(root, out);
    }

    public static int dpToPx(int dp, View view) {
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }

    // ---------------------------------------------------------------- form helpers

    /** A tap outside the focused text field hides the keyboard and clears the focus. */
    public static void handleOutsideTouch(Activity activity, MotionEvent event) {
        if (event == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return;
        }
        View focused = activity.getCurrentFocus();
        if (!(focused instanceof EditText)) {
            return;
        }
        Rect bounds = new Rect();
        focused.getGlobalVisibleRect(bounds);
        if (!bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
            focused.clearFocus();
        }
    }

    public static void handleTouchEvent(Activity activity, MotionEvent event) {
        handleOutsideTouch(activity, event);
    }

    public static void handleTouchOutside(Activity activity, MotionEvent event) {
        handleOutsideTouch(activity, event);
    }

    public static void trackTouch(Activity activity, MotionEvent event) {
        handleOutsideTouch(activity, event);
    }

    public static void dispatchTouch(Activity activity, MotionEvent event) {
        handleOutsideTouch(activity, event);
    }

    /** The keyboard's action moves to the next field, or runs onDone on the last one. */
    public static void chainImeAction(EditText field, EditText next, Runnable onDone) {
        if (field == null) {
            return;
        }
        field.setImeOptions(next != null ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        field.setOnEditorActionListener((view, actionId, event) -> {
            if (next != null) {
                next.requestFocus();
                return true;
            }
            if (onDone != null) {
                onDone.run();
                return true;
            }
            return false;
        });
    }

    public static void linkImeActions(EditText field, EditText next, Runnable onDone) {
        chainImeAction(field, next, onDone);
    }

    public static void linkInput(EditText field, EditText next, Runnable onDone) {
        chainImeAction(field, next, onDone);
    }

    public static void configureEditText(EditText field, EditText next, Runnable onDone) {
        chainImeAction(field, next, onDone);
    }

    /** Opens the app's page in a store, else in the browser. */
    public static void openAppStore(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- checks

    public static void check(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkState(String message, boolean condition) {
        check(message, condition);
    }

    public static void logCheck(String message, boolean condition) {
        check(message, condition);
    }

    public static void require(String message, boolean condition) {
        check(message, condition);
    }

    public static void require(boolean condition) {
        checkArgument(null, condition);
    }

    public static void checkArgument(boolean condition) {
        checkArgument(null, condition);
    }

    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static int checkNonNegative(int value) {
        checkArgument(null, value >= 0);
        return value;
    }

    public static <T> T requireNonNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
