/*
 * Decides at startup whether to show the splash layout or to navigate at once, and sends every
 * navigating path through scheduleNavigation. scheduleNavigation keeps at most one
 * DispatchRunnable pending on the main-thread handler. A launcher start on a non-root task simply
 * finishes. An already initialized process or a brought-to-front intent navigates with no delay.
 * Otherwise the splash layout is shown, a background task starts if the network is up, and
 * navigation waits 120 ms for an app deep link or 2000 ms otherwise. onDestroy cancels whatever is
 * still queued.
 */
package com.raldevan.app.ui;

import app.mall.BackgroundTask2;

import app.ui.handlers.DispatchRunnable;

import app.util.AgreementLoader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.d_2;
import com.raldevan.app.RaldevanApplication;
import com.raldevan.app.R;

import app.base.BaseActivity;

import java.util.concurrent.ExecutorService;

import app.deeplink.DeepLinkUtils;

public class SplashActivity extends BaseActivity {

    private static final long SPLASH_MS = 2000L;
    private static final long DEEP_LINK_SPLASH_MS = 120L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public DispatchRunnable pendingLaunch;

    /**
     * True only for a non-null intent that has both ACTION_MAIN and the LAUNCHER category, so a
     * null intent or a VIEW intent gives false.
     */
    public static boolean isLauncherIntent(Intent intent) {
        if (intent == null || !Intent.ACTION_MAIN.equals(intent.getAction())) return false;
        return intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(d_2.E(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent launchIntent = getIntent();
        // A launcher start on a task that already has a root is redundant: finish to reveal the existing task.
        if (isLauncherIntent(launchIntent) && !isTaskRoot()) {
            Log.i("APP_BOOT", "splash: redundant launcher start, finish to reveal task");
            finish();
            return;
        }

        // Process already alive but the task is empty: open main directly without the splash.
        if (RaldevanApplication.initialized && isLauncherIntent(launchIntent)
                && (launchIntent == null || !DeepLinkUtils.isAppDeepLink(launchIntent.getData()))) {
            Log.i("APP_BOOT", "splash: process alive but task empty, relaunch main without splash");
            scheduleNavigation(launchIntent, 0L);
            return;
        }

        // Skip the splash when the app is already initialized or the task was brought to front.
        boolean shouldSkipSplash = RaldevanApplication.initialized;
        if (!shouldSkipSplash && launchIntent != null) {
            if ((launchIntent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                shouldSkipSplash = true;
            }
        }
        if (shouldSkipSplash) {
            scheduleNavigation(launchIntent, 0L);
            return;
        }

        setContentView(R.layout.activity_splash);

        // The background task is submitted to the shared executor only when the network is
        // available; without it, the splash still shows and navigation is still scheduled.
        ExecutorService executor = AgreementLoader.executor;
        Context appContext = getApplicationContext();

        if (AgreementLoader.isNetworkAvailable(appContext)) {
            executor.execute(new BackgroundTask2(appContext, 8));
        }

        Uri launchLink = launchIntent != null ? launchIntent.getData() : null;
        // For example, a launch whose data is an app deep link waits 120 ms, while a launcher
        // start without such a link waits the full 2000 ms.
        long delay = DeepLinkUtils.isAppDeepLink(launchLink) ? DEEP_LINK_SPLASH_MS : SPLASH_MS;
        scheduleNavigation(launchIntent, delay);
    }

    @Override
    public final void onDestroy() {
        // Removing the queued runnable keeps a delayed navigation from firing after the activity
        // is destroyed.
        if (pendingLaunch != null) {
            handler.removeCallbacks(pendingLaunch);
            pendingLaunch = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the newest delivery and not
        // the one that created the activity.
        setIntent(intent);
        // A plain launcher re-delivery without an app deep link is ignored, so a delayed
        // navigation already queued keeps its timer; any other intent replaces it and navigates
        // immediately.
        if (isLauncherIntent(intent) && (intent == null || !DeepLinkUtils.isAppDeepLink(intent.getData()))) {
            return;
        }
        scheduleNavigation(intent, 0L);
    }

    /**
     * Cancelling the previous runnable first means a second call never leaves two navigations
     * queued. A delay of zero or less runs the runnable synchronously on the calling thread, while
     * a positive delay posts it to the main looper.
     */
    public final void scheduleNavigation(Intent launchIntent, long delayMs) {
        if (pendingLaunch != null) {
            handler.removeCallbacks(pendingLaunch);
            pendingLaunch = null;
        }
        pendingLaunch = new DispatchRunnable(this, 12, launchIntent);
        if (delayMs <= 0L) {
            pendingLaunch.run();
        } else {
            handler.postDelayed(pendingLaunch, delayMs);
        }
    }

}
