/*
 * Turns a delete choice in a video's action dialog into a confirmation step. It dismisses the
 * given dialog and shows a Material confirm dialog. The confirm dialog's positive button runs
 * DialogConfirmListener mode 1 for the same video id, and its cancel button only closes it.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.R;
import com.raldevan.app.ui.ProfileVideoDetailActivity;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class VideoDeleteClickListener implements View.OnClickListener {
    public final ProfileVideoDetailActivity activity;
    public final AlertDialog dialog;
    public final long videoId;

    public VideoDeleteClickListener(ProfileVideoDetailActivity profileVideoDetailActivity, AlertDialog appDialog, long j) {
        this.activity = profileVideoDetailActivity;
        this.dialog = appDialog;
        this.videoId = j;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ProfileVideoDetailActivity profileVideoDetailActivity = this.activity;
        // The given dialog is dismissed before the new one is built, so the two are never shown
        // together.
        this.dialog.dismiss();
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(profileVideoDetailActivity);
        alertDialogBuilder.setTitle(R.string.profileVideoDeleteConfirmTitle);
        alertDialogBuilder.setMessage(R.string.profileVideoDeleteConfirmMessage);
        alertDialogBuilder.setPositiveButton(R.string.profileVideoDeleteConfirmAction, new DialogConfirmListener(profileVideoDetailActivity, this.videoId, 1));
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        alertDialogBuilder.show();
    }
}
