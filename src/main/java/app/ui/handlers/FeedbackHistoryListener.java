package app.ui.handlers;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldevan.app.ui.FeedbackHistoryActivity;

/**
 * Reloads the feedback history when the list is pulled down, and when an opened entry comes back
 * deleted.
 */
public final class FeedbackHistoryListener implements ActivityResultCallback, SwipeRefreshLayout.OnRefreshListener {
    public final FeedbackHistoryActivity activity;

    public FeedbackHistoryListener(FeedbackHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object value) {
        ActivityResult result = (ActivityResult) value;
        // -1 is RESULT_OK, which the detail page sets only after deleting its entry.
        if (result.getResultCode() == -1 && result.getData() != null
                && result.getData().getBooleanExtra("feedback_deleted", false)) {
            this.activity.loadHistory(true);
        }
    }

    @Override
    public void onRefresh() {
        this.activity.loadHistory(true);
    }
}
