package startup;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

import app.mall.BackgroundTask2;
import app.prefs.AppPrefs;
import app.remote.StatsReporter;
import app.util2.AppUtils;

import com.raldevan.app.RaldevanApplication;

/**
 * The launch work that needs the privacy consent: analytics, the app-open statistics report and
 * the push registration id. Runs once per process, and only after the consent was given.
 */
public final class AppStartupTask {
    public static final AtomicBoolean started = new AtomicBoolean(false);

    private AppStartupTask() {}

    public static void run() {
        RaldevanApplication app = RaldevanApplication.instance;
        if (app == null) return;
        SharedPreferences prefs = (SharedPreferences) AppPrefs.getInstance(app).prefs;
        if (!prefs.getBoolean("privacyPolicyAgreed", false) || !started.compareAndSet(false, true)) return;
        // A failing analytics SDK must not stop the reports below.
        try {
            AppUtils.initAnalyticsIfConsented(app);
        } catch (Throwable ignored) {
        }
        Context context = app.getApplicationContext();
        if (StatsReporter.appOpenInFlight.compareAndSet(false, true)) {
            new Thread(new BackgroundTask2(context, 2), "stats-app-open").start();
        }
        new Thread(new BackgroundTask2(context, 4), "push-registration-id").start();
    }
}
