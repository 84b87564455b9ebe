package app.mall;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * The own works list, kept per session in memory and on disk, so the works tab shows the last list
 * at once while a fresh one loads.
 */
public final class WorksCache {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final String PREFS = "mall_works_cache";
    private static final ConcurrentHashMap<String, ArrayList<MediaItem>> memory = new ConcurrentHashMap<>();

    private WorksCache() {
    }

    /** A blank or missing session gives null, which caches nothing. */
    public static String normalizeSession(String session) {
        if (session == null) return null;
        String trimmed = session.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    public static ArrayList<MediaItem> getMemoryCached(String session) {
        String key = normalizeSession(session);
        return key == null ? null : memory.get(key);
    }

    /**
     * Fetches the works and stores them in both caches. With throwOnError a failed request throws
     * its message; without it the cached list (or an empty one) is returned instead.
     */
    public static ArrayList<MediaItem> getWorks(Context context, String session, boolean throwOnError) {
        JsonResult result = MallApi.getVideoList(60, session, "works");
        if (!result.ok) {
            if (throwOnError) {
                throw new IllegalStateException(result.message != null ? result.message : context.getString(2131887153));
            }
            ArrayList<MediaItem> cached = getMemoryCached(session);
            return cached != null ? new ArrayList<>(cached) : new ArrayList<>();
        }
        ArrayList<MediaItem> items = parse(result.items);
        String key = normalizeSession(session);
        if (key != null) {
            memory.put(key, new ArrayList<>(items));
            prefs(context).edit().putString(key, result.items.toString()).apply();
        }
        return items;
    }

    /** The list saved on disk for the session, or null when there is none. */
    public static ArrayList<MediaItem> loadCachedWorks(Context context, String session) {
        String key = normalizeSession(session);
        if (key == null) return null;
        ArrayList<MediaItem> cached = memory.get(key);
        if (cached != null) return new ArrayList<>(cached);
        String json = prefs(context).getString(key, null);
        if (json == null) return null;
        try {
            return parse(new JSONArray(json));
        } catch (Exception e) {
            return null;
        }
    }

    public static void clear(Context context) {
        memory.clear();
        prefs(context).edit().clear().apply();
    }

    /** A work changed on the server, so neither copy may be shown again. */
    public static void notifyChanged(Context context) {
        clear(context);
    }

    private static ArrayList<MediaItem> parse(JSONArray array) {
        ArrayList<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            MediaItem item = MediaItem.fromJson(array.optJSONObject(i));
            if (item != null) {
                items.add(item);
            }
        }
        MediaItem.sortItems(items);
        return items;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
