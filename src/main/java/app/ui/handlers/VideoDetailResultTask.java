/*
 * Brings the detail screen and the shared works cache in line with a pin request's outcome. On
 * failure the flag and time given at construction are applied again and a message is shown; on
 * success the pinned state and time are read from the response JSON before being applied.
 */
package app.ui.handlers;

import app.mall.ApiResult;
import app.mall.WorksCache;

import app.util.ToastHelper;

import com.raldevan.app.ui.ProfileVideoDetailActivity;

import org.json.JSONObject;

/**
 * Applies the result of a pin request to the detail screen.
 */
public final class VideoDetailResultTask implements Runnable {
    public final ProfileVideoDetailActivity activity;
    public final ApiResult result;
    public final long startTime;
    public final boolean flag;
    public final long positionMs;
    public final long fallbackTime;

    public VideoDetailResultTask(ProfileVideoDetailActivity activity, ApiResult result, long startTime, boolean flag, long positionMs, long fallbackTime) {
        this.activity = activity;
        this.result = result;
        this.startTime = startTime;
        this.flag = flag;
        this.positionMs = positionMs;
        this.fallbackTime = fallbackTime;
    }

    @Override
    public final void run() {
        ProfileVideoDetailActivity activity = this.activity;
        boolean favorited = false;
        // Cleared before the finishing check, so it is reset even when the screen is closing and
        // nothing else runs.
        activity.shouldResumePlayback = false;
        if (activity.isFinishing()) {
            return;
        }
        ApiResult result = this.result;
        boolean success = result.success;
        long startTime = this.startTime;
        if (!success) {
            // restore the previous state and tell the user
            boolean flag = this.flag;
            long positionMs = this.positionMs;
            // updatePinState and setPinResult always receive the same three values; here those are
            // the flag and positionMs given at construction.
            activity.updatePinState(flag, startTime, positionMs);
            activity.setPinResult(flag, startTime, positionMs);
            String message = result.message;
            // A null server message falls back to a string resource.
            ToastHelper.show(activity, message == null ? activity.getString(2131886510) : message, 0);
            return;
        }
        JSONObject data = result.json;
        // A null json body counts as not pinned, which leaves time at 0.
        if (data != null && ProfileVideoDetailActivity.isPinned(data)) {
            favorited = true;
        }
        long time;
        if (favorited) {
            time = ProfileVideoDetailActivity.parsePinnedAt(data);
        } else {
            time = 0L;
        }
        // Pinned with no usable time: fallbackTime is used, and if that is also 0 or less, the
        // current clock time. For example, parsePinnedAt giving 0 and fallbackTime 0 sets time to
        // System.currentTimeMillis().
        if (favorited && time <= 0L) {
            time = fallbackTime;
            if (time <= 0L) {
                time = System.currentTimeMillis();
            }
        }
        activity.updatePinState(favorited, startTime, time);
        activity.setPinResult(favorited, startTime, time);
        // Only the success path reaches this notification; a failure returns earlier without
        // touching WorksCache.
        WorksCache.notifyChanged(activity);
    }
}
