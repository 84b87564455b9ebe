/*
 * Three steps of the viewing history screen, chosen by kind. Kind 0 gets a session token, calls
 * MallApi.getVideoList with it and "history", and posts the result to the UI thread as a
 * DispatchRunnable of kind 3. Kind 1 calls updateItemSize, and kind 2 or any other kind hides the
 * progress bar, shows a toast and finishes the activity.
 */
package app.ui.handlers;

import android.os.Handler;

import app.mall.JsonResult;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.util.ToastHelper;
import com.raldevan.app.ui.ProfileVideoHistoryActivity;

public final class HistoryRunnable implements Runnable {
    public final int kind;
    public final ProfileVideoHistoryActivity activity;

    public HistoryRunnable(ProfileVideoHistoryActivity profileVideoHistoryActivity, int i) {
        this.kind = i;
        this.activity = profileVideoHistoryActivity;
    }

    @Override
    public final void run() {
        ProfileVideoHistoryActivity profileVideoHistoryActivity = this.activity;
        switch (this.kind) {
            case 0: {
                int i = ProfileVideoHistoryActivity.ZERO_FLAG;
                String sessionToken = SessionTokenCache.getSessionToken(profileVideoHistoryActivity);
                // With no token, this posts this class's error kind instead of fetching, so the
                // screen closes rather than waiting on the spinner.
                if (sessionToken == null) {
                    profileVideoHistoryActivity.runOnUiThread(new HistoryRunnable(profileVideoHistoryActivity, 2));
                    return;
                } else {
                    JsonResult videoList = MallApi.getVideoList(60, sessionToken, "history");
                    profileVideoHistoryActivity.runOnUiThread(new DispatchRunnable(profileVideoHistoryActivity, 3, videoList));
                    return;
                }
            }
            case 1:
                ProfileVideoHistoryActivity.updateItemSize(profileVideoHistoryActivity);
                return;
            default:
                profileVideoHistoryActivity.progressBar.setVisibility(8);
                Handler handler = ToastHelper.mainHandler;
                ToastHelper.showToast(profileVideoHistoryActivity, profileVideoHistoryActivity.getString(2131887722), 0);
                profileVideoHistoryActivity.finish();
                return;
        }
    }
}
