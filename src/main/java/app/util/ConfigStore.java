package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.account.SessionStore;
import app.deeplink.DeepLinkUtils;
import app.mall.DeferredTask2;
import app.remote.CountedLabel;
import app.ui.EventDispatcher;
import app.ui.handlers.MultiTaskRunnable;

/**
 * Kind 0 is the process-wide config store (getInstance): connection state and device name, with
 * listeners told about every change of a key. Kind 1 is the settings screen's controller: it
 * binds the rows to the login state and measures the cache off the main thread.
 */
public final class ConfigStore {
    private static volatile ConfigStore instance;

    public final int kind;
    public final Map<String, Object> values = new ConcurrentHashMap<>();
    public final Map<String, CopyOnWriteArrayList<EventDispatcher>> listeners = new ConcurrentHashMap<>();

    /** Settings controller (kind 1): the screen, also read as value. */
    public final Object activity;
    public final Object value;
    public final Object executor;
    public final Handler handler;
    public TextView infoText;
    public TextView sizeLabel;
    /** Inline audio OTA callback (kind 11): the finisher holder and the page that asked for it. */
    public Object finishers;
    public Object webView;

    private ConfigStore() {
        this.kind = 0;
        this.activity = null;
        this.value = null;
        this.executor = null;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public ConfigStore(Activity settingsActivity) {
        this.kind = 1;
        this.activity = settingsActivity;
        this.value = settingsActivity;
        this.executor = Executors.newSingleThreadExecutor();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public ConfigStore(Activity activity, Object finishers, Object webView, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = finishers;
        this.executor = null;
        this.handler = new Handler(Looper.getMainLooper());
        this.finishers = finishers;
        this.webView = webView;
    }

    // ---- the config store (kind 0) -------------------------------------------------------

    public static ConfigStore getInstance() {
        ConfigStore store = instance;
        if (store == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) instance = new ConfigStore();
                store = instance;
            }
        }
        return store;
    }

    /** Stores value under key and tells the key's listeners. */
    public void put(Object value, String key) {
        if (value == null) values.remove(key);
        else values.put(key, value);
        CopyOnWriteArrayList<EventDispatcher> list = listeners.get(key);
        if (list != null) {
            for (EventDispatcher l : list) l.dispatchEvent(key);
        }
    }

    public void put(boolean value, String key) {
        put(Boolean.valueOf(value), key);
    }

    /** The value as text, "" when unset. */
    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? "" : v.toString();
    }

    /** Whether a device is connected now. */
    public boolean isEnabled() {
        return Boolean.TRUE.equals(values.get("is_connected"));
    }

    public void addListener(String key, EventDispatcher listener) {
        CopyOnWriteArrayList<EventDispatcher> list = listeners.get(key);
        if (list == null) {
            listeners.putIfAbsent(key, new CopyOnWriteArrayList<>());
            list = listeners.get(key);
        }
        list.addIfAbsent(listener);
    }

    public void removeListener(String key, EventDispatcher listener) {
        CopyOnWriteArrayList<EventDispatcher> list = listeners.get(key);
        if (list != null) list.remove(listener);
    }

    // ---- cache helpers -------------------------------------------------------------------

    /** Deletes what a directory holds; the directory itself stays. */
    public static void clearDirectory(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) clearDirectory(child);
            child.delete();
        }
    }

    /** Clears the app's cache directories; a non-null subfolder limits it to that folder. */
    public static void clear(Context context, String subfolder) {
        Context app = context.getApplicationContext();
        for (File dir : new File[]{app.getCacheDir(), app.getExternalCacheDir()}) {
            if (dir == null) continue;
            clearDirectory(subfolder == null ? dir : new File(dir, subfolder));
        }
    }

    public static long sizeOf(File file) {
        if (file == null || !file.exists()) return 0L;
        if (file.isFile()) return file.length();
        long total = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) total += sizeOf(child);
        }
        return total;
    }

    // ---- the settings controller (kind 1) ------------------------------------------------

    private Activity screen() {
        return (Activity) activity;
    }

    public boolean isLoggedIn() {
        return SessionStore.getInstance(screen()).hasUserJson();
    }

    public void bindHeader(View root) {
        View cacheRow = root.findViewById(2131297585);
        if (cacheRow instanceof ViewGroup) {
            ViewGroup row = (ViewGroup) cacheRow;
            for (int i = row.getChildCount() - 1; i >= 0 && sizeLabel == null; i--) {
                if (row.getChildAt(i) instanceof TextView) sizeLabel = (TextView) row.getChildAt(i);
            }
        }
    }

    /** The row that acts on the signed-in account shows only when signed in. */
    public void bindPrivacyRows(View root) {
        View accountRow = root.findViewById(2131297593);
        if (accountRow != null) accountRow.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    /** The logout row shows only when signed in. */
    public void bindAccountRows(View root) {
        View logoutRow = root.findViewById(2131297513);
        if (logoutRow != null) logoutRow.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    /** The new-version hint stays hidden until the update check finds one. */
    public void bindFooter(View root) {
        if (infoText != null && infoText.getTag() == null) infoText.setVisibility(View.GONE);
    }

    /** Measures the caches and checks for an app update in the background; results are posted. */
    public void refreshState() {
        Activity screen = screen();
        Context app = screen.getApplicationContext();
        ((ExecutorService) executor).execute(() -> {
            long size = sizeOf(app.getCacheDir()) + sizeOf(app.getExternalCacheDir());
            handler.post(new DeferredTask2(this, size, 8));
            CountedLabel update = DeepLinkUtils.checkForUpdate();
            TextView hint = infoText;
            if (hint != null) {
                hint.setTag(update);
                handler.post(new MultiTaskRunnable(this, hint, update, 6));
            }
        });
    }

    /** After a cache clear the size shows as empty until the next measurement. */
    public void clearCachedState() {
        new DeferredTask2(this, 0L, 8).run();
    }
}
