package app.ui.handlers;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;

import app.util.ConfigStore;

/**
 * Kind 0 runs on the settings screen's executor after the cache folders were emptied: drops the
 * image disk cache (which must not be cleared on the main thread), then measures the cache again.
 */
public final class CacheClearTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object context;

    public CacheClearTask(Object target, Object context, int kind) {
        this.kind = kind;
        this.target = target;
        this.context = context;
    }

    @Override
    public void run() {
        ConfigStore store = (ConfigStore) target;
        try {
            Glide.get((Context) context).clearDiskCache();
        } catch (Exception ignored) {
        }
        Activity activity = (Activity) store.activity;
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing()) store.refreshState();
        });
    }
}
