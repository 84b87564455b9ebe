/*
 * Handles the two buttons of the mini-program activity's prompt dialog. Both dismiss the dialog
 * and clear the activity's promptDialog reference. Any mode other than 0 also ends the session
 * with finishSession.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.view.View;

import com.raldevan.app.ui.MiniProgramActivity;

public final class MiniProgramDialogClickListener implements View.OnClickListener {
    public final int switching;
    public final Dialog dialog;
    public final MiniProgramActivity activity;

    public MiniProgramDialogClickListener(MiniProgramActivity miniProgramActivity, Dialog dialog, int i) {
        this.switching = i;
        this.activity = miniProgramActivity;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MiniProgramActivity miniProgramActivity = this.activity;
        Dialog dialog = this.dialog;
        switch (this.switching) {
            case 0:
                int i = MiniProgramActivity.DEFAULT_MODE;
                miniProgramActivity.getClass();
                try {
                    // dismiss is wrapped in a try so that an exception from it does not stop the
                    // reference from being cleared.
                    dialog.dismiss();
                } catch (Exception e) {
                }
                miniProgramActivity.promptDialog = null;
                break;
            default:
                int i2 = MiniProgramActivity.DEFAULT_MODE;
                miniProgramActivity.getClass();
                try {
                    dialog.dismiss();
                } catch (Exception e2) {
                }
                miniProgramActivity.promptDialog = null;
                // finishSession runs only after the dialog is dismissed and the reference is
                // cleared.
                miniProgramActivity.finishSession();
                break;
        }
    }
}
