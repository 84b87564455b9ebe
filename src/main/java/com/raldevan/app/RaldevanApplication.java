package com.raldevan.app;

import android.app.Application;

import app.mall.BackgroundTask2;
import app.util.ActivityLifecycleTracker;

import com.bumptech.glide.d_2;

import startup.AppStartupTask;

/**
 * The application: registers the activity tracker, syncs the app locale, and once the privacy
 * consent is given starts the launch reports (AppStartupTask). Strings read through the static
 * helpers follow the app language.
 */
public class RaldevanApplication extends Application {
    /** Set once the splash has routed on: a later launcher start in this process skips the splash. */
    public static volatile boolean initialized;
    public static volatile boolean splashFinished;
    public static volatile RaldevanApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        d_2.a = getApplicationContext(); // this application's settings, also when one ran before in the process (tests)
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(0));
        new Thread(new BackgroundTask2(this, 12), "app-locale-sync").start();
        AppStartupTask.run();
    }

    /** A string in the app language, "" before the application exists. */
    public static String getAppString(int resId) {
        return d_2.l(resId);
    }

    public static String localizedString(int resId) {
        return d_2.l(resId);
    }

    public static String getResString(int resId) {
        return d_2.l(resId);
    }
}
