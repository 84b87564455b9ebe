/*
 * Handles a dialog being dismissed, with kind choosing which global flag to clear: kind 0 turns
 * MallApi.enabled off, and any other kind sets AsyncUtils.initialized to false.
 */
package app.mall;

import android.content.DialogInterface;

import app.exec.AsyncUtils;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;

    public DismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch(this.kind) {
            case 0:
                MallApi.enabled = false;
                return;
            default:
                AsyncUtils.initialized.set(false);
                return;
        }
    }
}
