/*
 * Sends one view record for a video to the server; on success it sets
 * VideoViewRecorder.viewRecorded, and when a counted view fails it removes the id from viewedIds
 * so the next recordView for that video counts it again.
 */
package app.mall;

import com.raldevan.app.RaldevanApplication;

import org.json.JSONObject;

public final class VideoViewRecordTask implements Runnable {
    public final String sessionKey;
    public final long videoId;
    public final boolean countView;

    public VideoViewRecordTask(String sessionKey, long videoId, boolean countView) {
        this.sessionKey = sessionKey;
        this.videoId = videoId;
        this.countView = countView;
    }

    @Override
    public final void run() {
        String sessionKey = this.sessionKey;
        long videoId = this.videoId;
        boolean countView = this.countView;
        ApiResult result;
        try {
            JSONObject body = new JSONObject()
                    .put("id", videoId)
                    .put("countView", countView);
            result = MallApi.callApi(sessionKey, "/mall/mini/video/record-view", RaldevanApplication.getAppString(2131887162), body);
        } catch (Exception ex) {
            result = ApiResult.failure(ex.getMessage());
        }
        if (result.success) {
            VideoViewRecorder.viewRecorded = true;
        } else if (countView) {
            // Locks the same set that recordView adds to under that lock, since HashSet is not
            // thread-safe.
            synchronized (VideoViewRecorder.viewedIds) {
                VideoViewRecorder.viewedIds.remove(videoId);
            }
        }
    }
}
