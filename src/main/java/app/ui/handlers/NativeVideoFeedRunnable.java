package app.ui.handlers;

import app.mall.JsonResult;
import app.mall.MallApi;
import com.raldevan.app.ui.NativeVideoFeedActivity;

/**
 * Runnables for NativeVideoFeedActivity: fetching the first feed page on the
 * background executor, and selecting the first page in the adapter.
 */
public final class NativeVideoFeedRunnable implements Runnable {
    public final NativeVideoFeedActivity activity;
    public final int mode; // 0 = worker / feed fetch, 1 = UI / select first page

    public NativeVideoFeedRunnable(NativeVideoFeedActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        NativeVideoFeedActivity a = activity;
        switch (mode) {
            // The network call blocks, so this mode belongs on a worker thread. Its result is
            // handed back to the UI thread.
            case 0: {
                final JsonResult result = MallApi.fetchVideoFeed(1, 10, a.resolveUserId(), null, null);
                a.runOnUiThread(new UiTask2(a, 9, result));
                return;
            }
            // Any mode other than 0 uses the adapter, so it must run on the UI thread.
            default: {
                a.adapter.onPageSelected(0);
                return;
            }
        }
    }
}
