/*
 * Calls the fragment's positionPopup with the stored view when run. Mode 0 and every other mode
 * make the same call, so the mode value does not change the result.
 */
package app.ui.handlers;

import android.view.View;

public final class PostViewRunnable implements Runnable {
    public final int mode;
    public final MiniProgramHomeFragment owner;
    public final View view;

    public PostViewRunnable(MiniProgramHomeFragment owner, View view, int i) {
        this.mode = i;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                owner.positionPopup(view);
                return;
            default:
                owner.positionPopup(view);
                return;
        }
    }
}
