package app.mall;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ToastHelper;

import com.raldevan.app.ui.FeedbackDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a loaded feedback entry on the detail page: its type (given, else the 【type】 that opens
 * its text), status and time, then its text and each reply as a row of the reply list. A failed
 * load only shows the message; the delete button stays off.
 */
public final class FeedbackDetailRenderTask implements Runnable {
    public final FeedbackDetailActivity activity;
    public final ApiResult result;
    public final TextView typeView;
    public final TextView statusView;
    public final View timeView;
    public final LinearLayout replyList;

    public FeedbackDetailRenderTask(FeedbackDetailActivity activity, ApiResult result, TextView typeView, TextView statusView, View timeView, LinearLayout replyList) {
        this.activity = activity;
        this.result = result;
        this.typeView = typeView;
        this.statusView = statusView;
        this.timeView = timeView;
        this.replyList = replyList;
    }

    @Override
    public final void run() {
        FeedbackDetailActivity activity = this.activity;
        if (activity.isFinishing()) {
            return;
        }
        if (!this.result.success || this.result.json == null) {
            ToastHelper.showToast(activity, this.result.message, 0);
            return;
        }
        JSONObject item = this.result.json;
        String content = item.optString("content", "");
        String type = item.optString("typeName", item.optString("type", ""));
        // The app sends the type inside the text, as its first line 【type】 (FeedbackClickListener).
        int tagEnd = content.startsWith("【") ? content.indexOf('】') : -1;
        if (type.isEmpty() && tagEnd > 0) {
            type = content.substring(1, tagEnd);
            content = content.substring(tagEnd + 1).trim();
        }
        this.typeView.setText(type);
        this.statusView.setText(item.optString("statusText", item.optString("status", "")));
        String created = item.optString("createTime", item.optString("create_time", ""));
        if (this.timeView instanceof TextView) {
            ((TextView) this.timeView).setText(created);
        }
        this.replyList.removeAllViews();
        addRow(content);
        JSONArray replies = item.optJSONArray("replies");
        for (int i = 0; replies != null && i < replies.length(); i++) {
            JSONObject reply = replies.optJSONObject(i);
            addRow(reply != null ? reply.optString("content", "") : replies.optString(i, ""));
        }
        // Loaded: the entry can now be deleted.
        activity.loading = true;
        activity.replyButton.setEnabled(true);
        activity.replyButton.setAlpha(1.0f);
    }

    private void addRow(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        TextView row = new TextView(this.activity);
        int padding = (int) (12 * this.activity.getResources().getDisplayMetrics().density + 0.5f);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setText(text);
        this.replyList.addView(row);
    }
}
