package app.mall;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shared background executor, main-thread handler and the weak registry of works-tab controllers. */
public final class ThreadPools {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    public static final CopyOnWriteArrayList LISTENERS = new CopyOnWriteArrayList();

    private ThreadPools() {}
}
