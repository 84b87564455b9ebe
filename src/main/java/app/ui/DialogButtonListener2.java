/*
 * Click handler for the buttons of an OptionsDialog, with the action code chosen at construction.
 * Code 0 only dismisses. Code 1 switches the dialog listener's target into MODE1. Any other code
 * asks that target to show its MODE2 dialog.
 */
package app.ui;

import android.view.View;

import java.util.Objects;

import app.bridge.Action;
import app.network.MultiTypeDelegate;

public final class DialogButtonListener2 implements View.OnClickListener {
    public final int action;
    public final OptionsDialog dialog;

    public DialogButtonListener2(OptionsDialog dialog, int i) {
        this.action = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                // The dialog is dismissed in every branch, after any call on the listener's
                // target.
                this.dialog.dismiss();
                return;
            case 1:
                OptionsDialog dialog = this.dialog;
                // The listener may be null; the dialog is then closed without touching any
                // GyroControlView.
                MultiTypeDelegate listener = dialog.listener;
                if (listener != null) {
                    GyroscopeMode mode = GyroscopeMode.MODE1;
                    Objects.toString(mode);
                    ((GyroControlView) listener.target).setModeAndStart(mode);
                }
                dialog.dismiss();
                return;
            default:
                OptionsDialog dialog2 = this.dialog;
                MultiTypeDelegate l = dialog2.listener;
                if (l != null) {
                    GyroscopeMode mode2 = GyroscopeMode.MODE2;
                    Objects.toString(mode2);
                    // The wrapped listener travels inside an Action with code 11, so the MODE2
                    // dialog can call back into it later.
                    Action action = new Action(11, l);
                    ((GyroControlView) l.target).showMode2Dialog(action);
                }
                dialog2.dismiss();
                return;
        }
    }
}
