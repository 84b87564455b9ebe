/*
 * Stores an Android app's login session in SharedPreferences and reads it back through layered
 * fallbacks; the same class also serves as a listener adapter whose behaviour depends on what
 * target holds. With kind 0, target is the "audio_ai_auth" preferences file, and getInstance
 * lazily creates one shared store. Stored user data (user_json) and the mall profile
 * (mall_profile_json) are parsed afresh on every read, and getters such as getPhone, getEmail and
 * getCountryCode try the profile, the user data, the open id and the password account in turn.
 * saveProfile merges a new profile, folds it into user_json through mergeUserInfo, and then posts
 * refresh work. Other methods cast target to SteeringWheelView, SearchPresenter,
 * MiniProgramHomeFragment or ContentInfo, so an instance must only receive calls that match its
 * target.
 */
package app.account;

import app.mall.AppExecutors;
import app.mall.AvatarUtils;
import app.mall.MaintenanceTask;
import app.mall.MallApi;
import app.mall.MultiTaskRunnable;

import app.ui.GyroscopeMode;
import app.ui.GyroListener;
import app.ui.SteeringWheelView;
import app.ui.GyroControlView;

import app.ui.handlers.MiniProgramHomeFragment;

import app.util.ToastHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.webbridge.JsBridge;
import ble.DeviceInfo;
import ble.StatusListener;
import core.HttpClient;
import search.SearchPresenter;

import app.util.InlineHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.content.ClipData;
import android.view.ContentInfo;
import android.os.Bundle;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按 {@code kind} 持有不同的委托对象；{@code kind == 0} 时 {@code target} 为保存登录会话的 SharedPreferences。
 * The library code that the minified build merged here (ContentInfoCompat, CameraX, media3, Glide, RecyclerView, appcompat) runs from the library itself.
 */
public class SessionStore implements GyroListener, ble.ScanListener, StatusListener {

    /**
     * volatile, so the double-checked locking in getInstance never lets another thread see a
     * half-constructed store.
     */
    public static volatile SessionStore instance;
    /**
     * Fixed at construction: the Context constructor sets 0 and the ContentInfo constructor sets
     * 1. toString switches on it, and the other constructors take whatever value the caller
     * passes.
     */
    public final int kind;
    /**
     * Every method casts this without checking its type. A target of the wrong type throws
     * ClassCastException, and a null target throws NullPointerException as soon as it is
     * dereferenced.
     */
    public Object target;

    /**
     * target stays null here until something assigns the public field, so only methods that never
     * touch target are usable on such an instance.
     */
    public SessionStore(int kind) {
        this.kind = kind;
    }

    public SessionStore(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Uses the application context so the store never holds on to an Activity. Mode 0 is
     * Context.MODE_PRIVATE.
     */
    public SessionStore(Context context) {
        this.kind = 0;
        this.target = context.getApplicationContext().getSharedPreferences("audio_ai_auth", 0);
    }

    /**
     * The first null check skips the lock once the store exists; the second, inside the lock,
     * stops two racing threads from each creating a store. After the first call, the context
     * argument is ignored.
     */
    public static SessionStore getInstance(Context applicationContext) {
        if (instance == null) {
            synchronized (SessionStore.class) {
                if (instance == null) {
                    instance = new SessionStore(applicationContext);
                }
            }
        }
        return instance;
    }

    /**
     * Returns an 11-digit number that starts with 1, or "" in every other case. Example: "phone:
     * +86 138-0013-8000" loses its prefix, keeps the digits "8613800138000" (13 digits starting
     * with 86), and yields "13800138000".
     */
    public static String normalizePhone(String raw) {
        if (raw == null) {
            return "";
        }
        String cleaned = raw.trim();
        if (cleaned.isEmpty()) {
            return "";
        }
        // The prefix test lowercases with Locale.ROOT, so "PHONE:" matches too. substring(6) drops
        // exactly the six characters of "phone:".
        if (cleaned.toLowerCase(Locale.ROOT).startsWith("phone:")) {
            cleaned = cleaned.substring(6).trim();
        }
        String digits = cleaned.replaceAll("\\D+", "");
        // A leading 86 is dropped only when the total is 13 digits, which turns a country-prefixed
        // number into the 11-digit form that the next check accepts.
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        if (digits.length() == 11 && digits.charAt(0) == '1') {
            return digits;
        }
        return "";
    }

    public static String normalizeEmail(String raw) {
        if (raw == null) {
            return "";
        }
        String trimmed = raw.trim().toLowerCase(Locale.ROOT);
        if (trimmed.isEmpty()) {
            return "";
        }
        if (!trimmed.contains("@")
                || trimmed.indexOf('@') != trimmed.lastIndexOf('@')) {
            return "";
        }
        int idx = trimmed.indexOf('@');
        if (idx <= 0 || idx >= trimmed.length() - 1) {
            return "";
        }
        return trimmed;
    }

    public static String[] parseEmailEntry(String openid) {
        if (openid == null) {
            return null;
        }
        String value = openid.trim();
        if (value.isEmpty() || !value.regionMatches(true, 0, "email:", 0, 6)) {
            return null;
        }
        String body = value.substring(6);
        int colon = body.indexOf(':');
        // The colon must be neither the first nor the last character of the body, so both parts
        // are nonempty before trimming.
        if (colon <= 0 || colon >= body.length() - 1) {
            return null;
        }
        String countryCode = body.substring(0, colon).trim();
        String email = normalizeEmail(body.substring(colon + 1));
        if (countryCode.isEmpty() || email.isEmpty()) {
            return null;
        }
        return new String[]{countryCode, email};
    }

    /**
     * Needs a SteeringWheelView target. It shows or hides the wheel, then hands the same call to
     * the view's listener, which is cast to SessionStore, so calls pass along a chain of stores.
     */
    public void applyExpanded(boolean expanded, GyroscopeMode mode) {
        SteeringWheelView steeringWheelView = (SteeringWheelView) this.target;
        steeringWheelView.setWheelVisible(expanded);
        GyroListener gyroscopeListener = steeringWheelView.gyroscopeListener;
        if (gyroscopeListener != null) {
            ((SessionStore) gyroscopeListener).applyExpanded(expanded, mode);
        }
    }

    /**
     * Replaces user_json with the given object, or with "{}" when it is null, and drops all
     * password fields in one synchronous commit. After a null call, hasUserJson is true but
     * isLoggedIn is false, because "{}" holds no token.
     */
    public void clearPassword(JSONObject userJson) {
        String jsonString = "{}";
        if (userJson != null) {
            jsonString = userJson.toString();
        }
        ((SharedPreferences) this.target).edit().putString("user_json", jsonString).putBoolean("has_password", false).remove("pwd_account").remove("pwd_password").commit();
    }

    /**
     * Tries token, access_token, accessToken, auth_token, then the vendor token key, satoken and
     * saToken; the first nonempty value wins. Example: {"access_token":"abc"} gives "abc".
     * optString also turns non-string values into text. Most of the token-style getters below
     * delegate here.
     */
    public String getAccessToken() {
        JSONObject userJson = this.getUserJson();
        if (userJson == null) {
            return null;
        } else {
            String value = userJson.optString("token", "");
            String result = value;
            if (value.isEmpty()) {
                result = userJson.optString("access_token", "");
            }

            value = result;
            if (result.isEmpty()) {
                value = userJson.optString("accessToken", "");
            }

            result = value;
            if (value.isEmpty()) {
                result = userJson.optString("auth_token", "");
            }

            value = result;
            if (result.isEmpty()) {
                value = userJson.optString("raldevan_token", "");
            }

            result = value;
            if (value.isEmpty()) {
                result = userJson.optString("satoken", "");
            }

            value = result;
            if (result.isEmpty()) {
                value = userJson.optString("saToken", "");
            }

            result = value;
            // An all-empty result becomes null, so callers get null both when user data is missing
            // and when no key holds a token.
            if (value.isEmpty()) {
                result = null;
            }

            return result;
        }
    }

    /**
     * 0 when unset. saveProfile writes it, and mergeUserInfo and saveUserJson pass it to
     * MallApi.resolveTimestamp when they resolve the avatar URL.
     */
    public long getAvatarVersion() {
        return ((SharedPreferences) this.target).getLong("mall_profile_avatar_version", 0L);
    }

    /**
     * Looks up the profile countryCode, then the user-data countryCode, then the country part of
     * an email-style open id, and finally falls back to "CN". Results are uppercased with
     * Locale.ROOT, and any exception also yields "CN".
     */
    public String getCountryCode() {
        String value;
        try {
            JSONObject mall = this.getProfile();
            if (mall != null) {
                String code = mall.optString("countryCode", "").trim();
                value = code;
                if (!code.isEmpty()) {
                    return value.toUpperCase(Locale.ROOT);
                }
            }

            JSONObject userJson = this.getUserJson();
            if (userJson != null) {
                value = userJson.optString("countryCode", "").trim();
                if (!value.isEmpty()) {
                    return value.toUpperCase(Locale.ROOT);
                }
            }

            value = this.getWechatOpenId();
            String[] entry = parseEmailEntry(value);
            String result;
            if (entry == null) {
                result = "CN";
            } else {
                result = entry[0];
                if (result.isEmpty()) {
                    return "CN";
                }

                result = entry[0].toUpperCase(Locale.ROOT);
            }

            return result;
        } catch (Exception exception) {
            return "CN";
        }
    }

    /**
     * Tries the profile email, then the user-data email, then the address in an email-style open
     * id, then the password account if it normalizes as an email. Returns "" when none match or on
     * any exception.
     */
    public String getEmail() {
        try {
            JSONObject mall = this.getProfile();
            if (mall != null) {
                String normalized = normalizeEmail(mall.optString("email", ""));
                String result = normalized;
                if (!normalized.isEmpty()) {
                    return result;
                }
            }

            JSONObject userJson = this.getUserJson();
            if (userJson != null) {
                String normalized = normalizeEmail(userJson.optString("email", ""));
                String result = normalized;
                if (!normalized.isEmpty()) {
                    return result;
                }
            }

            String wechatOpenId = this.getWechatOpenId();
            String[] entry = parseEmailEntry(wechatOpenId);
            if (entry != null) {
                return entry[1];
            } else {
                String pwdAccount = this.getPwdAccount();
                String candidate = normalizeEmail(pwdAccount);
                if (!candidate.isEmpty()) {
                    return candidate;
                }

                return "";
            }
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * While logged in, the account's country wins over a manual pick. Otherwise the stored
     * selection is uppercased, and with no selection getCountryCode decides, which can still read
     * a cached profile.
     */
    public String getSelectedCountryCode() {
        if (this.hasUserJson() && this.hasAccessToken()) {
            return this.getCountryCode();
        }

        String code;
        String selectedCountryCode = ((SharedPreferences) this.target).getString("selected_country_code", "").trim();
        if (!selectedCountryCode.isEmpty()) {
            code = selectedCountryCode.toUpperCase(Locale.ROOT);
        } else {
            code = this.getCountryCode();
        }

        return code;
    }

    /**
     * Checks the stored path with AvatarUtils.isCachedAvatarFile on every read. When the check
     * fails, it returns null and removes the entry asynchronously with apply, so a stale path is
     * also forgotten.
     */
    public String getLocalAvatarPath() {
        SharedPreferences prefs = ((SharedPreferences) this.target);
        String path = prefs.getString("local_avatar_abs_path", null);

        if (path == null || path.isEmpty()) {
            return null;
        }

        File file = new File(path);
        if (!AvatarUtils.isCachedAvatarFile(file)) {
            prefs.edit().remove("local_avatar_abs_path").apply();
            return null;
        }

        return path;
    }

    public long getLocalEditTime() {
        return ((SharedPreferences) this.target).getLong("mall_profile_local_edit_at", 0L);
    }

    /**
     * Gives "" when unset, trimmed otherwise.
     */
    public String getMaterialOpenId() {
        String raw = ((SharedPreferences) this.target).getString("material_library_openid", "");
        return raw == null ? "" : raw.trim();
    }

    /**
     * The order here differs from getEmail: user-data keys come first, then the password account,
     * then the profile keys; the first value that normalizes wins. Example: user
     * {"userName":"alice","phone":"+86 13800138000"} skips the empty contactTel and returns
     * "13800138000" from phone.
     */
    public String getPhone() {
        try {
            String userJsonStr = ((SharedPreferences) this.target).getString("user_json", null);

            if (userJsonStr != null && !userJsonStr.isEmpty()) {
                // user_json is parsed directly here, so malformed JSON throws into the catch and
                // returns "" without trying the password account or the profile.
                JSONObject user = new JSONObject(userJsonStr);

                String[] userKeys = {"contactTel", "phone", "mobile", "userName"};
                for (String key : userKeys) {
                    String status = normalizePhone(user.optString(key, ""));
                    if (!status.isEmpty()) {
                        return status;
                    }
                }
            }

            String pwdAccount = this.getPwdAccount();
            String pwdPhone = normalizePhone(pwdAccount);
            if (!pwdPhone.isEmpty()) {
                return pwdPhone;
            }

            JSONObject mall = this.getProfile();
            if (mall != null) {

                String[] mallKeys = {"loginPhone", "mobile", "phone", "contactTel"};
                for (String key : mallKeys) {
                    String status = normalizePhone(mall.optString(key, ""));
                    if (!status.isEmpty()) {
                        return status;
                    }
                }
            }

            return "";
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Returns null for a missing, empty or unparsable value. Each call builds a new object, so
     * changes to the result are not stored unless written back.
     */
    public JSONObject getProfile() {
        try {
            String str = ((SharedPreferences) this.target).getString("mall_profile_json", null);
            if (str != null && !str.isEmpty()) {
                return new JSONObject(str);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same contract as getProfile, for user_json.
     */
    public JSONObject getUserJson() {
        try {
            String str = ((SharedPreferences) this.target).getString("user_json", null);
            if (str != null && !str.isEmpty()) {
                return new JSONObject(str);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public String getPwdAccount() {
        return ((SharedPreferences) this.target).getString("pwd_account", "");
    }

    /**
     * Checks refreshToken, then refresh_token, in user data. Returns null when there is no user
     * data or neither key holds a value.
     */
    public String getRefreshToken() {
        JSONObject userJson = this.getUserJson();
        if (userJson == null) {
            return null;
        } else {
            String value = userJson.optString("refreshToken", "");
            String result = value;
            if (value.isEmpty()) {
                result = userJson.optString("refresh_token", "");
            }

            value = result;
            if (result.isEmpty()) {
                value = null;
            }

            return value;
        }
    }

    /**
     * Maps a stored empty string to null, as it does for an absent key.
     */
    public String getSessionKey() {
        String value = ((SharedPreferences) this.target).getString("mall_session_key", null);
        return value != null && !value.isEmpty() ? value : null;
    }

    /**
     * Returns the first nonempty value among the five spellings. The loop bound 5 matches the
     * array length.
     */
    public String getWechatOpenId() {
        JSONObject userJson = this.getUserJson();
        if (userJson == null) {
            return null;
        } else {
            String[] keys = new String[]{"openid", "openId", "open_id", "wxOpenid", "wx_openid"};

            for (int i = 0; i < 5; i++) {
                String value = userJson.optString(keys[i], "");
                if (!value.isEmpty()) {
                    return value;
                }
            }

            return null;
        }
    }

    /**
     * True when any token key in user data holds a nonempty value.
     */
    public boolean hasAccessToken() {
        String token = this.getAccessToken();
        return token != null && !token.isEmpty();
    }

    /**
     * All three must hold. Example: savePassword(null, "x", u) sets has_password true but stores
     * "" as the account, so this still returns false.
     */
    public boolean hasPassword() {
        SharedPreferences prefs = (SharedPreferences) this.target;
        return prefs.getBoolean("has_password", false) && !prefs.getString("pwd_account", "").isEmpty() && !prefs.getString("pwd_password", "").isEmpty();
    }

    /**
     * Checks only that the raw string is nonempty, so "{}" or malformed JSON counts as user data.
     */
    public boolean hasUserJson() {
        String value = ((SharedPreferences) this.target).getString("user_json", null);
        return value != null && !value.isEmpty();
    }

    /** Signed in means stored user data together with an access token. */
    public boolean isLoggedIn() {
        return this.hasUserJson() && this.hasAccessToken();
    }

    /**
     * Like the aliases that follow, this returns getAccessToken's result, which is null when no
     * token is stored.
     */
    public String getToken() {
        return this.getAccessToken();
    }

    public String getAuthToken() {
        return this.getAccessToken();
    }

    public String getAccountId() {
        return this.getAccessToken();
    }

    public String getAccountToken() {
        return this.getAccessToken();
    }

    public String getAudioToken() {
        return this.getAccessToken();
    }

    public String getAudioSessionKey() {
        return this.getAccessToken();
    }

    /**
     * login_username is kept apart from pwd_account and user_json; it is "" when unset.
     */
    public String getUsername() {
        return ((SharedPreferences) this.target).getString("login_username", "");
    }

    /**
     * apply writes to disk asynchronously; the in-memory preferences update at once.
     */
    public void setUsername(String username) {
        ((SharedPreferences) this.target).edit().putString("login_username", username).apply();
    }

    /** The account the user signed in with: the password account, else the bound phone or e-mail. */
    public String getLoginAccount() {
        String account = this.getPwdAccount();
        if (account.isEmpty()) {
            account = this.getPhone();
        }
        return account.isEmpty() ? this.getEmail() : account;
    }

    public String getBoundPhone() {
        return this.getPhone();
    }

    public String getBoundEmail() {
        return this.getEmail();
    }

    public JSONObject getUserInfo() {
        return this.getUserJson();
    }

    /**
     * Goes through saveUserJson, so token keys missing from userInfo are carried over from the
     * stored user data.
     */
    public void saveUserInfo(JSONObject userInfo) {
        this.saveUserJson(userInfo);
    }

    public JSONObject getProfileJson() {
        return this.getProfile();
    }

    /** The access token stands in wherever no mall session key is stored yet. */
    public String getSessionToken() {
        return this.getAccessToken();
    }

    public String getSavedToken() {
        return this.getAccessToken();
    }

    public String getResultToken() {
        return this.getAccessToken();
    }

    public String getBackupSessionKey() {
        return this.getAccessToken();
    }

    public String getFallbackKey() {
        return this.getAccessToken();
    }

    public String getFallbackToken() {
        return this.getAccessToken();
    }

    public String getGuestToken() {
        return this.getAccessToken();
    }

    public String getSessionFallback() {
        return this.getAccessToken();
    }

    /** The mall session key, handed to the mall page as its session key. */
    public String getOpenId() {
        return this.getSessionKey();
    }

    public String getLoginId() {
        return this.getWechatOpenId();
    }

    /** The refresh token, handed to the mall page beside the session key and the audio token. */
    public String getNickname() {
        return this.getRefreshToken();
    }

    /** The account's numeric id from the profile, else from the user data; "" when unknown. */
    public String getUserId() {
        // Within each object, userId wins and id is used only when userId is absent. Zero or
        // negative means unknown. Example: profile {"userId":0} with user {"userId":7} gives "7",
        // and profile {"id":42} gives "42".
        JSONObject profile = this.getProfile();
        long id = profile == null ? 0L : profile.optLong("userId", profile.optLong("id", 0L));
        JSONObject userJson = this.getUserJson();
        if (id <= 0L && userJson != null) {
            id = userJson.optLong("userId", userJson.optLong("id", 0L));
        }
        return id > 0L ? String.valueOf(id) : "";
    }

    /**
     * The raw stored string, which is null when the key is absent.
     */
    public String getUserJsonString() {
        return ((SharedPreferences) this.target).getString("user_json", null);
    }

    /** A mall session is valid once its key is an MD5 hex string. */
    public boolean isSessionValid() {
        return MallApi.isMd5Hex(this.getSessionKey());
    }

    /**
     * Both setters below defer to the save methods, with the same handling of empty and null
     * input.
     */
    public void setSessionKey(String sessionKey) {
        this.saveSessionKey(sessionKey);
    }

    public void setMaterialOpenid(String openId) {
        this.saveMaterialOpenId(openId);
    }

    /** Drops every stored session value: user data, tokens, password and profile. */
    public void clearSession() {
        ((SharedPreferences) this.target).edit().clear().commit();
    }

    /**
     * Stores the path only when AvatarUtils.isCachedAvatarFile accepts it. A rejected, null or
     * empty path removes the stored entry instead.
     */
    public void saveLocalAvatarPath(String path) {
        SharedPreferences prefs = ((SharedPreferences) this.target);
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            if (!AvatarUtils.isCachedAvatarFile(file)) {
                prefs.edit().remove("local_avatar_abs_path").apply();
                return;
            }
            HttpClient.putString(prefs, "local_avatar_abs_path", path);
            return;
        }
        prefs.edit().remove("local_avatar_abs_path").apply();
    }

    /**
     * Needs a SearchPresenter target. It looks the device up by address: an identical name and
     * rssi changes nothing; a changed entry is replaced; an unknown address is appended. The list
     * is updated in place, then a new ArrayList copy is published so observers get a new instance.
     * With no list yet, the device is dropped.
     */
    @Override
    public void onDevice(DeviceInfo device) {
        SearchPresenter deviceHostDeviceModel = (SearchPresenter) this.target;
        List deviceList = (List) deviceHostDeviceModel.results.getValue();
        if (deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (((DeviceInfo) deviceList.get(i)).address.equals(device.address)) {
                    DeviceInfo existing = (DeviceInfo) deviceList.get(i);
                    if (existing.name.equals(device.name)
                            && existing.rssi == device.rssi) {
                        return;
                    }
                    deviceList.set(i, device);
                    deviceHostDeviceModel.results.setValue(new ArrayList(deviceList));
                    return;
                }
            }
            deviceList.add(device);
            deviceHostDeviceModel.results.setValue(new ArrayList(deviceList));
        }
    }

    /**
     * Needs a MiniProgramHomeFragment target. Code 1 shows a toast with a string resource, code 2
     * opens the settings dialog, and other codes are ignored.
     */
    @Override
    public void onFailure(int code) {
        MiniProgramHomeFragment miniProgramHomeFragment = (MiniProgramHomeFragment) this.target;
        if (code == 1) {
            ToastHelper.showToast(miniProgramHomeFragment.requireContext(), 2131888004);
        } else if (code == 2) {
            MiniProgramHomeFragment.showSettingsDialog(miniProgramHomeFragment);
        }
    }

    /**
     * Both scan callbacks only flip the presenter's scanning flag.
     */
    @Override
    public void onStop() {
        ((SearchPresenter) this.target).scanning.setValue(Boolean.FALSE);
    }

    @Override
    public void onStart() {
        ((SearchPresenter) this.target).scanning.setValue(Boolean.TRUE);
    }

    /**
     * Passes the flag down the same listener chain that applyExpanded uses, and does nothing on
     * the view itself.
     */
    public void propagateFlag(boolean z) {
        GyroListener gyroListener = ((SteeringWheelView) this.target).gyroscopeListener;
        if (gyroListener != null) {
            ((SessionStore) gyroListener).propagateFlag(z);
        }
    }

    /**
     * Forwards the offsets down the listener chain unchanged.
     */
    public void propagateOffset(float f, float f2) {
        GyroListener gyroListener = ((SteeringWheelView) this.target).gyroscopeListener;
        if (gyroListener != null) {
            ((SessionStore) gyroListener).propagateOffset(f, f2);
        }
    }

    /**
     * Writes the user data and all password fields in one synchronous commit; null inputs become
     * "{}" or "". Unlike saveUserJson, this replaces user_json whole, so earlier token keys are
     * not carried over.
     */
    public void savePassword(String account, String password, JSONObject userJson) {
        JSONObject userObject;
        if (userJson == null) {
            userObject = new JSONObject();
        } else {
            userObject = userJson;
        }

        String accountStr = account;
        if (account == null) {
            accountStr = "";
        }

        String passwordStr = password;
        if (password == null) {
            passwordStr = "";
        }

        ((SharedPreferences) this.target).edit()
                .putString("user_json", userObject.toString())
                .putBoolean("has_password", true)
                .putString("pwd_account", accountStr)
                .putString("pwd_password", passwordStr)
                .commit();
    }

    /**
     * Copies the nickname, gender, birthday, avatar, number and hasPassword fields from the
     * profile into the stored user data. Does nothing when no user data exists, and any exception
     * drops the whole merge because the write comes last.
     */
    public void mergeUserInfo(JSONObject mallProfile) {
        if (mallProfile == null) {
            return;
        }

        try {
            JSONObject userJson = this.getUserJson();
            if (userJson == null) {
                return;
            }

            // The nickname goes under three spellings so that all of them hold the same value.
            String nickname = AvatarUtils.getNickname(mallProfile);
            if (nickname != null && !nickname.isEmpty()) {
                userJson.put("userName", nickname);
                userJson.put("nickName", nickname);
                userJson.put("nickname", nickname);
            }

            // Requiring both has and !isNull stops a JSON null from being stored as 0 through
            // optInt.
            if (mallProfile.has("gender") && !mallProfile.isNull("gender")) {
                userJson.put("gender", mallProfile.optInt("gender"));
            }

            String birthday = mallProfile.optString("birthday", "").trim();
            if (!birthday.isEmpty()) {
                userJson.put("birthday", birthday);
                userJson.put("birthDate", birthday);
            }

            // Avatar URLs that are default avatars or contain headerbg/header_bg are not copied,
            // so the earlier avatar stays.
            long timestamp = MallApi.resolveTimestamp(mallProfile, this.getAvatarVersion());
            String user = AvatarUtils.sessionKeyOf(this);
            String resolved = AvatarUtils.resolveAvatarUrl(mallProfile, user, timestamp);
            if (resolved != null && !resolved.isEmpty() && !AvatarUtils.isDefaultAvatarUrl(resolved)) {
                String lower = resolved.toLowerCase();
                if (!lower.contains("headerbg") && !lower.contains("header_bg")) {
                    userJson.put("avatarUrl", resolved);
                    userJson.put("headImg", resolved);
                    userJson.put("avatar", resolved);
                }
            }

            String raldevanNo = mallProfile.optString("raldevanNo", "").trim();
            if (raldevanNo.isEmpty()) {
                raldevanNo = mallProfile.optString("raldevan_no", "").trim();
            }

            if (!raldevanNo.isEmpty()) {
                userJson.put("raldevanNo", raldevanNo);
                userJson.put("raldevan_no", raldevanNo);
            }

            if (mallProfile.has("hasPassword") && !mallProfile.isNull("hasPassword")) {
                userJson.put("hasPassword", mallProfile.optBoolean("hasPassword"));
            }

            SharedPreferences prefs = (SharedPreferences) this.target;
            // commit, so saveProfile's refresh notifications that follow already see the merged
            // user data.
            prefs.edit().putString("user_json", userJson.toString()).commit();
        } catch (Exception ignored) {
            return;
        }
    }

    /**
     * Does nothing when both values are empty. The openid is always overwritten, but the token is
     * only set when none is stored. Example: stored "old" and new "new" leaves "old" in place.
     */
    public void saveLoginCredentials(String openId, String accessToken) {
        if ((openId != null && !openId.isEmpty())
                || (accessToken != null && !accessToken.isEmpty())) {
            try {
                JSONObject userJson = this.getUserJson();
                JSONObject json = userJson != null ? userJson : new JSONObject();
                if (openId != null && !openId.isEmpty()) {
                    json.put("openid", openId);
                }

                if (accessToken != null && !accessToken.isEmpty()) {
                    String preserveToken = this.getAccessToken();
                    if (preserveToken == null || preserveToken.isEmpty()) {
                        json.put("token", accessToken);
                    }
                }

                ((SharedPreferences) this.target).edit().putString("user_json", json.toString()).apply();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Ignores null, empty, "null" and "undefined" in any case. A value wrapped in double quotes
     * goes through InlineHelpers.trimEnds(1, 1, value), is trimmed again, and is stored only if
     * still nonempty.
     */
    public void saveMaterialOpenId(String openId) {
        if (openId == null) {
            return;
        }
        String value = openId.trim();
        if (!value.isEmpty() && !"null".equalsIgnoreCase(value) && !"undefined".equalsIgnoreCase(value)) {
            if (value.length() >= 2 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
                value = InlineHelpers.trimEnds(1, 1, value);
            }

            value = value.trim();
            if (!value.isEmpty()) {
                HttpClient.putString((SharedPreferences) this.target, "material_library_openid", value);
            }
        }
    }

    /**
     * A null profile clears the profile, its avatar version and its edit time. A non-null one is
     * merged with the cache through MallApi.mergeCachedResponse using the local edit time, and is
     * written only when MallApi.isSameUserProfile reports a change.
     */
    public void saveProfile(JSONObject mallProfileJson) {
        SharedPreferences prefs = (SharedPreferences) this.target;

        if (mallProfileJson == null) {
            String value = prefs.getString("mall_profile_json", null);
            // When nothing is stored, it returns early, so no refresh is posted or broadcast.
            if (value == null) {
                return;
            }
            prefs.edit()
                    .remove("mall_profile_json")
                    .remove("mall_profile_avatar_version")
                    .remove("mall_profile_local_edit_at")
                    .apply();
            AppExecutors.mainHandler.post(new MaintenanceTask(0));
            JsBridge.dispatchRefreshToAll();
        } else {
            JSONObject current = this.getProfile();
            JSONObject next = MallApi.mergeCachedResponse(current, mallProfileJson, this.getLocalEditTime());
            if (MallApi.isSameUserProfile(current, next)) {
                return;
            }

            long currentAvatarVersion = this.getAvatarVersion();

            long avatarVersion;
            // The avatar version keeps its value when MallApi.isSameProfile holds; otherwise it
            // becomes the current time in milliseconds.
            if (MallApi.isSameProfile(current, next)) {
                avatarVersion = currentAvatarVersion;
            } else {
                avatarVersion = System.currentTimeMillis();
            }

            // Committed synchronously before mergeUserInfo, which reads the avatar version when it
            // resolves the avatar URL.
            prefs.edit()
                    .putString("mall_profile_json", next.toString())
                    .putLong("mall_profile_avatar_version", avatarVersion)
                    .commit();
            this.mergeUserInfo(next);
            AppExecutors.mainHandler.post(new MaintenanceTask(0));
            JsBridge.dispatchRefreshToAll();

            JSONObject nvc = next;
            // The merged profile is then handed to a background task with this store.
            MultiTaskRunnable task = new MultiTaskRunnable(this, 0, nvc);
            AppExecutors.backgroundExecutor.execute(task);
        }
    }

    /**
     * The code is trimmed and uppercased, and null or blank becomes "CN"; for example, " us "
     * becomes "US". markUserPicked can set country_user_picked, but a false argument never clears
     * it.
     */
    public void saveSelectedCountry(String countryCode, boolean markUserPicked) {
        String normalized;
        if (countryCode != null) {
            normalized = countryCode.trim().toUpperCase(Locale.ROOT);
        } else {
            normalized = "";
        }
        String code = normalized.isEmpty() ? "CN" : normalized;

        SharedPreferences.Editor editor = ((SharedPreferences) this.target).edit().putString("selected_country_code", code);
        if (markUserPicked) {
            editor.putBoolean("country_user_picked", true);
        }

        editor.apply();
    }

    /**
     * Removes only the selection; country_user_picked stays.
     */
    public void clearCountry() {
        ((SharedPreferences) this.target).edit().remove("selected_country_code").apply();
    }

    /**
     * A null or empty key removes the stored key. Both paths commit synchronously.
     */
    public void saveSessionKey(String sessionKey) {
        SharedPreferences prefs = (SharedPreferences) this.target;
        if (sessionKey != null && !sessionKey.isEmpty()) {
            prefs.edit().putString("mall_session_key", sessionKey).commit();
        } else {
            prefs.edit().remove("mall_session_key").commit();
        }
    }

    /**
     * Copies input's keys into a new object, then brings back any token or refresh key from the
     * old data that is missing or empty in the new one. Example: old {"token":"t1"} with input
     * {"token":""} keeps "t1". Any exception drops the save.
     */
    public void saveUserJson(JSONObject input) {
        SharedPreferences prefs = (SharedPreferences) this.target;
        if (input == null) {
            return;
        }

        try {
            JSONObject oldJson = this.getUserJson();
            JSONObject json = new JSONObject();

            JSONArray names = input.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String key = names.getString(i);
                    json.put(key, input.get(key));
                }
            }

            if (oldJson != null) {
                String[] keys = {
                        "token", "access_token", "accessToken",
                        "auth_token", "raldevan_token", "satoken", "saToken",
                        "refreshToken", "refresh_token"
                };
                for (String key : keys) {
                    if ((!json.has(key) || json.optString(key, "").isEmpty())
                            && oldJson.has(key)) {
                        json.put(key, oldJson.opt(key));
                    }
                }
            }

            // The calendar birthday is written first, so a nonempty profile birthday further down
            // overrides it.
            String birthday = prefs.getString("birthday_calendar_yyyy_mm_dd", null);
            if (birthday != null && !birthday.isEmpty()) {
                try {
                    json.put("birthday", birthday);
                    json.put("birthDate", birthday);
                } catch (Exception ignored) {
                }
            }

            JSONObject profile = this.getProfile();
            if (profile != null) {
                String nickname = AvatarUtils.getNickname(profile);
                if (nickname != null && !nickname.isEmpty()) {
                    json.put("userName", nickname);
                    json.put("nickName", nickname);
                    json.put("nickname", nickname);
                }

                if (profile.has("gender") && !profile.isNull("gender")) {
                    json.put("gender", profile.optInt("gender"));
                }

                // This value is the profile birthday, and it replaces the calendar value set
                // above.
                String avatar = profile.optString("birthday", "").trim();
                if (!avatar.isEmpty()) {
                    json.put("birthday", avatar);
                    json.put("birthDate", avatar);
                }

                long timestamp = MallApi.resolveTimestamp(profile, this.getAvatarVersion());
                String user = AvatarUtils.sessionKeyOf(this);
                String resolved = AvatarUtils.resolveAvatarUrl(profile, user, timestamp);
                if (resolved != null && !resolved.isEmpty() && !AvatarUtils.isDefaultAvatarUrl(resolved)) {
                    String lower = resolved.toLowerCase();
                    if (!lower.contains("headerbg") && !lower.contains("header_bg")) {
                        json.put("avatarUrl", resolved);
                        json.put("headImg", resolved);
                        json.put("avatar", resolved);
                    }
                }
            }

            // apply, so the write to disk is asynchronous, unlike the commit in mergeUserInfo.
            prefs.edit().putString("user_json", json.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs a SteeringWheelView target. Unless the sensor view is active in MODE2, it rotates the
     * wheel to -28 degrees for state 4, 28 for state 5, and 0 otherwise, over 120 ms. It cancels
     * any running animation first so the new target starts cleanly. The call is always forwarded
     * down the listener chain.
     */
    public void rotateIndicator(int absoluteAdapterPosition, int state) {
        SteeringWheelView steeringWheelView = (SteeringWheelView) this.target;
        GyroControlView gyroControlView = steeringWheelView.sensorView;
        if (gyroControlView == null || !gyroControlView.active || gyroControlView.getMode() != GyroscopeMode.MODE2) {
            View view = steeringWheelView.wheelView;
            if (view != null) {
                float targetRotation = 0.0f;
                if (state == 4) {
                    targetRotation = -28.0f;
                } else if (state == 5) {
                    targetRotation = 28.0f;
                }
                view.animate().cancel();
                steeringWheelView.wheelView.animate().rotation(targetRotation).setDuration(120L).start();
            }
        }

        GyroListener gyroListener = steeringWheelView.gyroscopeListener;
        if (gyroListener != null) {
            ((SessionStore) gyroListener).rotateIndicator(absoluteAdapterPosition, state);
        }

    }

    /**
     * States 11 and 12 never open the dialog. Any other state opens it once, and
     * settingsDialogShown stays set until state 12 resets it.
     */
    @Override
    public void onState(int i) {
        MiniProgramHomeFragment miniProgramHomeFragment = (MiniProgramHomeFragment) this.target;
        if (i != 12 && i != 11 && !miniProgramHomeFragment.settingsDialogShown) {
            MiniProgramHomeFragment.showSettingsDialog(miniProgramHomeFragment);
        } else if (i == 12) {
            miniProgramHomeFragment.settingsDialogShown = false;
        }
    }

    /**
     * Wraps a ContentInfo as kind 1. A null argument throws NullPointerException before any field
     * is assigned.
     */
    public SessionStore(ContentInfo contentInfo) {
        this.kind = 1;
        Objects.requireNonNull(contentInfo);
        this.target = (ContentInfo) contentInfo;
    }

    public ClipData getClip2() {
        return ((ContentInfo) this.target).getClip();
    }

    public int getFlags() {
        return ((ContentInfo) this.target).getFlags();
    }

    public ContentInfo getContentInfo() {
        return (ContentInfo) this.target;
    }

    public int getSource() {
        return ((ContentInfo) this.target).getSource();
    }

    /**
     * Ignores its arguments and always reports the action as unhandled.
     */
    public boolean handleAction(int mode, int detail, Bundle data) {
        return false;
    }

    public void onItemsChanged(List list) {
    }

    /**
     * Kind 1 prints the wrapped ContentInfo inside "ContentInfoCompat{...}"; other kinds use
     * Object's default.
     */
    public String toString() {
        switch (this.kind) {
            case 1:
                return "ContentInfoCompat{" + ((ContentInfo) this.target) + "}";
            default:
                return super.toString();
        }
    }

    /**
     * The GyroListener callbacks route to the chain methods above, so each needs a
     * SteeringWheelView target.
     */
    @Override
    public void onButtonVisibility(boolean visible, GyroscopeMode mode) { applyExpanded(visible, mode); }

    @Override
    public void onTransferStatusChange(boolean transferring) { propagateFlag(transferring); }

    /**
     * directionY arrives in rotateIndicator as the state compared with 4 and 5.
     */
    @Override
    public void onDirectionChange(int directionX, int directionY) { rotateIndicator(directionX, directionY); }

    /**
     * pitch and roll are passed through as the two offsets.
     */
    @Override
    public void onYawPitchUpdate(float pitch, float roll) { propagateOffset(pitch, roll); }
}
