/*
 * Handles a click on one feedback history row, bound to a single feedback id. In selection mode it
 * toggles that id in the adapter's selectedIds, scans the adapter's items to redraw only the
 * matching row, and then calls updateSelectionCount. Outside selection mode it opens
 * FeedbackDetailActivity through the activity's resultLauncher, passing the id as "feedback_id",
 * so the result returns to that launcher's callback.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.raldevan.app.ui.FeedbackDetailActivity;

import org.json.JSONObject;

public final class FeedbackItemClickListener implements View.OnClickListener {
    public final FeedbackHistoryAdapter adapter;
    public final long feedbackId;

    public FeedbackItemClickListener(FeedbackHistoryAdapter adapter, long feedbackId) {
        this.adapter = adapter;
        this.feedbackId = feedbackId;
    }

    @Override
    public void onClick(View v) {
        FeedbackHistoryAdapter _this = adapter;
        long feedbackId = this.feedbackId;
        if (_this.selectable) {
            // Ids of zero or below can be neither selected nor opened, so such a click does
            // nothing in either mode.
            if (feedbackId <= 0L) {
                return;
            }
            if (_this.selectedIds.contains(Long.valueOf(feedbackId))) {
                _this.selectedIds.remove(Long.valueOf(feedbackId));
            } else {
                _this.selectedIds.add(Long.valueOf(feedbackId));
            }
            // A linear search finds the row position whose item has this id, stopping at the first
            // match. If no row matches, index stays -1 and no row is redrawn, but the selection
            // count is still refreshed.
            int i = 0;
            int index;
            while (true) {
                if (i >= _this.items.length()) {
                    index = -1;
                    break;
                }
                JSONObject item = _this.items.optJSONObject(i);
                if (item != null && FeedbackHistoryAdapter.getFeedbackId(item) == feedbackId) {
                    index = i;
                    break;
                }
                i++;
            }
            if (index >= 0) {
                _this.notifyItemChanged(index);
            }
            _this.updateSelectionCount();
        } else if (_this.activity != null && feedbackId > 0L) {
            Intent intent = new Intent(_this.activity, FeedbackDetailActivity.class);
            intent.putExtra("feedback_id", feedbackId);
            _this.activity.resultLauncher.launch(intent);
        }
    }
}
