/*
 * Starts an online draft upload: it publishes a new UploadDraft in the volatile currentDraft,
 * raises MallWalletHelper.uploadActive, and queues a MallBackgroundTask on a single-thread
 * executor, so uploads run one after another.
 */
package app.mall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.base.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FeedDraftUploader {
    public static volatile UploadDraft currentDraft;
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void start(BaseActivity activity, ShareInfo shareInfo) {
        // The start time in milliseconds doubles as the draft id, so two starts in the same
        // millisecond share an id.
        long draftId = System.currentTimeMillis();
        currentDraft = new UploadDraft(draftId, shareInfo.getImageUrl(), "uploading", null);
        MallWalletHelper.uploadActive = true;
        Context appContext = activity.getApplicationContext();
        Log.i("MallFeedDraftTask", "online draft task start id=" + draftId);
        executor.execute(new MallBackgroundTask(shareInfo, draftId, appContext, 0));
    }
}
