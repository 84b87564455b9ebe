/*
 * Handles a tap on a confirmation dialog's button on the video detail screen. Either action
 * dismisses the dialog, then opens the publish screen for the stored video id and string, but only
 * when publish is true. Action 0 passes false as the last argument to createIntent, and any other
 * action passes true.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.ProfileVideoDetailActivity;
import com.raldevan.app.ui.ProfileVideoPublishActivity;
import androidx.appcompat.app.AlertDialog;

public final class PublishClickListener implements View.OnClickListener {

    public final int action;
    public final ProfileVideoDetailActivity activity;
    public final AlertDialog dialog;
    /**
     * When false, a tap only dismisses the dialog.
     */
    public final boolean publish;
    public final long videoId;
    public final String videoName;

    public PublishClickListener(ProfileVideoDetailActivity activity, AlertDialog confirmDialog,
                                 boolean publishVideoFlag, long videoId, String userOpenId, int flag) {
        this.action = flag;
        this.activity = activity;
        this.dialog = confirmDialog;
        this.publish = publishVideoFlag;
        this.videoId = videoId;
        // Passed unchanged to createIntent after the video id.
        this.videoName = userOpenId;
    }

    @Override
    public void onClick(View view) {

        switch (action) {
            case 0:
                String str = videoName;
                long j5 = videoId;
                boolean z2 = publish;
                AlertDialog confirmDialog = dialog;
                ProfileVideoDetailActivity profileVideoDetailActivity = activity;
                // Dismissed before any launch, so the dialog does not stay open behind the new
                // screen.
                confirmDialog.dismiss();
                if (z2) {
                    profileVideoDetailActivity.startActivity(ProfileVideoPublishActivity.createIntent(profileVideoDetailActivity, j5, str, false));
                    return;
                }
                return;
            default:
                String str2 = videoName;
                long j52 = videoId;
                boolean z22 = publish;
                AlertDialog confirmDialog2 = dialog;
                ProfileVideoDetailActivity profileVideoDetailActivity2 = activity;
                confirmDialog2.dismiss();
                if (z22) {
                    profileVideoDetailActivity2.startActivity(ProfileVideoPublishActivity.createIntent(profileVideoDetailActivity2, j52, str2, true));
                    return;
                }
                return;
        }
    }
}
