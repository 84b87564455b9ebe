/*
 * Click handler for the feedback detail screen, and the action code picks the behaviour. Action 0
 * finishes the activity only while dataLoaded is false. Any other action opens a delete
 * confirmation dialog, but only when dataLoaded is false, loading is true and feedbackId is
 * positive.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.R;
import com.raldevan.app.ui.FeedbackDetailActivity;

import app.account.DialogUtil;
import app.mall.DialogShowListener2;
import app.ui.ActionDialogClickListener;

public final class FeedbackDetailClickListener implements View.OnClickListener {
    public final int action;
    public final FeedbackDetailActivity activity;

    public FeedbackDetailClickListener(FeedbackDetailActivity feedbackDetailActivity, int action) {
        this.action = action;
        this.activity = feedbackDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        FeedbackDetailActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // While dataLoaded is true the tap does nothing and the screen stays open.
                if (!activity.dataLoaded) {
                    activity.finish();
                    return;
                }
                return;
            default:
                // All three conditions must hold; a feedbackId of 0 or below never shows the
                // dialog, whatever the flags are.
                if (!activity.dataLoaded && activity.loading && activity.feedbackId > 0) {
                    com.google.android.material.dialog.MaterialAlertDialogBuilder builder = DialogUtil.createBuilder(activity);
                    builder.setTitle(R.string.feedback_delete_confirm_title);
                    builder.setMessage(R.string.mall_feedback_delete_confirm_msg);
                    builder.setNegativeButton(R.string.app_cancel, null);
                    // The positive button hands code 5 and the activity to
                    // ActionDialogClickListener; the cancel button has a null listener and only
                    // closes the dialog.
                    builder.setPositiveButton(R.string.mall_feedback_delete_confirm_ok, new ActionDialogClickListener(5, activity));
                    androidx.appcompat.app.AlertDialog dialog = builder.create();
                    // The dialog is built with create() rather than shown straight from the
                    // builder, so the show listener can be attached before show() makes it
                    // visible.
                    dialog.setOnShowListener(new DialogShowListener2(dialog, 6));
                    dialog.show();
                    return;
                }
                return;
        }
    }
}
