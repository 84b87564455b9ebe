/*
 * Holds process-wide async helpers: a single-thread executor that runs submitted tasks one at a
 * time in submission order, a handler on the main looper for posting work to the UI thread, a
 * shared initialization flag, and a check of whether notifications are enabled.
 */
package app.exec;

import app.mall.NamedThreadFactory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.core.app.NotificationManagerCompat;


public abstract class AsyncUtils
{
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(3));

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Being atomic, the flag can be tested and set in one step, for example with compareAndSet, so
     * only one thread sees the switch from false to true.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static long lastCallTime;

    /**
     * Returns whether the app may post notifications. Any Throwable, including Errors, makes it return true.
     */
    public static boolean checkAppRestricted(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            NotificationManagerCompat currentState = NotificationManagerCompat.from(appContext);
            return currentState.areNotificationsEnabled();
        } catch (Throwable e) {
            return true;
        }
    }
}
