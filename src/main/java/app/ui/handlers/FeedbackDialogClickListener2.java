/*
 * Handles the two options of a bottom sheet on the feedback screen. Each option dismisses the
 * sheet and then calls openMediaSource: kind 0 passes false and any other kind passes true.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.FeedbackActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class FeedbackDialogClickListener2 implements View.OnClickListener {
    public final int kind;
    public final FeedbackActivity activity;
    public final BottomSheetDialog dialog;

    public FeedbackDialogClickListener2(final FeedbackActivity activity, final BottomSheetDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick( View view) {
        final FeedbackActivity vwClick=activity;

        switch (this.kind) {
            case 0:
                dialog.dismiss();
                vwClick.openMediaSource(false);
                break;
            default:
                dialog.dismiss();
                vwClick.openMediaSource(true);
                break;
        }
    }
}
