/*
 * Deletes one comment on the server, then hands the result to CommentDeleteResultTask on the UI
 * thread. run makes a synchronous API call, so it belongs off the main thread, and it reads only
 * fields fixed at construction. The list position travels with the task unchanged; the result task
 * checks it against the list as it is when the result arrives.
 */
package app.mall;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevan.app.RaldevanApplication;

import org.json.JSONObject;

public final class CommentDeleteTask implements Runnable {
    public final Activity activity;
    public final FeedbackComment comment;
    public final String sessionKey;
    public final EditText commentInput;
    public final com.google.android.material.bottomsheet.BottomSheetDialog dialog;
    public final MemberAdapter adapter;
    public final int position;
    public final long[] countHolder;
    public final TextView countView;
    public final TickListener listState;
    public final TextView emptyView;
    public final RecyclerView recyclerView;

    public CommentDeleteTask(Activity activity, String sessionKey, FeedbackComment comment, EditText commentInput, com.google.android.material.bottomsheet.BottomSheetDialog dialog, MemberAdapter adapter, int position, long[] countHolder, TextView countView, TickListener listState, TextView emptyView, RecyclerView recyclerView) {
        this.activity = activity;
        this.sessionKey = sessionKey;
        this.comment = comment;
        this.commentInput = commentInput;
        this.dialog = dialog;
        this.adapter = adapter;
        this.position = position;
        this.countHolder = countHolder;
        this.countView = countView;
        this.listState = listState;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        String sessionKey = SessionTokenCache.getSessionToken(activity);
        // The cached session token wins; the key given to the constructor is used only when the
        // cache yields an empty token, and if both are empty the empty token is still sent.
        if (TextUtils.isEmpty(sessionKey)) {
            String fallbackKey = this.sessionKey;
            if (!TextUtils.isEmpty(fallbackKey)) {
                sessionKey = fallbackKey;
            }
        }
        ApiResult result;
        long id = this.comment.id;
        try {
            JSONObject body = new JSONObject()
                    .put("id", id);

            result = MallApi.callApi(sessionKey, "/mall/mini/video/comment/delete", RaldevanApplication.getAppString(2131887150), body);
        } catch (Exception ex) {
            // Any exception, including one from building the JSON body, becomes a failed result,
            // so the UI callback is posted on every path.
            result = ApiResult.failure(ex.getMessage());
        }
        final Activity activity2 = this.activity;
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = this.dialog;
        MemberAdapter adapter = this.adapter;
        long[] countHolder = this.countHolder;
        TextView countView = this.countView;
        TickListener listState = this.listState;
        TextView emptyView = this.emptyView;
        RecyclerView recyclerView = this.recyclerView;
        EditText editText = this.commentInput;
        final int position = this.position;

        // The result task runs later on the UI thread, after this background run has returned.
        activity2.runOnUiThread(new CommentDeleteResultTask(activity2, result, editText, dialog, adapter, position, countHolder, countView, listState, emptyView, recyclerView));
    }
}
