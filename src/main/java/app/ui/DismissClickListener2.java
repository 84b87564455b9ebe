/*
 * Dismisses the held dialog on click. Kind 0 ignores any exception from dismiss, while every other
 * kind calls dismiss directly, so a failure there propagates to the click dispatch.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Dialog dialog;

    /**
     * The dialog comes first and the kind second. All kinds other than 0 behave identically.
     */
    public DismissClickListener2(Dialog dialog, int i) {
        this.kind = i;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Dialog dialog = this.dialog;
                try {
                    dialog.dismiss();
                    return;
                } catch (Exception e) {
                    return;
                }
            case 1:
                this.dialog.dismiss();
                return;
            case 2:
                this.dialog.dismiss();
                return;
            case 3:
                this.dialog.dismiss();
                return;
            case 4:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
