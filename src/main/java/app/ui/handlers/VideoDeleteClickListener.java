package app.ui.handlers;

import android.view.View;

import com.raldevan.app.R;
import com.raldevan.app.ui.ProfileVideoDetailActivity;

public final class VideoDeleteClickListener implements View.OnClickListener {
    public final ProfileVideoDetailActivity activity;
    public final g.g_2 dialog;
    public final long videoId;

    public VideoDeleteClickListener(ProfileVideoDetailActivity profileVideoDetailActivity, g.g_2 appDialog, long j) {
        this.activity = profileVideoDetailActivity;
        this.dialog = appDialog;
        this.videoId = j;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ProfileVideoDetailActivity profileVideoDetailActivity = this.activity;
        // The options dialog closes before the confirmation opens. Only the confirm button passes
        // the video id on, through DialogConfirmListener code 1. Cancel does nothing.
        this.dialog.dismiss();
        B1.e_2 alertDialogBuilder = new B1.e_2(profileVideoDetailActivity);
        alertDialogBuilder.s(R.string.profileVideoDeleteConfirmTitle);
        alertDialogBuilder.l(R.string.profileVideoDeleteConfirmMessage);
        alertDialogBuilder.p(R.string.profileVideoDeleteConfirmAction, new DialogConfirmListener(profileVideoDetailActivity, this.videoId, 1));
        alertDialogBuilder.n(android.R.string.cancel, null);
        alertDialogBuilder.t();
    }
}
