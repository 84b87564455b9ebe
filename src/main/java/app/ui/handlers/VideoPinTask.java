/*
 * Sends a pin request for one video with the cached session token, then hands the result to a
 * VideoDetailResultTask on the activity's UI thread. pinned, timestamp and duration are not sent;
 * they are carried through to that task unchanged.
 */
package app.ui.handlers;

import com.raldevan.app.RaldevanApplication;
import com.raldevan.app.ui.ProfileVideoDetailActivity;

import app.mall.ApiResult;
import app.mall.MallApi;
import app.mall.SessionTokenCache;

import org.json.JSONObject;

public final class VideoPinTask implements Runnable {
    public final ProfileVideoDetailActivity activity;

    public final long videoId;

    public final boolean pinned;

    public final long timestamp;

    public final long duration;

    public VideoPinTask(ProfileVideoDetailActivity activity, long videoId, boolean pinned, long timestamp, long duration) {
        this.activity = activity;
        this.videoId = videoId;
        this.pinned = pinned;
        this.timestamp = timestamp;
        this.duration = duration;
    }

    @Override
    public final void run() {
        long videoId = this.videoId;
        ApiResult result;
        int TOKEN_FLAG = ProfileVideoDetailActivity.PIN_FLAG;
        ProfileVideoDetailActivity activity = this.activity;
        // The token is read before the try block, so a failure while reading it is not turned into
        // a failure result by the handler below.
        String sessionToken = SessionTokenCache.getSessionToken(activity);
        try {
            JSONObject body = new JSONObject();
            // The request body holds only the video id, for example {"id":42}; the label comes
            // from a string resource.
            body.put("id", videoId);
            String path = "/mall/mini/video/pin";
            String label = RaldevanApplication.getResString(2131887160);
            result = MallApi.callApi(sessionToken, path, label, body);
        } catch (Exception exception) {
            String message = exception.getMessage();
            result = ApiResult.failureOrAppDefault(message);
        }
        long timestamp = this.timestamp;
        long duration = this.duration;
        boolean pinned = this.pinned;
        VideoDetailResultTask task = new VideoDetailResultTask(activity, result, videoId, pinned, timestamp, duration);
        activity.runOnUiThread(task);
    }
}
