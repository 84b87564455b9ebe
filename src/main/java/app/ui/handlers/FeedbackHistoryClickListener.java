package app.ui.handlers;

import android.view.View;

import app.account.DialogUtil;
import app.ui.ConfirmClickListener;

import com.raldevan.app.R;
import com.raldevan.app.ui.FeedbackHistoryActivity;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Kind 0 goes back, 1 enters or leaves selection mode, 2 selects all rows or none, and any other
 * kind asks to delete the selected rows.
 */
public final class FeedbackHistoryClickListener implements View.OnClickListener {
    public final FeedbackHistoryActivity activity;
    public final int kind;

    public FeedbackHistoryClickListener(FeedbackHistoryActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        FeedbackHistoryActivity activity = this.activity;
        FeedbackHistoryAdapter adapter = activity.adapter;
        switch (this.kind) {
            case 0:
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
                if (activity.selectionMode) {
                    activity.clearSelection();
                    return;
                }
                activity.selectionMode = true;
                adapter.selectable = true;
                adapter.notifyDataSetChanged();
                activity.updateSelectionBar();
                return;
            case 2: {
                if (activity.deleting) {
                    return;
                }
                // With every row selected the tap clears the selection; otherwise it selects all.
                boolean allSelected = adapter.items.length() > 0 && adapter.selectedIds.size() >= adapter.items.length();
                adapter.selectedIds.clear();
                if (!allSelected) {
                    for (int i = 0; i < adapter.items.length(); i++) {
                        JSONObject item = adapter.items.optJSONObject(i);
                        long id = item != null ? FeedbackHistoryAdapter.getFeedbackId(item) : 0L;
                        if (id > 0L) {
                            adapter.selectedIds.add(Long.valueOf(id));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                adapter.updateSelectionCount();
                return;
            }
            default:
                if (activity.deleting || adapter.selectedIds.isEmpty()) {
                    return;
                }
                DialogUtil.createBuilder(activity)
                        .setTitle(R.string.feedback_delete_confirm_title)
                        .setMessage(R.string.mall_feedback_delete_confirm_msg)
                        .setNegativeButton(R.string.app_cancel, null)
                        .setPositiveButton(R.string.mall_feedback_delete_confirm_ok,
                                new ConfirmClickListener(activity, 3, new HashSet(adapter.selectedIds)))
                        .show();
                return;
        }
    }
}
