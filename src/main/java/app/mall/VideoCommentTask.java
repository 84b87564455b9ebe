/*
 * Posts a comment on a video and passes the outcome back to the screen. run first resolves a
 * session token, preferring the cached one and falling back to fallbackToken. With no token it
 * posts a TaskRunnable in mode 0 with the status, input, dialog and session store. Otherwise it
 * sends the id and content to the comment-add endpoint and posts a SendMessageRunnable with the
 * result and every view it needs. The request is made inside run itself, and every UI step goes
 * through runOnUiThread.
 */
package app.mall;

import app.account.SessionStore;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevan.app.RaldevanApplication;

import org.json.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class VideoCommentTask implements Runnable {
    public final long videoId;
    public final String content;
    public final Activity activity;
    public final String fallbackToken;
    public final TextView countView;
    /**
     * Passed unchanged to SendMessageRunnable; this class never reads its contents.
     */
    public final long[] ids;
    public final TextView statusView;
    public final EditText inputView;
    public final BottomSheetDialog commentController;
    public final SessionStore dataHost;
    public final TickListener callback;
    public final MemberAdapter holder;
    public final TextView hintView;
    public final RecyclerView recyclerView;

    public VideoCommentTask(Activity activity, String fallbackToken, TextView statusView, EditText inputView, BottomSheetDialog commentController, SessionStore dataHost, long videoId, String content, long[] ids, TextView countView, TickListener callback, MemberAdapter holder, TextView hintView, RecyclerView recyclerView) {
        this.activity = activity;
        this.fallbackToken = fallbackToken;
        this.statusView = statusView;
        this.inputView = inputView;
        this.commentController = commentController;
        this.dataHost = dataHost;
        this.videoId = videoId;
        this.content = content;
        this.ids = ids;
        this.countView = countView;
        this.callback = callback;
        this.holder = holder;
        this.hintView = hintView;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        long videoId = this.videoId;
        String content = this.content;
        Activity activity = this.activity;
        String token = SessionTokenCache.getSessionToken(activity);
        // The fallback token is used only when the cache yields an empty token and the fallback
        // itself is non-empty.
        if (TextUtils.isEmpty(token) && !TextUtils.isEmpty(this.fallbackToken)) {
            token = this.fallbackToken;
        }
        if (TextUtils.isEmpty(token)) {
            // With no token at all, no request is sent and only the UI follow-up runs.
            activity.runOnUiThread(new TaskRunnable(activity, this.statusView, this.inputView, this.commentController, this.dataHost, 0));
        } else {
            ApiResult result;
            try {
                JSONObject body = new JSONObject();
                body.put("id", videoId);
                body.put("content", content);
                result = MallApi.callApi(token, "/mall/mini/video/comment/add", RaldevanApplication.getAppString(2131887147), body);
            } catch (Exception e) {
                // A request exception becomes a failure result, so the UI step below always
                // receives a result.
                result = ApiResult.failureOrAppDefault(e.getMessage());
            }

            long[] ids = this.ids;
            TextView countView = this.countView;
            TickListener callback = this.callback;
            MemberAdapter holder = this.holder;
            TextView hintView = this.hintView;
            RecyclerView recyclerView = this.recyclerView;
            // The fields are copied into locals before the runnable is built, and the sent content
            // is passed along with the result.
            activity.runOnUiThread(new SendMessageRunnable(activity, result, this.statusView, this.inputView, this.commentController, this.dataHost, ids, countView, callback, content, holder, hintView, recyclerView));
        }
    }
}
