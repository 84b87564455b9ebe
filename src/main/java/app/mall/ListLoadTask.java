package app.mall;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the comments of one video for the comments sheet: run first on the worker, where it fetches
 * the list, then again on the UI thread, where it fills the sheet and the comment count.
 */
public final class ListLoadTask implements Runnable {
    public final Activity activity;
    public final String sessionKey;
    public final long videoId;
    public final long initialCount;
    public final ProgressBar loading;
    public final long[] countHolder;
    public final TextView countView;
    public final TickListener listener;
    public final MemberAdapter adapter;
    public final TextView emptyView;
    public final RecyclerView list;
    public boolean loaded;
    public String error;
    public long total = -1L;
    public final ArrayList<FeedbackComment> comments = new ArrayList<>();

    public ListLoadTask(Activity activity, String sessionKey, long videoId, long initialCount, ProgressBar loading,
            long[] countHolder, TextView countView, TickListener listener, MemberAdapter adapter, TextView emptyView,
            RecyclerView list) {
        this.activity = activity;
        this.sessionKey = sessionKey;
        this.videoId = videoId;
        this.initialCount = initialCount;
        this.loading = loading;
        this.countHolder = countHolder;
        this.countView = countView;
        this.listener = listener;
        this.adapter = adapter;
        this.emptyView = emptyView;
        this.list = list;
    }

    @Override
    public final void run() {
        if (!loaded) {
            load();
            loaded = true;
            activity.runOnUiThread(this);
        } else {
            show();
        }
    }

    private void load() {
        try {
            String token = SessionTokenCache.getSessionToken(activity);
            if (TextUtils.isEmpty(token)) {
                token = sessionKey;
            }
            JSONObject body = new JSONObject();
            body.put("id", videoId);
            body.put("page", 1);
            body.put("pageSize", 100);
            // Comments are public: without a session the list is read anonymously.
            JSONObject response = TextUtils.isEmpty(token)
                    ? MallApi.requestPublic("/mall/mini/video/comment/list", body)
                    : MallApi.postApi("/mall/mini/video/comment/list", token, body);
            if (!MallApi.isCodeZero(response)) {
                error = MallApi.extractErrorMessage(activity.getString(2131887164), response);
                return;
            }
            Object data = response.opt("data");
            JSONArray items = data instanceof JSONArray ? (JSONArray) data : null;
            if (data instanceof JSONObject) {
                items = ((JSONObject) data).optJSONArray("list");
                total = ((JSONObject) data).optLong("total", -1L);
            }
            if (items == null) {
                items = new JSONArray();
            }
            String me = UiHelper.getSavedPhone(activity);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    comments.add(FeedbackComment.fromJson(activity, item, me));
                }
            }
        } catch (Exception e) {
            error = e.getMessage() != null ? e.getMessage() : activity.getString(2131887164);
        }
    }

    private void show() {
        if (activity.isFinishing()) return;
        loading.setVisibility(View.GONE);
        if (error != null) {
            emptyView.setText(error);
            emptyView.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            return;
        }
        adapter.items.clear();
        adapter.items.addAll(comments);
        adapter.notifyDataSetChanged();
        boolean empty = comments.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        list.setVisibility(empty ? View.GONE : View.VISIBLE);
        // The server's total wins; without one the shown list is counted.
        long count = total >= 0 ? total : Math.max(initialCount, comments.size());
        countHolder[0] = count;
        UiHelper.setRemainingTime(countView, activity, count);
        if (listener != null) {
            listener.onTick(count);
        }
    }
}
