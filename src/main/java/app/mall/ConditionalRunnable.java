/*
 * Runs one of three jobs chosen by mode, with task as the follow-up or body. Mode 0 refreshes the
 * shared country list and runs task only after a non-empty list is stored. Mode 1 raises the
 * current thread's priority and then runs task. Any other mode clears webViewCheckStarted before
 * running task.
 */
package app.mall;

import app.api.ApiClient;

import java.util.ArrayList;

public final class ConditionalRunnable implements Runnable {
    public final int mode;
    public final Runnable task;

    public ConditionalRunnable(int mode, Runnable task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (mode) {
        case 0:
            QrEncoder result = ApiClient.fetchCountryList();
            // Task runs only when the reversed flag is set and a non-empty list came back, so a
            // failed or empty fetch leaves the old country list in place.
            if (result.reversed) {
                ArrayList<Object> list = (ArrayList) result.cache;
                if (list != null && !list.isEmpty()) {
                    // The stored list is a new ArrayList, not the fetch result itself.
                    CountryCodes.countries.set(new ArrayList(list));
                    task.run();
                }
            }
            break;
        case 1:
            // On Android's nice scale, lower values mean higher priority, so -16 puts this thread
            // ahead of normal work.
            android.os.Process.setThreadPriority(-16);
            task.run();
            break;
        // This is the only branch that accepts a null task.
        default:
            Runnable cb = task;
            com.bumptech.glide.c_2.webViewCheckStarted = false;
            if (cb != null) cb.run();
            break;
        }
    }
}
