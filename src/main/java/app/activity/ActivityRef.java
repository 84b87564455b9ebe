package app.activity;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Registered activity-result launchers by request code and key: a result for a key whose callback
 * is registered and waiting is delivered once, any other is stored until a callback registers.
 */
public final class ActivityRef {
    public interface Callback {
        void onResult(Object result);
    }

    public static final class Launcher {
        public Callback callback;
    }

    public final Map<Integer, String> requestKeys = new HashMap<>();
    public final Map<String, Launcher> launchers = new HashMap<>();
    public final Map<String, Object> pendingValues = new HashMap<>();
    public final Map<String, Object> storedResults = new HashMap<>();
    public final Set<String> pendingKeys = new HashSet<>();

    public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = requestKeys.get(requestCode);
        if (key == null) return false;
        Launcher launcher = launchers.get(key);
        ActivityResult result = new ActivityResult(resultCode, data);
        if (launcher != null && launcher.callback != null && pendingKeys.remove(key)) {
            launcher.callback.onResult(result);
        } else {
            pendingValues.remove(key);
            storedResults.put(key, result);
        }
        return true;
    }
}
