/*
 * Warms up the mall web view after the main screen starts, in three stages chosen by kind. Kind 1
 * checks that the screen is live and that neither of two tabs is selected, then starts a thread
 * running kind 2. Kind 2 refreshes the shared MallApi.cachedConfig and cacheTimestamp when they
 * are stale, then posts kind 0 to the UI thread. Kind 0 checks the screen and tab again, then
 * either posts a WebViewTask to MallFeedManager's handler or calls initWebView. The second check
 * matters because the screen may finish or the tab may change while the fetch runs.
 */
package app.ui.handlers;

import android.app.Activity;

import app.mall.MallApi;
import app.mall.MallFeedManager;
import app.mall.WebViewTask;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raldevan.app.ui.MainActivity;

import org.json.JSONObject;

public final class MainWarmupTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final BottomNavigationView navigationView;

    public MainWarmupTask(MainActivity mainActivity, BottomNavigationView bottomNavigationView, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.navigationView = bottomNavigationView;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Activity mainActivity = this.activity;
                if (mainActivity.isFinishing()) {
                    return;
                }
                if (MallApi.isNativeVideoTab(MallApi.cachedConfig)) {
                    MallFeedManager mallFeedManager = MallFeedManager.INSTANCE;
                    mallFeedManager.mainHandler.post(new WebViewTask(mallFeedManager, 0));
                    return;
                }
                int selectedItemId = this.navigationView.getSelectedItemId();
                // no warm-up while either of these two tabs is selected
                if (selectedItemId == 2131297320 || selectedItemId == 2131297318) {
                    return;
                }
                MallFeedManager.INSTANCE.initWebView(mainActivity);
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                if (mainActivity2.isFinishing()) {
                    return;
                }
                BottomNavigationView bottomNavigationView = this.navigationView;
                int selectedItemId2 = bottomNavigationView.getSelectedItemId();
                if (selectedItemId2 == 2131297320 || selectedItemId2 == 2131297318) {
                    return;
                }
                // The config fetch runs on this named thread instead of the caller's thread, and
                // the same screen and navigation view are carried into kind 2.
                new Thread(new MainWarmupTask(mainActivity2, bottomNavigationView, 2), "mall-warmup-gate").start();
                return;
            default:
                MainActivity mainActivity3 = this.activity;
                // refresh the cached config at most every 30 seconds, then continue on the UI thread
                try {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Example: with cacheTimestamp at 10,000 ms, a run at 35,000 ms skips the
                    // fetch (25,000 < 30,000), while a run at 40,000 ms fetches.
                    if (MallApi.cachedConfig == null || currentTimeMillis - MallApi.cacheTimestamp >= 30000L) {
                        JSONObject fetchFeatures = MallApi.fetchFeatures();
                        // A null result keeps the old config and timestamp, so the next run tries
                        // again.
                        if (fetchFeatures != null) {
                            MallApi.cachedConfig = fetchFeatures;
                            MallApi.cacheTimestamp = System.currentTimeMillis();
                        }
                    }
                } catch (Exception unused) {
                }
                // This is reached after a fetch, a skip or a swallowed exception alike, so kind 0
                // always runs and decides from whatever config is cached.
                mainActivity3.runOnUiThread(new MainWarmupTask(mainActivity3, this.navigationView, 0));
                return;
        }
    }
}
