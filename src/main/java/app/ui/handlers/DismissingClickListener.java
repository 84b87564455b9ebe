/*
 * Runs the given Runnable and then dismisses the dialog; both mode values take the same path. If
 * the action throws, dismiss is not reached.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.view.View;

public final class DismissingClickListener implements View.OnClickListener {
    public final Runnable action;
    public final Dialog dialog;
    public final int mode;

    public DismissingClickListener(Runnable runnable, Dialog dialog, int mode) {
        this.mode = mode;
        this.action = runnable;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                action.run();
                dialog.dismiss();
                break;
            default:
                action.run();
                dialog.dismiss();
                break;
        }
    }
}
