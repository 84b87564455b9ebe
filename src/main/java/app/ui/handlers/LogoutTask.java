package app.ui.handlers;

import android.app.Activity;
import android.view.View;

import app.mall.MallApi;
import app.util.ConfigStore;

/** Kind 0 runs on the settings screen's executor: signs out, then rebinds the account rows. */
public final class LogoutTask implements Runnable {
    public final int kind;
    public final Object target;

    public LogoutTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ConfigStore store = (ConfigStore) target;
        Activity activity = (Activity) store.activity;
        MallApi.logout(activity);
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) return;
            View root = activity.getWindow().getDecorView();
            store.bindPrivacyRows(root);
            store.bindAccountRows(root);
        });
    }
}
