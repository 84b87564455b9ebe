/*
 * Static helpers for a device and account app, plus a few instance and abstract members. The
 * profile header background is cached as one local file, with a preferences record of its owner
 * open id and version. syncHeaderBg reconciles that cache with the server profile by downloading,
 * uploading through uploadHeaderBg, or deleting. Product numbers are pulled from device JSON
 * through a fixed chain of fallbacks that ends in stored device lists. Scene maps are kept in line
 * with a scene count, and scene labels are parsed and rebuilt in a shared numbered format. The
 * remaining members cover OTA preference keys, view alpha and flags, handlers, gallery saving,
 * spans, device ids, flash checks and app-locale file storage.
 */
package app.device;

import app.mall.MallApi;
import app.mall.AvatarUtils;
import app.mall.SessionTokenCache;
import app.mall.ApiResult;

import app.media.util.ComponentNode;
import app.media.util.ComponentContainer;

import app.camera.preview.ViewDragUtils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ColorStateListDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;

import androidx.camera.camera2.internal.compat.quirk.FlashAvailabilityBufferUnderflowQuirk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.BufferUnderflowException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import app.core.ComponentWrapper;
import app.core.NodeWrapper;

import app.media2.ImageUtils;

import app.account.AppUtils;
import app.account.SessionStore;

import app.deeplink.DeepLinkUtils;

import app.remote.ProgramApi;

import app.prefs.AppPrefs;

import com.raldevan.app.R;
import app.scene.SceneEntry;
import app.scene.UuidDashFilter;

import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;

import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks;



/**
 * The class is abstract, so setViewAlpha, getViewAlpha and setViewFlags need an instance of a
 * concrete subclass. The static fields below are still shared by every instance.
 */
public abstract class DeviceHelper {
    /**
     * Holds the reflective handle to View's private flags field after the first lookup, and stays
     * null if that lookup failed.
     */
    public static Field viewFlagsField;
    /**
     * Set after the first lookup attempt whether it worked or not, so the reflective lookup runs
     * at most once per process.
     */
    public static boolean viewFlagsFetched;
    /**
     * Starts true and is switched off for good on the first NoSuchMethodError. After that, both
     * alpha methods go straight to the plain alpha property.
     */
    public static boolean transitionAlphaSupported = true;

    /**
     * Returns the custom header only when getHeaderBgFile finds a non-empty file, isHeaderBgOwner
     * accepts the current user and the file decodes. A missing file, another owner's file or an
     * undecodable file (decodeFile returns null) all fall back to the bundled login_head drawable.
     */
    public static Bitmap loadHeaderBitmap(Context ctx) {
        File f = getHeaderBgFile(ctx);
        if (f != null && isHeaderBgOwner(ctx)) {
            Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
            if (bm != null) {
                return bm;
            }
        }
        return BitmapFactory.decodeResource(ctx.getResources(), DrawableIds.login_head);
    }

    /**
     * Applies the same three checks as loadHeaderBitmap, but writes the result straight into the
     * view. The early return keeps the fallback drawable from replacing a decoded bitmap.
     */
    public static void loadHeaderBgInto(ImageView target) {
        Context ctx = target.getContext();
        File f = getHeaderBgFile(ctx);
        if (f != null && isHeaderBgOwner(ctx)) {
            Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
            if (bm != null) {
                target.setImageBitmap(bm);
                return;
            }
        }
        target.setImageResource(DrawableIds.login_head);
    }

    /**
     * Resolves the path filesDir/profile_header/header_bg.jpg. A zero-length file is reported as
     * null, just like a missing one, so an empty leftover is never treated as a header.
     */
    public static File getHeaderBgFile(Context ctx) {
        File dir = getHeaderBgDir(ctx);
        File f = new File(dir, "header_bg.jpg");
        if (f.isFile() && f.length() > 0) {
            return f;
        }
        return null;
    }

    /**
     * Only builds the path and does not create the directory; syncHeaderBg creates it before it
     * downloads.
     */
    public static File getHeaderBgDir(Context ctx) {
        return new File(ctx.getApplicationContext().getFilesDir(), "profile_header");
    }

    /**
     * With no current open id the answer is false. With no stored owner the file counts as
     * unclaimed and any user may use it. Otherwise the ids must match exactly: stored "A" with
     * current "B" gives false.
     */
    public static boolean isHeaderBgOwner(Context ctx) {
        String open = AvatarUtils.currentOpenId(ctx);
        if (open == null || open.isEmpty()) {
            return false;
        }
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences("raldevan_profile_header_bg", 0);
        String ownerOpenid = sp.getString("owner_openid", "");
        return ownerOpenid.isEmpty() || open.equals(ownerOpenid);
    }

    /**
     * Returns true only when the local file was replaced or deleted, which tells the caller to
     * reload the header. It returns false on a cache hit, on any failure and on the upload path,
     * because the local image is unchanged in all of those cases.
     */
    public static boolean syncHeaderBg(Context ctx, JSONObject profile) {
        boolean hasHeaderBg;
        HttpURLConnection conn = null;
        Context appCtx = ctx.getApplicationContext();
        // The profile's own open id is preferred, and the session's current id is used only when
        // the profile lacks one. With neither, there is no owner to compare against, so nothing is
        // done.
        String openId = AvatarUtils.getOpenId(profile);
        if (openId == null || openId.isEmpty()) {
            openId = AvatarUtils.currentOpenId(appCtx);
        }
        if (openId == null || openId.isEmpty()) {
            return false;
        }
        if (profile == null) {
            hasHeaderBg = false;
        } else {
            // Three encodings of the flag are accepted: boolean true, the integer 1, or the string
            // "true" in any case with surrounding spaces, so "TRUE " counts as true.
            hasHeaderBg = profile.optBoolean("hasHeaderBg", false) || profile.optInt("hasHeaderBg", 0) == 1 || "true".equalsIgnoreCase(profile.optString("hasHeaderBg", "").trim());
        }
        // A missing version reads as 0, which also matches a record that was never written, since
        // the cached version defaults to 0 as well.
        long serverVersion = profile == null ? 0L : profile.optLong("headerBgVersion", 0L);
        SharedPreferences sp = appCtx.getApplicationContext().getSharedPreferences("raldevan_profile_header_bg", 0);
        String cachedOwner = sp.getString("owner_openid", "");
        long cachedVersion = sp.getLong("version", 0L);
        File existing = getHeaderBgFile(appCtx);
        if (hasHeaderBg) {
            // All three must hold to skip the download: a file exists, it belongs to this open id,
            // and its version equals the server's. For example, server version 3 against cached 2
            // forces a fresh download.
            boolean cachedHit = existing != null && openId.equals(cachedOwner) && serverVersion == cachedVersion;
            if (cachedHit) {
                return false;
            }
            try {
                try {
                    // The version goes into the query string, and caching is also turned off, so a
                    // new version is always fetched from the server rather than served stale.
                    String urlStr = app.net.UrlConnections.resolve("https://www.shop.example/mall/mini/user/headerBg?openid=") + URLEncoder.encode(openId, "UTF-8") + "&v=" + serverVersion;
                    URL url = new URL(urlStr);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(60000);
                    conn.setRequestMethod("GET");
                    conn.setUseCaches(false);
                    int code = conn.getResponseCode();
                    if (code != 200) {
                        return false;
                    }
                    File dir = getHeaderBgDir(appCtx);
                    // Returns before anything is written if the directory cannot be created, so no
                    // partial file is left behind.
                    if (!dir.exists() && !dir.mkdirs()) {
                        return false;
                    }
                    // The body is streamed into a temporary file first, so an interrupted or empty
                    // download never clobbers the existing header_bg.jpg.
                    File tmp = new File(dir, "header_bg_dl.tmp");
                    File dst = new File(getHeaderBgDir(appCtx), "header_bg.jpg");
                    long total = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[16384];
                        while (true) {
                            int r = in.read(buf);
                            if (r <= 0) {
                                break;
                            }
                            os.write(buf, 0, r);
                            total += r;
                        }
                        // An empty response body deletes the temporary file and leaves the
                        // previous header and its record untouched.
                        if (total <= 0) {
                            tmp.delete();
                            return false;
                        }
                    }
                    // renameTo does not promise to replace an existing target, so the old image is
                    // removed before the rename.
                    if (dst.exists()) {
                        dst.delete();
                    }
                    boolean ok = tmp.renameTo(dst);
                    // A false result from renameTo is treated as failure only when either the
                    // temporary or the destination file is absent afterwards.
                    if (!ok && (!tmp.exists() || !dst.exists())) {
                        return false;
                    }
                    SharedPreferences.Editor edit = appCtx.getApplicationContext().getSharedPreferences("raldevan_profile_header_bg", 0).edit();
                    // The owner and version are written synchronously with commit, and only once
                    // the file is in place, so the next call sees a cache hit for this version.
                    edit.putString("owner_openid", openId).putLong("version", serverVersion).commit();
                    return true;
                } catch (Exception e) {
                    e.getMessage();
                    return false;
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // The server reports no background. A local file that is unclaimed or owned by this user
        // is pushed up instead, and an unclaimed file is claimed first. The upload's own result is
        // ignored, and false is returned because the local file did not change.
        boolean canUpload = existing != null && (cachedOwner.isEmpty() || openId.equals(cachedOwner));
        if (canUpload) {
            if (!openId.equals(cachedOwner)) {
                sp.edit().putString("owner_openid", openId).apply();
            }
            uploadHeaderBg(appCtx);
            return false;
        }
        // A file left by a different owner is deleted and the owner and version keys are cleared.
        // For example, cached owner "A", current user "B" and no server background lead to the
        // deletion and a true result.
        boolean ownerChanged = !cachedOwner.isEmpty() && !openId.equals(cachedOwner);
        if (ownerChanged && existing != null) {
            File oldFile = new File(getHeaderBgDir(appCtx), "header_bg.jpg");
            if (oldFile.exists()) {
                oldFile.delete();
            }
            SharedPreferences.Editor edit2 = appCtx.getApplicationContext().getSharedPreferences("raldevan_profile_header_bg", 0).edit();
            edit2.remove("owner_openid").remove("version").commit();
            return true;
        }
        // This point is reached only when no local file exists, so there is nothing to upload or
        // delete.
        return false;
    }

    /**
     * Needs a local file and a session token that MallApi.isValidToken accepts. It uploads the
     * image, then sends the returned URL as headerBgUrl in a profile update. It returns true only
     * when the upload, the update and the local bookkeeping all succeed, and any earlier failure
     * returns false without touching preferences.
     */
    public static boolean uploadHeaderBg(Context ctx) {
        File f = getHeaderBgFile(ctx);
        if (f == null) {
            return false;
        }
        SessionStore store = SessionStore.getInstance(ctx);
        String token = SessionTokenCache.getSessionToken(ctx);
        if (!MallApi.isValidToken(token)) {
            return false;
        }
        String bgUrl = ImageUtils.uploadImage(ctx, f, 1800000);
        // A null URL means the image upload failed, so the profile is left alone.
        if (bgUrl == null) {
            return false;
        }
        ApiResult result;
        try {
            JSONObject body = new JSONObject();
            body.put("headerBgUrl", bgUrl);
            result = MallApi.updateUserProfile(token, store.getUserId(), 90000, body);
            if (!result.success) {
                return false;
            }
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
        JSONObject data = result.json;
        if (data == null) {
            return false;
        }
        try {
            // The owner comes from the response, falling back to the session's current open id. If
            // both are null, the stored owner is left as it was, but the version is still written.
            String owner = AvatarUtils.getOpenId(data);
            if (owner == null) {
                owner = AvatarUtils.currentOpenId(ctx);
            }
            SharedPreferences.Editor edit = ctx.getApplicationContext().getSharedPreferences("raldevan_profile_header_bg", 0).edit();
            if (owner != null) {
                edit.putString("owner_openid", owner);
            }
            // The version is taken from the server's response, and defaults to 0. Storing it lets
            // the next syncHeaderBg with the same version hit the cache and skip a re-download of
            // the image just uploaded.
            edit.putLong("version", data.optLong("headerBgVersion", 0L));
            edit.commit();
            store.saveProfile(data);
            data.optLong("headerBgVersion", 0L);
            return true;
        } catch (Exception e2) {
            e2.getMessage();
            return false;
        }
    }

    /**
     * Falls through from the trimmed login id, to the trimmed phone, to the literal "guest". A
     * blank login id with phone "13800138000" gives the phone.
     */
    public static String getOwnerOpenId(Context ctx) {
        SessionStore cfg = SessionStore.getInstance(ctx);
        String wx = cfg.getLoginId();
        if (wx != null && !wx.trim().isEmpty()) {
            return wx.trim();
        }
        String phone = cfg.getPhone();
        if (!phone.trim().isEmpty()) {
            return phone.trim();
        }
        return "guest";
    }

    /**
     * Leaves the device as it is if it already has a product number. Otherwise it tries the
     * control-page metadata, then the component tree, then cached devices with the same uuid, then
     * the user device array, then the local device config, and writes the first non-empty result
     * under product_no. All exceptions are swallowed, so the device may stay without one. uuid
     * must be non-null.
     */
    public static void fillProductNo(Context ctx, JSONObject device, String uuid) {
        if (!getProductNo(device).isEmpty()) {
            return;
        }
        try {
            String pn = getProductNoFromMetadata(device);
            if (!pn.isEmpty()) {
                device.put("product_no", pn);
                return;
            }
            String pn2 = getProductNoFromPage(device);
            if (!pn2.isEmpty()) {
                device.put("product_no", pn2);
                return;
            }
            // Only cached entries whose uuid matches are resolved. resolveProductNo may itself
            // search both device arrays, so those arrays can be scanned again below.
            for (JSONObject cached : AppPrefs.getInstance(ctx).getDeviceList()) {
                if (cached != null && uuid.equals(cached.optString("uuid", ""))) {
                    String pn3 = resolveProductNo(ctx, cached, uuid);
                    if (!pn3.isEmpty()) {
                        device.put("product_no", pn3);
                        return;
                    }
                }
            }
            // The user's device list is checked before the locally loaded config; the config is
            // read only if the user list has no match.
            String pn4 = findProductNoByUuid(uuid, AppPrefs.getInstance(ctx).getUserDevices());
            if (pn4.isEmpty()) {
                pn4 = findProductNoByUuid(uuid, ViewDragUtils.loadDeviceConfig(ctx));
            }
            if (!pn4.isEmpty()) {
                device.put("product_no", pn4);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same lookup order as fillProductNo, but returns the value instead of storing it. A
     * null or empty uuid is replaced by the device's own trimmed uuid, and "" is returned when
     * neither exists.
     */
    public static String resolveProductNo(Context ctx, JSONObject device, String uuid) {
        String pn = getProductNo(device);
        if (!pn.isEmpty()) {
            return pn;
        }
        String pn2 = getProductNoFromMetadata(device);
        if (!pn2.isEmpty()) {
            return pn2;
        }
        String pn3 = getProductNoFromPage(device);
        if (!pn3.isEmpty()) {
            return pn3;
        }
        if ((uuid == null || uuid.isEmpty()) && device != null) {
            String devUuid = device.optString("uuid", "").trim();
            uuid = devUuid;
        }
        if (uuid == null || uuid.isEmpty()) {
            return "";
        }
        JSONArray userDevices = AppPrefs.getInstance(ctx).getUserDevices();
        String pn4 = findProductNoByUuid(uuid, userDevices);
        if (!pn4.isEmpty()) {
            return pn4;
        }
        JSONArray localDevices = ViewDragUtils.loadDeviceConfig(ctx);
        return findProductNoByUuid(uuid, localDevices);
    }

    /**
     * A blank id returns "" without a request. Otherwise the program detail is fetched by the
     * trimmed id and read with the same three extractors, in the same order. Any exception,
     * including a failed request, yields "".
     */
    public static String fetchProductNo(String scenePi) {
        if (scenePi == null || scenePi.trim().isEmpty()) {
            return "";
        }
        try {
            ProgramApi.getInstance();
            JSONObject detail = ProgramApi.fetchProgramDetail(15000, 20000, scenePi.trim());
            String pn = getProductNo(detail);
            if (!pn.isEmpty()) {
                return pn;
            }
            String pn2 = getProductNoFromMetadata(detail);
            if (!pn2.isEmpty()) {
                return pn2;
            }
            String pn3 = getProductNoFromPage(detail);
            return pn3;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Scans the array in order. An entry with a matching uuid but no product number does not stop
     * the scan, so a later duplicate entry for the same uuid can still supply one. targetUuid must
     * be non-null.
     */
    public static String findProductNoByUuid(String targetUuid, JSONArray devices) {
        if (devices == null) {
            return "";
        }
        for (int i = 0; i < devices.length(); i++) {
            JSONObject dev = devices.optJSONObject(i);
            if (dev != null && targetUuid.equals(dev.optString("uuid", ""))) {
                String pn = getProductNo(dev);
                if (!pn.isEmpty()) {
                    return pn;
                }
                String pn2 = getProductNoFromMetadata(dev);
                if (!pn2.isEmpty()) {
                    return pn2;
                }
                String pn3 = getProductNoFromPage(dev);
                if (!pn3.isEmpty()) {
                    return pn3;
                }
            }
        }
        return "";
    }

    /**
     * Reads product_no, then productNo, then projectNo, and takes the first value that is
     * non-blank after trimming. Values that AppUtils.isValidCode accepts are passed through
     * AppUtils.normalizeCode; others are returned trimmed. For example, {"product_no":"
     * ","productNo":"X1"} gives "X1", normalized if valid.
     */
    public static String getProductNo(JSONObject jo) {
        String s2;
        if (jo == null) {
            return "";
        }
        String v = jo.optString("product_no", "").trim();
        if (v.isEmpty()) {
            String v2 = jo.optString("productNo", "").trim();
            v = v2;
        }
        if (v.isEmpty() && (v = jo.optString("projectNo", "").trim()).isEmpty()) {
            return "";
        }
        if (AppUtils.isValidCode(v)) {
            s2 = AppUtils.normalizeCode(v);
        } else {
            s2 = v;
        }
        return s2;
    }

    /**
     * control_page is a JSON document stored as a string inside packages, so it is parsed here and
     * its metadata object is read with getProductNo. Malformed JSON, or a missing packages object
     * or metadata object, gives "".
     */
    public static String getProductNoFromMetadata(JSONObject device) {
        if (device == null) {
            return "";
        }
        try {
            JSONObject packages = device.optJSONObject("packages");
            if (packages == null) {
                return "";
            }
            String cp = packages.optString("control_page", "");
            if (cp.isEmpty()) {
                return "";
            }
            JSONObject root = new JSONObject(cp);
            JSONObject meta = root.optJSONObject("metadata");
            if (meta != null) {
                String pn = getProductNo(meta);
                if (!pn.isEmpty()) {
                    return pn;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Parses the same embedded control_page string, but searches its componentsTree array instead
     * of metadata. A parse failure gives "".
     */
    public static String getProductNoFromPage(JSONObject device) {
        if (device == null) {
            return "";
        }
        try {
            JSONObject packages = device.optJSONObject("packages");
            if (packages == null) {
                return "";
            }
            String cp = packages.optString("control_page", "");
            if (cp.isEmpty()) {
                return "";
            }
            JSONObject root = new JSONObject(cp);
            JSONArray tree = root.optJSONArray("componentsTree");
            return findProductNoInTree(tree);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Depth-first, pre-order search. A node's props are checked only for the four audio component
     * names, matched ignoring case. Then its children are searched before the next sibling, and
     * the first hit anywhere ends the search. Recursion depth follows the nesting of the tree.
     */
    public static String findProductNoInTree(JSONArray tree) {
        if (tree == null) {
            return "";
        }
        for (int i = 0; i < tree.length(); i++) {
            JSONObject node = tree.optJSONObject(i);
            if (node != null) {
                String compName = node.optString("componentName", "");
                if ("AudioWebView".equalsIgnoreCase(compName) || "VoiceModule".equalsIgnoreCase(compName) || "AudioDeviceWebView".equalsIgnoreCase(compName) || "SmartSensorSpeaker".equalsIgnoreCase(compName)) {
                    String pn = getProductNo(node.optJSONObject("props"));
                    if (!pn.isEmpty()) {
                        return pn;
                    }
                }
                String fromChildren = findProductNoInTree(node.optJSONArray("children"));
                if (!fromChildren.isEmpty()) {
                    return fromChildren;
                }
            }
        }
        return "";
    }

    /**
     * Input is "|"-separated entries of the form key:label. An entry is kept only if it has a
     * colon followed by a non-blank label; the key is kept as written and the label is trimmed.
     * indexOf(58) searches for ':'. For example, "1: Song |2:|3" becomes "1:Song": "2:" has
     * nothing after its colon and "3" has no colon.
     */
    public static String normalizeScenes(String scenes) {
        int colon;
        if (scenes == null) {
            return "";
        }
        String s = scenes.trim();
        if (s.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String[] parts = s.split("\\|");
        for (String p : parts) {
            String raw = p == null ? "" : p.trim();
            int idx = raw.indexOf(58);
            if (idx >= 0 && (colon = raw.indexOf(58) + 1) < raw.length()) {
                String label = raw.substring(colon).trim();
                if (!label.isEmpty()) {
                    if (sb.length() > 0) {
                        sb.append('|');
                    }
                    sb.append(raw.substring(0, idx));
                    sb.append(':');
                    sb.append(label);
                }
            }
        }
        return sb.toString();
    }

    /**
     * A non-empty phone wins, normalized when possible and otherwise returned trimmed. Otherwise
     * the login id is tried, first as a phone number and then as-is. A null login id gives "". For
     * example, phone "+86 138 0013 8000" gives "13800138000".
     */
    public static String getAccountId(Context ctx) {
        SessionStore cfg = SessionStore.getInstance(ctx);
        String phone = cfg.getPhone();
        if (!phone.isEmpty()) {
            String normalized = normalizePhone(phone);
            return normalized.isEmpty() ? phone.trim() : normalized;
        }
        String loginId = cfg.getLoginId();
        if (loginId == null) {
            return "";
        }
        String trimmed = loginId.trim();
        String normalized2 = normalizePhone(trimmed);
        if (!normalized2.isEmpty()) {
            return normalized2;
        }
        // An id shaped like a UUID is not shown as an account id
        if (trimmed.length() == 36 && trimmed.chars().filter(new UuidDashFilter()).count() == 4L) {
            return "";
        }
        return trimmed;
    }

    /**
     * Index 1 or below gets the fixed main-scene label. Higher indexes get the accessory prefix
     * plus index minus one, padded to two digits: 2 gives "01" and 12 gives "11".
     */
    public static String sceneLabel(int sceneIndex) {
        if (sceneIndex <= 1) {
            return "主场景";
        }
        int accessIndex = sceneIndex - 1;
        return "场景C" + String.format(Locale.US, "%02d", Integer.valueOf(accessIndex));
    }

    /**
     * Makes the map hold exactly keys 1 to count, where count is at least 1. Entry 1 is forced to
     * type main, with its name and access code defaulted when blank. Missing keys from 2 to count
     * are added as accessory entries, and keys above count are removed.
     */
    public static void ensureScenes(Map<Integer, SceneEntry> scenes, int sceneCount) {
        int count = Math.max(1, sceneCount);
        if (!scenes.containsKey(1)) {
            SceneEntry entry = new SceneEntry();
            entry.index = 1;
            entry.name = "主场景";
            entry.type = "main";
            entry.accCode = "000000";
            scenes.put(1, entry);
        } else {
            SceneEntry entry2 = scenes.get(1);
            if (entry2 != null) {
                entry2.type = "main";
                String str = entry2.name;
                if (str == null || str.trim().isEmpty()) {
                    entry2.name = "主场景";
                }
                String str2 = entry2.accCode;
                if (str2 == null || str2.trim().isEmpty()) {
                    entry2.accCode = "000000";
                }
            }
        }
        for (int sceneIndex = 2; sceneIndex <= count; sceneIndex++) {
            if (!scenes.containsKey(Integer.valueOf(sceneIndex))) {
                SceneEntry entry3 = new SceneEntry();
                entry3.index = sceneIndex;
                // The name is the lowest unused number among all current names, not sceneIndex
                // minus one. Entries added earlier in this loop are counted too: with only entry 1
                // present and count 3, entries 2 and 3 get 01 and 02.
                entry3.name = nextSceneLabel(scenes.values());
                entry3.type = "accessory";
                scenes.put(Integer.valueOf(sceneIndex), entry3);
            }
        }
        // Keys are collected first because removing from the map while iterating its key set would
        // throw ConcurrentModificationException.
        ArrayList<Integer> toRemove = new ArrayList<>();
        for (Integer k : scenes.keySet()) {
            if (k != null && k.intValue() > count) {
                toRemove.add(k);
            }
        }
        for (Integer k2 : toRemove) {
            scenes.remove(k2);
        }
    }

    /**
     * Builds "index:name" pairs joined by "|" for scenes whose binding name is non-blank, scanning
     * indexes 1 to min(64, sceneCount). For example, scene 1 "A" and scene 3 " B " give "1:A|3:B",
     * the same shape that normalizeScenes keeps.
     */
    public static String buildSceneSummary(Map<Integer, SceneEntry> scenes, int sceneCount) {
        if (scenes == null || sceneCount < 1) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int max = Math.min(64, Math.max(1, sceneCount));
        for (int sceneIndex = 1; sceneIndex <= max; sceneIndex++) {
            SceneEntry entry = scenes.get(Integer.valueOf(sceneIndex));
            if (entry != null && entry.binding != null) {
                String musicName = entry.binding.name;
                if (musicName != null) {
                    String musicName2 = musicName.trim();
                    if (!musicName2.isEmpty()) {
                        if (sb.length() > 0) {
                            sb.append('|');
                        }
                        sb.append(sceneIndex);
                        sb.append(':');
                        sb.append(musicName2);
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Numbers the named bindings 1, 2, 3 and so on in index order, skipping gaps. Named scenes 1
     * and 3 with an unnamed scene 2 get orders 1 and 2. Unnamed bindings keep whatever order they
     * had.
     */
    public static void assignSceneOrders(LinkedHashMap<Integer, SceneEntry> scenes, int sceneCount) {
        int order = 1;
        SceneEntry entry1 = scenes.get(1);
        if (entry1 != null && entry1.binding != null) {
            String musicName = entry1.binding.name;
            if (musicName != null && !musicName.trim().isEmpty()) {
                entry1.binding.order = order;
                order++;
            }
        }
        for (int sceneIndex = 2; sceneIndex <= sceneCount; sceneIndex++) {
            SceneEntry entry = scenes.get(Integer.valueOf(sceneIndex));
            if (entry != null && entry.binding != null) {
                String musicName2 = entry.binding.name;
                if (musicName2 != null && !musicName2.trim().isEmpty()) {
                    entry.binding.order = order;
                    order++;
                }
            }
        }
    }

    /**
     * Collects every scene number already used in a name and returns the lowest positive one that
     * is free. With names for 1 and 3 it returns the prefix plus "02". The loop always ends,
     * because the set of used numbers is finite.
     */
    public static String nextSceneLabel(Collection<SceneEntry> exist) {
        Set<Integer> used = new HashSet<>();
        if (exist != null) {
            for (SceneEntry entry : exist) {
                if (entry == null) {
                    continue;
                }
                Integer i = parseSceneIndex(entry.name);
                if (i != null) {
                    used.add(i);
                }
            }
        }
        int i2 = 1;
        while (true) {
            int sceneIndex = i2;
            if (used.contains(Integer.valueOf(sceneIndex))) {
                i2 = sceneIndex + 1;
            } else {
                return "场景C" + String.format(Locale.US, "%02d", Integer.valueOf(sceneIndex));
            }
        }
    }

    /**
     * Index 1 or below uses the value returned for R.string.main_device, with a fixed fallback
     * when that is empty. Other indexes pass index minus one, padded to two digits (2 gives "01"),
     * as the argument for R.string.accessory_title, with their own fallback when the result is
     * empty.
     */
    public static String getSceneTitle(int sceneIndex) {
        if (sceneIndex <= 1) {
            String res = com.bumptech.glide.d_2.l(R.string.main_device);
            if (res.isEmpty()) {
                return "主设备";
            }
            return res;
        }
        int accessoryIndex = sceneIndex - 1;
        String indexText = String.format(Locale.US, "%02d", Integer.valueOf(accessoryIndex));
        String res2 = com.bumptech.glide.d_2.getString(R.string.accessory_title, indexText);
        if (res2.isEmpty()) {
            return "配件 " + indexText;
        }
        return res2;
    }

    /**
     * Lowercases and trims the text, and maps the placeholder values "unknown", "null" and
     * "(unknown)" to "", so callers can test for empty alone.
     */
    public static String normalizeText(String raw) {
        if (raw == null) {
            return "";
        }
        String s = raw.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) {
            return "";
        }
        if ("unknown".equals(s) || "null".equals(s) || "(unknown)".equals(s)) {
            return "";
        }
        return s;
    }

    /**
     * Drops a case-insensitive "phone:" prefix and every non-digit, then strips a leading 86 from
     * a 13-digit result. The result must then be 11 digits starting with 1. "Phone: 138-0013-8000"
     * gives "13800138000", while "12345" gives "".
     */
    public static String normalizePhone(String raw) {
        if (raw == null) {
            return "";
        }
        String s = raw.trim();
        if (s.isEmpty()) {
            return "";
        }
        if (s.toLowerCase(Locale.ROOT).startsWith("phone:")) {
            String s2 = s.substring(6).trim();
            s = s2;
        }
        String digits = s.replaceAll("\\D+", "");
        if (digits.length() == 13 && digits.startsWith("86")) {
            String digits2 = digits.substring(2);
            digits = digits2;
        }
        if (digits.length() != 11 || digits.charAt(0) != '1') {
            return "";
        }
        return digits;
    }

    /**
     * Any kind other than "voice", ignoring case, is filed under "speaker". The device id is used
     * exactly as passed. kind and safeContentId must be non-null, since both are trimmed.
     */
    public static String buildOtaFingerprintKey(String kind, String deviceId, String safeContentId) {
        String k = "voice".equalsIgnoreCase(kind.trim()) ? "voice" : "speaker";
        return "device_audio_ota_fp_v1:" + k + ":" + deviceId + ":" + safeContentId.trim();
    }

    /**
     * Only the scene summary is trimmed; the device id goes into the key unchanged.
     */
    public static String buildOtaScenesKey(String deviceId, String sceneSummary) {
        return "device_audio_ota_scenes_v1:" + deviceId + ":" + sceneSummary.trim();
    }

    /**
     * True only when the scene, its binding and a non-blank binding name are all present.
     */
    public static boolean hasSceneName(SceneEntry scene) {
        return (scene == null || scene.binding == null || scene.binding.name == null || scene.binding.name.trim().isEmpty()) ? false : true;
    }

    /**
     * Requires the three-character accessory prefix followed by a positive integer. The prefix
     * with "07" gives 7, while "00", a non-number or the bare prefix give null. The main-scene
     * label never parses, because it lacks the prefix.
     */
    public static Integer parseSceneIndex(String label) {
        if (label == null) {
            return null;
        }
        String trimmed = label.trim();
        if (!trimmed.startsWith("场景C") || trimmed.length() <= 3) {
            return null;
        }
        String numPart = trimmed.substring(3);
        try {
            int val = Integer.parseInt(numPart);
            if (val <= 0) {
                return null;
            }
            return Integer.valueOf(val);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads the failure flag under the kind-scoped key. If that key is absent, an older unscoped
     * key is removed rather than carried over, so a failure recorded in the old format reads as
     * false.
     */
    public static boolean isOtaFailed(Context ctx, String kind, String deviceId) {
        if (deviceId == null || deviceId.trim().isEmpty()) {
            return false;
        }
        SharedPreferences sp = ctx.getSharedPreferences("speaker_device_store_v2", 0);
        String key = "device_audio_ota_failed_v1:" + (("voice".equalsIgnoreCase(kind.trim()) ? "voice" : "speaker") + ":" + deviceId.trim());
        if (sp.contains(key)) {
            return sp.getBoolean(key, false);
        }
        String legacyKey = "device_audio_ota_failed_v1:" + deviceId.trim();
        if (sp.contains(legacyKey)) {
            sp.edit().remove(legacyKey).apply();
        }
        return false;
    }

    /**
     * Prefers the kind-scoped key and falls back to the older key without a kind. Unlike
     * isOtaFailed, it leaves the old key in place. A null string read back is returned as "".
     */
    public static String getOtaFingerprint(Context ctx, String kind, String deviceId, String safeContentId) {
        SharedPreferences sp = ctx.getSharedPreferences("speaker_device_store_v2", 0);
        String key = buildOtaFingerprintKey(kind, deviceId, safeContentId);
        if (sp.contains(key)) {
            String v = sp.getString(key, "");
            return v == null ? "" : v;
        }
        String legacyKey = "device_audio_ota_fp_v1:" + deviceId + ":" + safeContentId.trim();
        String v2 = sp.getString(legacyKey, "");
        return v2 == null ? "" : v2;
    }

    /**
     * Always writes the kind-scoped key, storing null as "". apply writes to disk asynchronously.
     */
    public static void saveOtaFingerprint(Context ctx, String kind, String deviceId, String safeContentId, String fingerprint) {
        SharedPreferences sp = ctx.getSharedPreferences("speaker_device_store_v2", 0);
        sp.edit().putString(buildOtaFingerprintKey(kind, deviceId, safeContentId), fingerprint == null ? "" : fingerprint).apply();
    }

    /**
     * Uses transition alpha while it is available. The first NoSuchMethodError clears the shared
     * static flag, so every later call on any instance goes straight to setAlpha.
     */
    public void setViewAlpha(View v, float alpha) {
        if (transitionAlphaSupported) {
            try {
                v.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError e) {
                transitionAlphaSupported = false;
                v.setAlpha(alpha);
                return;
            }
        }
        v.setAlpha(alpha);
    }

    public float getViewAlpha(View v) {
        if (transitionAlphaSupported) {
            try {
                return v.getTransitionAlpha();
            } catch (NoSuchMethodError e) {
                transitionAlphaSupported = false;
                return v.getAlpha();
            }
        }
        return v.getAlpha();
    }

    /**
     * The reflective lookup happens once per process. If it fails, the field stays null and every
     * call does nothing. An IllegalAccessException is swallowed, leaving the view unchanged.
     */
    public void setViewFlags(int flags, View v) {
        if (!viewFlagsFetched) {
            try {
                Field declaredField = View.class.getDeclaredField("mViewFlags");
                viewFlagsField = declaredField;
                declaredField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.i("ViewUtilsBase", "fetchViewFlagsField: ");
            }
            viewFlagsFetched = true;
        }
        Field field = viewFlagsField;
        if (field != null) {
            try {
                int oldFlags = field.getInt(v);
                // Replace the visibility bits (0xC) with the given flags
                viewFlagsField.setInt(v, flags | oldFlags & ~0xc);
            } catch (IllegalAccessException e2) {
            }
        }
    }

    /**
     * Compares loopers by identity and throws IllegalStateException from any thread other than the
     * main one.
     */
    public static void checkMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
    }

    /**
     * API 28 and above use the public Handler.createAsync. Older releases reach the hidden Looper,
     * Callback, boolean constructor by reflection with async set to true, and fall back to an
     * ordinary Handler if it cannot be called. An exception thrown inside that constructor is
     * rethrown unwrapped.
     */
    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler.createAsync(looper);
        }
        try {
            Constructor<Handler> ctor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE);
            return ctor.newInstance(looper, null, true);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
            return new Handler(looper);
        } catch (InvocationTargetException e2) {
            Throwable cause = e2.getCause();
            if (cause instanceof RuntimeException) {
                throw ((RuntimeException) cause);
            }
            if (cause instanceof Error) {
                throw ((Error) cause);
            }
            throw new RuntimeException(cause);
        }
    }

    /**
     * Maps the fixed main label to R.string.default_scene_label, and re-renders an accessory label
     * with its number padded to two digits. Any other name, or an empty result from either lookup,
     * returns the trimmed input unchanged.
     */
    public static String localizeSceneName(String sceneName) {
        if (sceneName == null) {
            return "";
        }
        String s = sceneName.trim();
        if (s.isEmpty()) {
            return "";
        }
        if ("主场景".equals(s)) {
            String localized = com.bumptech.glide.d_2.l(R.string.default_scene_label);
            return localized.isEmpty() ? s : localized;
        }
        Integer idx = parseSceneIndex(s);
        if (idx != null) {
            String localized2 = com.bumptech.glide.d_2.getString(R.string.default_accessory_scene_label, String.format(Locale.US, "%02d", idx));
            return localized2.isEmpty() ? s : localized2;
        }
        return s;
    }

    /**
     * Returns null for a missing or empty source. Below API 29, the bytes are copied into public
     * DCIM/CLIPSTUDIO and the path is registered through the _data column, returning the content
     * Uri or a file Uri. From API 29, a pending MediaStore row is written through the resolver and
     * then published.
     */
    public static Uri saveVideoToGallery(Context ctx, File video) throws IOException {
        if (!video.isFile() || video.length() <= 0) {
            return null;
        }
        Context app = ctx.getApplicationContext();
        String ts = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String displayName = "CLIPSTUDIO_" + ts + ".mp4";
        int api = Build.VERSION.SDK_INT;
        if (api < 29) {
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File folder = new File(dcim, "CLIPSTUDIO");
            folder.mkdirs();
            File out = new File(folder, displayName);
            try (FileInputStream in = new FileInputStream(video); FileOutputStream fos = new FileOutputStream(out)) {
                byte[] buf = new byte[65536];
                while (true) {
                    int r = in.read(buf);
                    if (r < 0) {
                        break;
                    }
                    fos.write(buf, 0, r);
                }
                fos.flush();
            }
            ContentValues values = new ContentValues();
            values.put("_data", out.getAbsolutePath());
            values.put("mime_type", "video/mp4");
            Uri inserted = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Objects.toString(inserted);
            if (inserted != null) {
                return inserted;
            }
            return Uri.fromFile(out);
        }
        // API 30 and above target the primary external volume explicitly; API 29 uses the general
        // external video collection.
        Uri collection = api >= 30 ? MediaStore.Video.Media.getContentUri("external_primary") : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String relativePath = Environment.DIRECTORY_DCIM + "/CLIPSTUDIO";
        ContentResolver resolver = app.getContentResolver();
        ContentValues values2 = new ContentValues();
        values2.put("_display_name", displayName);
        values2.put("mime_type", "video/mp4");
        values2.put("relative_path", relativePath);
        if (api >= 29) {
            // is_pending keeps the item hidden from other apps until the copy finishes; it is
            // cleared after the write succeeds.
            values2.put("is_pending", (Integer) 1);
        }
        Uri uri = resolver.insert(collection, values2);
        if (uri == null) {
            return null;
        }
        try {
            try (OutputStream os = resolver.openOutputStream(uri); FileInputStream in2 = new FileInputStream(video)) {
                // openOutputStream may return null, in which case the row just inserted is deleted
                // so that no empty pending entry is left.
                if (os == null) {
                    resolver.delete(uri, null, null);
                    return null;
                }
                byte[] buf2 = new byte[65536];
                while (true) {
                    int r2 = in2.read(buf2);
                    if (r2 < 0) {
                        break;
                    }
                    os.write(buf2, 0, r2);
                }
                os.flush();
            }
        } catch (Exception e3) {
            try {
                resolver.delete(uri, null, null);
            } catch (Exception e4) {
            }
            throw e3;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues done = new ContentValues();
            done.put("is_pending", (Integer) 0);
            resolver.update(uri, done, null, null);
        }
        uri.toString();
        return uri;
    }

    /**
     * A ComponentWrapper contributes the node it already wraps. Any other component is wrapped in
     * a new NodeWrapper before being added.
     */
    public static void addComponent(ComponentNode comp, ArrayList list) {
        if (comp instanceof ComponentContainer) {
            throw null;
        }
        if (comp instanceof ComponentWrapper) {
            list.add(((ComponentWrapper) comp).node);
        } else {
            list.add(new NodeWrapper(comp));
        }
    }

    /**
     * A ColorDrawable becomes a single-colour list. A ColorStateListDrawable on API 29 or later
     * returns its own list, and any other drawable gives null.
     */
    public static ColorStateList toColorStateList(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            return ColorStateList.valueOf(((ColorDrawable) drawable).getColor());
        }
        if (Build.VERSION.SDK_INT >= 29 && (drawable instanceof ColorStateListDrawable)) {
            return ((ColorStateListDrawable) drawable).getColorStateList();
        }
        return null;
    }

    /**
     * The flag value 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. Only spans of the same class with
     * exactly this range and flag are removed, so repeated calls do not stack duplicates, while
     * partly overlapping spans are kept.
     */
    public static void setUniqueSpan(SpannableStringBuilder ssb, Object span, int start, int end) {
        Object[] existingSpans = ssb.getSpans(start, end, span.getClass());
        for (Object existingSpan : existingSpans) {
            if (ssb.getSpanStart(existingSpan) == start && ssb.getSpanEnd(existingSpan) == end && ssb.getSpanFlags(existingSpan) == 33) {
                ssb.removeSpan(existingSpan);
            }
        }
        ssb.setSpan(span, start, end, 33);
    }

    /**
     * Uses the trimmed android_id when it is non-blank. Otherwise it returns a random UUID stored
     * in preferences on first use and reused afterwards. "" is returned only for a null context or
     * when preference access throws.
     */
    public static String getDeviceId(Context ctx) {
        if (ctx == null) {
            return "";
        }
        try {
            String aid = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
            if (aid != null) {
                aid = aid.trim();
            }
            if (aid != null && !aid.isEmpty()) {
                return aid;
            }
        } catch (Exception e) {
        }
        try {
            SharedPreferences sp = ctx.getSharedPreferences("raldevan_prefs", 0);
            String saved = sp.getString("device_id_fallback_uuid", null);
            if (saved != null) {
                saved = saved.trim();
            }
            if (saved != null && !saved.isEmpty()) {
                return saved;
            }
            String gen = UUID.randomUUID().toString();
            sp.edit().putString("device_id_fallback_uuid", gen).apply();
            return gen;
        } catch (Exception e2) {
            return "";
        }
    }

    /**
     * A BufferUnderflowException while reading FLASH_INFO_AVAILABLE means no flash. It is logged
     * at debug level on devices with the known quirk and as an error elsewhere. A missing key logs
     * a warning and also gives false.
     */
    public static boolean isFlashAvailable(CameraCharacteristicsCompat characteristics) {
        Boolean isAvailable;
        try {
            CameraCharacteristics.Key<Boolean> key = CameraCharacteristics.FLASH_INFO_AVAILABLE;
            isAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        } catch (BufferUnderflowException e) {
            if (DeviceQuirks.get(FlashAvailabilityBufferUnderflowQuirk.class) != null) {
                DeepLinkUtils.logDebug("FlashAvailability", String.format("Device is known to throw an exception while checking flash availability. Flash is not available. [Manufacturer: %s, Model: %s, API Level: %d].", Build.MANUFACTURER, Build.MODEL, Integer.valueOf(Build.VERSION.SDK_INT)));
            } else {
                String errorMessage = String.format("Exception thrown while checking for flash availability on device not known to throw exceptions during this check. Please file an issue at https://issuetracker.google.com/issues/new?component=618491&template=1257717 with this error message [Manufacturer: %s, Model: %s, API Level: %d].\nFlash is not available.", Build.MANUFACTURER, Build.MODEL, Integer.valueOf(Build.VERSION.SDK_INT));
                DeepLinkUtils.logErrorWithThrowable("FlashAvailability", errorMessage, e);
            }
            isAvailable = false;
        }
        if (isAvailable == null) {
            DeepLinkUtils.logWarning("FlashAvailability", "Characteristics did not contain key FLASH_INFO_AVAILABLE. Flash is not available.");
        }
        if (isAvailable != null) {
            return isAvailable.booleanValue();
        }
        return false;
    }

    /**
     * Equal characters always match. With ignoreCase, they also match after upper-casing, or after
     * upper-casing then lower-casing, which catches characters whose case mappings are not
     * symmetric.
     */
    public static final boolean equalsIgnoreCaseChar(char first, char other, boolean ignoreCase) {
        return first == other || (ignoreCase && (Character.toUpperCase(first) == Character.toUpperCase(other) || Character.toLowerCase(Character.toUpperCase(first)) == Character.toLowerCase(Character.toUpperCase(other))));
    }

    /**
     * An empty string deletes the record file instead of writing an empty value. Otherwise a
     * single locales element carrying the value is written in private mode, replacing any previous
     * file. Write failures are logged, not thrown, and the stream is closed on every path.
     */
    public static void saveAppLocales(Context context, String appLocales) {
        if (appLocales.equals("")) {
            context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
            return;
        }
        try {
            FileOutputStream fos = context.openFileOutput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file", 0);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                try {
                    serializer.setOutput(fos, null);
                    serializer.startDocument("UTF-8", true);
                    serializer.startTag(null, "locales");
                    serializer.attribute(null, "application_locales", appLocales);
                    serializer.endTag(null, "locales");
                    serializer.endDocument();
                    Log.d("AppLocalesStorageHelper", "Storing App Locales : app-locales: " + appLocales + " persisted successfully.");
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                } catch (Exception e2) {
                    Log.w("AppLocalesStorageHelper", "Storing App Locales : Failed to persist app-locales: " + appLocales, e2);
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e3) {
                        }
                    }
                }
            } catch (Throwable th) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e4) {
                    }
                }
                throw th;
            }
        } catch (FileNotFoundException e5) {
            Log.w("AppLocalesStorageHelper", "Storing App Locales : FileNotFoundException: Cannot open file androidx.appcompat.app.AppCompatDelegate.application_locales_record_file for writing ");
        }
    }

    /**
     * Walks the pull parser and takes the application_locales attribute of the first locales
     * element. A missing file returns "" at once. Any parse or read error leaves the result empty.
     */
    public static String loadAppLocales(Context mContext) {
        String appLocales = "";
        FileInputStream fis;
        try {
            fis = mContext.openFileInput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
        } catch (FileNotFoundException e4) {
            Log.w("AppLocalesStorageHelper", "Reading app Locales : Locales record file not found: androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
            return "";
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fis, "UTF-8");
            int outerDepth = parser.getDepth();
            while (true) {
                int type = parser.next();
                // Event type 1 is END_DOCUMENT and 3 is END_TAG. The loop stops at the end of the
                // document, or when a closing tag brings the depth back to where parsing began.
                if (type == 1 || (type == 3 && parser.getDepth() <= outerDepth)) {
                    break;
                }
                // Closing tags and text events (type 4, TEXT) carry no element name to check, so
                // they are skipped.
                if (type == 3 || type == 4) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("locales")) {
                    appLocales = parser.getAttributeValue(null, "application_locales");
                    break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.w("AppLocalesStorageHelper", "Reading app Locales : Unable to parse through file :androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e3) {
                }
            }
        }
        if (!appLocales.isEmpty()) {
            Log.d("AppLocalesStorageHelper", "Reading app Locales : Locales read from file: androidx.appcompat.app.AppCompatDelegate.application_locales_record_file , appLocales: " + appLocales);
            return appLocales;
        }
        // An empty or unreadable record is deleted, so later reads take the file-not-found path
        // instead of parsing it again.
        mContext.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
        return appLocales;
    }

    /**
     * These four abstract methods have no bodies here. A concrete subclass decides how a Class is
     * tested, and how its accessor, canonical constructor and component names are obtained.
     */
    public abstract boolean isRecord(Class type);

    public abstract Method getAccessor(Class type, Field field);

    public abstract Constructor getCanonicalConstructor(Class type);

    public abstract String[] getComponentNames(Class type);
}
