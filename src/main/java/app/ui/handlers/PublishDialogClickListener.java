/*
 * Dialog button handler for ProfileVideoPublishActivity: kind 0 closes the screen, and any other
 * kind opens the drafts screen.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.raldevan.app.ui.ProfileVideoDraftsActivity;
import com.raldevan.app.ui.ProfileVideoPublishActivity;

public final class PublishDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ProfileVideoPublishActivity activity;

    public PublishDialogClickListener(ProfileVideoPublishActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProfileVideoPublishActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.finish();
                break;
            default:
                // The publish screen is not finished here, so it stays under the drafts screen;
                // the button index in which is never read.
                activity.startActivity(ProfileVideoDraftsActivity.createIntent(activity));
        }
    }
}
