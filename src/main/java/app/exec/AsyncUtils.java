package app.exec;

import app.mall.NamedThreadFactory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import compat.ConnectionAttempt;
import compat.TaskState;

public abstract class AsyncUtils
{
    /**
     * A single worker thread, so submitted tasks run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(3));

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static long lastCallTime;

    /**
     * Returns the ConnectionAttempt result. Any Throwable, including Errors, makes it return true.
     */
    public static boolean checkAppRestricted(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            TaskState currentState = new TaskState(appContext);
            return ConnectionAttempt.isEnabled(currentState.handle);
        } catch (Throwable e) {
            return true;
        }
    }
}
