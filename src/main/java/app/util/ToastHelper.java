package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import app.mall.ToastRunnable;

/**
 * Shows the app's in-window toast (ToastRunnable) on the main thread, from any thread and any
 * context. Duration 0 is short (2 s), any other value long (3.5 s).
 */
public final class ToastHelper {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Handler handler = mainHandler;
    /** The activity resumed last; toasts from a context without a window show there. */
    public static volatile WeakReference<Activity> lastToast = new WeakReference<>(null);

    private ToastHelper() {}

    public static void showToast(Context context, String message, int duration) {
        if (context == null || message == null || message.trim().isEmpty()) return;
        ToastRunnable toast = new ToastRunnable(context, message, duration == 0 ? 2000L : 3500L);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            mainHandler.post(toast);
        }
    }

    public static void showToast(Context context, int resId) {
        if (context == null) return;
        showToast(context, context.getString(resId), 0);
    }

    public static void show(Context context, String message, int duration) {
        showToast(context, message, duration);
    }

    public static void showMessage(Context context, String message, int duration) {
        showToast(context, message, duration);
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showResToast(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showResource(Context context, int resId) {
        showToast(context, resId);
    }
}
