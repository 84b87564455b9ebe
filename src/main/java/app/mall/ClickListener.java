/*
 * Handles a dialog button press, with kind choosing the behaviour: kind 0 dismisses the dialog,
 * and any other kind returns without dismissing, leaving the dialog open.
 */
package app.mall;

import android.content.DialogInterface;

import app.background.ProgrammingPanel;

public final class ClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public ClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.kind) {
            case 0:
                dialog.dismiss();
                return;
            default:
                int defaultPage = ProgrammingPanel.DEFAULT_PROGRAM_INDEX;
                return;
        }
    }
}
