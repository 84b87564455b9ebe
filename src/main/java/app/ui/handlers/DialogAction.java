/*
 * Runnable that acts on a MiniProgramHomeFragment and a Dialog. Kind 1 refreshes the fragment's
 * list and then dismisses the dialog, while kind 0 and every other kind hand the dialog to the
 * fragment to be shown full screen.
 */
package app.ui.handlers;

import android.app.Dialog;

public final class DialogAction implements Runnable {
    public final int kind;
    public final MiniProgramHomeFragment owner;
    public final Dialog dialog;

    public DialogAction(MiniProgramHomeFragment friendAddFragment, Dialog dialog, int kind) {
        this.kind = kind;
        this.owner = friendAddFragment;
        this.dialog = dialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MiniProgramHomeFragment friendAddFragment = this.owner;
                friendAddFragment.showFullScreenDialog(this.dialog);
                break;
            case 1:
                this.owner.refreshList();
                this.dialog.dismiss();
                break;
            default:
                this.owner.showFullScreenDialog(this.dialog);
                break;
        }
    }
}
