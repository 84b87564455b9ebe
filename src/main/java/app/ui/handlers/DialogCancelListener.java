/*
 * Runs when a dialog is cancelled and asks the owning adapter to rebind one item, so its row is
 * redrawn from its bound data.
 */
package app.ui.handlers;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final SwipeDeleteCallback controller;
    /**
     * Adapter position of the row to refresh; it must still be a valid position when the dialog is
     * cancelled.
     */
    public final int code;

    public DialogCancelListener(SwipeDeleteCallback controller, int code) {
        this.controller = controller;
        this.code = code;
    }

    @Override
    public final void onCancel(DialogInterface d) {
        // Reaches the adapter through the controller's owner; notifyItemChanged rebinds only this
        // position, not the whole list.
        this.controller.owner.adapter.notifyItemChanged(this.code);
    }
}
