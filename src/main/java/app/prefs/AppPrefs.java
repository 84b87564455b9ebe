package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.raldevan.app.ui.CircularProgressView;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.SearchActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.BackgroundTask;
import app.ui.handlers.MiniProgramHomeFragment;
import ble.ConnectionListener;
import miniprogram.download.ProgressListener;

/**
 * Kind 0 is the app's settings store (one SharedPreferences file, read by callers under the names
 * prefs, preferences, data and sharedPrefs): language, privacy consents, installed and cached mini
 * programs and their per-program settings. The other kinds are small objects built with the same
 * fields: 3 a parsed tag text (text, tags), 19 and 21 install progress listeners, 20 a BLE
 * connection listener, 26 a light-command option (data, request), 27 a preview panel controller.
 */
public final class AppPrefs implements ProgressListener, ConnectionListener {
    public static final String FILE = "raldevan_prefs";
    private static final String KEY_LANGUAGE = "app_language";
    private static final String KEY_PROGRAMS = "downloaded_devices";
    private static final String KEY_CATALOG = "all_mini_programs_cache";
    private static final String KEY_REMOVING = "dl_prog_removing";
    private static volatile AppPrefs instance;

    public final int kind;
    public final Object prefs;
    public final Object preferences;
    public final Object data;
    public final Object sharedPrefs;
    public final Object serializer;
    public final Object request;
    public final Object host;
    public final Object text;
    public final Object tags;
    public final Object videoView;
    public final Object target;
    public final boolean flag;

    private AppPrefs(int kind, Object data, Object request, Object host, Object target, boolean flag) {
        this.kind = kind;
        this.data = data;
        this.prefs = data;
        this.preferences = data;
        this.sharedPrefs = data;
        this.text = data;
        this.request = request;
        this.tags = request;
        this.host = host;
        this.videoView = host;
        this.target = target;
        this.flag = flag;
        this.serializer = null;
    }

    /** Kind 3 (text, tags) and kind 26 (command, config). */
    public AppPrefs(Object data, int kind, Object request) {
        this(kind, data, request, null, null, false);
    }

    /** Kinds 19, 20 and 21: a listener for host about target. */
    public AppPrefs(Object host, Object target, boolean flag, int kind) {
        this(kind, null, null, host, target, flag);
    }

    /** Kind 27: the preview's play overlay over the video view. */
    public AppPrefs(View videoView, View overlay) {
        this(27, null, null, videoView, overlay, false);
    }

    // ---- the settings store (kind 0) ----------------------------------------------------

    /** The store of the application the context belongs to. */
    public static AppPrefs getInstance(Context context) {
        Context app = context.getApplicationContext();
        AppPrefs store = instance;
        if (store == null || store.host != app) {
            synchronized (AppPrefs.class) {
                store = instance;
                if (store == null || store.host != app) {
                    SharedPreferences sp = app.getSharedPreferences(FILE, Context.MODE_PRIVATE);
                    store = new AppPrefs(0, sp, null, app, null, false);
                    instance = store;
                }
            }
        }
        return store;
    }

    public static AppPrefs get(Context context) {
        return getInstance(context);
    }

    public static AppPrefs from(Context context) {
        return getInstance(context);
    }

    public static AppPrefs init(Context context) {
        return getInstance(context);
    }

    private SharedPreferences sp() {
        return (SharedPreferences) prefs;
    }

    /** The chosen app language code, or null before one was chosen. */
    public String getLanguage() {
        return sp().getString(KEY_LANGUAGE, null);
    }

    public String getSavedLanguage() {
        return getLanguage();
    }

    /** Changes when the user picks another app language: screens showing it rebuild. */
    public String getStoreId() {
        return getLanguage();
    }

    public Integer getInteger(String key) {
        return sp().contains(key) ? Integer.valueOf(sp().getInt(key, 0)) : null;
    }

    public Integer getLayoutId(String key) {
        return getInteger("rocker_layout_id_" + key);
    }

    public Integer findLayoutIndex(String key) {
        return getLayoutId(key);
    }

    public Integer findImageIndex(String key) {
        return getInteger("background_index_" + key);
    }

    /** A light's white brightness, 0..10, full when never set. */
    public int getBrightness(String code) {
        return sp().getInt("light_white_brightness_" + code, 10);
    }

    public int getCounter(String uuid) {
        return sp().getInt("program_counter_" + uuid, 0);
    }

    public void saveMusic(String uuid, String json) {
        sp().edit().putString("music_" + uuid, json).apply();
    }

    public void saveMusicLinkage(String uuid, String json) {
        sp().edit().putString("music_linkage_bg_" + uuid, json).apply();
    }

    public HashSet<String> getStringSet(String key) {
        Set<String> set = sp().getStringSet(key, null);
        return set == null ? new HashSet<>() : new HashSet<>(set);
    }

    public void putStringSet(String key, HashSet set) {
        sp().edit().putStringSet(key, new HashSet<String>(set)).apply();
    }

    private static ArrayList<JSONObject> toList(JSONArray array) {
        ArrayList<JSONObject> list = new ArrayList<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) list.add(o);
        }
        return list;
    }

    private JSONArray readArray(String key) {
        String json = sp().getString(key, null);
        if (json == null || json.isEmpty()) return new JSONArray();
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** The installed mini programs. */
    public ArrayList<JSONObject> getPrograms() {
        return toList(readArray(KEY_PROGRAMS));
    }

    public ArrayList<JSONObject> getDeviceList() {
        return getPrograms();
    }

    public void savePrograms(List programs) {
        JSONArray array = new JSONArray();
        for (Object o : programs) array.put(o);
        sp().edit().putString(KEY_PROGRAMS, array.toString()).apply();
    }

    /** The catalog refresh's list ("mp-catalog-refresh"): the catalog, not the installed list. */
    public void savePrograms(JSONArray programs) {
        cacheProgramList(programs);
    }

    /** Keeps the catalog the search screen fetched: its device patterns match the scan results. */
    public void loadPrograms(JSONArray programs) {
        cacheProgramList(programs);
    }

    public boolean isSelected(String uuid) {
        return indexOfProgram(getPrograms(), uuid) >= 0;
    }

    private static int indexOfProgram(List<JSONObject> programs, String uuid) {
        if (uuid == null) return -1;
        for (int i = 0; i < programs.size(); i++) {
            if (uuid.trim().equals(programs.get(i).optString("uuid", "").trim())) return i;
        }
        return -1;
    }

    public void removeProgram(String uuid) {
        ArrayList<JSONObject> programs = getPrograms();
        int index;
        while ((index = indexOfProgram(programs, uuid)) >= 0) programs.remove(index);
        savePrograms(programs);
    }

    /** Forgets the settings kept for one program. */
    public void clearProgramData(String uuid) {
        SharedPreferences.Editor editor = sp().edit();
        for (String prefix : new String[]{"programming_data_", "music_linkage_bg_", "music_", "background_index_",
                "rocker_layout_id_", "ble_program_library_", "program_counter_"}) {
            editor.remove(prefix + uuid);
        }
        editor.apply();
    }

    /** A program being removed is taken off the list at once and its data cleared by finishRemove. */
    public void markRemoving(String uuid) {
        HashSet<String> removing = getStringSet(KEY_REMOVING);
        removing.add(uuid);
        putStringSet(KEY_REMOVING, removing);
        removeProgram(uuid);
    }

    public void finishRemove(String uuid) {
        clearProgramData(uuid);
        HashSet<String> removing = getStringSet(KEY_REMOVING);
        removing.remove(uuid);
        putStringSet(KEY_REMOVING, removing);
    }

    /** The last mini-program catalog fetched from the server. */
    public void cacheProgramList(JSONArray programs) {
        sp().edit().putString(KEY_CATALOG, programs.toString()).apply();
    }

    public JSONArray getCachedPrograms() {
        return readArray(KEY_CATALOG);
    }

    public JSONArray getCachedList() {
        return getCachedPrograms();
    }

    public void saveCachedList(JSONArray programs) {
        cacheProgramList(programs);
    }

    public boolean isInstalled(String uuid) {
        return isSelected(uuid);
    }

    public ArrayList<JSONObject> getCatalog() {
        return toList(getCachedPrograms());
    }

    /** Catalog entries carry the device name patterns and product numbers. */
    public JSONArray getDeviceConfigs() {
        return getCachedPrograms();
    }

    public JSONArray getUserDevices() {
        return getCachedPrograms();
    }

    // ---- listeners (kinds 19, 20, 21) ----------------------------------------------------

    @Override
    public void onProgress(int progress) {
        switch (kind) {
            case 19: {
                MiniProgramHomeFragment fragment = (MiniProgramHomeFragment) host;
                CircularProgressView bar = (CircularProgressView) target;
                bar.post(() -> bar.setProgress(progress));
                break;
            }
            case 21: {
                SearchActivity activity = (SearchActivity) host;
                activity.mainHandler.post(new BackgroundTask(this, progress, target, 15));
                break;
            }
            default:
                break;
        }
    }

    /** Kind 20: the mini program's device connected (3..5) or dropped. */
    @Override
    public void onStatus(int status) {
        if (kind != 20) return;
        MiniProgramActivity activity = (MiniProgramActivity) host;
        if (activity.isFinishing()) return;
        if (status >= 3 && status <= 5) {
            activity.syncProgramNames();
        }
        activity.updateActionState();
    }

    // ---- preview overlay (kind 27) -------------------------------------------------------

    private void showOverlay(boolean visible) {
        View overlay = (View) target;
        if (overlay != null) overlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOverlayVisible(boolean visible) {
        showOverlay(visible);
    }

    public void setPanelVisible(boolean visible) {
        showOverlay(visible);
    }

    /** paused: playback stopped by the user, the overlay offers to play again. */
    public void setPlaying(boolean paused) {
        showOverlay(paused);
    }
}
