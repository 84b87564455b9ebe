/*
 * Shared app-wide statics: a single-thread background executor that runs jobs one at a time in
 * submission order, a Handler bound to the main looper, and a listener list that can be iterated
 * while other threads change it.
 */
package app.mall;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AppExecutors {
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
}
