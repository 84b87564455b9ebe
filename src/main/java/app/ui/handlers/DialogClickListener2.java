/*
 * Dialog listener that, whichever button is pressed, asks the adapter reached through the swipe
 * callback's owner to rebind the row at position which.
 */
package app.ui.handlers;

import android.content.DialogInterface;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final SwipeDeleteCallback owner;
    public final int which;

    public DialogClickListener2(SwipeDeleteCallback owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.owner.owner.adapter.notifyItemChanged(this.which);
    }
}
