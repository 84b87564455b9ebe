/*
 * Process-wide holder for the current DraftRecord, a single-thread executor that runs tasks one at
 * a time in submission order, and a main-thread Handler.
 */
package app.mall;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FeedDraftHolder {
    public static volatile DraftRecord currentDraft;
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
