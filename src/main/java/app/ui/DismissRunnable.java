/*
 * Dismisses one Dialog when run. The mode only decides what happens to exceptions thrown by
 * dismiss.
 */
package app.ui;

import android.app.Dialog;

import com.raldevan.app.ui.EnterpriseApplyActivity;

public final class DismissRunnable implements Runnable {
    public final int mode;
    public final Dialog dialog;

    public DismissRunnable(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        Dialog dialog = this.dialog;
        // Mode 0 swallows any Throwable from dismiss. Mode 1 and unknown modes swallow only
        // Exception.
        switch (this.mode) {
            case 0:
                try {
                    dialog.dismiss();
                } catch (Throwable e) {
                }
                return;
            case 1:
                {
                    // Reading the field makes sure EnterpriseApplyActivity is initialised
                    String[] permissions = EnterpriseApplyActivity.enterpriseTypes;
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    return;
                }
            // In modes 2 and 3, an exception from dismiss propagates to whoever called run.
            case 2:
                dialog.dismiss();
                return;
            case 3:
                dialog.dismiss();
                return;
            default:
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                return;
        }
    }
}
