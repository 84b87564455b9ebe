/*
 * Loads the video drafts screen's data: mode 0 reads the cached session token, fetches a video
 * summary and up to 50 "draft" videos with it, then hands both to the UI thread in a
 * MultiTaskRunnable of mode 8. Any other mode hides the progress bar, shows a short toast and
 * finishes the activity.
 */
package app.ui.handlers;

import android.widget.Toast;

import app.mall.JsonResult;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.mall.ValueTriple;

import com.raldevan.app.ui.ProfileVideoDraftsActivity;

public final class DraftsLoadTask implements Runnable {
    public final ProfileVideoDraftsActivity activity;
    public final int mode;

    public DraftsLoadTask(ProfileVideoDraftsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ProfileVideoDraftsActivity activity;
        switch (this.mode) {
            case (0): {
                activity = this.activity;

                String session = SessionTokenCache.getSessionToken(activity);
                if (session == null) {
                    // No token means nothing can be fetched, so the failure path (mode 1) is
                    // posted to the UI thread instead.
                    activity.runOnUiThread(new DraftsLoadTask(activity, 1));
                    return;
                }
                ValueTriple vt = MallApi.fetchVideoSummary(session);
                JsonResult json = MallApi.getVideoList(50, session, "draft");

                activity.runOnUiThread(new MultiTaskRunnable(activity, json, vt, 8));
                return;
            }
        }

        activity = this.activity;
        activity.progressBar.setVisibility(8);
        Toast.makeText(activity, 2131887722, 0).show();
        activity.finish();
    }
}
